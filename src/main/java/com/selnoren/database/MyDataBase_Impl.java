/*
 * Implements MyDataBase for Room. On a new file, the open helper creates tbl_gps_info and the
 * room_master_table identity row; on every open, it checks that the stored table matches the
 * GpsInfo columns; on a destructive migration, it drops the table. An invalidation tracker watches
 * tbl_gps_info so that observers re-query after writes. clearAllTables empties the table off the
 * main thread, and gpsDao hands out one lazily built GpsDao_Impl per database instance. No
 * auto-migrations are declared.
 */
package com.selnoren.database;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.selnoren.database.gps.GpsDao;
import com.selnoren.database.gps.GpsDao_Impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class MyDataBase_Impl extends MyDataBase {
  /**
   * Volatile, so a thread that sees a non-null value in gpsDao's unlocked check also sees a fully
   * constructed DAO.
   */
  private volatile GpsDao _gpsDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // Version 1 matches the @Database declaration; the two identity strings passed after the
    // delegate are compared with the row written into room_master_table, so they must change
    // together with the schema.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Mirrors the GpsInfo entity: id is an autoincrementing key, gpsStatus is a non-null
        // integer, and date and timeInHours are nullable text; IF NOT EXISTS leaves an existing
        // table untouched.
        db.execSQL("CREATE TABLE IF NOT EXISTS `tbl_gps_info` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `gpsStatus` INTEGER NOT NULL, `date` TEXT, `timeInHours` TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // OR REPLACE on a fixed row id keeps exactly one identity row, which is overwritten rather
        // than duplicated if creation runs again.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'tbl_gps_info_v1')");
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Runs when Room falls back to a destructive migration; registered callbacks are told only
        // after the table is gone.
        db.execSQL("DROP TABLE IF EXISTS `tbl_gps_info`");
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        mDatabase = db;
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull final SupportSQLiteDatabase db) {
        // Describes the expected table: each Column gives the name, the SQL type, the not-null
        // flag and the primary-key position (1 for id, 0 for the others), with no defaults,
        // foreign keys or indices. TableInfo.read loads the real table, and any difference returns
        // an invalid result carrying both descriptions, which makes opening the database fail.
        final HashMap<String, TableInfo.Column> _columnsTblGpsInfo = new HashMap<String, TableInfo.Column>(4);
        _columnsTblGpsInfo.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblGpsInfo.put("gpsStatus", new TableInfo.Column("gpsStatus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblGpsInfo.put("date", new TableInfo.Column("date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblGpsInfo.put("timeInHours", new TableInfo.Column("timeInHours", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _infoTblGpsInfo = new TableInfo("tbl_gps_info", _columnsTblGpsInfo, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existingTblGpsInfo = TableInfo.read(db, "tbl_gps_info");
        if (!_infoTblGpsInfo.equals(_existingTblGpsInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "tbl_gps_info(com.selnoren.database.gps.GpsInfo).\n"
                  + " Expected:\n" + _infoTblGpsInfo + "\n"
                  + " Found:\n" + _existingTblGpsInfo);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "tbl_gps_info_v1", "tbl_gps_info_v1");
    // The SQLite file name comes from the builder's configuration; a null name gives an in-memory
    // database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only tbl_gps_info is tracked; there are no FTS shadow tables or views to map.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "tbl_gps_info");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `tbl_gps_info`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the delete commits, a full WAL checkpoint moves the change into the main file, and
      // VACUUM then shrinks that file; VACUUM is skipped while an outer transaction is still open
      // because SQLite refuses to vacuum inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Keyed by DAO class: GpsDao_Impl reports which type converter classes it needs, so Room can
    // check that they were supplied.
    _typeConvertersMap.put(GpsDao.class, GpsDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // Empty, because this schema has no auto-migration specs; getAutoMigrations below likewise
    // returns no migrations.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(@NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  @Override
  public GpsDao gpsDao() {
    // Double-checked locking: the unlocked read serves the common case, and the second check
    // inside the lock stops two threads that both saw null from each building a DAO.
    if (_gpsDao != null) {
      return _gpsDao;
    } else {
      synchronized(this) {
        if(_gpsDao == null) {
          _gpsDao = new GpsDao_Impl(this);
        }
        return _gpsDao;
      }
    }
  }
}
