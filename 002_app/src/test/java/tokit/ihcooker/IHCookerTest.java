/*
 * Drives the induction hob plug-in's screens under Robolectric against a simulated hob, and checks
 * both what the screens show and what the hob and the server hold afterwards. Before each test the
 * hob is bound and reset, so each test starts from standby. Screens are opened through the host's
 * navigation calls, built from the intents they start, and then clicked. Status and server replies
 * arrive asynchronously, so after each action the test polls with until or waitUntil. The hob's
 * properties are read back from the simulator directly, and the server's function list through
 * ProductService.
 */
package tokit.ihcooker;

import static com.fenlalia.app.AppTestSupport.popup;
import static com.fenlalia.app.AppTestSupport.toast;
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
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.fenlalia.app.AppTestSupport;
import com.fenlalia.app.PluginNavigation;
import com.fenlalia.app.ui.MoreSettingActivity;
import com.fenlalia.core.api.TokitManager;
import com.fenlalia.core.http.HttpCallback;
import com.fenlalia.core.iot.status.IHCookStatus;
import com.fenlalia.core.widget.NumberPicker;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import tokit.net.api.ProductService;
import tokit.net.bean.DeviceFunction;

/** The induction hob's screens, reached from the host by action, on the simulated hob. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class IHCookerTest {
    /**
     * Model id passed to the host's navigation calls and to the server's function query.
     */
    private static final String MODEL = "tokit.ihcooker.tkpro1";
    /**
     * Every rpc, prop and status read in this class goes to this device id.
     */
    private static final String DID = "sim." + MODEL;
    private Application app;

    /** Logs in, binds the simulated hob (scan, take ownership), opens the plug-in's binder, resets the hob. */
    @Before
    public void bindTheHob() throws Exception {
        // The server has to be up before the login and the bind below talk to it.
        AppTestSupport.server();
        app = RuntimeEnvironment.getApplication();
        AppTestSupport.logIn();
        AppTestSupport.bindDevices(DID);
        // Resets the simulated hob directly, so state a previous test left on it does not carry
        // over.
        rpc("set_factory_reset", "030107", "1");
        // status() re-fetches on each poll, so this waits up to 3000 ms until the plug-in itself
        // sees the hob in standby, and fails setup if it never does.
        assertTrue(waitUntil(() -> status().isStandby2(), 3000));
    }

    // ---- helpers ----

    /** Calls the simulated hob directly (as its cloud does) and returns the reply's result. */
    private static JSONArray rpc(String method, String... params) throws Exception {
        return AppTestSupport.rpc(DID, method, params);
    }

    /**
     * Reads one named property of the simulated hob as a string, for example "2" for status while
     * cooking.
     */
    private static String prop(String name) throws Exception {
        return AppTestSupport.prop(DID, name);
    }

    /** The hob's status as the plug-in reads it, fetched again. */
    private static IHCookStatus status() {
        // Asks the device manager to fetch the hob's properties again, so the status read below is
        // not an older cached one.
        TokitManager.getDeviceManager().setGetProp(DID);
        // Gives that fetch 150 ms to land before the cached status is read and converted.
        AppTestSupport.settle(150);
        return TokitManager.getDeviceManager().getCookStatus(DID).toIHCookStatus();
    }

    /** Runs what opens a screen and builds the screen it started. */
    private static <T extends Activity> T opened(Runnable opener) {
        // The opener only starts an intent; the screen is built below, so the caller gets a live
        // activity to click.
        opener.run();
        // Waits up to 5000 ms for the next started intent; an opener of () -> { } just picks up
        // the screen a previous click already started.
        Intent next = nextStarted(5000);
        assertTrue("a screen was started", next != null);
        // The type comes from the caller's variable, so a screen of the wrong class fails with a
        // ClassCastException at that assignment.
        return start(next);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }


    /** The first view under root that shows the text. */
    private static View withText(View root, String text) {
        // Searches depth-first, parents before children, on an exact match of the whole text;
        // returns null when nothing under root shows it.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = withText(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        return null;
    }

    /** The functions the server shows for the hob, as "id:type" in order. */
    private static String serverSlots() {
        // The one-element array lets the anonymous callback hand its result out; it stays null
        // until a reply arrives.
        String[] out = {null};
        ProductService.queryDeviceFunction(DID, MODEL, "0", new HttpCallback<List<DeviceFunction>>() {
            @Override
            public void onSuccess(List<DeviceFunction> list) {
                StringBuilder sb = new StringBuilder();
                for (DeviceFunction f : list) sb.append(f.id).append(':').append(f.type).append(' ');
                // The trailing space is trimmed, so three functions give "1:2 2:2 3:2" and an
                // empty list gives "".
                out[0] = sb.toString().trim();
            }

            @Override
            public void onFailure(int code, String message) {
                // A failure also fills the slot, so the wait below ends and the error text reaches
                // the calling assertion instead of a timeout.
                out[0] = "error " + message;
            }
        });
        // Polls up to 5000 ms for either reply.
        assertTrue(waitUntil(() -> out[0] != null, 5000));
        return out[0];
    }

    /** The screen a for-result start opened, built, confirmed with the view id, and its result handed back. */
    private static void confirmForResult(Activity caller, int confirmId) {
        // The caller must already have started a screen for result; Robolectric only records it,
        // and returns null if none was started.
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        Activity picker = start(started.intent);
        // Clicking the confirm view sets the picker's result code and intent.
        picker.findViewById(confirmId).performClick();
        // Robolectric does not route results between activities by itself, so the picker's result
        // is delivered to the caller's onActivityResult here.
        shadowOf(caller).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    // ---- tests ----

    @Test
    public void theHomePageShowsTheSlotsSyncedToTheHobAndItsHistory() throws Exception {
        // Fetches the status once so the plug-in has it cached before its home page opens.
        status();
        MainActivity main = opened(() -> PluginNavigation.openDevice(app, MODEL, DID));
        assertEquals(TokitManager.getDeviceManager().getDevice(DID).getName(), text(main, R.id.tv_title));
        assertEquals("待机中", text(main, R.id.tv_state));
        RecyclerView list = main.findViewById(R.id.data_view);
        // Child 0 is the row holding the slot grid; children 1 and 2 are the history rows checked
        // below.
        assertTrue(until(() -> list.getChildCount() > 2));
        RecyclerView grid = list.getChildAt(0).findViewById(R.id.data_view);
        assertTrue(until(() -> "煎牛排".equals(((TextView) grid.getChildAt(0).findViewById(R.id.tv_name)).getText().toString())));
        // The grid shows eight slots, filled or empty.
        assertEquals(8, grid.getAdapter().getItemCount());
        // the three official functions are written to the hob's first slots
        assertTrue(until(() -> {
            try {
                // custom_details holds eight hex digits per slot, so ids 1, 2 and 3 fill its first
                // 24 digits.
                return prop("custom_details").startsWith("000000010000000200000003");
            } catch (Exception e) {
                // prop throws a checked exception this lambda cannot pass on; returning false
                // makes until try again.
                return false;
            }
        }));
        // The reset hob's history: 煎牛排 in its first row, 红烧肉 in the second.
        assertTrue(until(() -> "煎牛排".equals(((TextView) list.getChildAt(1).findViewById(R.id.tv_cooking)).getText().toString())));
        assertEquals("红烧肉", ((TextView) list.getChildAt(2).findViewById(R.id.tv_cooking)).getText().toString());
    }

    @Test
    public void aCustomFunctionStartsOnTheHobAndTheCookingScreenShowsItsSteps() throws Exception {
        status();
        // With "0" as the first argument, custom function 1 opens in the fire-step editor, not in
        // the cooking options used with "function".
        EditFireStepActivity fire = opened(() -> PluginNavigation.openFunction(app, "0", "1"));
        assertTrue(until(() -> "我的小火慢炖".equals(text(fire, R.id.tv_name))));
        fire.findViewById(R.id.tv_start).performClick();
        // The start click launched the cooking screen; the empty opener just picks up that intent.
        CookingActivity cooking = opened(() -> { });
        // Status "2" is the cooking state; Recipe_status and Phase are matched on their leading
        // digits only.
        assertEquals("2", prop("status"));
        assertTrue(prop("Recipe_status").startsWith("02") && prop("Phase").startsWith("01"));
        assertEquals(View.VISIBLE, cooking.findViewById(R.id.ll_fire_step).getVisibility());
        View step1 = cooking.findViewById(R.id.ll_fire_step_1), step2 = cooking.findViewById(R.id.ll_fire_step_2);
        // Each poll re-fetches the status, because the step rows update from the status the
        // plug-in reads.
        assertTrue(until(() -> {
            status();
            return "00:50:00".equals(text(step2, R.id.tv_cooking_time));
        }));
        assertEquals("第1段", text(step1, R.id.tv_step));
        assertEquals("烹饪中", text(step1, R.id.tv_state));
        assertEquals("60", text(step1, R.id.tv_value));
        // Only hours and minutes are checked for the running step, because its seconds change
        // while the test runs.
        assertTrue(text(step1, R.id.tv_cooking_time).startsWith("00:09:"));
        assertEquals("20", text(step2, R.id.tv_value));
        // Only two step rows are filled, so the third stays hidden.
        assertEquals(View.GONE, cooking.findViewById(R.id.ll_fire_step_3).getVisibility());
    }

    @Test
    public void aReservedStartWaitsOnTheHobAndTheCookingScreenShowsWhen() throws Exception {
        status();
        // With "function" as the first argument, official function 1 opens in the cooking options
        // screen.
        CookingOptionsActivity options = opened(() -> PluginNavigation.openFunction(app, "function", "1"));
        assertTrue(until(() -> options.findViewById(R.id.tv_order).getVisibility() == View.VISIBLE));
        options.findViewById(R.id.tv_order).performClick();
        // Three hours ahead; Calendar rolls past midnight, so late in the day the pickers get the
        // next day's hour.
        Calendar finish = Calendar.getInstance();
        finish.add(Calendar.HOUR_OF_DAY, 3);
        View picker = popup();
        ((NumberPicker) picker.findViewById(R.id.np_hour)).setValue(finish.get(Calendar.HOUR_OF_DAY));
        ((NumberPicker) picker.findViewById(R.id.np_minute)).setValue(finish.get(Calendar.MINUTE));
        // Confirming the reservation starts the cooking screen with no further tap.
        picker.findViewById(R.id.tv_confirm).performClick();
        CookingActivity cooking = opened(() -> { });
        assertEquals("4", prop("status"));
        assertEquals("预约中", text(cooking, R.id.tv_state));
        // Built the way the screen formats it, e.g. a finish at 9:05 gives "09:05完成".
        String end = String.format("%02d:%02d完成", finish.get(Calendar.HOUR_OF_DAY), finish.get(Calendar.MINUTE));
        assertTrue(text(cooking, R.id.tv_order_str), text(cooking, R.id.tv_order_str).endsWith(end));
        assertTrue(text(cooking, R.id.tv_order_str).contains("开始烹饪"));
    }

    @Test
    public void aStartBeforeTheFunctionIsLoadedIsRefused() throws Exception {
        status();
        CookingOptionsActivity options = opened(() -> PluginNavigation.openFunction(app, "function", "999"));
        // Gives the options 500 ms to try the load of id "999" and fail before start is tapped.
        AppTestSupport.settle(500);
        options.findViewById(R.id.tv_start).performClick();
        assertEquals("获取失败", toast());
    }

    @Test
    public void pauseContinueAndStopFromTheCookingScreen() throws Exception {
        status();
        CookingOptionsActivity options = opened(() -> PluginNavigation.openFunction(app, "function", "1"));
        assertTrue(until(() -> "煎牛排".equals(text(options, R.id.tv_name))));
        // Function 1 defaults to eight minutes, the length the history checks at the end.
        assertEquals("00:08:00", text(options, R.id.tv_select_time));
        options.findViewById(R.id.tv_start).performClick();
        // Takes the cooking screen the options started off the queue, so the opened call below
        // builds the one the status card starts.
        assertTrue("the options screen follows the cook", nextStarted(5000) != null);
        // as the host's status card opens it
        CookingActivity cooking = opened(() -> PluginNavigation.openStatusDevice(app, MODEL, DID));
        assertEquals("烹饪中", text(cooking, R.id.tv_state));
        assertEquals("80", text(cooking, R.id.tv_value));
        assertTrue(text(cooking, R.id.tv_cooking_time).startsWith("00:0"));
        cooking.findViewById(R.id.tv_pause).performClick();
        assertTrue(until(() -> "暂停中".equals(text(cooking, R.id.tv_state))));
        // Status "12" is held while paused, and "2" again after continuing.
        assertEquals("12", prop("status"));
        assertEquals(View.VISIBLE, cooking.findViewById(R.id.tv_continue).getVisibility());
        cooking.findViewById(R.id.tv_continue).performClick();
        assertTrue(until(() -> "烹饪中".equals(text(cooking, R.id.tv_state))));
        assertEquals("2", prop("status"));
        cooking.findViewById(R.id.tv_stop).performClick();
        // Stopping asks for confirmation first; the hob's status then returns to "1".
        popup().findViewById(R.id.tv_confirm).performClick();
        assertTrue(until(cooking::isFinishing));
        assertEquals("1", prop("status"));
        assertEquals("烹饪已取消", toast());
        // the start heads the hob's history (before the seed's 煎牛排 and 红烧肉) and My → 历史, in the minutes set
        RecyclerView history = opened(() -> PluginNavigation.openDevice(app, MODEL, DID)).findViewById(R.id.data_view);
        // Child 0 is the slot grid; the new 煎牛排 row pushes the seeded 煎牛排 and 红烧肉 down to children
        // 2 and 3.
        assertTrue(until(() -> "红烧肉".equals(text(history.getChildAt(3), R.id.tv_cooking))));
        // The extras select the host's page 3 and its child 0, where the My history is shown.
        com.fenlalia.app.ui.MainActivity host = start(new Intent(app, com.fenlalia.app.ui.MainActivity.class)
                .putExtra("fragment", 3).putExtra("fragment_chlid", 0));
        // The My fragment is taken from the pager's adapter as item 3, and its view is searched.
        View my = ((FragmentPagerAdapter) ((ViewPager) host.findViewById(R.id.fl_content)).getAdapter()).getItem(3).getView();
        assertTrue(until(() -> "煎牛排".equals(text(((RecyclerView) my.findViewById(R.id.data_view)).getChildAt(0), R.id.tv_cooking))));
        // The eight minutes set on the options screen.
        assertTrue(text(((RecyclerView) my.findViewById(R.id.data_view)).getChildAt(0), R.id.tv_cooking_time).endsWith("烹饪时长8分钟"));
    }

    @Test
    public void addEditSendToASlotAndDeleteAFireFunction() throws Exception {
        status();
        // "1" opens the fire step picker; "2" opens the temperature picker in the next test.
        AddFireStepActivity add = opened(() -> PluginNavigation.openAddFunction(app, "1"));
        ((NumberPicker) add.findViewById(R.id.np_fire)).setValue(70);
        ((NumberPicker) add.findViewById(R.id.np_hour)).setValue(0);
        ((NumberPicker) add.findViewById(R.id.np_minute)).setValue(5);
        // Confirming the first step opens the fire-step editor for the new, unsaved function.
        add.findViewById(R.id.iv_confirm).performClick();
        EditFireStepActivity fire = opened(() -> { });
        ((EditText) fire.findViewById(R.id.ed_name)).setText("爆炒");
        // After a save the menu appears, and the edit and delete below go through it.
        fire.findViewById(R.id.tv_save).performClick();
        assertTrue(until(() -> "爆炒".equals(text(fire, R.id.tv_name))));
        assertEquals(View.VISIBLE, fire.findViewById(R.id.iv_menu).getVisibility());
        // edit: a second step, saved as an update of the same function
        fire.findViewById(R.id.iv_menu).performClick();
        // In edit mode the second row carries an add button, and its picker's result becomes step
        // 2.
        fire.findViewById(R.id.ll_edit).performClick();
        RecyclerView steps = fire.findViewById(R.id.data_view);
        assertTrue(until(() -> steps.getChildAt(1).findViewById(R.id.tv_btn_action) != null));
        steps.getChildAt(1).findViewById(R.id.tv_btn_action).performClick();
        confirmForResult(fire, R.id.iv_confirm);
        assertTrue(until(() -> "第2段".equals(text(steps.getChildAt(1), R.id.tv_step))));
        fire.findViewById(R.id.tv_save).performClick();
        // ll_btn returning shows the update was saved.
        assertTrue(until(() -> fire.findViewById(R.id.ll_btn).getVisibility() == View.VISIBLE));
        // send it to the hob's free slot 4
        fire.findViewById(R.id.iv_add).performClick();
        // The slot popup lists all eight slots; the fourth is free after the three official
        // functions.
        RecyclerView slots = popup().findViewById(R.id.data_view);
        assertTrue(until(() -> slots.getChildCount() == 8 && "空位".equals(text(slots.getChildAt(3), R.id.tv_name))));
        slots.getChildAt(3).performClick();
        assertTrue(until(() -> "添加成功".equals(toast())));
        // The fourth server entry is the new function; its type is "0" where the official ones are
        // "2".
        String custom = serverSlots().split(" ")[3];
        assertEquals("0", custom.split(":")[1]);
        // Its id goes to slot 4 as eight hex digits, e.g. id 26 becomes "0000001a" at digits 24 to
        // 31.
        assertEquals(String.format("%08x", Long.parseLong(custom.split(":")[0])), prop("custom_details").substring(24, 32));
        // delete
        fire.findViewById(R.id.iv_menu).performClick();
        fire.findViewById(R.id.ll_del).performClick();
        popup().findViewById(R.id.tv_confirm).performClick();
        assertTrue(until(fire::isFinishing));
        assertEquals("删除成功", toast());
        // Deleting also removes it from the server's list.
        assertEquals("1:2 2:2 3:2", serverSlots());
    }

    @Test
    public void aTemperatureFunctionIsSavedEditedAndHeldOnTheHob() throws Exception {
        status();
        AddTempStepActivity add = opened(() -> PluginNavigation.openAddFunction(app, "2"));
        ((NumberPicker) add.findViewById(R.id.np_temp)).setValue(13);
        ((NumberPicker) add.findViewById(R.id.np_hour)).setValue(1);
        ((NumberPicker) add.findViewById(R.id.np_minute)).setValue(0);
        add.findViewById(R.id.iv_confirm).performClick();
        EditTempStepActivity temp = opened(() -> { });
        RecyclerView steps = temp.findViewById(R.id.data_view);
        // Picker index 13 shows as 130.
        assertTrue(until(() -> "130".equals(text(steps.getChildAt(0), R.id.tv_temp))));
        // edit the step before saving: 150 degrees
        steps.getChildAt(0).performClick();
        // Tapping a step reopens the picker for result so the step can be edited.
        ShadowActivity.IntentForResult edit = shadowOf(temp).getNextStartedActivityForResult();
        AddTempStepActivity picker = start(edit.intent);
        ((NumberPicker) picker.findViewById(R.id.np_temp)).setValue(17);
        ((NumberPicker) picker.findViewById(R.id.np_minute)).setValue(0);
        picker.findViewById(R.id.iv_confirm).performClick();
        // The result is handed back by hand, as in confirmForResult.
        shadowOf(temp).receiveResult(edit.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertTrue(until(() -> "150".equals(text(steps.getChildAt(0), R.id.tv_temp))));
        // an hour-long step takes no minutes
        assertEquals("01:00", text(steps.getChildAt(0), R.id.tv_time));
        ((EditText) temp.findViewById(R.id.ed_name)).setText("恒温煎");
        temp.findViewById(R.id.tv_save).performClick();
        // Start only shows once the function is saved.
        assertTrue(until(() -> "恒温煎".equals(text(temp, R.id.tv_name))
                && temp.findViewById(R.id.tv_start).getVisibility() == View.VISIBLE));
        temp.findViewById(R.id.tv_start).performClick();
        CookingActivity cooking = opened(() -> { });
        assertEquals("温度", text(cooking, R.id.tv_value_tag));
        assertEquals("150", text(cooking, R.id.tv_value));
        // The temperature function gives a Recipe_status starting "03", where the fire function
        // gave "02".
        assertTrue(prop("Recipe_status").startsWith("03"));
    }

    @Test
    public void sortRemoveAndResetTheFunctionsShownOnTheHob() throws Exception {
        status();
        MainActivity main = opened(() -> PluginNavigation.openDevice(app, MODEL, DID));
        RecyclerView home = main.findViewById(R.id.data_view);
        assertTrue(until(() -> home.getChildCount() > 0));
        // The sort button sits in the home page's first row, next to the slot grid.
        ShortRecipeActivity sort = opened(() -> home.getChildAt(0).findViewById(R.id.tv_sort).performClick());
        RecyclerView list = sort.findViewById(R.id.data_view);
        // Reset stays disabled while the list still matches the defaults.
        assertTrue(until(() -> list.getChildCount() == 3 && !sort.findViewById(R.id.ll_reset).isEnabled()));
        // remove 炒青菜 through its swipe menu, then drag 煎牛排 below 煮面
        list.getChildAt(1).findViewById(R.id.iv_del).performClick();
        // The swipe menu's remove item is found by its text inside the opened row.
        AppTestSupport.tapSwipeMenuItem(list, withText(list.getChildAt(1), "移除"));
        assertTrue(until(() -> list.getChildCount() == 2));
        AppTestSupport.drawFrames(list, 300); // the menu slides shut
        // Moves row 0 to position 1, so 煎牛排 and 煮面 swap.
        AppTestSupport.drag(list, 0, 1);
        assertEquals("煮面", text(list.getChildAt(0), R.id.tv_name));
        assertTrue(sort.findViewById(R.id.ll_reset).isEnabled());
        sort.findViewById(R.id.tv_save).performClick();
        assertTrue(until(sort::isFinishing));
        // 炒青菜 (id 2) is gone from the server's list, which now runs 煮面 (3) then 煎牛排 (1).
        assertEquals("3:2 1:2", serverSlots());
        assertTrue(until(() -> {
            try {
                // The hob follows the new order, and the freed third slot is written as zeros.
                return prop("custom_details").startsWith("000000030000000100000000");
            } catch (Exception e) {
                return false;
            }
        }));
        // back to the defaults: the server's list and the hob's slots
        ShortRecipeActivity again = opened(() -> home.getChildAt(0).findViewById(R.id.tv_sort).performClick());
        assertTrue(until(() -> again.findViewById(R.id.ll_reset).isEnabled()));
        again.findViewById(R.id.ll_reset).performClick();
        popup().findViewById(R.id.tv_confirm).performClick();
        assertTrue(until(again::isFinishing));
        assertEquals("重置成功", toast());
        assertEquals("1:2 2:2 3:2", serverSlots());
        // The first 16 hex digits are the first two slots, both zero after the reset.
        assertEquals(0, Long.parseLong(prop("custom_details").substring(0, 16), 16));
    }

    @Test
    public void settingsSwitchTheHobsSoundSetItsCityAndName() throws Exception {
        status();
        MainActivity main = opened(() -> PluginNavigation.openDevice(app, MODEL, DID));
        main.findViewById(R.id.iv_more).performClick();
        // iv_more starts the host's settings for result, and that screen is built from the
        // recorded intent.
        MoreSettingActivity more = start(shadowOf(main).getNextStartedActivityForResult().intent);
        SettingActivity settings = opened(() -> more.findViewById(R.id.ll_setting).performClick());
        CheckBox sound = settings.findViewById(R.id.cb_misc);
        // Sound starts out on after the reset.
        assertTrue(until(sound::isChecked));
        sound.performClick();
        assertTrue(until(() -> {
            try {
                // Turning the checkbox off writes "01" to the hob's bell property.
                return "01".equals(prop("bell"));
            } catch (Exception e) {
                return false;
            }
        }));
        assertTrue(!sound.isChecked());
        assertTrue(until(() -> "点击添加".equals(text(settings, R.id.tv_city))));
        settings.findViewById(R.id.rl_city).performClick();
        ShadowActivity.IntentForResult city = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals("com.fenlalia.app.ui.AddressPopupActivity", city.intent.getComponent().getClassName());
        // The city picker itself is not run; its result, a province and city list, is handed
        // straight back.
        shadowOf(settings).receiveResult(city.intent, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("data", new ArrayList<>(Arrays.asList("广东省", "深圳市"))));
        // Only the second entry, the city, is shown.
        assertTrue(until(() -> "深圳市".equals(text(settings, R.id.tv_city))));
        // the device name, in the host's settings the hob's page opened
        more.findViewById(R.id.ll_device_name).performClick();
        ((EditText) popup().findViewById(R.id.ed_str)).setText("厨房灶台");
        popup().findViewById(R.id.tv_confirm).performClick();
        // The new name is read back from the host's device manager.
        assertTrue(until(() -> "厨房灶台".equals(TokitManager.getDeviceManager().getDevice(DID).getName())));
    }

    @Test
    public void tapsOnAnEmptySlotAnUnnamedFunctionOrTheLastShortcutAreRefused() throws Exception {
        status();
        MainActivity main = opened(() -> PluginNavigation.openDevice(app, MODEL, DID));
        RecyclerView home = main.findViewById(R.id.data_view);
        // Waits until all eight slots of the grid are laid out.
        assertTrue(until(() -> ((RecyclerView) home.getChildAt(0).findViewById(R.id.data_view)).getChildCount() == 8));
        ((RecyclerView) home.getChildAt(0).findViewById(R.id.data_view)).getChildAt(7).performClick();
        // The eighth slot is empty, so tapping it starts nothing.
        AppTestSupport.idle();
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        // a fire function without a name is not saved
        AddFireStepActivity add = opened(() -> PluginNavigation.openAddFunction(app, "1"));
        // Confirms the picker's defaults; only the name is missing when saving.
        add.findViewById(R.id.iv_confirm).performClick();
        EditFireStepActivity fire = opened(() -> { });
        fire.findViewById(R.id.tv_save).performClick();
        assertEquals("请输入功能名称", toast());
        // the last shortcut on the hob stays
        ShortRecipeActivity sort = opened(() -> home.getChildAt(0).findViewById(R.id.tv_sort).performClick());
        RecyclerView list = sort.findViewById(R.id.data_view);
        assertTrue(until(() -> list.getChildCount() == 3));
        // Row 0 is removed each time because the list shifts up; the settle lets each removal
        // finish.
        for (int i = 0; i < 3; i++) {
            list.getChildAt(0).findViewById(R.id.iv_del).performClick();
            AppTestSupport.tapSwipeMenuItem(list, withText(list.getChildAt(0), "移除"));
            AppTestSupport.settle(300);
        }
        // The third removal is refused with a toast, so one shortcut remains.
        assertEquals(1, list.getChildCount());
        assertEquals("至少保留一个快捷功能", toast());
    }
}
