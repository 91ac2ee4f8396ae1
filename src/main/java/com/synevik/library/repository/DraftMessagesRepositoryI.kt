/*
 * Suspending lookup of a chat's draft text by chat id; may be null.
 */
package com.synevik.library.repository

interface DraftMessagesRepositoryI {
    suspend fun getDraft(chatId: Int): String?
}
