/*
 * Holds the relative request paths the client sends to its backend, as String constants grouped
 * into nested classes. The first segment of each path names a backend service such as
 * product-service or recipe-service, and no path begins with a slash. Each group mostly keeps to
 * one service, with the exceptions noted at each class. The values are compile-time constants, so
 * Java copies them into every class that reads them when that class compiles, and changing one
 * means rebuilding those callers too. Paths that contain %s must go through String.format before
 * use.
 */
package com.fenlalia.core.http;

public class HttpApi {


    /**
     * Every entry is a product-service path except INFO_OFFICIAL_GET, which targets
     * recipe-service.
     */
    public static class CookRoomPath {
        public static final String COOKER_INDEX_GET = "product-service/api/kitchen/index";// 厨房首页
        public static final String USER_FUNCTION_GET = "product-service/api/customer/function/list";//用户功能列表
        public static final String DEL_CUSTOMER_FUNCTION_POST = "product-service/api/customer/function/delete";//删除我的功能
        public static final String BANNER_GET = "";//bannerList
        public static final String ADD_CUSTOMER_FUNCTION_POST = "product-service/api/customer/function/add";//添加我的功能
        /**
         * INFO_CUSTOMER_FUNCTION_GET and INFO_CUSTOMER_GET on the next line hold the same path as
         * separate constants, so editing one leaves the other unchanged.
         */
        public static final String INFO_CUSTOMER_FUNCTION_GET = "product-service/api/customer/function/detail";//我的功能详情
        public static final String INFO_CUSTOMER_GET = "product-service/api/customer/function/detail";//详情-换行小功能信息
        public static final String GET_CUSTOMER_COOK_PROFILE = "product-service/api/practice/detail";
        public static final String EDIT_CUSTOMER_FUNCTION_POST = "product-service/api/customer/function/update";//修改我的功能
        /**
         * Same path as GET_OFFICIAL_FUNCTION_DETAIL further down; the two are independent
         * constants.
         */
        public static final String INFO_FUNCTION_NEW_GET = "product-service/api/official/function/detail";
        public static final String INFO_FUNCTION_GET = "product-service/api/official/function/info";//详情
        public static final String INFO_OFFICIAL_GET = "recipe-service/api/opus/get/opus/card";//预览
        public static final String DEVICE__PRODUCTS_GET = "product-service/api/product/products";//产品列表
        public static final String DEVICE_REG_POST = "product-service/api/device/register";//注册
        public static final String DEVICE_INFO_GET = "product-service/api/device/info";//设备信息
        public static final String DEVICE_RENAME_POST = "product-service/api/device/rename";//修改昵称
        public static final String DEVICE_ALBUM_POST = "product-service/api/oven/album/list";//云相册
        public static final String DEVICE_ALBUM_DEL_POST = "product-service/api/oven/album/delete";//删除云相册照片
        /**
         * These three live video paths have no api segment after the service name, unlike most
         * other paths in this class; keep that shape when editing them.
         */
        public static final String DEVICE_LIVE_REC_POST = "product-service/live/video/rec";//开始录制
        public static final String DEVICE_LIVE_SCREENSHOT_POST = "product-service/live/video/screenshot";//截图
        public static final String DEVICE_LIVE_DATA_POST = "product-service/live/video/device";//live
        public static final String DEVICE_FUNCTIONS_GET = "product-service/api/device/query";//设备功能
        public static final String DEVICE_ALBUM_SINGLE_GET = "product-service/api/oven/album/list/single";//本地上传--云相册router
        public static final String DEVICE_FUNCTIONS_RESET_POST = "product-service/api/device/reset";//小功能重置
        public static final String DEVICE_FUNCTIONS_SORT_POST = "product-service/api/device/addAndSort";//功能排序
        /**
         * The official default function list, as opposed to USER_FUNCTION_GET above, which lists
         * the customer's own functions.
         */
        public static final String DEVICE_DEF_FUNCTIONS_GET = "product-service/api/official/function/list";//默认小功能 -->排序
        //大米模块
        public static final String RICE_ADD_POST = "product-service/api/rice/add";//添加大米
        public static final String RICE_CHECK_GET = "product-service/api/rice/collect/mineCollects";//勾选大米
        public static final String RICE_DEL_POST = "product-service/api/rice/delete";//删除大米
        public static final String RICE_LIST_GET = "product-service/api/rice/list";//大米列表
        public static final String RICE_TASTE_PROFILE_GET = "product-service/api/rice/cook/script/getByriceIdAndTaste";//选定大米根据食谱获取脚本库
        /**
         * Sits under product/rpc rather than under api.
         */
        public static final String GET_DEVICE_LIST = "product-service/product/rpc/list";
        public static final String RICE_BARCODE_ADD_GET = "product-service/api/rice/scanBarcode";//大米条形码添加
        /**
         * Needs the rice id filled in, e.g. String.format(RICE_INFO_GET, "7") gives
         * "product-service/api/rice/details/7"; if left unformatted, the path still holds the
         * literal %s.
         */
        public static final String RICE_INFO_GET = "product-service/api/rice/details/%s";//大米详情
        public static final String GET_OFFICIAL_FUNCTION_DETAIL = "product-service/api/official/function/detail";

        /**
         * These three lists share the customer/function/pressure prefix and differ only in the
         * last two segments.
         */
        public static final String GET_PRACTICE_LIST = "product-service/api/customer/function/pressure/practice/list";
        public static final String GET_TASTE_LIST = "product-service/api/customer/function/pressure/texture/list";
        public static final String GET_MATERIAL_LIST = "product-service/api/customer/function/pressure/regredient/list";
        public static final String GET_PRODUCT_ALL = "product-service/api/product/all";

    }

    /**
     * Every entry here targets recipe-service.
     */
    public static class RecipePath {
        public static final String GET_RECIPE_OPUS = "recipe-service/api/opus/search";//获取opus列表
        public static final String GET_MY_OPUS_LIST = "recipe-service/api/opus/acquire";//获取我的opus列表
        public static final String GET_RECIPE_COLLECT = "recipe-service/api/recipe/collect/mineCollection";//获取采集过的食谱
        public static final String COLLECT_STATE_UPDATE = "recipe-service/api/recipe/collect/update/collect";//更新采集状态
        /**
         * Takes one value appended at the end, e.g. String.format(COLLECT_STATE, "3") gives
         * "recipe-service/api/recipe/collect/whether/3".
         */
        public static final String COLLECT_STATE = "recipe-service/api/recipe/collect/whether/%s";//获采集状态
        public static final String COLLECT_RECIPE = "recipe-service/api/recipe/collect/add";
        public static final String CANCLE_COLLECT_RECIPE = "recipe-service/api/recipe/collect/cancel";

        public static final String GET_RECIPE_STEP_COOK_INDEX = "recipe-service/api/recipe/notCookSteps";
        /**
         * Extends the path above with a recipeType segment; both constants remain, so a caller
         * must choose the one it means.
         */
        public static final String GET_RECIPE_STEP_COOK_INDEX_NEW = "recipe-service/api/recipe/notCookSteps/recipeType";
        public static final String GET_RECIPE_COMMENT = "recipe-service/api/comment/list";//获取评论
        public static final String ADD_COMMENT = "recipe-service/api/comment/add";//添加评论
        /**
         * The placeholder sits in the middle of the path, e.g. String.format(GET_RECIPE_DETIAL,
         * "15") gives "recipe-service/api/recipe/15/detail".
         */
        public static final String GET_RECIPE_DETIAL = "recipe-service/api/recipe/%s/detail";//获取食谱详情
        public static final String POST_OPUS_ADMIRE = "recipe-service/api/opus/update/admirecount";//点赞
        public static final String SHARE_COUNT = "recipe-service/api/opus/update/sharecount";
        public static final String GET_PERSON_DETAIL = "recipe-service/api/figures/opus/details";//获取达人详情
        public static final String GET_PERSON_OPUS = "recipe-service/api/figures/opus/indexLeftSlide";//获取达人作品
        public static final String GET_PERSON = "recipe-service/api/figures/opus/index";//获取达人
        public static final String ADD_OPUS = "recipe-service/api/opus/add";//添加作品
        public static final String DELETE_COMMENT = "recipe-service/api/comment/delete";//删除评论
        public static final String REPORT_COMMENT = "recipe-service/api/comment/report";//举报评论
        public static final String GET_OPUS_DETAIL_ID = "recipe-service/api/opus/detail";
        public static final String GET_OPUS_MY_GOOD = "recipe-service/api/opus/user/admireList";//获取我的点赞列表
        public static final String GET_OPUS_GOOD_MY = "recipe-service/api/opus/opusadmire/list";//获取列表点赞
        /**
         * Keyword search goes through the esRecipe path, unlike GET_RECIPE_OPUS, which searches
         * under opus.
         */
        public static final String GET_KEYWORD_RECIPE = "recipe-service/api/esRecipe/search";//关键字搜索


        public static final String GET_ACTION_DETAIL = "recipe-service/api/activity/detail";//专题详情过滤
        public static final String GET_ACTION_LIST = "recipe-service/api/activity/list";//专题列表过滤
        public static final String GET_ACTION_INDEX = "recipe-service/api/activity/index";//专题首页

        public static final String GET_COMMENT_MESSAGE = "recipe-service/api/comment/user";//评论-消息
        public static final String GET_COMMENT_COUNT = "recipe-service/api/opus/countcomment";//评论数总量

        public static final String DELETE_MY_OPUS_LIST = "recipe-service/api/opus/delete";//删除我的作品列表


        /**
         * Another figures/opus path, next to GET_PERSON_DETAIL, GET_PERSON_OPUS and GET_PERSON
         * above.
         */
        public static final String KOL_OPUS_MIAN_LIST = "recipe-service/api/figures/opus/listDown";
    }

    /**
     * Every entry here targets user-service.
     */
    public static class UserPath {
        /**
         * Takes one value at the end, e.g. String.format(SMS_GET, "x") gives
         * "user-service/api/user/sms/send/x" with only the last segment replaced.
         */
        public static final String SMS_GET = "user-service/api/sms/send/%s";
        public static final String LOGIN_POST = "user-service/api/user/login";
        public static final String REG_POST = "user-service/api/user/register";
        public static final String LOGOUT_POST = "user-service/api/user/logout";
        public static final String RESET_PWD = "user-service/api/user/forgetpass";
        public static final String UPDATE_POST = "user-service/api/user/profile/update";
        public static final String INFO_GET = "user-service/api/user/info";
        /**
         * Also a format string, filled the same way as SMS_GET.
         */
        public static final String CHECK_GET = "user-service/api/user/check/%s";
        public static final String BIND_POST = "user-service/api/user/thirdlogin";
        /**
         * Undoes the binding that BIND_ACCOUNT_TOKEN_POST and BIND_POST set up; the three use
         * different final segments.
         */
        public static final String UNBING_OTHER_USER = "user-service/api/user/unbindThirdUser";
        public static final String BIND_ACCOUNT_POST = "user-service/api/user/bindMobileByThird";
        public static final String UPDATE_MOBILE = "user-service/api/user/profile/updatemobile";
        public static final String BIND_THIRD_CHECK_REGISTER = "user-service/api/user/checkThirdBindRegister";
        public static final String CHECK_OLD_MOBILE = "user-service/api/user/profile/checkOldMobile";

        public static final String BIND_ACCOUNT_TOKEN_POST = "user-service/api/user/bindThirdUser";

    }

    /**
     * Mostly homepage-service, but the two history paths go to history-service.
     */
    public static class HomePagePath {
        public static final String MAIN = "homepage-service/api/homepage/index";
        public static final String POST_ANOTHERBATCH = "homepage-service/api/homepage/anotherBatch";
        public static final String GET_TOKEN = "homepage-service/api/homepage/getUploadToken";
        /**
         * The placeholder is mid-path, e.g. String.format(GET_SPECIAL_TOPIC_DETAIL, "9") gives
         * "homepage-service/api/specialTopic/9/info".
         */
        public static final String GET_SPECIAL_TOPIC_DETAIL = "homepage-service/api/specialTopic/%s/info";
        public static final String GET_SPECIAL_TOPIC_ALL = "homepage-service/api/specialTopic/list";
        public static final String GET_COOK_HISTORY = "history-service/api/history/user";
        public static final String GET_DEVICE_COOK_HISTORY = "history-service/api/history/device";
        public static final String GET_KEYWORD_SPECIAL_TOPIC = "homepage-service/api/esSpecialTopic/specialTopic/search";
        public static final String GET_MORE_SEARCH = "homepage-service/api/homepage/exploreMore";


    }

    /**
     * Mostly system-service; ADDRESS_LIST is the one entry that goes to address-service.
     */
    public static class OtherPath {
        public static final String GET_SYSTEM_MESSAGE = "system-service/api/system/sysMsg";
        public static final String GET_SYS_DETAIL = "system-service/api/system/sysMsgDatail";
        public static final String SYS_ADRESS_TRUE = "system-service/api/system/updateSysMsg";
        public static final String ADD_FEED_BACK = "system-service/api/feedback/add";
        public static final String SYSTEM_READ = "system-service/api/system/sysMsgRead";
        public static final String UPDATE_RED = "system-service/api/system/redPoint";

        public static final String GET_HOT_WORDS = "system-service/api/hotsearch/list";
        public static final String SYS_FAQ_LIST = "system-service/api/faq/list";
        public static final String SYS_APP_UPDATE = "system-service/api/version/software";

        /**
         * The receive-address paths below (get, add, update) share the system-service
         * receive/address prefix, while ADDRESS_LIST uses a different service.
         */
        public static final String GET_ADDRESS = "system-service/api/receive/address/get/address";
        public static final String ADDRESS_LIST = "address-service/api/address/listByLevel";
        public static final String ADD_ADDRESS = "system-service/api/receive/address/add";
        public static final String UPDATE_ADDRESS = "system-service/api/receive/address/update/address";

        /**
         * Reading and updating message notification settings use sibling paths under
         * system/information.
         */
        public static final String GET_MESSAGE_NOTI = "system-service/api/system/information/Information";
        public static final String UPDATE_MESSAGE_NOTI = "system-service/api/system/information/update";

    }

    //按关键字查询
    public static class KeywordPath {

    }

}
