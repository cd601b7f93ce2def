/*
 * Static helpers for the app: phone number checks, SHA-1 and MD5 digests with the same request
 * signature as SigUtils, density conversions, clipboard, view snapshots, photo pick and capture,
 * date formatting, relative day labels, bitmap downsampling, connectivity state and device images
 * chosen by model. getNetWorkState supplies the -1/0/1 value that NetworkBroadcast forwards. The
 * two-string dateToString uses showDate to compare timestamps by calendar day. Apart from the
 * three network constants, no state is shared.
 */
package com.fenlalia.core.utils;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import com.fenlalia.core.R;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

public class Utils {

    public static boolean isMobile(String mobile) {
        if (mobile == null) return false;
        // Spaces are removed first, and 11 digits starting with 1 are required; e.g. 13812345678
        // passes, and 14612345678 fails because 14 may only be followed by 5 or 7.
        String regEx = "^((13[0-9])|(14[5|7])|(15([0-3]|[5-9]))|(18[0,5-9]))\\d{8}$";
        return Pattern.matches(regEx, mobile.replace(" ", ""));
    }

    public static byte[] SHA1(byte[] decript) {

        try {
            MessageDigest digest = MessageDigest
                    .getInstance("SHA-1");
            digest.update(decript);
            return digest.digest();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String encryptBASE64(byte[] key) {
        return Base64.encodeToString(key, Base64.URL_SAFE).replaceAll("\r|\n", "").trim();
    }

    public static String toSignature(String appId, String method, String path) {
        String url = method.concat("&/").concat(path).concat("&");
        String sign = url.concat("app_id=" + appId);
        // For example, method GET, path a/b and appId 7 sign the bytes of "GET&/a/b&app_id=7" in
        // the platform default charset.
        return encryptBASE64(SHA1(sign.getBytes()));
    }

    /**
     * Returns the 32-character lowercase hex MD5 of the text's default-charset bytes, or null if
     * anything throws, including a null plaintext.
     */
    public static final String md5Encrypt(String plaintext) {
        char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                'a', 'b', 'c', 'd', 'e', 'f'};
        String md5 = null;
        try {
            byte[] btInput = plaintext.getBytes();
            // 获得MD5摘要算法的 MessageDigest 对象
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            // 使用指定的字节更新摘要
            mdInst.update(btInput);
            // 获得密文
            byte[] md = mdInst.digest();
            // 把密文转换成十六进制的字符串形式
            int j = md.length;
            char str[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                // Each byte is split into its high and low nibble, and & 0xf drops the sign
                // extension, so byte -1 (0xFF) gives 'f','f'.
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            md5 = new String(str);
        } catch (Exception e) {
        }
        return md5;
    }


    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dipToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds positive values to the nearest pixel, e.g. 10dp at
        // density 2.75 gives 27.5 + 0.5, which is 28.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int pxToDip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // The same rounding in reverse: 28px at 2.75 gives 10.18 + 0.5, cast to 10.
        return (int) (pxValue / scale + 0.5f);
    }


    /**
     * 根据手机的分辨率从sp转成Px
     */
    public static int sp2px(Context context, float spValue) {
        // scaledDensity includes the user's font size setting, unlike the density that dipToPx
        // uses.
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }


    /**
     * 复制信息到剪切板
     */
    public static boolean copyToClipboard(Context context, String code) {
        ClipboardManager _clipBoard = (ClipboardManager) context.getApplicationContext()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        _clipBoard.setText(code);
        return true;
    }

    public static Bitmap savePic(View view) {
        // The view must already be measured, because a zero measured size makes createBitmap
        // throw; the view is then laid out at the origin at that size and drawn into the bitmap.
        Bitmap b = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.draw(c);
        return b;
    }

    public static void selectPicture(Activity activity) {
        // 跳转到图片选择/获取界面的 intent
        Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
        pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // The result arrives in onActivityResult with the fixed request code 2.
        activity.startActivityForResult(pickIntent, 2);
    }

    /**
     * 拍照
     */
    public static File cameraPicture(Activity activity, int requestCode) {
        // The file is named after the current time in milliseconds and created empty, so the
        // camera can write into it through the FileProvider URI.
        String localPicName = System.currentTimeMillis() + ".jpg";
        File file = new File(activity.getFilesDir(), localPicName);
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            Uri uri;
            // The authority is the process name plus ".provider" and must match a declared
            // FileProvider; the write-permission flag lets the camera app write to the URI.
            uri = FileProvider.getUriForFile(activity, activity.getApplicationInfo().processName + ".provider", file);
            Intent intentCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intentCapture.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intentCapture.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            activity.startActivityForResult(intentCapture, requestCode);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The File is returned even when an IOException was caught.
        return file;
    }

    public static String showDate(String date) {
        // Turns a yyyy-MM-dd HH:mm:ss string into yyyy-MM-dd; unparseable input gives an empty
        // string.
        if (date == null) return "";
        String format = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        String showDate = null;
        try {
            Date date1 = sdf.parse(date);
            showDate = dateToString("yyyy-MM-dd", date1);
        } catch (ParseException e) {
            e.printStackTrace();
            showDate = "";
        }
        return showDate;
    }

    public static String dateToString(String format, Date date1) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        return simpleDateFormat.format(date1);
    }

    public static Bitmap getBitmap(String filePath, int outWidth, int outHeight) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, this first decode only fills outWidth and outHeight and
            // returns null.
            bitmap = BitmapFactory.decodeFile(filePath, opts);
            int bitMapMax = Math.max(opts.outHeight, opts.outWidth);
            int outMax = Math.max(outWidth, outHeight);
            // This is integer division: a 4000px image with a target maximum of 1000 gives a
            // sample size of 4. A target larger than the image gives 0, which the decoder treats
            // as 1. A zero target throws ArithmeticException, which the catch below handles.
            opts.inSampleSize = bitMapMax / outMax;
            opts.inJustDecodeBounds = false;
            // outWidth and outHeight are outputs that the decoder overwrites, so the decoded size
            // comes from inSampleSize alone.
            if (outMax == opts.outHeight) {
                opts.outWidth = opts.outWidth * outWidth / bitMapMax;
                opts.outHeight = outHeight;
            } else {
                opts.outHeight = opts.outHeight * outHeight / bitMapMax;
                opts.outWidth = outWidth;
            }
            opts.inPurgeable = true;
            opts.inInputShareable = true;
            // ARGB_4444 uses 2 bytes per pixel instead of the 4 used by ARGB_8888.
            opts.inPreferredConfig = Bitmap.Config.ARGB_4444;
            bitmap = BitmapFactory.decodeFile(filePath, opts);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 网络状态-1代表无网络 0代表移动网络 1代表WIFI网络
     */
    private static final int NETWORK_WIFI = 1;
    private static final int NETWORK_MOBILE = 0;
    private static final int NETWORK_NONE = -1;

    /**
     * 获取网络状态,-1代表无网络 0代表移动网络 1代表WIFI网络
     */
    public static int getNetWorkState(Context context) {
        // 得到连接管理器对象
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // This is null when no network is active, and that case falls to NETWORK_NONE.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        int netWorkState = NETWORK_NONE;

        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                netWorkState = NETWORK_WIFI;
            } else if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                netWorkState = NETWORK_MOBILE;
            }
        } else {
            netWorkState = NETWORK_NONE;
        }
        return netWorkState;
    }


    public static int getStatusBarHeight(Activity context) {
        Rect frame = new Rect();
        context.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // The top of the visible frame equals the status bar height only once the window is laid
        // out; before that it can be 0.
        return frame.top;
    }


    /**
     * 获取日期信息
     *
     * @param date   yyyy-MM-dd HH:mm:ss 格式的日期
     * @param format 输出格式
     */
    public static String showDate(String date, String format) {
        if (date == null) return "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String showDate = null;
        try {
            Date date1 = sdf.parse(date);
            showDate = dateToString(format, date1);
        } catch (ParseException e) {
            e.printStackTrace();
            showDate = "";
        }
        return showDate;
    }

    public static String minToString(int timeMinute) {
        if (timeMinute > 60) {
            // Exactly 60 takes the else branch and gives "60分钟"; 61 gives "1小时1分钟", and 120 gives
            // "2小时0分钟".
            return timeMinute / 60 + "小时" + timeMinute % 60 + "分钟";
        } else {
            return timeMinute + "分钟";
        }
    }


    /**
     * 根据日期返回前端需要的数据，与上一条同一天时返回空串
     */
    public static String dateToString(String showDate, String date) {
        // Both strings go through showDate, so two timestamps on the same calendar day give an
        // empty label; here showDate holds the previous entry's timestamp.
        if(showDate(showDate).equals(showDate(date))) return "";

        long day = 0;

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        long time = System.currentTimeMillis();
        String todayDate = formatter.format(new Date(time));
        Date today = null;
        Date oldData = null;
        try {
            today = formatter.parse(todayDate);
            formatter.applyPattern("yyyy-MM-dd HH:mm:ss");
            oldData = formatter.parse(date);
            // day is the start of tomorrow minus the entry time, so dividing by one day of
            // milliseconds gives 0 for any time today, 1 for yesterday and 2 for the day before;
            // e.g. yesterday at 18:00 gives 30 hours, quotient 1.
            day = today.getTime() + 1 * 24 * 60 * 60 * 1000 - oldData.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }

        String result;
        if (day > 0) {
            if (day / (24 * 60 * 60 * 1000) == 0) {
                //日期为今日直接返回今天。
                result = "今天";
            } else if (day / (24 * 60 * 60 * 1000) == 1) {
                result = "昨天";
            } else if (day / (24 * 60 * 60 * 1000) == 2) {
                result = "前天";
            } else {
                //否则返回格式化日期
                formatter.applyPattern("MM-dd");
                result = formatter.format(oldData);
            }
        } else {
            //否则返回格式化日期
            formatter.applyPattern("MM-dd");
            // A day value of 0 or less means the entry is at or after tomorrow's midnight, so it
            // is shown as MM-dd.
            result = formatter.format(oldData);
        }
        return result;
    }

    /**
     * 设置设备图片
     */
    public static void setDevicePic(ImageView ivDevice, String model) {
        // A null model throws in the String switch; models not listed leave the ImageView
        // unchanged.
        switch (model) {
            case "tokit.ihcooker.tkpro1":
                ivDevice.setImageResource(R.mipmap.ic_ih_pro);
                break;
            case "tokit.ihcooker.tkv1":
                ivDevice.setImageResource(R.mipmap.ic_ih_entry);
                break;
            case "tokit.cooker.tk4001":
                ivDevice.setImageResource(R.mipmap.ic_k_cook);
                break;
            case "tokit.pre_cooker.tkih1":
                ivDevice.setImageResource(R.mipmap.ic_ep_cook);
                break;
            case "tokit.cooker.tk20l01":
                ivDevice.setImageResource(R.mipmap.ic_sk_cook);
                break;
            case "tokit.oven.tk32pro1":
                ivDevice.setImageResource(R.mipmap.ic_oven);
                break;
            case "tokit.oven.tk12l01":
                ivDevice.setImageResource(R.mipmap.ic_soven);
                break;
        }
    }

    public static String getMinute(double second) {
        // Whole minutes print as an integer and others with one decimal, e.g. 120 gives 2 and 90
        // gives 1.5; the format uses the default locale, so the decimal separator may be a comma.
        if (second % 60 > 0) {
            return String.format("%.1f", second / 60);
        } else {
            return String.valueOf((int) (second / 60));
        }
    }
}
