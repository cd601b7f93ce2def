/*
 * Room database over four entities, stored in the file Tokit.db at schema version 10 and reached
 * through one shared instance. getDefault builds it on the first call and returns the same object
 * after that, and searchHistoryDao provides the single DAO that covers all four tables.
 */
package com.fenlalia.app.db;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;

import com.fenlalia.app.bean.CacheData;
import com.fenlalia.app.bean.ProductInfo;
import com.fenlalia.app.bean.SearchHistory;
import com.fenlalia.app.bean.UploadFileInfo;

@Database(entities = {SearchHistory.class, CacheData.class, UploadFileInfo.class, ProductInfo.class}, exportSchema = false, version = 10)
public abstract class TokitDatabase extends RoomDatabase {

    // Read and written only inside the synchronized getDefault.
    private static TokitDatabase sInstance;

    // The first call builds the database instance; later calls return it. The application
    // context keeps an Activity from being held.
    public static synchronized TokitDatabase getDefault(Context context) {
        if (sInstance == null) {
            sInstance = buildDatabase(context.getApplicationContext());
        }
        return sInstance;
    }

    private static TokitDatabase buildDatabase(final Context context) {
        // Queries may run on the main thread, and a version change that has no migration drops and
        // recreates the tables, losing their stored rows.
        return Room.databaseBuilder(context, TokitDatabase.class, "Tokit.db")
                .allowMainThreadQueries()
                .fallbackToDestructiveMigration()
                .build();
    }

    public abstract SearchHistoryDao searchHistoryDao();

}
