/*
 * Builds the SDK's dialogs: a two-button question, a permission explanation, the end-chat
 * confirmation and a bottom-sheet menu. The first three are AlertDialogs whose positive button
 * calls the given lambda and whose negative button only closes the dialog. showBottomMenu inflates
 * a sheet, colours it from the theme controller and fills a BottomMenuAdapter with the menu's
 * items. It also keeps BottomMenuController.shown in step with the sheet being on screen.
 */
package com.synevik.library.utils.dialog

import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.synevik.library.R
import com.synevik.library.utils.bottom_menu.BottomMenuAdapter
import com.synevik.library.utils.bottom_menu.BottomMenuController
import com.synevik.library.utils.bottom_menu.BottomMenuDataItem
import com.synevik.library.utils.theme_controller.ThemeController

/** A question with a confirming and a cancelling button; [onPositive] runs on confirm. */
class ChoiceDialog(
    private val context: Context,
    private val title: String?,
    private val message: String?,
    private val positiveText: String,
    private val negativeText: String,
    private val onPositive: () -> Unit
) {
    /**
     * The negative button has no listener, so it only closes the dialog; show() returns the dialog
     * already on screen.
     */
    fun show(): AlertDialog = AlertDialog.Builder(context)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(positiveText) { _, _ -> onPositive() }
        .setNegativeButton(negativeText, null)
        .show()
}

/** Explains why a permission is asked before the system asks it; [onConfirm] asks it. */
class PermissionsDialog(
    private val context: Context,
    private val text: String,
    private val theme: ThemeModel,
    private val onConfirm: () -> Unit
) {
    class ThemeModel(val systemAlerts: Any?)

    fun show(): AlertDialog = AlertDialog.Builder(context)
        .setMessage(text)
        .setPositiveButton(android.R.string.ok) { _, _ -> onConfirm() }
        .setNegativeButton(android.R.string.cancel, null)
        .show()
}

/** Asks whether to end the chat; [onConfirm] ends it. */
fun showEndChatConfirmDialog(context: Context?, onConfirm: () -> Unit) {
    // A null context shows nothing, and onConfirm never runs.
    context ?: return
    ChoiceDialog(
        context,
        context.getString(R.string.hc_end_chat_title),
        null,
        context.getString(R.string.hc_end_chat),
        context.getString(R.string.hc_cancel),
        onConfirm
    ).show()
}

/** Shows [menu] in a bottom sheet; a chosen item is handed to [listener] and closes the sheet. */
fun showBottomMenu(context: Context?, menu: BottomMenuController.Menu, theme: ThemeController, listener: BottomMenuController.Listener) {
    context ?: return
    // A menu built without items shows an empty list under its header.
    val items = menu.items.orEmpty()
    val dialog = BottomSheetDialog(context)
    val view = LayoutInflater.from(context).inflate(R.layout.layout_hc_bottom_menu, null, false)
    view.setBackgroundColor(theme.getColor("messageArea.messageMenuBackgroundColor"))
    view.findViewById<TextView>(R.id.hc_menu_header).apply {
        text = menu.title
        isVisible = menu.title != null
        setTextColor(theme.getColor("messageArea.messageMenuSummaryTextColor"))
    }
    view.findViewById<RecyclerView>(R.id.hc_menu_list).apply {
        layoutManager = LinearLayoutManager(context)
        adapter = BottomMenuAdapter(
            theme.getColor("messageArea.messageMenuIconColor"),
            theme.getColor("messageArea.messageMenuTextColor"),
            null,
            object : BottomMenuAdapter.Listener {
                override fun onItemClick(item: BottomMenuDataItem) {
                    // The sheet is dismissed before the listener is told, so the chosen action
                    // runs while the menu is already closing.
                    dialog.dismiss()
                    // indexOf searches the same list the adapter shows; if one item object appears
                    // twice, both of its rows report the first index.
                    listener.onItemClick(items.indexOf(item), item.action)
                }
            }
        ).apply { setItems(items) }
    }
    dialog.setContentView(view)
    // The flag is reset however the sheet goes away, whether through an item tap or by being
    // cancelled.
    dialog.setOnDismissListener { BottomMenuController.shown = false }
    // Set just before showing, so isShown() reports true while the sheet is up and callers can
    // skip opening a second one.
    BottomMenuController.shown = true
    dialog.show()
}
