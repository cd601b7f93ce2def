package com.fenlalia.app.bean;

/**
 * 活动内作品信息
 */

public class OpusInfo {

    //作品类型 0：菜谱，1：厨房功能 2：定制功能
    public String type;
    //作品下载下载地址
    public String downloadUrl;
    //烤制作品的id
    public int opusId;
    //封面宽度，媒体类型为视频时必填，其它可选。
    public String coverWidth;
    //封面高度，媒体类型为视频时必填，其它可选。
    public String coverHeight;

    //品类名称，通过catId关联catId
    public String proGroupName;

    //菜谱名称
    public String opusName;
    //封面图地址 1.若type为0，则是菜谱图片的地址
    public String coverImg;
    //封面图描述 1.若type为0，则是该图片的描述；
    public String description;

    //作品所属活动名称
    public String activityName;

    //仅在type=0时有此数据，gifUrl：动态图地址
    public String gifImg;
    //状态  0：审核中，1：审核通过，2：审核失败
    public String auditState;
    //点击量
    public String read;
    //产品名称
    public String businessName;
    /**
     * shareCount, commentCount and admireCount are ints, while read is a string.
     */
    public int shareCount;
    //作品创建时间，作品创建日期
    public String createTime;
    public String businessAuditState;
    //外链地址
    public String videoUrl;
    //作品主键id
    public int id;
    //作品主体，点赞数量
    public int admireCount;
    //数据来源用户id
    public int userId;
    //产品分类主键id，通过产品分类主键id名称,
    // 需与proGroupType一起使用,用户自定义功能使用
    public int businessId;
    public String nickName;
    public String userImg;
    //自定义类型 例：烤箱：0x5  厨房宝：0xE
    public String proGroupType;

    public String delFlag;

    //size，gifImg尺寸 宽*高
    public String gifWidth;
    public String gifHeight;


    //取值意义同type
    public static final String TYPE_CUSTOM = "2";
    public static final String TYPE_FUNCTION = "1";
    public static final String TYPE_RECIPE = "0";

    public int commentCount;

    /**
     * isAdmire and isClick both default to false.
     */
    public boolean isAdmire;

    public String functionType;

    public boolean isClick;

}
