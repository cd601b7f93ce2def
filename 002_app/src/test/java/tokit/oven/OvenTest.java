/*
 * Robolectric tests that drive the oven plug-in's screens from the host's entry points against
 * simulated ovens and check the screens, the simulated device's properties and the server's
 * function list. Before each test, bindTheOvens signs in with both ovens and factory-resets them,
 * so every test starts from standby with the default functions. Each screen is reached by running
 * the action that starts it and building the started intent with opened, or with forResult when
 * the screen returns a result to its caller. Asynchronous results are awaited by polling with
 * until and waitUntil, which is why status() and serverSlots() fetch fresh data on each call
 * rather than caching it.
 */
package tokit.oven;

import static com.fenlalia.app.AppTestSupport.popup;
import static com.fenlalia.app.AppTestSupport.toast;
import static com.fenlalia.app.AppTestSupport.rpc;
import static com.fenlalia.app.AppTestSupport.until;
import static com.fenlalia.app.AppTestSupport.nextStarted;
import static com.fenlalia.app.AppTestSupport.start;
import static com.fenlalia.app.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.fenlalia.app.AppTestSupport;
import com.fenlalia.app.OvenAlbumTest;
import com.fenlalia.app.PluginNavigation;
import com.fenlalia.app.ui.MoreSettingActivity;
import com.fenlalia.core.api.TokitManager;
import com.fenlalia.core.http.HttpCallback;
import com.fenlalia.core.iot.status.OvenCookStatus;
import com.wx.wheelview.widget.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tokit.net.api.ProductService;
import tokit.net.bean.DeviceFunction;

/** The oven's screens, opened by the host's actions, on the simulated oven. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class OvenTest {
    /**
     * The model is passed to openDevice and to the server's function query, and DID is built from
     * it, giving "sim.tokit.oven.tk32pro1".
     */
    public static final String MODEL = "tokit.oven.tk32pro1";
    public static final String DID = "sim." + MODEL;
    /**
     * A second simulated oven of another model is signed in and reset with the first, though the
     * shown tests only address DID.
     */
    public static final String SMALL = "sim.tokit.oven.tk12l01";
    private Application app;

    @Before
    public void bindTheOvens() throws Exception {
        AppTestSupport.server();
        app = RuntimeEnvironment.getApplication();
        OvenAlbumTest.signIn(DID, SMALL);
        rpc(DID, "set_factory_reset");
        rpc(SMALL, "set_factory_reset");
        // Waits until the reset oven reports standby, since every test expects it in that state
        // before starting a cook.
        assertTrue(until(() -> status().isStandby()));
    }

    // ---- helpers ----

    static String prop(String name) throws Exception {
        return AppTestSupport.prop(DID, name);
    }

    /** The oven's status as the plug-in reads it, fetched again. */
    static OvenCookStatus status() {
        // Each call asks the host to fetch the properties again and then settles 150 ms so the
        // answer lands before it is read; polling status() inside until therefore sees fresh
        // values each time.
        TokitManager.getDeviceManager().setGetProp(DID);
        AppTestSupport.settle(150);
        return TokitManager.getDeviceManager().getCookStatus(DID).toOvenCookStatus();
    }

    /** Runs what opens a screen and builds the screen it started. */
    public static <T extends Activity> T opened(Runnable opener) {
        opener.run();
        // With no start within the 5000 wait, next is null and the assertion fails with its
        // message.
        Intent next = nextStarted(5000);
        assertTrue("a screen was started", next != null);
        return start(next);
    }

    /** Builds the screen a for-result start opened, lets the test work it, and hands its result back. */
    public static void forResult(Activity caller, java.util.function.Consumer<Activity> work) {
        // Unlike opened, there is no null check here: if the caller did not start a screen for a
        // result, started is null and the next line throws a NullPointerException.
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        Activity screen = start(started.intent);
        // The 100 ms settle lets the result screen finish its setup before the test touches its
        // wheels.
        AppTestSupport.settle(100);
        work.accept(screen);
        // Feeding the screen's result code and data back to the caller is what makes the caller's
        // result handler run; without it the edited values would never reach the caller's list.
        shadowOf(caller).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity a, int id) {
        // Searching from the decor view covers every view in the window, not only the content
        // layout.
        return text(a.getWindow().getDecorView(), id);
    }


    /** The first view under root that shows the text. */
    public static View withText(View root, String text) {
        // A depth-first, pre-order search: a matching TextView is returned before its siblings are
        // tried, and null comes back when nothing under root shows exactly that text.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = withText(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        return null;
    }

    // ---- tests ----

    @Test
    public void theHomePageShowsTheSlotsSyncedToTheOvenAndItsHistory() throws Exception {
        MainActivity main = opened(() -> PluginNavigation.openDevice(app, MODEL, DID));
        assertEquals("电烤箱Pro", text(main, R.id.tv_title));
        assertEquals("待机中", text(main, R.id.tv_state));
        RecyclerView list = main.findViewById(R.id.data_view);
        // More than two rows means the function grid plus at least two cooking-history rows are
        // bound; the checks below read rows 0, 1 and 2.
        assertTrue(until(() -> list.getChildCount() > 2));
        RecyclerView grid = list.getChildAt(0).findViewById(R.id.data_view);
        assertTrue(until(() -> "烤鸡翅".equals(text(grid.getChildAt(0), R.id.tv_name))));
        assertEquals("烤蛋糕", text(grid.getChildAt(1), R.id.tv_name));
        // The grid holds 8 tiles, the same count as the device-slot popup checked in the
        // custom-function test.
        assertEquals(8, grid.getAdapter().getItemCount());
        // the official functions 6 and 7 are written to the oven's first slots
        assertTrue(until(() -> status().getMenuList().subList(0, 2).equals(Arrays.asList(6, 7))));
        // The history rows take their text from the oven's cooks, so the test waits for the first
        // one to be filled.
        assertTrue(until(() -> "烤鸡翅".equals(text(list.getChildAt(1), R.id.tv_cooking))));
        assertEquals("我的烤红薯", text(list.getChildAt(2), R.id.tv_cooking));
    }

    @Test
    public void anOfficialFunctionStartsWithTheTemperatureAndTimeChosen() throws Exception {
        // The host opens the official function with id "6", the same id the home test expects in
        // the oven's first slot.
        CookingOptionsActivity options = opened(() -> PluginNavigation.openFunction(app, "ovenCook", "6"));
        assertTrue(until(() -> "烤鸡翅".equals(text(options, R.id.tv_name))));
        RecyclerView cards = options.findViewById(R.id.data_view);
        assertTrue(until(() -> "200".equals(text(cards.getChildAt(0), R.id.tv_temp_top))));
        assertEquals("00:20:00", text(cards.getChildAt(0), R.id.tv_time));
        cards.getChildAt(0).performClick();
        forResult(options, edit -> {
            ((WheelView<?>) edit.findViewById(R.id.warm_top)).setSelection(150);
            ((WheelView<?>) edit.findViewById(R.id.warm_bottom)).setSelection(140);
            ((WheelView<?>) edit.findViewById(R.id.warm_min)).setSelection(24);
            AppTestSupport.settle(100);
            edit.findViewById(R.id.iv_custom_comfirm).performClick();
        });
        // The assertions pair the wheel indices 150, 140 and 24 with 180 degrees on top, 170 on
        // the bottom and 00:25:00, so a top index shows index plus 30 degrees and a minute index
        // shows index plus 1 minute.
        assertTrue(until(() -> "180".equals(text(cards.getChildAt(0), R.id.tv_temp_top))));
        assertEquals("170", text(cards.getChildAt(0), R.id.tv_temp_bottom));
        assertEquals("00:25:00", text(cards.getChildAt(0), R.id.tv_time));

        // one oven: it is chosen without the device list
        CookingActivity cooking = opened(() -> options.findViewById(R.id.tv_btn_start).performClick());
        // "2" is the status value the test expects while cooking, against "12" when paused and "1"
        // after a cancel.
        assertEquals("2", prop("status"));
        assertTrue(until(() -> "180".equals(text(cooking, R.id.tv_temp))));
        assertEquals("烹饪中", text(cooking, R.id.tv_status));
        assertEquals("烤鸡翅", text(cooking, R.id.tv_title));
        RecyclerView phases = cooking.findViewById(R.id.data_view);
        // The running phase counts down from 00:25:00, so its text starts with "00:2" during the
        // first minutes.
        assertTrue(until(() -> text(phases.getChildAt(0), R.id.tv_time).startsWith("00:2")));
        assertEquals("170", text(phases.getChildAt(0), R.id.tv_temp_bottom));
    }

    @Test
    public void theCookingScreenFollowsATwoPhaseCookThroughPauseEditResumeNextAndCancel() throws Exception {
        CustomInfoActivity info = opened(() -> PluginNavigation.openFunction(app, "ovenCustom", "2"));
        assertTrue(until(() -> "我的烤红薯".equals(text(info, R.id.tv_name))));
        CookingActivity cooking = opened(() -> info.findViewById(R.id.tv_btn_start).performClick());
        RecyclerView phases = cooking.findViewById(R.id.data_view);
        // Waits for both phases of the custom function to be bound before reading the second row.
        assertTrue(until(() -> phases.getChildCount() == 2 && "第2段".equals(text(phases.getChildAt(1), R.id.tv_index))));
        assertEquals("烹饪中", text(cooking, R.id.tv_status));
        assertEquals("220", text(cooking, R.id.tv_temp));
        // the running phase counts down what is left of the cook, as the oven tells it
        assertTrue(until(() -> text(phases.getChildAt(0), R.id.tv_time).startsWith("00:4")));
        // The second phase has not started, so it still shows its full 15 minutes.
        assertEquals("00:15:00", text(phases.getChildAt(1), R.id.tv_time));
        assertEquals("下一段", text(cooking, R.id.tv_btn_right));

        cooking.findViewById(R.id.tv_btn_center).performClick();
        assertTrue(until(() -> "暂停中".equals(text(cooking, R.id.tv_status))));
        assertEquals("12", prop("status"));
        assertEquals("继续", text(cooking, R.id.tv_btn_center));
        // paused, the running phase can be changed: 200 degrees on top
        phases.getChildAt(0).performClick();
        forResult(cooking, edit -> {
            ((WheelView<?>) edit.findViewById(R.id.warm_top)).setSelection(170);
            AppTestSupport.settle(100);
            edit.findViewById(R.id.iv_custom_comfirm).performClick();
        });
        // Top index 170 gives 200 degrees, the same plus-30 pairing as in the official-function
        // test.
        assertTrue(until(() -> "200".equals(text(phases.getChildAt(0), R.id.tv_temp_top))));
        cooking.findViewById(R.id.tv_btn_center).performClick();
        assertTrue(until(() -> "烹饪中".equals(text(cooking, R.id.tv_status)) && "200".equals(text(cooking, R.id.tv_temp))));
        // After the edit and resume, the oven still reports the custom function's name.
        assertEquals("我的烤红薯", status().getMenuName());

        cooking.findViewById(R.id.tv_btn_right).performClick();
        popup().findViewById(R.id.tv_confirm).performClick();
        // Moving to the next phase makes the oven's shown temperature the second phase's 180
        // degrees.
        assertTrue(until(() -> "180".equals(text(cooking, R.id.tv_temp))));
        // cook_phase moves to "1" once the next phase is running.
        assertEquals("1", prop("cook_phase"));
        assertEquals("已完成", text(phases.getChildAt(0), R.id.tv_state));

        cooking.findViewById(R.id.tv_btn_left).performClick();
        popup().findViewById(R.id.tv_confirm).performClick();
        // Confirming the cancel finishes the cooking screen.
        assertTrue(until(cooking::isFinishing));
        assertEquals("1", prop("status"));
        assertEquals("烹饪已取消", toast());
    }

    /** The functions the server shows for the oven, as "id:type" in order. */
    static String serverSlots() {
        // A one-element array lets the anonymous callback store its answer in a variable the
        // enclosing method can read after the wait.
        String[] out = {null};
        ProductService.queryDeviceFunction(DID, MODEL, "2", new HttpCallback<List<DeviceFunction>>() {
            @Override
            public void onSuccess(List<DeviceFunction> list) {
                StringBuilder sb = new StringBuilder();
                // Entries are written as "id:type" separated by spaces and then trimmed, so two
                // default functions read "6:2 7:2" and an empty list gives an empty string.
                for (DeviceFunction f : list) sb.append(f.id).append(':').append(f.type).append(' ');
                out[0] = sb.toString().trim();
            }

            @Override
            public void onFailure(int code, String message) {
                // A failed query still sets a value, so the wait ends and the caller's comparison
                // fails showing the error message.
                out[0] = "error " + message;
            }
        });
        // If neither callback runs within 5000, the assertion fails here rather than a null being
        // returned.
        assertTrue(waitUntil(() -> out[0] != null, 5000));
        return out[0];
    }

    @Test
    public void aTwoPhaseCustomFunctionIsMadeSentToADeviceSlotEditedAndDeleted() throws Exception {
        // the host's "add" tile: the first step, then the function's own screen
        EditCustomActivity first = opened(() -> PluginNavigation.openAddOvenFunc(app));
        // Gives the first step's screen 100 ms to settle before its wheels are set, as forResult
        // does for result screens.
        AppTestSupport.settle(100);
        ((WheelView<?>) first.findViewById(R.id.warm_top)).setSelection(170);
        ((WheelView<?>) first.findViewById(R.id.warm_bottom)).setSelection(160);
        ((WheelView<?>) first.findViewById(R.id.warm_min)).setSelection(29);
        AppTestSupport.settle(100);
        CustomInfoActivity info = opened(() -> first.findViewById(R.id.iv_custom_comfirm).performClick());
        RecyclerView steps = info.findViewById(R.id.data_view);
        // While editing, the list shows the steps plus one trailing row that adds a step; that
        // trailing row is the one clicked below.
        assertTrue(until(() -> steps.getChildCount() == 2));
        assertEquals("200", text(steps.getChildAt(0), R.id.tv_temp_top));
        // a second step: top tube only, 180 degrees, 10 minutes
        steps.getChildAt(1).performClick();
        forResult(info, edit -> {
            edit.findViewById(R.id.iv_warm_heat_top).performClick();
            ((WheelView<?>) edit.findViewById(R.id.warm_top)).setSelection(150);
            ((WheelView<?>) edit.findViewById(R.id.warm_min)).setSelection(9);
            AppTestSupport.settle(100);
            edit.findViewById(R.id.iv_custom_comfirm).performClick();
        });
        // With the new step added there are three rows, and top index 150 gives 180 degrees while
        // minute index 9 gives 10 minutes.
        assertTrue(until(() -> steps.getChildCount() == 3 && "180".equals(text(steps.getChildAt(1), R.id.tv_temp_top))));
        assertEquals("00:10:00", text(steps.getChildAt(1), R.id.tv_time));
        ((EditText) info.findViewById(R.id.ed_name)).setText("双段烤肉");
        info.findViewById(R.id.tv_save).performClick();
        assertTrue(until(() -> "双段烤肉".equals(text(info, R.id.tv_name)) && info.findViewById(R.id.tv_btn_start).getVisibility() == View.VISIBLE));
        assertEquals("已添加到快捷功能", toast());
        // After the save, the adapter holds only the two steps, without the trailing add row.
        assertEquals(2, steps.getAdapter().getItemCount());

        // to the device's third slot (the "+" after the two official functions)
        info.findViewById(R.id.iv_add).performClick();
        RecyclerView slots = popup().findViewById(R.id.data_view);
        // The slot popup lists 8 slots; slot 2 shows "+" because slots 0 and 1 hold the official
        // functions 6 and 7.
        assertTrue(until(() -> slots.getChildCount() == 8 && "+".equals(text(slots.getChildAt(2), R.id.tv_icon))));
        slots.getChildAt(2).performClick();
        assertTrue(until(() -> "添加成功".equals(toast())));
        String[] slotList = serverSlots().split(" ");
        assertEquals(3, slotList.length);
        long id = Long.parseLong(slotList[2].split(":")[0]);
        // The characters at indices 16 to 23 of custom_details are read as 8 hex digits; for
        // example "0000002A" there would parse to 42 and must equal the server's id for the third
        // slot.
        assertEquals(id, Long.parseLong(prop("custom_details").substring(16, 24), 16));

        // edit: drop the second step
        info.findViewById(R.id.iv_menu).performClick();
        info.findViewById(R.id.ll_edit).performClick();
        assertEquals("双段烤肉", ((EditText) info.findViewById(R.id.ed_name)).getText().toString());
        assertTrue(until(() -> steps.getChildCount() == 3));
        steps.getChildAt(1).findViewById(R.id.iv_del).performClick();
        info.findViewById(R.id.tv_save).performClick();
        // After deleting the second step and saving, one row is left and the start button is shown
        // again, which marks the screen as out of edit mode.
        assertTrue(until(() -> info.findViewById(R.id.tv_btn_start).getVisibility() == View.VISIBLE && steps.getChildCount() == 1));
        // delete it: the server forgets it and so do the device's shown functions
        info.findViewById(R.id.iv_menu).performClick();
        info.findViewById(R.id.ll_del).performClick();
        popup().findViewById(R.id.tv_confirm).performClick();
        assertTrue(until(info::isFinishing));
        assertEquals("功能已删除", toast());
        // Deleting the function leaves only the two official functions on the server.
        assertEquals("6:2 7:2", serverSlots());
    }

    @Test
    public void settingsSwitchTheBellSetTheCityAndAResetRestoresTheOvensFunctions() throws Exception {
        MainActivity main = opened(() -> PluginNavigation.openDevice(app, MODEL, DID));
        main.findViewById(R.id.iv_more).performClick();
        // The settings-hub screen is started for a result from the main screen; the test builds it
        // directly and never hands a result back.
        MoreSettingActivity more = start(shadowOf(main).getNextStartedActivityForResult().intent);
        SettingActivity settings = opened(() -> more.findViewById(R.id.ll_setting).performClick());
        CheckBox bell = settings.findViewById(R.id.cb_open_misc);
        assertTrue(until(bell::isChecked));
        bell.performClick();
        // prop throws a checked exception, which the polled lambda cannot, so a failure counts as
        // false and the polling continues.
        assertTrue(until(() -> {
            try {
                return "01".equals(prop("bell"));
            } catch (Exception e) {
                return false;
            }
        }));
        AppTestSupport.settle(1500); // the screen's own device-info load answers first
        settings.findViewById(R.id.rl_city).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals("com.fenlalia.app.ui.AddressPopupActivity", pick.intent.getComponent().getClassName());
        // Stands in for the address picker answering with a province and a city list under "data";
        // the screen shows the second entry.
        shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("data", new ArrayList<>(Arrays.asList("广东省", "深圳市"))));
        assertTrue(until(() -> "深圳市".equals(text(settings, R.id.tv_city))));
        // Opening settings again checks that the city and the unchecked bell were kept, not only
        // shown on the first screen.
        SettingActivity again = opened(() -> more.findViewById(R.id.ll_setting).performClick());
        assertTrue(until(() -> "深圳市".equals(text(again, R.id.tv_city)) && !((CheckBox) again.findViewById(R.id.cb_open_misc)).isChecked()));

        // take 烤鸡翅 off what the oven shows, then reset: the defaults come back and the bell rings again
        RecyclerView home = main.findViewById(R.id.data_view);
        ShortRecipeActivity sort = opened(() -> home.getChildAt(0).findViewById(R.id.tv_sort).performClick());
        RecyclerView list = sort.findViewById(R.id.data_view);
        // Reset is disabled while the list still matches the oven's two defaults.
        assertTrue(until(() -> list.getChildCount() == 2 && !sort.findViewById(R.id.ll_reset).isEnabled()));
        list.getChildAt(0).findViewById(R.id.iv_del).performClick();
        // The delete icon opens the row's swipe menu, and the item showing the remove text is then
        // tapped through AppTestSupport.
        AppTestSupport.tapSwipeMenuItem(list, withText(list.getChildAt(0), "移除"));
        assertTrue(until(() -> list.getChildCount() == 1 && sort.findViewById(R.id.ll_reset).isEnabled()));
        sort.findViewById(R.id.tv_save).performClick();
        assertTrue(until(sort::isFinishing));
        // Only function 7 remains on the server after saving the shortened list.
        assertEquals("7:2", serverSlots());
        ShortRecipeActivity reset = opened(() -> home.getChildAt(0).findViewById(R.id.tv_sort).performClick());
        assertTrue(until(() -> reset.findViewById(R.id.ll_reset).isEnabled()));
        reset.findViewById(R.id.ll_reset).performClick();
        popup().findViewById(R.id.tv_confirm).performClick();
        assertTrue(until(reset::isFinishing));
        assertEquals("重置成功", toast());
        // The reset restores both defaults, and the bell returns to "00", where the unchecked box
        // above was paired with "01".
        assertEquals("6:2 7:2", serverSlots());
        assertEquals("00", prop("bell"));
    }

    @Test
    public void aNamelessOrLongNameAFunctionTheOvenShowsAndAStartOnARunningOvenAreRefused() throws Exception {
        EditCustomActivity first = opened(() -> PluginNavigation.openAddOvenFunc(app));
        AppTestSupport.settle(100);
        CustomInfoActivity info = opened(() -> first.findViewById(R.id.iv_custom_comfirm).performClick());
        info.findViewById(R.id.tv_save).performClick();
        // An empty name is refused before any save.
        assertEquals("请输入自定义名称", toast());
        ((EditText) info.findViewById(R.id.ed_name)).setText("一二三四五六七八九十一二三");
        info.findViewById(R.id.tv_save).performClick();
        assertEquals("名称过长，请重新输入", toast());
        // The save button stays visible, showing that the screen is still in edit mode and nothing
        // was saved.
        assertEquals(View.VISIBLE, info.findViewById(R.id.tv_save).getVisibility());

        CookingOptionsActivity wings = opened(() -> PluginNavigation.openFunction(app, "ovenCook", "6"));
        assertTrue(until(() -> wings.findViewById(R.id.iv_edit).getVisibility() == View.VISIBLE));
        // Waits 300 ms after the edit icon appears so the screen's loading has answered before the
        // click.
        AppTestSupport.settle(300);
        wings.findViewById(R.id.iv_edit).performClick();
        assertEquals("已添加到设备", toast());
        // Adding an official function the oven already holds leaves the server's list unchanged.
        assertEquals("6:2 7:2", serverSlots());

        // This start begins cooking function 6 on the oven, making it busy for the next start.
        opened(() -> wings.findViewById(R.id.tv_btn_start).performClick());
        CookingOptionsActivity cake = opened(() -> PluginNavigation.openFunction(app, "ovenCook", "7"));
        assertTrue(until(() -> "烤蛋糕".equals(text(cake, R.id.tv_name))));
        cake.findViewById(R.id.tv_btn_start).performClick();
        assertEquals("设备运行中，无法进行操作", toast());
        // The refused start leaves the running cook untouched: the oven still reports function 6's
        // name.
        assertEquals("烤鸡翅", status().getMenuName());
    }
}
