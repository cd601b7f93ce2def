package com.fenlalia.app.utils;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.fenlalia.app.BuildConfig;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * The app's helpers. Those shared with the device screens (dipToPx, md5Encrypt, isMobile,
 * showDate, dateToString, getNetWorkState, cameraPicture, savePic, minToString…) come from the
 * core's Utils; the ones below are the app's own.
 */
public class Utils extends com.fenlalia.core.utils.Utils {

    private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
    private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

    /**
     * 6 to 20 visible ASCII characters with at least one letter and one digit.
     */
    private static final Pattern PASSWORD = Pattern.compile("^(?=.*[A-Za-z])(?=.*\\d)[\\x21-\\x7E]{6,20}$");

    /**
     * 密码格式校验
     */
    public static boolean pwdValidate(String pwd) {
        return pwd != null && PASSWORD.matcher(pwd).matches();
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * The installed version code; the build's own when the package can't be read.
     */
    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null ? info.versionCode : BuildConfig.VERSION_CODE;
    }

    /**
     * The installed version name, e.g. "1.2.1".
     */
    public static String getVerName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null && info.versionName != null ? info.versionName : BuildConfig.VERSION_NAME;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Downloads the new app version with the system DownloadManager into
     * &lt;external storage&gt;/Tokit/download, and keeps the download id; when it completes,
     * {@link #installPackge} installs it.
     */
    public static void downloadApp(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Uri uri = Uri.parse(url);
        String fileName = uri.getLastPathSegment();
        if (TextUtils.isEmpty(fileName) || !fileName.endsWith(".apk")) {
            fileName = "tokit.apk";
        }
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setMimeType(APK_MIME_TYPE);
        request.setTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        try {
            // An older file of the same name would make the new one "name-1.apk".
            File old = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                    + Constants.DOWNLOAD, fileName);
            if (old.exists()) {
                old.delete();
            }
            request.setDestinationInExternalPublicDir(Constants.DOWNLOAD, fileName);
        } catch (IllegalStateException e) {
            // Newer systems accept only the standard public folders: use the app's own one.
            request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, fileName);
        }
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        long downloadId = downloadManager.enqueue(request);
        SPUtils.getInstance(context).putDownloadManagerId(downloadId);
    }

    /**
     * Opens the system installer on the APK of a finished download, when it is the app update
     * that {@link #downloadApp} started.
     */
    public static void installPackge(Context context, long downloadId) {
        if (downloadId == -1 || downloadId != SPUtils.getInstance(context).getDownloadManagerId()) {
            return;
        }
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // Null when the download failed.
        Uri apk = downloadManager.getUriForDownloadedFile(downloadId);
        if (apk == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(apk, APK_MIME_TYPE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * A view or like count as shown on cards: as it is below 10000, else in 万 with one decimal
     * cut off, e.g. 12860 gives "1.2万" and 10000 gives "1万".
     */
    public static String lookNumber(int count) {
        if (count < 10000) {
            return String.valueOf(count);
        }
        BigDecimal wan = new BigDecimal(count).divide(new BigDecimal(10000), 1, RoundingMode.DOWN);
        return wan.stripTrailingZeros().toPlainString() + "万";
    }

    /**
     * A duration in seconds as "mm:ss", or "h:mm:ss" from one hour on.
     */
    public static String secondToStr(long second) {
        if (second < 0) {
            second = 0;
        }
        long hours = second / 3600;
        long minutes = second % 3600 / 60;
        long seconds = second % 60;
        if (hours > 0) {
            return String.format(Locale.CHINA, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.CHINA, "%02d:%02d", minutes, seconds);
    }

    /**
     * A "yyyy-MM-dd HH:mm:ss" time as epoch milliseconds; 0 when it is missing or unreadable.
     */
    public static long stringToDate(String date) {
        if (TextUtils.isEmpty(date)) {
            return 0;
        }
        try {
            return new SimpleDateFormat(DATE_TIME_PATTERN, Locale.CHINA).parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * An epoch-milliseconds time as "yyyy-MM-dd", like showDate(String).
     */
    public static String showDate(long time) {
        return dateToString("yyyy-MM-dd", new Date(time));
    }

    /**
     * The same as {@link #stringToDate}.
     */
    public static long strToDate(String date) {
        return stringToDate(date);
    }

    /**
     * Saves the bitmap as &lt;external storage&gt;/Tokit/pic/fileName (PNG, or JPEG for a .jpg
     * name) and returns that path; null for no bitmap.
     */
    public static String setBitmap(Bitmap bitmap, String fileName) {
        if (bitmap == null) {
            return null;
        }
        File dir = new File(Constants.PIC_PATH_ABSOLUTEFILE);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, fileName);
        String lower = fileName.toLowerCase(Locale.ROOT);
        Bitmap.CompressFormat format = lower.endsWith(".jpg") || lower.endsWith(".jpeg")
                ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG;
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(format, 100, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(out);
        }
        return file.getAbsolutePath();
    }

    /**
     * The text of the file &lt;external storage&gt;/Tokit/name (a local cache written by
     * {@link #setFile}); "" when there is none.
     */
    public static String getFile(String name) {
        File file = textFile(name);
        if (!file.exists()) {
            return "";
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            close(in);
        }
    }

    /**
     * Writes text to the file &lt;external storage&gt;/Tokit/name, replacing it.
     */
    public static void setFile(String text, String name) {
        File file = textFile(name);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write((text == null ? "" : text).getBytes("UTF-8"));
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(out);
        }
    }

    private static File textFile(String name) {
        return new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Tokit", name);
    }

    private static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
