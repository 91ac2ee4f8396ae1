/*
 * Turns a push payload carried in a broadcast into a system notification. onReceive stores a
 * NotificationManagerCompat, reads the "data" extra and continues only when the broadcast result
 * code is RESULT_OK. processPushData then picks a large icon: it loads a remote avatar when the
 * payload has an avatar URL, otherwise it draws one from the sender type. Update payloads are
 * appended to a notification that is already showing, and all other payloads build a new
 * notification through showNotification and buildNotificationBuilder. Every notify call goes
 * through the stored manager, so onReceive must assign it before any of this runs.
 */
package com.synevik.library.core

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.net.Uri
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.Person
import androidx.core.app.RemoteInput
import androidx.core.app.TaskStackBuilder
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.IconCompat

import com.synevik.library.R
import com.synevik.library.repository.models.push.HCPushDataModel
import com.synevik.library.ui.models.messages.MessagePart
import com.synevik.library.ui.screens.main.SyneVikMainActivity
import com.synevik.library.utils.getKoinInstance
import com.synevik.library.utils.extensions.createAvatarBitmap
import com.synevik.library.utils.extensions.formatName
import com.synevik.library.utils.extensions.isDarkColor
import com.synevik.library.utils.extensions.loadAvatar
import com.synevik.library.utils.theme_controller.HcColorDelegate
import com.synevik.library.utils.theme_controller.ThemeController

import kotlin.properties.Delegates

import org.koin.core.Koin
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * extraIntents, when given, become the back stack that opens before the main activity when a
 * notification without a URL is tapped.
 */
internal open class HcNotificationResultReceiver(
    private val extraIntents: List<Intent>? = null
) : BroadcastReceiver(), KoinComponent {

    /**
     * The no-argument constructor leaves message unset, and reading it before assignment throws
     * IllegalStateException because of the notNull delegate; the secondary constructor always
     * assigns it.
     */
    class NotificationMessageWrapper() {
        var message: NotificationCompat.MessagingStyle.Message by Delegates.notNull()

        constructor(
            context: Context,
            message: HCPushDataModel,
            avatar: Bitmap?
        ) : this() {
            // A null message text becomes an empty text part, so the notification still builds,
            // with an empty body.
            val textPart = MessagePart.Text(message.messageText() ?: "")

            val messageText = textPart.toCharSequence(context)

            // The timestamp is the time of receipt on the device; the payload supplies no time.
            val timestamp = System.currentTimeMillis()

            val avatarCompat = if (avatar != null) {
                IconCompat.createWithBitmap(avatar)
            } else null

            val person = Person.Builder()
                .setName(message.name())
                .setIcon(avatarCompat ?: IconCompat.createWithResource(context, R.drawable.hc_default_avatar_customer))
                .setKey("${message.name()}${message.avatarUrl()}${message.colorHex()}")
                .build()

            this.message = NotificationCompat.MessagingStyle.Message(
                messageText,
                timestamp,
                person
            )
        }
    }

    /**
     * This is null until the first onReceive, and every notify call uses ?., so a missing manager
     * skips posting silently.
     */
    private var notificationManager: NotificationManagerCompat? = null
    private val themeController: ThemeController by inject()

    /**
     * Any exception from parsing colorHex falls back to the custom theme colour when one is set,
     * else the default notification colour; for example "#3366FF" parses directly to an opaque
     * blue.
     */
    private fun resolveColor(pushData: HCPushDataModel): Int {
        return try {
            Color.parseColor(pushData.colorHex())
        } catch (e: Exception) {
            if (themeController.isCustomColor()) themeController.customColor() else HcColorDelegate.defaultNotificationColor
        }
    }

    private fun findActiveNotification(context: Context, notificationId: Int): Notification? {
        val systemNotificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Matches on id only, and the tag is not compared. Returns null when nothing with that id
        // is showing, and below API 23, which cannot list the showing notifications.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return null
        return systemNotificationManager.activeNotifications
            .firstOrNull { it.id == notificationId }
            ?.notification
    }

    /**
     * FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, and on API
     * 23+ the intent is also made immutable.
     */
    private fun createActivityPendingIntent(context: Context, requestCode: Int, intent: Intent): PendingIntent {
        return PendingIntent.getActivity(
            context,
            requestCode,
            intent,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            } else {
                PendingIntent.FLAG_UPDATE_CURRENT
            }
        )
    }

    /**
     * The activity receives the notification id and broadcast flag as extras, and CLEAR_TOP
     * removes activities stacked above an existing instance of it.
     */
    private fun createMainActivityIntent(context: Context, notificationId: Int, isBroadcast: Boolean): Intent {
        return SyneVikMainActivity.createIntent(context).apply {
            putExtra("id", notificationId)
            putExtra("isBroadcast", isBroadcast)
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            action = Intent.ACTION_VIEW
        }
    }

    private fun createViewIntent(url: String): Intent {
        return Intent(Intent.ACTION_VIEW, Uri.parse(url))
    }

    /**
     * The first match wins: a URL opens a view intent, then extraIntents build a task stack, then
     * the main activity opens alone.
     */
    private fun createContentIntent(
        context: Context,
        notificationId: Int,
        isBroadcast: Boolean,
        url: String?
    ): PendingIntent {
        val contentIntent = createMainActivityIntent(context, notificationId, isBroadcast)

        return url?.let { targetUrl ->
            createActivityPendingIntent(context, 66895, createViewIntent(targetUrl))
        } ?: extraIntents?.let { intents ->
            val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            } else {
                PendingIntent.FLAG_UPDATE_CURRENT
            }
            // Intents are added in list order with the main activity last, so Back from the main
            // activity walks back through extraIntents; the notification id serves as request
            // code.
            TaskStackBuilder.create(context).apply {
                intents.forEach { addNextIntent(it) }
                addNextIntent(contentIntent)
            }.getPendingIntent(notificationId, flags)
        } ?: createActivityPendingIntent(context, notificationId, contentIntent)
    }

    /**
     * The notification id is used as request code, so each conversation keeps its own reply
     * PendingIntent.
     */
    private fun createReplyPendingIntent(
        context: Context,
        notificationId: Int,
        isBroadcast: Boolean
    ): PendingIntent {
        val replyIntent = Intent(context, HcMessageReplyReceiver::class.java).apply {
            action = "com.synevik.library.ACTION_MESSAGE_REPLY"
            putExtra("HC_EXTRA_ITEM_ID", notificationId)
            putExtra("HC_IS_BROADCAST", isBroadcast)
        }

        return PendingIntent.getBroadcast(
            context,
            notificationId,
            replyIntent,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The reply intent is mutable on API 23+ because the system must write the
                // RemoteInput text into it.
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
            } else {
                PendingIntent.FLAG_UPDATE_CURRENT
            }
        )
    }

    private fun buildNotificationBuilder(
        context: Context,
        notificationId: Int,
        messageWrapper: NotificationMessageWrapper,
        iconBitmap: Bitmap?,
        pendingIntent: PendingIntent,
        replyPendingIntent: PendingIntent?,
        channelTitle: String,
        sortOrder: Int
    ): NotificationCompat.Builder {
        // With a reply intent the style is MessagingStyle, taken from the notification already
        // showing under this id when possible, so each reply-capable push adds one message to the
        // conversation. Without one, a BigTextStyle shows only this message.
        val messagingStyle = replyPendingIntent?.run {
            val activeNotification = findActiveNotification(context, notificationId)
            val existingStyle = activeNotification?.let(NotificationCompat.MessagingStyle::extractMessagingStyleFromNotification)
                ?: NotificationCompat.MessagingStyle(context.getString(R.string.hc_notification_user))

            // also, not apply: a Style's own apply(accessor) member would take the lambda.
            existingStyle.also {
                it.addMessage(messageWrapper.message)
            }
        } ?: NotificationCompat.BigTextStyle().also {
            it.setBigContentTitle(channelTitle)
            it.bigText(messageWrapper.message.text)
        }

        val themeNotifications = themeController.theme().notifications
        val isBeforeM = Build.VERSION.SDK_INT < Build.VERSION_CODES.M
        // Below API 23 the sort order becomes 0, and setNumber is applied only for a positive
        // value, so a sort order of 3 shows as 3 only on API 23+.
        val shownSortOrder = if(isBeforeM) 0 else sortOrder

        // A custom theme colour wins, then the theme's notification colour, then gray.
        val notificationsColor = when {
            themeController.isCustomColor() -> themeController.customColor()
            else -> themeNotifications.color ?: Color.GRAY
        }

        return NotificationCompat.Builder(context, "com.synevik.sdk.ANDROID.customer")
            .setContentTitle(channelTitle)
            .setContentText(messageWrapper.message.text)
            .setColor(notificationsColor)
            .setSmallIcon(themeNotifications.smallIcon)
            .setLargeIcon(iconBitmap)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .setStyle(messagingStyle)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_CHILDREN)
            .setGroup("key").let {
                if(shownSortOrder > 0){
                    it.setNumber(shownSortOrder)
                } else {
                    it
                }
            }.apply {
                replyPendingIntent?.run {
                    val replyLabel = context.getString(R.string.hc_reply_text_hint)
                    // The typed reply arrives in the RemoteInput results under
                    // "HC_EXTRA_TEXT_REPLY", so this key and the receiver that reads it must stay
                    // in step.
                    val replyResult = RemoteInput.Builder("HC_EXTRA_TEXT_REPLY")
                        .setLabel(replyLabel)
                        .build()
                    val replyAction = NotificationCompat.Action.Builder(
                        R.drawable.hc_ic_reply,
                        context.getString(R.string.hc_reply_button_title),
                        this
                    )
                        .addRemoteInput(replyResult)
                        .setSemanticAction(NotificationCompat.Action.SEMANTIC_ACTION_REPLY)
                        .setAllowGeneratedReplies(true)
                        .extend(NotificationCompat.Action.WearableExtender().setHintDisplayActionInline(true))
                        .setShowsUserInterface(false)
                        .build()
                    this@apply.addAction(replyAction)
                }
            }
    }

    /**
     * Builds and posts a fresh notification, replacing any notification with the same id; when a
     * reply intent exists, earlier messages are kept through the extracted MessagingStyle.
     */
    private fun showNotification(context: Context, largeIcon: Bitmap?, data: HCPushDataModel, sortOrder: Int) {

        val themeNotifications = themeController.theme().notifications

        // System messages always reuse the same notification id
        val notificationId = if (data.isSystem()) {
            66895
        } else {
            data.notificationId()
        }

        val isBroadcast = data.isBroadcast()
        // The title comes from the theme string resource, then the theme's plain title, then the
        // sender name; when all three are null, !! throws NullPointerException.
        val channelTitle = (themeNotifications.channelTitleRes?.let { context.getString(it) } ?: themeNotifications.channelTitle ?: data.name())!!
        val contentIntent = createContentIntent(context, notificationId, isBroadcast, data.url())
        // Broadcast payloads never get a reply action, even when hasReply is true.
        val isReplyAvailable = data.hasReply() && !data.isBroadcast()
        val replyPendingIntent = if (isReplyAvailable) {
            createReplyPendingIntent(context, notificationId, isBroadcast)
        } else {
            null
        }

        val notification = NotificationMessageWrapper(context, data, largeIcon).let {
            buildNotificationBuilder(context, notificationId, it, largeIcon, contentIntent, replyPendingIntent, channelTitle, sortOrder)
        }.build()

        notificationManager?.notify(notificationId, notification)
    }

    /**
     * When no notification with this id is showing, or on API below 23, it returns early and the
     * update is dropped. Otherwise it copies the existing messages into a new MessagingStyle whose
     * user is the new sender. It then adds the new message and reposts with the old notification's
     * other settings.
     */
    private fun appendToMessagingNotification(context: Context, messageWrapper: NotificationMessageWrapper, notificationId: Int) {

        val activeNotification = findActiveNotification(context, notificationId) ?: return
        val existingStyle = NotificationCompat.MessagingStyle.extractMessagingStyleFromNotification(activeNotification)

        val builder = NotificationCompat.Builder(context, activeNotification)
        // The wrapper's constructor always gives the message a Person, so this !! does not fail
        // for wrappers built with it.
        val personRaw = messageWrapper.message.person!!
        val messagingStyle = NotificationCompat.MessagingStyle(personRaw).also { style ->
            style.setConversationTitle(existingStyle?.conversationTitle)

            existingStyle?.messages?.forEach { message ->
                style.addMessage(
                    NotificationCompat.MessagingStyle.Message(
                        message.text,
                        message.timestamp,
                        message.person
                    )
                )
            }
            style.addMessage(messageWrapper.message)
        }

        builder.setStyle(messagingStyle)

        notificationManager?.notify(notificationId, builder.build())
    }

    /**
     * Both callbacks call showNotification, the first with the loaded drawable and the second with
     * a generated avatar only. A payload with an avatar URL therefore posts a new notification
     * even when isUpdate is true.
     */
    private fun checkAvatarAndShowNotification(context: Context, data: HCPushDataModel) {
        val themeNotifications = themeController.theme().notifications

        loadAvatar(
            context,
            data.avatarUrl(),
            { drawable ->
                val color = resolveColor(data)
                showNotification(context, createAvatarBitmap(
                    context,
                    color,
                    data.name().formatName(),
                    themeNotifications.notificationTheme,
                    drawable
                ), data, data.sortOrder())
            },
            {
                val color = resolveColor(data)
                showNotification(context, createAvatarBitmap(
                    context,
                    color,
                    data.name().formatName(),
                    themeNotifications.notificationTheme
                ), data, data.sortOrder())
            }
        )
    }

    private fun processPushData(context: Context, pushData: HCPushDataModel) {
        // Payloads with an avatar URL leave here and follow the asynchronous path.
        if (pushData.avatarUrl() != null) {
            checkAvatarAndShowNotification(context, pushData)
            return
        }
        val themeNotifications = themeController.theme().notifications

        val color = resolveColor(pushData)

        // "agent" gets a bitmap generated from colour and formatted name, "customer" also gets the
        // tinted default customer drawable, and any other sender type gets null, so no large icon
        // and the Person falls back to the default avatar resource.
        val avatarBitmap = when {
            pushData.senderType() == "agent" -> {
                createAvatarBitmap(
                    context,
                    color,
                    pushData.name().formatName(),
                    themeNotifications.notificationTheme
                )
            }
            pushData.senderType() == "customer" -> {
                createAvatarBitmap(
                    context,
                    color,
                    pushData.name().formatName(),
                    themeNotifications.notificationTheme,
                    ResourcesCompat.getDrawable(
                        context.resources,
                        R.drawable.hc_default_avatar_customer,
                        null
                    )?.apply {
                        setColorFilter(
                            PorterDuffColorFilter(
                                if (color.isDarkColor()) HcColorDelegate.customerColorOnDark else HcColorDelegate.customerColor,
                                PorterDuff.Mode.SRC_IN
                            )
                        )
                    }
                )

            }
            else -> null
        }

        // An update appends to the conversation under the payload's own id; unlike
        // showNotification, it does not redirect system messages to 66895.
        if (pushData.isUpdate()) {
            appendToMessagingNotification(
                context,
                NotificationMessageWrapper(context, message = pushData, avatar = avatarBitmap),
                pushData.notificationId()
            )
        } else {
            showNotification(
                context,
                avatarBitmap,
                pushData,
                pushData.sortOrder()
            )
        }
    }

    /**
     * Injected members such as themeController resolve from the library's own Koin instance, which
     * this override returns.
     */
    override fun getKoin(): Koin {
        return getKoinInstance()
    }

    override fun onReceive(context: Context, intent: Intent) {
        // Assigned before any processing, because every notify path reads this field.
        notificationManager = NotificationManagerCompat.from(context)
        val resultCode = getResultCode()
        val pushData = intent.getParcelableExtra<HCPushDataModel>("data")

        if (pushData == null) {
            return
        }
        // A receiver earlier in an ordered broadcast can stop the notification by setting a result
        // code other than RESULT_OK.
        if (resultCode == Activity.RESULT_OK) {
            processPushData(context, pushData)
        }
    }

    companion object
}
