/*
 * Holds an oven cooking program as a byte array built from a hex string. Getters and setters edit
 * fixed byte offsets in place, and toHexData writes the array back out. fromData substitutes
 * DEF_DATA when the input fails the hex or length check. The constructor copies the bytes before
 * forcing the header bytes, so no caller shares the array. Phases are written either from a
 * warm-mode and wind-mode pair, which is first mapped to a heat-type code, or from that code
 * directly; each phase write also updates the overall duration, so phases are set from index 0
 * upward. getWarmMode and getWindMode turn a stored code back into the two modes.
 */
package com.fenlalia.core.iot.profile;

import com.fenlalia.core.utils.CookUtils;

import java.util.Arrays;

/**
 * 烤箱烹饪菜单数据（216 字节，十六进制字符串长度 432）
 */
public class OvenCookProfile {
    /**
     * Fallback image that fromData substitutes for rejected input; this constant is not itself
     * length-checked.
     */
    public static final String DEF_DATA = "04010000000000e00100100000000000000105000000000000000000038014ffb4b4000000000000038014ffb4b4000000000000038014ffb4b4000000000000038014ffb4b4000000000000038014ffb4b4000000000000038014ffb4b4000000000000038014ffb4b4000000000000038014ffb4b4000000000000038014ffb4b4000000000000038014ffb4b4000000000000038014ffb4b4000000000000038014ffb4b4000000000000038014ffb4b4000000000000038014ffb4b4000000000000038014ffb4b40000000000000000000000000000";
    private byte[] data;

    public static OvenCookProfile fromData(String data){
        // Rejected input is reported only by the console message, and the returned profile then
        // holds the default image.
        if(!CookUtils.checkStrIsHexStr(data) || data.length() != 432){
            data = DEF_DATA;
            System.out.print("烹饪程序错误 !=432");
        }
        return new OvenCookProfile(CookProfileUtils.stringToBytes(data));
    }

    public String toHexData() {
        return CookProfileUtils.toHexData(data);
    }

    private OvenCookProfile(byte[] data) {
        // Copying keeps the caller's array untouched by from() and by later setters.
        this.data = Arrays.copyOf(data, data.length);
        // from() runs after the copy, so bytes 0, 1 and 17 hold these fixed values whatever the
        // input carried.
        from();
    }

    public long getId(){
        // The id occupies bytes 3 to 6, and setId writes the four bytes from intToBytes4 into the
        // same positions that mergeByte reads here.
        return CookProfileUtils.mergeByte(data[3], data[4], data[5], data[6]);
    }
    public void setId(long id) {
        byte[] tid = CookProfileUtils.intToBytes4(id);
        data[3] = tid[0];
        data[4] = tid[1];
        data[5] = tid[2];
        data[6] = tid[3];
    }

    /**
     * 排程时间（分钟）
     * @return
     */
    public int getDuration() {
        // Hours sit in byte 8 and minutes in byte 9, so 1 and 30 give 90.
        return data[8] * 60 + data[9];
    }
    public void setDuration(int duration) {
        // Splits minutes into an hour byte and a minute byte: 135 becomes 2 and 15. The byte cast
        // keeps only the low eight bits of the hour count.
        int tHour = duration / 60;
        int tMin = duration % 60;
        data[8] = (byte) tHour;
        data[9] =(byte) tMin;
    }
    /**
     * 下限时间（分钟）
     * @return
     */
    public int getMinDuration() {
        // The lower limit uses bytes 12 and 13, placed after the upper limit in bytes 10 and 11.
        return data[12] * 60 + data[13];
    }
    public void setMinDuration(int duration) {
        int tHour = duration / 60;
        int tMin = duration % 60;
        data[12] = (byte) tHour;
        data[13] =(byte) tMin;
    }
    /**
     * 上限时间（分钟）
     * @return
     */
    public int getMaxDuration() {
        return data[10] * 60 + data[11];
    }
    public void setMaxDuration(int duration) {
        int tHour = duration / 60;
        int tMin = duration % 60;
        data[10] = (byte) tHour;
        data[11] = (byte) tMin;
    }

    private void from() {
        data[0] = (byte) 0x04;
        data[1] = (byte) 0x01;
        data[17] = 0x02;
    }

    public int getSequence() {
        return data[2];
    }
    public void setSequence(int sequence) {
        data[2] = (byte)sequence;
    }
    /**
     * 菜谱功能种类 1 基本功能2单段模式3多段模式
     * @param type
     */
    public void setRecipeType(int type) {
        data[16] = (byte)type;
    }
    public int getRecipeType() {
        return data[16];
    }

    public void setFuncType() {
        setRecipeType(1);
    }

    public void setOneFuncType() {
        setRecipeType(2);
    }

    public void setMoreFuncType() {
        setRecipeType(3);
    }

    public void setMoreRecipeType() {
        setRecipeType(4);
    }

    public void setPhaseInfo(int index, int warmMode, int windMode, int doorType, int duration, int topTemp, int bottomTemp, int fanTemp){
        // -1 remains when warmMode is not 0 to 3 or windMode is not 0 to 2. It is then passed on,
        // stored as byte 0xFF, and gets class byte 0.
        int heatType = -1;
        switch(warmMode) {
            case 1:
                switch (windMode){
                    case 0:
                        heatType=0x7;
                        break;
                    case 1:
                        heatType=0xa;
                        break;
                    case 2:
                        heatType=0x2;
                        break;
                }
                break;
            case 2:
                switch (windMode){
                    case 0:
                        heatType=0x8;
                        break;
                    case 1:
                        heatType=0xb;
                        break;
                    case 2:
                        heatType=0x1;
                        break;
                }
                break;
            case 0:
                switch (windMode){
                    case 0:
                        heatType=0x9;
                        break;
                    case 1:
                        heatType=0xc;
                        break;
                    case 2:
                        // This is the only pair that looks at temperatures: equal top and bottom
                        // give 0x3, unequal give 0x6, and getWarmMode maps both back to 0.
                        if(topTemp == bottomTemp){
                            heatType=0x3;
                        }else{
                            heatType=0x6;
                        }
                        break;
                }
                break;
            case 3:
                switch (windMode){
                    case 0:
                        heatType=0x5;
                        break;
                    case 1:
                        heatType=0x4;
                        break;
                    case 2:
                        heatType=0x0;
                        break;
                }
                break;
        }
        System.out.println("index:" + index +" heatType:" + heatType);
        setPhaseInfo(index, heatType,  doorType,  duration,  topTemp,  bottomTemp,  fanTemp);

    }


    /**
     * 每段 12 字节，第 0 段从第 26 字节开始
     */
    public void setPhaseInfo(int index, int heatType, int doorType, int duration, int topTemp, int bottomTemp, int fanTemp){
        // An index outside 0 to 14 is only logged, and nothing is written.
        if(index > 14 || index < 0) {
            System.out.print("阶段 index 越界");
            return;
        }
        // Only offsets +0 to +7 of the 12-byte slot are written, and +8 to +11 keep their old
        // values. For index 2, the fields start at byte 50.
        int offs = index * 12;

        int hour =  duration / 60 ;
        int minute = duration % 60;

        data[offs+26] = (byte) doorType;
        // Byte +27 groups codes the same way getWindMode does, stored as 2 minus the wind mode: 5,
        // 7, 8 and 9 give 2; 4, a, b and c give 1; all others give 0.
        if(heatType == 0x05 || heatType == 0x07 || heatType == 0x08 || heatType == 0x09){
            data[offs+27] = 0x02;
        } else if(heatType == 0x04 || heatType == 0x0a || heatType == 0x0b || heatType == 0x0c) {
            data[offs+27] = 0x01;
        } else {
            data[offs+27] = 0x00;
        }

        data[offs+28] = (byte)heatType;
        // Bit 7 of the hour byte is set as a marker, and readers mask it off with 0x7F, so a phase
        // hour must stay below 128.
        data[offs+29] = (byte) (hour | 0x80);
        data[offs+30] = (byte)minute;

        data[offs+31] = (byte) 0xFF;

        // Heat type 0x5 stores the fan temperature in the slot otherwise used for the bottom
        // temperature, so getPhaseBottomTemp returns the fan temperature for such phases.
        if(heatType == 0x05){
            data[offs+32] = (byte)fanTemp;
        } else {
            data[offs+32] = (byte)bottomTemp;
        }
        data[offs+33] = (byte)topTemp;


        // Index 0 resets the total schedule duration and later indices add to it, so phases must
        // be written from 0 upward and each only once. For example, 30 then 45 minutes leave 75,
        // stored as 1 and 15.
        if(index == 0) {
            setDuration(duration);
        } else {
            setDuration(getDuration() + duration);
        }

    }

    /**
     * @return {热源, 时长, 上管温度, 下管温度}
     */
    public int[] getPhaseInfo(int index) {
        int[] info = new int[4];

        // An out-of-range index returns all zeros instead of failing.
        if(index <= 14 && index >= 0) {
            int offs = index * 12;
            int heatType = data[offs+28];
            // The hour's marker bit is masked off, and the minute is taken as stored.
            int duration = (data[offs+29] & 0x7F) * 60 + data[offs+30];
            int topTemp =data[offs+33] & 0xFF;
            int bottomTemp = data[offs+32] & 0xFF;

            info[0] = heatType;
            info[1] = duration;
            info[2] = topTemp;
            info[3] = bottomTemp;
        }

        return info;
    }


    public int getPhaseCount() {
        int size = 0;
        // Counts consecutive phases from 0 that have a positive duration and stops at the first
        // empty one, so a phase after a gap is not counted.
        for(int i=0; i< 15; i++) {
            int duration = getPhaseDuration(i);
            if(duration >0) {
                size++;
            } else {
                break;
            }
        }
        return size;
    }


    public int getPhaseHeatType(int index) {
        int heatType = 0;
        if(index <= 14 && index >= 0) {
            int offs = index * 12;
            heatType = data[offs+28];
        }
        return heatType;
    }


    public int getPhaseDuration(int index) {
        int duration = 0;
        if(index <= 14 && index >= 0) {
            int offs = index * 12;
            int hour =data[offs+29] & 0x7F;
            int min = data[offs+30];
            duration = hour * 60 + min;
        }
        return duration;
    }


    public int getPhaseTopTemp(int index) {
        int topTemp = 0;
        if(index <= 14 && index >= 0) {
            int offs = index * 12;
            topTemp =data[offs+33] & 0xFF;
        }
        return topTemp;
    }


    public int getPhaseBottomTemp(int index) {
        int bottomTemp = 0;
        if(index <= 14 && index >= 0) {
            int offs = index * 12;
            bottomTemp = data[offs+32] & 0xFF;
        }
        return bottomTemp;
    }

    public int getWarmMode(int index) {
        // Codes not listed, including 0x0, 0x4, 0x5 and the 0 read for an out-of-range index, fall
        // to mode 3, matching warmMode 3 in setPhaseInfo.
        int mode = 3;
        int heatType =  getPhaseHeatType(index);
        if(heatType == 0x03 || heatType == 0x06 || heatType == 0x9 || heatType == 0xc) {
            mode = 0;
        } else if(heatType == 0x02 || heatType == 0x7 || heatType == 0xa) {
            mode = 1;
        } else if(heatType == 0x01 || heatType == 0x8 || heatType == 0xb) {
            mode = 2;
        }
        return mode;
    }


    public int getWindMode(int index) {
        // Reverses the windMode choice in setPhaseInfo. Codes outside the two groups, such as 0x0,
        // 0x1, 0x2, 0x3 and 0x6, give 2.
        int mode = 2;
        int heatType =  getPhaseHeatType(index);
        if(heatType == 0x05 || heatType == 0x07 || heatType == 0x08 || heatType == 0x9){
            mode = 0;
        } else if(heatType == 0x4 || heatType == 0xa || heatType == 0xb || heatType == 0xc){
            mode = 1;
        }
        return mode;
    }



}
