/*
 * Room DAO contracts for the message files and the knowledge-base history. FilesDao_Impl and
 * KbDao_Impl carry them out against the tables of HcSdkDatabase.
 */
package com.synevik.library.repository.storage.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.synevik.library.repository.storage.database.models.chat.files.DFile
import com.synevik.library.repository.storage.database.models.kb.rating.DRatingHistory
import com.synevik.library.repository.storage.database.models.kb.viewers.DViewingHistory

@Dao
interface FilesDao {
    /**
     * With REPLACE, a file whose path already has a row overwrites that row instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(files: List<DFile>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(file: DFile)

    @Query("SELECT * FROM DFile WHERE path = ? LIMIT 1")
    suspend fun getFile(path: String): DFile?

    @Update
    suspend fun update(file: DFile)

    /**
     * Writes only the status column. A path with no row changes nothing.
     */
    @Query("UPDATE DFile SET status = ? WHERE path = ?")
    suspend fun updateStatus(path: String, status: DFile.Status)
}

@Dao
interface KbDao {
    /**
     * Rating ids come from the caller, so saving a rating with an existing id overwrites the
     * earlier rating.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertRatingHistory(ratingHistory: DRatingHistory)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertViewingHistory(viewingHistory: DViewingHistory)

    /**
     * Each lookup must match article, customer and locale together. LIMIT 1 reads a single row,
     * and no match gives null.
     */
    @Query("SELECT * FROM DRatingHistory WHERE article = ? AND customer = ? AND locale = ? LIMIT 1")
    suspend fun getRatingHistory(articleId: Int, customerId: Int, locale: String): DRatingHistory?

    @Query("SELECT id FROM DViewingHistory WHERE article = ? AND customer = ? AND locale = ?  LIMIT 1")
    suspend fun findViewingHistoryId(articleId: Int, customerId: Int, locale: String): Int?

    @Query("SELECT id FROM DRatingHistory WHERE article = ? AND customer = ? AND locale = ? LIMIT 1")
    suspend fun findRatingHistoryId(articleId: Int, customerId: Int, locale: String): Int?

    @Query("DELETE FROM DRatingHistory  WHERE customer = ?")
    suspend fun deleteRatingHistory(customerId: Int)
}
