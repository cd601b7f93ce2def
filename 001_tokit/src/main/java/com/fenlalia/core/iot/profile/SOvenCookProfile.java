/*
 * Holds an oven program as a byte array taken from a hex string. Setters cover the header, a
 * duration kept as hours, minutes and seconds, an order time with its flag, and 8-byte function
 * steps starting at byte 29. fromData falls back to DEF_DATA only for null or non-hex input and
 * does not check the length. The public constructor keeps the given array without copying, and
 * inFrom then overwrites bytes 0, 1 and 19 in it. setFunction records step 0 together with the
 * overall duration, while setCustomFunction records any step and switches the program type between
 * single and multiple.
 */
package com.fenlalia.core.iot.profile;

import com.fenlalia.core.utils.CookUtils;

/**
 * 烤箱烹饪程序数据
 */
public class SOvenCookProfile {
    public static final String DEF_DATA = "04020100000001c1001e04000000000000000000000000000000000000038006ffe6e60000038018ffb4b40000038006ffe6e60000038018ffb4b40000038006ffe6e60000038018ffb4b40000038006ffe6e60000038018ffb4b40000038006ffe6e60000038018ffb4b40000038006ffe6e60000038018ffb4b40000038006ffe6e60000038018ffb4b40000038006ffe6e600000000000000000000006677";

    public static final String DEF_RECIPE_DATA = "03100200000002e2000304000000932d000102020000000000000000008001c8b4011414008001c8b4011414008001c8b4011414008000c8b4001414008000c8b4001414008000c8b4001414008000c8b4001414008000c8b4001414008000c8b4001414008000c8b4001414008000c8b4001414008000c8b4001414008000c8b4001414008000c8b4001414008000c8b400141400000000000000000000371e";
    private byte[] data;

    public static SOvenCookProfile fromData(String data){
        // A hex string of any length is accepted here, yet inFrom needs at least 20 bytes and the
        // step fields reach byte 34.
        if(data == null || !CookUtils.checkStrIsHexStr(data)) data = DEF_DATA;
        return new SOvenCookProfile(CookProfileUtils.stringToBytes(data));
    }

    public String toHexData() {
        return CookProfileUtils.toHexData(data);
    }

    public SOvenCookProfile(byte[] data) {
        // The array is stored as given, so inFrom and every setter write into the caller's array.
        this.data = data;
        inFrom();
    }

    /**
     * Because this method is protected, a subclass override replaces these header writes during
     * construction.
     */
    protected void inFrom(){
        data[0] = (byte)0x04;
        data[1] = (byte)0x02;
        data[19] = (byte)0x2;
    }

    public int getMenuIndex() {
        return data[2];
    }

    public void setMenuIndex(int index) {
        data[2] = (byte) (index &0xFF);
    }

    public long getRecipeId(){
        return CookProfileUtils.mergeByte(data[3], data[4], data[5], data[6]);
    }
    public void setRecipeId(long id){
        byte[] tid = CookProfileUtils.intToBytes4(id);
        data[3] = tid[0];
        data[4] = tid[1];
        data[5] = tid[2];
        data[6] = tid[3];
    }

    public boolean isSaveMenu() {
        // Bit 7 of byte 7 is the save flag, and isCanOrder reads bit 6 of the same byte.
        return (byte)((data[7] >> 7)&0x01) == 0x1;
    }

    public void setSaveMenu(boolean save) {
        if(save) {
            data[7] = (byte) (data[7] | 0x80);
        } else {
            data[7] = (byte) (data[7] & 0x7F);
        }

    }

    public void setDuration(double second){
        // For example, 3725 seconds store 1 hour, 2 minutes and 5 seconds, with fractions of a
        // second dropped.
        data[8] = (byte) (getHour(second) & 0xFF);
        data[9] = (byte) (getMinute(second) & 0xFF);
        data[20] = (byte) (getSecond(second) & 0xFF);
    }

    public int getHour(double second) {
        return (int)(second / (double) 3600);
    }


    public int getMinute(double second) {
        return (int)(second % (double) 3600 / (double) 60);
    }

    public int getSecond(double second) {
        return (int)(second % (double) 60);
    }

    public int getMaxDuration() {
        return getMaxDurationHour() * 60 + getMaxDurationMinute();
    }

    public int getMinDuration() {
        return getMinDurationHour() * 60 + getMinDurationMinute();
    }

    public int getDuration() {
        // Returns seconds, unlike getMaxDuration and getMinDuration, which return minutes: 1, 2
        // and 5 give 3725.
        return (getDurationHour() * 60 * 60) + (getDurationMinute() * 60) + getDurationSecond();
    }

    private int getDurationSecond() {
        return data[20];
    }

    public int getDurationHour() {
        return data[8];
    }

    public int getDurationMinute() {
        return data[9];
    }

    public int getMaxDurationHour() {
        return data[10];
    }

    public int getMinDurationHour() {
        return data[12];
    }

    public int getMaxDurationMinute() {
        return data[11];
    }

    public int getMinDurationMinute() {
        return data[13];
    }

    public boolean isOrder() {
        return (data[14] & 0x80) == 0x80;
    }

    public boolean isCanOrder() {
        return (data[7] & 0x40) == 0x40;
    }

    public void setOrder(boolean order) {
        if(order) {
            data[14] = (byte) (data[14] | 0x80);
        } else {
            data[14] = (byte) (data[14] & 0x7F);
        }

    }

    public int getOrderTimeHour() {
        // Bit 7 of byte 14 is the order flag, so it is masked off from the hour.
        return data[14] & 0x7F;
    }


    public int getOrderTimeMinute() {

        return data[15];
    }

    public void setOrderCountdownTime(int minute) {
        // Countdown minutes split into hours in byte 16 and minutes in byte 17, so 150 gives 2 and
        // 30.
        data[16] = (byte) (minute / 60);
        data[17] = (byte) (minute % 60);
    }

    public void setOrderTime(int hour, int time){
        // Setting a time also sets the flag; setOrder can clear the flag later without touching
        // the hour.
        data[14] = (byte) (hour | 0x80);
        data[15] = (byte) (time & 0xFF);
    }

    public int getStepDuration(int index) {
        // Steps lie 8 bytes apart, so step 1's minute is at byte 38. The top bit of the minute
        // byte is masked off.
        int diff = index * 8;
        int minute = data[diff + 30] & 0x7F;
        int second = data[diff + 31];
        return minute * 60 + second;
    }

    public void setCustomFunction(int index, int temp, double second) {
        int offset = index * 8;
        data[offset + 29] = (byte) 0x03;
        // Only the minutes within the hour and the seconds go into the step, so 3725 seconds is
        // stored as 2 minutes 5 seconds. The overall duration is not updated here.
        data[offset + 30] = (byte) (getMinute(second) & 0x7F);
        data[offset + 31] = (byte) (getSecond(second) & 0xFF);
        data[offset + 34] = (byte) (temp & 0xFF);
        // The type depends only on this call's index, so writing step 0 after a later step resets
        // the type to single; write step 0 first.
        if(index > 0) {
            setMoreType();
        } else {
            setOneType();
        }
    }

    public void setFunction(int temp, double second){
        data[29] = (byte) 0x03;
        data[30] = (byte) (getMinute(second) & 0x7F);
        data[31] = (byte) (getSecond(second) & 0xFF);
        data[34] = (byte)(temp & 0xFF);
        // Unlike setCustomFunction, this also sets the overall duration and leaves the type byte
        // unchanged.
        setDuration(second);
    }

    public int getFunctionTemp() {
        return data[34] & 0xFF;
    }

    /**
     * 菜谱
     */
    public void setRecipeType(){
        data[18] = 3;
        setOrder(false);
        setMenuIndex(9);
    }
    public void setFunctionType(){
        data[18] = 0;
    }

    public void setOneType(){
        data[18] = 1;
    }

    public void setMoreType(){
        data[18] = 2;
    }




}
