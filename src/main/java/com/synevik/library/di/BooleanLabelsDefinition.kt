package com.synevik.library.di

import com.synevik.library.R
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

// Localized labels shown in place of boolean values.
internal val booleanLabelsDefinition: Function2<Scope, ParametersHolder, Map<String, String>> = {

    scope: Scope, _: ParametersHolder ->

    mapOf(
        "true" to scope.androidContext().getString(R.string.boolean_true),
        "false" to scope.androidContext().getString(R.string.boolean_false))
}
