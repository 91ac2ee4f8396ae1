/*
 * Builds the lists of BottomMenuDataItem entries behind the chat's bottom menus: link actions,
 * per-message actions, end-chat actions and attachment pickers. Each function creates new items
 * through BottomMenuDataItem.create on every call, so callers get their own list. buildMessageMenu
 * alone depends on input, choosing items from the message's MessageTypes flags and two permission
 * switches.
 */
package com.synevik.library.ui.models.messages

import com.synevik.library.utils.bottom_menu.BottomMenuDataItem

/**
 * Always COPY_LINK first, then SHARE.
 */
fun getLinkMenuItems() = mutableListOf<BottomMenuDataItem>().apply {
    add(BottomMenuDataItem.create(BottomMenuDataItem.Action.COPY_LINK))
    add(BottomMenuDataItem.create(BottomMenuDataItem.Action.SHARE))
}

/**
 * Returns a read-only List: distinctBy makes a copy that keeps the first of any items sharing an
 * id.
 */
fun buildMessageMenu(
    type: MessageTypes,
    isChatEditable: Boolean,
    canViewDebug: Boolean
) = mutableListOf<BottomMenuDataItem>().apply {
    // Branches are tested in order and only the first true one adds items; location, system,
    // loading and NONE types match none and get no type-specific items.
    when {
        type.isTextType -> {
            add(BottomMenuDataItem.create(BottomMenuDataItem.Action.COPY))
            if (isChatEditable) {
                add(BottomMenuDataItem.create(BottomMenuDataItem.Action.EDIT))
            }
        }
        type.isFileType -> {
            add(BottomMenuDataItem.create(BottomMenuDataItem.Action.COPY))
            add(BottomMenuDataItem.create(BottomMenuDataItem.Action.DOWNLOAD_FILE))
            add(BottomMenuDataItem.create(BottomMenuDataItem.Action.SHARE))
        }
        type.isImageType -> {
            add(BottomMenuDataItem.create(BottomMenuDataItem.Action.COPY))
            add(BottomMenuDataItem.create(BottomMenuDataItem.Action.OPEN_PREVIEW_IMAGE))
            add(BottomMenuDataItem.create(BottomMenuDataItem.Action.SHARE))
        }
        type.isVideoType -> {
            add(BottomMenuDataItem.create(BottomMenuDataItem.Action.COPY))
            add(BottomMenuDataItem.create(BottomMenuDataItem.Action.OPEN_LINK))
        }
        type.isKbType -> {
            add(BottomMenuDataItem.create(BottomMenuDataItem.Action.COPY_LINK))
            add(BottomMenuDataItem.create(BottomMenuDataItem.Action.OPEN_LINK))
        }
    }
    // DEBUG comes after any type items, so TEXT_AGENT with editing and debug allowed yields COPY,
    // EDIT, DEBUG.
    if (canViewDebug) {
        add(BottomMenuDataItem.create(BottomMenuDataItem.Action.DEBUG))
    }
}.distinctBy { it.id }

/**
 * Gives an empty list when canReopenChat is false, otherwise only END_CHAT.
 */
fun createEndChatItems(canReopenChat: Boolean) = mutableListOf<BottomMenuDataItem>().apply {
    if (canReopenChat) {
        add(BottomMenuDataItem.create(BottomMenuDataItem.Action.END_CHAT))
    }
}

fun getAttachmentPickerItems() = listOf(
    BottomMenuDataItem.create(BottomMenuDataItem.Action.OPEN_IMAGE_PICKER),
    BottomMenuDataItem.create(BottomMenuDataItem.Action.OPEN_FILE_PICKER),
)
