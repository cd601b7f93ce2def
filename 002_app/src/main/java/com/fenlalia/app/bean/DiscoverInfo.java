/*
 * One entry of the discover list that can travel in a Parcel, for example when passed to a detail
 * screen. The Parcel constructor and writeToParcel copy twenty-one fields in one shared order.
 * recipeList and historyBackground are not written to the parcel, so a rebuilt instance has them
 * null. toString lists most fields for logging.
 */
package com.fenlalia.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 发现列表项的实体类
 */
public class DiscoverInfo implements Parcelable {
    //主键id
    public int id;
    //内部数据id 示例：活动id  专题id
    public int bussinessId;
    //标题 专题标题
    public String title;
    //视频地址 视频的高清播放地址
    public String videoUrl;
    //封面图【大图】
    public String coverImg;
    //封面图类型 0：图片  1：视频 2：GIF
    public String coverType;
    public String createTime;
    public String delFlag;
    //描述简介
    public String description;
    public String endTime;
    //对外链接地址 示例：活动的外链,外链和内链只能有一个(优先外链跳转)
    public String externalLinks;
    //是否上线(1：不上线  0：上线)
    public String onlineFlag;
    //页面类型(1：小图类型(有标题，文案) 2：大图类型(无标题)
    public String pageType;
    public String startTime;

    // 用于存储历史记录功能的数据
    public List<PageRecipeInfo> recipeList;


    /**
     * Filled from the received data like the fields above; the code here gives no unit or meaning.
     */
    public int count;

    public int cookDuration;

    public String moreThanUserPercent;

    public String courageWords;

    public String nickName;

    //视频高清第一桢 视频封面图
    public String firstFrame;

    public List<String> historyBackground;

    public String historyDate;

    /**
     * Reads fields in the same order writeToParcel writes them: ints via readInt, strings via
     * readString. recipeList and historyBackground are skipped, so they stay null after the object
     * is rebuilt from a Parcel. To add a field, insert it at the same position in both methods.
     */
    protected DiscoverInfo(Parcel in) {
        id = in.readInt();
        bussinessId = in.readInt();
        title = in.readString();
        videoUrl = in.readString();
        coverImg = in.readString();
        coverType = in.readString();
        createTime = in.readString();
        delFlag = in.readString();
        description = in.readString();
        endTime = in.readString();
        externalLinks = in.readString();
        onlineFlag = in.readString();
        pageType = in.readString();
        startTime = in.readString();
        count = in.readInt();
        cookDuration = in.readInt();
        moreThanUserPercent = in.readString();
        courageWords = in.readString();
        nickName = in.readString();
        firstFrame = in.readString();
        historyDate = in.readString();
    }

    /**
     * Android uses this to rebuild instances from a Parcel. newArray only allocates an array of
     * nulls.
     */
    public static final Creator<DiscoverInfo> CREATOR = new Creator<DiscoverInfo>() {
        @Override
        public DiscoverInfo createFromParcel(Parcel in) {
            return new DiscoverInfo(in);
        }

        @Override
        public DiscoverInfo[] newArray(int size) {
            return new DiscoverInfo[size];
        }
    };

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the constructor's reads exactly. count and cookDuration are
        // ints placed between startTime and moreThanUserPercent, and firstFrame and historyDate
        // come last.
        dest.writeInt(id);
        dest.writeInt(bussinessId);
        dest.writeString(title);
        dest.writeString(videoUrl);
        dest.writeString(coverImg);
        dest.writeString(coverType);
        dest.writeString(createTime);
        dest.writeString(delFlag);
        dest.writeString(description);
        dest.writeString(endTime);
        dest.writeString(externalLinks);
        dest.writeString(onlineFlag);
        dest.writeString(pageType);
        dest.writeString(startTime);
        dest.writeInt(count);
        dest.writeInt(cookDuration);
        dest.writeString(moreThanUserPercent);
        dest.writeString(courageWords);
        dest.writeString(nickName);
        dest.writeString(firstFrame);
        dest.writeString(historyDate);
    }

    @Override
    public String toString() {
        // The output includes recipeList but leaves out firstFrame, historyBackground and
        // historyDate.
        return "DiscoverInfo{" +
                "id=" + id +
                ", bussinessId=" + bussinessId +
                ", title='" + title + '\'' +
                ", videoUrl='" + videoUrl + '\'' +
                ", coverImg='" + coverImg + '\'' +
                ", coverType='" + coverType + '\'' +
                ", createTime='" + createTime + '\'' +
                ", delFlag='" + delFlag + '\'' +
                ", description='" + description + '\'' +
                ", endTime='" + endTime + '\'' +
                ", externalLinks='" + externalLinks + '\'' +
                ", onlineFlag='" + onlineFlag + '\'' +
                ", pageType='" + pageType + '\'' +
                ", startTime='" + startTime + '\'' +
                ", recipeList=" + recipeList +
                ", count=" + count +
                ", cookDuration=" + cookDuration +
                ", moreThanUserPercent='" + moreThanUserPercent + '\'' +
                ", courageWords='" + courageWords + '\'' +
                ", nickName='" + nickName + '\'' +
                '}';
    }
}
