/*
 * Room entity in upload_file, one row per file upload, with a generated id. The DAO finds rows by
 * uploadKey and tracks progress through state and percent: its queries select rows whose state is
 * below 3 or exactly 1, and resetFileState moves 1 back to 0.
 */
package com.fenlalia.app.bean;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

@Entity(tableName = "upload_file")
public class UploadFileInfo {

    @PrimaryKey(autoGenerate = true)
    public int id;

    @ColumnInfo
    public String localUrl;

    @ColumnInfo
    public String uploadKey;

    @ColumnInfo
    public String coverImg;

    @ColumnInfo
    public int coverWidth;

    @ColumnInfo
    public int coverHeight;

    @ColumnInfo
    public String videoUrl;

    @ColumnInfo(name = "state")
    public int state;

    @ColumnInfo(name = "upload_size")
    public double uploadSize;

    @ColumnInfo(name = "file_size")
    public double fileSize;

    @ColumnInfo
    public double percent;

    @ColumnInfo(name = "action_name")
    public String actionName;

    @ColumnInfo
    public int activityId;

    @ColumnInfo(name = "description")
    public String description;

    /**
     * Starts at -1 until another value is assigned.
     */
    @ColumnInfo
    public int historyId = -1;

    public String localPicUrl;
}
