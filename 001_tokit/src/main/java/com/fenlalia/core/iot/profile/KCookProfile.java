/*
 * Holds a rice-cooker cooking program as one mutable byte array, with the same life cycle as
 * IHCookProfile. fromData accepts a hex string of 266 characters, otherwise DEF_DATA; the
 * constructor then overwrites the header bytes, setters change bytes and bit flags in place, and
 * toHexData serializes the array. data[7] packs three independent flags (0x80, 0x40 and 0x20).
 * data[14] and data[15] each hold a flag in bit 7 and the order hour or minute in the low 7 bits,
 * so every setter touches only its own bits.
 */
package com.fenlalia.core.iot.profile;

import com.fenlalia.core.utils.CookUtils;

/**
 * 饭锅烹饪程序数据，十六进制长度 266（133 字节）
 */
public class KCookProfile {
    // 默认数据
    public static final String DEF_DATA = "01100100000001e101000400000000800000000000aa0000000000000000052d0a0f3c0a1e91ff820e01ff05ff78826eff10ff786e02690f0fff826eff691000ff826eff69100069ff55ff00500069030103690000085a020000af006b0401036c0000095a04000119006e0701046f00000a5a0401ffff00700801047100000c5a0401d2ea";

    public static final String COVER_RICE = "01100100000001e101000000000000800000000000aa00070604020000000500069030103690000085a020000af006b0401036c0000095a04000119006e0701046f00000a5a0401ffff00700801047100000c5a0401052d0a0f3c0a1e91ff820e01ff05ff78826eff10ff786e02690f0fff826eff691000ff826eff69100069ff55ffd2ea";

    public static final String COVER_DEF = "01100300000003e2011e0400002800800000000000aa00003C321E000000018255280601003c00000000000001b855280601004600000000000001e056280600004b000000000000ffff57280600005000000000000000280a0082001e914e730e01001e82ff736e0610ff756e02690a1e75826e0469100f75826e0469100069005a00f9a1";


    /**
     * Stored by reference and changed in place, so the caller's array sees every change.
     */
    private byte[] data;
    private String model;

    /**
     * @param data 十六进制
     * @param model 型号
     * @return KCookProfile
     */
    public static KCookProfile fromData(String data, String model){
        // 266 hex characters are 133 bytes; bad input falls back to the default program silently.
        if(!CookUtils.checkStrIsHexStr(data) || data.length() != 266){
            // 数据无效时使用默认数据
            data = DEF_DATA;
            System.out.print("烹饪程序错误 !=266");
        }
        return new KCookProfile(CookProfileUtils.stringToBytes(data), model);
    }

    public String toHexData(){
        return CookProfileUtils.toHexData(data);
    }

    public KCookProfile(byte[] data, String model){
        this.data = data;
        this.model = model;
        inFrom();
    }

    /**
     * Bytes 0, 1 and 20 are overwritten on every construction, so the array needs at least 21
     * bytes. Byte numbers in this class's comments are array indices counted from 0.
     */
    protected void inFrom(){
        data[0] = 0x01;
        data[1] = 0x10;
        data[20] = 2;
    }


    public int getMinDuration(){
        // For example, a minimum hour byte of 1 and minute byte of 15 give 75 minutes.
        return getMinDurationHour() * 60 + getMinDurationMinute();
    }


    public int getDuration(){
        return getDurationHour() * 60 + getDurationMinute();
    }


    public int getMaxDuration(){
        return getMaxDurationHour() * 60 + getMaxDurationMinute();
    }

    public int getDurationHour(){
        // Signed byte reads, so stored values above 127 come back negative.
        return data[8];
    }
    public int getMaxDurationHour(){
        return data[10];
    }
    public int getMinDurationHour(){
        return data[12];
    }
    public void setDurationHour(int hour){
        data[8] = (byte) (hour & 0XFF);
    }

    public int getDurationMinute(){
        return data[9];
    }
    public int getMaxDurationMinute(){
        return data[11];
    }
    public int getMinDurationMinute(){
        return data[13];
    }
    public void setDurationMinute(int minute){
        data[9] = (byte) (minute & 0XFF);
    }


    // 7
    // 记忆菜单
    public void setSaveMenu(boolean menu){
        if (menu)
            data[7] |= 0X80;
        else
            data[7] &= 0X7F;
    }
    public boolean isSaveMenu(){
        return (data[7] & 0X80) == 0X80;
    }

    // 是否可以预约
    public boolean isCanOrder(){
        return (data[7] & 0X40) == 0X40;
    }

    // 可以进行预约
    public void setCanOrder(boolean order){
        // 0xBF clears only bit 0x40, and 0xDF below clears only 0x20, so the other flags in
        // data[7] stay as they were.
        if (order)
            data[7] |= 0X40;
        else
            data[7] &= 0XBF;
    }

    // 允许自动保温功能
    public boolean isCanAutoKeepWarm(){
        return (data[7] & 0X20) == 0X20;
    }
    public void setCanAutoKeepWarm(boolean keep){
        if (keep)
            data[7] |= 0X20;
        else
            data[7] &= 0XDF;
    }



    /**
     * 17-18 米种 ID
     */
    public int getRiceId(){
        // intToBytes2 and mergeByte must agree on byte order for the rice id to round-trip through
        // bytes 17 and 18.
        return CookProfileUtils.mergeByte(data[17], data[18]);
    }
    public void setRiceId(int id){
        byte[] src = CookProfileUtils.intToBytes2(id);
        data[17] = src[0];
        data[18] = src[1];
    }


    /**
     * 3-6 食谱ID
     */
    public long getRecipeId(){
        return CookProfileUtils.mergeByte(data[3],data[4],data[5],data[6]);
    }
    public void setRecipeId(long id){
        byte[] src = CookProfileUtils.intToBytes4(id);
        data[3] = src[0];
        data[4] = src[1];
        data[5] = src[2];
        data[6] = src[3];
    }

    // 2 - 菜单 index
    public int getMenuIndex(){
        return data[2];
    }
    public void setMenuIndex(int index){
        data[2] = (byte)(index & 0XFF);
    }



    // 19 口味
    public int getTaste(){
        return data[19];
    }
    public void setTaste(int taste){
        data[19] = (byte) (taste & 0XFF);
    }


    // 14 最高位 是否预约
    public boolean isOrder(){
        // setOrder and setAutoKeepWarm change only bit 7, which keeps the order hour and minute in
        // the low bits.
        return (data[14] & 0X80) == 0X80;
    }
    public void setOrder(boolean order){
        if(order)
            data[14] |= 0X80;
        else
            data[14] &= 0X7f;
    }

    // 15 最高位 是否进行自动保温
    public boolean isAutoKeepWarm(){
        return (data[15] & 0X80) == 0X80;
    }
    public void setAutoKeepWarm(boolean keepWarm){
        if(keepWarm)
            data[15] |= 0X80;
        else
            data[15] &= 0X7f;
    }


    // 14、15 低 7 位 预约时间的小时、分钟
    public int getOrderTimeHour(){
        return data[14] & 0X7f;
    }
    public void setOrderTimeHour(int hour){
        // Clearing the low 7 bits and then ORing keeps the flag. Hour and minute must stay within
        // 0 to 127, or bit 7, the flag, is set as well.
        data[14] &= 0X80;
        data[14] |= (byte)(hour & 0XFF);
    }
    public void setOrderTimeMinute(int time){
        data[15] &= 0X80;
        data[15] |= (byte)(time & 0XFF);
    }
    public int getOrderTimeMinute(){
        return data[15] & 0X7f;
    }


    // 类型 22
    // 功能模式
    public void setFunctionType(){
        // data[22] holds the program type: 0 for function, 4 for user-defined, or any value passed
        // to setCookType. Types 4 and the setCookType values also force menu index 9.
        data[22] = 0;
    }
    // 用户自定义烹饪程序 标识
    public void setRecipeType(){
        // 用户自定义模式
        data[22] = 4;
        setMenuIndex(9);
    }

    // 传入一个类型，自定义食物
    public void setCookType(int type){
        // 设置烹饪类型
        data[22] = (byte)type;
        setMenuIndex(9);
    }


    // 23 盖子类型
    public void setCoverType(int type){
        // The cast keeps only the low 8 bits, so a value of 300 is stored as 44; the same applies
        // to the three cover minute setters.
        data[23] = (byte)type;
    }

    // 24、25、26 盖子相关的分钟数
    public void setCover_1(int minute){
        data[24] = (byte)minute;
    }
    public void setCover_2(int minute){
        data[25] = (byte)minute;
    }
    public void setCover_3(int minute){
        data[26] = (byte)minute;
    }
}
