/*
 * Koin definition that builds the HcApi from the scope's shared Gson and its "organization"
 * OkHttpClient, delegating construction to NetModule.provideHcApi.
 */
package com.synevik.library.di

import com.google.gson.Gson
import com.synevik.library.repository.remote.api.HcApi
import okhttp3.OkHttpClient
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

internal class HcApiDefinition : Function2<Scope, ParametersHolder, HcApi> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): HcApi {
        val gson: Gson = scope.get()
        // Koin throws when resolving this if no OkHttpClient is registered under the
        // "organization" qualifier.
        val client: OkHttpClient = scope.get(named("organization"))

        return NetModule.provideHcApi(gson, client)
    }

    companion object {
        val instance = HcApiDefinition()
    }
}
