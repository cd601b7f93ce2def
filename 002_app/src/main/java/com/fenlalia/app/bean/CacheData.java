package com.fenlalia.app.bean;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

@Entity(tableName = "cache_date")
public class CacheData {
    /**
     * Room assigns id on insert; the table is named "cache_date".
     */
    @PrimaryKey(autoGenerate = true)
    public int id;

    @ColumnInfo
    public String name;

    @ColumnInfo
    public String content;
}
