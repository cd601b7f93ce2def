/*
 * Byte and hex helpers shared by the cook profiles. Hex strings are parsed into byte arrays, and
 * big-endian multi-byte fields are split and merged. toHexData writes a CRC-16 from calcrc over
 * every byte except the last two into those two bytes, then encodes the whole array as lowercase
 * hex.
 */
package com.fenlalia.core.iot.profile;

import java.util.Arrays;

/**
 * 通用数据方法
 */

public class CookProfileUtils {

    public static byte[] stringToBytes(String data) {
        // Input needs at least 25 characters. Each pair of characters is parsed as one hex byte,
        // so an odd length such as 25 sizes the array at 13 and then throws
        // StringIndexOutOfBoundsException on the last pair. A non-hex character throws
        // NumberFormatException.
        if (data == null || data.length() < 25) {
            throw new IllegalArgumentException(" data is null");
        }
        byte[] rdata = new byte[Math.round(data.length() * 0.5f)];
        for (int i = 0, j = 0; i < data.length(); i += 2, j++) {
            String sh = data.substring(i, i + 2);
            rdata[j] = (byte) (Integer.parseInt(sh, 16) & 0xFF);
        }
        return rdata;
    }

    public static String toHexData(byte[] bytes) {

        // The copy leaves the caller's array unchanged. The last two bytes of the copy are
        // reserved for the checksum and are excluded from it.
        byte[] data = Arrays.copyOf(bytes, bytes.length);
        int crc16 = calcrc(data, data.length - 2);
        // The CRC is stored big-endian: high byte first, then low byte.
        data[data.length - 2] = (byte) ((crc16 >> 8) & 0xFF);
        data[data.length - 1] = (byte) ((crc16) & 0xFF);

        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < data.length; i++) {
            String dh = Integer.toHexString(data[i] & 0x00FF);
            dh = dh.length() < 2 ? "0" + dh : dh;
            sb.append(dh);
        }
        return sb.toString();
    }

    /**
     * Computes CRC-16 with polynomial 0x1021, initial value 0 and most-significant-bit first over
     * the first count bytes. This is the XMODEM variant, whose check value for the ASCII text
     * "123456789" is 0x31C3.
     */
    public static int calcrc(byte[] data, int count) {
        int crc = 0;
        int i = 0;
        while (--count >= 0) {
            // A negative byte is sign-extended here, but that only sets bits above 15. Left shifts
            // never move those bits down into the result, and the final mask removes them.
            crc = (crc ^ (((int) data[i++]) << 8));
            for (int j = 8; --j >= 0; )
            {
                if ((crc & 0x8000) != 0)
                    crc = (crc << 1) ^ 0x1021;
                else
                    crc = crc << 1;
            }
        }
        crc &= 0xffff;
        return crc;
    }

    /**
     * Reads two bytes as an unsigned big-endian value, so 0x12, 0x34 gives 4660 and 0xFF, 0xFF
     * gives 65535.
     */
    public static int mergeByte(byte b1, byte b2) {
        return (b1 & 0xff) << 8 | (b2 & 0xff);
    }

    public static long mergeByte(byte b1, byte b2, byte b3, byte b4) {
        // b1 is widened to long before the 24-bit shift, so a leading 0xFF gives 4278190080
        // instead of a negative int.
        return (long) (b1 & 0xff) << (3 * 8) | (long) (b2 & 0xff) << (2 * 8) | (long) (b3 & 0xff) << (1 * 8) | b4 & 0xff;
    }

    public static long mergeByte(long b1, long b2, long b3, long b4) {
        // Only the low byte of each argument is used, so 0x1FF counts as 0xFF.
        return (b1 & 0xffL) << (3 * 8) | (b2 & 0xffL) << (2 * 8) | (b3 & 0xffL) << (1 * 8) | b4 & 0xffL;
    }

    public static byte[] intToBytes2(int value) {
        byte[] src = new byte[2];
        // This is the inverse of the two-byte mergeByte. Bits above 16 are dropped, so 65536 gives
        // {0, 0}.
        src[0] = (byte) ((value >> 8) & 0xFF);
        src[1] = (byte) (value & 0xFF);
        return src;
    }

    public static byte[] intToBytes4(long value) {
        byte[] src = new byte[4];
        // Writes the big-endian layout that the four-argument mergeByte reads back.
        src[0] = (byte) ((value >> 24) & 0xFFL);
        src[1] = (byte) ((value >> 16) & 0xFFL);
        src[2] = (byte) ((value >> 8) & 0xFFL);
        src[3] = (byte) (value & 0xFFL);
        return src;
    }

    /**
     * 字符串转换成十六进制字符{long类型无符号}数组
     */
    public static long[] hexStringToLongArray(String hexString) {
        long[] hex;
        // Null or empty input gives an empty array.
        if (hexString != null && !hexString.isEmpty()) {
            if (hexString.length() % 2 == 1) {
                // An odd length drops the last character, so "abc" is parsed as "ab" and gives
                // [171].
                hexString = hexString.substring(0, hexString.length() - 1);
            }
            hex = new long[(int) Math.round(hexString.length() * 0.5)];
            for (int i = 0, j = 0; i < hexString.length(); i += 2, j++) {
                hex[j] = Long.parseLong(hexString.substring(i, i + 2), 16) & 0xFF;//字符串转换成十六进制字符数组
            }
        } else {
            hex = new long[0];
        }
        return hex;
    }

}
