/*
 * Runs the FilesDao operations on HcSdkDatabase through Room's coroutine bridge. Each method wraps
 * its SQL in a Callable, which CoroutinesRoom.execute runs as a suspending call before resuming
 * the continuation with the result. Writes use statements built once in the constructor and run
 * inside a transaction. getFile builds a one-off query, maps its first row to a DFile and then
 * releases the query. The DFile columns are bound by fixed position and read by name, so the SQL
 * strings and bindFile must change together.
 */
package com.synevik.library.repository.storage.database.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.synevik.library.repository.storage.database.models.chat.files.DFile;

import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room DAO of the message files, written by hand in the shape of KbDao_Impl.
 */
public final class FilesDao_Impl implements FilesDao {
  final RoomDatabase database;

  private final EntityInsertionAdapter<DFile> fileInsertionAdapter;

  private final EntityDeletionOrUpdateAdapter<DFile> fileUpdateAdapter;

  /**
   * A single compiled UPDATE statement shared across calls; acquire hands it out and release takes
   * it back.
   */
  final SharedSQLiteStatement updateStatusStatement;

  public FilesDao_Impl(RoomDatabase database) {
    this.database = database;
    this.fileInsertionAdapter = new EntityInsertionAdapter<DFile>(database) {
      @Override
      protected String createQuery() {
        // OR REPLACE removes any row with the same path before inserting, so insert also works as
        // an upsert.
        return "INSERT OR REPLACE INTO `DFile` (`path`,`originalFilename`,`cdnName`,`size`,`url`,`mimeType`,`status`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, DFile entity) {
        bindFile(stmt, entity);
      }
    };
    this.fileUpdateAdapter = new EntityDeletionOrUpdateAdapter<DFile>(database) {
      @Override
      protected String createQuery() {
        return "UPDATE OR ABORT `DFile` SET `path` = ?,`originalFilename` = ?,`cdnName` = ?,`size` = ?,`url` = ?,`mimeType` = ?,`status` = ? WHERE `path` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, DFile entity) {
        bindFile(stmt, entity);
        // Position 8 is the WHERE path. Position 1 sets path to the same value, so the row keeps
        // its key. An entity whose path has no row updates nothing.
        stmt.bindString(8, entity.getPath());
      }
    };
    this.updateStatusStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        return "UPDATE DFile SET status = ? WHERE path = ?";
      }
    };
  }

  /**
   * Positions 1 to 7 follow the column list of both statements above. Status is stored as its enum
   * name, so renaming a Status constant makes rows stored under the old name unreadable by
   * getFile.
   */
  private static void bindFile(SupportSQLiteStatement stmt, DFile entity) {
    stmt.bindString(1, entity.getPath());
    stmt.bindString(2, entity.getOriginalFilename());
    stmt.bindString(3, entity.getCdnName());
    stmt.bindLong(4, entity.getSize());
    stmt.bindString(5, entity.getUrl());
    stmt.bindString(6, entity.getMimeType());
    stmt.bindString(7, entity.getStatus().name());
  }

  @Override
  public Object insert(final List<DFile> files, final Continuation<? super Unit> continuation) {
    // true runs the callable as a write. The explicit transaction makes a list insert
    // all-or-nothing: if one row fails, the others roll back.
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        database.beginTransaction();
        try {
          fileInsertionAdapter.insert(files);
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object insert(final DFile file, final Continuation<? super Unit> continuation) {
    // Goes through the list insert, so a single file gets the same transaction and the same
    // REPLACE rule.
    return insert(java.util.Collections.singletonList(file), continuation);
  }

  @Override
  public Object update(final DFile file, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        database.beginTransaction();
        try {
          fileUpdateAdapter.handle(file);
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object updateStatus(final String path, final DFile.Status status,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // Binds status first and path second to match the order in the SQL, which is the reverse
        // of the method's parameter order.
        final SupportSQLiteStatement _stmt = updateStatusStatement.acquire();
        _stmt.bindString(1, status.name());
        _stmt.bindString(2, path);
        try {
          database.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            database.endTransaction();
          }
        } finally {
          // Released in the outer finally, so the shared statement is returned even when the
          // update or the transaction throws.
          updateStatusStatement.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object getFile(final String path, final Continuation<? super DFile> continuation) {
    final String _sql = "SELECT * FROM DFile WHERE path = ? LIMIT 1";
    // Taken from Room's query pool with one argument slot. It must be released exactly once, which
    // the finally below does after the cursor closes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindString(1, path);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false marks a read. The cancellation signal lets the query be abandoned when the calling
    // coroutine is cancelled.
    return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<DFile>() {
      @Override
      public DFile call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          if (!_cursor.moveToFirst()) {
            return null;
          }
          // Columns are found by name, so their order in the table does not matter. A status text
          // that is not a Status name makes valueOf throw IllegalArgumentException.
          return new DFile(
              _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "path")),
              _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "originalFilename")),
              _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "cdnName")),
              _cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "size")),
              _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "url")),
              _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "mimeType")),
              DFile.Status.valueOf(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "status"))));
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }
}
