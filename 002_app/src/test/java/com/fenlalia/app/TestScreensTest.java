/*
 * Drives the developer test screens, reached from the settings screen, against devices whose dids
 * start with sim. The setup logs in and opens the TokitManager session. It then scans for and
 * connects all seven local devices, and lists them twice until each one is owned. Each test
 * reaches a device's test activity through entry and page, fills its fields with fill and clicks
 * its buttons. Results are checked either in the page's tv_log text via log or in the device
 * properties read back with prop. The error-path tests check toasts and the device-not-found log
 * line.
 */
package com.fenlalia.app;

import static com.fenlalia.app.AppTestSupport.prop;
import static com.fenlalia.app.AppTestSupport.settle;
import static com.fenlalia.app.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.fenlalia.app.manager.CiotManager;
import com.fenlalia.app.test.IHCookTestActivity;
import com.fenlalia.app.test.IHRecipeTestActivity;
import com.fenlalia.app.test.KCookCoverActivity;
import com.fenlalia.app.test.KCookTestActivity;
import com.fenlalia.app.test.MiIotTestActivity;
import com.fenlalia.app.test.OvenProTestActivity;
import com.fenlalia.app.test.ProfileTestActivity;
import com.fenlalia.app.test.SKCookTestActivity;
import com.fenlalia.app.test.TokitAppTestActivity;
import com.fenlalia.app.test.WeighTestActivity;
import com.fenlalia.app.ui.SettingActivity;
import com.fenlalia.app.ui.login.LoginActivity;
import com.fenlalia.core.api.TokitManager;
import com.fenlalia.core.config.AppConfig;
import com.fenlalia.core.iot.device.CDevice;
import com.fenlalia.core.iot.profile.IHCookProfile;
import com.fenlalia.core.iot.profile.NameProfile;
import com.miot.common.share.SharedUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCanvas;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The device test screens, from the settings screen's test entry, on the simulated devices. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class TestScreensTest {
    /**
     * Dids of the four devices whose pages the tests open. The entry list holds three more: one
     * opens the hob page too, and two open nothing.
     */
    private static final String IH = "sim.tokit.ihcooker.tkpro1";
    private static final String K = "sim.tokit.cooker.tk4001";
    private static final String SK = "sim.tokit.cooker.tk20l01";
    private static final String OVEN = "sim.tokit.oven.tk32pro1";

    /** Signs in as the seed user (with its Xiaomi session), binds every simulated device and the host. */
    @Before
    public void logInAndBindAll() {
        AppTestSupport.server();
        AppTestSupport.logInWithXiaomi();
        // open runs off the test thread. The test waits for that thread to end by polling isAlive
        // with an 8 s limit, and fails if it is still running.
        Thread open = new Thread(() -> TokitManager.getInstance().open());
        open.start();
        assertTrue(waitUntil(() -> !open.isAlive(), 8000));
        CiotManager.getInstance().startScan();
        // The scan must find exactly seven local devices. The loops in the tests, entry and page
        // all assume that count.
        assertTrue(waitUntil(() -> CiotManager.getInstance().getLocalDevices().size() == 7, 3000));
        for (CDevice d : CiotManager.getInstance().getLocalDevices()) {
            // Callback results are ignored. The settle and the device listings below are what show
            // whether each connection took.
            CiotManager.getInstance().connectToCloud(d, new CiotManager.CompletionHandler() {
                @Override
                public void onSucceed() {
                }

                @Override
                public void onFailed(int code, String msg) {
                }
            });
        }
        settle(100);
        // The first listing claims the connected devices, the next one lists them as owned.
        TokitManager.getDeviceManager().sendGetDevices();
        // The first listing must return all seven connected devices.
        assertTrue(waitUntil(() -> TokitManager.getDeviceManager().getDevices().size() == 7, 3000));
        settle(100);
        TokitManager.getDeviceManager().sendGetDevices();
        // The second listing must mark every device as owned. The loop that follows then drains
        // every activity started so far, so each test's nextStarted sees only its own screens.
        assertTrue(waitUntil(() -> TokitManager.getDeviceManager().getDevices().stream().allMatch(CDevice::isOwn), 3000));
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
    }

    @Test
    public void theTestEntryListsTheDevicesOpensEachTestPageAndSwitchesTheEnvironment() {
        // entry leaves the device list laid out with seven rows.
        TokitAppTestActivity entry = entry();
        RecyclerView list = entry.findViewById(R.id.data_view);
        Map<String, String> opened = new HashMap<>();
        for (int i = 0; i < 7; i++) {
            // Each row's name has two lines, and the second line is the did used as the key here.
            // For example, the hob's row yields the key sim.tokit.ihcooker.tkpro1.
            String[] row = ((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_name))
                    .getText().toString().split("\n");
            list.findViewHolderForAdapterPosition(i).itemView.performClick();
            // A null here means the row started nothing. That is stored as null, and two such rows
            // are asserted to be null below.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Short class name plus the did extra, so one assertion checks both which page opened
            // and for which device.
            opened.put(row[1], next == null ? null : next.getComponent().getShortClassName() + " " + next.getStringExtra("did"));
        }
        assertEquals(".test.IHCookTestActivity " + IH, opened.get(IH));
        // A second hob model also opens IHCookTestActivity, with its own did.
        assertEquals(".test.IHCookTestActivity sim.tokit.ihcooker.tkv1", opened.get("sim.tokit.ihcooker.tkv1"));
        assertEquals(".test.KCookTestActivity " + K, opened.get(K));
        assertEquals(".test.SKCookTestActivity " + SK, opened.get(SK));
        assertEquals(".test.OvenProTestActivity " + OVEN, opened.get(OVEN));
        assertNull(opened.get("sim.tokit.oven.tk12l01"));
        assertNull(opened.get("sim.tokit.pre_cooker.tkih1"));

        ((CompoundButton) entry.findViewById(R.id.rb_test)).setChecked(true);
        // Checking rb_test sets ENV_TYPE to 2 and sends the user to login, because the session
        // belongs to the other environment.
        assertEquals(2, AppConfig.ENV_TYPE);
        assertEquals(LoginActivity.class.getName(), AppTestSupport.nextStarted(1000).getComponent().getClassName());
        ((CompoundButton) entry.findViewById(R.id.rb_pre)).setChecked(true);
        assertEquals(1, AppConfig.ENV_TYPE);
        // ENV_TYPE is a static field, so it is set back to 0 here; otherwise it would carry the
        // pre value of 1 into later tests in the same JVM.
        AppConfig.ENV_TYPE = 0;
    }

    @Test
    public void theHobPageStartsAProgramFromTheFieldsShowsItsPropertiesSavesAMenuAndStops() throws Exception {
        Activity page = page(IH, IHCookTestActivity.class);
        // fill takes view ids and texts in pairs: name, minutes 30, menu slot 3 and menu id 88.
        fill(page, R.id.ed_name, "小火慢炖", R.id.ed_minute, "30", R.id.ed_index, "3", R.id.ed_id, "88");
        ((CompoundButton) page.findViewById(R.id.cb_function)).setChecked(true);
        page.findViewById(R.id.btn_start).performClick();
        // The start command's reply is appended to tv_log as JSON, and a successful one holds
        // result ok.
        assertTrue(log(page), waitUntil(() -> log(page).contains("\"result\":[\"ok\"]"), 3000));
        page.findViewById(R.id.btn_all).performClick();
        // status 2 (cooking), phase 1, menu slot 3 with menu id 88 and the name, 30 minutes
        String menu = "0300000058" + NameProfile.toHexName("小火慢炖");
        // Worked through: slot 03, then 88 as 0x58 padded to 00000058, then the hex of the name;
        // 30 minutes appears as 0x001e.
        assertTrue(log(page), waitUntil(() -> log(page).contains("[\"2\",\"0100\",\"" + menu + "\",\"001e\""), 3000));
        page.findViewById(R.id.btn_menu).performClick();
        // btn_menu saves the menu and btn_stop ends the program. After the settle, status reads 1
        // again.
        page.findViewById(R.id.btn_stop).performClick();
        settle(200);
        assertEquals("1", prop(IH, "status"));
        // After stopping, custom_details still ends its zeroed prefix with 00000058, which is menu
        // id 88.
        assertTrue(prop(IH, "custom_details").startsWith("000000000000000000000058"));
    }

    @Test
    public void theRiceCookerPagesStartProgramsWithAnOpenCodeAndCoverTimesAndReadProperties() throws Exception {
        Activity page = page(K, KCookTestActivity.class);
        // ed_prop names the properties that btn_prop reads, and the reply lists them in the same
        // order.
        fill(page, R.id.ed_name, "精煮饭", R.id.ed_minute, "40", R.id.ed_rice, "5", R.id.ed_id, "3056",
                R.id.ed_open_code, "01", R.id.ed_prop, "status,t_cook,ricekind");
        page.findViewById(R.id.btn_start).performClick();
        page.findViewById(R.id.btn_prop).performClick();
        // The three values are status 2, 40 minutes as 0x0028, and rice kind 5 as 0x0005.
        assertTrue(log(page), waitUntil(() -> log(page).contains("[\"2\",\"0028\",\"0005\"]"), 3000));
        // 3056 is 0xbf0, so the menu property holds the typed recipe id as 00000bf0.
        assertTrue(prop(K, "menu").contains("00000bf0"));
        page.findViewById(R.id.btn_stop).performClick();
        settle(200);
        assertEquals("1", prop(K, "status"));

        page.findViewById(R.id.btn_cover).performClick();
        // The cover test screen is started by the rice cooker page and built here with the intent
        // it was given.
        KCookCoverActivity cover = UiSupport.open(KCookCoverActivity.class);
        ((CompoundButton) cover.findViewById(R.id.rb_rice)).setChecked(true);
        fill(cover, R.id.ed_time, "50", R.id.ed_time_1, "12");
        cover.findViewById(R.id.btn_start).performClick();
        cover.findViewById(R.id.btn_get).performClick();
        // cooking, 50 minutes, cover type 7
        assertTrue(log(cover), waitUntil(() -> log(cover).contains("\"result\":[\"2\""), 3000));
        // 50 minutes appears as 0x0032 in the reply.
        assertTrue(log(cover), log(cover).contains("\"0032\""));
        assertEquals("07", prop(K, "coverInfo"));
    }

    @Test
    public void theSmallCookerPageStartsItsRecipeProgram() throws Exception {
        Activity page = page(SK, SKCookTestActivity.class);
        ArrayList<View> start = new ArrayList<>();
        // The start button is found by its label text rather than by id.
        page.getWindow().getDecorView().findViewsWithText(start, "开始烹饪", View.FIND_VIEWS_WITH_TEXT);
        start.get(0).performClick();
        settle(200);
        assertEquals("2", prop(SK, "status"));
        // No field is filled on this page, so the expected menu comes from the page's own preset
        // values: id 1234, which is 0x4d2, followed by the hex of its preset name.
        assertTrue(prop(SK, "menu").endsWith("000004d2" + NameProfile.toHexName("名称")));
    }

    @Test
    public void theOvenPageStartsItsPhasesGoesToTheNextAndEnds() throws Exception {
        Activity page = page(OVEN, OvenProTestActivity.class);
        fill(page, R.id.ed_name, "烤鸡翅", R.id.ed_top, "200", R.id.ed_bottom, "180", R.id.ed_time, "20", R.id.ed_type, "1");
        // Each btn_add appends a phase built from the current fields. The second phase refills
        // only top, bottom and time, so it keeps the name and heat type 1.
        page.findViewById(R.id.btn_add).performClick();
        fill(page, R.id.ed_top, "150", R.id.ed_bottom, "150", R.id.ed_time, "10");
        page.findViewById(R.id.btn_add).performClick();
        ((CompoundButton) page.findViewById(R.id.rd_custom)).setChecked(true);
        page.findViewById(R.id.btn_start).performClick();
        assertTrue(log(page), waitUntil(() -> log(page).contains("\"result\":[\"ok\"]"), 3000));
        // phase 1 of the program: heat type 1 with 200 degrees above, then phase 2 at 150
        assertEquals("2 0 1 c8", prop(OVEN, "status") + " " + prop(OVEN, "cook_phase") + " "
                + prop(OVEN, "cook_method") + " " + prop(OVEN, "temp_above"));
        // btn_next moves to the second phase. cook_phase becomes 1 and temp_above becomes 0x96,
        // which is 150, the top temperature of that phase.
        page.findViewById(R.id.btn_next).performClick();
        settle(200);
        assertEquals("1 96", prop(OVEN, "cook_phase") + " " + prop(OVEN, "temp_above"));
        page.findViewById(R.id.btn_end).performClick();
        settle(200);
        // btn_end stops the program, and status falls back to 1.
        assertEquals("1", prop(OVEN, "status"));
    }

    @Test
    public void theProfileTestBuildsStagedProgramsAndTheRecipeTestBuildsOneToParse() throws Exception {
        // The hob page's btn_custom opens the profile test screen, which open then builds.
        page(IH, IHCookTestActivity.class).findViewById(R.id.btn_custom).performClick();
        ProfileTestActivity profile = UiSupport.open(ProfileTestActivity.class);
        fill(profile, R.id.ed_name, "两段火", R.id.ed_2, "5", R.id.ed_3, "30", R.id.ed_5, "3", R.id.ed_4, "45");
        ((CompoundButton) profile.findViewById(R.id.cb_fire)).setChecked(true);
        profile.findViewById(R.id.btn_start).performClick();
        // Success is detected by the toast prefix. String.valueOf turns a missing toast into the
        // text "null", so the wait keeps polling instead of throwing.
        assertTrue(waitUntil(() -> String.valueOf(AppTestSupport.toast()).startsWith("成功："), 3000));
        // The program is read back from the device's get_step_cookdata property and parsed again,
        // so this checks the encoding as well as the send.
        IHCookProfile sent = IHCookProfile.fromData(prop(IH, "get_step_cookdata"), "");
        assertEquals(1, sent.getDurationHour());
        assertEquals(15, sent.getDurationMinute());
        assertEquals(45, sent.getFireStepDuration(1));
        // t_cook 010f splits into hour 01 and minute 0x0f, which is 15: the same 1 h 15 min as the
        // parsed profile.
        assertEquals("010f", prop(IH, "t_cook"));

        profile.findViewById(R.id.btn_recipe).performClick();
        IHRecipeTestActivity recipe = UiSupport.open(IHRecipeTestActivity.class);
        fill(recipe, R.id.ed_id, "3056", R.id.ed_fire, "6", R.id.ed_time, "95");
        recipe.findViewById(R.id.btn_add).performClick();
        recipe.findViewById(R.id.btn_start).performClick();
        settle(100);
        // The recipe page's last two log lines are the step count and the built data, written
        // after "=> ".
        String[] lines = log(recipe).split("\n");
        assertTrue(lines[lines.length - 2].endsWith("烹饪步骤：1"));
        // The built data is parsed back, so recipe id 3056 and the 95 of the first fire step are
        // checked after a round trip.
        IHCookProfile built = IHCookProfile.fromData(lines[lines.length - 1].split("=> ")[1], "");
        assertEquals(3056, built.getRecipeId());
        assertEquals(95, built.getFireStepDuration(0));
    }

    @Test
    public void theWeighingTestQueuesAndSendsItsWeightCommands() throws Exception {
        // The hob page's btn_weight opens the weighing test screen.
        page(IH, IHCookTestActivity.class).findViewById(R.id.btn_weight).performClick();
        WeighTestActivity weigh = UiSupport.open(WeighTestActivity.class);
        fill(weigh, R.id.ed_1, "1", R.id.ed_3, "2", R.id.ed_4, "500", R.id.ed_7, "90");
        // The four clicks queue one weighing step, send the program, start weighing and end it.
        // Their replies are logged in that order.
        weigh.findViewById(R.id.btn_add).performClick();
        weigh.findViewById(R.id.btn_start).performClick();
        weigh.findViewById(R.id.btn_weight).performClick();
        weigh.findViewById(R.id.btn_end_weight).performClick();
        // The end-weighing reply is the last one to arrive. Waiting for it means the earlier log
        // lines are already present for the checks below.
        assertTrue(log(weigh), waitUntil(() -> log(weigh).contains("结束称重:{"), 3000));
        // phase 2, tag 0, 1 h 30 min, temp 0, out 0, 500 g (0x01f4), type 0
        assertTrue(log(weigh), log(weigh).contains("添加:[\"31\",\"0200811e000001f400\"]"));
        assertTrue(log(weigh), log(weigh).contains("烹饪程序{"));
        assertTrue(log(weigh), log(weigh).contains("称重{"));
        // Status 2 shows that the queued program is cooking.
        assertEquals("2", prop(IH, "status"));
    }

    @Test
    public void theMiIotTestSharesAndUnbindsTheDevice() {
        page(IH, IHCookTestActivity.class).findViewById(R.id.btn_mi_iot).performClick();
        MiIotTestActivity miot = UiSupport.open(MiIotTestActivity.class);
        assertEquals(IH, ((TextView) miot.findViewById(R.id.tv_did)).getText().toString());
        fill(miot, R.id.ed_user_id, "1002");
        // btn_sharp shares the device with user 1002.
        miot.findViewById(R.id.btn_sharp).performClick();
        assertTrue(waitUntil(() -> "分享成功".equals(AppTestSupport.toast()), 3000));
        List<String> users = new ArrayList<>();
        // The shared users are queried straight from CiotManager, so the check does not depend on
        // the page's log text.
        CiotManager.getInstance().querySharedUsers(IH, new CiotManager.CommonHandler<List<SharedUser>>() {
            @Override
            public void onSucceed(List<SharedUser> list) {
                for (SharedUser u : list) users.add(u.getUserId());
            }

            @Override
            public void onFailed(int code, String msg) {
            }
        });
        assertTrue(waitUntil(() -> users.contains("1002"), 3000));
        // Unbinding shows the same toast text as sharing, so toasts are reset for the next wait to
        // see only the new one.
        org.robolectric.shadows.ShadowToast.reset();
        miot.findViewById(R.id.btn_del_device).performClick();
        assertTrue(waitUntil(() -> "分享成功".equals(AppTestSupport.toast()), 3000));
        TokitManager.getDeviceManager().sendGetDevices();
        // After unbinding, a fresh listing returns one device fewer: six instead of seven.
        assertTrue(waitUntil(() -> TokitManager.getDeviceManager().getDevices().size() == 6, 3000));
    }

    @Test
    public void theRiceCookerPlugInsTestScreenDrawsARisingCurveOfMadeUpReadings() {
        // Nothing in the app starts it; it is reached by its class name only.
        Activity curve = Robolectric.buildActivity(tokit.kcooker.TestActivity.class).setup().get();
        // view_temp is the custom view that draws the temperature curve.
        View view = curve.findViewById(R.id.view_temp);
        float[] centre = new float[4];
        for (int at = 0; at < 2; at++) {
            // The main looper runs 10 s of posted work before each draw, so new readings arrive
            // between the two frames.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            // Drawing into a bitmap of the view's size lets the shadow canvas record the paths and
            // circles drawn.
            Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
            view.draw(canvas);
            ShadowCanvas drawn = shadowOf(canvas);
            // At least two paths must be drawn in each frame.
            assertTrue(drawn.getPathPaintHistoryCount() >= 2);
            // The first circle is the knob. Its y and x are stored per frame as centre[0],
            // centre[1] and then centre[2], centre[3].
            centre[2 * at] = drawn.getDrawnCircle(0).centerY;
            centre[2 * at + 1] = drawn.getDrawnCircle(0).centerX;
        }
        // The knob sits at the newest reading, in the middle; readings rose from 20 degrees.
        assertEquals(view.getWidth() / 2, centre[1], 0.5f);
        // The knob must move up between frames and stay above height − 20 × (height / 110),
        // computed with integer division. For example, a height of 1100 gives 1100 − 20 × 10 =
        // 900.
        assertTrue(centre[0] + " " + centre[2], centre[2] < centre[0] && centre[0] < view.getHeight() - 20 * (view.getHeight() / 110));
    }

    // ---- error paths ----

    @Test
    public void incompleteStagesSendNothingAndAFailedCommandIsLogged() throws Exception {
        page(IH, IHCookTestActivity.class).findViewById(R.id.btn_custom).performClick();
        ProfileTestActivity profile = UiSupport.open(ProfileTestActivity.class);
        ((CompoundButton) profile.findViewById(R.id.cb_temp)).setChecked(true);
        profile.findViewById(R.id.btn_start).performClick();
        // A checked temperature stage without a temperature stops at a toast, before anything is
        // sent.
        assertEquals("输入温度", AppTestSupport.toast());
        ((CompoundButton) profile.findViewById(R.id.cb_temp)).setChecked(false);
        ((CompoundButton) profile.findViewById(R.id.cb_fire)).setChecked(true);
        fill(profile, R.id.ed_2, "5");
        profile.findViewById(R.id.btn_start).performClick();
        // A fire stage with only ed_2 filled is incomplete as well.
        assertEquals("完善数据", AppTestSupport.toast());
        settle(200);
        // Status still reads 1, which confirms that neither attempt started a program.
        assertEquals("1", prop(IH, "status"));

        // A did of 3 characters or fewer is not taken: the commands go to no device and fail.
        Activity none = Robolectric.buildActivity(IHCookTestActivity.class,
                new Intent().putExtra("did", "sim")).setup().get();
        none.findViewById(R.id.btn_start).performClick();
        // The failure is written to tv_log with code -2 rather than shown as a toast.
        assertTrue(log(none), waitUntil(() -> log(none).contains("code:-2  msg:device not found"), 3000));
    }

    // ---- helpers ----

    /** Settings, its test entry, then the device list. */
    private static TokitAppTestActivity entry() {
        // The settings screen is built directly, without going through the main screen.
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The row is hidden on the settings screen; its click listener is still set.
        setting.findViewById(R.id.ll_test).performClick();
        TokitAppTestActivity entry = UiSupport.open(TokitAppTestActivity.class);
        // btn_list loads the bound devices into data_view.
        entry.findViewById(R.id.btn_list).performClick();
        RecyclerView list = entry.findViewById(R.id.data_view);
        assertTrue(UiSupport.rows(list, 7));
        // The settle lets the seven rows lay out, so that findViewHolderForAdapterPosition returns
        // each of them.
        settle(100);
        return entry;
    }

    /** The test page of that device, opened from its row of the entry's list. */
    private static <T extends Activity> T page(String did, Class<T> cls) {
        // Every call opens a fresh entry screen. Each row whose name ends with the did is clicked,
        // and open then takes the first started screen of cls.
        RecyclerView list = entry().findViewById(R.id.data_view);
        for (int i = 0; i < 7; i++) {
            TextView name = list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_name);
            // Matching on a newline followed by the did ties the match to the whole second line. A
            // name whose second line merely ends with the did would not match.
            if (name.getText().toString().endsWith("\n" + did)) {
                list.findViewHolderForAdapterPosition(i).itemView.performClick();
            }
        }
        return UiSupport.open(cls);
    }

    /**
     * Arguments alternate between an Integer view id and a String text. An odd count fails at the
     * last index with ArrayIndexOutOfBoundsException.
     */
    private static void fill(Activity a, Object... idText) {
        for (int i = 0; i < idText.length; i += 2) {
            ((TextView) a.findViewById((Integer) idText[i])).setText((String) idText[i + 1]);
        }
    }

    /**
     * Each page keeps appending replies to tv_log, so the checks use contains or line positions on
     * the whole text.
     */
    private static String log(Activity a) {
        return ((TextView) a.findViewById(R.id.tv_log)).getText().toString();
    }
}
