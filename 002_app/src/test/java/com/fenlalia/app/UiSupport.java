package com.fenlalia.app;

import static com.fenlalia.app.AppTestSupport.waitUntil;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.fenlalia.app.manager.DBManager;
import com.fenlalia.app.ui.MainActivity;

import com.lzy.okgo.OkGo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import okio.Buffer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Helpers for walking the screens: log in, open the main screen on a tab, tap, follow. */
final class UiSupport {

    private UiSupport() {
    }

    /** Starts the backend stand-in, logs the seed user in and shows the main screen on a tab. */
    static MainActivity main(int tab) {
        AppTestSupport.server();
        AppTestSupport.logIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue("product groups", waitUntil(() -> DBManager.getInstance().getProductList().size() > 1, 5000));
        ((ViewPager) main.findViewById(R.id.fl_content)).setCurrentItem(tab);
        AppTestSupport.settle(100);
        return main;
    }

    /** A finger down and up on the view (the app's touch-click listeners fire on the up). */
    static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        AppTestSupport.settle(50);
    }

    /** A finger drags the list up by most of its height (load-more follows the user's scrolling). */
    static void swipeUp(View list) {
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f, from = list.getHeight() * 0.8f, to = list.getHeight() * 0.2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 16 * i, MotionEvent.ACTION_MOVE, x, from + (to - from) * i / 10, 0));
            AppTestSupport.settle(16);
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, to, 0));
    }

    /** The phone joins a Wi-Fi network (the app's receiver ignores the first broadcast it gets). */
    static void wifiComesBack() {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        for (int i = 0; i < 2; i++) {
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            AppTestSupport.settle(200);
        }
    }

    private static final Map<Activity, ActivityController<?>> SHOWN = new IdentityHashMap<>();

    /** Builds the next started screen of that class (others started before it are passed by). */
    static <T extends Activity> T open(Class<T> cls) {
        Intent next;
        do {
            next = AppTestSupport.nextStarted(3000);
            assertNotNull("no " + cls.getSimpleName() + " started", next);
        } while (next.getComponent() == null || !cls.getName().equals(next.getComponent().getClassName()));
        ActivityController<T> c = Robolectric.buildActivity(cls, next).setup();
        SHOWN.put(c.get(), c);
        return c.get();
    }

    /** The user leaves a screen opened by {@link #open} for another one and comes back to it. */
    static void comeBack(Activity shown) {
        SHOWN.get(shown).pause().stop().restart().start().resume();
        AppTestSupport.settle(50);
    }

    /** What the app sends from now on, as "METHOD path body" (a sniffer on its HTTP client). */
    static List<String> sent() {
        List<String> sent = Collections.synchronizedList(new ArrayList<>());
        OkGo.getInstance().setOkHttpClient(OkGo.getInstance().getOkHttpClient().newBuilder().addInterceptor(chain -> {
            Buffer body = new Buffer();
            if (chain.request().body() != null) chain.request().body().writeTo(body);
            sent.add(chain.request().method() + " " + chain.request().url().encodedPath() + " " + body.readUtf8());
            return chain.proceed(chain.request());
        }).build());
        return sent;
    }

    static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The Discover feed's first card of that type, scrolled to. */
    static View card(RecyclerView feed, int type) {
        assertTrue(waitUntil(() -> feed.getAdapter().getItemCount() > 0, 5000));
        int at = 0;
        while (feed.getAdapter().getItemViewType(at) != type) at++;
        feed.scrollToPosition(at);
        int position = at;
        assertTrue(waitUntil(() -> feed.findViewHolderForAdapterPosition(position) != null, 3000));
        return feed.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Rows of a list, waited for up to 5 s (a list with a load-more footer counts it as one row). */
    static boolean rows(RecyclerView list, int count) {
        return waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count, 5000);
    }
}
