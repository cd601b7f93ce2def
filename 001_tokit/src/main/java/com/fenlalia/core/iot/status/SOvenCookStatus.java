/*
 * Decodes the status report of an oven-type cooker into text fields and answers state, error, mode
 * and timer questions from them. setData passes the whole list to CookStatus and then copies
 * positions 0 to 13. Each getter re-parses its field through CookUtils on every call. Status,
 * phase, error code, door, mode and finish flag go through strToInt, while temperatures, menu id,
 * timers and adjust_time go through hexToInt. The STATUS_ constants name the codes that
 * getStatusCode is compared against.
 */
package com.fenlalia.core.iot.status;

import com.fenlalia.core.iot.profile.NameProfile;
import com.fenlalia.core.utils.CookUtils;

import java.util.ArrayList;
import java.util.List;

public class SOvenCookStatus extends CookStatus {

    /** 状态码 **/
    public static final int STATUS_SLEEP = 1;
    /**
     * Status codes run from 1 to 12. DEVICE_ERROR (3) is checked by both isCookError and
     * deviceError.
     */
    public static final int STATUS_STANDBY = 2;
    public static final int STATUS_DEVICE_ERROR = 3;
    public static final int STATUS_PRE = 4;
    public static final int STATUS_COOKING = 5;
    public static final int STATUS_OPEN_DOOR_DOWN_TEMP = 6;
    public static final int STATUS_DOWN_TEMP = 7;
    public static final int STATUS_DOWN_TEMP_FINISH = 8;
    public static final int STATUS_DOWN_TEMP_FINISH_CONTINUE = 9;
    public static final int STATUS_OPEN_DOOR = 10;
    public static final int STATUS_CLOSE_DOOR = 11;
    public static final int STATUS_OPEN_DOOR_UNEXPECTED = 12;


    /**
     * Raw status text. "-1" marks that no usable report has been received, and isOnline tests it
     * as text rather than as a parsed number.
     */
    public String status = "-1";
    /**
     * Filled in list order from index 1: menu, Phase, temper_center, phase_time, t_pause, t_pre,
     * e_code, t_cook, temper_aim, cook_type and finish_status. door comes from index 12 and
     * adjust_time from index 13, the reverse of their declared order.
     */
    public String menu, Phase, temper_center, phase_time, t_pause, t_pre, e_code, t_cook,
            temper_aim, cook_type, finish_status, adjust_time, door;



    public SOvenCookStatus(String did, String model) {
        super(did, model);
    }

    @Override
    public void setData(List<String> data) {
        super.setData(data);
        // Fourteen entries (indices 0 to 13) are required. Otherwise only status is reset to "-1",
        // and the other fields keep the previous report's values.
        if (data != null && data.size() >= 14) {
            status = data.get(0);
            menu = data.get(1);
            Phase = data.get(2);
            temper_center = data.get(3);
            phase_time = data.get(4);
            t_pause = data.get(5);
            t_pre = data.get(6);
            e_code = data.get(7);
            t_cook = data.get(8);
            temper_aim = data.get(9);
            cook_type = data.get(10);
            finish_status = data.get(11);
            door = data.get(12);
            adjust_time = data.get(13);
        } else {
            status = "-1";
        }

    }

    public boolean isStandBy() {
        return STATUS_STANDBY == getStatusCode();
    }

    public boolean isSleep() {
        return STATUS_SLEEP == getStatusCode();
    }

    public boolean isRunning() {
        // Any positive code other than sleep (1), standby (2) and device error (3) counts as
        // running. This includes appointment, cooking, the pressure cool-down states and the door
        // states (4 to 12).
        return getStatusCode() > 0 && !isStandBy() && !isSleep() && !deviceError();
    }

    public boolean isCooking() {
        return STATUS_COOKING == getStatusCode();
    }

    //压力降温-请开门
    public boolean pleaseDownTemp() {
        return  STATUS_OPEN_DOOR_DOWN_TEMP == getStatusCode();
    }

    //降温结束
    public boolean downTempFinish() {
        return  STATUS_DOWN_TEMP_FINISH == getStatusCode();
    }

    //降温结束后继续
    public boolean downTempFinishContinue() {
        return  STATUS_DOWN_TEMP_FINISH_CONTINUE == getStatusCode();
    }

    //请开门
    public boolean pleaseOpenDoor() {
        return STATUS_OPEN_DOOR == getStatusCode();
    }

    //关门
    public boolean closeDoor() {
        return STATUS_CLOSE_DOOR == getStatusCode();
    }

    //开门错误
    public boolean openDoorError() {
        return STATUS_OPEN_DOOR_UNEXPECTED == getStatusCode(); // 12
    }

    //烹饪错误
    public boolean isCookError() {
        return STATUS_DEVICE_ERROR == getStatusCode();
    }

    //压力降温
    public boolean isDownTemp() {
        return  STATUS_DOWN_TEMP == getStatusCode();
    }


    //预约状态
    public boolean isPre() {
        return  STATUS_PRE == getStatusCode();
    }

    //设备故障不可用
    public boolean deviceError(){
        return STATUS_DEVICE_ERROR==getStatusCode();
    }

    public int getAjustTime() {
        return CookUtils.hexToInt(adjust_time);
    }

    public boolean isOnline() {
        return !"-1".equals(status);
    }

    public int getStatusCode() {
        return CookUtils.strToInt(status);
    }

    public int getPhaseCode() {
        return CookUtils.strToInt(Phase);
    }

    public int getErrorCode() {
        return CookUtils.strToInt(e_code);
    }

    /**
     * e_code is read with strToInt, not hexToInt. Codes 2, 3 and 4 select the thermostat, message
     * and high-temperature faults tested here.
     */
    public boolean isThermostatError() {
        return 2 == getErrorCode();
    }

    public boolean isMessageError() {
        return 3 == getErrorCode();
    }

    public boolean isHighTempError() {
        return 4 == getErrorCode();
    }

    public List<Integer> getMenuList() {
        return new ArrayList<>();
    }

    public boolean isDoor() { //0 未开门， 1 开门
        return 1 == CookUtils.strToInt(door);
    }

    public int getCookType() { //00 无烹饪模式； 01 精烧； 02 速烧； 03 菜谱
        return CookUtils.strToInt(cook_type);
    }

    public boolean isRecipeCook() {
        return getCookType() == 3;
    }

    public boolean isMoreCook() {
        return getCookType() == 2;
    }

    public boolean isOneCook() {
        return getCookType() == 1;
    }

    /**
     * Matches mode 0, which the mode list beside getCookType describes as no cooking mode. Mode 4,
     * tested by isManualCook, is not in that list.
     */
    public boolean isOfficialCook() { //菜谱类型
        return getCookType() == 0;
    }

    public boolean isManualCook() { // 手动
        return getCookType() == 4;
    }


    public boolean isCookFinish() { // 烧饭状态完成, 00 进行中（默认）； 01 完成
        return 1 == CookUtils.strToInt(finish_status);
    }

    public int getTempCentre() { //中央温度值
        return CookUtils.hexToInt(temper_center);
    }

    public int getTempAim() {
        return CookUtils.hexToInt(temper_aim); //目标温度
    }

    /**
     * Returns seconds from three two-character hex pairs. For example, pairs read as 0, 5 and 30
     * give 0 + 300 + 30 = 330.
     */
    public long getPhaseTime() { //阶段时间（0 –2）小时（2 –4）分钟（4 –6）秒
        int hour = CookUtils.hexToInt(CookUtils.subString(phase_time, 0, 2));
        int minute = CookUtils.hexToInt(CookUtils.subString(phase_time, 2, 4));
        int second = CookUtils.hexToInt(CookUtils.subString(phase_time, 4, 6));
        return hour * 60 * 60 + minute * 60 + second;
    }

    /**
     * Uses the same hour, minute and second layout as getPhaseTime and also returns seconds, read
     * from t_cook.
     */
    public long getCookTime() { //烹饪定时
        int hour = CookUtils.hexToInt(CookUtils.subString(t_cook, 0, 2));
        int minute = CookUtils.hexToInt(CookUtils.subString(t_cook, 2, 4));
        int second = CookUtils.hexToInt(CookUtils.subString(t_cook, 4, 6));
        return hour * 60 * 60 + minute * 60 + second;
    }

    /**
     * Only four characters are read, minutes then seconds. Pairs read as 2 and 15 give 120 + 15 =
     * 135 seconds.
     */
    public long getPauseTime() { //倒计时停机后待机时间（0 –2）分钟（2 –4）秒
        int minute = CookUtils.hexToInt(CookUtils.subString(t_pause, 0, 2));
        int second = CookUtils.hexToInt(CookUtils.subString(t_pause, 2, 4));
        return minute * 60 + second;
    }

    /**
     * Unlike the other oven timers, this returns minutes. Pairs read as 1 and 30 give 90.
     */
    public long getPreTime() { //预约时间（0 –2）小时（2 –4）分钟
        int hour = CookUtils.hexToInt(CookUtils.subString(t_pre, 0, 2));
        int minute = CookUtils.hexToInt(CookUtils.subString(t_pre, 2, 4));
        return hour * 60 + minute;
    }

    public String getMenuName() {
        String result="";
        if(menu!=null) {
            // The name starts after the first ten characters of menu, the same boundary where
            // getMenuId's slice of characters 2 to 10 ends.
            String data = CookUtils.subString(menu, 10, menu.length());
            result = String.valueOf(NameProfile.gbkToString(data));
        }
        return result;
    }

    @Override
    public String toString() {
        // Each value shown is re-parsed through its getter at call time, and did comes from
        // CookStatus.
        return "SOvenCookStatus{" +
                ",  did=" + did +
                ",  menuId=" + getMenuId() +
                ",  name=" + getMenuName() +
                ",  statusCode=" + getStatusCode() +
                ",  烹饪阶段=" + getPhaseCode() +
                ",  t_cook:" + getCookTime() +
                ",  烹饪模式=" + getCookType() +
                ",  温度=" + getTempAim() +
                ",  当前温度=" + getTempCentre() +
                ",  阶段时间=" + getPhaseTime() +
                ",  倒计时时间=" + getPauseTime() +
                ",  finish_status=" + isCookFinish() +
                ",  e_code=" + getErrorCode() +
                ",  预约时间=" + getPreTime() +
                ",  是否开门=" + isDoor() +
                '}';
    }

    public int getMenuId() { //菜单编号位于 2 – 10
        return CookUtils.hexToInt(CookUtils.subString(menu, 2, 10));
    }
}
