/*
 * Asks for runtime permissions and helps the user grant them by hand. Both checkPermission forms
 * reach the same AndPermission request, whose granted action is the caller's and whose denied
 * action shows one fixed toast; gotoPermission opens the settings page where a refused permission
 * can be switched on.
 */
package com.fenlalia.app.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.fenlalia.core.widget.ToastUtils;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.util.List;

/**
 * Asks for runtime permissions through AndPermission: the action runs once all are granted; a
 * refusal is told with a toast.
 */
public class PermissionUtils {

    public static void checkPermission(Context context, String permission, Action<List<String>> onGranted) {
        checkPermission(context, onGranted, permission);
    }

    public static void checkPermission(final Context context, Action<List<String>> onGranted, String... permissions) {
        AndPermission.with(context)
                .runtime()
                .permission(permissions)
                .onGranted(onGranted)
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> denied) {
                        // The same message is shown whichever permissions were refused; the denied
                        // list is not used.
                        ToastUtils.showToast(context, "没有获得所需权限，请在设置中开启");
                    }
                })
                .start();
    }

    /**
     * Opens the system page of this app's details, where its permissions are switched on.
     */
    public static void gotoPermission(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        // Starting an activity from a context that is not an Activity needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // When no app-details screen can be opened, this falls back to the main settings page.
            context.startActivity(new Intent(Settings.ACTION_SETTINGS)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
