/*
 * Koin definition that builds the OkHttp response Cache via NetModule.provideCache. It uses the
 * Android context, and androidContext() throws if none was registered with Koin.
 */
package com.synevik.library.di

import okhttp3.Cache
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal class NetCacheDefinition : Function2<Scope, ParametersHolder, Cache> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): Cache =
        NetModule.provideCache(scope.androidContext())

    companion object {
        val instance = NetCacheDefinition()
    }
}
