/*
 * Room DAO that serves four tables: search_history, cache_date, upload_file and product_group.
 * Callers use it to keep recent searches, read and write named cache entries, track file uploads
 * by uploadKey, and clear and refill the product group list.
 */
package com.fenlalia.app.db;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import com.fenlalia.app.bean.CacheData;
import com.fenlalia.app.bean.ProductInfo;
import com.fenlalia.app.bean.SearchHistory;
import com.fenlalia.app.bean.UploadFileInfo;

import java.util.List;

@Dao
public interface SearchHistoryDao {

    @Query("select * from search_history where content = :content")
    List<SearchHistory> getHistoryByContent(String content);

    /**
     * Returns at most five rows, those with the highest data values first; offset 0 skips none.
     */
    @Query("select * from search_history order by data desc limit 0, 5")
    List<SearchHistory> getAllHistory();

    /**
     * Returns null when no row has that name.
     */
    @Query("select * from cache_date where name = :name")
    CacheData getCacheData(String name);

    /**
     * Selects every upload row whose state is below 3.
     */
    @Query("select * from upload_file where state < 3")
    List<UploadFileInfo> getUpload();

    @Query("select * from upload_file where state = 1")
    List<UploadFileInfo> getUploading();

    @Insert
    void insertFile(UploadFileInfo... infos);

    @Insert
    void insertHistory(SearchHistory... histories);

    @Insert
    void insertCacheData(CacheData... infos);

    /**
     * Rows match by uploadKey: when nothing matches, nothing changes, and duplicate keys update
     * every matching row.
     */
    @Query("update upload_file set percent = :percent ,state = :state where uploadKey = :key")
    void updatePercent(double percent, int state, String key);

    @Query("update upload_file set state = :state where uploadKey = :key")
    void updateState(int state, String key);

    @Query("update upload_file set coverImg = :coverImg ,videoUrl = :videoUrl where uploadKey = :key")
    void updatePath(String coverImg, String videoUrl, String key);

    @Query("delete from upload_file where uploadKey = :key")
    void deleteFileByKey(String key);

    @Query("delete from search_history")
    void deleteAll();

    @Query("delete from product_group")
    void deleteProductAll();

    @Update
    void updateHistory(SearchHistory history);

    @Update
    void updateFile(UploadFileInfo info);

    @Update
    void updateCacheData(CacheData info);

    /**
     * Moves every row from state 1 to state 0, so getUploading returns an empty list afterwards.
     */
    @Query("update upload_file set state = 0 where state = 1")
    void resetFileState();

    /**
     * Ids here are not generated, so inserting an id that is already stored fails under the
     * default abort rule unless deleteProductAll has emptied the table first.
     */
    @Insert
    void insertProduct(List<ProductInfo> productInfos);

    @Query("select * from product_group order by createTime asc")
    List<ProductInfo> getProductList();

    @Query("delete from cache_date where name = :name")
    void deleteCacheData(String name);
}
