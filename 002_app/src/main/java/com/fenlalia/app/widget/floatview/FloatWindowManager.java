package com.fenlalia.app.widget.floatview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.TextView;

import com.fenlalia.core.api.DeviceManager;
import com.fenlalia.core.api.TokitManager;
import com.fenlalia.core.iot.device.CDevice;

import java.util.List;

/**
 * The floating "live" bubble shown over every screen while an oven is cooking. It can be dragged;
 * a tap opens LiveDeviceDialog, which opens the oven's live view (or lets the user pick an oven
 * when several are cooking).
 * <p>
 * Showing a window over other screens needs the "draw over other apps" permission. Without it the
 * first call opens the system page where the user grants it; later calls in the same run do not
 * ask again.
 */
public class FloatWindowManager {

    private static FloatWindowManager instance;

    private Context appContext;
    private WindowManager windowManager;
    private View floatView;
    private WindowManager.LayoutParams params;
    /**
     * True once the permission page has been opened in this run.
     */
    private boolean permissionAsked;

    private FloatWindowManager() {
    }

    public static synchronized FloatWindowManager getInstance() {
        if (instance == null) {
            instance = new FloatWindowManager();
        }
        return instance;
    }

    /**
     * Shows the bubble when the permission is granted (it stays where it is if already shown), or
     * asks for the permission once.
     */
    public void applyOrShowFloatWindow(Context context) {
        if (context == null) {
            return;
        }
        if (canDrawOverlays(context)) {
            showWindow(context.getApplicationContext());
        } else if (!permissionAsked) {
            permissionAsked = true;
            applyPermission(context);
        }
    }

    /**
     * Removes the bubble; does nothing when it is not shown.
     */
    public void dismissWindow() {
        if (floatView != null && windowManager != null) {
            try {
                windowManager.removeViewImmediate(floatView);
            } catch (IllegalArgumentException e) {
                // Not attached any more.
            }
        }
        floatView = null;
    }

    private boolean canDrawOverlays(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }
        return true;
    }

    private void applyPermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + context.getPackageName()));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void showWindow(Context context) {
        if (floatView != null) {
            return;
        }
        appContext = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int size = dp(context, 56);

        TextView bubble = new TextView(context);
        bubble.setText("直播中");
        bubble.setTextColor(Color.WHITE);
        bubble.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        bubble.setGravity(Gravity.CENTER);
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(Color.parseColor("#FF4A1A"));
        bubble.setBackgroundDrawable(background);
        bubble.setOnTouchListener(new DragTouchListener());

        params = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        params.format = PixelFormat.RGBA_8888;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.width = size;
        params.height = size;
        params.x = dm.widthPixels - size - dp(context, 16);
        params.y = dm.heightPixels / 2;
        try {
            windowManager.addView(bubble, params);
            floatView = bubble;
        } catch (RuntimeException e) {
            // The window could not be added (e.g. the permission was withdrawn meanwhile).
            e.printStackTrace();
        }
    }

    /**
     * Lists the cooking ovens in LiveDeviceDialog; with a single one it opens its live view at once.
     */
    private void openLiveDevice() {
        DeviceManager deviceManager = TokitManager.getDeviceManager();
        if (deviceManager == null || appContext == null) {
            return;
        }
        List<CDevice> devices = deviceManager.getDevices();
        if (devices == null) {
            return;
        }
        LiveDeviceDialog dialog = new LiveDeviceDialog(appContext);
        dialog.setDevices(devices);
        dialog.show();
    }

    private static int dp(Context context, float value) {
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Drags the bubble with the finger; a touch that hardly moved counts as a tap.
     */
    private class DragTouchListener implements View.OnTouchListener {
        private float downRawX;
        private float downRawY;
        private int downX;
        private int downY;
        private boolean moved;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downRawX = event.getRawX();
                    downRawY = event.getRawY();
                    downX = params.x;
                    downY = params.y;
                    moved = false;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getRawX() - downRawX;
                    float dy = event.getRawY() - downRawY;
                    int slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
                    if (moved || Math.abs(dx) > slop || Math.abs(dy) > slop) {
                        moved = true;
                        params.x = downX + (int) dx;
                        params.y = downY + (int) dy;
                        if (floatView != null) {
                            windowManager.updateViewLayout(floatView, params);
                        }
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    if (!moved) {
                        openLiveDevice();
                    }
                    return true;
                default:
                    return false;
            }
        }
    }
}
