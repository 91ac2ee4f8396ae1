/*
 * Builds ThemeController for Koin from the scope's Android context and the unqualified
 * DefaultThemeProvider, ignoring the parameters holder. Resolution throws if either is missing.
 */
package com.synevik.library.di

import com.synevik.library.utils.theme_controller.ThemeController
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ThemeControllerDefinition : Function2<Scope, ParametersHolder, ThemeController> {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder) = ThemeController(scope.androidContext(), scope.get(ThemeController.DefaultThemeProvider::class, null, null))
}
