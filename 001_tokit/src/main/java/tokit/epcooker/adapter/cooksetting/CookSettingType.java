package tokit.epcooker.adapter.cooksetting;

/**
 * 烹饪设置类型
 */

public enum CookSettingType {
    /**
     * Picks both the row layout in CookSettingAdapter and the profile field setSetting writes.
     */
    TYPE_COOK_DURATION,//烹饪时间
    TYPE_HOLD_PRESS_DURATION,//保压时间
    TYPE_FEED,//亦可开盖喂食
    TYPE_AUTO_KEEP_WARM,//自动保温
    TYPE_TIP//提示
}
