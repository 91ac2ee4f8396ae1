package com.synevik.library.repository.remote.interceptors

import com.synevik.library.di.getSynevikDomain
import com.synevik.library.di.serverUrl
import com.synevik.library.repository.remote.api.AuthApi
import com.synevik.library.repository.remote.api.AuthRequest
import com.synevik.library.repository.storage.local.client.CustomerRepository
import com.synevik.library.repository.storage.local.domain.DomainRepository
import com.synevik.library.repository.storage.local.token.SecureRepository
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.Response

/** Sends each call to the organization's host (nothing to do when a server URL is set). */
class HostSelectionInterceptor(private val domainRepository: DomainRepository) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val domain = domainRepository.get()
        if (serverUrl != null || domain.isNullOrBlank()) return chain.proceed(chain.request())
        val url = chain.request().url.newBuilder().host("$domain.synevik.${getSynevikDomain()}").build()
        return chain.proceed(chain.request().newBuilder().url(url).build())
    }
}

/** Adds the access token, getting one for the stored init model (and customer) when there is none; on 401 once again. */
class TokenInterceptor(
    private val authApi: AuthApi,
    private val domainRepository: DomainRepository,
    private val customerRepository: CustomerRepository,
    private val secureRepository: SecureRepository
) : Interceptor {

    private fun token(): String? = secureRepository.token?.accessToken ?: synchronized(this) {
        secureRepository.token?.accessToken ?: secureRepository.initModel?.let { model ->
            runBlocking {
                authApi.getToken(AuthRequest(model.organization, model.applicationId, model.secret, customerRepository.customerId))
            }.accessToken?.also { secureRepository.saveToken(it) }
        }
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request().withToken(token()))
        if (response.code != 401 || secureRepository.token == null) return response
        response.close()
        secureRepository.resetToken()
        return chain.proceed(chain.request().withToken(token()))
    }

    private fun okhttp3.Request.withToken(token: String?) =
        if (token == null) this else newBuilder().header("Authorization", "Bearer $token").build()
}
