/*
 * Wraps a raw cook-profile byte array and reads and writes its fields at fixed offsets, and
 * toHexData encodes it back to hex with a fresh CRC in the last two bytes. The array is shared
 * state: every accessor works on it directly, and the constructor keeps the caller's array rather
 * than a copy. Hold-press time is split into three stages (zero, first, second). Each stage is
 * either a fixed time in bytes 75/76, 85/86 or 95/96, or, when those bytes hold the 255 marker, a
 * per-taste value in bytes 156–164 for soft, moderate and hard. The duration getters combine the
 * fixed times with the slot for the selected taste.
 */
package com.fenlalia.core.iot.profile;

import android.content.Context;

import com.fenlalia.core.R;

import java.util.ArrayList;
import java.util.List;

/**
 * EP内锅升腾电压力煲64
 */

public class EPCookProfile {

    /**
     * Function ids compared against getId() by the isXxxFunction checks.
     */
    private static final int KEEP_WARM_ID = 8;
    private static final int KGSZ_ID = 9;
    private static final int HOT_RICE_ID = 10;
    private static final int RE_HEATING_ID = 11;
    private static final int QUICK_RICE_ID = 12;

    /**
     * Accessors index up to 173, so any array with 173 or fewer bytes makes those accessors throw
     * ArrayIndexOutOfBoundsException.
     */
    private byte[] mData;

    public enum CookType {
        FUNCTION,
        RECIPE
    }

    /**
     * Stores the reference, so init overwrites bytes 0 and 1 of the caller's array.
     */
    public EPCookProfile(byte[] data) {
        mData = data;
        init();
    }

    public static EPCookProfile fromData(String data) {
        EPCookProfile profile = null;

        // Only a non-null, even-length string of at least 26 hex characters (13 bytes) is decoded.
        // Anything else returns null, and non-hex characters throw NumberFormatException.
        if (data != null && data.length() >= 25 && data.length() % 2 == 0) {
            byte[] rData = new byte[Math.round(data.length() * 0.5f)];
            for (int i = 0, j = 0; i < data.length(); i += 2, j++) {
                String sh = data.substring(i, i + 2);
                rData[j] = (byte) (Integer.parseInt(sh, 16) & 0xFF);
            }

            profile = new EPCookProfile(rData);
        }

        return profile;
    }

    private void init() {
        // Bytes 0 and 1 are reset to 0x02 and 0x01 on every construction, whatever the input held.
        mData[0] = (byte) 0x02;
        mData[1] = (byte) 0x01;
    }

    public String toHexData() {
        return CookProfileUtils.toHexData(mData);
    }

    public void setFrom(int from) {
        mData[16] = (byte) from;
    }

    public int getFrom() {
        return mData[16] & 0xFF;
    }

    /**
     * Byte 23 is 0x55 for a recipe and 0 for a function. A byte holding any other value satisfies
     * neither isRecipeCookType nor isFunctionCookType.
     */
    public void setCookType(CookType cookType) {
        switch (cookType) {
            case RECIPE:
                mData[23] = (byte) 0x55;
                break;
            case FUNCTION:
                mData[23] = (byte) 0x00;
                break;
        }
    }

    public void setId(long id) {
        // The id is stored big-endian in bytes 3 to 6, so an id of 10 is stored as 00 00 00 0a,
        // which getId reads back as 10 and isHotRiceFunction matches.
        mData[3] = (byte) ((id >> 24) & 0xFFL);
        mData[4] = (byte) ((id >> 16) & 0xFFL);
        mData[5] = (byte) ((id >> 8) & 0xFFL);
        mData[6] = (byte) (id & 0xFFL);
    }

    public long getId() {
        return CookProfileUtils.mergeByte(mData[3], mData[4], mData[5], mData[6]);
    }

    public void setSequence(int sequence) {
        // Only the low 8 bits are kept, so 300 is stored and read back as 44.
        mData[2] = (byte) (sequence & 0xFF);
    }

    public int getSequence() {
        return mData[2] & 0xFF;
    }

    public void setTaste(int taste) {
        // The taste byte selects which slot group getHoldPressDuration and
        // getMinTimingHalfwayFeedDuration use: 0 for soft, 1 for moderate, 2 for hard.
        mData[150] = (byte) taste;
    }

    public int getTaste() {
        return mData[150] & 0xFF;
    }

    /**
     * 获取口味列表
     */
    public List<String> getTasteList(Context context) {
        String[] tastes = context.getResources().getStringArray(R.array.epc_taste_list);
        List<String> tasteList = new ArrayList<>();
        // Bytes 17 to 19 are indexes into the taste string array. An index beyond the array throws
        // ArrayIndexOutOfBoundsException.
        tasteList.add(tastes[mData[17] & 0xFF]);
        tasteList.add(tastes[mData[18] & 0xFF]);
        tasteList.add(tastes[mData[19] & 0xFF]);

        return tasteList;
    }

    /**
     * 设置保压时间
     */
    public void setHoldPressDuration(int holdPressDuration) {
        // For each stage whose fixed bytes carry the 255 marker, every taste slot is set to the
        // total minus the other stages' fixed times. Stages with a fixed time are left untouched.
        setAllTasteZeroHoldPressDuration(holdPressDuration);
        setAllTasteFirstHoldPressDuration(holdPressDuration);
        setAllTasteSecondHoldPressDuration(holdPressDuration);
    }

    /**
     * 获取保压时间
     */
    public int getHoldPressDuration() {
        // A taste byte other than 0, 1 or 2 makes this return 0.
        int duration = 0;
        int selectTaste = getTaste();
        if (selectTaste == 0) {
            duration = getTasteHoldPressDuration(getSoftTasteZeroHoldPressDuration(),
                    getSoftTasteFirstHoldPressDuration(), getSoftTasteSecondHoldPressDuration());
        } else if (selectTaste == 1) {
            duration = getTasteHoldPressDuration(getModerateTasteZeroHoldPressDuration(),
                    getModerateTasteFirstHoldPressDuration(), getModerateTasteSecondHoldPressDuration());
        } else if (selectTaste == 2) {
            duration = getTasteHoldPressDuration(getHardTasteZeroHoldPressDuration(),
                    getHardTasteFirstHoldPressDuration(), getHardTasteSecondHoldPressDuration());
        }

        return duration;
    }

    /**
     * 获取保压时间在外壳显示的最小值
     */
    public int getHoldPressMinDuration() {
        // Bytes 12 and 13 hold hours and minutes, read signed, so 1 and 30 give 90.
        // getCookMinDuration reads the same two bytes.
        return mData[12] * 60 + mData[13];
    }

    /**
     * 获取保压时间在外壳显示的最大值
     */
    public int getHoldPressMaxDuration() {
        // Bytes 10 and 11 hold the maximum as hours and minutes, the same bytes getCookMaxDuration
        // reads.
        return mData[10] * 60 + mData[11];
    }

    /**
     * 设置正常烹饪时间
     */
    public void setCookDuration(int cookDuration) {
        // Splits minutes into hours and minutes, so 95 stores 1 in byte 8 and 35 in byte 9.
        mData[8] = (byte) (cookDuration / 60);
        mData[9] = (byte) (cookDuration % 60);
    }

    /**
     * 获取正常烹饪时间
     */
    public int getCookDuration() {
        return mData[8] * 60 + mData[9];
    }

    /**
     * 获取正常烹饪时间在外壳显示的最小值
     */
    public int getCookMinDuration() {
        return mData[12] * 60 + mData[13];
    }

    /**
     * 获取正常烹饪时间在外壳显示的最大值
     */
    public int getCookMaxDuration() {
        return mData[10] * 60 + mData[11];
    }

    /**
     * 获取总共烹饪时间
     */
    public int getTotalCookDuration() {
        // The sum of the hold-press time for the selected taste and the normal cook time.
        return getHoldPressDuration() + getCookDuration();
    }

    /**
     * 设置定时分层喂食时间
     */
    public void setTimingHalfwayFeedDuration(int timingHalfwayFeedDuration) {
        mData[22] = (byte) timingHalfwayFeedDuration;
    }

    /**
     * 获取定时分层喂食时间
     */
    public int getTimingHalfwayFeedDuration() {
        return mData[22] & 0xFF;
    }

    /**
     * 获取定时分层喂食最小值
     */
    public int getMinTimingHalfwayFeedDuration() {
        // If byte 85 is 0, the minimum comes from byte 173. If it is the 255 marker, the selected
        // taste's first-stage slot (157, 160 or 163) is used. Any other value returns 0.
        int minTimingHalfwayFeedDuration = 0;
        if (mData[85] == 0) {
            minTimingHalfwayFeedDuration = mData[173];
        } else if ((mData[85] & 0xFF) == 255) {
            int selectTaste = getTaste();
            if (selectTaste == 0) {
                minTimingHalfwayFeedDuration = mData[157];
            } else if (selectTaste == 1) {
                minTimingHalfwayFeedDuration = mData[160];
            } else if (selectTaste == 2) {
                minTimingHalfwayFeedDuration = mData[163];
            }
        }

        return minTimingHalfwayFeedDuration;
    }

    /**
     * 设置预约时间
     */
    public void setScheduleDuration(int scheduleDuration) {
        // Byte 14 is overwritten whole, which clears the schedule flag in bit 7, so
        // setScheduleEnabled must be called after this. Byte 15 keeps only its bit 7, the auto
        // keep-warm flag, before the minutes are OR-ed in, so 125 gives byte 14 = 2 and the low
        // bits of byte 15 = 5.
        mData[14] = (byte) (scheduleDuration / 60);
        mData[15] &= 1 << 7;
        mData[15] |= scheduleDuration % 60;
    }

    /**
     * 获取预约时间
     */
    public int getScheduleDuration() {
        // Bit 7 is masked off both bytes so the flags don't count as time; 0x82 and 0x85 give 2 ×
        // 60 + 5 = 125.
        return (mData[14] & 0x7F) * 60 + (mData[15] & 0x7F);
    }

    /**
     * 是否是功能选项
     */
    public boolean isFunctionCookType() {
        return mData[23] == 0;
    }

    /**
     * 是否是菜谱选项
     */
    public boolean isRecipeCookType() {
        return mData[23] == 0x55;
    }

    /**
     * 设置是否开启预约烹饪
     */
    public void setScheduleEnabled(boolean isScheduleEnabled) {
        if (isScheduleEnabled) {
            mData[14] |= 0x80;
        } else {
            mData[14] &= 0x7F;
        }
    }

    /**
     * 是否支持预约烹饪
     */
    public boolean isSupportSchedule() {
        // Byte 7 carries capability bits (0x40 for scheduling, 0x20 for keep-warm) alongside the
        // open-cover reminder flag in 0x80.
        return (mData[7] & 0x40) != 0;
    }

    /**
     * 是否开启了预约烹饪
     */
    public boolean isScheduleEnabled() {
        // The shift sign-extends the byte, but & 1 isolates the former bit 7.
        return (byte) ((mData[14] >> 7) & 1) != 0;
    }

    /**
     * 设置是否开启自动保温功能
     */
    public void setAutoKeepWarmEnabled(boolean isAutoKeepWarmEnabled) {
        if (isAutoKeepWarmEnabled) {
            mData[15] |= 0x80;
        } else {
            mData[15] &= 0x7F;
        }
    }

    /**
     * 是否支持自动保温功能
     */
    public boolean isSupportAutoKeepWarm() {
        return (mData[7] & 0x20) != 0;
    }

    /**
     * 是否开启了自动保温功能
     */
    public boolean isAutoKeepWarmEnabled() {
        return (mData[15] & 0x80) != 0;
    }

    /**
     * 设置是否开启提示添加食材
     */
    public void setOpenCoverFeedRemindEnabled(boolean isOpenCoverFeedRemindEnabled) {
        if (isOpenCoverFeedRemindEnabled) {
            mData[7] |= 0x80;
        } else {
            mData[7] &= 0x7F;
        }
    }

    /**
     * 是否支持提示添加食材
     */
    public boolean isSupportOpenCoverFeedRemind() {
        // Supported when any stage's first time byte has bit 7 set or byte 173 is non-zero.
        return (mData[74] & 0x80) != 0 ||
                (mData[84] & 0x80) != 0 ||
                (mData[94] & 0x80) != 0 ||
                (mData[173] & 0xFF) != 0;
    }

    /**
     * 是否开启了提示添加食材
     */
    public boolean isOpenCoverFeedRemindEnabled() {
        return (mData[7] & 0x80) != 0;
    }

    /**
     * 是否是按压式烹饪
     */
    public boolean isPressCooking() {
        // Anything other than 0x55 in byte 21 counts as press cooking, including 0.
        return mData[21] != 0x55;
    }

    /**
     * 是否保温模式
     */
    public boolean isKeepWarmFunction() {
        return getId() == KEEP_WARM_ID;
    }

    /**
     * 是否KG设置
     */
    public boolean isKGSZFunction() {
        return getId() == KGSZ_ID;
    }

    /**
     * 是否是加热米饭
     */
    public boolean isHotRiceFunction() {
        return getId() == HOT_RICE_ID;
    }

    /**
     * 是否是再加热
     */
    public boolean isReheatingFunction() {
        return getId() == RE_HEATING_ID;
    }

    /**
     * 是否快速煮饭
     */
    public boolean isQuickRiceFunction() {
        return getId() == QUICK_RICE_ID;
    }

    /**
     * 设置所有口味Zero起始保压时间
     */
    private void setAllTasteZeroHoldPressDuration(int holdPressDuration) {
        // Per-taste slots are written only when this stage's fixed bytes carry the 255 marker.
        if ((mData[75] & 0xFF) == 255 || (mData[76] & 0xFF) == 255) {
            setSoftTasteZeroHoldPressDuration(holdPressDuration);
            setModerateTasteZeroHoldPressDuration(holdPressDuration);
            setHardTasteZeroHoldPressDuration(holdPressDuration);
        }
    }

    /**
     * 设置所有口味First起始保压时间
     */
    private void setAllTasteFirstHoldPressDuration(int holdPressDuration) {
        if ((mData[85] & 0xFF) == 255 || (mData[86] & 0xFF) == 255) {
            setSoftTasteFirstHoldPressDuration(holdPressDuration);
            setModerateTasteFirstHoldPressDuration(holdPressDuration);
            setHardTasteFirstHoldPressDuration(holdPressDuration);
        }
    }

    /**
     * 设置所有口味Second起始保压时间
     */
    private void setAllTasteSecondHoldPressDuration(int holdPressDuration) {
        if ((mData[95] & 0xFF) == 255 || (mData[96] & 0xFF) == 255) {
            setSoftTasteSecondHoldPressDuration(holdPressDuration);
            setModerateTasteSecondHoldPressDuration(holdPressDuration);
            setHardTasteSecondHoldPressDuration(holdPressDuration);
        }
    }

    /**
     * 设置(软)口味Zero起始保压时间
     */
    private void setSoftTasteZeroHoldPressDuration(int holdPressDuration) {
        // The slot gets the total minus the fixed times of the other two stages, skipping any
        // stage still marked 255. For a total of 20, a first stage fixed at 5 and an unset second
        // stage, the slot gets 15.
        mData[156] = getTastePressureTime(holdPressDuration, getFirstHoldPressDuration(), getSecondHoldPressDuration());
    }

    /**
     * 获取(软)口味Zero起始保压时间
     */
    private int getSoftTasteZeroHoldPressDuration() {
        return mData[156] & 0xFF;
    }

    /**
     * 设置(软)口味First起始保压时间
     */
    private void setSoftTasteFirstHoldPressDuration(int holdPressDuration) {
        mData[157] = getTastePressureTime(holdPressDuration, getZeroHoldPressDuration(), getSecondHoldPressDuration());
    }

    /**
     * 获取(软)口味First起始保压时间
     */
    private int getSoftTasteFirstHoldPressDuration() {
        return mData[157] & 0xFF;
    }

    /**
     * 设置(软)口味Second起始保压时间
     */
    private void setSoftTasteSecondHoldPressDuration(int holdPressDuration) {
        mData[158] = getTastePressureTime(holdPressDuration, getZeroHoldPressDuration(), getFirstHoldPressDuration());
    }

    /**
     * 获取(软)口味Second起始保压时间
     */
    private int getSoftTasteSecondHoldPressDuration() {
        return mData[158] & 0xFF;
    }

    /**
     * 设置(中)口味Zero起始保压时间
     */
    private void setModerateTasteZeroHoldPressDuration(int holdPressDuration) {
        mData[159] = getTastePressureTime(holdPressDuration, getFirstHoldPressDuration(), getSecondHoldPressDuration());
    }


    /**
     * 获取(中)口味Zero起始保压时间
     */
    private int getModerateTasteZeroHoldPressDuration() {
        return mData[159] & 0xFF;
    }

    /**
     * 设置(中)口味First起始保压时间
     */
    private void setModerateTasteFirstHoldPressDuration(int holdPressDuration) {
        mData[160] = getTastePressureTime(holdPressDuration, getZeroHoldPressDuration(), getSecondHoldPressDuration());
    }


    /**
     * 获取(中)口味First起始保压时间
     */
    private int getModerateTasteFirstHoldPressDuration() {
        return mData[160] & 0xFF;
    }

    /**
     * 设置(中)口味Second起始保压时间
     */
    private void setModerateTasteSecondHoldPressDuration(int holdPressDuration) {
        mData[161] = getTastePressureTime(holdPressDuration, getZeroHoldPressDuration(), getFirstHoldPressDuration());
    }


    /**
     * 获取(中)口味Second起始保压时间
     */
    private int getModerateTasteSecondHoldPressDuration() {
        return mData[161] & 0xFF;
    }

    /**
     * 设置(硬)口味Zero起始保压时间
     */
    private void setHardTasteZeroHoldPressDuration(int holdPressDuration) {
        mData[162] = getTastePressureTime(holdPressDuration, getFirstHoldPressDuration(), getSecondHoldPressDuration());
    }


    /**
     * 获取(硬)口味Zero起始保压时间
     */
    private int getHardTasteZeroHoldPressDuration() {
        return mData[162] & 0xFF;
    }

    /**
     * 设置(硬)口味First起始保压时间
     */
    private void setHardTasteFirstHoldPressDuration(int holdPressDuration) {
        mData[163] = getTastePressureTime(holdPressDuration, getZeroHoldPressDuration(), getSecondHoldPressDuration());
    }


    /**
     * 获取(硬)口味First起始保压时间
     */
    private int getHardTasteFirstHoldPressDuration() {
        return mData[163] & 0xFF;
    }

    /**
     * 设置(硬)口味Second起始保压时间
     */
    private void setHardTasteSecondHoldPressDuration(int holdPressDuration) {
        mData[164] = getTastePressureTime(holdPressDuration, getZeroHoldPressDuration(), getFirstHoldPressDuration());
    }


    /**
     * 获取(硬)口味Second起始保压时间
     */
    private int getHardTasteSecondHoldPressDuration() {
        return mData[164] & 0xFF;
    }

    /**
     * 获取Zero保压时间
     */
    private int getZeroHoldPressDuration() {
        // Returns 255 when either byte 75 or byte 76 is 255, meaning the stage uses the per-taste
        // slots. If bit 7 of byte 75 is set, the time is its low 7 bits × 60 plus byte 76, so
        // 0x81, 0x0A gives 70. Otherwise byte 75 alone is the time, so 0x0C gives 12. The First
        // and Second getters below apply the same rule to bytes 85/86 and 95/96.
        return (mData[75] & 0xFF) != 255 && (mData[76] & 0xFF) != 255 ? (mData[75] & 0x80) == 128 ? (mData[75] & 0x7F) * 60 + (mData[76] & 0xFF) : mData[75] : 255;
    }

    /**
     * 获取First保压时间
     */
    private int getFirstHoldPressDuration() {
        return (mData[85] & 0xFF) != 255 && (mData[86] & 0xFF) != 255 ? (mData[85] & 0x80) == 128 ? (mData[85] & 0x7F) * 60 + (mData[86] & 0xFF) : mData[85] : 255;
    }

    /**
     * 获取Second保压时间
     */
    private int getSecondHoldPressDuration() {
        return (mData[95] & 0xFF) != 255 && (mData[96] & 0xFF) != 255 ? (mData[95] & 0x80) == 128 ? (mData[95] & 0x7F) * 60 + (mData[96] & 0xFF) : mData[95] : 255;
    }

    /**
     * Sums the three stages, using the fixed stage time where one exists and the taste's slot
     * where the stage reads 255. A zero stage fixed at 5, a first stage at 255 with a slot of 10
     * and a second stage fixed at 3 give 18.
     */
    private int getTasteHoldPressDuration(int tasteZeroHoldPressDuration, int tasteFirstHoldPressDuration, int tasteSecondHoldPressDuration) {
        int duration = 0;
        int zeroHoldPressDuration = getZeroHoldPressDuration();
        int firstHoldPressDuration = getFirstHoldPressDuration();
        int secondHoldPressDuration = getSecondHoldPressDuration();
        if (zeroHoldPressDuration == 255) {
            duration += tasteZeroHoldPressDuration;
        } else {
            duration += zeroHoldPressDuration;
        }

        if (firstHoldPressDuration == 255) {
            duration += tasteFirstHoldPressDuration;
        } else {
            duration += firstHoldPressDuration;
        }

        if (secondHoldPressDuration == 255) {
            duration += tasteSecondHoldPressDuration;
        } else {
            duration += secondHoldPressDuration;
        }

        return duration;
    }

    /**
     * Subtracts each other stage's time unless it is the 255 marker. The cast keeps only the low 8
     * bits, so 300 becomes 44 and -2 reads back through & 0xFF as 254.
     */
    private byte getTastePressureTime(int time, int duration1, int duration2) {
        if (duration1 != 255) {
            time -= duration1;
        }
        if (duration2 != 255) {
            time -= duration2;
        }
        return (byte) time;
    }
}
