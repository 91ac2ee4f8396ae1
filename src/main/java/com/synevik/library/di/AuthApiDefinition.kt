/*
 * Koin definition that builds the AuthApi from the scope's shared Gson and its "auth"
 * OkHttpClient, delegating construction to NetModule.provideAuthApi.
 */
package com.synevik.library.di

import com.google.gson.Gson
import com.synevik.library.repository.remote.api.AuthApi
import okhttp3.OkHttpClient
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

internal class AuthApiDefinition : Function2<Scope, ParametersHolder, AuthApi> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): AuthApi {
        val gson: Gson = scope.get()
        // Koin throws when resolving this if no OkHttpClient is registered under the "auth"
        // qualifier.
        val client: OkHttpClient = scope.get(named("auth"))

        return NetModule.provideAuthApi(gson, client)
    }

    companion object {
        val instance = AuthApiDefinition()
    }
}
