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

    // Every call builds a new database instance. The application context keeps an Activity from
    // being held.
    public static TokitDatabase getDefault(Context context) {
        return buildDatabase(context.getApplicationContext());
    }

    private static TokitDatabase buildDatabase(final Context context) {
        // Main-thread queries are allowed. A version change with no migration drops every table,
        // losing history, cache and upload rows.
        return Room.databaseBuilder(context, TokitDatabase.class, "Tokit.db")
                .allowMainThreadQueries()
                .fallbackToDestructiveMigration()
                .build();
    }

    public abstract SearchHistoryDao searchHistoryDao();

}
