/*
 * Room entity stored in the product_group table; id is the primary key and is supplied by the
 * caller, not generated, and the other five fields map to columns of the same names.
 */
package com.fenlalia.app.bean;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

@Entity(tableName = "product_group")
public class ProductInfo {

    @PrimaryKey
    public long id;

    @ColumnInfo
    public String proGroupName;

    @ColumnInfo
    public String proGroupType;

    @ColumnInfo
    public String createTime;

    @ColumnInfo
    public String updateTime;

    @ColumnInfo
    public String icon;
}
