/*
 * Robolectric tests that open the small cooker's screens through PluginNavigation from the host,
 * act on their views, and then check both what is shown and the properties held for the cooker
 * bound as DID. bindTheCooker binds that device before each test and keeps the Application that
 * every navigation call needs. Each test reads results back through text, prop and toast. Anything
 * that appears only after the screen has opened is wrapped in until rather than asserted at once.
 */
package tokit.skcooker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tokit.kcooker.RiceCookers.opened;
import static com.fenlalia.app.AppTestSupport.popup;
import static com.fenlalia.app.AppTestSupport.prop;
import static tokit.kcooker.RiceCookers.text;
import static com.fenlalia.app.AppTestSupport.toast;
import static com.fenlalia.app.AppTestSupport.until;

import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;

import com.fenlalia.app.AppTestSupport;
import com.fenlalia.app.PluginNavigation;
import com.fenlalia.app.ui.MoreSettingActivity;
import com.fenlalia.core.api.TokitManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import tokit.kcooker.RiceCookers;

/** The small cooker's screens, reached from the host by action, on the simulated small cooker. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class SKCookerTest {
    /**
     * DID is built from MODEL with a "sim." prefix, so the two stay in step if the model string
     * changes; openDevice is always given both.
     */
    private static final String MODEL = "tokit.cooker.tk20l01";
    private static final String DID = "sim." + MODEL;
    private Application app;

    @Before
    public void bindTheCooker() throws Exception {
        // The device is bound before the Application is fetched, and every test identifies the
        // cooker only by DID.
        RiceCookers.bind(DID);
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void theHomePageShowsTheModesTheFavouriteAndTheHistory() {
        MainActivity main = opened(() -> PluginNavigation.openDevice(app, MODEL, DID));
        // The title is compared with the name the device manager holds for DID, not with a fixed
        // string, so it follows whatever name binding gave the device.
        assertEquals(TokitManager.getDeviceManager().getDevice(DID).getName(), text(main, R.id.tv_title));
        assertEquals("待机中", text(main, R.id.tv_state));
        RecyclerView list = main.findViewById(R.id.data_view);
        // The condition needs more than one row so that getChildAt(1) in the next check exists.
        // The favourite label is tested in the same condition because both fill in after the page
        // opens.
        assertTrue(until(() -> list.getChildCount() > 1 && "自选：炖煮".equals(text(main, R.id.tv_fav_name))));
        assertTrue(until(() -> "快煮饭".equals(text(list.getChildAt(1), R.id.tv_cooking))));
        // a mode tile opens that mode's options with the server's function
        CookingOptionsActivity options = opened(() -> main.findViewById(R.id.ll_zz).performClick());
        assertTrue(until(() -> "煮粥".equals(text(options, R.id.tv_name))));
        // The porridge options hide the rice row. The fine-rice test below instead shows the taste
        // row and a rice name, so these visibilities depend on the mode.
        assertEquals(View.GONE, options.findViewById(R.id.ll_rice).getVisibility());
        CookingOptionsActivity favourite = opened(() -> main.findViewById(R.id.ll_zx).performClick());
        assertTrue(until(() -> "炖煮".equals(text(favourite, R.id.tv_name))));
    }

    @Test
    public void aFunctionAddedAsTheFavouriteReachesTheCookerAndItsHomeKey() {
        // The function is opened directly by plugin name and id, without going through the home
        // page first.
        CookingOptionsActivity options = opened(() -> PluginNavigation.openFunction(app, "skcook", "8"));
        assertTrue(until(() -> "空气炸薯条".equals(text(options, R.id.tv_name))));
        options.findViewById(R.id.iv_edit).performClick();
        assertTrue(until(() -> "添加自选成功".equals(toast())));
        // The function id "8" is stored in the favs property as "0008", padded with zeros to four
        // characters.
        assertTrue(until(() -> "0008".equals(prop(DID, "favs"))));
        // The home page is opened only after the favourite is stored, so its label is read fresh
        // and shows the new function.
        MainActivity main = opened(() -> PluginNavigation.openDevice(app, MODEL, DID));
        assertTrue(until(() -> "自选：空气炸薯条".equals(text(main, R.id.tv_fav_name))));
    }

    @Test
    public void aStartAfterTheFunctionFailedToLoadIsRefused() {
        // Function "999" is expected to fail to load, which the toast confirms; the test then
        // presses start on the screen anyway.
        CookingOptionsActivity options = opened(() -> PluginNavigation.openFunction(app, "skcook", "999"));
        assertTrue(until(() -> "功能不存在".equals(toast())));
        options.findViewById(R.id.tv_start).performClick();
        // A fixed 500 ms settle is used instead of until, so the assertion below reads whichever
        // toast is current after that wait.
        AppTestSupport.settle(500);
        assertEquals("获取失败", toast());
    }

    @Test
    public void fineRiceCooksNowOnTheCookerAndIsCancelledFromTheCookingScreen() {
        MainActivity main = opened(() -> PluginNavigation.openDevice(app, MODEL, DID));
        CookingOptionsActivity options = opened(() -> main.findViewById(R.id.ll_jzf).performClick());
        assertTrue(until(() -> "精煮饭".equals(text(options, R.id.tv_name))));
        assertEquals(View.VISIBLE, options.findViewById(R.id.ll_taste).getVisibility());
        assertEquals("东北米", text(options, R.id.tv_rice_name));
        options.findViewById(R.id.tv_start).performClick();
        // The start click on the line above has already launched the cooking screen, so opened is
        // given an empty action and only collects it.
        CookingActivity cooking = opened(() -> { });
        // The same status property reads "2" here while cooking and "1" after the cancel at the
        // end of the test.
        assertEquals("2", prop(DID, "status"));
        assertEquals("0001", prop(DID, "ricekind"));
        assertEquals("烹饪中", text(cooking, R.id.tv_state));
        assertEquals("精煮饭", text(cooking, R.id.tv_name));
        // Only the "00:59:" prefix is checked because the seconds keep counting down; the actual
        // text is passed as the failure message.
        assertTrue(text(cooking, R.id.tv_time), text(cooking, R.id.tv_time).startsWith("00:59:"));
        assertTrue(until(() -> "东北米".equals(text(cooking, R.id.tv_rice_name))));
        cooking.findViewById(R.id.tv_stop).performClick();
        // Stopping asks for confirmation first; only the popup's confirm button actually cancels
        // the cook.
        popup().findViewById(R.id.tv_confirm).performClick();
        assertTrue(until(cooking::isFinishing));
        assertEquals("烹饪已取消", toast());
        assertEquals("1", prop(DID, "status"));
    }

    @Test
    public void settingsSwitchTheBellAndSetTheKeepWarmDelayOnTheCooker() {
        MainActivity main = opened(() -> PluginNavigation.openDevice(app, MODEL, DID));
        main.findViewById(R.id.iv_more).performClick();
        // The more-settings screen is started for a result, and Robolectric does not launch it by
        // itself, so the test builds it from the captured intent.
        MoreSettingActivity more = AppTestSupport.start(shadowOf(main).getNextStartedActivityForResult().intent);
        AppTestSupport.nextStarted(100);
        SettingActivity settings = opened(() -> more.findViewById(R.id.ll_setting).performClick());
        CheckBox bell = settings.findViewById(R.id.cb_open_alarm);
        // Both the bell checkbox and the delay label must have loaded their values before either
        // is changed.
        assertTrue(until(() -> bell.isChecked() && "5分钟".equals(text(settings, R.id.tv_time))));
        // A single click clears the bell, and open_alarm then reads "00".
        bell.performClick();
        assertTrue(until(() -> "00".equals(prop(DID, "open_alarm"))));
        settings.findViewById(R.id.rl_open_time).performClick();
        popup().findViewById(R.id.tv_time_1).performClick();
        assertTrue(until(() -> "02".equals(prop(DID, "delay_cancel"))));
        // The explanatory label is read straight after the property changes, without until.
        assertEquals("自动保温中开盖超过1分45秒响铃报警", text(settings, R.id.tv_time_2));
    }
}
