package com.synevik.library.repository.storage.database.dao;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

import kotlin.Unit;

/**
 * Deletes every DRatingHistory row for customerId. The dao and customerId fields must be set
 * before call runs.
 */
class KbDao_Impl$6 implements Callable<Unit> {
  KbDao_Impl dao;

  int customerId;

  @Override
  public Unit call() throws Exception {
    // The statement is acquired outside the transaction and released in the outer finally, even if
    // beginTransaction or the delete throws.
    final SupportSQLiteStatement _stmt = this.dao.deleteRatingByCustomerStatement.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, customerId);
    try {
      this.dao.database.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        this.dao.database.setTransactionSuccessful();
        return Unit.INSTANCE;
      } finally {
        this.dao.database.endTransaction();
      }
    } finally {
      this.dao.deleteRatingByCustomerStatement.release(_stmt);
    }
  }
}
