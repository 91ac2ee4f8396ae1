package com.synevik.library.utils.extensions

import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationManagerCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.synevik.library.core.HcNotificationResultReceiver
import com.synevik.library.core.SyneVik
import com.synevik.library.repository.models.push.HCPushDataModel

object ContextExt {
    const val CHANNEL_ID = "com.synevik.sdk.ANDROID.customer"

    /** Ends what the session shows: its notifications. */
    @JvmStatic
    fun clearSession(context: Context) {
        NotificationManagerCompat.from(context).cancelAll()
    }

    /** Sends push data as the ordered broadcast that HcNotificationResultReceiver turns into a notification. */
    @JvmStatic
    fun showPushNotification(context: Context, data: HCPushDataModel) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.getSystemService(NotificationManager::class.java).createNotificationChannel(
                NotificationChannel(CHANNEL_ID, "Chat", NotificationManager.IMPORTANCE_HIGH)
            )
        }
        val intent = Intent(CHANNEL_ID).setPackage(context.packageName).putExtra("data", data)
        context.sendOrderedBroadcast(intent, null, HcNotificationResultReceiver(), null, Activity.RESULT_OK, null, null)
    }
}

/** Tells the app an SDK event: local broadcast "HC_BROADCAST" with type "event". */
fun Context.notifyEvent(event: SyneVik.Event, screen: SyneVik.Screen?, data: Map<String, Any?>?) {
    val intent = Intent("HC_BROADCAST").putExtra("type", "event").putExtra("event", event.name)
    screen?.let { intent.putExtra("screen", it.name) }
    data?.let { intent.putExtra("data", HashMap(it)) }
    LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
}

/** Tells the app the SDK's state: local broadcast "HC_BROADCAST" with type "state". */
fun Context.notifyState(state: SyneVik.State) {
    LocalBroadcastManager.getInstance(this)
        .sendBroadcast(Intent("HC_BROADCAST").putExtra("type", "state").putExtra("state", state.name))
}

class FileUploadException(message: String) : Exception(message)
