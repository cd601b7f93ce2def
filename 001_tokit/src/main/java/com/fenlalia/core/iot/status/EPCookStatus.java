/*
 * Turns the raw string list of an EP cooker into typed fields inside setData, reading each value
 * at its position in TOKIT_EP_COOKER_PROPERTY. Callers then query the result through getters and
 * is* checks against the status, cooking-stage and menu-id constants. A null or empty list only
 * marks the device offline. When e_press is not "0", the pressure and cover stages in all three
 * stage slots are rewritten to the non-pressure stage. The menu getters cut fixed character ranges
 * from the menu hex string on each call, and getAllMenuIdList decodes favs into eight ids.
 */
package com.fenlalia.core.iot.status;

import android.text.TextUtils;
import android.util.Log;

import com.fenlalia.core.iot.profile.CookProfileUtils;
import com.fenlalia.core.iot.profile.NameProfile;

import java.util.List;

public class EPCookStatus extends CookStatus {
    // 设备状态
    /**
     * 正在烹饪
     */
    public static final int DEVICE_STATUS_COOKING = 2;
    /**
     * 保温中
     */
    public static final int DEVICE_STATUS_KEEP_WARM = 3;
    /**
     * 预约中
     */
    public static final int DEVICE_STATUS_SCHEDULE = 4;
    /**
     * 设置时间
     */
    public static final int DEVICE_STATUS_SET_TIME = 5;
    /**
     * 设置预约
     */
    public static final int DEVICE_STATUS_SET_SCHEDULE = 6;
    /**
     * 设置烹饪时间
     */
    public static final int DEVICE_STATUS_SET_COOKING_TIME = 7;
    /**
     * 设置口感
     */
    public static final int DEVICE_STATUS_SET_TASTE = 8;
    /**
     * 烹饪结束
     */
    public static final int DEVICE_STATUS_COOKING_FINISH = 9;
    /**
     * 锅盖未锁待机
     */
    public static final int DEVICE_STATUS_COVER_UNLOCK_STANDBY = 10;
    /**
     * 待机
     */
    public static final int DEVICE_STATUS_STAND_BY = 1;
    /**
     * 离线
     */
    public static final int DEVICE_STATUS_OFFLINE = -1;


    // 烹饪阶段

    /**
     * 升温
     */
    public static final int COOKING_STAGE_UP_WARM = 1;
    /**
     * 等待锁盖
     */
    public static final int COOKING_STAGE_WAIT_LOCK = 2;
    /**
     * 升压
     */
    public static final int COOKING_STAGE_UP_PRESS = 3;
    /**
     * 保压
     */
    public static final int COOKING_STAGE_HOLD_PRESS = 4;
    /**
     * 泄压
     */
    public static final int COOKING_STAGE_DOWN_PRESS = 5;
    /**
     * 保温
     */
    public static final int COOKING_STAGE_KEEP_WARM = 6;
    /**
     * 完成
     */
    public static final int COOKING_STAGE_FINISH = 7;

    /**
     * 泄压开盖
     */
    public static final int COOKING_STAGE_DOWN_PRESS_OPEN_COVER = 8;
    /**
     * 等待开盖
     */
    public static final int COOKING_STAGE_WAIT_OPEN_COVER = 9;
    /**
     * 开盖加料
     */
    public static final int COOKING_STAGE_OPEN_COVER_FEED = 10;
    /**
     * 等待继续
     */
    public static final int COOKING_STAGE_WAIT_CONTINUE = 11;
    /**
     * 非压力烹饪
     */
    public static final int COOKING_STAGE_NON_PRESS_COOKING = 12;

    /**
     * The is*Function checks compare these menu ids with the value getMenuId parses from mMenu.
     */
    private static final int KEEP_WARM_ID = 8;
    private static final int KGSZ_ID = 9;
    private static final int HOT_RICE_ID = 10;
    private static final int RE_HEATING_ID = 11;
    private static final int QUICK_RICE_ID = 12;

    /**
     * Holds one DEVICE_STATUS_* value read from index 0. OFFLINE (-1) is set only when setData
     * gets a null or empty list.
     */
    private int mDeviceStatus;
    /**
     * These three slots come from s_cook1 to s_cook3 and may be rewritten by
     * specialProcessForNonPressCooking.
     */
    private int mDeviceCurrentCookingStage;
    private int mDeviceLastCookingStage;
    private int mDeviceBeforeLastCookingStage;
    private int mDeviceErrorCode;
    /**
     * This is the raw menu hex string. getMenuName and getMenuId cut fixed ranges from it, so it
     * needs at least 40 characters.
     */
    private String mMenu;
    private String mAllMenuId;
    private int mTaste;
    private int mDeviceTemp;
    private int mDevicePress;
    /**
     * These fields are longs, but setData fills them through Integer.valueOf, so a value outside
     * the int range throws instead of being stored.
     */
    private long mDeviceScheduleFinishCookingTime;
    private long mDeviceCookingTime;
    private long mDeviceCookingSurplusTime;
    private long mDeviceKeepWarmTime;
    private long mDeviceTimingHalfwayFeedTime;
    private long mDeviceTimingHalfwayFeedSurplusTime;
    private long mDeviceCookingTipTime;
    private int mDeviceCookingStepCount;
    private boolean isDeviceCurrentCookingSupportHalfwayFeed;
    private boolean isDeviceCurrentSupportHalfwayFeed;
    private boolean isDeviceAutoKeepWarmEnabled;
    private boolean isDeviceCoverLock;
    private boolean isDeviceCoverOpen;
    private boolean isPressCooking;
    private boolean isCurrentCookingFunction;
    private boolean isCurrentCookingRecipe;

    public EPCookStatus(String did, String model) {
        super(did, model);
    }

    @Override
    public void setData(List<String> result) {
        // The base list is stored first, so toString, parceling and later to* calls carry the same
        // data parsed here.
        super.setData(result);
        // A non-empty list needs at least 41 entries, because the highest index read is 40. A
        // shorter list throws IndexOutOfBoundsException, and non-numeric text throws
        // NumberFormatException. Either way, fields read before the failing one are already
        // updated.
        if (result != null && !result.isEmpty()) {
            // The indexes read here are 0 for status, 16 to 18 for s_cook1 to s_cook3, 23 for
            // e_code, 2 for menu, 10 for favs, 7 for taste, 8 for temp and 9 for kpa.
            mDeviceStatus = Integer.valueOf(result.get(0));
            mDeviceCurrentCookingStage = Integer.valueOf(result.get(16));
            mDeviceLastCookingStage = Integer.valueOf(result.get(17));
            mDeviceBeforeLastCookingStage = Integer.valueOf(result.get(18));
            mDeviceErrorCode = Integer.valueOf(result.get(23));
            mMenu = result.get(2);
            mAllMenuId = result.get(10);
            mTaste = Integer.valueOf(result.get(7));
            mDeviceTemp = Integer.valueOf(result.get(8));
            mDevicePress = Integer.valueOf(result.get(9));
            // The times come from t_pre (5), t_cook (3), t_left (4), t_kw (6), o_time (37),
            // o_left_time (38), t_ccook (22) and c_cnts (40).
            mDeviceScheduleFinishCookingTime = Integer.valueOf(result.get(5));
            mDeviceCookingTime = Integer.valueOf(result.get(3));
            mDeviceCookingSurplusTime = Integer.valueOf(result.get(4));
            mDeviceKeepWarmTime = Integer.valueOf(result.get(6));
            mDeviceTimingHalfwayFeedTime = Integer.valueOf(result.get(37));
            mDeviceTimingHalfwayFeedSurplusTime = Integer.valueOf(result.get(38));
            mDeviceCookingTipTime = Integer.valueOf(result.get(22));
            mDeviceCookingStepCount = Integer.valueOf(result.get(40));

            // Each flag is true only for the exact text "1", so "01" or " 1" counts as false. The
            // sources are e_open (36), c_enable (14), akw (11), c_lock (12) and c_status (13).
            isDeviceCurrentCookingSupportHalfwayFeed = result.get(36).equals("1");
            isDeviceCurrentSupportHalfwayFeed = result.get(14).equals("1");
            isDeviceAutoKeepWarmEnabled = result.get(11).equals("1");
            isDeviceCoverLock = result.get(12).equals("1");
            isDeviceCoverOpen = result.get(13).equals("1");
            // This flag has the opposite sense to the ones above: e_press "0" means pressure
            // cooking.
            isPressCooking = result.get(33).equals("0");
            // sysFunction "0" marks a function and "85" a recipe. Any other value leaves both
            // flags false.
            isCurrentCookingFunction = result.get(39).equals("0");
            isCurrentCookingRecipe = result.get(39).equals("85");
            // This call must come after the three stage fields and isPressCooking are set, since
            // it reads all four.
            specialProcessForNonPressCooking();

            Log.d("EPC_COOK_STATUS", toString());
        } else {
            // Only the status changes here. Every other field keeps the values from the last
            // non-empty list.
            mDeviceStatus = DEVICE_STATUS_OFFLINE;
        }
    }

    /**
     * 非升压烹饪，特殊处理，由升压步骤转换为非压力烹饪步骤
     */
    private void specialProcessForNonPressCooking() {
        // For example, with e_press "1", a current stage of 4 (hold press) becomes 12, while
        // stages 1, 2, 6 and 7 stay as they are. Each of the three slots is checked on its own.
        if (!isPressCooking) {
            if (mDeviceCurrentCookingStage == COOKING_STAGE_UP_PRESS
                    || mDeviceCurrentCookingStage == COOKING_STAGE_HOLD_PRESS
                    || mDeviceCurrentCookingStage == COOKING_STAGE_DOWN_PRESS
                    || mDeviceCurrentCookingStage == COOKING_STAGE_DOWN_PRESS_OPEN_COVER
                    || mDeviceCurrentCookingStage == COOKING_STAGE_WAIT_OPEN_COVER
                    || mDeviceCurrentCookingStage == COOKING_STAGE_OPEN_COVER_FEED
                    || mDeviceCurrentCookingStage == COOKING_STAGE_WAIT_CONTINUE) {
                mDeviceCurrentCookingStage = COOKING_STAGE_NON_PRESS_COOKING;
            }
            if (mDeviceLastCookingStage == COOKING_STAGE_UP_PRESS
                    || mDeviceLastCookingStage == COOKING_STAGE_HOLD_PRESS
                    || mDeviceLastCookingStage == COOKING_STAGE_DOWN_PRESS
                    || mDeviceLastCookingStage == COOKING_STAGE_DOWN_PRESS_OPEN_COVER
                    || mDeviceLastCookingStage == COOKING_STAGE_WAIT_OPEN_COVER
                    || mDeviceLastCookingStage == COOKING_STAGE_OPEN_COVER_FEED
                    || mDeviceLastCookingStage == COOKING_STAGE_WAIT_CONTINUE) {
                mDeviceLastCookingStage = COOKING_STAGE_NON_PRESS_COOKING;
            }
            if (mDeviceBeforeLastCookingStage == COOKING_STAGE_UP_PRESS
                    || mDeviceBeforeLastCookingStage == COOKING_STAGE_HOLD_PRESS
                    || mDeviceBeforeLastCookingStage == COOKING_STAGE_DOWN_PRESS
                    || mDeviceBeforeLastCookingStage == COOKING_STAGE_DOWN_PRESS_OPEN_COVER
                    || mDeviceBeforeLastCookingStage == COOKING_STAGE_WAIT_OPEN_COVER
                    || mDeviceBeforeLastCookingStage == COOKING_STAGE_OPEN_COVER_FEED
                    || mDeviceBeforeLastCookingStage == COOKING_STAGE_WAIT_CONTINUE) {
                mDeviceBeforeLastCookingStage = COOKING_STAGE_NON_PRESS_COOKING;
            }
        }
    }

    public int getDeviceStatus() {
        return mDeviceStatus;
    }

    public int getDeviceCurrentCookingStage() {
        return mDeviceCurrentCookingStage;
    }

    public int getDeviceLastCookingStage() {
        return mDeviceLastCookingStage;
    }

    public int getDeviceBeforeLastCookingStage() {
        return mDeviceBeforeLastCookingStage;
    }

    public int getDeviceErrorCode() {
        return mDeviceErrorCode;
    }

    /**
     * Characters 32 to 39 are parsed as base-16, so "0000000A" gives 10, which matches
     * HOT_RICE_ID. An 8-character substring is never empty, so the 0 result happens only for a
     * null mMenu. A shorter string throws in substring, and non-hex text throws in parseLong.
     */
    public long getMenuId() {
        String menuId = null;
        if (mMenu != null) {
            menuId = mMenu.substring(32, 40);
        }
        return TextUtils.isEmpty(menuId) ? 0 : Long.parseLong(menuId, 16);
    }

    /**
     * Characters 4 to 31, which are 28 hex characters, go to NameProfile.gbkToString. The first
     * four characters are not used here.
     */
    public String getMenuName() {
        if (mMenu != null) {
            return NameProfile.gbkToString(mMenu.substring(4, 32));
        } else {
            return null;
        }
    }

    /**
     * A favs string under 64 characters, or a null one, yields null.
     */
    public long[] getAllMenuIdList() {
        if (mAllMenuId == null || mAllMenuId.length() < 64) {
            return null;
        }

        long[] localAllMenuIdList = CookProfileUtils.hexStringToLongArray(mAllMenuId);

        long[] ls = new long[8];
        // Id i merges entries i*4 to i*4+3 of the converted array. For example, id 2 uses entries
        // 8 to 11, so the loop reads entries 0 to 31.
        for (int i = 0; i < 8; i++) {
            ls[i] = CookProfileUtils.mergeByte(localAllMenuIdList[i * 4], localAllMenuIdList[i * 4 + 1],
                    localAllMenuIdList[i * 4 + 2], localAllMenuIdList[i * 4 + 3]);
        }
        return ls;
    }

    public int getTaste() {
        return mTaste;
    }

    public int getDeviceTemp() {
        return mDeviceTemp;
    }

    public int getDevicePress() {
        return mDevicePress;
    }

    public long getDeviceScheduleFinishCookingTime() {
        return mDeviceScheduleFinishCookingTime;
    }

    public long getDeviceCookingTime() {
        return mDeviceCookingTime;
    }

    public long getDeviceCookingSurplusTime() {
        return mDeviceCookingSurplusTime;
    }

    /**
     * Returns the same t_left value as getDeviceCookingSurplusTime.
     */
    public long getDeviceHoldPressTime() {
        return mDeviceCookingSurplusTime;
    }

    /**
     * Also returns t_left, like getDeviceCookingSurplusTime.
     */
    public long getNonPressCookingTime() {
        return mDeviceCookingSurplusTime;
    }

    public long getDeviceKeepWarmTime() {
        return mDeviceKeepWarmTime;
    }

    /**
     * Returns the same t_kw value as getDeviceKeepWarmTime.
     */
    public long getDeviceKGSZTime() {
        return mDeviceKeepWarmTime;
    }

    public long getDeviceTimingHalfwayFeedTime() {
        return mDeviceTimingHalfwayFeedTime;
    }

    public long getDeviceTimingHalfwayFeedSurplusTime() {
        return mDeviceTimingHalfwayFeedSurplusTime;
    }

    public long getDeviceCookingTipTime() {
        return mDeviceCookingTipTime;
    }

    public int getDeviceCookingStepCount() {
        return mDeviceCookingStepCount;
    }

    /**
     * Any status other than -1 counts as online, including codes that have no named constant.
     */
    public boolean isOnline() {
        return mDeviceStatus != DEVICE_STATUS_OFFLINE;
    }

    public boolean isOffline() {
        return mDeviceStatus == DEVICE_STATUS_OFFLINE;
    }

    /**
     * Plain standby is grouped with the four setting statuses 5 to 8. COVER_UNLOCK_STANDBY (10) is
     * not included and has its own check.
     */
    public boolean isStandBy() {
        return mDeviceStatus == DEVICE_STATUS_STAND_BY
                || mDeviceStatus == DEVICE_STATUS_SET_TIME
                || mDeviceStatus == DEVICE_STATUS_SET_SCHEDULE
                || mDeviceStatus == DEVICE_STATUS_SET_COOKING_TIME
                || mDeviceStatus == DEVICE_STATUS_SET_TASTE;
    }

    public boolean isSchedule() {
        return mDeviceStatus == DEVICE_STATUS_SCHEDULE;
    }

    public boolean isCooking() {
        return mDeviceStatus == DEVICE_STATUS_COOKING;
    }

    public boolean isKeepWarm() {
        return mDeviceStatus == DEVICE_STATUS_KEEP_WARM;
    }

    public boolean isCookingFinish() {
        return mDeviceStatus == DEVICE_STATUS_COOKING_FINISH;
    }

    public boolean isCoverUnlockStandby() {
        return mDeviceStatus == DEVICE_STATUS_COVER_UNLOCK_STANDBY;
    }

    /**
     * Each call parses mMenu again through getMenuId. A null mMenu gives id 0, which matches none
     * of these ids, and an mMenu under 40 characters throws.
     */
    public boolean isKeepWarmFunction() {
        return getMenuId() == KEEP_WARM_ID;
    }

    public boolean isKGSZFunction() {
        return getMenuId() == KGSZ_ID;
    }

    public boolean isHotRiceFunction() {
        return getMenuId() == HOT_RICE_ID;
    }

    public boolean isReheatingFunction() {
        return getMenuId() == RE_HEATING_ID;
    }

    public boolean isQuickRiceFunction() {
        return getMenuId() == QUICK_RICE_ID;
    }

    /**
     * This is true only in standby (1) with kpa above 0. For example, status 1 with press 5 gives
     * true, while status 5 with press 5 gives false, even though isStandBy accepts 5.
     */
    public boolean isPressureRelief() {
        return mDeviceStatus == DEVICE_STATUS_STAND_BY && mDevicePress > 0;
    }

    /**
     * These checks read the current stage after any rewrite. So when e_press is not "0", the
     * stages from up-press to wait-continue are never reported and isCookingStageNonPressCooking
     * is reported instead.
     */
    public boolean isCookingStageUpWarm() {
        return mDeviceCurrentCookingStage == COOKING_STAGE_UP_WARM;
    }

    public boolean isCookingStageWaitLock() {
        return mDeviceCurrentCookingStage == COOKING_STAGE_WAIT_LOCK;
    }

    public boolean isCookingStageUpPress() {
        return mDeviceCurrentCookingStage == COOKING_STAGE_UP_PRESS;
    }

    public boolean isCookingStageHoldPress() {
        return mDeviceCurrentCookingStage == COOKING_STAGE_HOLD_PRESS;
    }

    public boolean isCookingStageDownPress() {
        return mDeviceCurrentCookingStage == COOKING_STAGE_DOWN_PRESS;
    }

    public boolean isCookingStageKeepWarm() {
        return mDeviceCurrentCookingStage == COOKING_STAGE_KEEP_WARM;
    }

    public boolean isCookingStageFinish() {
        return mDeviceCurrentCookingStage == COOKING_STAGE_FINISH;
    }

    public boolean isCookingStageDownPressOpenCover() {
        return mDeviceCurrentCookingStage == COOKING_STAGE_DOWN_PRESS_OPEN_COVER;
    }

    public boolean isCookingStageWaitOpenCover() {
        return mDeviceCurrentCookingStage == COOKING_STAGE_WAIT_OPEN_COVER;
    }

    public boolean isCookingStageOpenCoverFeed() {
        return mDeviceCurrentCookingStage == COOKING_STAGE_OPEN_COVER_FEED;
    }

    public boolean isCookingStageWaitContinue() {
        return mDeviceCurrentCookingStage == COOKING_STAGE_WAIT_CONTINUE;
    }

    public boolean isCookingStageNonPressCooking() {
        return mDeviceCurrentCookingStage == COOKING_STAGE_NON_PRESS_COOKING;
    }

    public boolean isDeviceCurrentCookingSupportHalfwayFeed() {
        return isDeviceCurrentCookingSupportHalfwayFeed;
    }

    public boolean isDeviceCurrentSupportHalfwayFeed() {
        return isDeviceCurrentSupportHalfwayFeed;
    }

    /**
     * This is true only for a positive o_time, so 0 or a negative value gives false.
     */
    public boolean isDeviceTimingHalfwayFeedEnabled() {
        return mDeviceTimingHalfwayFeedTime > 0;
    }

    public boolean isDeviceAutoKeepWarmEnabled() {
        return isDeviceAutoKeepWarmEnabled;
    }

    public boolean isDeviceCoverLock() {
        return isDeviceCoverLock;
    }

    public boolean isDeviceCoverOpen() {
        return isDeviceCoverOpen;
    }

    public boolean isPressCooking() {
        return isPressCooking;
    }

    public boolean isCurrentCookingFunction() {
        return isCurrentCookingFunction;
    }

    public boolean isCurrentCookingRecipe() {
        return isCurrentCookingRecipe;
    }

    /**
     * setData logs this text under the tag EPC_COOK_STATUS after every non-empty parse.
     */
    @Override
    public String toString() {
        return "EPCookStatus{" +
                "mDeviceStatus=" + mDeviceStatus +
                ", mDeviceCurrentCookingStage=" + mDeviceCurrentCookingStage +
                ", mDeviceLastCookingStage=" + mDeviceLastCookingStage +
                ", mDeviceBeforeLastCookingStage=" + mDeviceBeforeLastCookingStage +
                ", mDeviceErrorCode=" + mDeviceErrorCode +
                ", mMenu='" + mMenu + '\'' +
                ", mAllMenuId='" + mAllMenuId + '\'' +
                ", mTaste=" + mTaste +
                ", mDeviceTemp=" + mDeviceTemp +
                ", mDevicePress=" + mDevicePress +
                ", mDeviceScheduleFinishCookingTime=" + mDeviceScheduleFinishCookingTime +
                ", mDeviceCookingTime=" + mDeviceCookingTime +
                ", mDeviceCookingSurplusTime=" + mDeviceCookingSurplusTime +
                ", mDeviceKeepWarmTime=" + mDeviceKeepWarmTime +
                ", mDeviceTimingHalfwayFeedTime=" + mDeviceTimingHalfwayFeedTime +
                ", mDeviceTimingHalfwayFeedSurplusTime=" + mDeviceTimingHalfwayFeedSurplusTime +
                ", mDeviceCookingTipTime=" + mDeviceCookingTipTime +
                ", mDeviceCookingStepCount=" + mDeviceCookingStepCount +
                ", isDeviceCurrentCookingSupportHalfwayFeed=" + isDeviceCurrentCookingSupportHalfwayFeed +
                ", isDeviceCurrentSupportHalfwayFeed=" + isDeviceCurrentSupportHalfwayFeed +
                ", isDeviceAutoKeepWarmEnabled=" + isDeviceAutoKeepWarmEnabled +
                ", isDeviceCoverLock=" + isDeviceCoverLock +
                ", isDeviceCoverOpen=" + isDeviceCoverOpen +
                ", isPressCooking=" + isPressCooking +
                ", isCurrentCookingFunction=" + isCurrentCookingFunction +
                ", isCurrentCookingRecipe=" + isCurrentCookingRecipe +
                '}';
    }
}
