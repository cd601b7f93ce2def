/*
 * Robolectric tests that drive the app's device screens against a simulated cloud and a set of
 * simulated devices found by a local scan. Before each test, logIn starts the test server, signs
 * in and waits for TokitManager.open to return 0 on a worker thread. Most tests then call bind to
 * put chosen models on the account before any screen opens. Screens are reached by building
 * MainActivity on its Device tab or by starting an activity directly, and follow checks which
 * screen the app asked for before starting it. Cloud replies arrive asynchronously, so every check
 * polls with waitUntil, and the view helpers walk the view tree and the window manager's roots to
 * read texts, click rows and find dialog buttons.
 */
package com.fenlalia.app;

import static com.fenlalia.app.AppTestSupport.nextStarted;
import static com.fenlalia.app.AppTestSupport.settle;
import static com.fenlalia.app.AppTestSupport.start;
import static com.fenlalia.app.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlalia.app.manager.CiotManager;
import com.fenlalia.app.ui.DeviceAddShareActivity;
import com.fenlalia.app.ui.DeviceAddShareUserActivity;
import com.fenlalia.app.ui.DeviceGroupActivity;
import com.fenlalia.app.ui.DeviceInfoActivity;
import com.fenlalia.app.ui.FirmwareUpdateActivity;
import com.fenlalia.app.ui.MainActivity;
import com.fenlalia.app.ui.MoreSettingActivity;
import com.fenlalia.app.ui.MyDevicesActivity;
import com.fenlalia.app.ui.SearchDeviceActivity;
import com.fenlalia.core.api.IDeviceHandler;
import com.fenlalia.core.api.TokitManager;
import com.fenlalia.core.iot.device.CDevice;
import com.fenlalia.core.iot.method.IHCookerDevice;
import com.fenlalia.core.iot.profile.CookProfileUtils;
import com.fenlalia.core.iot.profile.IHCookProfile;
import com.fenlalia.core.iot.profile.KCookProfile;
import com.fenlalia.core.iot.profile.NameProfile;
import com.fenlalia.core.iot.profile.WeightProfile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Devices on the simulated cloud: adding, the Device tab's pages and cards, rename, unbind, share, firmware. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class DevicesTest {
    /**
     * The simulated devices' dids are "sim." plus the model, as the did lists expected below show
     * (model tokit.oven.tk12l01 is listed as sim.tokit.oven.tk12l01).
     */
    private static final String K = "sim.tokit.cooker.tk4001";
    private static final String IH = "sim.tokit.ihcooker.tkpro1";

    /** Signs in as the seed user, whose user info carries its Xiaomi account's MIoT session, and binds the host. */
    @Before
    public void logIn() {
        AppTestSupport.server();
        AppTestSupport.logInWithXiaomi();
        // A lambda cannot assign a local variable, so the worker thread writes open()'s result
        // into this one-element array. The -1 start value makes the later assertEquals(0) fail if
        // the thread never stored a code.
        int[] code = {-1};
        Thread open = new Thread(() -> code[0] = TokitManager.getInstance().open());
        open.start();
        // The test thread only polls for the worker to finish, for up to 8 s; 0 is the only code
        // accepted.
        assertTrue(waitUntil(() -> !open.isAlive(), 8000));
        assertEquals(0, code[0]);
    }

    @Test
    public void aScannedDeviceIsAddedAndShowsInTheDeviceTab() {
        // Location permissions are granted before the add flow, which opens the device search.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = deviceTab();
        settle(300);
        main.findViewById(R.id.iv_add).performClick();
        RecyclerView products = follow(DeviceGroupActivity.class).findViewById(R.id.data_view);
        // The product picker must list all seven entries before one is picked by its shown text.
        assertTrue(waitUntil(() -> products.getAdapter().getItemCount() == 7, 5000));
        settle(200);
        clickText(products, "IH电饭煲 4L");
        SearchDeviceActivity searching = follow(SearchDeviceActivity.class);
        RecyclerView found = searching.findViewById(R.id.data_view);
        // The search must show exactly one found device, under its product name with a suffix.
        assertTrue(waitUntil(() -> texts(found).equals(Collections.singletonList("IH电饭煲 4L 0003")), 5000));
        clickText(found, "IH电饭煲 4L 0003");
        assertTrue(waitUntil(searching::isFinishing, 5000));
        // A search that ends in a connection finishes with CONNECT_DEVICE_SUCCESS as its result
        // code.
        assertEquals(SearchDeviceActivity.CONNECT_DEVICE_SUCCESS, shadowOf(searching).getResultCode());
        // Picking the "IH电饭煲 4L" entry binds the device with did K, which shows as 电饭煲 on group
        // page 1. After the add it is the account's only device.
        assertTrue(waitUntil(() -> texts(page(main, 1)).contains("电饭煲"), 5000));
        assertEquals(Collections.singletonList(K), dids());
    }

    @Test
    public void eachGroupPageShowsItsKitchenContentAndBoundDevice() {
        // One model per group page, so all six pages have a bound device to show.
        bind("tokit.ihcooker.tkpro1", "tokit.cooker.tk4001", "tokit.oven.tk32pro1",
                "tokit.cooker.tk20l01", "tokit.oven.tk12l01", "tokit.pre_cooker.tkih1");
        MainActivity main = deviceTab();
        String[][] expect = {{"电磁炉Pro", "待机中", "煎牛排", "我的小火慢炖"}, {"电饭煲", "精煮饭", "东北米"},
                {"电烤箱Pro", "烤鸡翅", "我的烤红薯"}, {"小电饭煲", "空气炸薯条"}, {"小烤箱", "清蒸鱼"}, {"电压力锅", "炖排骨"}};
        for (int i = 0; i < expect.length; i++) {
            // A copy that the lambda can capture, because i changes as the loop runs.
            int n = i;
            List<String> want = Arrays.asList(expect[i]);
            // The failure message names the page index and the expected texts, so a failure shows
            // which page broke.
            assertTrue(n + " " + want, waitUntil(() -> texts(page(main, n)).containsAll(want), 8000));
        }
        // The heads (device list, custom-function bar) take the grid's whole width, one row.
        View temp = page(main, 0).findViewById(R.id.rl_add_temp);
        // The add button of the custom-function bar must start in the screen's right half; that is
        // taken as the sign the bar spans the grid's full width.
        int[] at = new int[2];
        temp.getLocationOnScreen(at);
        assertTrue(at[0] > temp.getRootView().getWidth() / 2);
    }

    @Test
    public void aStatusCardShowsTheDeviceStateAndStopsOrResumesCooking() {
        bind("tokit.ihcooker.tkpro1");
        // The device is put into a paused cook through device commands before the screen opens.
        // SENT turns any rejected command into an AssertionError.
        IHCookerDevice.setStart(IH, "小火慢炖", IHCookProfile.DEF_DATA, SENT);
        IHCookerDevice.setPause(IH, SENT);
        View ih = page(deviceTab(), 0);
        assertTrue(texts(ih).toString(), waitUntil(() -> texts(ih).containsAll(Arrays.asList("暂停中", "继续")), 10000));
        clickText(ih, "继续");
        assertTrue(texts(ih).toString(), waitUntil(() -> texts(ih).containsAll(Arrays.asList("烹饪中", "终止")), 10000));
        clickText(ih, "终止");
        // 终止 only opens a confirmation dialog; its confirm button is found among the window roots.
        inWindow(R.id.tv_confirm).performClick();
        assertTrue(texts(ih).toString(), waitUntil(() -> texts(ih).contains("待机中"), 10000));

        // a recipe program that weighs its first ingredient, then waits for the cook to continue
        byte[] data = CookProfileUtils.stringToBytes(IHCookProfile.DEF_RECIPE_DATA);
        data[28] |= 0x40;
        // The recipe profile is built from the changed bytes with an empty name, then marked as a
        // recipe that weighs.
        IHCookProfile recipe = new IHCookProfile(data, "");
        recipe.setRecipeType();
        recipe.setWeigh(true);
        // The weighing data goes to the device before the recipe starts.
        IHCookerDevice.setWeight(IH, WeightProfile.fromData("五花肉", "010100050014c3e801").toHexData(), SENT);
        IHCookerDevice.setStart(IH, "红烧肉", recipe.toHexData(), SENT);
        assertTrue(texts(ih).toString(), waitUntil(() -> texts(ih).contains("完成加料"), 10000));
        clickText(ih, "完成加料");
        assertTrue(texts(ih).toString(), waitUntil(() -> texts(ih).contains("继续"), 10000));
        clickText(ih, "继续");
        // The card's title joins the recipe name and the state with " | ".
        assertTrue(texts(ih).toString(), waitUntil(() -> texts(ih).containsAll(Arrays.asList("红烧肉 | 烹饪中", "终止")), 10000));
    }

    @Test
    public void aRiceCookersCardStopsCountingWhenTheScreenCloses() throws Exception {
        bind("tokit.cooker.tk4001");
        // Cooking starts through a raw RPC: the program name is hex-encoded and the default
        // profile data is used.
        AppTestSupport.rpc(K, "set_start", NameProfile.toHexName("精煮饭"), KCookProfile.DEF_DATA);
        // The controller is kept so the screen's lifecycle can be driven later.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        ((ViewPager) screen.get().findViewById(R.id.fl_content)).setCurrentItem(1);
        View rice = page(screen.get(), 1);
        // tv_time is null until the card shows, so it is checked before reading. A value starting
        // "00:5" means the countdown is running and on screen.
        assertTrue(texts(rice).toString(), waitUntil(() -> rice.findViewById(R.id.tv_time) != null
                && ((TextView) rice.findViewById(R.id.tv_time)).getText().toString().startsWith("00:5"), 10000));
        TextView time = rice.findViewById(R.id.tv_time);
        // Once the screen is destroyed, the shown time is captured and checked again 2.5 s later;
        // any further tick would change a seconds display.
        screen.pause().stop().destroy();
        String shown = time.getText().toString();
        settle(2500);
        assertEquals(shown, time.getText().toString());
    }

    @Test
    public void renameADevice() {
        bind("tokit.cooker.tk4001");
        MoreSettingActivity more = settings(K);
        TextView shown = more.findViewById(R.id.tv_name);
        assertEquals("电饭煲", shown.getText().toString());
        more.findViewById(R.id.ll_device_name).performClick();
        ((TextView) inWindow(R.id.ed_str)).setText("厨房的饭煲");
        inWindow(R.id.tv_confirm).performClick();
        // The new name must reach the device manager's copy of the device, and the settings label
        // must update as well.
        assertTrue(waitUntil(() -> "厨房的饭煲".equals(TokitManager.getDeviceManager().getDevice(K).getName()), 5000));
        assertEquals("厨房的饭煲", shown.getText().toString());
    }

    @Test
    public void unbindADevice() {
        // Two devices are bound, so after the unbind exactly the other one must remain.
        bind("tokit.cooker.tk4001", "tokit.oven.tk12l01");
        MoreSettingActivity more = settings(K);
        more.findViewById(R.id.ll_unbind).performClick();
        inWindow(R.id.tv_confirm).performClick();
        assertTrue(waitUntil(more::isFinishing, 5000));
        assertEquals(Activity.RESULT_OK, shadowOf(more).getResultCode());
        assertTrue(waitUntil(() -> dids().equals(Collections.singletonList("sim.tokit.oven.tk12l01")), 5000));
    }

    @Test
    public void checkForFirmwareAndUpgradeWithProgress() {
        bind("tokit.cooker.tk4001");
        MoreSettingActivity more = settings(K);
        TextView version = more.findViewById(R.id.tv_version);
        // When an update exists, the version row shows current/available; after the upgrade it
        // shows only the new version.
        assertTrue(waitUntil(() -> "1.0.0/1.0.1".equals(version.getText().toString()), 5000));
        more.findViewById(R.id.ll_version).performClick();
        inWindow(R.id.tv_confirm).performClick();
        FirmwareUpdateActivity update = follow(FirmwareUpdateActivity.class);
        TextView progress = update.findViewById(R.id.tv_progress);
        TextView status = update.findViewById(R.id.tv_status);
        // Each poll records the progress text it sees. The set keeps distinct values, so the check
        // below shows that an intermediate 40% appeared, not only the final state.
        Set<String> seen = new HashSet<>();
        assertTrue(waitUntil(() -> {
            seen.add(progress.getText().toString());
            return "升级成功".equals(status.getText().toString());
        }, 15000));
        assertTrue(seen.toString(), seen.contains("40%"));

        MoreSettingActivity again = settings(K);
        TextView now = again.findViewById(R.id.tv_version);
        assertTrue(waitUntil(() -> "1.0.1".equals(now.getText().toString()), 5000));
        again.findViewById(R.id.ll_version).performClick();
        // Asking again on the latest version gives a toast instead of a confirm dialog.
        assertEquals("当前版本为最新固件，无需升级", lastToast());
    }

    @Test
    public void shareADeviceWithAnotherUserWhoAcceptsIt() {
        bind("tokit.cooker.tk4001");
        ViewPager tabs = start(new Intent(RuntimeEnvironment.getApplication(), MyDevicesActivity.class))
                .findViewById(R.id.vp_content);
        // Page 0 of MyDevicesActivity lists the user's own devices.
        View own = ((Fragment) tabs.getAdapter().instantiateItem(tabs, 0)).getView();
        settle(200);
        clickText(own, "电饭煲");
        follow(DeviceInfoActivity.class).findViewById(R.id.tv_btn_add).performClick();
        DeviceAddShareActivity add = follow(DeviceAddShareActivity.class);
        ((TextView) add.findViewById(R.id.ed_mobile)).setText("1009");
        add.findViewById(R.id.tv_btn_action).performClick();
        assertTrue("not a Xiaomi account", waitUntil(() -> "无法找到此用户".equals(lastToast()), 5000));
        ((TextView) add.findViewById(R.id.ed_mobile)).setText("1002");
        add.findViewById(R.id.tv_btn_action).performClick();
        DeviceAddShareUserActivity user = follow(DeviceAddShareUserActivity.class);
        assertEquals("用户1002", ((TextView) user.findViewById(R.id.tv_name)).getText().toString());
        user.findViewById(R.id.tv_btn_action).performClick();
        assertTrue(waitUntil(user::isFinishing, 5000));
        assertEquals(Activity.RESULT_OK, shadowOf(user).getResultCode());

        // The other user signs in to the cloud with Xiaomi account 1002 and accepts the share.
        CiotManager.getInstance().clearMiotUserInfo();
        CiotManager.getInstance().setMiotUserInfo("token1002", 3600L, "key", "HmacSHA1", "1002");
        ViewPager tabs2 = start(new Intent(RuntimeEnvironment.getApplication(), MyDevicesActivity.class))
                .findViewById(R.id.vp_content);
        tabs2.setCurrentItem(1);
        // Page 1 holds the incoming share requests, with the sender shown as 来自 plus the user
        // name.
        View requests = ((Fragment) tabs2.getAdapter().instantiateItem(tabs2, 1)).getView();
        assertTrue(waitUntil(() -> texts(requests).containsAll(Arrays.asList("电饭煲", "来自 用户1001")), 5000));
        requests.findViewById(R.id.tv_confirm).performClick();
        assertTrue(waitUntil(() -> texts(requests).contains("已接受"), 5000));
        // The device list is fetched again so that the accepted device appears for 1002.
        TokitManager.getDeviceManager().sendGetDevices();
        assertTrue(waitUntil(() -> dids().equals(Collections.singletonList(K)), 5000));
    }

    @Test
    public void seeWhoADeviceIsSharedWithAndCancelTheShare() {
        bind("tokit.cooker.tk4001");
        // The share is made through the manager directly, and DONE fails the test on an error.
        CiotManager.getInstance().shareDevice(K, "1002", DONE);
        DeviceInfoActivity info = start(new Intent(RuntimeEnvironment.getApplication(), DeviceInfoActivity.class)
                .putExtra("did", K));
        RecyclerView users = info.findViewById(R.id.rv_device_user_list);
        assertTrue(waitUntil(() -> texts(users).containsAll(Arrays.asList("用户1002", "取消共享")), 5000));
        clickText(users, "取消共享");
        // The dialog's confirm button handles touches, not clicks, so a synthetic tap is used.
        touch(inWindow(R.id.tv_true));
        assertTrue(waitUntil(() -> users.getAdapter().getItemCount() == 0, 5000));
    }

    @Test
    public void thePlugInsDeviceListIsTheBoundDevices() throws Exception {
        bind("tokit.cooker.tk4001", "tokit.oven.tk32pro1");
        List<String> cloud = new ArrayList<>();
        // The plug-in API answers through the Stub callback. onFailed is empty, so a failure shows
        // only as the size wait timing out.
        TokitManager.getDeviceManager().getDeviceList(new IDeviceHandler.Stub() {
            @Override
            public void onSucceed(List<CDevice> devices) {
                for (CDevice d : devices) {
                    cloud.add(d.getDid());
                }
            }

            @Override
            public void onFailed(int code, String msg) {
            }
        });
        assertTrue(waitUntil(() -> cloud.size() == 2, 3000));
        List<String> listed = dids();
        // Both lists are sorted before comparing, since the callback and the manager may list
        // devices in different orders.
        Collections.sort(cloud);
        Collections.sort(listed);
        assertEquals(Arrays.asList(K, "sim.tokit.oven.tk32pro1"), listed);
        assertEquals(cloud, listed);
    }

    // ---- error paths ----

    @Test
    public void sharingRefusesTheOwnerAndTakesARepeatQuietly() {
        bind("tokit.cooker.tk4001");
        Intent share = new Intent(RuntimeEnvironment.getApplication(), DeviceAddShareUserActivity.class)
                .putExtra("did", K);
        // 1001 is the signed-in user, so sharing with self gives a toast and leaves the screen
        // open.
        DeviceAddShareUserActivity self = start(new Intent(share).putExtra("id", "1001"));
        // The action button is clicked only once it is enabled.
        assertTrue(waitUntil(() -> self.findViewById(R.id.tv_btn_action).isEnabled(), 3000));
        self.findViewById(R.id.tv_btn_action).performClick();
        assertTrue(waitUntil(() -> "不能分享给自己".equals(lastToast()), 3000));
        assertFalse(self.isFinishing());
        // The same share to 1002 runs twice. The first gives 分享成功, the repeat gives 已分享, and both
        // close the screen.
        for (String toast : new String[]{"分享成功", "已分享"}) {
            DeviceAddShareUserActivity other = start(new Intent(share).putExtra("id", "1002"));
            assertTrue(waitUntil(() -> other.findViewById(R.id.tv_btn_action).isEnabled(), 3000));
            other.findViewById(R.id.tv_btn_action).performClick();
            assertTrue(waitUntil(other::isFinishing, 3000));
            assertEquals(toast, lastToast());
        }
    }

    @Test
    public void withoutAXiaomiAccountAddingOffersToBindOne() {
        MainActivity main = deviceTab();
        settle(1000);
        // The session is cleared only after the tab has settled, so the add button sees no cloud
        // account.
        CiotManager.getInstance().clearMiotUserInfo();
        main.findViewById(R.id.iv_add).performClick();
        assertEquals("添加使用Tokit设备，需绑定小米账号", ((TextView) inWindow(R.id.tv_title)).getText().toString());
        // Only the bind prompt dialog appears; no screen is started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    // ---- helpers ----

    private static final IHCookerDevice.CommonHandler<String> SENT = new IHCookerDevice.CommonHandler<String>() {
        @Override
        public void onSucceed(String result) {
        }

        @Override
        public void onFailed(int code, String msg) {
            throw new AssertionError(msg);
        }
    };

    /**
     * DONE does for CiotManager calls what SENT does for device commands: it ignores success and
     * turns any reported failure into an AssertionError carrying the message.
     */
    private static final CiotManager.CompletionHandler DONE = new CiotManager.CompletionHandler() {
        @Override
        public void onSucceed() {
        }

        @Override
        public void onFailed(int code, String msg) {
            throw new AssertionError(msg);
        }
    };

    /** Puts the simulated devices of these models on the account, as the search screen does. */
    private static void bind(String... models) {
        // The scan must find all seven simulated devices before any is connected.
        CiotManager.getInstance().startScan();
        assertTrue(waitUntil(() -> CiotManager.getInstance().getLocalDevices().size() == 7, 3000));
        for (CDevice d : CiotManager.getInstance().getLocalDevices()) {
            // Only devices whose model is listed are connected to the cloud. A model given twice
            // still connects once, but models.length counts it twice, so the count wait below
            // would fail; each model must be passed once.
            if (Arrays.asList(models).contains(d.getModel())) {
                CiotManager.getInstance().connectToCloud(d, DONE);
            }
        }
        settle(100);
        // The first listing claims the connected devices, the next one lists them as owned.
        TokitManager.getDeviceManager().sendGetDevices();
        // With no models, the count wait passes at zero and allMatch on an empty list is true.
        assertTrue(waitUntil(() -> dids().size() == models.length, 3000));
        settle(100);
        TokitManager.getDeviceManager().sendGetDevices();
        assertTrue(waitUntil(() -> TokitManager.getDeviceManager().getDevices().stream().allMatch(CDevice::isOwn), 3000));
    }

    /**
     * Snapshot of the device manager's dids, in its own order.
     */
    private static List<String> dids() {
        List<String> out = new ArrayList<>();
        for (CDevice d : TokitManager.getDeviceManager().getDevices()) {
            out.add(d.getDid());
        }
        return out;
    }

    private static MainActivity deviceTab() {
        // setup() runs create, start and resume. Page 1 of fl_content is the Device tab.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.fl_content)).setCurrentItem(1);
        return main;
    }

    /** The Device tab's page of one product group (0 IH ... 5 pressure cooker), shown. */
    private static View page(MainActivity main, int index) {
        ViewPager groups = main.findViewById(R.id.vp_device_list);
        // The group pager must have its adapter with all six group pages before a page is chosen.
        assertTrue(waitUntil(() -> groups.getAdapter() != null && groups.getAdapter().getCount() == 6, 5000));
        groups.setCurrentItem(index);
        // The short settle lets the selected page create its fragment view before getView is read.
        settle(100);
        return ((Fragment) groups.getAdapter().instantiateItem(groups, index)).getView();
    }

    private static MoreSettingActivity settings(String did) {
        return start(new Intent(RuntimeEnvironment.getApplication(), MoreSettingActivity.class).putExtra("did", did));
    }

    private static <T extends Activity> T follow(Class<T> screen) {
        // Robolectric only records startActivity calls. The next recorded intent is taken, checked
        // against the expected class and then actually started.
        Intent next = nextStarted(3000);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return start(next);
    }

    /** Every text shown under the view. */
    private static List<String> texts(View v) {
        // Depth-first, parent before children, and only views that are shown along with all their
        // ancestors. For a row "A" holding a child "B" the result is [A, B].
        List<String> out = new ArrayList<>();
        if (v instanceof TextView && v.isShown()) {
            out.add(((TextView) v).getText().toString());
        }
        // The instanceof test in the loop condition skips the loop for views that are not groups.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    /** Clicks the shown text, or the nearest clickable view around it (a list row). */
    private static void clickText(View v, String text) {
        // The first match in the same depth-first order as texts is used.
        View found = findText(v, text);
        if (found == null) {
            throw new AssertionError("no " + text + " in " + texts(v));
        }
        // Climbs from the text to the nearest ancestor with a click listener. If none has one, the
        // loop stops at the root view, whose parent is not a View, and that root is clicked.
        while (!found.hasOnClickListeners() && found.getParent() instanceof View) {
            found = (View) found.getParent();
        }
        found.performClick();
    }

    private static View findText(View v, String text) {
        // Only an exact, whole-text match on a shown TextView counts.
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = findText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The view with this id in the newest window (popup or dialog) that shows one. */
    private static View inWindow(int id) {
        try {
            // WindowManagerGlobal's hidden mViews list holds the root view of every window added,
            // so it is read by reflection.
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object wm = global.getMethod("getInstance").invoke(null);
            java.lang.reflect.Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            // The list is copied before scanning.
            List<?> roots = new ArrayList<>((List<?>) views.get(wm));
            // The scan goes from the newest root back, so a dialog on top wins over the activity
            // beneath it; a view that is not shown is skipped.
            for (int i = roots.size() - 1; i >= 0; i--) {
                View found = ((View) roots.get(i)).findViewById(id);
                if (found != null && found.isShown()) {
                    return found;
                }
            }
        } catch (ReflectiveOperationException e) {
            // Any reflection failure becomes an assertion failure; the message in the next throw
            // gives the id's number.
            throw new AssertionError(e);
        }
        throw new AssertionError("no window shows " + id);
    }

    /** A finger tap (down, up), for views that listen to touches rather than clicks. */
    private static void touch(View v) {
        long t = SystemClock.uptimeMillis();
        // Down and up at (1, 1) with the same down time, 50 ms apart, and no meta keys.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** The text of the app's last toast (a custom toast view). */
    private static String lastToast() {
        Toast t = ShadowToast.getLatestToast();
        // Null when no toast was shown; otherwise the text is read from the app's custom toast
        // layout.
        return t == null ? null : ((TextView) t.getView().findViewById(R.id.tv_toast_title)).getText().toString();
    }
}
