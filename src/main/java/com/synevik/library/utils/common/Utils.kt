// The top-level helpers of package com.synevik.library.utils (its folder holds the views too,
// which come into the build with the UI part, so these live in utils/common).
package com.synevik.library.utils

import android.content.Context
import com.synevik.library.di.databaseModule
import com.synevik.library.di.loggerModule
import com.synevik.library.di.mappersModule
import com.synevik.library.di.messagingModule
import com.synevik.library.di.netModule
import com.synevik.library.di.preChatModule
import com.synevik.library.di.repositoryModule
import com.synevik.library.di.sharedPrefsRepository
import com.synevik.library.di.socketModule
import com.synevik.library.di.storageModule
import com.synevik.library.di.utilsModule
import com.synevik.library.di.viewModelModule
import com.synevik.library.di.wardensModule
import org.koin.android.ext.koin.androidContext
import org.koin.core.Koin
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin

interface Mapper<in I, out O> {
    suspend fun map(from: I): O
}

/** Starts the library's Koin once, with every module of di/. */
@Synchronized
fun startSdkKoin(context: Context): Koin = GlobalContext.getOrNull() ?: startKoin {
    androidContext(context.applicationContext)
    modules(
        netModule, databaseModule, sharedPrefsRepository, socketModule, storageModule, repositoryModule,
        mappersModule, messagingModule, preChatModule, viewModelModule, utilsModule, loggerModule, wardensModule
    )
}.koin

fun koinInstance(): Koin = GlobalContext.get()

fun getKoinInstance(): Koin = koinInstance()

/** Debug and override settings (a host or a test may change them; defaults are the release ones). */
var debugEnabled = false
var pingEnabled = true
var chatViewTypeOverride = -1
var chatViewModeOverride = 0
var notificationsOverride: Boolean? = null
var visitorDataOverride: Boolean? = null

fun isDebug() = debugEnabled

fun isDebugMode() = debugEnabled

fun isPingEnabled() = pingEnabled

/** -1 = no local override of the server's chat view type. */
fun customChatViewType(): Int = chatViewTypeOverride

fun customChatViewMode(): Int = chatViewModeOverride

fun notificationsEnabledOverride(): Boolean? = notificationsOverride

fun visitorDataEnabledOverride(): Boolean? = visitorDataOverride
