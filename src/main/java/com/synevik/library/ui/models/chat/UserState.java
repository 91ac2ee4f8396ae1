/*
 * Four user states, ONLINE, OFFLINE, TYPING and SOMEONE_TYPING, with their entries cached in
 * ENTRIES.
 */
package com.synevik.library.ui.models.chat;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum UserState {
   ONLINE,
   OFFLINE,
   TYPING,
   SOMEONE_TYPING;

   private static final EnumEntries<UserState> ENTRIES = EnumEntriesKt.enumEntries(values());
}
