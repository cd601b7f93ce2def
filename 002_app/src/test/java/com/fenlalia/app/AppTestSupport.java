package com.fenlalia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.fenlalia.app.manager.CiotManager;
import com.fenlalia.core.api.TokitManager;
import com.fenlalia.server.StubServer;
import com.fenlalia.server.UploadApi;
import com.fenlalia.stubs.QiniuLocalZone;
import com.miot.api.CommonHandler;
import com.miot.api.DeviceManager;
import com.miot.api.MiotManager;
import com.miot.common.abstractdevice.AbstractDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Test helpers: the backend stand-in, waiting on the app's threads, following started screens. */
public final class AppTestSupport {

    public static final String MOBILE = "13800138000";
    public static final String PASSWORD = "123456";

    private static StubServer server;
    private static Object startedFor;

    private AppTestSupport() {
    }

    /**
     * Each test gets a new Application, but the app's lazy singletons are static and outlive it:
     * dropped here so they take the new application's context and storage.
     */
    private static final String[][] SINGLETONS = {
            {"com.fenlalia.app.utils.SPUtils", "spUtils"},
            {"com.fenlalia.app.manager.DBManager", "dbManager"},
            {"com.fenlalia.app.db.TokitDatabase", "sInstance"},
            {"com.fenlalia.app.manager.UploadFileManager", "uploadFileManager"},
            {"com.fenlalia.core.utils.EPSPUtils", "spUtils"},
            {"com.fenlalia.app.manager.ShareManager", "instance"},
            {"com.miot.api.SimCloud", "instance"},
    };

    /**
     * Starts a fresh backend stand-in (seed data only) for each test's application, points the
     * app's host setting at it, and drops the singletons a previous test's application left
     * behind. Call first in every test; later calls in the same test return the same server.
     */
    public static synchronized StubServer server() {
        if (server != null && startedFor == RuntimeEnvironment.getApplication()) {
            return server;
        }
        if (server != null) {
            server.stop();
        }
        // Screens a previous test left open are still listed by the app's ActivityManager
        // (a singleton that outlives the application); finishing them keeps loginEnd honest.
        try {
            java.lang.reflect.Field open = com.fenlalia.app.manager.ActivityManager.class.getDeclaredField("activities");
            open.setAccessible(true);
            for (Object a : new ArrayList<>((List<?>) open.get(
                    com.fenlalia.app.manager.ActivityManager.getInstance()))) {
                ((Activity) a).finish();
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        server = StubServer.start(0);
        startedFor = RuntimeEnvironment.getApplication();
        System.setProperty("fenlalia.service.host", server.baseUrl());
        System.setProperty("fenlalia.image.host", server.baseUrl());
        System.setProperty("fenlalia.cookdata.host", "http://127.0.0.1:" + server.port());
        QiniuLocalZone.pointAt(UploadApi.ACCESS_KEY, UploadApi.BUCKET, server.baseUrl());
        for (String[] singleton : SINGLETONS) {
            try {
                java.lang.reflect.Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
                field.setAccessible(true);
                field.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        // The app's start binds TokitService from a background task holding TokitManager's lock;
        // one still waiting when this test ends would block the next test's application.
        waitUntil(AppTestSupport::hostBound, 4000);
        return server;
    }

    private static boolean hostBound() {
        try {
            Class<?> manager = TokitManager.class;
            java.lang.reflect.Field instance = manager.getDeclaredField("sInstance");
            instance.setAccessible(true);
            Object tokit = instance.get(null);
            if (tokit == null) {
                return false;
            }
            java.lang.reflect.Field pool = manager.getDeclaredField("mBinderPool");
            pool.setAccessible(true);
            Object binderPool = pool.get(tokit);
            java.lang.reflect.Method bound = binderPool.getClass().getDeclaredMethod("isBound");
            bound.setAccessible(true);
            return (Boolean) bound.invoke(binderPool);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Logs the seed user in by phone and password, as the login screen does. */
    public static void logIn() {
        final boolean[] done = {false};
        com.fenlalia.app.manager.TokitUserManager.getInstance().loginTokit(MOBILE, "", PASSWORD,
                new com.fenlalia.app.manager.TokitUserManager.UserCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        done[0] = true;
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        throw new AssertionError(code + " " + message);
                    }
                });
        if (!waitUntil(() -> done[0], 5000)) {
            throw new AssertionError("not logged in");
        }
    }

    /** Logs the seed user in; the user info it then fetches hands its Xiaomi account's MIoT session to the app. */
    public static void logInWithXiaomi() {
        logIn();
        boolean[] info = {false};
        com.fenlalia.app.manager.TokitUserManager.getInstance().getUserInfo(
                new com.fenlalia.app.manager.TokitUserManager.UserCallback<com.fenlalia.app.bean.UserInfo>() {
                    @Override
                    public void onSuccess(com.fenlalia.app.bean.UserInfo o) {
                        info[0] = true;
                    }

                    @Override
                    public void onFailure(int code, String message) {
                    }
                });
        if (!waitUntil(() -> info[0] && com.fenlalia.app.manager.TokitUserManager.getInstance().isLoginXm(), 5000)) {
            throw new AssertionError("no Xiaomi session");
        }
    }

    /**
     * The logged-in user's devices: scanned on the simulated cloud, taken over, listed, and the
     * plug-in's binder opened with the first of them in its list.
     */
    public static void bindDevices(String... dids) throws Exception {
        assertTrue(waitUntil(() -> MiotManager.getDeviceManager() != null, 8000));
        CiotManager.getInstance().setMiotUserInfo("sim-token", 3600L, "key", "HmacSHA1", "1");
        List<AbstractDevice> found = new ArrayList<>();
        MiotManager.getDeviceManager().startScan(new DeviceManager.DeviceHandler() {
            @Override
            public void onSucceed(List<AbstractDevice> list) {
                found.addAll(list);
            }

            @Override
            public void onFailed(int code, String message) {
            }
        });
        assertTrue(waitUntil(() -> !found.isEmpty(), 3000));
        List<String> wanted = Arrays.asList(dids);
        for (AbstractDevice d : found) if (wanted.contains(d.getDeviceId())) CiotManager.getInstance().bindDevice(d);
        settle(200);
        boolean[] listed = {false};
        CiotManager.getInstance().getWanDevices(new CiotManager.DeviceHandler() {
            @Override
            public void onSucceed(List devices) {
                listed[0] = true;
            }

            @Override
            public void onFailed(int code, String message) {
            }
        });
        assertTrue(waitUntil(() -> listed[0], 3000));
        Thread open = new Thread(() -> TokitManager.getInstance().open());
        open.start();
        assertTrue(waitUntil(() -> !open.isAlive() && TokitManager.getDeviceManager().getDevice(dids[0]) != null, 8000));
        assertEquals(dids.length, TokitManager.getDeviceManager().getDevices().size());
    }

    /** Calls a simulated device directly (as its cloud does) and returns the reply's result (empty when it fails). */
    public static JSONArray rpc(String did, String method, String... params) throws Exception {
        JSONObject body = new JSONObject().put("method", method).put("params", new JSONArray(params));
        String[] reply = {null};
        MiotManager.getDeviceManager().callSmarthomeApi("/device/rpc/" + did, body, new CommonHandler<String>() {
            @Override
            public void onSucceed(String result) {
                reply[0] = result;
            }

            @Override
            public void onFailed(int code, String message) {
                reply[0] = "{\"result\":[]}";
            }
        });
        assertTrue(waitUntil(() -> reply[0] != null, 3000));
        return new JSONObject(reply[0]).getJSONArray("result");
    }

    /** One property as the simulated device answers it ("" when the call fails). */
    public static String prop(String did, String name) {
        try {
            return rpc(did, "get_prop", name).optString(0);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The text of the app's last toast (ToastUtils shows it in its own view), null before any. */
    public static String toast() {
        android.widget.Toast t = org.robolectric.shadows.ShadowToast.getLatestToast();
        return t == null ? null : ((android.widget.TextView) t.getView().findViewById(R.id.tv_toast_title)).getText().toString();
    }

    /** The content of the popup shown last (null before any). */
    public static android.view.View popup() {
        android.widget.PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return p == null ? null : p.getContentView();
    }

    /** Touches the row's drag handle and moves it down by the given number of rows. */
    public static void drag(android.support.v7.widget.RecyclerView list, int row, int rows) {
        android.view.View handle = list.getChildAt(row).findViewById(R.id.iv_drag);
        int[] at = new int[2], origin = new int[2];
        handle.getLocationInWindow(at);
        list.getLocationInWindow(origin);
        float x = at[0] - origin[0] + handle.getWidth() / 2f, y = at[1] - origin[1] + handle.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        float step = list.getChildAt(row).getHeight() / 4f;
        for (int i = 1; i <= rows * 4 + 2; i++) {
            list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 16 * i, android.view.MotionEvent.ACTION_MOVE, x, y + step * i, 0));
            settle(16);
        }
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 400, android.view.MotionEvent.ACTION_UP, x, y + step * (rows * 4 + 2), 0));
        settle(500);
    }

    /** Runs the main looper (timers, HTTP replies) until the condition holds or the time is up. */
    public static boolean waitUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** waitUntil for 6 s, where a check that throws (a view not there yet) counts as not yet. */
    public static boolean until(java.util.function.Supplier<Boolean> condition) {
        return waitUntil(() -> {
            try {
                return condition.get();
            } catch (RuntimeException e) {
                return false;
            }
        }, 6000);
    }

    public static void settle(long millis) {
        waitUntil(() -> false, millis);
    }

    /**
     * Robolectric lays views out but never draws them, and a view's scroller moves only as it is
     * drawn: draws the view every frame for the given time (a swipe menu the app opens slides open).
     */
    public static void drawFrames(android.view.View view, long millis) {
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
                view.getWidth(), view.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        for (long t = 0; t < millis; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(16, TimeUnit.MILLISECONDS);
            view.draw(canvas);
        }
    }

    /**
     * Lets the swipe menu the app opened on a row of the list slide open, then taps the menu item
     * that shows this label (the library makes the item's frame, not its text, clickable).
     */
    public static void tapSwipeMenuItem(android.view.View list, android.view.View label) {
        drawFrames(list, 300);
        ((android.view.View) label.getParent()).performClick();
    }

    /** The user allows what the permission library's request screen, which the app opened, asks for. */
    public static void allowAtRequestScreen() {
        Intent ask = nextStarted(3000);
        assertEquals(com.yanzhenjie.permission.PermissionActivity.class.getName(), ask.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(com.yanzhenjie.permission.PermissionActivity.class, ask).setup().get();
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); // Android's own dialog
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
    }

    /** The next screen the app starts, waited for up to the given time. */
    public static Intent nextStarted(long millis) {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null,
                millis);
        return next[0];
    }

    /** Builds and shows the activity an intent names (by class, or resolved by its action). */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) {
        try {
            String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                    : RuntimeEnvironment.getApplication().getPackageManager()
                    .resolveActivity(intent, 0).activityInfo.name;
            Class<T> cls = (Class<T>) Class.forName(name);
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static void idle() {
        ShadowLooper.idleMainLooper();
    }
}
