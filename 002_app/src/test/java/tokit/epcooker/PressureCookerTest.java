/*
 * Runs the pressure cooker plug-in end to end under Robolectric, against the simulated server and
 * device. Each test starts signed in, and most then call epDevice so the simulated cooker is
 * discovered, connected and read. Tests drive the screens by clicking views, and follow each
 * started intent with nextStarted and start. Outcomes are checked on screen, in the device's
 * properties read through status(), and in the server's function list read through ProductService
 * and Reply. Nearly every wait uses waitUntil with a timeout, so a missing screen or value fails
 * an assertion instead of hanging.
 */
package tokit.epcooker;

import static com.fenlalia.app.AppTestSupport.popup;
import static com.fenlalia.app.AppTestSupport.toast;
import static com.fenlalia.app.AppTestSupport.nextStarted;
import static com.fenlalia.app.AppTestSupport.start;
import static com.fenlalia.app.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenlalia.app.AppTestSupport;
import com.fenlalia.app.PluginNavigation;
import com.fenlalia.app.manager.CiotManager;
import com.fenlalia.app.ui.OpusDetailActivity;
import com.fenlalia.core.Constants;
import com.fenlalia.core.api.TokitManager;
import com.fenlalia.core.iot.device.CDevice;
import com.fenlalia.core.http.HttpCallback;
import com.fenlalia.core.iot.method.EPCookerDevice;
import com.fenlalia.core.iot.status.EPCookStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.List;
import java.util.function.BooleanSupplier;

import tokit.net.api.ProductService;
import tokit.net.bean.DeviceFunction;

/** The pressure cooker: its plug-in screens, and the function cards of works cooked with it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class PressureCookerTest {

    /**
     * Every test gets the test server and a signed-in app user before it runs. The device itself
     * is only added when a test calls epDevice.
     */
    @Before
    public void logIn() {
        AppTestSupport.server();
        AppTestSupport.logIn();
    }

    /**
     * The simulated cooker's device id: the pressure cooker model with the "sim." prefix. Every
     * device read and server call in this class uses it.
     */
    private static final String DID = "sim." + Constants.EP_MODEL;

    /**
     * The user's pressure cooker, as the device pages add it: signed in to the device cloud, found
     * by a scan, connected and listed; the plug-in's binder is open and the device read once.
     */
    private static void epDevice() {
        // The steps run in this order: cloud credentials, a local scan, connecting the found
        // EP-model device to the cloud, then fetching the WAN list in which getDevice(DID) is
        // later found.
        CiotManager ciot = CiotManager.getInstance();
        ciot.setMiotUserInfo("miot-token", 3600L, "mac-key", "HmacSHA1", "1");
        ciot.startScan();
        assertTrue(waitUntil(() -> !ciot.getLocalDevices().isEmpty(), 3000));
        for (CDevice d : ciot.getLocalDevices()) {
            if (Constants.EP_MODEL.equals(d.getModel())) {
                // The callback results are ignored. The wait on getDevice(DID) below is what shows
                // that the connection and the listing worked.
                ciot.connectToCloud(d, new CiotManager.CompletionHandler() {
                    @Override
                    public void onSucceed() {
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                    }
                });
            }
        }
        // Gives the connect calls time to complete before the WAN devices are fetched.
        AppTestSupport.settle(200);
        ciot.getWanDevices(new CiotManager.DeviceHandler() {
            @Override
            public void onSucceed(List<CDevice> devices) {
            }

            @Override
            public void onFailed(int code, String msg) {
            }
        });
        assertTrue(waitUntil(() -> ciot.getDevice(DID) != null, 3000));
        // open runs on its own thread so the test thread stays free to wait. The wait fails after
        // eight seconds if open has not returned.
        Thread open = new Thread(() -> TokitManager.getInstance().open());
        open.start();
        assertTrue(waitUntil(() -> !open.isAlive(), 8000));
        // Requests one property read. The wait below passes once a read reports the cooker online.
        TokitManager.getDeviceManager().setGetProp(DID);
        assertTrue(waitUntil(() -> TokitManager.getDeviceManager().getCookStatus(DID).toEPCookStatus().isOnline(), 3000));
    }

    /** The device page shows the eight functions, writes them to the device's slots, and lists its history. */
    @Test
    public void theDevicePageShowsAndSyncsItsEightFunctionsAndItsHistory() {
        epDevice();
        MainActivity home = openHome();
        RecyclerView list = home.findViewById(R.id.rv_data);
        // The slot grid sits inside the first row of the page list and reuses the id rv_data.
        RecyclerView slots = list.getChildAt(0).findViewById(R.id.rv_data);
        assertTrue(waitUntil(() -> "保温".contentEquals(((TextView) slots.getChildAt(7).findViewById(R.id.tv_name)).getText()), 3000));
        // Only the device's menu id list shows that the page wrote the slots. The checks require
        // index 7 to be 8 and index 0 to be 3.
        assertTrue("the device gets the eight slots", waitUntil(() -> status().getAllMenuIdList()[7] == 8, 3000));
        assertEquals(3, status().getAllMenuIdList()[0]);
        // The history list lives in the second child of the page's first row.
        RecyclerView history = ((android.view.ViewGroup) list.getChildAt(0)).getChildAt(1).findViewById(R.id.rv_data);
        assertTrue(waitUntil(() -> history.getChildCount() == 2, 3000));
        assertEquals("精华煮饭", ((TextView) history.getChildAt(0).findViewById(R.id.tv_cooking_content)).getText().toString());
        // the seed's 炖排骨 was cooked at 18:20, shown on the 24-hour clock
        assertEquals("18:20 开始烹饪", ((TextView) history.getChildAt(1).findViewById(R.id.tv_cooking_time)).getText().toString());
        // the last function dropped on the server is deleted from its slot when the page opens again
        save(deviceFunctions().subList(0, 7));
        // openHome starts a new device page, and loading that page is what must clear slot index 7
        // on the device.
        openHome();
        assertTrue(waitUntil(() -> status().getAllMenuIdList()[7] == 0, 3000));
    }

    /** Material, practice and taste make a custom cook; it is saved, renamed and deleted. */
    @Test
    public void aCustomCookIsPickedSavedEditedAndDeleted() {
        epDevice();
        PluginNavigation.openEPCustomerCook(app());
        // Each screen is reached by taking the next started intent and starting that activity;
        // openEPCustomerCook's intent opens the picker.
        CustomerCookActivity pick = start(nextStarted(3000));
        ViewPager pages = pick.findViewById(R.id.vp_data);
        // Picks one cell per step, in order, and waits for each cell to appear before tapping it.
        for (String choice : new String[]{"牛肉", "炖煮", "筋道"}) {
            assertTrue(choice, waitUntil(() -> cell(pages, choice) != null, 3000));
            cell(pages, choice).performClick();
        }
        pick.findViewById(R.id.iv_confirm).performClick();
        CustomerCookEditActivity edit = start(nextStarted(3000));
        ((EditText) edit.findViewById(R.id.et_cook_name)).setText("周末牛肉");
        edit.findViewById(R.id.tv_save).performClick();

        // Saving the named cook leads straight to its pre-cooking page. Its settings list must
        // show the name and the chosen texture.
        PreCookingActivity pre = start(nextStarted(3000));
        RecyclerView rows = pre.findViewById(R.id.rv_cook_setting);
        assertTrue(waitUntil(() -> "周末牛肉".equals(text(rows, R.id.tv_name)), 3000));
        assertEquals("筋道", text(rows, R.id.tv_taste));
        pre.findViewById(R.id.iv_more).performClick();
        // The more button opens a popup. Its edit entry turns the name row into an editable field
        // inside the same settings list.
        popupWith(R.id.ll_edit).performClick();
        ((EditText) rows.findViewById(R.id.et_cook_name)).setText("炖牛肉");
        pre.findViewById(R.id.tv_save).performClick();
        assertTrue(waitUntil(() -> "炖牛肉".equals(text(rows, R.id.tv_name)), 3000));

        pre.findViewById(R.id.iv_more).performClick();
        // Deleting takes two popups: the delete entry in the more menu, then the confirm popup.
        popupWith(R.id.ll_delete).performClick();
        popupWith(R.id.tv_confirm).performClick();
        assertTrue("deleted, the page closes", waitUntil(pre::isFinishing, 3000));
        // The page's own intent holds the deleted cook's numeric id as a string extra.
        int id = Integer.parseInt(pre.getIntent().getStringExtra("id"));
        Reply<tokit.net.bean.epc.CustomerFunction> gone = new Reply<tokit.net.bean.epc.CustomerFunction>() { };
        ProductService.getCustomerFunctionDetail(id, gone);
        // The detail query must now fail with 404, the code Reply stores from onFailure.
        assertEquals(404, gone.await().code);
    }

    /** An official function starts at once with the taste and settings picked, or by a reservation to finish later. */
    @Test
    public void anOfficialFunctionStartsNowWithItsTasteOrByReservation() {
        epDevice();
        PreCookingActivity pre = openFunction("10", true);
        RecyclerView rows = pre.findViewById(R.id.rv_cook_setting);
        // The settings rows render after the page loads. ll_taste_hard is the taste option that
        // gets tapped. cb_cook_setting_value is the switch the test expects to turn keep-warm off.
        assertTrue(waitUntil(() -> rows.findViewById(R.id.ll_taste_hard) != null, 3000));
        rows.findViewById(R.id.ll_taste_hard).performClick();
        assertTrue(waitUntil(() -> rows.findViewById(R.id.cb_cook_setting_value) != null, 3000));
        rows.findViewById(R.id.cb_cook_setting_value).performClick();
        pre.findViewById(R.id.tv_start_cooking).performClick();
        android.content.Intent cooking = nextStarted(5000);
        assertEquals(CookingActivity.class.getName(), cooking.getComponent().getClassName());
        // status() requests a fresh read on each call, so each of these checks asks the device
        // again.
        assertTrue(status().isCooking());
        assertEquals("炖排骨", status().getMenuName().trim());
        assertEquals(8, status().getTaste());
        assertTrue("keep-warm switched off", !status().isDeviceAutoKeepWarmEnabled());

        // Back to standby first, because a busy device refuses to start, as the busy-device test
        // checks.
        stop();
        pre.findViewById(R.id.tv_schedule).performClick();
        // Only the hour picker is set, to three hours from now; the minute keeps whatever value
        // the picker already has.
        java.util.Calendar later = java.util.Calendar.getInstance();
        later.add(java.util.Calendar.HOUR_OF_DAY, 3);
        ((com.fenlalia.core.widget.NumberPicker) popupWith(R.id.np_hour)).setValue(later.get(java.util.Calendar.HOUR_OF_DAY));
        popupWith(R.id.tv_confirm).performClick();
        assertEquals(CookingActivity.class.getName(), nextStarted(5000).getComponent().getClassName());
        assertTrue(status().isSchedule());
        // The device's finish time divided by 60 must equal the picked hour, which holds when the
        // time counts minutes of the day. For example, 21:40 is 1300, and 1300 / 60 = 21.
        assertEquals(later.get(java.util.Calendar.HOUR_OF_DAY), status().getDeviceScheduleFinishCookingTime() / 60);
        stop();
    }

    /** From a function's page it is added after the device's last function, or replaces one there. */
    @Test
    public void aFunctionIsAddedToTheDeviceOrReplacesOneThere() {
        epDevice();
        List<DeviceFunction> shown = deviceFunctions();
        // Keeps only seven functions on the server, so the device's eighth slot is free for the
        // add.
        save(shown.subList(0, 7));
        PreCookingActivity pre = openFunction("107", true);
        pre.findViewById(R.id.iv_add).performClick();
        // The add popup lists the eight slots. Tapping index 7, the free one, adds function 107
        // there.
        RecyclerView slots = popupWith(R.id.rv_data);
        assertTrue(waitUntil(() -> slots.getChildCount() == 8, 3000));
        slots.getChildAt(7).performClick();
        // On the device, slot index 7 gets menu id 8, while the server's eighth entry gets id 107.
        assertTrue("added as the eighth", waitUntil(() -> status().getAllMenuIdList()[7] == 8, 3000));
        assertEquals(107L, (long) deviceFunctions().get(7).id);

        // A custom function, opened with official set to false. Tapping an occupied slot, index 0,
        // asks for confirmation before it replaces that slot.
        PreCookingActivity custom = openFunction("1001", false);
        custom.findViewById(R.id.iv_add).performClick();
        RecyclerView slots2 = popupWith(R.id.rv_data);
        assertTrue(waitUntil(() -> slots2.getChildCount() == 8, 3000));
        slots2.getChildAt(0).performClick();
        popupWith(R.id.tv_confirm).performClick();
        assertTrue("replaces the first", waitUntil(() -> status().getAllMenuIdList()[0] == 1001, 3000));
        assertEquals("1", deviceFunctions().get(0).type);
    }

    /** The cooking page follows the stages, pressure and time; a halfway feed asks to unlock; stop cancels. */
    @Test
    public void theCookingPageFollowsTheDeviceThroughAHalfwayFeedAndAStop() {
        epDevice();
        openFunction("102", true).findViewById(R.id.tv_start_cooking).performClick();
        CookingActivity cooking = start(nextStarted(5000));
        TextView stage = cooking.findViewById(R.id.tv_current_status);
        // poll reads the device again on every check, so the screen can follow the stages. First
        // comes "升压", with "保压" shown as next and the pressure row visible, then "保压" itself.
        assertTrue(poll(() -> "升压".contentEquals(stage.getText())));
        assertEquals("保压", ((TextView) cooking.findViewById(R.id.tv_next_status)).getText().toString());
        assertEquals(View.VISIBLE, cooking.findViewById(R.id.ll_press).getVisibility());
        assertTrue(poll(() -> "保压".contentEquals(stage.getText())));
        String time = ((TextView) cooking.findViewById(R.id.tv_time)).getText().toString();
        // By then the remaining time must read 00:2x or 00:3x. The shown time is the message of
        // the assertion if it fails.
        assertTrue(time, time.startsWith("00:2") || time.startsWith("00:3"));

        // Frames only as the test lets time pass from here: the lock prompt's animation restarts
        // itself on every end, which an unpaused Robolectric choreographer runs without end.
        ShadowChoreographer.setPaused(true);
        // The halfway-feed request is confirmed in a popup. The stage then becomes "加料", and a
        // further popup, read through AppTestSupport.popup(), asks to unlock.
        cooking.findViewById(R.id.tv_halfway_feed).performClick();
        popupWith(R.id.tv_confirm).performClick();
        assertTrue(poll(() -> "加料".contentEquals(stage.getText())));
        assertTrue("asks to unlock", waitUntil(() -> text(popup(), R.id.ep_remind_text).contains("内开锁加料"), 3000));

        // Stopping also goes through a confirm popup. The page must then finish and the device
        // return to standby.
        cooking.findViewById(R.id.tv_stop).performClick();
        popupWith(R.id.tv_confirm).performClick();
        assertTrue(waitUntil(cooking::isFinishing, 3000));
        assertTrue(status().isStandBy());
    }

    /** The device page's sort: drag, remove and save to the server and the device; then reset. */
    @Test
    public void theShownFunctionsAreSortedAndReset() {
        epDevice();
        // Starts from the server's eight default functions, so the sort page has eight rows.
        save(defaults());
        MainActivity home = openHome();
        RecyclerView list = home.findViewById(R.id.rv_data);
        list.getChildAt(0).findViewById(R.id.tv_sort).performClick();
        DeviceShowSortActivity sort = start(nextStarted(3000));
        com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView rows = sort.findViewById(R.id.rv_data);
        // Waits for both the adapter's eight items and at least one laid-out row before any row is
        // touched.
        assertTrue(waitUntil(() -> rows.getAdapter().getItemCount() == 8 && rows.getChildCount() > 0, 3000));
        // Moves the first row into the second place. The saved order checked below depends on this
        // move.
        drag(rows, 0, 1);
        // Removing a row takes two taps: the delete icon opens the row's swipe menu, then its "移除"
        // item is tapped. The settle lets the removal finish.
        rows.getChildAt(2).findViewById(R.id.iv_delete).performClick();
        AppTestSupport.tapSwipeMenuItem(rows, find(rows.getChildAt(2), "移除"));
        AppTestSupport.settle(300);
        sort.findViewById(R.id.tv_save).performClick();
        assertTrue(waitUntil(sort::isFinishing, 3000));
        // Saving leaves seven functions on the server, with the first three names checked in
        // order. It also writes the device, whose slot index 7 becomes 0.
        List<DeviceFunction> saved = deviceFunctions();
        assertEquals(7, saved.size());
        assertEquals("精华煮饭 炖排骨 杂粮粥", saved.get(0).functionName + " " + saved.get(1).functionName + " " + saved.get(2).functionName);
        assertTrue(waitUntil(() -> status().getAllMenuIdList()[0] == 1 && status().getAllMenuIdList()[1] == 3
                && status().getAllMenuIdList()[7] == 0, 3000));

        RecyclerView list2 = openHome().findViewById(R.id.rv_data);
        list2.getChildAt(0).findViewById(R.id.tv_sort).performClick();
        DeviceShowSortActivity again = start(nextStarted(3000));
        // The test waits for the reset button to be enabled before tapping it. After confirming,
        // the server must list eight functions again, and device slot index 0 must read 0.
        assertTrue(waitUntil(() -> again.findViewById(R.id.ll_reset).isEnabled(), 3000));
        again.findViewById(R.id.ll_reset).performClick();
        popupWith(R.id.tv_confirm).performClick();
        assertTrue(waitUntil(again::isFinishing, 3000));
        assertEquals(8, deviceFunctions().size());
        assertTrue(waitUntil(() -> status().getAllMenuIdList()[0] == 0, 3000));
    }

    /** Settings: the device's city is picked in the host's address page and saved. */
    @Test
    public void theDeviceCityIsSet() {
        epDevice();
        openHome().findViewById(R.id.iv_setting).performClick();
        android.app.Activity more = start(nextStarted(3000));
        // ll_setting belongs to the host app's more page, hence the host's R class.
        more.findViewById(com.fenlalia.app.R.id.ll_setting).performClick();
        SettingActivity setting = start(nextStarted(3000));
        setting.findViewById(R.id.ll_device_city).performClick();
        // The city row starts the host's address page. Its result is fed back by hand as a data
        // list of province then city, and the row must then show the city.
        android.content.Intent pick = nextStarted(3000);
        assertEquals("com.fenlalia.app.ui.AddressPopupActivity", pick.getComponent().getClassName());
        shadowOf(setting).receiveResult(pick, android.app.Activity.RESULT_OK, new android.content.Intent()
                .putStringArrayListExtra("data", new java.util.ArrayList<>(java.util.Arrays.asList("云南省", "昆明市"))));
        TextView city = setting.findViewById(R.id.tv_device_city);
        assertTrue(waitUntil(() -> "昆明市".contentEquals(city.getText()), 3000));
        // Starting the same intent again builds a new settings page, which must read the saved
        // city back.
        SettingActivity reopened = start(setting.getIntent());
        assertTrue(waitUntil(() -> "昆明市".contentEquals(((TextView) reopened.findViewById(R.id.tv_device_city)).getText()), 3000));
    }

    /** The picker asks for each step in turn, a nameless cook is not saved, and one function stays shown. */
    @Test
    public void aCustomCookNeedsItsStepsAndANameAndTheDeviceKeepsOneFunction() {
        epDevice();
        PluginNavigation.openEPCustomerCook(app());
        CustomerCookActivity pick = start(nextStarted(3000));
        ViewPager pages = pick.findViewById(R.id.vp_data);
        assertTrue(waitUntil(() -> cell(pages, "鸡肉") != null, 3000));
        cell(pages, "鸡肉").performClick();
        // Confirming with only the material picked is refused with a toast asking for the
        // practice. The same happens for the texture once the practice is picked.
        pick.findViewById(R.id.iv_confirm).performClick();
        assertEquals("请选择做法", toast());
        assertTrue(waitUntil(() -> cell(pages, "炖汤") != null, 3000));
        cell(pages, "炖汤").performClick();
        pick.findViewById(R.id.iv_confirm).performClick();
        assertEquals("请选择口感", toast());
        assertTrue(waitUntil(() -> cell(pages, "适中") != null, 3000));
        // The picker offers only two textures for "炖汤", so no "筋道" cell exists and cell returns
        // null.
        assertEquals("only two textures for this practice", null, cell(pages, "筋道"));
        cell(pages, "适中").performClick();
        pick.findViewById(R.id.iv_confirm).performClick();
        CustomerCookEditActivity edit = start(nextStarted(3000));
        ((EditText) edit.findViewById(R.id.et_cook_name)).setText("   ");
        // A name of only spaces counts as empty. Saving shows a toast, and after a 300 ms settle
        // no activity has been started.
        edit.findViewById(R.id.tv_save).performClick();
        assertEquals("请输入功能名称", toast());
        AppTestSupport.settle(300);
        assertEquals(null, shadowOf(app()).getNextStartedActivity());

        // With a single function on the server, the sort page has one row, and removing it is
        // refused with a toast.
        save(defaults().subList(0, 1));
        RecyclerView list = openHome().findViewById(R.id.rv_data);
        list.getChildAt(0).findViewById(R.id.tv_sort).performClick();
        DeviceShowSortActivity sort = start(nextStarted(3000));
        com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView rows = sort.findViewById(R.id.rv_data);
        assertTrue(waitUntil(() -> rows.getChildCount() == 1, 3000));
        rows.getChildAt(0).findViewById(R.id.iv_delete).performClick();
        AppTestSupport.tapSwipeMenuItem(rows, find(rows.getChildAt(0), "移除"));
        assertEquals("至少保留一个功能", toast());
        assertEquals(1, rows.getAdapter().getItemCount());
        // Puts the eight defaults back on the server before the test ends.
        save(defaults());
    }

    /** A busy device is not started; a reservation too short to cook in offers to start at once. */
    @Test
    public void aBusyDeviceIsNotStartedAndATooShortReservationStartsNow() {
        epDevice();
        PreCookingActivity pre = openFunction("106", true);
        // The first start succeeds. The second, made while the device is cooking, must only raise
        // the busy toast.
        pre.findViewById(R.id.tv_start_cooking).performClick();
        assertEquals(CookingActivity.class.getName(), nextStarted(5000).getComponent().getClassName());
        pre.findViewById(R.id.tv_start_cooking).performClick();
        assertEquals("设备运行中，操作失败", toast());
        stop();

        pre.findViewById(R.id.tv_schedule).performClick();
        // A finish five minutes from now is too short for the function, so a popup offers to start
        // at once; confirming it starts cooking.
        java.util.Calendar soon = java.util.Calendar.getInstance();
        soon.add(java.util.Calendar.MINUTE, 5);
        ((com.fenlalia.core.widget.NumberPicker) popupWith(R.id.np_hour)).setValue(soon.get(java.util.Calendar.HOUR_OF_DAY));
        ((com.fenlalia.core.widget.NumberPicker) popupWith(R.id.np_minute)).setValue(soon.get(java.util.Calendar.MINUTE));
        popupWith(R.id.tv_confirm).performClick();
        assertEquals("预约时间不足以完成烹饪，是否立即开始烹饪？", text(popupWith(R.id.tv_title), R.id.tv_title));
        popupWith(R.id.tv_confirm).performClick();
        assertEquals(CookingActivity.class.getName(), nextStarted(5000).getComponent().getClassName());
        assertTrue(status().isCooking());
        stop();
    }

    /** A person's works: a work's function line opens the card of the official or custom function it was cooked with. */
    @Test
    public void aWorkShowsTheOfficialOrCustomFunctionItWasCookedWith() {
        // The work titled "周末排骨汤" was cooked with an official function, so its card shows the
        // function name, the device name and the content line.
        assertEquals("炖排骨", card("周末排骨汤", R.id.tv_custom_name));
        assertEquals("IH电压力煲", textOf(R.id.tv_device_name));
        assertEquals("软烂脱骨", textOf(R.id.tv_content));

        // This work was cooked with a custom function, and its card shows the custom device name
        // instead.
        assertEquals("软烂排骨", card("自己调的软烂排骨", R.id.tv_custom_name));
        assertEquals("电压力煲自定义功能", textOf(R.id.tv_device_name));
    }

    /** Community, people, the third person's page: opens their work with that title and taps its function line. */
    private static String card(String title, int id) {
        // Opens the host's main page on its third tab (index 2), then the community's second page
        // (index 1), where rv_person lists people.
        com.fenlalia.app.ui.MainActivity main = Robolectric.buildActivity(com.fenlalia.app.ui.MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.fl_content)).setCurrentItem(2);
        assertTrue(waitUntil(() -> main.findViewById(R.id.viewpager_community) != null, 3000));
        ((ViewPager) main.findViewById(R.id.viewpager_community)).setCurrentItem(1);
        assertTrue(waitUntil(() -> main.findViewById(R.id.rv_person) != null, 3000));
        RecyclerView people = main.findViewById(R.id.rv_person);
        assertTrue(waitUntil(() -> people.getAdapter() != null && people.getAdapter().getItemCount() >= 3, 5000));
        // Scrolls to adapter position 2 so the third person's row is bound before its name is
        // tapped.
        people.scrollToPosition(2);
        assertTrue(waitUntil(() -> people.findViewHolderForAdapterPosition(2) != null, 3000));
        people.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.tv_kol_name).performClick();
        android.app.Activity person = start(nextStarted(3000));
        RecyclerView works = person.findViewById(R.id.rv_kol_opus);
        View item = null;
        // Each round first waits up to five seconds for at least three works. The loop ends once a
        // row showing the title is found, every position has been tried, or that wait fails.
        for (int i = 0; item == null && waitUntil(() -> works.getAdapter() != null && works.getAdapter().getItemCount() >= 3, 5000)
                && i < works.getAdapter().getItemCount(); i++) {
            // Scrolling and then settling lets row i be bound, because
            // findViewHolderForAdapterPosition returns null for rows that are not laid out.
            works.scrollToPosition(i);
            AppTestSupport.settle(100);
            RecyclerView.ViewHolder vh = works.findViewHolderForAdapterPosition(i);
            if (vh != null && find(vh.itemView, title) != null) {
                item = vh.itemView.findViewById(R.id.iv_opus_pic);
            }
        }
        // If no work showed the title, item is still null and this click fails the test with a
        // NullPointerException.
        item.performClick();
        OpusDetailActivity detail = start(nextStarted(3000));
        RecyclerView rows = detail.findViewById(R.id.rv_opus_detail);
        // The detail page is a list of works. The position in the intent's OpusIntentInfo names
        // the row of the work that was tapped.
        int at = ((com.fenlalia.app.bean.OpusIntentInfo) detail.getIntent().getParcelableExtra("OpusIntentInfo")).position;
        assertTrue(waitUntil(() -> rows.findViewHolderForAdapterPosition(at) != null, 3000));
        rows.findViewHolderForAdapterPosition(at).itemView.findViewById(R.id.tv_recipe).performClick();
        // The card fills in from a server reply. The wait ends once the requested text view is
        // non-empty.
        assertTrue("the card fills in", waitUntil(() -> !textOf(id).isEmpty(), 5000));
        return textOf(id);
    }

    private static String textOf(int id) {
        // Reads from the latest popup window the application has seen, which here is the function
        // card opened by card().
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return ((TextView) popup.getContentView().findViewById(id)).getText().toString();
    }


    // ---- helpers --------------------------------------------------------------------------------

    private static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The device's properties as read now. */
    private static EPCookStatus status() {
        // Requests a read and lets 150 ms pass before taking the cook status, so every call asks
        // the device again.
        TokitManager.getDeviceManager().setGetProp(DID);
        AppTestSupport.settle(150);
        return TokitManager.getDeviceManager().getCookStatus(DID).toEPCookStatus();
    }

    /** Waits for the condition while the device is read again and again (as the host's polling does). */
    private static boolean poll(BooleanSupplier condition) {
        // Each check first requests another read, so the condition sees values that change over
        // time. The wait runs up to ten seconds, longer than the other waits here.
        return waitUntil(() -> {
            TokitManager.getDeviceManager().setGetProp(DID);
            return condition.getAsBoolean();
        }, 10000);
    }

    private static void stop() {
        // No callback is passed; the wait for standby is what confirms the stop.
        EPCookerDevice.stopCooking(DID, null);
        assertTrue(waitUntil(() -> status().isStandBy(), 3000));
    }

    private static MainActivity openHome() {
        PluginNavigation.openDevice(app(), Constants.EP_MODEL, DID);
        MainActivity home = start(nextStarted(3000));
        RecyclerView list = home.findViewById(R.id.rv_data);
        assertTrue(waitUntil(() -> list.getChildCount() > 0, 3000));
        RecyclerView slots = list.getChildAt(0).findViewById(R.id.rv_data);
        // The page counts as loaded once the grid has all eight slots and the first slot's name is
        // visible.
        assertTrue("the functions are loaded", waitUntil(() -> slots.getChildCount() == 8
                && slots.getChildAt(0).findViewById(R.id.tv_name).getVisibility() == View.VISIBLE, 3000));
        return home;
    }

    private static PreCookingActivity openFunction(String id, boolean official) {
        PluginNavigation.openEPPreCooking(app(), id, official);
        PreCookingActivity pre = start(nextStarted(3000));
        // ll_data becoming visible marks the page's content as loaded.
        assertTrue(waitUntil(() -> pre.findViewById(R.id.ll_data).getVisibility() == View.VISIBLE, 3000));
        return pre;
    }

    /** The view of the popup showing now that has it, once such a popup is up. */
    private static <V extends View> V popupWith(int id) {
        // Only the latest popup window is searched, and only while it is showing. The view
        // returned is then looked up under AppTestSupport.popup().
        assertTrue(waitUntil(() -> {
            PopupWindow p = shadowOf(app()).getLatestPopupWindow();
            return p != null && p.isShowing() && p.getContentView().findViewById(id) != null;
        }, 3000));
        return popup().findViewById(id);
    }

    private static String text(View root, int id) {
        TextView v = root.findViewById(id);
        // A missing view gives "" instead of an exception, so conditions passed to waitUntil can
        // call this before the view exists.
        return v == null ? "" : v.getText().toString();
    }

    /** Drags a row by its handle down to another row's place, as a finger would. */
    private static void drag(RecyclerView rows, int from, int to) {
        View row = rows.getChildAt(from);
        // x lies 30 px in from the row's right edge, and y is at the row's vertical middle.
        float x = row.getWidth() - 30;
        float y = row.getTop() + row.getHeight() / 2f;
        // end is 90% of a row height below the target row's top. With rows 100 px high at tops 0
        // and 100, y = 50 and end = 190.
        float end = rows.getChildAt(to).getTop() + row.getHeight() * 0.9f;
        long t = android.os.SystemClock.uptimeMillis();
        // The down event comes first; the long click on the handle then starts the drag.
        rows.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        row.findViewById(R.id.iv_sort).performLongClick();
        // Ten moves of a tenth of the distance each, 20 ms apart in event time, with a 20 ms
        // settle after each. In the example above, each step is 14 px.
        for (int i = 1; i <= 10; i++) {
            rows.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20 * i,
                    android.view.MotionEvent.ACTION_MOVE, x, y + (end - y) * i / 10, 0));
            AppTestSupport.settle(20);
        }
        // The up event at the end position drops the row, and the settle lets the move finish.
        rows.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 300, android.view.MotionEvent.ACTION_UP, x, end, 0));
        AppTestSupport.settle(500);
    }

    /** The first text view under root showing exactly this text. */
    private static View find(View root, String text) {
        // Searches depth-first in child order and returns the first match. contentEquals requires
        // the whole text to match, not just part of it.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = find(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The picker's cell (its clickable frame) that shows this name, once loaded. */
    private static View cell(ViewPager pages, String name) {
        View label = find(pages, name);
        // The label's direct parent is taken as the clickable cell. Returns null while no label
        // shows the name yet.
        return label == null ? null : (View) label.getParent();
    }

    /** A server reply, waited for; made as an anonymous subclass so that T is known. */
    private abstract static class Reply<T> extends HttpCallback<T> {
        /**
         * value holds the success body. code stays 0 until a reply arrives, then becomes 200 on
         * success or the failure code.
         */
        T value;
        int code;

        @Override
        public void onSuccess(T t) {
            value = t;
            code = 200;
        }

        @Override
        public void onFailure(int code, String msg) {
            this.code = code;
        }

        /**
         * Waits up to three seconds for any reply. A failure reported with code 0 would look like
         * no reply and fail the wait.
         */
        Reply<T> await() {
            assertTrue(waitUntil(() -> code != 0, 3000));
            return this;
        }
    }

    private static List<DeviceFunction> deviceFunctions() {
        Reply<List<DeviceFunction>> r = new Reply<List<DeviceFunction>>() { };
        // Fetches the server's current function list for this device; "5" is passed the same way
        // in all three function calls.
        ProductService.queryDeviceFunction(DID, Constants.EP_MODEL, "5", r);
        return r.await().value;
    }

    private static List<DeviceFunction> defaults() {
        Reply<List<DeviceFunction>> r = new Reply<List<DeviceFunction>>() { };
        ProductService.queryDeviceDefFunction(DID, Constants.EP_MODEL, "5", r);
        return r.await().value;
    }

    private static void save(List<DeviceFunction> list) {
        Reply<String> r = new Reply<String>() { };
        // Replaces the server's function list with the given one and requires a successful reply.
        ProductService.shortDeviceFunction(DID, Constants.EP_MODEL, "5", list, r);
        assertEquals(200, r.await().code);
    }
}
