/*
 * Builds the Koin module for networking: one Gson, OkHttp clients, the Retrofit APIs, the token
 * interceptor, the video service and the RemoteRepository that gathers the APIs. Each API single
 * is paired with an OkHttpClient factory of the same qualifier, and the API single resolves that
 * client. Clients differ only in which of cache, host selection and token they get. NetModule
 * exposes three of the factory functions under other names.
 */
package com.synevik.library.di

import android.content.Context
import com.gapps.library.api.VideoService
import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.synevik.library.repository.models.remote.messages.NMessage
import com.synevik.library.repository.models.time.TimeData
import com.synevik.library.repository.remote.RemoteRepository
import com.synevik.library.repository.remote.api.AuthApi
import com.synevik.library.repository.remote.api.BotApi
import com.synevik.library.repository.remote.api.HcApi
import com.synevik.library.repository.remote.api.KbApi
import com.synevik.library.repository.remote.deserializers.NMessageItemDeserializer
import com.synevik.library.repository.remote.deserializers.TimeDataDeserializer
import com.synevik.library.repository.remote.interceptors.HostSelectionInterceptor
import com.synevik.library.repository.remote.interceptors.TokenInterceptor
import com.synevik.library.repository.storage.local.client.CustomerRepository
import com.synevik.library.repository.storage.local.domain.DomainRepository
import com.synevik.library.repository.storage.local.token.SecureRepository
import com.synevik.library.utils.gson.LowercaseEnumTypeAdapterFactory
import com.synevik.library.utils.isDebug
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import org.koin.core.qualifier.named
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@Suppress("EXPERIMENTAL_API_USAGE")
internal object NetModuleDefinition {

    @JvmField
    val netModule = module {
        single {
            createGson()
        }
        single(named("auth")) {
            createAuthApi(get(), get(named("auth")))
        }
        single(named("kb")) {
            createKbApi(get(), get(named("kb")))
        }
        single(named("gateway")) {
            createBotApi(get(), get(named("gateway")))
        }
        // A single, so every client shares one Cache object over the cacheDir.
        single {
            createCache(get())
        }
        single(named("device")) {
            // Device and organization use the same interface and base URL. Only their client
            // instances differ.
            createHcApi(get(), get(named("device")))
        }
        single(named("organization")) {
            createHcApi(get(), get(named("organization")))
        }
        single {
            // RemoteRepository takes the device API before the organization API, and both are
            // HcApi, so swapping them still compiles but swaps their roles.
            createRemoteRepository(get(named("device")), get(named("organization")), get(named("kb")), get(named("gateway")))
        }
        single {
            createTokenInterceptor(get(named("auth")), get(), get(), get())
        }
        single {
            // VideoService gets the bare video client: no OkHttp cache, host selection or token,
            // only the timeouts and debug logging.
            createVideoService(get(), get(named("video")))
        }
        factory(named("device")) {
            // Factories build a new client on each get(). The API singles resolve each qualifier
            // once, so each of these is built once through them.
            createOkHttpClient(get(), get(), null, get())
        }
        factory(named("video")) {
            createOkHttpClient(null, null, null, get())
        }
        factory(named("organization")) {
            createOkHttpClient(get(), get(), null, get())
        }
        // The bot gateway has a host of its own, so no host selection.
        factory(named("gateway")) {
            createOkHttpClient(get(), null, null, get())
        }
        factory(named("kb")) {
            createOkHttpClient(get(), get(), null, get())
        }
        // The auth client has no token interceptor: that interceptor needs the AuthApi built on it.
        factory(named("auth")) {
            createOkHttpClient(get(), get(), null, null)
        }
    }

    /**
     * Interceptors run in the order added: host selection first, then the token, and logging last
     * so it prints the request as finally sent. A null argument leaves that step out, and every
     * client in this module passes null for interceptor.
     */
    private fun createOkHttpClient(
        cache: Cache?,
        domainRepository: DomainRepository?,
        interceptor: Interceptor?,
        tokenInterceptor: TokenInterceptor?
    ): OkHttpClient {
        return OkHttpClient.Builder()
            .apply {
                // Three minutes each for connect, read and write, on every client built here.
                connectTimeout(3, TimeUnit.MINUTES)
                readTimeout(3, TimeUnit.MINUTES)
                writeTimeout(3, TimeUnit.MINUTES)
                if (cache != null) {
                    cache(cache)
                }
                if (domainRepository != null) {
                    addInterceptor(HostSelectionInterceptor(domainRepository))
                }
                if (interceptor != null) {
                    addInterceptor(interceptor)
                }
                if (tokenInterceptor != null) {
                    addInterceptor(tokenInterceptor)
                }
                // BODY level logs headers and full bodies, so it is added only when isDebug() is
                // true.
                if (isDebug()) {
                    val loggingInterceptor = HttpLoggingInterceptor()
                    loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY)
                    addInterceptor(loggingInterceptor)
                }
            }
            .build()
    }

    fun createCache(context: Context): Cache {
        // 10L * 1024 * 1024 = 10,485,760 bytes (10 MiB); the Long literal keeps the product a
        // Long.
        return Cache(context.cacheDir, 10L * 1024 * 1024)
    }

    private fun createGson(): Gson {
        // IDENTITY keeps JSON keys equal to field names, and serializeNulls writes null fields as
        // explicit nulls rather than dropping them.
        return GsonBuilder()
            .registerTypeAdapter(TimeData::class.java, TimeDataDeserializer())
            .registerTypeAdapter(NMessage::class.java, NMessageItemDeserializer())
            .registerTypeAdapterFactory(LowercaseEnumTypeAdapterFactory())
            .setFieldNamingPolicy(FieldNamingPolicy.IDENTITY)
            .serializeNulls()
            .create()
    }

    /**
     * Not private, because NetModule forwards to this, as it does to createHcApi and createCache.
     */
    fun createAuthApi(gson: Gson, client: OkHttpClient) =
        buildRetrofitService(getApiUrl(), gson, client, AuthApi::class.java) as AuthApi

    fun createHcApi(gson: Gson, client: OkHttpClient) =
        buildRetrofitService(getApiUrl(), gson, client, HcApi::class.java) as HcApi

    private fun createKbApi(gson: Gson, client: OkHttpClient) =
        buildRetrofitService(getKbUrl(), gson, client, KbApi::class.java) as KbApi

    private fun createBotApi(gson: Gson, client: OkHttpClient) =
        buildRetrofitService(getGatewayUrl(), gson, client, BotApi::class.java) as BotApi

    /**
     * Retrofit's create is returned as Any?, so each caller casts to the interface it passed in.
     * Retrofit's baseUrl throws unless the URL ends with a slash.
     */
    private fun buildRetrofitService(
        url: String,
        gson: Gson,
        client: OkHttpClient,
        service: Class<*>
    ): Any? {
        return Retrofit.Builder().baseUrl(url)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .client(client)
            .build().create(service)
    }

    private fun createRemoteRepository(
        hcApi: HcApi,
        organizationHcApi: HcApi,
        kbApi: KbApi,
        botApi: BotApi
    ): RemoteRepository {
        return RemoteRepository(
            hcApi, organizationHcApi, kbApi, botApi
        )
    }

    /**
     * VideoService keeps its own cache enabled, apart from the OkHttp Cache.
     */
    private fun createVideoService(appContext: Context, client: OkHttpClient): VideoService =
        VideoService.Builder()
            .with(appContext)
            .httpClient(client)
            .enableCache(true)
            .enableLog(isDebug())
            .build()

    private fun createTokenInterceptor(
        authApi: AuthApi,
        domainRepository: DomainRepository,
        clientRepository: CustomerRepository,
        tokenRepository: SecureRepository
    ): TokenInterceptor {
        return TokenInterceptor(authApi, domainRepository, clientRepository, tokenRepository)
    }
}

/** The Koin definition classes' name for the factories of NetModuleDefinition. */
internal object NetModule {
    /**
     * Calls go straight through with no caching, so each call builds a new API or Cache, unlike
     * the Koin singles.
     */
    fun provideAuthApi(gson: Gson, client: OkHttpClient) = NetModuleDefinition.createAuthApi(gson, client)

    fun provideHcApi(gson: Gson, client: OkHttpClient) = NetModuleDefinition.createHcApi(gson, client)

    fun provideCache(context: Context) = NetModuleDefinition.createCache(context)
}
