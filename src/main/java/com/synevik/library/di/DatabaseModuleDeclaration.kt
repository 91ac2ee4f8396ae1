/*
 * Declares the database singleton and two singletons derived from it: a RoomRepository and the
 * files DAO.
 */
package com.synevik.library.di

import android.app.Application
import com.synevik.library.repository.storage.database.HcSdkDatabase
import com.synevik.library.repository.storage.database.RoomRepository
import org.koin.android.ext.koin.androidApplication
import org.koin.dsl.ModuleDeclaration

val DatabaseModuleDeclaration: ModuleDeclaration = {

    single { buildDatabase(androidApplication(), false) }

    single {
        // The repository and the DAO both receive the same HcSdkDatabase instance, because Koin's
        // single keeps one instance per application and creates it on first request.
        val db: HcSdkDatabase = get()
        newRoomRepository(db)
    }

    single {
        val db: HcSdkDatabase = get()
        extractFilesDao(db)
    }
}

// The flag is not used; the database is always created with false.
private fun buildDatabase(app: Application, isDebug: Boolean): HcSdkDatabase = HcSdkDatabase.create(app, false)

private fun newRoomRepository(db: HcSdkDatabase) = RoomRepository(db)

private fun extractFilesDao(db: HcSdkDatabase) = db.filesDao()
