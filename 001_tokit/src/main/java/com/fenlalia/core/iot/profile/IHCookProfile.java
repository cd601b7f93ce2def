/*
 * Holds an induction-cooker cooking program as one mutable byte array, with getters and setters
 * that read or change single bytes and bit flags in place. fromData turns a hex string into bytes,
 * using DEF_DATA when the input fails the hex check or is not 320 characters long. The constructor
 * then overwrites the header bytes, callers change fields through the setters, and toHexData turns
 * the same array back into hex. All accessors share that array, so a later setter overwrites an
 * earlier one on shared bytes; for example the fire, temperature and type setters all end up
 * writing data[18]. Durations are kept as separate hour and minute bytes and combined as hour * 60
 * + minute.
 */
package com.fenlalia.core.iot.profile;

import android.util.Log;

import com.fenlalia.core.Constants;
import com.fenlalia.core.utils.CookUtils;

import java.util.Arrays;
import java.util.List;

/**
 * 电磁炉烹饪程序数据，十六进制长度 320（160 字节）
 */
public class IHCookProfile {

    // 电磁炉默认数据
    public static final String DEF_DATA = "030a0900000000800200040000000000000000000000000000000000008000dcb9001414008000dcb9001414008000dcb9001414008000dcb9001414008000dcb9001414008000dcb9001414008000dcb9001414008000dcb9001414008000dcb9001414008000dcb9001414008000dcb9001414008000dcb9001414008000dcb9001414008000dcb9001414008000dcb9001414000000000000000000038c57";
    // 菜谱默认数据
    public static final String DEF_RECIPE_DATA = "03100200000002e2000304000000932d000102020000000000000000008001c8b4011414008001c8b4011414008001c8b4011414008000c8b4001414008000c8b4001414008000c8b4001414008000c8b4001414008000c8b4001414008000c8b4001414008000c8b4001414008000c8b4001414008000c8b4001414008000c8b4001414008000c8b4001414008000c8b400141400000000000000000000371e";


    /**
     * The array given to the constructor is stored by reference and changed in place, so the
     * caller's array changes with every setter.
     */
    private byte[] data;
    private String model;

    /**
     * @param data 十六进制
     * @param model 型号
     * @return IHCookProfile
     */
    public static IHCookProfile fromData(String data, String model){
        // The length is counted in hex characters: 320 characters decode to 160 bytes. Bad input
        // does not raise an error; it is replaced by the default program.
        if(!CookUtils.checkStrIsHexStr(data) || data.length() != 320){
            // 数据无效时使用默认数据
            data = DEF_DATA;
            System.out.print("烹饪程序错误 !=320");
        }
        // The model is only stored here; data[1] changes only through a later setFrom call.
        return new IHCookProfile(CookProfileUtils.stringToBytes(data), model);
    }

    public String toHexData(){
        return CookProfileUtils.toHexData(data);
    }

    /**
     * inFrom runs after the array is stored, so every profile, the default one included, gets its
     * header bytes overwritten. The array needs at least 20 bytes or inFrom throws
     * ArrayIndexOutOfBoundsException.
     */
    public IHCookProfile(byte[] data, String model){
        this.data = data;
        this.model = model;
        inFrom();
    }

    /**
     * Bytes 0, 1 and 19 are forced to fixed values whatever the input held; data[1] starts at 0x10
     * and setFrom may switch it to 0x11.
     */
    protected void inFrom(){
        data[0] = 0x03;
        data[1] = 0x10;
        data[19] = 2;
    }

    // 设置发送地址
    public void setFrom(String model){
        // 不能为空
        if(null == model) return;
        // Only a model listed in Constants.IH_MODELS switches data[1]; any other model leaves the
        // value written by inFrom.
        List<String> models = Arrays.asList(Constants.IH_MODELS);
        if(models.contains(model)){
            // 电磁炉
            data[1] = 0x11;
        }
    }

    // 3 菜单记住的 index
    public int getMenuIndex(){
        // The field comments in this class count bytes from 1, so "3" is data[2] and "4,5,6,7" are
        // data[3] to data[6]. The raw signed byte is returned, so setMenuIndex(200) reads back as
        // -56.
        return data[2];
    }
    public void setMenuIndex(int index){
        // The mask keeps the low 8 bits, so index 256 is stored as 0.
        data[2] = (byte)(index & 0XFF);
    }

    // 4,5,6,7 记忆菜谱Id
    public long getRecipeId(){
        // mergeByte and intToBytes4 must use the same byte order for a recipe id to round-trip
        // through bytes 3 to 6.
        return CookProfileUtils.mergeByte(data[3],data[4],data[5],data[6]);
    }
    public void setRecipeId(long id){
        byte[] src = CookProfileUtils.intToBytes4(id);
        data[3] = src[0];
        data[4] = src[1];
        data[5] = src[2];
        data[6] = src[3];
    }


    // 8 - 记忆菜单
    public boolean isSaveMenu(){
        // data[7] packs independent flags: 0x80 for the remembered menu, 0x40 read by isCanOrder
        // and 0x20 for weighing. Each setter uses |= or &= so that it changes only its own bit.
        return (data[7] & 0X80) == 0X80;
    }
    public void setSaveMenu(boolean save){
        if(save)
            data[7] |= 0X80;
        else
            data[7] &= 0X7f;
    }


    // 9、10 时长的小时、分钟
    // 11、12 最长时长，13、14 最短时长
    public int getDurationHour(){
        // Hour and minute getters return signed bytes, so stored values above 127 read back
        // negative.
        return data[8];
    }
    public void setDurationHour(int hour){
        data[8] = (byte) (hour & 0XFF);
    }
    public int getMaxDurationHour(){
        return data[10];
    }
    public int getMinDurationHour(){
        return data[12];
    }

    public int getMaxDuration(){
        // For example, a max hour byte of 2 and a max minute byte of 30 give 150 minutes.
        return getMaxDurationHour() * 60 + getMaxDurationMinute();
    }

    public int getMinDuration(){
        return getMinDurationHour() * 60 + getMinDurationMinute();
    }

    public int getDuration(){
        return getDurationHour() * 60 + getDurationMinute();
    }



    public int getDurationMinute(){
        return data[9];
    }
    public void setDurationMinute(int minute){
        data[9] = (byte) (minute & 0XFF);
    }
    public int getMaxDurationMinute(){
        return data[11];
    }
    public int getMinDurationMinute(){
        return data[13];
    }


    // 15 最高位为预约标志，低 7 位为预约小时
    public boolean isOrder(){
        // In data[14], bit 7 is the order flag and the low 7 bits hold the order hour; setOrder
        // changes the flag and leaves the hour intact.
        return (data[14] & 0X80) == 0X80;
    }
    // 8
    public boolean isCanOrder(){
        return (data[7] & 0X40) == 0X40;
    }
    public void setOrder(boolean order){
        if(order)
            data[14] |= 0X80;
        else
            data[14] &= 0X7f;
    }
    // 16 最高位为预约后是否保温，低 7 位为预约分钟
    public boolean isOrderKeepWarm(){
        return (data[15] & 0X80) == 0X80;
    }
    public void setOrderKeepWarm(boolean keepWarm){
        if(keepWarm)
            data[15] |= 0X80;
        else
            data[15] &= 0X7f;
    }
    public int getOrderTimeHour(){
        return data[14] & 0X7f;
    }
    public void setOrderTimeHour(int time){
        // The low 7 bits are cleared and then ORed with the new hour, so the flag survives. The
        // hour must stay within 0 to 127, because a value with bit 7 set would also set the flag.
        data[14] &= 0X80;
        data[14] |= (byte)(time & 0XFF);
    }
    public int getOrderTimeMinute(){
        return data[15] & 0X7f;
    }
    // 17、18 预约倒计时的小时、分钟
    public void setOrderCountdownTime(int time){
        // Splits a minute count into hour and minute bytes, so 125 stores 2 and 5.
        data[16] = (byte) (time / 60);
        data[17] = (byte) (time % 60);
    }
    public void setOrderTimeMinute(int time){
        data[15] &= 0X80;
        data[15] |= (byte)(time & 0XFF);
    }


    // 恒温模式：第一步 data[28]-data[35]，第二步 data[36]-data[43]
    public void setAddTemp(int temp, int hour, int minute){
        // These two statements leave data[28] at 0x18.
        data[28] =  0X10;
        data[28] |= 0X08;
        data[29] = (byte) 0x80;
        data[30] = 0X2d;
        data[31] = (byte) temp;
        // 32 超温
        data[32] = (byte) (temp + 20);
        data[33] = 0X46;
        // 第二步的时长
        data[36] = 0X00;
        data[36] |= 0X08;
        // The hour of the second step is stored offset by 0x80, so hour 1 becomes 0x81.
        data[37] = (byte)(hour + 0X80);
        data[38] = (byte)(minute & 0XFF);

        // Below 100 the byte at 40 is temp * 0.9 truncated and data[41] is 10, so 80 gives 72. At
        // 100 or above the byte is the temperature itself and data[41] is 45.
        if(temp < 100){
            data[40] = (byte)(temp * 0.9);
            data[41] = 10;
            Log.d("Status", "温度：" + temp + "  *0.9  " + (temp * 0.9));
        }else{
            data[40] = (byte)temp;
            data[41] = 45;
        }

        // Marks data[18] as mode 3, then sets the overall duration to the hour and minute of the
        // hold step.
        setTempType();

        setDurationHour(hour);
        setDurationMinute(minute);
    }




    // 第 level 步的火力设置，每步 8 字节，从 data[28] 开始
    public void setAddFire(int level,int fire,int hour,int minute){
        // Each step takes 8 bytes starting at data[28]: level 0 covers 28–35 and level 1 covers
        // 36–43. Because the array has 160 bytes, 33 + 8 * level must stay below 160, which limits
        // level to 15.
        int start = level * 8;
        data[28 + start] = 0X00;
        data[28 + start] |= 0x00;
        // 小时以 0x80 为基准
        data[29 + start] = (byte) (hour + 0X80);
        data[30 + start] = (byte) (minute);
        data[33 + start] = (byte) (fire & 0XFF);

        // Level 0 or lower resets the total duration to this step and marks a single stage. A
        // higher level marks multiple stages and adds its hour and minute to the current totals
        // separately, so 0:50 followed by 0:20 stores hour 0 and minute 70. Steps must therefore
        // be set starting from level 0.
        if(level <= 0) {
            setOneFireType();
            setDurationHour(hour);
            setDurationMinute(minute);
        } else {
            // 时间累加
            setMoreFireType();
            int p_hour = getDurationHour();
            int p_minute = getDurationMinute();
            setDurationHour(p_hour + hour);
            setDurationMinute(p_minute + minute);
        }
    }

    public int getFireStepDuration(int level){
        int start = level * 8;
        // The & 0xFF is needed because a byte such as 0x81 is negative in Java. A stored 0x81 with
        // minute 30 gives 60 + 30 = 90.
        int p_hour = (data[29 + start] & 0XFF) - 0X80;
        int p_minute = data[30 + start];
        return p_hour * 60 + p_minute;
    }

    /**
     * setFire_1 to setFire_3 write the same 8-byte layout as setAddFire for levels 0, 1 and 2.
     * They set data[18] but leave the total duration bytes unchanged.
     */
    public void setFire_1(int fire,int hour,int minute){
        data[28] = 0X00;
        data[28] |= 0x00;
        // 第一步
        data[29] = (byte) (hour + 0X80);
        data[30] = (byte) (minute);
        data[33] = (byte) (fire & 0XFF);
        data[18] = 1;
    }

    public void setFire_2(int fire,int hour,int minute){
        data[36] = 0X00;
        data[36] |= 0X00;
        // 第二步
        data[37] = (byte) (hour + 0X80);
        data[38] = (byte) (minute);
        data[41] = (byte) (fire & 0XFF);
        data[18] = 2;
    }

    public void setFire_3(int fire,int hour,int minute){
        data[44] = 0X00;
        data[44] |= 0X00;
        // 第三步
        data[45] = (byte) (hour + 0X80);
        data[46] = (byte) (minute);
        data[49] = (byte) (fire & 0XFF);
        data[18] = 2;
    }


    // 称重模式
    public void setWeigh(boolean weigh){
        // 位置 7
        if(weigh)
            data[7] |= 0X20;
        else
            data[7] &= 0XDF;
    }



    // 类型 data[18]
    public void setRecipeType(){
        // 菜谱模式
        data[18] = 4;
        // Recipe mode also clears the order flag and fixes the menu index at 9.
        setOrder(false);
        setMenuIndex(9);
    }
    public void setFunctionType(){
        // 功能模式
        data[18] = 0;
    }

    public void setTempType(){
        //恒温模式，
        data[18] = 3;
    }

    public void setOneFireType(){
        // 单段火力
        data[18] = 1;
    }public void setMoreFireType(){
        // 多段火力
        data[18] = 2;
    }
}
