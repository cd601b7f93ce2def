/*
 * Converts recipe names between Java strings and GBK hex text. The encoders turn each character
 * into its GBK bytes, with every byte written as two lowercase hex digits, while gbkToString
 * decodes through hexStringToByteArray and the GBK charset. formatAdd0 is the padding helper they
 * share. Encoding errors are printed and give partial or empty results instead of exceptions.
 */
package com.fenlalia.core.iot.profile;

import com.fenlalia.core.utils.CookUtils;

import java.io.UnsupportedEncodingException;

public class NameProfile {


    public static String toHexName(String recipeName){
        if(null == recipeName)
            recipeName = "";

        String hexRecipeName = stringToGBK(recipeName);

        // A target length of the current length plus 2 appends exactly "00", so "41" becomes
        // "4100"; a null or empty name gives "00".
        return formatAdd0(hexRecipeName.length() + 2,hexRecipeName,false);
    }

    public static String toStrName(String recipeName){
       return gbkToString(recipeName);
    }

    // 数据为 GBK转换
    public static String gbkToString(String recipeName){
        // Input that fails the hex check returns "" without decoding.
        if(!CookUtils.checkStrIsHexStr(recipeName)){
            return "";
        }
        String recipe = "";
        try {
            // The decoded text is trimmed and its newlines become spaces; an odd-length hex string
            // loses its last digit first.
            recipe = new String(hexStringToByteArray(recipeName),"GBK").trim().replace("\n"," ");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return recipe;
    }


    /**
     * 字符串转 GBK 十六进制
     */
    public static String stringToGBK(String str) {
        StringBuilder stringBuilder = new StringBuilder();
        try {
            char[] chars = str.toCharArray();
            for (char aChar : chars) {
                // Encoding one character at a time gives one byte for an ASCII character ("A"
                // gives "41") and two for a Chinese one.
                byte[] gbkBytes = String.valueOf(aChar).getBytes("GBK");
                StringBuilder charHex = new StringBuilder();
                for (byte b : gbkBytes) {
                    // The & 0xFF keeps toHexString from producing eight digits for negative bytes;
                    // left padding turns a value like "a" into "0a".
                    charHex.append(formatAdd0(2, Integer.toHexString(b & 0xFF), true));
                }
                stringBuilder.append(charHex.toString());
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }



    /**
     * 字符串转 GBK 十六进制
     * 每个字符不足 4 位时在右侧补 0
     */
    public static String stringToGBKForEPName(String str) {
        StringBuilder stringBuilder = new StringBuilder();
        try {
            char[] chars = str.toCharArray();
            for (char aChar : chars) {
                byte[] gbkBytes = String.valueOf(aChar).getBytes("GBK");
                StringBuilder charHex = new StringBuilder();
                for (byte b : gbkBytes) {
                    charHex.append(formatAdd0(2, Integer.toHexString(b & 0xFF), true));
                }
                // Right-pads each character to 4 digits, so "A" becomes "4100" and every character
                // takes two bytes.
                stringBuilder.append(formatAdd0(4, charHex.toString(), false));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }




    /**
     * 添加占位符
     * @param length  长度
     * @param content 内容
     * @param isLeft 在左
     * @return 字符串
     */
    public static String formatAdd0(int length, String content,boolean isLeft) {
        // This only pads: when content is longer than length, sub is negative, neither loop runs,
        // and content comes back untruncated.
        int sub = length - content.length();
        if (sub != 0) {
            StringBuilder nameBuilder = new StringBuilder(content);
            if(isLeft){
                for (int i = 0; i < sub; i++)
                    nameBuilder.insert(0,"0");
            }else{
                for (int i = 0; i < sub; i++)
                    nameBuilder.append("0");
            }
            content = nameBuilder.toString();
        }
        return content;
    }

    public static byte[] hexStringToByteArray(String s) {
        byte[] b;
        if (s == null || s.isEmpty()) {
            b = new byte[0];
        } else {
            int len;
            // An odd length drops the last digit so the pairs line up, so "abc" is read as "ab".
            if (s.length() % 2 == 1) {
                len = s.length() - 1;
                s = s.substring(0, len);
            }

            // The length is even at this point, so rounding half of it gives exactly length / 2.
            len = (int) Math.round((double) s.length() * 0.5D);
            b = new byte[len];
            int j = 0;

            for (int i = 0; i < s.length(); i += 2) {
                // parseInt throws NumberFormatException on a pair that is not hex; gbkToString
                // runs the hex check first.
                int i16 = Integer.parseInt(s.substring(i, i + 2), 16);
                b[j++] = (byte) (i16 & 255);
            }

        }
        return b;
    }
}
