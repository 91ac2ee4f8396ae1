/*
 * Stores and looks up knowledge-base rating and viewing history rows through Room, with every
 * method finishing through a Kotlin Continuation. Writes run on CoroutinesRoom.execute with the
 * transactional flag set, wrapping either an insertion adapter or the shared delete statement in
 * begin, mark-successful and end. Reads bind their arguments to a pooled RoomSQLiteQuery on the
 * caller's thread, then map at most one row inside the callable and release the query in finally.
 * The database and the three statement holders built in the constructor are shared by all calls.
 */
package com.synevik.library.repository.storage.database.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.synevik.library.repository.storage.database.models.kb.rating.DRatingHistory;
import com.synevik.library.repository.storage.database.models.kb.viewers.DViewingHistory;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class KbDao_Impl implements KbDao {
  // Package-private: also used by the delete callable in this package.
  final RoomDatabase database;

  /**
   * Upserts a rating row: INSERT OR REPLACE means a row that conflicts on a key, such as the same
   * id, is overwritten rather than rejected, and the id is written exactly as the entity holds it.
   */
  private final EntityInsertionAdapter<DRatingHistory> ratingHistoryInsertionAdapter;

  /**
   * Unlike the rating adapter, this one wraps the id in nullif(?, 0), so an entity with id 0 is
   * written with a NULL id, while id 7 is written as 7 and replaces any conflicting row.
   */
  private final EntityInsertionAdapter<DViewingHistory> viewingHistoryInsertionAdapter;

  /**
   * Used only by deleteRatingHistory, which must release what it acquires.
   */
  final SharedSQLiteStatement deleteRatingByCustomerStatement;

  public KbDao_Impl(RoomDatabase database) {
    this.database = database;
    this.ratingHistoryInsertionAdapter = new EntityInsertionAdapter<DRatingHistory>(database) {
      @Override
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `DRatingHistory` (`id`,`article`,`type`,`customer`,`locale`) VALUES (?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, DRatingHistory entity) {
        stmt.bindLong(1, entity.getId());
        stmt.bindLong(2, entity.getArticleId());
        // The rating value goes into the `type` column; getRatingHistory reads `type` back into
        // the same constructor position, so the two must change together.
        stmt.bindLong(3, entity.getRating());
        stmt.bindLong(4, entity.getCustomerId());
        stmt.bindString(5, entity.getLocale());
      }
    };
    this.viewingHistoryInsertionAdapter = new EntityInsertionAdapter<DViewingHistory>(database) {
      @Override
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `DViewingHistory` (`id`,`article`,`customer`,`locale`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, DViewingHistory entity) {
        stmt.bindLong(1, entity.getId());
        stmt.bindLong(2, entity.getArticleId());
        stmt.bindLong(3, entity.getCustomerId());
        stmt.bindString(4, entity.getLocale());
      }
    };
    this.deleteRatingByCustomerStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // This statement is compiled once and reused, so every acquire must be paired with a
        // release. It is used by deleteRatingHistory.
        final String _query = "DELETE FROM DRatingHistory  WHERE customer = ?";
        return _query;
      }
    };
  }

  @Override
  public Object insertRatingHistory(final DRatingHistory ratingHistory,
      final Continuation<? super Unit> continuation) {
    // The true flag marks the work as transactional; the explicit begin and end around the insert
    // make it commit or roll back as one unit.
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        database.beginTransaction();
        try {
          ratingHistoryInsertionAdapter.insert(ratingHistory);
          // Reached only if the insert did not throw; if it threw, endTransaction in finally runs
          // without this mark and rolls the insert back.
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object insertViewingHistory(final DViewingHistory viewingHistory,
      final Continuation<? super Unit> continuation) {
    // Same transaction pattern as insertRatingHistory, applied to a viewing row.
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        database.beginTransaction();
        try {
          viewingHistoryInsertionAdapter.insert(viewingHistory);
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object getRatingHistory(final int articleId, final int customerId, final String locale,
      final Continuation<? super DRatingHistory> continuation) {
    // LIMIT 1 caps the result at one row; with no ORDER BY, which of several matching rows comes
    // back is not fixed.
    final String _sql = "SELECT * FROM DRatingHistory WHERE article = ? AND customer = ? AND locale = ? LIMIT 1";
    // Borrows a pooled query sized for three arguments; it is released in the callable's finally
    // block after the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, articleId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, customerId);
    _argIndex = 3;
    _statement.bindString(_argIndex, locale);
    // Handed to CoroutinesRoom.execute so that the read can be tied to cancellation of the calling
    // coroutine.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // The false flag runs this read outside the transactional path used by the writes.
    return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<DRatingHistory>() {
      @Override
      public DRatingHistory call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          // Columns are looked up by name because SELECT * returns them in table order; a missing
          // column throws here instead of reading the wrong field.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfArticle = CursorUtil.getColumnIndexOrThrow(_cursor, "article");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfCustomer = CursorUtil.getColumnIndexOrThrow(_cursor, "customer");
          final int _cursorIndexOfLocale = CursorUtil.getColumnIndexOrThrow(_cursor, "locale");
          final DRatingHistory _result;
          // An empty result makes moveToFirst return false, so the caller receives null when no
          // rating matches the article, customer and locale.
          if (_cursor.moveToFirst()) {
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final int _tmpArticle;
            _tmpArticle = _cursor.getInt(_cursorIndexOfArticle);
            final int _tmpType;
            _tmpType = _cursor.getInt(_cursorIndexOfType);
            final int _tmpCustomer;
            _tmpCustomer = _cursor.getInt(_cursorIndexOfCustomer);
            final String _tmpLocale;
            _tmpLocale = _cursor.getString(_cursorIndexOfLocale);
            _result = new DRatingHistory(_tmpId,_tmpArticle,_tmpType,_tmpCustomer,_tmpLocale);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          // Returns the query to the pool; it must not be touched after this line, which is why it
          // comes after the cursor is closed.
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object findViewingHistoryId(final int articleId, final int customerId,
      final String locale, final Continuation<? super Integer> continuation) {
    // Only the id column is selected, so the callable reads column 0 directly instead of looking
    // it up by name.
    final String _sql = "SELECT id FROM DViewingHistory WHERE article = ? AND customer = ? AND locale = ?  LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, articleId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, customerId);
    _argIndex = 3;
    _statement.bindString(_argIndex, locale);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final Integer _result;
          if (_cursor.moveToFirst()) {
            final Integer _tmp;
            // A NULL id yields null just as a missing row does, so the caller cannot tell the two
            // cases apart.
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            _result = _tmp;
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object findRatingHistoryId(final int articleId, final int customerId, final String locale,
      final Continuation<? super Integer> continuation) {
    // Same lookup as findViewingHistoryId, run against the rating table.
    final String _sql = "SELECT id FROM DRatingHistory WHERE article = ? AND customer = ? AND locale = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, articleId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, customerId);
    _argIndex = 3;
    _statement.bindString(_argIndex, locale);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final Integer _result;
          if (_cursor.moveToFirst()) {
            final Integer _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            _result = _tmp;
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  /**
   * Deletes every DRatingHistory row for customerId.
   */
  @Override
  public Object deleteRatingHistory(final int customerId, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // Acquired outside the transaction and released in the outer finally, so the statement
        // goes back even when beginTransaction or the delete throws.
        final SupportSQLiteStatement _stmt = deleteRatingByCustomerStatement.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, customerId);
        try {
          database.beginTransaction();
          try {
            // The count of deleted rows is discarded; a customer with no ratings deletes zero rows
            // and still completes normally.
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            database.endTransaction();
          }
        } finally {
          deleteRatingByCustomerStatement.release(_stmt);
        }
      }
    }, continuation);
  }

  public static List emptyList() {
    return Collections.emptyList();
  }
}
