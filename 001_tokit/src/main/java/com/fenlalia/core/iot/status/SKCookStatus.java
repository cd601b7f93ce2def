/*
 * Holds the latest status report of a cooking device as fifteen text fields and decodes them only
 * when asked. setData hands the report list to CookStatus first and then copies positions 0 to 14
 * into the public fields. Each getter re-parses its field through CookUtils on every call, so no
 * parsed value is kept. Most state tests compare getStatusCode with one number, so they all follow
 * the single status field.
 */
package com.fenlalia.core.iot.status;

import com.fenlalia.core.iot.profile.NameProfile;
import com.fenlalia.core.utils.CookUtils;

import java.util.List;

/**
 * 数据示例:
 * [01,00000596,000000,354400,000000,000000,0163,00,FF00000000,1FFFFFFF,803100,0201,01,0001,0000,FF0F36]
 * menuId = 00000596;
 * taste => 口味；
 */
public class SKCookStatus extends CookStatus {

    /**
     * Raw status code text. "-1" is its value before any usable report arrives and after a report
     * is rejected, and getStatusCode parses it for every state check.
     */
    public String status = "-1";
    /**
     * getMenuId and getMenuName split this one string at index 10: characters 2 to 10 are read as
     * the id and the rest as the name.
     */
    public String menu; //menu = 2 – 10 菜单编号      menu = 10 –结束  菜单名称 GBK编码转换
    public String t_cook;  // 烧饭设定好时间定时器值 t_cook = 0 –2 小时 t_cook = 2 –4 分
    public String t_left;  //烧饭剩余时间定时器值 Hour : minute :second t_left = 0 –2 小时 t_left = 2 –4 分 t_left = 4 –6 秒
    public String t_kw;  // 保温剩余时间定时器值 Hour : minute : second t_kw = 0 –2 小时 t_kw = 2 –4 分 t_kw = 4 –6 秒
    public String t_pre; //预约时间值 Hour : minute : t_pre = 0 –2 小时 t_pre = 2 –4 分
    public String taste; // 口味
    public String ricekind; // 主食ID
    public String favs; // 副料ID
    public String akw; // 温度满足时间
    public String version;
    public String e_code; // 故障信息
    public String sysFunction;
    public String temp; // 实际内胆温度值
    public String phase; // 烧饭阶段

    public SKCookStatus(String did, String model) {
        super(did, model);
    }

    @Override
    public void setData(List<String> data) {
        // The base class sees the list first, even when it is null or too short and the fields
        // below are left untouched.
        super.setData(data);
        // Fifteen entries (indices 0 to 14) are required. With fewer, only status is reset, and
        // every other field keeps the value from the previous report.
        if (null != data && data.size() > 14) {
            status = data.get(0);
            menu = data.get(1);
            t_cook = data.get(2);
            t_left = data.get(3);
            t_kw = data.get(4);
            t_pre = data.get(5);
            taste = data.get(6);
            ricekind = data.get(7);
            favs = data.get(8);
            akw = data.get(9);
            version = data.get(10);
            e_code = data.get(11);
            sysFunction = data.get(12);
            temp = data.get(13);
            phase = data.get(14);
        } else {
            status = "-1";
        }
    }

    public int getErrorCode() { //  0：正常，可正常工作 !=0: 内胆过热或测温头故障
        return CookUtils.hexToInt(e_code);
    }

    public int getTemp(){
        return CookUtils.hexToInt(temp);
    }

    public int getFavoriteId() { //副料id，烧当前任务选择菜单的id; 清0 表示不选择副料
        return CookUtils.hexToInt(favs);
    }

    public int getRiceId() { //主食id，烧当前任务选择菜单的id; 清0 表示不选择主食
        return CookUtils.hexToInt(ricekind);
    }

    public int getTaste() { // 口味
        return CookUtils.strToInt(taste);

    }

    public int getMenuId() { //des: 菜单编号位于 2 – 10
        return CookUtils.hexToInt(CookUtils.subString(menu, 2, 10));
    }

    public String getMenuName() {
        String result;
        if (menu == null) {
            result = "";
        } else {
            // Everything after the first ten characters is passed to NameProfile.gbkToString. A
            // null menu yields the empty string instead.
            String data = CookUtils.subString(menu, 10, menu.length());
            result = NameProfile.gbkToString(data);
        }
        return result;
    }

    /**
     * Reads t_kw as three two-character fields and returns seconds. For example, "010203" with
     * pairs read as 1, 2 and 3 gives 3600 + 120 + 3 = 3723. The sum is computed in int and then
     * widened to long.
     */
    public long getKeepWarmTime() { //保温剩余时间定时器值 Hour : minute : second
        int hour = CookUtils.hexToInt(CookUtils.subString(t_kw, 0, 2));
        int minute = CookUtils.hexToInt(CookUtils.subString(t_kw, 2, 4));
        int second = CookUtils.hexToInt(CookUtils.subString(t_kw, 4, 6));
        return hour * 60 * 60 + minute * 60 + second;
    }

    /**
     * Unlike the keep-warm and countdown timers, this returns minutes, not seconds. For example,
     * "0102" with pairs read as 1 and 2 gives 62.
     */
    public int getCookTime() { //烧饭设定好时间定时器值 Hour:minute
        int hour = CookUtils.hexToInt(CookUtils.subString(t_cook, 0, 2));
        int minute = CookUtils.hexToInt(CookUtils.subString(t_cook, 2, 4));
        return hour * 60 + minute;
    }

    /**
     * Also returns minutes; any seconds part of t_pre is never read.
     */
    public int getPreTime() { // 预约时间值 Hour : minute   只需要分钟值
        int t_pre_hour = CookUtils.hexToInt(CookUtils.subString(t_pre, 0, 2));
        int t_pre_min = CookUtils.hexToInt(CookUtils.subString(t_pre, 2, 4));
        return t_pre_hour * 60 + t_pre_min;

    }

    /**
     * Remaining cook time in seconds, decoded from t_left the same way getKeepWarmTime decodes
     * t_kw.
     */
    public long getCookCountDownTimer() {
        int t_left_hour = CookUtils.hexToInt(CookUtils.subString(t_left, 0, 2));
        int t_left_min = CookUtils.hexToInt(CookUtils.subString(t_left, 2, 4));
        int t_left_sec = CookUtils.hexToInt(CookUtils.subString(t_left, 4, 6));
        return t_left_hour * 60 * 60 + t_left_min * 60 + t_left_sec;
    }

    /**
     * True for cooking (2), keep-warm (3), pause (11) and appointment (4). Standby, setting,
     * error, timer and sleep codes count as not running.
     */
    public boolean isRunning() {
        return isCooking() || isKeepWarm() || isPause() || isPre();
    }

    public boolean isOnline() {
        return getStatusCode() > 0;
    }

    public boolean isStandby() {
        return getStatusCode() == 1;
    }

    public boolean isCooking() {
        return getStatusCode() == 2;
    }

    public boolean isKeepWarm() {
        return getStatusCode() == 3;
    }

    public boolean isManualKeepWarm() {
        // Manual keep-warm is reported as status 2 with menu id 4, so it also satisfies isCooking
        // and isRunning.
        return isCooking() && getMenuId() == 4;
    }

    public boolean isPre() {
        return getStatusCode() == 4;
    }

    /**
     * Codes 5, 6 and 7 are setting states, and isRunning does not include any of them.
     */
    public boolean isSetTimer() {
        return getStatusCode() == 5;
    }

    public boolean isSetPre() {
        return getStatusCode() == 6;
    }

    public boolean isSetCookTime() {
        return getStatusCode() == 7;
    }

    public boolean isError() {
        return getStatusCode() == 8;
    }

    public boolean isTimer() {
        return getStatusCode() == 9;
    }

    public boolean isSleep(){
        return getStatusCode()==10;
    }

    public boolean isPause() {
        return  getStatusCode() == 11;
    }

    public boolean isTimerPause() {
        return  getStatusCode() == 12;
    }

    public boolean isCookingFinish() { //烧饭完成
        // Does not read status. The phase text must not be "idele", must parse above 10, and the
        // device must not be in keep-warm state 3.
        return !"idele".equals(phase) && CookUtils.strToInt(phase)>10 && !isKeepWarm();
    }

    public boolean isRecipeType() { // 食谱功能
        return "04".equals(sysFunction);
    }

    public boolean isFavorite(int favorite) { //判断当前主副料是否被收藏
        // Compares the side-ingredient id decoded from favs with the given id; no other field is
        // consulted.
        int favId = CookUtils.hexToInt(favs);
        return favId == favorite;

    }

    public int getStatusCode() {
        return CookUtils.strToInt(status);
    }

    @Override
    public String toString() {
        return "SKCookStatus{" + "\n" +
                " menuName:" + getMenuName() + "\n" +
                " status:" + status + "\n" +
                " t_left:" + t_left + "  Second:" + getCookCountDownTimer() + "\n" +
                " taste:" + taste + "\n" +
                " favs:" + favs + "\n" +
                " phase:" + phase + "\n" +
                '}';
    }
}
