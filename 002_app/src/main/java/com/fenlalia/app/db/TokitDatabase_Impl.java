/*
 * Builds the Room database behind TokitDatabase with four tables: search_history, cache_date,
 * upload_file and product_group. createOpenHelper puts a RoomOpenHelper delegate, which creates,
 * drops and checks those tables, into the open helper made by the configured factory. When the
 * database opens, the delegate keeps the handle and starts the invalidation tracker, which watches
 * the same four tables. clearAllTables empties every table in one transaction and then vacuums the
 * file. searchHistoryDao hands out a single SearchHistoryDao_Impl per database, built on first
 * use.
 */
package com.fenlalia.app.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

public class TokitDatabase_Impl extends TokitDatabase {
  /**
   * Cached DAO; volatile so that a thread reading it outside the lock in searchHistoryDao sees a
   * fully built instance.
   */
  private volatile SearchHistoryDao searchHistoryDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Schema version 10 and the identity hash passed at the end go to RoomOpenHelper, which
    // compares that hash with the one stored in room_master_table on open, so the string here and
    // the one inserted in createAllTables must stay identical.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(10) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Each CREATE TABLE must agree with the TableInfo expected in validateMigration, down to
        // the NOT NULL flags, or an upgraded database fails that check.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `search_history` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `content` TEXT, `data` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `cache_date` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `content` TEXT, `name` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `upload_file` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `file_size` REAL NOT NULL, `upload_size` REAL NOT NULL, `state` INTEGER NOT NULL, `description` TEXT, `coverImg` TEXT, `videoUrl` TEXT, `activityId` INTEGER NOT NULL, `coverWidth` INTEGER NOT NULL, `coverHeight` INTEGER NOT NULL, `historyId` INTEGER NOT NULL, `localUrl` TEXT, `uploadKey` TEXT, `percent` REAL NOT NULL, `action_name` TEXT, `localPicUrl` TEXT)");
        // Unlike the other three tables, product_group's id is a plain INTEGER primary key without
        // AUTOINCREMENT, so SQLite keeps no sequence for it.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `product_group` (`id` INTEGER NOT NULL, `proGroupName` TEXT, `proGroupType` TEXT, `icon` TEXT, `createTime` TEXT, `updateTime` TEXT, PRIMARY KEY(`id`))");
        // room_master_table holds a single row, id 42, with the identity hash; INSERT OR REPLACE
        // keeps it at one row if this runs again.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"5cead71e5c6422f0a86ab7fc2a7eb64c\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // room_master_table is left in place here; createAllTables replaces its row when the
        // tables are rebuilt.
        _db.execSQL("DROP TABLE IF EXISTS `search_history`");
        _db.execSQL("DROP TABLE IF EXISTS `cache_date`");
        _db.execSQL("DROP TABLE IF EXISTS `upload_file`");
        _db.execSQL("DROP TABLE IF EXISTS `product_group`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks holds the callbacks added on the database builder and is null when none were
        // added, hence the check; each is called in the order it was registered.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The handle is stored first so that the tracker setup and the user onOpen callbacks below
        // see an initialised database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Runs after migrations: each table's real schema, read with TableInfo.read, is compared
        // with the expected one, and a mismatch throws IllegalStateException, which stops the open
        // rather than letting it run on a wrong schema. Each Column gives name, type, not-null
        // flag and primary-key position (1 for id, 0 for the rest).
        final HashMap<String, TableInfo.Column> _columnsSearchHistory = new HashMap<String, TableInfo.Column>(3);
        _columnsSearchHistory.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsSearchHistory.put("content", new TableInfo.Column("content", "TEXT", false, 0));
        _columnsSearchHistory.put("data", new TableInfo.Column("data", "INTEGER", true, 0));
        // No foreign keys or indices are expected for any table, so these sets are empty; an
        // entity that gains one needs a matching entry here.
        final HashSet<TableInfo.ForeignKey> _foreignKeysSearchHistory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSearchHistory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSearchHistory = new TableInfo("search_history", _columnsSearchHistory, _foreignKeysSearchHistory, _indicesSearchHistory);
        final TableInfo _existingSearchHistory = TableInfo.read(_db, "search_history");
        // The message prints both descriptions so the column that differs can be found.
        if (! _infoSearchHistory.equals(_existingSearchHistory)) {
          throw new IllegalStateException("Migration didn't properly handle search_history(com.fenlalia.app.bean.SearchHistory).\n"
                  + " Expected:\n" + _infoSearchHistory + "\n"
                  + " Found:\n" + _existingSearchHistory);
        }
        final HashMap<String, TableInfo.Column> _columnsCacheDate = new HashMap<String, TableInfo.Column>(3);
        _columnsCacheDate.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsCacheDate.put("content", new TableInfo.Column("content", "TEXT", false, 0));
        _columnsCacheDate.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCacheDate = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCacheDate = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCacheDate = new TableInfo("cache_date", _columnsCacheDate, _foreignKeysCacheDate, _indicesCacheDate);
        final TableInfo _existingCacheDate = TableInfo.read(_db, "cache_date");
        if (! _infoCacheDate.equals(_existingCacheDate)) {
          throw new IllegalStateException("Migration didn't properly handle cache_date(com.fenlalia.app.bean.CacheData).\n"
                  + " Expected:\n" + _infoCacheDate + "\n"
                  + " Found:\n" + _existingCacheDate);
        }
        final HashMap<String, TableInfo.Column> _columnsUploadFile = new HashMap<String, TableInfo.Column>(16);
        _columnsUploadFile.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsUploadFile.put("file_size", new TableInfo.Column("file_size", "REAL", true, 0));
        _columnsUploadFile.put("upload_size", new TableInfo.Column("upload_size", "REAL", true, 0));
        _columnsUploadFile.put("state", new TableInfo.Column("state", "INTEGER", true, 0));
        _columnsUploadFile.put("description", new TableInfo.Column("description", "TEXT", false, 0));
        _columnsUploadFile.put("coverImg", new TableInfo.Column("coverImg", "TEXT", false, 0));
        _columnsUploadFile.put("videoUrl", new TableInfo.Column("videoUrl", "TEXT", false, 0));
        _columnsUploadFile.put("activityId", new TableInfo.Column("activityId", "INTEGER", true, 0));
        _columnsUploadFile.put("coverWidth", new TableInfo.Column("coverWidth", "INTEGER", true, 0));
        _columnsUploadFile.put("coverHeight", new TableInfo.Column("coverHeight", "INTEGER", true, 0));
        _columnsUploadFile.put("historyId", new TableInfo.Column("historyId", "INTEGER", true, 0));
        _columnsUploadFile.put("localUrl", new TableInfo.Column("localUrl", "TEXT", false, 0));
        _columnsUploadFile.put("uploadKey", new TableInfo.Column("uploadKey", "TEXT", false, 0));
        _columnsUploadFile.put("percent", new TableInfo.Column("percent", "REAL", true, 0));
        _columnsUploadFile.put("action_name", new TableInfo.Column("action_name", "TEXT", false, 0));
        _columnsUploadFile.put("localPicUrl", new TableInfo.Column("localPicUrl", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUploadFile = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUploadFile = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUploadFile = new TableInfo("upload_file", _columnsUploadFile, _foreignKeysUploadFile, _indicesUploadFile);
        final TableInfo _existingUploadFile = TableInfo.read(_db, "upload_file");
        if (! _infoUploadFile.equals(_existingUploadFile)) {
          throw new IllegalStateException("Migration didn't properly handle upload_file(com.fenlalia.app.bean.UploadFileInfo).\n"
                  + " Expected:\n" + _infoUploadFile + "\n"
                  + " Found:\n" + _existingUploadFile);
        }
        final HashMap<String, TableInfo.Column> _columnsProductGroup = new HashMap<String, TableInfo.Column>(6);
        _columnsProductGroup.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsProductGroup.put("proGroupName", new TableInfo.Column("proGroupName", "TEXT", false, 0));
        _columnsProductGroup.put("proGroupType", new TableInfo.Column("proGroupType", "TEXT", false, 0));
        _columnsProductGroup.put("icon", new TableInfo.Column("icon", "TEXT", false, 0));
        _columnsProductGroup.put("createTime", new TableInfo.Column("createTime", "TEXT", false, 0));
        _columnsProductGroup.put("updateTime", new TableInfo.Column("updateTime", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysProductGroup = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesProductGroup = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoProductGroup = new TableInfo("product_group", _columnsProductGroup, _foreignKeysProductGroup, _indicesProductGroup);
        final TableInfo _existingProductGroup = TableInfo.read(_db, "product_group");
        if (! _infoProductGroup.equals(_existingProductGroup)) {
          throw new IllegalStateException("Migration didn't properly handle product_group(com.fenlalia.app.bean.ProductInfo).\n"
                  + " Expected:\n" + _infoProductGroup + "\n"
                  + " Found:\n" + _existingProductGroup);
        }
      }
    }, "5cead71e5c6422f0a86ab7fc2a7eb64c");
    // The file name comes from the configuration (a null name gives an in-memory database), and
    // the Room callback above handles create, upgrade and open.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory comes from the builder configuration, so the SQLite implementation can change
    // without touching this class.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Must name the same four tables; a table left out here would not notify observers when its
    // rows change.
    return new InvalidationTracker(this, "search_history","cache_date","upload_file","product_group");
  }

  @Override
  public void clearAllTables() {
    // Room's main-thread check runs first, since the deletes and VACUUM below can be slow.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All four deletes share one transaction, so if a statement throws, none of the tables is
      // emptied.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `search_history`");
      _db.execSQL("DELETE FROM `cache_date`");
      _db.execSQL("DELETE FROM `upload_file`");
      _db.execSQL("DELETE FROM `product_group`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // SQLite refuses VACUUM inside a transaction, so it runs only once endTransaction has closed
      // the outermost one; if the caller still holds an outer transaction, the file is not
      // compacted.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public SearchHistoryDao searchHistoryDao() {
    // Double-checked locking: the usual path reads the volatile field without the lock, and the
    // second check inside the lock keeps two threads that both saw null from building two DAOs.
    if (searchHistoryDao != null) {
      return searchHistoryDao;
    } else {
      synchronized(this) {
        if(searchHistoryDao == null) {
          searchHistoryDao = new SearchHistoryDao_Impl(this);
        }
        return searchHistoryDao;
      }
    }
  }
}
