/*
 * Supplies the Room machinery behind HcSdkDatabase. It creates the tables in a new file, opens the
 * SQLite helper, registers the tables for change tracking and hands out one instance of each DAO.
 * Room calls createOpenHelper and createInvalidationTracker while building the database; after
 * that, the DAO getters may be called from any thread.
 */
package com.synevik.library.repository.storage.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomMasterTable;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.synevik.library.repository.storage.database.dao.FilesDao;
import com.synevik.library.repository.storage.database.dao.FilesDao_Impl;
import com.synevik.library.repository.storage.database.dao.KbDao;
import com.synevik.library.repository.storage.database.dao.KbDao_Impl;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Written by hand in the shape Room 2.4 generates (room-compiler can't read this Kotlin).
 */
public final class HcSdkDatabase_Impl extends HcSdkDatabase {
  /**
   * Written into room_master_table of a new file and passed as both the expected and the legacy
   * hash, so a file created by this class is recognised when it is opened again.
   */
  private static final String IDENTITY_HASH = "hc-sdk-database-1";
  private volatile FilesDao _filesDao;
  private volatile KbDao _kbDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate's version 1 matches the @Database version. RoomOpenHelper runs createAllTables
    // only for a database that has no tables yet.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Column names, types and NOT NULL constraints follow the entity classes. DFile's status
        // is TEXT holding the enum name. Only DViewingHistory has an AUTOINCREMENT key, so a row
        // inserted there with id 0 receives a new id.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `DFile` (`path` TEXT NOT NULL, `originalFilename` TEXT NOT NULL, `cdnName` TEXT NOT NULL, `size` INTEGER NOT NULL, `url` TEXT NOT NULL, `mimeType` TEXT NOT NULL, `status` TEXT NOT NULL, PRIMARY KEY(`path`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `DRatingHistory` (`id` INTEGER NOT NULL, `article` INTEGER NOT NULL, `type` INTEGER NOT NULL, `customer` INTEGER NOT NULL, `locale` TEXT NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `DViewingHistory` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `article` INTEGER NOT NULL, `customer` INTEGER NOT NULL, `locale` TEXT NOT NULL)");
        _db.execSQL(RoomMasterTable.CREATE_QUERY);
        _db.execSQL(RoomMasterTable.createInsertQuery(IDENTITY_HASH));
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `DFile`");
        _db.execSQL("DROP TABLE IF EXISTS `DRatingHistory`");
        _db.execSQL("DROP TABLE IF EXISTS `DViewingHistory`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Keeps the opened database for RoomDatabase and starts the invalidation tracker on it, so
        // that changes made to the tables reach observers.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Accepts the schema without comparing it to the existing tables.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, IDENTITY_HASH, IDENTITY_HASH);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no shadow tables and no views; the three names are the tables whose changes the
    // tracker reports.
    return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), "DFile", "DRatingHistory", "DViewingHistory");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, because the deletes below run synchronously.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `DFile`");
      _db.execSQL("DELETE FROM `DRatingHistory`");
      _db.execSQL("DELETE FROM `DViewingHistory`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs after the transaction ends, whether or not it committed. It forces a full WAL
      // checkpoint, then runs VACUUM only outside a transaction, because SQLite rejects VACUUM
      // inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(FilesDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(KbDao.class, Collections.<Class<?>>emptyList());
    return _typeConvertersMap;
  }

  @Override
  public FilesDao filesDao() {
    // Double-checked creation. The volatile field lets a ready DAO be returned without locking,
    // and the synchronized block makes threads that race here share one instance.
    if (_filesDao != null) {
      return _filesDao;
    }
    synchronized (this) {
      if (_filesDao == null) {
        _filesDao = new FilesDao_Impl(this);
      }
      return _filesDao;
    }
  }

  @Override
  public KbDao kbDao() {
    if (_kbDao != null) {
      return _kbDao;
    }
    synchronized (this) {
      if (_kbDao == null) {
        _kbDao = new KbDao_Impl(this);
      }
      return _kbDao;
    }
  }
}
