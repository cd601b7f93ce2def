/*
 * Robolectric checks of the main screen: that each of its four tabs fills from the test server,
 * that TokitManager.open hands out working user, device and analytics managers, that push clicks
 * open the right screen, and how a requested tab is applied. Each test first starts the server and
 * signs in through AppTestSupport. Asynchronous loads are polled with waitUntil; push broadcasts
 * and pager changes are flushed with ShadowLooper.idleMainLooper.
 */
package com.fenlalia.app;

import static com.fenlalia.app.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.fenlalia.app.ui.MainActivity;
import com.fenlalia.app.ui.SpecialTopicDetailActivity;
import com.fenlalia.app.utils.SPUtils;
import com.fenlalia.core.api.TokitManager;
import com.umeng.message.NotificationProxyBroadcastReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** The main screen's tabs, the binder the plug-in gets from the host, and push clicks. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void logIn() {
        AppTestSupport.server();
        AppTestSupport.logIn();
    }

    @Test
    public void theFourTabsShowTheirContentFromTheServer() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.fl_content);

        // The discover list is on tab 0, which is shown without switching pages.
        RecyclerView discover = main.findViewById(R.id.rv_discover);
        assertTrue("discover feed", waitUntil(() -> discover.getAdapter() != null
                && discover.getAdapter().getItemCount() > 0, 5000));

        pager.setCurrentItem(1);
        ViewPager groups = main.findViewById(R.id.vp_device_list);
        assertTrue("product groups", waitUntil(() -> groups.getAdapter() != null
                && groups.getAdapter().getCount() > 1, 5000));

        pager.setCurrentItem(2);
        RecyclerView actions = main.findViewById(R.id.rv_action);
        assertTrue("activities", waitUntil(() -> actions.getAdapter() != null
                && actions.getAdapter().getItemCount() > 0, 5000));

        pager.setCurrentItem(3);
        TextView name = ((FragmentPagerAdapter) pager.getAdapter()).getItem(3).getView().findViewById(R.id.tv_name);
        assertTrue("user name", waitUntil(() -> "小厨当家".equals(name.getText().toString()), 5000));
    }

    @Test
    public void openBindsTheHostServiceAndHandsOutItsThreeManagers() throws Exception {
        // open() runs on a worker thread and returns its code through the array; -1 stays if it
        // never finishes.
        int[] code = {-1};
        Thread open = new Thread(() -> code[0] = TokitManager.getInstance().open());
        open.start();
        assertTrue(waitUntil(() -> !open.isAlive(), 8000));
        assertEquals(0, code[0]);

        // The user manager reports the same access token as the app's stored account.
        assertEquals(SPUtils.getInstance().getAccountToken(), TokitManager.getUserManager().getAccessToken());
        assertNotNull(TokitManager.getDeviceManager().getDevices());
        TokitManager.getPiwikManager().event("设备", "打开", "电饭煲", "1");
        // ShadowLog keeps the log lines, so the event is seen as a "Piwik" log whose message
        // contains the label.
        assertTrue(waitUntil(() -> ShadowLog.getLogsForTag("Piwik").stream()
                .anyMatch(l -> l.msg.contains("电饭煲")), 3000));
    }

    @Test
    public void aPushClickOpensTheScreenItsPageTypeNames() {
        // The ids arrive as JSON strings ("3", "7") and come out as int extras.
        clickPush("{\"pageType\":\"4\",\"fragment\":\"3\",\"fragment_chlid\":\"1\"}");
        Intent main = AppTestSupport.nextStarted(2000);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(3, main.getIntExtra("fragment", -1));

        clickPush("{\"pageType\":\"1\",\"specialTopicId\":\"7\"}");
        Intent detail = AppTestSupport.nextStarted(2000);
        assertEquals(SpecialTopicDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(7, detail.getIntExtra("specialTopicId", -1));

        // a page type with no screen of its own opens the main screen
        clickPush("{\"pageType\":\"3\"}");
        assertEquals(MainActivity.class.getName(), AppTestSupport.nextStarted(2000).getComponent().getClassName());
    }

    @Test
    public void aTabRequestIsAppliedOnceAndANewerOneReplacesIt() {
        // The tab request is passed as the "fragment" extra of the launching intent.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("fragment", 3)).setup();
        ViewPager pager = controller.get().findViewById(R.id.fl_content);
        // Runs the looper's pending tasks so the pager change lands before it is read.
        ShadowLooper.idleMainLooper();
        assertEquals(3, pager.getCurrentItem());

        pager.setCurrentItem(1);
        // A full stop and restart on the same intent must not apply tab 3 again over the user's
        // choice.
        controller.pause().stop().restart().start().resume();
        ShadowLooper.idleMainLooper();
        assertEquals("the user's tab stays", 1, pager.getCurrentItem());

        // A new intent delivered while paused brings a newer request, tab 2, which replaces the
        // old one.
        controller.pause().newIntent(new Intent().putExtra("fragment", 2)).resume();
        ShadowLooper.idleMainLooper();
        assertEquals("the newer request wins", 2, pager.getCurrentItem());
    }

    /** The user taps a notification with a custom action: the SDK's receiver hands it to the app's handler. */
    private static void clickPush(String extra) {
        // Builds the click intent the push SDK's receiver expects. after_open go_custom sends the
        // message to the app's custom handler, and extra is spliced into the message JSON as is.
        Intent tap = new Intent(RuntimeEnvironment.getApplication(), NotificationProxyBroadcastReceiver.class)
                .putExtra(NotificationProxyBroadcastReceiver.EXTRA_KEY_ACTION, NotificationProxyBroadcastReceiver.EXTRA_ACTION_CLICK)
                .putExtra(NotificationProxyBroadcastReceiver.EXTRA_KEY_MSG, "{\"msg_id\":\"1\",\"display_type\":\"notification\","
                        + "\"body\":{\"after_open\":\"go_custom\",\"custom\":\"\"},\"extra\":" + extra + "}");
        RuntimeEnvironment.getApplication().sendBroadcast(tap);
        // The broadcast is delivered only when the main looper runs, and the receiver's
        // startActivity is recorded for nextStarted.
        ShadowLooper.idleMainLooper();
    }
}
