/*
 * Holds the latest status report of one cooking device and turns its raw string fields into
 * numbers and flags. setData unpacks a positional list of strings into the public fields, and the
 * getters re-parse those strings on each call, so results follow the current field values. State
 * predicates combine getStatusCode with the cook mode, phase and weighing type sliced from
 * Recipe_status. Times are rebuilt from two-character parts into minutes or seconds.
 * getCookCountDownTimer picks among several of these times depending on the current state.
 */
package com.fenlalia.core.iot.status;

import com.fenlalia.core.iot.profile.NameProfile;
import com.fenlalia.core.utils.CookUtils;

import java.util.ArrayList;
import java.util.List;

public class IHCookStatus extends CookStatus {
    /**
     * Starts at "-1" so a new instance reads as offline in isOnline until setData fills it.
     */
    public String statusCode = "-1";

    /**
     * Raw report strings, each filled from a fixed list position in setData; the getters below
     * slice and parse them on demand instead of caching numbers.
     */
    public String Recipe_status, cookPhase , phaseCode , menu ,custom_details, t_cook , t_left , t_pre , t_pause , t_clock , e_code , version , temp , c_temp , fire, finish_status;

    public IHCookStatus(String did, String model) {
        super(did, model);
    }

    @Override
    public void setData(List<String> result) {
        super.setData(result);
        // Only lists with more than 15 entries are unpacked; a shorter or null list only resets
        // statusCode to "-1", so the other fields keep the values of the previous report.
        if (result != null && result.size() > 15) {
            statusCode = CookUtils.getListStr(result, 0);
            phaseCode = CookUtils.getListStr(result, 1);
            menu = CookUtils.getListStr(result,2);
            t_cook = CookUtils.getListStr(result,3);
            t_left = CookUtils.getListStr(result,4);
            t_clock=CookUtils.getListStr(result,5);
            t_pre = CookUtils.getListStr(result,6);
            t_pause=CookUtils.getListStr(result,7);
            temp=CookUtils.getListStr(result,8);
            c_temp=CookUtils.getListStr(result,9);
            fire=CookUtils.getListStr(result,10);
            version=CookUtils.getListStr(result,11);
            custom_details=CookUtils.getListStr(result,12);
            cookPhase=CookUtils.getListStr(result,13);
            e_code=CookUtils.getListStr(result,14);
            Recipe_status = CookUtils.getListStr(result,15);
            finish_status = CookUtils.getListStr(result,16);
        } else {
            statusCode = "-1";
        }
    }

    public boolean isRecipeStepStop(){
        return getStatusCode() == 18 ;
    }

    public boolean isCookingFinish(){
        return CookUtils.strToInt(finish_status) == 1;
    }


    public boolean isStandby() {
        // Standby covers idle (1), error (8), sleep (11) and manual weighing (13 with weight type
        // 1); because isWeight also matches 13, a manual-weighing report is both standby and
        // running.
        return 1 == getStatusCode() ||  isManualWeight() || isError() || isSleep();
    }

    public boolean isStandby2() {
        return 1 == getStatusCode();
    }

    public boolean isError() {
        return 8 == getStatusCode();
    }

    public boolean isSleep() {
        return getStatusCode() == 11;
    }

    public boolean isRunning(){
        // Running covers status 2, 4, 9, 10, 12, 13, 14 and 18; status 1, 8 and 11 are not
        // included.
        return isCooking() || getStatusCode() == 4 || isTimeCook() || isPause() || isWeight() || isLockTimer() || isRecipeStepStop();
    }

    public boolean isCooking(){
        return getStatusCode() == 2;
    }

    public boolean isWeight(){
        return getStatusCode() == 13 || getStatusCode() == 14;
    }

    public boolean isPause(){
        return getStatusCode() == 12;
    }

    public boolean isOnline(){
        // Compares the raw string rather than the parsed code, so only the literal "-1" set by the
        // default and by setData means offline.
        return !"-1".equals(statusCode);
    }

    public boolean isManualFire(){
        return getMenuId() == 0;
    }

    public boolean isMoreFire(){
        return getCookType() == 2;
    }

    public boolean isMoreRecipe(){
        return getCookType() == 4;
    }

    public boolean isOneFire(){
        return getCookType() == 1;
    }

    public boolean isTempType(){
        return getCookType() == 3;
    }

    public boolean isHeatingUp(){
        // Heating up means temperature mode (cook type 3) with phase type 24; getTempValue and
        // getCookCountDownTimer both branch on this flag.
        return isTempType() && getPhaseType() == 24;
    }

    public boolean isFireType(){
        return isManualFire() | isMoreFire() | isOneFire();
    }

    public boolean isFireOut(){
        // A zero fire value counts as fire out only when a menu is selected; with menu id 0
        // (manual fire) it is never reported.
        return getFireValue() == 0 && !isManualFire();
    }

    public boolean isTimeCook(){
        return getStatusCode() == 10;
    }

    public boolean isManualWeight(){
        return getStatusCode() == 13 && getWeightType() == 1;
    }

    public boolean isLockTimer(){
        return getStatusCode() == 9;
    }

    public int getWeightType(){
        // Recipe_status packs three two-character fields: characters 0-2 are the cook type, 2-4
        // the phase type and 4-6 the weighing type.
        return CookUtils.hexToInt(CookUtils.subString(Recipe_status,4,6));
    }

    public int getStatusCode() {
        return CookUtils.strToInt(statusCode);
    }

    public int getErrorCode(){
        return CookUtils.strToInt(e_code);
    }

    public int getCookType(){
        return CookUtils.hexToInt(CookUtils.subString(Recipe_status,0,2));
    }

    public int getPhaseType(){
        return CookUtils.hexToInt(CookUtils.subString(Recipe_status,2,4));
    }

    public int getPhase(){
        return CookUtils.hexToInt(CookUtils.subString(phaseCode,0 , 2));
    }

    public int getWeightPhase(){
        return CookUtils.hexToInt(CookUtils.subString(phaseCode,2 , 4));
    }

    public long getPhaseTime(){
        String hour = CookUtils.subString(cookPhase,0,2);
        String minute = CookUtils.subString(cookPhase,2,4);
        String s = CookUtils.subString(cookPhase,4,6);
        // cookPhase is three two-character parts for hours, minutes and seconds; parts decoding to
        // 1, 2 and 3 give 3600 + 120 + 3 = 3723 seconds.
        return CookUtils.hexToInt(hour) * 60 * 60 + CookUtils.hexToInt(minute)* 60 +CookUtils.hexToInt(s) ;
    }

    public int getPreTime(){
        int tPreHour = CookUtils.hexToInt(CookUtils.subString(t_pre,0,2));
        int tPreMinute = CookUtils.hexToInt(CookUtils.subString(t_pre,2,4));
        // Result is in minutes, not seconds: parts decoding to 1 and 30 give 90.
        return tPreHour * 60 + tPreMinute ;
    }

    public int getCookTime(){
        int tCookHour = CookUtils.hexToInt(CookUtils.subString(t_cook,0,2));
        int tCookMinute = CookUtils.hexToInt(CookUtils.subString(t_cook,2,4));
        return tCookHour * 60 + tCookMinute ;
    }

    public long getCookCountDownTimer(){
        int tLeftHour = CookUtils.hexToInt(CookUtils.subString(t_left,0,2));
        int tLeftMinute = CookUtils.hexToInt(CookUtils.subString(t_left,2,4));
        int tLeftSecond = CookUtils.hexToInt(CookUtils.subString(t_left,4,6));
        if (tLeftSecond < 0) {
            tLeftSecond = 0;
        }
        // The countdown source is chosen in order: a paused device with a nonzero clock shows the
        // clock time, temperature mode outside heat-up shows the phase time, timed cooking shows
        // the clock time even when zero, and anything else falls back to t_left in seconds.
        if (getTimingTimer() > 0 && isPause()) {
            return getTimingTimer();
        }
        if (isTempType() && !isHeatingUp()) {
            return getPhaseTime();
        }
        if (getTimingTimer() >= 0 && isTimeCook()) {
            return getTimingTimer();
        }
        return tLeftHour * 60 * 60 + tLeftMinute * 60 + tLeftSecond ;
    }

    public long getTimingTimer(){
        int clockHour = CookUtils.hexToInt(CookUtils.subString(t_clock,0,2));
        int clockMinute = CookUtils.hexToInt(CookUtils.subString(t_clock,2,4));
        int clockSecond = CookUtils.hexToInt(CookUtils.subString(t_clock,4,6));
        return clockHour * 60 * 60 +  clockMinute * 60 + clockSecond;
    }

    public int getFireValue(){
        return CookUtils.hexToInt(fire);
    }


    public int getTempValue(){
        int temp =  CookUtils.hexToInt(CookUtils.subString(c_temp,0,2));
        // Outside heat-up, readings below 100 are divided by 0.9 and rounded up, so 50 becomes 56
        // (55.56 rounded up).
        if (!isHeatingUp() && temp < 100) {
            temp = (int) Math.ceil((temp /0.9f));
        }
        return temp;

    }

    public int getTraTempValue(){
        return CookUtils.hexToInt(CookUtils.subString(c_temp,2,4));
    }

    public int getReadTemp(){
        return CookUtils.hexToInt(temp);
    }

    public long getPauseTime(){
        int minute = CookUtils.hexToInt(CookUtils.subString(t_pause,0,2));
        int second = CookUtils.hexToInt(CookUtils.subString(t_pause,2,4));
        return minute * 60 + second ;
    }

    public int getMenuId(){
        // menu carries the menu id in characters 2-10; the name read by getMenuName starts at
        // index 10.
        return CookUtils.hexToInt(CookUtils.subString(menu,2,10));
    }

    public String getMenuName(){
        String str = "";
        if (menu != null && menu.length() >= 10) {
            str = NameProfile.gbkToString(menu.substring(10, menu.length()));
        }
        return str;
    }

    public List<Integer> getMenuList(){
        List<Integer> list = new ArrayList<>();
        if (custom_details != null) {
            // custom_details is read as 8-character ids; a trailing piece shorter than 8 is
            // dropped, so a 20-character string yields at most two ids.
            int count = custom_details.length() / 8;
            for (int i = 0; i < count; i++) {
                int diff = i * 8;
                int id = CookUtils.hexToInt(CookUtils.subString(custom_details,diff,diff + 8));
                if(id > 0){
                    list.add(id);
                }
            }
        }
        return list;
    }


    @Override
    public String toString() {
        return "IHCookStatus{," + "\n" +
                "  did='" + did + ",\n" +
                "  menuId='" + getMenuId() + ",\n" +
                "  statusCode='" + statusCode + ",\n" +
                "  烹饪阶段='" + getPhase() + "   " + phaseCode + ",\n" +
                "  称重阶段='" + getWeightPhase() + ",\n" +
                "  烹饪时间:" + getCookTime() + " t_cook:" + t_cook + ",\n" +
                "  烹饪倒计时='" + getCookCountDownTimer() + "  t_left: " + t_left + "  t_clock: " + t_clock + ",\n" +
                "  烹饪模式='" + getCookType() + ",\n" +
                "  温度='" + getTempValue() + ",\n" +
                "  当前温度='" + getReadTemp() + ",\n" +
                "  迁移温度='" + getTraTempValue() + ",\n" +
                "  火力='" + getFireValue() + ",\n" +
                "  阶段时间='" + getPhaseTime() + ",\n" +
                "  暂停时长='" + getPauseTime() + ",\n" +
                "  称重模式='" + getWeightType() +
                '}';
    }
}
