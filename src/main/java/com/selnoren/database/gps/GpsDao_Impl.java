/*
 * Implements GpsDao on a RoomDatabase. Each write method has a statement object that the
 * constructor builds once, and each read method runs an SQL query whose cursor rows are copied
 * into GpsInfo objects. Each write runs in its own transaction, which is marked successful only
 * after the statement executes, so an exception makes endTransaction roll it back. fetchAllGpsInfo
 * reads on the calling thread. getGpsInfo returns LiveData that reruns its query whenever
 * tbl_gps_info is invalidated. The four columns id, gpsStatus, date and timeInHours are bound by
 * position and read by name, and null strings map to SQL NULL and back.
 */
package com.selnoren.database.gps;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public final class GpsDao_Impl implements GpsDao {
  /**
   * Supplied by the caller; every method uses its transactions, and getGpsInfo also uses its
   * invalidation tracker.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<GpsInfo> __insertionAdapterOfGpsInfo;

  private final EntityDeletionOrUpdateAdapter<GpsInfo> __deletionAdapterOfGpsInfo;

  private final EntityDeletionOrUpdateAdapter<GpsInfo> __updateAdapterOfGpsInfo;

  /**
   * Reusable DELETE-all statement; the acquire/release pair in removeAllGpsInfo lets repeated
   * calls share one compiled statement.
   */
  private final SharedSQLiteStatement __preparedStmtOfRemoveAllGpsInfo;

  public GpsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfGpsInfo = new EntityInsertionAdapter<GpsInfo>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so the database generates the key: id 0 gets a
        // new rowid, while id 7 is inserted as 7 and ABORT fails if row 7 already exists.
        return "INSERT OR ABORT INTO `tbl_gps_info` (`id`,`gpsStatus`,`date`,`timeInHours`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GpsInfo value) {
        // Bind positions must match the column list above: 1 id, 2 gpsStatus, 3 date, 4
        // timeInHours.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getGpsStatus());
        // A null date is stored as SQL NULL, and both read paths turn NULL back into null.
        if (value.getDate() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDate());
        }
        if (value.getTimeInHours() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getTimeInHours());
        }
      }
    };
    this.__deletionAdapterOfGpsInfo = new EntityDeletionOrUpdateAdapter<GpsInfo>(__db) {
      @Override
      public String createQuery() {
        // The delete matches on id alone, so only the id of the passed object matters and its
        // other fields are ignored.
        return "DELETE FROM `tbl_gps_info` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GpsInfo value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfGpsInfo = new EntityDeletionOrUpdateAdapter<GpsInfo>(__db) {
      @Override
      public String createQuery() {
        // Rewrites every column of the row whose key equals the object's id. The id is bound both
        // as the new value (1) and in the WHERE clause (5), so the key itself stays the same.
        return "UPDATE OR ABORT `tbl_gps_info` SET `id` = ?,`gpsStatus` = ?,`date` = ?,`timeInHours` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GpsInfo value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getGpsStatus());
        if (value.getDate() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDate());
        }
        if (value.getTimeInHours() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getTimeInHours());
        }
        // With no row matching this id, the update affects no rows.
        stmt.bindLong(5, value.getId());
      }
    };
    this.__preparedStmtOfRemoveAllGpsInfo = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM tbl_gps_info";
        return _query;
      }
    };
  }

  @Override
  public Long insertGpsInfo(final GpsInfo gpsInfo) {
    // Room's guard against running this blocking call inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // For an object with id 0, this is the rowid the database assigned.
      final Long _result = __insertionAdapterOfGpsInfo.insertAndReturnId(gpsInfo);
      // Reached only if the insert returned; a failure such as ABORT on a duplicate id skips it,
      // and endTransaction rolls back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteGpsInfo(final GpsInfo gpsInfo) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfGpsInfo.handle(gpsInfo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateGpsInfo(final GpsInfo gpsInfo) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfGpsInfo.handle(gpsInfo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void removeAllGpsInfo() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released in finally after it ends, which returns the
    // shared statement for the next call.
    final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveAllGpsInfo.acquire();
    __db.beginTransaction();
    try {
      // On an empty table this affects no rows and raises no error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfRemoveAllGpsInfo.release(_stmt);
    }
  }

  @Override
  public List<GpsInfo> fetchAllGpsInfo() {
    final String _sql = "select * from tbl_gps_info";
    // The query has no bind arguments; the pooled query object is released in finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indices are looked up by name once, before the loop, and the lookup throws if a column is
      // missing.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfGpsStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "gpsStatus");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfTimeInHours = CursorUtil.getColumnIndexOrThrow(_cursor, "timeInHours");
      // Sized to the row count; an empty table yields an empty list, not null.
      final List<GpsInfo> _result = new ArrayList<GpsInfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final GpsInfo _item;
        _item = new GpsInfo();
        final int _tmpId;
        // id and gpsStatus are read as plain ints with no NULL check.
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final int _tmpGpsStatus;
        _tmpGpsStatus = _cursor.getInt(_cursorIndexOfGpsStatus);
        _item.setGpsStatus(_tmpGpsStatus);
        final String _tmpDate;
        // NULL text becomes a null field, mirroring the nullable binds on write.
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _tmpDate = null;
        } else {
          _tmpDate = _cursor.getString(_cursorIndexOfDate);
        }
        _item.setDate(_tmpDate);
        final String _tmpTimeInHours;
        if (_cursor.isNull(_cursorIndexOfTimeInHours)) {
          _tmpTimeInHours = null;
        } else {
          _tmpTimeInHours = _cursor.getString(_cursorIndexOfTimeInHours);
        }
        _item.setTimeInHours(_tmpTimeInHours);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query released even if a column lookup throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<GpsInfo> getGpsInfo(final int id) {
    final String _sql = "SELECT * FROM tbl_gps_info WHERE id =?";
    // Bound once here and reused by every later rerun of the callable below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    // Observes tbl_gps_info, so any write through this DAO invalidates the LiveData and reruns
    // call(). The false flag means the query runs outside a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"tbl_gps_info"}, false, new Callable<GpsInfo>() {
      @Override
      public GpsInfo call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfGpsStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "gpsStatus");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfTimeInHours = CursorUtil.getColumnIndexOrThrow(_cursor, "timeInHours");
          final GpsInfo _result;
          // Only the first row is used. If no row has the id, for example after it was deleted,
          // the LiveData emits null.
          if(_cursor.moveToFirst()) {
            _result = new GpsInfo();
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _result.setId(_tmpId);
            final int _tmpGpsStatus;
            _tmpGpsStatus = _cursor.getInt(_cursorIndexOfGpsStatus);
            _result.setGpsStatus(_tmpGpsStatus);
            final String _tmpDate;
            if (_cursor.isNull(_cursorIndexOfDate)) {
              _tmpDate = null;
            } else {
              _tmpDate = _cursor.getString(_cursorIndexOfDate);
            }
            _result.setDate(_tmpDate);
            final String _tmpTimeInHours;
            if (_cursor.isNull(_cursorIndexOfTimeInHours)) {
              _tmpTimeInHours = null;
            } else {
              _tmpTimeInHours = _cursor.getString(_cursorIndexOfTimeInHours);
            }
            _result.setTimeInHours(_tmpTimeInHours);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Only the cursor is closed here; the bound statement must survive for the next rerun.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The query object is released only when this callable is garbage-collected, because each
        // rerun still needs it.
        _statement.release();
      }
    });
  }

  /**
   * No converters are needed because every column is an int or a String.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
