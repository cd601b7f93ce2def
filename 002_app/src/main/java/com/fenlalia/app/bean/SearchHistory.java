/*
 * Room entity in search_history whose id is generated on insert; content holds the query text, and
 * data is the long value the DAO sorts by, descending.
 */
package com.fenlalia.app.bean;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

@Entity(tableName = "search_history")
public class SearchHistory {

    @PrimaryKey(autoGenerate = true)
    public int id;

    @ColumnInfo
    public String content;

    @ColumnInfo
    public long data;

}
