/*
 * Holds one oven report and exposes its state, cook mode, times, menu and custom recipe ids.
 * setData copies fifteen positional strings into package-private fields, and the getters re-parse
 * them on demand. getStatusCode feeds a set of single-value predicates, which isRunning and
 * isAddStepPhase group into wider state sets. Countdown getters rebuild seconds from hour, minute
 * and second parts, while getTimeTotal parses its field whole.
 */
package com.fenlalia.core.iot.status;

import com.fenlalia.core.iot.profile.NameProfile;
import com.fenlalia.core.utils.CookUtils;

import java.util.ArrayList;
import java.util.List;

public class OvenCookStatus extends CookStatus {
    /**
     * Package-private raw strings, one per list position 0-14 in setData; callers outside this
     * package go through the getters.
     */
    String status;
    String menu;
    String cook_type;
    String cook_method;
    String cook_timeleft;
    String cook_timetotal;
    String status_timeleft;
    String temp_above;
    String temp_centre;
    String temp_bottom;
    String cook_phase;
    String e_code;
    String door;
    String cook_finish;
    String custom_details;

    public OvenCookStatus(String did, String model) {
        super(did, model);
    }

    @Override
    public void setData(List<String> result) {
        super.setData(result);
        // Unlike the other status types there is no size check: a non-null list of any length is
        // read at positions 0-14 through CookUtils.getListStr, and a null list only resets status,
        // leaving the rest from the previous report.
        if (result == null) {
            status = "-1";
        } else {
            status = CookUtils.getListStr(result, 0);
            menu = CookUtils.getListStr(result, 1);
            cook_type = CookUtils.getListStr(result, 2);
            cook_method = CookUtils.getListStr(result, 3);
            cook_timeleft = CookUtils.getListStr(result, 4);
            cook_timetotal = CookUtils.getListStr(result, 5);
            status_timeleft = CookUtils.getListStr(result, 6);
            temp_above = CookUtils.getListStr(result, 7);
            temp_centre = CookUtils.getListStr(result, 8);
            temp_bottom = CookUtils.getListStr(result, 9);
            cook_phase = CookUtils.getListStr(result, 10);
            e_code = CookUtils.getListStr(result, 11);
            door = CookUtils.getListStr(result, 12);
            cook_finish = CookUtils.getListStr(result, 13);
            custom_details = CookUtils.getListStr(result, 14);

        }
    }

    public boolean isAddStepPhase() {
        // Groups status 2, 6, 7, 12, 15, 16, 17 and 18; the preheating states 3-5, cooling (14)
        // and 19 are left out, unlike isRunning.
        return isCooking() || isPreheatFinish() || isCoolFinish()
                || isPause() || isUnpackRefill() || isClosedRefillFinish()
                || isUnpackPause() || isCloseContinue();
    }

    public boolean isCookingFinish(){
        return CookUtils.strToInt(cook_finish) == 1;
    }

    public boolean isDoorOpen() {
        return CookUtils.strToInt(door) == 1;
    }

    public List<Integer> getMenuList() {
        List<Integer> list = new ArrayList<>();
        if (custom_details != null) {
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

    public int getTempCentre() {
        return CookUtils.hexToInt(temp_centre);
    }

    public int getTimeTotal(){
        // The whole field is parsed as one number, unlike getCountDownTimer, which splits hours,
        // minutes and seconds.
        return CookUtils.hexToInt(cook_timetotal);
    }

    public long getCountDownTimer() {
        int h = CookUtils.hexToInt(CookUtils.subString(cook_timeleft, 0, 2));
        int m = CookUtils.hexToInt(CookUtils.subString(cook_timeleft, 2, 4));
        int s = CookUtils.hexToInt(CookUtils.subString(cook_timeleft, 4, 6));
        // cook_timeleft parts decoding to 1, 0 and 30 give 3630 seconds.
        return h * 60 * 60 + m * 60 + s;
    }

    public long getPauseDownTimer() {
        int h = CookUtils.hexToInt(CookUtils.subString(status_timeleft, 0, 2));
        int m = CookUtils.hexToInt(CookUtils.subString(status_timeleft, 2, 4));
        int s = CookUtils.hexToInt(CookUtils.subString(status_timeleft, 4, 6));
        // Same hour, minute and second layout, read from status_timeleft instead.
        return h * 60 * 60 + m * 60 + s;
    }

    public int getCookPhase() {
        return CookUtils.strToInt(cook_phase);
    }

    public boolean isRecipeCook() {
        return getCookType() == 4;
    }

    public boolean isMoreCook() {
        return getCookType() == 3;
    }

    public boolean isOneCook() {
        return getCookType() == 2;
    }

    public boolean isOfficialCook() {
        return getCookType() == 1;
    }

    public boolean isManualCook() {
        return getCookType() == 0;
    }

    public int getCookType() {
        // cook_type goes through strToInt, while the menu id uses hexToInt; values 0-4 map to the
        // five cook-type checks above.
        return CookUtils.strToInt(cook_type);
    }

    public int getHeatType() {
        return CookUtils.strToInt(cook_method);
    }

    public boolean isRunning() {
        // Running is every status from 2 to 7, plus 12 and 14 to 19; standby (1), the setting
        // states 8 and 9, error (10), shutdown (11) and finish (13) are excluded.
        return isPreheating() || isPreheatPause() || isPreheatFinish() || isCooking()
                || isPause() || isUnpackCooling() || isPreheatCooling() || isCoolFinish() ||
                isUnpackPause() || isCloseContinue() || isUnpackRefill() || isClosedRefillFinish()
                || isPreheatOpenDooor();
    }

    public int getMenuId() {
        // The menu id sits in characters 2-10 of menu; the name follows from index 10.
        return CookUtils.hexToInt(CookUtils.subString(menu, 2, 10));
    }

    public String getMenuName() {
        String str = "";
        try {
            // A null menu throws at menu.length(); the catch prints it.
            str = NameProfile.gbkToString(CookUtils.subString(menu, 10, menu.length()));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Returning from finally discards any exception still pending, so this method returns
            // the empty string on failure instead of throwing.
            return String.valueOf(str);
        }
    }


    public boolean isPreheatOpenDooor(){
        return getStatusCode() == 19;
    }


    public boolean isCloseContinue() {
        return getStatusCode() == 18;
    }

    public boolean isUnpackPause() {
        return getStatusCode() == 17;
    }

    public boolean isClosedRefillFinish() {
        return getStatusCode() == 16;
    }

    public boolean isUnpackRefill() {
        return getStatusCode() == 15;
    }

    public boolean isUnpackCooling() {
        return getStatusCode() == 14;
    }

    public boolean isFinish() {
        return getStatusCode() == 13;
    }

    public boolean isPause() {
        return getStatusCode() == 12;
    }

    public boolean isShutdown() {
        return getStatusCode() == 11;
    }

    public boolean isError() {
        return getStatusCode() == 10;
    }

    public boolean isSetCookTime() {
        return getStatusCode() == 9;
    }

    public boolean isSetCookTemp() {
        return getStatusCode() == 8;
    }

    public boolean isCoolFinish() {
        return getStatusCode() == 7;
    }

    public boolean isPreheatFinish() {
        return getStatusCode() == 6;
    }

    public boolean isPreheatPause() {
        return getStatusCode() == 5;
    }

    public boolean isPreheatCooling() {
        return getStatusCode() == 4;
    }

    public boolean isPreheating() {
        return getStatusCode() == 3;
    }

    public boolean isCooking() {
        return getStatusCode() == 2;
    }

    public boolean isStandby() {
        return getStatusCode() == 1;
    }

    public boolean isOnline() {
        // Online for any positive status code, the same rule as KCookStatus.
        return getStatusCode() > 0;
    }

    public int getStatusCode() {
        return CookUtils.strToInt(status);
    }

    @Override
    public String toString() {
        // Shows the raw status string but parsed values for the other entries.
        return "OvenCookStatus{" + "\n" +
                " status:" + status + "\n" +
                " menuName:" + getMenuName() + "\n" +
                " menuId:" + getMenuId() + "\n" +
                " 总时间:" + getTimeTotal() + "\n" +
                " 倒计时："+getCountDownTimer()+"\n"+
                " 阶段：" + getCookPhase() + "\n"+
                " 烹饪类型：" + getCookType() + "\n"+
                " }";
    }
}
