/*
 * Holds one cooker report and derives state flags, times, menu data and cover indexes from its raw
 * strings. setData copies a positional list into the public fields, and the getters re-parse those
 * strings on every call. Most status predicates test one value of getStatusCode, while isRunning,
 * isCookingFinish and isManualKeepWarm combine them with other states, the finish flag or the menu
 * id. Time getters return seconds or minutes depending on the field, as noted at each.
 */
package com.fenlalia.core.iot.status;

import com.fenlalia.core.iot.profile.NameProfile;
import com.fenlalia.core.utils.CookUtils;

import java.util.ArrayList;
import java.util.List;

public class KCookStatus extends CookStatus {
    /**
     * Starts at "-1" and is reset to it by setData whenever a short or null list arrives.
     */
    public String status = "-1";

    public String version, menu, t_cook, t_left, t_kw, t_pre, coverInfo, taste, ricekind, akw, temp, e_code, custom_details, sysFunction, finish_status;

    public KCookStatus(String did, String model) {
        super(did, model);
    }

    @Override
    public void setData(List<String> result) {
        super.setData(result);

        // At least 15 entries are required; indices 0-14 are read with List.get, which stays in
        // range once size exceeds 14, while index 15, which a 15-entry list lacks, is read through
        // CookUtils.getListStr.
        if (result != null && result.size() > 14) {
            status = result.get(0);
            menu = result.get(1);
            t_cook = result.get(2);
            t_left = result.get(3);
            t_kw = result.get(4);
            t_pre = result.get(5);
            taste = result.get(6);
            ricekind = result.get(7);
            temp = result.get(8);
            akw = result.get(9);
            version = result.get(10);
            e_code = result.get(11);
            coverInfo = result.get(12);
            custom_details = result.get(13);
            sysFunction = result.get(14);
            finish_status = CookUtils.getListStr(result, 15);
        } else {
            // Only status is reset here; the other fields keep the previous report's values.
            status = "-1";
        }
    }

    public int getErrorCode() {
        // The error code goes through hexToInt here, while getTaste and getStatusCode use
        // strToInt.
        return CookUtils.hexToInt(e_code);
    }


    /**
     * 返回十进制，
     *
     * @return
     */
    public int getTemp() {
        return CookUtils.hexToInt(temp);
    }


    /**
     * 获得米种id，十进制
     *
     * @return
     */
    public int getRiceId() {
        return CookUtils.hexToInt(ricekind);
    }


    /**
     * 口感
     *
     * @return
     */
    public int getTaste() {
        return CookUtils.strToInt(taste);
    }


    /**
     * 获得菜单id，十进制
     *
     * @return
     */
    public int getMenuId() {
        return CookUtils.hexToInt(CookUtils.subString(menu, 2, 10));
    }

    /**
     * 名称 gbk -> String
     *
     * @return
     */
    public String getMenuName() {
        String str = "";
        try {
            // menu.length() is evaluated before the call, so a null menu throws
            // NullPointerException here; the catch prints it and the method returns the empty
            // string.
            str = NameProfile.gbkToString(CookUtils.subString(menu, 10, menu.length()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return String.valueOf(str);
    }

    /**
     * 保温剩余时间
     *
     * @return
     */
    public long getKeepWarmTime() {
        int hour = CookUtils.hexToInt(CookUtils.subString(t_kw, 0, 2));
        int minute = CookUtils.hexToInt(CookUtils.subString(t_kw, 2, 4));
        int second = CookUtils.hexToInt(CookUtils.subString(t_kw, 4, 6));
        // Seconds: parts decoding to 0, 10 and 5 give 605.
        return hour * 60 * 60 + minute * 60 + second;
    }


    /**
     * 煮饭时间，总共时间
     *
     * @return
     */
    public int getCookTime() {
        int hour = CookUtils.hexToInt(CookUtils.subString(t_cook, 0, 2));
        int minute = CookUtils.hexToInt(CookUtils.subString(t_cook, 2, 4));
        // Minutes, not seconds: parts decoding to 1 and 20 give 80.
        return hour * 60 + minute;

    }


    /**
     * 预制时间。总共时间
     *
     * @return
     */
    public int getPreTime() {
        int tPreHour = CookUtils.hexToInt(CookUtils.subString(t_pre, 0, 2));
        int tPreMinute = CookUtils.hexToInt(CookUtils.subString(t_pre, 2, 4));
        return tPreHour * 60 + tPreMinute;
    }


    /**
     * 煮饭剩余时间
     *
     * @return 单位 秒
     */
    public long getCookCountDownTimer() {
        int tLeftHour = CookUtils.hexToInt(CookUtils.subString(t_left, 0, 2));
        int tLeftMinute = CookUtils.hexToInt(CookUtils.subString(t_left, 2, 4));
        int tLeftSecond = CookUtils.hexToInt(CookUtils.subString(t_left, 4, 6));
        return tLeftHour * 60 * 60 + tLeftMinute * 60 + tLeftSecond;
    }


    /**
     * 运行中
     *
     * @return
     */
    public boolean isRunning() {
        // Covers status 2, 3, 4 and 11; the timer states 9 and 12 and the setting states 5-7 are
        // not counted.
        return isCooking() || isKeepWarm() || isPause() || isPre();
    }

    /**
     * 在线
     *
     * @return
     */
    public boolean isOnline() {
        // Online for any positive parsed status code.
        return getStatusCode() > 0;
    }

    /**
     * 待机中
     *
     * @return
     */
    public boolean isStandby() {
        return getStatusCode() == 1;
    }

    /**
     * 煮饭
     *
     * @return
     */
    public boolean isCooking() {
        return getStatusCode() == 2;
    }

    /**
     * 保温
     *
     * @return
     */
    public boolean isKeepWarm() {
        return getStatusCode() == 3;
    }

    /**
     * 手动保温
     *
     * @return
     */
    public boolean isManualKeepWarm() {
        // Matches menu id 4 while status is 2, not the keep-warm status 3 tested by isKeepWarm.
        return getMenuId() == 4 && isCooking();
    }


    /**
     * 预热
     *
     * @return
     */
    public boolean isPre() {
        return getStatusCode() == 4;
    }

    /**
     * 定时
     *
     * @return
     */
    public boolean isSetTimer() {
        return getStatusCode() == 5;
    }

    /**
     * 设置预热
     *
     * @return
     */
    public boolean isSetPre() {
        return getStatusCode() == 6;
    }


    /**
     * 设置煮饭时间
     *
     * @return
     */
    public boolean isSetCookTime() {
        return getStatusCode() == 7;
    }

    /**
     * 故障
     *
     * @return
     */
    public boolean isError() {
        return getStatusCode() == 8;
    }

    /**
     * 定时煮饭
     *
     * @return
     */
    public boolean isTimer() {
        return getStatusCode() == 9;
    }

    /**
     * 睡眠
     *
     * @return
     */
    public boolean isSleep() {
        return getStatusCode() == 10;
    }

    /**
     * 暂停
     *
     * @return
     */
    public boolean isPause() {
        return getStatusCode() == 11;
    }

    /**
     * 定时暂停
     *
     * @return
     */
    public boolean isTimerPause() {
        return getStatusCode() == 12;
    }

    /**
     * 煮饭完成
     *
     * @return
     */
    public boolean isCookingFinish() {
        // The finish flag alone is not enough; the status must also be standby (1).
        return CookUtils.strToInt(finish_status) == 1 && isStandby();
    }

    public int getStatusCode() {
        return CookUtils.strToInt(status);
    }

    public boolean isRecipeType() {
        // Compares the raw string, so only the exact text "04" matches; "4" does not.
        return "04".equals(sysFunction);
    }

    public int getCoverIndex(boolean isRice) {
        // The boolean picks between two lookup tables over the same cover type; see the private
        // methods below.
        return isRice ? getRiceCoverIndex() : getCoverIndex();
    }

    private int getCoverIndex() {
        int index = 0;
        // Cover types map in pairs to an index: 5-6 give 1, 8-9 give 2, 11-12 give 3, and any
        // other value, including 2 and 3, gives 0.
        switch (getCoverType()) {
            case 5:
            case 6:
                index = 1;
                break;
            case 8:
            case 9:
                index = 2;
                break;
            case 11:
            case 12:
                index = 3;
                break;

        }
        return index;
    }

    private int getRiceCoverIndex() {
        int index = 0;
        // The rice table adds 2-3 as index 1 and shifts the rest up by one, so cover type 5 gives
        // 2 here but 1 in getCoverIndex().
        switch (getCoverType()) {
            case 2:
            case 3:
                index = 1;
                break;
            case 5:
            case 6:
                index = 2;
                break;
            case 8:
            case 9:
                index = 3;
                break;
            case 11:
            case 12:
                index = 4;
                break;

        }
        return index;
    }

    public int getCoverType() {
        return CookUtils.hexToInt(coverInfo);
    }


    public List<Integer> getMenuList() {
        List<Integer> list = new ArrayList<>();
        if (custom_details != null) {
            // Same decoding as getMenuList in the other status types: 8-character ids, any shorter
            // tail ignored, ids of zero or below skipped; 16 characters give at most two ids.
            int count = custom_details.length() / 8;
            for (int i = 0; i < count; i++) {
                int diff = i * 8;
                int id = CookUtils.hexToInt(CookUtils.subString(custom_details, diff, diff + 8));
                if (id > 0) {
                    list.add(id);
                }
            }
        }
        return list;
    }


    @Override
    public String toString() {
        // Prints parsed values, except finish_status, which is shown raw.
        return "KCookStatus{\n" +
                " status:" + getStatusCode() + "\n" +
                " 名称:" + getMenuName() + "\n" +
                " id:" + getMenuId() + "\n" +
                " 倒计时:" + getCookCountDownTimer() + "\n" +
                " 口感:" + getTaste() + "\n" +
                " 米种:" + getRiceId() + "\n" +
                " coverInfo:" + getCoverType() + "\n" +
                " Temp:" + getTemp() + "\n" +
                " finish_status:" + finish_status + "\n" +
                '}';
    }
}
