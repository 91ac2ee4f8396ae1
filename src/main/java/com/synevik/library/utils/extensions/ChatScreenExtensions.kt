/*
 * Helpers for the chat screen, written as extensions: keyboard and list scrolling, fragment
 * navigation, media permissions, clipboard, links, sharing, temp files, notifications, URL checks,
 * day tests, and avatars. Every outside app is launched through startView, which adds the new-task
 * flag for a non-Activity context and turns a failed start into a toast. Temp files are exposed as
 * content uris of the SDK's FileProvider, and shares grant read access on the intent.
 */
package com.synevik.library.utils.extensions

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.util.Patterns
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import coil.load
import com.goodayapps.widget.AvatarView
import java.io.File
import java.util.Calendar
import retrofit2.HttpException

/** Authority of the SDK's FileProvider (manifest), for files the chat downloads or the camera writes. */
const val FILE_PROVIDER_AUTHORITY = "com.synevik.library.fileprovider"

/**
 * Unwraps wrapper contexts, such as a themed one around an activity, until it reaches the
 * Activity, or returns null if there is none.
 */
private fun Context.activity(): Activity? = when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext.activity()
    else -> null
}

fun Context.hideKeyboard() {
    val activity = activity() ?: return
    // With no focused view, the decor view supplies the window token, so the keyboard still
    // closes.
    val token = (activity.currentFocus ?: activity.window.decorView).windowToken
    (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(token, 0)
}

/** Hides the keyboard when the user starts dragging the list. */
fun RecyclerView.hideKeyboardOnScroll(input: View) {
    addOnScrollListener(object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                input.clearFocus()
                context.hideKeyboard()
            }
        }
    })
}

/** The branding label is shown while the list rests at its newest end and fades out as it scrolls away. */
fun RecyclerView.bindBranding(branding: View, show: Boolean) {
    branding.visibility = if (show) View.VISIBLE else View.GONE
    if (!show) return
    addOnScrollListener(object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            val offset = recyclerView.computeVerticalScrollOffset()
            // The label fades over twice its height: with a 40 px label, a 20 px scroll gives
            // alpha 0.75 and 80 px or more gives 0. coerceAtLeast(1) keeps a label that is not yet
            // measured from giving a zero divisor.
            branding.alpha = (1f - offset / (branding.height.coerceAtLeast(1) * 2f)).coerceIn(0f, 1f)
        }
    })
}

fun RecyclerView.setupOverScroll() {
    overScrollMode = View.OVER_SCROLL_NEVER
}

fun FragmentManager.popAllBackStack() {
    // Popping inclusively from the first entry clears the whole back stack; an empty stack is left
    // alone.
    if (backStackEntryCount > 0) popBackStack(getBackStackEntryAt(0).id, FragmentManager.POP_BACK_STACK_INCLUSIVE)
}

fun FragmentManager.showWithBackStack(containerId: Int, fragment: Fragment, tag: String, enter: Int, exit: Int) {
    // The same animations serve both push and pop. commitAllowingStateLoss lets the switch run
    // even after state is saved, though the switch may then be lost on restore.
    beginTransaction()
        .setCustomAnimations(enter, exit, enter, exit)
        .replace(containerId, fragment, tag)
        .addToBackStack(tag)
        .commitAllowingStateLoss()
}

/**
 * From API level 33 on, images and video need separate media permissions; earlier levels use the
 * single external-storage read permission.
 */
private fun mediaPermissions() = if (Build.VERSION.SDK_INT >= 33) {
    arrayOf("android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO")
} else {
    arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
}

fun Context.hasStoragePermissions() = mediaPermissions().all {
    ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED
}

@Suppress("DEPRECATION")
fun Fragment.requestMediaPermissions(requestCode: Int) = requestPermissions(mediaPermissions(), requestCode)

fun Context.copyToClipboard(text: String, onCopied: () -> Unit = {}) {
    (getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText(text, text))
    onCopied()
}

private fun Context.startView(intent: Intent) {
    // A start from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, because there is no task
    // to join.
    if (this !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    try {
        startActivity(intent)
    } catch (e: Exception) {
        // When no app can handle the intent, or starting it fails in any other way, a toast is
        // shown instead.
        showToast(message = com.synevik.library.R.string.hc_error_open_file)
    }
}

fun Context.openInBrowser(url: String) = startView(Intent(Intent.ACTION_VIEW, Uri.parse(url)))

/** A phone number or an e-mail address of a message, opened in the dialer or the mail app. */
fun Context.handleSpecialLink(text: String?) {
    text ?: return
    // Text that already has tel: or mailto: is used as it is. Anything that is neither a scheme
    // nor an e-mail keeps only its digits and plus signs, so "+7 (900) 12-34" becomes
    // tel:+79001234.
    val uri = when {
        text.startsWith("tel:") || text.startsWith("mailto:") -> Uri.parse(text)
        Patterns.EMAIL_ADDRESS.matcher(text).matches() -> Uri.parse("mailto:$text")
        else -> Uri.parse("tel:${text.filter { it.isDigit() || it == '+' }}")
    }
    // A tel uri opens the dialer without placing a call; a mailto uri goes to the send-to action.
    startView(Intent(if (uri.scheme == "tel") Intent.ACTION_DIAL else Intent.ACTION_SENDTO, uri))
}

fun Context.openBrandingPage() = openInBrowser("https://synevik.com")

fun Context.shareFile(uri: Uri, mimeType: String) {
    // FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read a content uri such as one from
    // createTempUri.
    val intent = Intent(Intent.ACTION_SEND).setType(mimeType).putExtra(Intent.EXTRA_STREAM, uri)
        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    startView(Intent.createChooser(intent, null))
}

/** A file in the cache for the camera to write, as a content uri; null when it can't be made. */
fun Context.createTempUri(path: String): Uri? = try {
    // Parent folders are created first. createNewFile leaves an existing file in place, so a
    // repeated path reuses that file.
    val file = File(cacheDir, path).apply { parentFile?.mkdirs(); createNewFile() }
    // Any failure, such as a path the FileProvider configuration does not cover, ends in the catch
    // and returns null.
    FileProvider.getUriForFile(this, FILE_PROVIDER_AUTHORITY, file)
} catch (e: Exception) {
    null
}

/**
 * The chat id serves as the notification id, so this cancels only a notification posted with that
 * id and no tag.
 */
fun Context.cancelNotificationByChatId(chatId: Int) = NotificationManagerCompat.from(this).cancel(chatId)

/** An address typed without a scheme gets https://; text that is no web address gives null. */
fun String?.toValidUrl(): String? {
    val text = this?.trim().takeUnless { it.isNullOrEmpty() } ?: return null
    val url = if (Uri.parse(text).scheme == null) "https://$text" else text
    return url.takeIf { Patterns.WEB_URL.matcher(it).matches() }
}

fun Throwable.isNotFoundError() = (this as? HttpException)?.code() == 404

private fun Long.dayOffset(days: Int): Boolean {
    // Compares calendar days, not 24-hour spans: today's date is moved back by the given number of
    // days in the device's time zone, then matched on year and day of year, so 23:59 of the
    // previous day counts as yesterday.
    val day = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -days) }
    val time = Calendar.getInstance().apply { timeInMillis = this@dayOffset }
    return day.get(Calendar.YEAR) == time.get(Calendar.YEAR) && day.get(Calendar.DAY_OF_YEAR) == time.get(Calendar.DAY_OF_YEAR)
}

fun Long.isToday() = dayOffset(0)

fun Long.isYesterday() = dayOffset(1)

fun Long.formatTime() = formatTime("dd.MM.yyyy")

/** The avatar: the image at [url] if any, else the initials on [backgroundColor]. */
fun AvatarView.setAvatar(url: String?, initials: String, backgroundColor: Int, placeholder: Int?) {
    setPlaceholderText(initials)
    setBackgroundPlaceholderColor(backgroundColor)
    setTextColor(backgroundColor.contrastTextColor())
    // With a url, the image is loaded over the initials. Without one, a given placeholder drawable
    // is shown, and with neither only the initials remain.
    if (url != null) load(url) else placeholder?.let { setImageResource(it) }
}

/** The colour scaled towards black by [factor] (0.5 = half as bright). */
fun Int.makeDarker(factor: Float) = Color.argb(
    Color.alpha(this), (Color.red(this) * factor).toInt(), (Color.green(this) * factor).toInt(), (Color.blue(this) * factor).toInt()
)
