/*
 * Gives the app one access point to its local database through a single DAO obtained when the
 * instance is built. The DAO stores search history, keyed cache entries and the product list.
 * Search history is upserted by its text, and the product table is replaced as a whole on each
 * insert.
 */
package com.fenlalia.app.manager;

import com.fenlalia.app.BuglyTinkerApplicarion;
import com.fenlalia.app.bean.CacheData;
import com.fenlalia.app.bean.ProductInfo;
import com.fenlalia.app.bean.SearchHistory;
import com.fenlalia.app.db.SearchHistoryDao;
import com.fenlalia.app.db.TokitDatabase;

import java.util.List;

public class DBManager {
    private static DBManager dbManager;
    private SearchHistoryDao searchHistoryDao;

    private DBManager() {
        // The DAO is fetched once using the application-wide context, so that context must exist
        // before the first getInstance call.
        searchHistoryDao = TokitDatabase.getDefault(BuglyTinkerApplicarion.context).searchHistoryDao();
    }

    public static DBManager getInstance() {
        if (dbManager == null) {
            dbManager = new DBManager();
        }
        return dbManager;
    }

    /**
     * Upserts by text: if a row with this content exists, only its data timestamp is refreshed
     * (the first match if there are several); otherwise a new row is stored with the current time.
     */
    public void insertHistory(String name) {
        List<SearchHistory> historyByContent = searchHistoryDao.getHistoryByContent(name);
        if (historyByContent.size() > 0) {
            historyByContent.get(0).data = System.currentTimeMillis();
            searchHistoryDao.updateHistory(historyByContent.get(0));
        } else {
            SearchHistory searchHistory = new SearchHistory();
            searchHistory.content = name;
            searchHistory.data = System.currentTimeMillis();
            searchHistoryDao.insertHistory(searchHistory);
        }
    }

    public List<SearchHistory> getAllHistory() {
        return searchHistoryDao.getAllHistory();
    }

    /**
     * Clears the table and then re-reads it, so the caller gets the post-delete list from the same
     * call.
     */
    public List<SearchHistory> deleteAll() {
        searchHistoryDao.deleteAll();
        return getAllHistory();
    }


    public CacheData getCacheData(String key) {
        return searchHistoryDao.getCacheData(key);

    }

    public void insertCacheData(CacheData cacheData) {
        searchHistoryDao.insertCacheData(cacheData);
    }

    public void updateCacheData(CacheData cacheData) {
        searchHistoryDao.updateCacheData(cacheData);
    }

    public void deleteCacheData(String key) {
        searchHistoryDao.deleteCacheData(key);
    }

    /**
     * Deletes every stored product before inserting, so the table holds only the latest list; an
     * empty list leaves it empty.
     */
    public void insertProduct(List<ProductInfo> list) {
        searchHistoryDao.deleteProductAll();
        searchHistoryDao.insertProduct(list);
    }

    public List<ProductInfo> getProductList() {
        List<ProductInfo> productList = searchHistoryDao.getProductList();
        // When nothing is stored, a single placeholder with group type "0" is added, so the
        // returned list is never empty.
        if (productList.size() <= 0) {
            ProductInfo info = new ProductInfo();
            info.proGroupName = "热敏炉";
            info.proGroupType = "0";
            productList.add(info);
        }
        return productList;
    }


}
