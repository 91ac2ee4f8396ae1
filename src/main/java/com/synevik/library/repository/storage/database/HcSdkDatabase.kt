/*
 * Declares the SDK's Room database, its three tables and the DAOs that reach them, and builds the
 * database through Room's builders.
 */
package com.synevik.library.repository.storage.database

import android.app.Application
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.synevik.library.repository.storage.database.dao.FilesDao
import com.synevik.library.repository.storage.database.dao.KbDao
import com.synevik.library.repository.storage.database.models.chat.files.DFile
import com.synevik.library.repository.storage.database.models.kb.rating.DRatingHistory
import com.synevik.library.repository.storage.database.models.kb.viewers.DViewingHistory

/**
 * Version 1, with no exported schema. Changing an entity here without changing the table SQL in
 * HcSdkDatabase_Impl leaves the two out of step.
 */
@Database(entities = [DFile::class, DRatingHistory::class, DViewingHistory::class], version = 1, exportSchema = false)
abstract class HcSdkDatabase : RoomDatabase() {
    abstract fun filesDao(): FilesDao

    abstract fun kbDao(): KbDao

    companion object {
        /** The SDK's database; in memory for a debug run, else the file "hc_sdk.db". */
        fun create(app: Application, inMemory: Boolean): HcSdkDatabase =
            (if (inMemory) Room.inMemoryDatabaseBuilder(app, HcSdkDatabase::class.java)
            else Room.databaseBuilder(app, HcSdkDatabase::class.java, "hc_sdk.db")).build()
    }
}
