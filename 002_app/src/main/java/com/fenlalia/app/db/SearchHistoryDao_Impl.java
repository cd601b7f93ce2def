/*
 * Stores and reads four kinds of local records through one RoomDatabase: search entries
 * (`search_history`), named cached text (`cache_date`), upload file rows (`upload_file`) and
 * product groups (`product_group`). The constructor builds every insert adapter, update adapter
 * and shared SQL statement once, and all of them keep a reference to the same `__db`. Each write
 * method opens a transaction, runs one adapter or statement, marks the transaction successful and
 * ends it in a finally block, so a failure partway rolls the whole call back. Reads run outside
 * any transaction: they take a pooled query, walk the cursor into bean objects and then close the
 * cursor and return the query to the pool. Upload rows are usually addressed by `uploadKey`, and
 * their `state` column is written by `updateState`, `updatePercent` and `resetFileState` and
 * filtered by `getUpload` and `getUploading`.
 */
package com.fenlalia.app.db;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.fenlalia.app.bean.CacheData;
import com.fenlalia.app.bean.ProductInfo;
import com.fenlalia.app.bean.SearchHistory;
import com.fenlalia.app.bean.UploadFileInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter fields below are declared with raw types, so calls such as `insert(history)` are
 * unchecked; this annotation silences those warnings for the whole class and changes no behavior.
 */
@SuppressWarnings("unchecked")
public class SearchHistoryDao_Impl implements SearchHistoryDao {
  /**
   * The one database handle that every adapter, shared statement, transaction and query in this
   * class goes through.
   */
  private final RoomDatabase __db;

  /**
   * Each insertion adapter holds an INSERT statement and knows how to bind one bean's fields to
   * it; the insert methods pass it a whole array or list.
   */
  private final EntityInsertionAdapter __insertionAdapterOfSearchHistory;

  private final EntityInsertionAdapter __insertionAdapterOfCacheData;

  private final EntityInsertionAdapter __insertionAdapterOfUploadFileInfo;

  private final EntityInsertionAdapter __insertionAdapterOfProductInfo;

  /**
   * Each update adapter rewrites every column of the row whose `id` equals the bean's `id`; a bean
   * whose `id` has no matching row changes nothing.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfSearchHistory;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfCacheData;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfUploadFileInfo;

  /**
   * These shared statements are compiled once per SQL string and reused across calls; each method
   * acquires one before its transaction and releases it afterwards so the next call can reuse it.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteCacheData;

  private final SharedSQLiteStatement __preparedStmtOfDeleteFileByKey;

  private final SharedSQLiteStatement __preparedStmtOfUpdateState;

  private final SharedSQLiteStatement __preparedStmtOfUpdatePercent;

  private final SharedSQLiteStatement __preparedStmtOfUpdatePath;

  private final SharedSQLiteStatement __preparedStmtOfResetFileState;

  private final SharedSQLiteStatement __preparedStmtOfDeleteProductAll;

  /**
   * Only builds the objects; nothing is compiled or run against the database until a method first
   * uses an adapter or statement.
   */
  public SearchHistoryDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSearchHistory = new EntityInsertionAdapter<SearchHistory>(__db) {
      @Override
      public String createQuery() {
        // `nullif(?, 0)` turns an id of 0 into NULL, so a new bean whose id was never set is
        // stored with NULL, which an INTEGER PRIMARY KEY column replaces with a new rowid; any
        // other id is inserted as given and, if taken, aborts the insert.
        return "INSERT OR ABORT INTO `search_history`(`id`,`content`,`data`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SearchHistory value) {
        // Binding indexes follow the column order in the INSERT text: 1 is `id`, 2 is `content`, 3
        // is `data`; changing one without the other writes values into the wrong columns.
        stmt.bindLong(1, value.id);
        if (value.content == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.content);
        }
        stmt.bindLong(3, value.data);
      }
    };
    this.__insertionAdapterOfCacheData = new EntityInsertionAdapter<CacheData>(__db) {
      @Override
      public String createQuery() {
        // Same pattern as search history: an id of 0 becomes NULL, and a null `content` or `name`
        // is stored as SQL NULL.
        return "INSERT OR ABORT INTO `cache_date`(`id`,`content`,`name`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CacheData value) {
        stmt.bindLong(1, value.id);
        if (value.content == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.content);
        }
        if (value.name == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.name);
        }
      }
    };
    this.__insertionAdapterOfUploadFileInfo = new EntityInsertionAdapter<UploadFileInfo>(__db) {
      @Override
      public String createQuery() {
        // Sixteen columns and sixteen placeholders; the `bind` below must fill indexes 1 to 16 in
        // exactly this order, with `id` first through `nullif`.
        return "INSERT OR ABORT INTO `upload_file`(`id`,`file_size`,`upload_size`,`state`,`description`,`coverImg`,`videoUrl`,`activityId`,`coverWidth`,`coverHeight`,`historyId`,`localUrl`,`uploadKey`,`percent`,`action_name`,`localPicUrl`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UploadFileInfo value) {
        stmt.bindLong(1, value.id);
        // Sizes and `percent` are bound as doubles, while `state`, the ids and the cover
        // dimensions go in as longs.
        stmt.bindDouble(2, value.fileSize);
        stmt.bindDouble(3, value.uploadSize);
        stmt.bindLong(4, value.state);
        if (value.description == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.description);
        }
        if (value.coverImg == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.coverImg);
        }
        if (value.videoUrl == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.videoUrl);
        }
        stmt.bindLong(8, value.activityId);
        stmt.bindLong(9, value.coverWidth);
        stmt.bindLong(10, value.coverHeight);
        stmt.bindLong(11, value.historyId);
        if (value.localUrl == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.localUrl);
        }
        if (value.uploadKey == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.uploadKey);
        }
        stmt.bindDouble(14, value.percent);
        if (value.actionName == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.actionName);
        }
        if (value.localPicUrl == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.localPicUrl);
        }
      }
    };
    this.__insertionAdapterOfProductInfo = new EntityInsertionAdapter<ProductInfo>(__db) {
      @Override
      public String createQuery() {
        // Unlike the other inserts, `id` is bound without `nullif`, so a product with id 0 is
        // inserted with key 0 and a second such product aborts on the key.
        return "INSERT OR ABORT INTO `product_group`(`id`,`proGroupName`,`proGroupType`,`icon`,`createTime`,`updateTime`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ProductInfo value) {
        stmt.bindLong(1, value.id);
        if (value.proGroupName == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.proGroupName);
        }
        if (value.proGroupType == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.proGroupType);
        }
        if (value.icon == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.icon);
        }
        if (value.createTime == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.createTime);
        }
        if (value.updateTime == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.updateTime);
        }
      }
    };
    this.__updateAdapterOfSearchHistory = new EntityDeletionOrUpdateAdapter<SearchHistory>(__db) {
      @Override
      public String createQuery() {
        // The SET list writes `id` back as well, so the statement needs seventeen... here four
        // placeholders: three for the new values and a fourth for the WHERE match.
        return "UPDATE OR ABORT `search_history` SET `id` = ?,`content` = ?,`data` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SearchHistory value) {
        stmt.bindLong(1, value.id);
        if (value.content == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.content);
        }
        stmt.bindLong(3, value.data);
        // The same `value.id` is bound to the SET and to the WHERE, so the row is found by its id
        // and keeps that id.
        stmt.bindLong(4, value.id);
      }
    };
    this.__updateAdapterOfCacheData = new EntityDeletionOrUpdateAdapter<CacheData>(__db) {
      @Override
      public String createQuery() {
        // Four placeholders in the same shape as the search-history update: `id`, `content` and
        // `name` in SET, then `id` again for WHERE.
        return "UPDATE OR ABORT `cache_date` SET `id` = ?,`content` = ?,`name` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CacheData value) {
        stmt.bindLong(1, value.id);
        if (value.content == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.content);
        }
        if (value.name == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.name);
        }
        stmt.bindLong(4, value.id);
      }
    };
    this.__updateAdapterOfUploadFileInfo = new EntityDeletionOrUpdateAdapter<UploadFileInfo>(__db) {
      @Override
      public String createQuery() {
        // Seventeen placeholders: the sixteen column values in SET, then `id` once more at index
        // 17 for the WHERE clause.
        return "UPDATE OR ABORT `upload_file` SET `id` = ?,`file_size` = ?,`upload_size` = ?,`state` = ?,`description` = ?,`coverImg` = ?,`videoUrl` = ?,`activityId` = ?,`coverWidth` = ?,`coverHeight` = ?,`historyId` = ?,`localUrl` = ?,`uploadKey` = ?,`percent` = ?,`action_name` = ?,`localPicUrl` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UploadFileInfo value) {
        stmt.bindLong(1, value.id);
        stmt.bindDouble(2, value.fileSize);
        stmt.bindDouble(3, value.uploadSize);
        stmt.bindLong(4, value.state);
        if (value.description == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.description);
        }
        if (value.coverImg == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.coverImg);
        }
        if (value.videoUrl == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.videoUrl);
        }
        stmt.bindLong(8, value.activityId);
        stmt.bindLong(9, value.coverWidth);
        stmt.bindLong(10, value.coverHeight);
        stmt.bindLong(11, value.historyId);
        if (value.localUrl == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.localUrl);
        }
        if (value.uploadKey == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.uploadKey);
        }
        stmt.bindDouble(14, value.percent);
        if (value.actionName == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.actionName);
        }
        if (value.localPicUrl == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.localPicUrl);
        }
        // Index 17 is the WHERE `id`; if it differs from index 1, the row's key would change.
        stmt.bindLong(17, value.id);
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Has no WHERE, so it empties the whole `search_history` table.
        final String _query = "delete from search_history";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteCacheData = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Under SQL's `=` a NULL name matches no row, so passing null deletes nothing.
        final String _query = "delete from cache_date where name = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteFileByKey = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from upload_file where uploadKey = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateState = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Changes only `state`, for every row whose `uploadKey` equals the bound key; a null key
        // matches none.
        final String _query = "update upload_file set state = ? where uploadKey = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdatePercent = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Writes `percent` and `state` together in one statement, so readers never see one changed
        // without the other.
        final String _query = "update upload_file set percent = ? ,state = ? where uploadKey = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdatePath = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "update upload_file set coverImg = ? ,videoUrl = ? where uploadKey = ?";
        return _query;
      }
    };
    this.__preparedStmtOfResetFileState = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Moves every row with state 1 to state 0 and leaves all other states as they are.
        final String _query = "update upload_file set state = 0 where state = 1";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteProductAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Has no WHERE, so it empties the whole `product_group` table.
        final String _query = "delete from product_group";
        return _query;
      }
    };
  }

  @Override
  public void insertHistory(SearchHistory... history) {
    // Wrapping the batch in one transaction makes it all or nothing: if the third of five inserts
    // aborts, the exception skips `setTransactionSuccessful`, and `endTransaction` rolls back the
    // first two.
    __db.beginTransaction();
    try {
      __insertionAdapterOfSearchHistory.insert(history);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertCacheData(CacheData... cacheData) {
    __db.beginTransaction();
    try {
      // Each element is inserted in array order; an empty array commits a transaction that writes
      // nothing.
      __insertionAdapterOfCacheData.insert(cacheData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertFile(UploadFileInfo... fileInfos) {
    __db.beginTransaction();
    try {
      // A duplicate `id` (other than 0) in the batch aborts it and rolls back every file inserted
      // by this call.
      __insertionAdapterOfUploadFileInfo.insert(fileInfos);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertProduct(List<ProductInfo> productInfos) {
    __db.beginTransaction();
    try {
      // Takes a List instead of varargs; because ids are inserted as given, a list that repeats an
      // id fails as a whole and stores none of it.
      __insertionAdapterOfProductInfo.insert(productInfos);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateHistory(SearchHistory history) {
    __db.beginTransaction();
    try {
      // `handle` runs the UPDATE once for this bean; the count of changed rows it produces is not
      // passed on, so callers cannot tell whether any row matched.
      __updateAdapterOfSearchHistory.handle(history);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateCacheData(CacheData cacheData) {
    __db.beginTransaction();
    try {
      // A CacheData whose `id` matches no row updates nothing and adds no row; inserting has to go
      // through `insertCacheData`.
      __updateAdapterOfCacheData.handle(cacheData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateFile(UploadFileInfo fileInfo) {
    __db.beginTransaction();
    try {
      // Rewrites all sixteen columns from the bean, so fields left at their defaults overwrite the
      // stored values; the narrower `updateState`, `updatePercent` and `updatePath` change only
      // their own columns.
      __updateAdapterOfUploadFileInfo.handle(fileInfo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // The statement is acquired before the transaction begins and released only after it ends, so
    // no other caller can reuse it while this delete is in progress.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Release comes after `endTransaction` in the same finally, so the statement is returned
      // even when the delete throws.
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public void deleteCacheData(String name) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteCacheData.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // A null name is bound as NULL rather than skipped, which keeps the placeholder filled; the
      // delete then matches no row.
      if (name == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, name);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteCacheData.release(_stmt);
    }
  }

  @Override
  public void deleteFileByKey(String key) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteFileByKey.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // A null key binds NULL and removes nothing, since `uploadKey = NULL` is never true.
      if (key == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, key);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteFileByKey.release(_stmt);
    }
  }

  /**
   * Example: `updateState(2, "k1")` sets state to 2 on every row whose key is "k1"; if several
   * rows share that key, all of them change.
   */
  @Override
  public void updateState(int state, String key) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateState.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, state);
      _argIndex = 2;
      if (key == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, key);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateState.release(_stmt);
    }
  }

  /**
   * Binding order follows the SQL: percent at 1, state at 2, key at 3; swapping them would write
   * the state into `percent`.
   */
  @Override
  public void updatePercent(double percent, int state, String key) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdatePercent.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindDouble(_argIndex, percent);
      _argIndex = 2;
      _stmt.bindLong(_argIndex, state);
      _argIndex = 3;
      if (key == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, key);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdatePercent.release(_stmt);
    }
  }

  /**
   * Both paths are replaced, including with NULL when an argument is null, while the key itself
   * must be non-null for any row to match.
   */
  @Override
  public void updatePath(String coverImg, String videoUrl, String key) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdatePath.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (coverImg == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, coverImg);
      }
      _argIndex = 2;
      if (videoUrl == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, videoUrl);
      }
      _argIndex = 3;
      if (key == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, key);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdatePath.release(_stmt);
    }
  }

  /**
   * Has no arguments; after it runs, `getUploading` returns an empty list until some row is set to
   * state 1 again.
   */
  @Override
  public void resetFileState() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfResetFileState.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfResetFileState.release(_stmt);
    }
  }

  /**
   * Clears all product groups; a caller that wants to replace the list can call this before
   * `insertProduct`, which otherwise aborts on ids already stored.
   */
  @Override
  public void deleteProductAll() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteProductAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteProductAll.release(_stmt);
    }
  }

  @Override
  public List<SearchHistory> getAllHistory() {
    // `limit 0, 5` means offset 0 and at most five rows, taken after sorting by `data` from high
    // to low; with data values 10, 40, 20, 50, 30 and 60 it returns the rows for 60, 50, 40, 30
    // and 20.
    final String _sql = "select * from search_history order by data desc limit 0, 5";
    // The second argument is the number of bind parameters, here 0; the query object comes from a
    // shared pool and must be released after use.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up by name once, before the loop; a missing column makes
      // `getColumnIndexOrThrow` throw instead of reading the wrong field.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
      final int _cursorIndexOfData = _cursor.getColumnIndexOrThrow("data");
      // The list is sized to the row count up front; with no rows the loop never runs and an empty
      // list, not null, is returned.
      final List<SearchHistory> _result = new ArrayList<SearchHistory>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SearchHistory _item;
        _item = new SearchHistory();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.content = _cursor.getString(_cursorIndexOfContent);
        _item.data = _cursor.getLong(_cursorIndexOfData);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the query goes back to the pool, and both happen even when
      // mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<SearchHistory> getHistoryByContent(String content) {
    // Exact match only; a null `content` binds NULL, which `=` never matches, so the result is an
    // empty list.
    final String _sql = "select * from search_history where content = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (content == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, content);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
      final int _cursorIndexOfData = _cursor.getColumnIndexOrThrow("data");
      final List<SearchHistory> _result = new ArrayList<SearchHistory>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SearchHistory _item;
        _item = new SearchHistory();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.content = _cursor.getString(_cursorIndexOfContent);
        _item.data = _cursor.getLong(_cursorIndexOfData);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public CacheData getCacheData(String name) {
    // Returns null both when no row has this name and when `name` is null.
    final String _sql = "select * from cache_date where name = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final CacheData _result;
      // Only the first row is mapped; with no ORDER BY, SQL does not fix which row comes first
      // when several rows share a name.
      if(_cursor.moveToFirst()) {
        _result = new CacheData();
        _result.id = _cursor.getInt(_cursorIndexOfId);
        _result.content = _cursor.getString(_cursorIndexOfContent);
        _result.name = _cursor.getString(_cursorIndexOfName);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<UploadFileInfo> getUpload() {
    // Returns every upload row whose state is below 3, so rows at 0, 1 and 2 are included while 3
    // and above are left out.
    final String _sql = "select * from upload_file where state < 3";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfFileSize = _cursor.getColumnIndexOrThrow("file_size");
      final int _cursorIndexOfUploadSize = _cursor.getColumnIndexOrThrow("upload_size");
      final int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
      final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
      final int _cursorIndexOfCoverImg = _cursor.getColumnIndexOrThrow("coverImg");
      final int _cursorIndexOfVideoUrl = _cursor.getColumnIndexOrThrow("videoUrl");
      final int _cursorIndexOfActivityId = _cursor.getColumnIndexOrThrow("activityId");
      final int _cursorIndexOfCoverWidth = _cursor.getColumnIndexOrThrow("coverWidth");
      final int _cursorIndexOfCoverHeight = _cursor.getColumnIndexOrThrow("coverHeight");
      final int _cursorIndexOfHistoryId = _cursor.getColumnIndexOrThrow("historyId");
      final int _cursorIndexOfLocalUrl = _cursor.getColumnIndexOrThrow("localUrl");
      final int _cursorIndexOfUploadKey = _cursor.getColumnIndexOrThrow("uploadKey");
      final int _cursorIndexOfPercent = _cursor.getColumnIndexOrThrow("percent");
      final int _cursorIndexOfActionName = _cursor.getColumnIndexOrThrow("action_name");
      final int _cursorIndexOfLocalPicUrl = _cursor.getColumnIndexOrThrow("localPicUrl");
      final List<UploadFileInfo> _result = new ArrayList<UploadFileInfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final UploadFileInfo _item;
        _item = new UploadFileInfo();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.fileSize = _cursor.getDouble(_cursorIndexOfFileSize);
        _item.uploadSize = _cursor.getDouble(_cursorIndexOfUploadSize);
        _item.state = _cursor.getInt(_cursorIndexOfState);
        _item.description = _cursor.getString(_cursorIndexOfDescription);
        _item.coverImg = _cursor.getString(_cursorIndexOfCoverImg);
        _item.videoUrl = _cursor.getString(_cursorIndexOfVideoUrl);
        _item.activityId = _cursor.getInt(_cursorIndexOfActivityId);
        _item.coverWidth = _cursor.getInt(_cursorIndexOfCoverWidth);
        _item.coverHeight = _cursor.getInt(_cursorIndexOfCoverHeight);
        _item.historyId = _cursor.getInt(_cursorIndexOfHistoryId);
        _item.localUrl = _cursor.getString(_cursorIndexOfLocalUrl);
        _item.uploadKey = _cursor.getString(_cursorIndexOfUploadKey);
        _item.percent = _cursor.getDouble(_cursorIndexOfPercent);
        _item.actionName = _cursor.getString(_cursorIndexOfActionName);
        _item.localPicUrl = _cursor.getString(_cursorIndexOfLocalPicUrl);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<UploadFileInfo> getUploading() {
    // Returns only the rows at state 1, the same set that `resetFileState` moves to 0.
    final String _sql = "select * from upload_file where state = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfFileSize = _cursor.getColumnIndexOrThrow("file_size");
      final int _cursorIndexOfUploadSize = _cursor.getColumnIndexOrThrow("upload_size");
      final int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
      final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
      final int _cursorIndexOfCoverImg = _cursor.getColumnIndexOrThrow("coverImg");
      final int _cursorIndexOfVideoUrl = _cursor.getColumnIndexOrThrow("videoUrl");
      final int _cursorIndexOfActivityId = _cursor.getColumnIndexOrThrow("activityId");
      final int _cursorIndexOfCoverWidth = _cursor.getColumnIndexOrThrow("coverWidth");
      final int _cursorIndexOfCoverHeight = _cursor.getColumnIndexOrThrow("coverHeight");
      final int _cursorIndexOfHistoryId = _cursor.getColumnIndexOrThrow("historyId");
      final int _cursorIndexOfLocalUrl = _cursor.getColumnIndexOrThrow("localUrl");
      final int _cursorIndexOfUploadKey = _cursor.getColumnIndexOrThrow("uploadKey");
      final int _cursorIndexOfPercent = _cursor.getColumnIndexOrThrow("percent");
      final int _cursorIndexOfActionName = _cursor.getColumnIndexOrThrow("action_name");
      final int _cursorIndexOfLocalPicUrl = _cursor.getColumnIndexOrThrow("localPicUrl");
      final List<UploadFileInfo> _result = new ArrayList<UploadFileInfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final UploadFileInfo _item;
        _item = new UploadFileInfo();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.fileSize = _cursor.getDouble(_cursorIndexOfFileSize);
        _item.uploadSize = _cursor.getDouble(_cursorIndexOfUploadSize);
        _item.state = _cursor.getInt(_cursorIndexOfState);
        _item.description = _cursor.getString(_cursorIndexOfDescription);
        _item.coverImg = _cursor.getString(_cursorIndexOfCoverImg);
        _item.videoUrl = _cursor.getString(_cursorIndexOfVideoUrl);
        _item.activityId = _cursor.getInt(_cursorIndexOfActivityId);
        _item.coverWidth = _cursor.getInt(_cursorIndexOfCoverWidth);
        _item.coverHeight = _cursor.getInt(_cursorIndexOfCoverHeight);
        _item.historyId = _cursor.getInt(_cursorIndexOfHistoryId);
        _item.localUrl = _cursor.getString(_cursorIndexOfLocalUrl);
        _item.uploadKey = _cursor.getString(_cursorIndexOfUploadKey);
        _item.percent = _cursor.getDouble(_cursorIndexOfPercent);
        _item.actionName = _cursor.getString(_cursorIndexOfActionName);
        _item.localPicUrl = _cursor.getString(_cursorIndexOfLocalPicUrl);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ProductInfo> getProductList() {
    // Rows come back in ascending `createTime` order; `createTime` is bound as a string on insert,
    // so the order follows how those stored values compare.
    final String _sql = "select * from product_group order by createTime asc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfProGroupName = _cursor.getColumnIndexOrThrow("proGroupName");
      final int _cursorIndexOfProGroupType = _cursor.getColumnIndexOrThrow("proGroupType");
      final int _cursorIndexOfIcon = _cursor.getColumnIndexOrThrow("icon");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
      final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("updateTime");
      final List<ProductInfo> _result = new ArrayList<ProductInfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ProductInfo _item;
        _item = new ProductInfo();
        // `id` is read as a long here, while the other beans in this class read their ids with
        // `getInt`.
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.proGroupName = _cursor.getString(_cursorIndexOfProGroupName);
        _item.proGroupType = _cursor.getString(_cursorIndexOfProGroupType);
        _item.icon = _cursor.getString(_cursorIndexOfIcon);
        _item.createTime = _cursor.getString(_cursorIndexOfCreateTime);
        _item.updateTime = _cursor.getString(_cursorIndexOfUpdateTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
