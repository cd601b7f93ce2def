/*
 * Robolectric tests of the small oven plugin against the oven SMALL, which the tests reach through
 * the app's screens and also directly with rpc. Before each test the server is started, the user
 * is signed in through OvenAlbumTest, and the oven is factory reset. The test then waits until the
 * oven reports standby, so earlier cooks or reservations do not carry over. Results are read back
 * from the oven itself with rpc get_prop or through status(), rather than taken from what the
 * screens show.
 */
package tokit.soven;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tokit.oven.OvenTest.SMALL;
import static tokit.oven.OvenTest.opened;
import static com.fenlalia.app.AppTestSupport.popup;
import static com.fenlalia.app.AppTestSupport.rpc;
import static tokit.oven.OvenTest.text;
import static com.fenlalia.app.AppTestSupport.until;

import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.fenlalia.app.AppTestSupport;
import com.fenlalia.app.OvenAlbumTest;
import com.fenlalia.app.PluginNavigation;
import com.fenlalia.app.ui.MoreSettingActivity;
import com.fenlalia.core.api.TokitManager;
import com.fenlalia.core.iot.profile.NameProfile;
import com.fenlalia.core.iot.profile.SOvenCookProfile;
import com.fenlalia.core.iot.status.SOvenCookStatus;
import com.fenlalia.core.widget.NumberPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Calendar;

import tokit.oven.OvenTest;

/** The small oven's screens, opened by the host's actions, on the simulated small oven. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class SmallOvenTest {
    private static final String MODEL = "tokit.oven.tk12l01";
    private Application app;

    @Before
    public void bindTheSmallOven() throws Exception {
        // The server is started before signIn and the reset, because both of those calls go
        // through it.
        AppTestSupport.server();
        app = RuntimeEnvironment.getApplication();
        OvenAlbumTest.signIn(SMALL);
        rpc(SMALL, "set_factory_reset");
        // Each poll goes through status(), which requests fresh properties first, so the wait ends
        // only once the reset has actually taken effect.
        assertTrue(until(() -> status().isStandBy()));
    }

    private static SOvenCookStatus status() {
        // This method is called repeatedly inside until. Each call first calls setGetProp and lets
        // the looper run for 150 ms, and only then converts the device manager's cook status to
        // SOvenCookStatus.
        TokitManager.getDeviceManager().setGetProp(SMALL);
        AppTestSupport.settle(150);
        return TokitManager.getDeviceManager().getCookStatus(SMALL).toSOvenCookStatus();
    }

    /** The light as the small oven keeps it ("01" on, "00" off). */
    private static String wifiLed() {
        // rpc throws checked exceptions, and they are wrapped as unchecked so that wifiLed can be
        // called inside the lambdas passed to until.
        try {
            // The light's value is the first element of the get_prop reply.
            return rpc(SMALL, "get_prop", "wifi_led").getString(0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void theHomePageShowsTheSmallOvensFunctionsAndHistory() {
        MainActivity main = opened(() -> PluginNavigation.openDevice(app, MODEL, SMALL));
        assertEquals("小烤箱", text(main, R.id.tv_title));
        assertEquals("待机中", text(main, R.id.tv_state));
        RecyclerView list = main.findViewById(R.id.data_view);
        assertTrue(until(() -> list.getChildCount() > 1));
        // The first row of the outer list holds its own RecyclerView, a grid of functions, which
        // is expected to contain 8 items.
        RecyclerView grid = list.getChildAt(0).findViewById(R.id.data_view);
        assertTrue(until(() -> "清蒸鱼".equals(text(grid.getChildAt(0), R.id.tv_name))));
        assertEquals(8, grid.getAdapter().getItemCount());
        // Row 1's cooking name matches the first grid tile, the same function that the reservation
        // and cooling tests open as id "9".
        assertTrue(until(() -> "清蒸鱼".equals(text(list.getChildAt(1), R.id.tv_cooking))));
    }

    @Test
    public void aReservationWaitsOnTheSmallOvenAndCanBeCancelled() throws Exception {
        CookingOptionsActivity options = opened(() -> PluginNavigation.openFunction(app, "sovencook", "9"));
        assertTrue(until(() -> "清蒸鱼".equals(text(options, R.id.tv_function_name))));
        // Temperature 100 and duration 12 are function 9's values before any edit; the edit test
        // below starts from the same 12.
        assertEquals("100", text(options, R.id.tv_function_temp));
        assertEquals("12", text(options, R.id.tv_function_duration));
        options.findViewById(R.id.tv_start_pre).performClick();
        // The finish time is now plus 3 hours. For example, at 21:40 it becomes 00:40 the next
        // day, so the hour wheel gets 0 and the minute wheel gets 40.
        Calendar finish = Calendar.getInstance();
        finish.add(Calendar.HOUR_OF_DAY, 3);
        View picker = popup();
        ((NumberPicker) picker.findViewById(R.id.np_hour)).setValue(finish.get(Calendar.HOUR_OF_DAY));
        ((NumberPicker) picker.findViewById(R.id.np_minute)).setValue(finish.get(Calendar.MINUTE));
        CookingActivity cooking = opened(() -> picker.findViewById(R.id.tv_confirm).performClick());
        // Status is read from the oven itself: "4" while reserved here, against "2" after the
        // cancel and "5" in the cooling test.
        assertEquals("4", rpc(SMALL, "get_prop", "status").getString(0));
        assertTrue(until(() -> cooking.findViewById(R.id.pre_view).getVisibility() == View.VISIBLE));
        assertEquals("预约中", text(cooking, R.id.tv_pre_status));
        // With the 00:40 example the expected text is "00:40"; it only has to be contained in the
        // label, which may carry other text.
        String end = String.format("%02d:%02d", finish.get(Calendar.HOUR_OF_DAY), finish.get(Calendar.MINUTE));
        assertTrue(text(cooking, R.id.tv_pre_time), text(cooking, R.id.tv_pre_time).contains(end));
        assertEquals("取消预约", text(cooking, R.id.tv_start_cooking));

        // While reserved, the start button acts as the cancel button, and it asks for confirmation
        // through a popup.
        cooking.findViewById(R.id.tv_start_cooking).performClick();
        popup().findViewById(R.id.tv_confirm).performClick();
        assertTrue(until(cooking::isFinishing));
        assertEquals("2", rpc(SMALL, "get_prop", "status").getString(0));
    }

    @Test
    public void anEditedFunctionCooksTheHoursAndMinutesChosen() throws Exception {
        CookingOptionsActivity options = opened(() -> PluginNavigation.openFunction(app, "sovencook", "9"));
        // The test waits for the original "12" so that the edit below starts from a loaded
        // function.
        assertTrue(until(() -> "12".equals(text(options, R.id.tv_function_duration))));
        options.findViewById(R.id.layout_function).performClick();
        OvenTest.forResult(options, edit -> {
            // 12 minutes open on the wheels' first hour and the half hour, not at 12 hours
            assertEquals(1, ((NumberPicker) edit.findViewById(R.id.np_hour)).getValue());
            ((NumberPicker) edit.findViewById(R.id.np_minute)).setValue(1);
            edit.findViewById(R.id.iv_confirm).performClick();
        });
        // Hour wheel 1 and minute wheel value 1 give "01:30"; the custom-function test sets its
        // wheels the same way.
        assertEquals("01:30", text(options, R.id.tv_function_duration));
        CookingActivity cooking = opened(() -> options.findViewById(R.id.tv_start_cooking).performClick());
        // The cook time is read from the oven right after the cooking screen opens, so it reflects
        // what the app sent rather than what it displays.
        assertEquals("011e00", rpc(SMALL, "get_prop", "t_cook").getString(0));
        // Either 29 or 30 minutes is accepted because the countdown may already have ticked once.
        assertTrue(until(() -> text(cooking, R.id.tv_function_duration).matches("01:(29|30):..")));
    }

    @Test
    public void aCustomFunctionCooksItsStepsMinutes() throws Exception {
        AddTempStepActivity first = opened(() -> PluginNavigation.openAddSOvenFunc(app));
        ((NumberPicker) first.findViewById(R.id.np_hour)).setValue(1);
        ((NumberPicker) first.findViewById(R.id.np_minute)).setValue(1);
        // Confirming the first step's editor opens the custom-function screen with that step in
        // place.
        CustomFunctionActivity custom = opened(() -> first.findViewById(R.id.iv_confirm).performClick());
        RecyclerView steps = custom.findViewById(R.id.rv_custom_function);
        // The list has two children after the first step; clicking the second one opens another
        // step editor, and its result makes the count three.
        assertTrue(until(() -> steps.getChildCount() == 2));
        steps.getChildAt(1).performClick();
        OvenTest.forResult(custom, edit -> {
            ((NumberPicker) edit.findViewById(R.id.np_hour)).setValue(1);
            edit.findViewById(R.id.iv_confirm).performClick();
        });
        assertTrue(until(() -> steps.getChildCount() == 3));
        ((EditText) custom.findViewById(R.id.et_function_name)).setText("慢烤排骨");
        // The cook button only appears after saving, so the test waits for it before starting.
        custom.findViewById(R.id.tv_save).performClick();
        assertTrue(until(() -> custom.findViewById(R.id.layout_cook_btn).getVisibility() == View.VISIBLE));
        CookingActivity cooking = opened(() -> custom.findViewById(R.id.tv_start_cooking).performClick());
        // the second step opens at the first one's saved half hour: 1 h 30 + 1 h 30
        assertEquals("030000", rpc(SMALL, "get_prop", "t_cook").getString(0));
        // the second step, not begun, shows its hour and a half
        assertTrue(until(() -> OvenTest.withText(cooking.getWindow().getDecorView(), "01:30:00") != null));
    }

    @Test
    public void aCookAfterAHotterOneWaitsToCoolUntilTheCoolingIsSkipped() throws Exception {
        // a two-second cook at 200 degrees leaves the oven hot
        SOvenCookProfile hot = SOvenCookProfile.fromData(SOvenCookProfile.DEF_DATA);
        hot.setFunction(200, 2);
        // The hot cook is started by rpc, bypassing the app, with the name and the profile both
        // sent as hex strings.
        rpc(SMALL, "set_start", NameProfile.toHexName("烤"), hot.toHexData());
        // The test waits until that cook finishes so that the app's start below meets a hot oven.
        assertTrue(until(() -> status().isCookFinish()));
        CookingOptionsActivity options = opened(() -> PluginNavigation.openFunction(app, "sovencook", "9"));
        assertTrue(until(() -> "清蒸鱼".equals(text(options, R.id.tv_function_name))));
        CookingActivity cooking = opened(() -> options.findViewById(R.id.tv_start_cooking).performClick());
        assertTrue(until(() -> "请开箱门降温".equals(text(cooking, R.id.tv_cook_status))));
        assertEquals("跳过降温", text(cooking, R.id.tv_start_pre));
        cooking.findViewById(R.id.tv_start_pre).performClick();
        // Unlike the reservation and stop dialogs, which are answered with confirm, here the test
        // presses the popup's cancel and expects cooking to follow.
        popup().findViewById(R.id.tv_cancel).performClick();
        assertTrue(until(() -> "烹饪中".equals(text(cooking, R.id.tv_cook_status))));
        assertEquals("5", rpc(SMALL, "get_prop", "status").getString(0));
    }

    @Test
    public void settingsTurnTheWifiLightOffAndOnAgain() throws Exception {
        MainActivity main = opened(() -> PluginNavigation.openDevice(app, MODEL, SMALL));
        main.findViewById(R.id.iv_more).performClick();
        // As in the cooker test, the settings screen started for a result is built by hand from
        // the captured intent.
        MoreSettingActivity more = AppTestSupport.start(shadowOf(main).getNextStartedActivityForResult().intent);
        SettingActivity settings = opened(() -> more.findViewById(R.id.ll_setting).performClick());
        CheckBox led = settings.findViewById(R.id.cb_wifi);
        // After the factory reset the light starts on.
        assertTrue(until(led::isChecked));
        led.performClick();
        // Both the oven's stored value and the checkbox must agree before the next click; toggling
        // twice brings the light back to "01".
        assertTrue(until(() -> "00".equals(wifiLed()) && !led.isChecked()));
        led.performClick();
        assertTrue(until(() -> "01".equals(wifiLed()) && led.isChecked()));
    }
}
