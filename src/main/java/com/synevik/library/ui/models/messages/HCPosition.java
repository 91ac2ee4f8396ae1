/*
 * Five position values, NONE, FIRST, MIDDLE, LAST and SINGLE, with their entries cached in
 * ENTRIES.
 */
package com.synevik.library.ui.models.messages;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum HCPosition {
   NONE,
   FIRST,
   MIDDLE,
   LAST,
   SINGLE;

   private static final EnumEntries<HCPosition> ENTRIES = EnumEntriesKt.enumEntries(values());
}
