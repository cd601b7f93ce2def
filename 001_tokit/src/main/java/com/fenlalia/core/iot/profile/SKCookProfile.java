/*
 * Holds a cooker program as a byte array parsed from a hex string, with getters and setters over
 * fixed offsets and bit flags, and serializes it back through toHexData. fromData replaces bad
 * input with DEF_DATA and parses the hex pairs itself. The constructor copies the bytes and then
 * forces byte 16 to 1. Byte 7 carries the category together with the schedule and keep-warm
 * capability bits, and bit 7 of bytes 14 and 15 carries the matching enabled flags beside the
 * schedule hours and minutes. toHexData recomputes the trailing CRC on each export, so the setters
 * do no CRC handling.
 */
package com.fenlalia.core.iot.profile;

import com.fenlalia.core.utils.CookUtils;

import java.util.Arrays;

/**
 * 烹饪菜单数据（176 字节，十六进制字符串长度 352，末两字节为 CRC16）
 */
public class SKCookProfile {
    /**
     * Fallback used by fromData. The other string constants below are further program images in
     * the same hex form.
     */
    public static final String DEF_DATA  =  "02010100000002e100280000000000800101050614000000002091827d7800000091824678200000918246781c1e0091ff7d7820ffff91827d78000500ffff7d78ffffff91827d78000d00ff827d78ff000082827d7800000091827d7800ffff91826678ff0169570163781401127d00780a04029b5a0163781801167d00780a0603005a016e7b1c01147e007a0a06ffff5a016e7b1c001687007d0a062005000000000000000000000000000000ef20";

    public static final String KUAI_ZHU="02010100000002e100280000000000800101050614000000002091827d7800000091824678200000918246781c1e0091ff7d7820ffff91827d78000500ffff7d78ffffff91827d78000d00ff827d78ff000082827d7800000091827d7800ffff91826678ff0169570163781401127d00780a04029b5a0163781801167d00780a0603005a016e7b1c01147e007a0a06ffff5a016e7b1c001687007d0a062005000000000000000000000000000000ef20";

    public static final String ZHU_ZHOU="02010200000003e2011e0400002800800101050614000000002091827d7800000091827d7800000091827d78001e0091ff7d7820ffff91827d78001e0091ff7d78ffffff91827d78001e0091827d78060f0091827d7804000091827d7800000091827d780001f555025a2e1801062a0482030002eb55025a2c1801062c04820300032d55015a261801062e04820501ffff55015a261801062e048205012000000000000000000000000000000000c51e";

    public static final String JIN_ZHU = "02010000000001e101000000000000800101050814000000002091827d7800050091822d781c0a0091823c781c1e0091ff7d7820ffff91827d78000500ffff7d78ffffff91827d78000d00ff827d78ff000091827d7800000091827d7800ffff91826978ff015a5a016e781401107d00780a0401d75a016e781801167d00780a0402145a016e7b1a011880007a0c06ffff5a016e7b1c001a85007d0c0620050000000000000000000000000000007533";

    public static final String DUN_ZHU = "02010400000005e601000100000a00800102050a14000000002091827d7800000091827d7800000091827d78001e00915a7d7820000091827d7800000091826e78ff000091827d7800000091826e7810ffff91827d78ff000091827d7800000091827d780000a082007882140010871478030000eb820078821400108714780300012d8200788214001087147a0501ffff8200788214001087147d0501200000000000000000000000000000000020b5";

    public static final String BAO_WEN = "02010200000004e2011e0400002800800101050614000000002091827d7800000091827d7800000091827d78001e0091ff7d7820ffff91827d78001e0091ff7d78ffffff91827d78001e0091827d78060f0091827d7804000091827d7800000091827d780001f555025a2e1801062a0482030002eb55025a2c1801062c04820300032d55015a261801062e04820501ffff55015a261801062e048205012000000000000000000000000000000000c51e";

    private byte[] data;

    private SKCookProfile(byte[] data) {
        this.data = Arrays.copyOf(data, data.length);
        // Byte 16 is forced to 1 here, replacing any value in the input; setFrom can change it
        // afterwards.
        setFrom(1);
    }

    public static SKCookProfile fromData(String data){
        if(!CookUtils.checkStrIsHexStr(data) || data.length() != 352){
            data = DEF_DATA;
            System.out.print("烹饪程序错误 !=352");
        }
        // Two hex characters make one byte, so a valid 352-character string yields 176 bytes. The
        // loop relies on an even length, which the length check ensures.
        byte[] rData = new byte[ Math.round(data.length()*0.5f) ];
        int j = 0;
        for(int i=0;i<data.length();i+=2){
            String sh = data.substring(i,i+2);
            // The mask and the byte cast turn values 128 to 255 into negative bytes that carry the
            // same bits.
            rData[j++] = (byte) (Integer.parseInt(sh, 16) & 0xFF);
        }
        return new SKCookProfile(rData);
    }

    /**
     * 序列号
     * @return
     */
    public int getSequence() {
        return data[2];
    }

    public void setSequence(int sequence) {
        data[2] = (byte)sequence;
    }

    /**
     * 菜谱id
     * @return
     */
    public long getId() {
        return CookProfileUtils.mergeByte(data[3], data[4], data[5], data[6]);
    }

    public void setId(long recipeId) {
        // Writes the id big-endian and keeps only the low 32 bits of the long.
        data[3] = (byte)((recipeId >> 24) & 0xFF);
        data[4] = (byte)((recipeId >> 16) & 0xFF);
        data[5] = (byte)((recipeId >>  8) & 0xFF);
        data[6] = (byte)((recipeId      ) & 0xFF);
    }

    public int getCategory() {
        // Read unsigned, so the result includes bits 6 and 5, the capability bits tested by
        // isCanSchedule and isCanAutoKeepWarm.
        return data[7] & 0xFF;
    }

    //### 时间

    /**
     * 排程时间（分钟）
     */
    public void setDuration(int duration){
        // For example, 125 minutes store 2 and 5. The byte cast keeps the low eight bits of the
        // hour count.
        data[8] = (byte)(duration/60);
        data[9] =(byte) (duration%60);
    }
    public int getDuration() {
        // Both bytes are read unsigned, so each can range from 0 to 255.
        return getDurationHour() * 60 + getDurationMinute();
    }
    public int getDurationHour(){
        return data[8] & 0xFF;
    }

    public int getDurationMinute(){
        return data[9] & 0xFF;
    }

    /**
     * 上限时间（分钟）
     */
    public void setMaxDuration(int duration) {
        data[10] = (byte)(duration/60);
        data[11] =(byte) (duration%60);
    }
    public int getMaxDuration() {
        return getMaxDurationHour() * 60 + getMaxDurationMinute();
    }
    public int getMaxDurationHour(){
        return data[10] & 0xFF;
    }
    public int getMaxDurationMinute(){
        return data[11] & 0xFF;
    }

    /**
     * 下限时间（分钟）
     */
    public void setMinDuration(int duration) {
        data[12] = (byte)(duration/60);
        data[13] =(byte) (duration%60);
    }
    public int getMinDuration() {
        return getMinDurationHour() * 60 + getMinDurationMinute();
    }
    public int getMinDurationHour(){
        return data[12] & 0xFF;
    }
    public int getMinDurationMinute(){
        return data[13] & 0xFF;
    }

    //### 预约

    public void setScheduleDuration(int duration){
        // Writing the hour byte clears the enabled flag in bit 7 of byte 14, which is why
        // setScheduleEnabled(true) runs last. Byte 15 keeps its own bit 7, the keep-warm flag. For
        // example, 90 minutes leave byte 14 at 0x81 and byte 15 at 30 plus the preserved bit.
        data[14] = (byte)(duration/60 & 0xFF);
        data[15] = (byte)(duration%60 | (data[15] & 0x80));
        setScheduleEnabled(true);
    }
    public int getScheduleDuration(){
        return getScheduleDurationHour() * 60 + getScheduleDurationMinute();
    }
    public int getScheduleDurationHour(){
        // Bit 7 is masked off so the enabled flag is not counted as hours.
        return (data[14] & ~0x80) & 0xFF;
    }
    public int getScheduleDurationMinute(){
        return (data[15] & ~0x80) & 0xFF;
    }

    /**
     * @param from 来源
     */
    public void setFrom(int from){
        data[16] = (byte)from;
    }
    public int getFrom(){
        return data[16] & 0xff;
    }

    public long getRiceId() {
        // Two bytes, high byte first, matching the order setRiceId writes.
        return CookProfileUtils.mergeByte(data[17], data[18]);
    }

    public void setRiceId(long riceId){
        data[17] = (byte)(riceId >> 8);
        data[18] = (byte)(riceId & 0xFF);
    }

    public int getTaste() {
        return data[19]&0xFF;
    }

    public void setTaste(int taste) {
        data[19] = (byte)taste;
    }

    public boolean isCanDuration() {
        // True when either limit is non-zero; the schedule duration is not considered.
        return (getMaxDuration() + getMinDuration()) > 0;
    }

    /**
     * 是否可预约
     * @return
     */
    public boolean isCanSchedule() {
        byte b0 = 1;
        return (data[7] & (b0 << 6) ) != 0;
    }
    /**
     * 是否可设置自动保温
     * @return
     */
    public boolean isCanAutoKeepWarm() {
        int b0 = 1;
        return (data[7] & (b0 << 5) ) != 0;
    }

    public boolean isScheduleEnabled(){
        // The arithmetic shift copies the sign bit, but the 0x01 mask leaves only the former bit
        // 7.
        return ((data[14] >> 7)&0x01) != 0;
    }
    public boolean isAutoKeepWarmEnabled(){
        int b0 = 1;
        return (data[15] & (b0 << 7) ) != 0;
    }

    private void setCanSchedule(boolean canSchedule) {
        if(canSchedule){
            data[7] |= 0x40;
        }else{
            // 0xBF clears only bit 6, leaving the category bits and the keep-warm bit unchanged.
            data[7] &= 0xBF;
        }
    }
    public void setCanAutoKeepWarm(boolean canAutoKeepWarm) {
        if(canAutoKeepWarm){
            data[7] |= 0x20;
        }else{
            data[7] &= 0xDF;
        }
    }

    public void setScheduleEnabled(boolean enabled){
        if(enabled){
            data[14] |= 0x80;
        }else{
            data[14] &= 0x7F;
        }
    }
    public void setAutoKeepWarmEnabled(boolean enabled){
        if(enabled){
            data[15] |= 0x80;
        }else{
            data[15] &= 0x7F;
        }
    }

    /**
     * 菜谱类型
     */
    public void setRecipeType(){
        // Both type setters write byte 20: 4 here and 0 in setFunctionType.
        data[20] = 4;
    }
    public void setFunctionType(){
        data[20] = 0;
    }

    public String toHexData() {
        // The CRC covers every byte except the last two and is stored high byte first. This
        // overwrites the array, so toString also refreshes the trailing bytes.
        int crc16 = CookProfileUtils.calcrc(data, data.length-2);
        data[data.length-2] = (byte)((crc16 >> 8)&0xFF);
        data[data.length-1] = (byte)((crc16)&0xFF);
        StringBuffer sb = new StringBuffer();
        for(int i=0;i<data.length;i++){
            String dh = Integer.toHexString(data[i] & 0xFF);
            // Pads each byte to two lowercase digits, so the output has exactly twice as many
            // characters as the array has bytes.
            if(dh.length() < 2){
                dh = "0" + dh;
            }
            sb.append(dh);
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return toHexData();
    }
}
