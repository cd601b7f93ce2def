/*
 * Drives the rice cooker plug-in's screens under Robolectric against a simulated cooker, checking
 * both the screens and the cooker's properties. Before each test the cooker is bound again.
 * Screens are opened through the host's navigation calls and built from the intents they start.
 * Screens started for result run inside RiceCookers.forResult, and the barcode scanner is fed
 * preview frames the test draws itself. Because the plug-in works asynchronously, most checks poll
 * with until.
 */
package tokit.kcooker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tokit.kcooker.RiceCookers.forResult;
import static tokit.kcooker.RiceCookers.opened;
import static com.fenlalia.app.AppTestSupport.popup;
import static com.fenlalia.app.AppTestSupport.prop;
import static tokit.kcooker.RiceCookers.text;
import static com.fenlalia.app.AppTestSupport.toast;
import static com.fenlalia.app.AppTestSupport.until;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;

import com.fenlalia.app.AppTestSupport;
import com.fenlalia.app.PluginNavigation;
import com.fenlalia.app.ui.AddRiceActivity;
import com.fenlalia.app.ui.ChooseRiceActivity;
import com.fenlalia.app.ui.MoreSettingActivity;
import com.fenlalia.app.widget.qrcode.QrCodeActivity;
import com.fenlalia.core.api.TokitManager;
import com.fenlalia.core.widget.NumberPicker;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Calendar;

/** The rice cooker's screens, reached from the host by action, on the simulated rice cooker. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class KCookerTest {
    /**
     * Model id passed to the host's navigation calls.
     */
    private static final String MODEL = "tokit.cooker.tk4001";
    private static final String DID = "sim." + MODEL;
    private Application app;

    @Before
    public void bindTheCooker() throws Exception {
        // Binds the cooker with id DID before each test.
        RiceCookers.bind(DID);
        app = RuntimeEnvironment.getApplication();
    }

    /** The function's cooking options, opened as the host's rice cooker page does. */
    private CookingOptionsActivity options(String id, String name) {
        // "kcook" as the first argument opens the rice cooker's cooking options for the given
        // function id.
        CookingOptionsActivity options = opened(() -> PluginNavigation.openFunction(app, "kcook", id));
        // Waiting for the name means the function has loaded before the caller taps start or an
        // option.
        assertTrue(until(() -> name.equals(text(options, R.id.tv_name))));
        return options;
    }

    /** A row of a grid or list that shows the text. */
    private static View row(RecyclerView list, int id, String name) {
        // Only rows currently laid out are children of the RecyclerView, so a row scrolled off
        // screen is not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i).findViewById(id);
            // Rows without the view are skipped; null means no laid-out row shows the text.
            if (v != null && name.equals(text(list.getChildAt(i), id))) return list.getChildAt(i);
        }
        return null;
    }

    /** The time of day the given minutes from now, set in the reservation popup, which is confirmed. */
    private static Calendar reserve(int minutes) {
        // Minutes are added to now, so reserve(180) is three hours ahead, across midnight if need
        // be; the pickers drop the seconds.
        Calendar finish = Calendar.getInstance();
        finish.add(Calendar.MINUTE, minutes);
        View picker = popup();
        ((NumberPicker) picker.findViewById(R.id.np_hour)).setValue(finish.get(Calendar.HOUR_OF_DAY));
        ((NumberPicker) picker.findViewById(R.id.np_minute)).setValue(finish.get(Calendar.MINUTE));
        // Confirming either starts the reservation or shows a refusal popup; the returned time
        // lets callers build the expected finish text.
        picker.findViewById(R.id.tv_confirm).performClick();
        return finish;
    }

    @Test
    public void theHomePageShowsTheSlotsSyncedToTheCookerAndItsHistory() {
        MainActivity main = opened(() -> PluginNavigation.openDevice(app, MODEL, DID));
        assertEquals(TokitManager.getDeviceManager().getDevice(DID).getName(), text(main, R.id.tv_title));
        assertEquals("待机中", text(main, R.id.tv_state));
        RecyclerView list = main.findViewById(R.id.data_view);
        assertTrue(until(() -> list.getChildCount() > 2));
        // Row 0 of the home list holds the slot grid; rows 1 and 2 are history.
        RecyclerView grid = list.getChildAt(0).findViewById(R.id.data_view);
        assertTrue(until(() -> "快煮饭".equals(text(grid.getChildAt(0), R.id.tv_name))));
        assertEquals(8, grid.getAdapter().getItemCount());
        assertEquals("精煮饭", text(grid.getChildAt(4), R.id.tv_name));
        // the six functions go to the cooker's slots, built-in ones by their built-in id
        assertTrue(until(() -> prop(DID, "custom_details").startsWith("00000002000000040000012f00000130000000010000000300000000")));
        // A history row names the rice kind after the function.
        assertTrue(until(() -> "精煮饭 | 东北米".equals(text(list.getChildAt(1), R.id.tv_cooking))));
        assertEquals("煮粥", text(list.getChildAt(2), R.id.tv_cooking));
        // a slot opens its cooking options
        CookingOptionsActivity options = opened(() -> grid.getChildAt(5).performClick());
        assertTrue(until(() -> "煮粥".equals(text(options, R.id.tv_name))));
    }

    @Test
    public void aChosenRiceAndTasteCookNowAndTheCookingScreenShowsThem() {
        CookingOptionsActivity options = options("4", "精煮饭");
        // This function shows a taste row.
        assertEquals(View.VISIBLE, options.findViewById(R.id.ll_taste).getVisibility());
        options.findViewById(R.id.ll_rice).performClick();
        forResult(options, (ChooseRiceActivity rices) -> {
            RecyclerView grid = rices.findViewById(R.id.data_view);
            assertTrue(until(() -> row(grid, R.id.tv_name, "东北珍珠米") != null));
            row(grid, R.id.tv_name, "东北珍珠米").performClick();
        });
        // The chosen rice's name comes back to the options screen.
        assertEquals("东北珍珠米", text(options, R.id.tv_rice_name));
        options.findViewById(R.id.ll_taste).performClick();
        forResult(options, (TasteActivity taste) -> {
            ((SeekBar) taste.findViewById(R.id.skb_taste)).setProgress(80);
            // Progress 80 shows as a hardness of 80.
            assertEquals("硬度 80", text(taste, R.id.tv_taste_numb));
            taste.findViewById(R.id.tv_confirm).performClick();
        });
        // Back on the options screen, that hardness is named 劲道Q弹.
        assertEquals("劲道Q弹", text(options, R.id.tv_taste));
        options.findViewById(R.id.tv_start).performClick();
        CookingActivity cooking = opened(() -> { });
        // the rice curve of the server, with the rice kind and the taste, runs on the cooker
        assertEquals("2", prop(DID, "status"));
        // The chosen rice reaches the cooker as its kind code, and the taste as the same 80 set on
        // the seek bar.
        assertEquals("0003", prop(DID, "ricekind"));
        assertEquals("80", prop(DID, "taste"));
        assertEquals("烹饪中", text(cooking, R.id.tv_state));
        assertEquals("精煮饭", text(cooking, R.id.tv_name));
        // Only hours and minutes are checked, since the seconds change while the test runs; the
        // shown time is the failure message.
        assertTrue(text(cooking, R.id.tv_time), text(cooking, R.id.tv_time).startsWith("00:44:"));
        assertEquals("劲道Q弹", text(cooking, R.id.tv_taste));
        // The rice name fills in after the rest of the screen, so it is polled.
        assertTrue(until(() -> "东北珍珠米".equals(text(cooking, R.id.tv_rice_name))));
    }

    @Test
    public void aReservedRiceCookWaitsOnTheCookerAndTheCookingScreenShowsWhen() {
        CookingOptionsActivity options = options("4", "精煮饭");
        options.findViewById(R.id.tv_order).performClick();
        Calendar finish = reserve(180);
        CookingActivity cooking = opened(() -> { });
        // Status "4" is the reserved state, shown as 预约中.
        assertEquals("4", prop(DID, "status"));
        assertEquals("预约中", text(cooking, R.id.tv_state));
        // While a cook is reserved, the stop button cancels the reservation.
        assertEquals("取消预约", text(cooking, R.id.tv_stop));
        String end = String.format("%02d:%02d完成", finish.get(Calendar.HOUR_OF_DAY), finish.get(Calendar.MINUTE));
        // The expected text is built the way the screen builds it, e.g. a finish at 21:40 gives
        // "21:40完成".
        assertTrue(text(cooking, R.id.tv_pre_end_str), text(cooking, R.id.tv_pre_end_str).endsWith(end));
        assertTrue(text(cooking, R.id.tv_pre_start_str).endsWith("开始烹饪"));
    }

    @Test
    public void aReservationTooCloseToNowIsRefusedWithTheOfferToStartNow() {
        CookingOptionsActivity options = options("5", "煮粥");
        options.findViewById(R.id.tv_order).performClick();
        // Thirty minutes ahead is refused for 煮粥, and the popup suggests starting now instead.
        reserve(30);
        assertEquals("设置预约时间过短，建议立即开始", text(popup(), R.id.tv_title));
        AppTestSupport.settle(300);
        // The cooker stays at status "1" and no cooking screen starts.
        assertEquals("1", prop(DID, "status"));
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aStartBeforeTheFunctionIsLoadedIsRefused() {
        CookingOptionsActivity options = opened(() -> PluginNavigation.openFunction(app, "kcook", "999"));
        // Gives the load of id "999" 500 ms to fail.
        AppTestSupport.settle(500);
        options.findViewById(R.id.tv_start).performClick();
        // And gives the start its own 500 ms to show the toast.
        AppTestSupport.settle(500);
        assertEquals("获取失败", toast());
    }

    @Test
    public void cancelCookingFromTheCookingScreenTheHostsStatusCardOpens() {
        CookingOptionsActivity options = options("5", "煮粥");
        options.findViewById(R.id.tv_start).performClick();
        // Takes the cooking screen the options started off the queue, so the opened call below
        // builds the one the status card starts.
        assertTrue(AppTestSupport.nextStarted(5000) != null);
        CookingActivity cooking = opened(() -> PluginNavigation.openStatusDevice(app, MODEL, DID));
        assertEquals("烹饪中", text(cooking, R.id.tv_state));
        // 煮粥 starts with one and a half hours to go, checked to the minute.
        assertTrue(text(cooking, R.id.tv_time).startsWith("01:29:"));
        cooking.findViewById(R.id.tv_stop).performClick();
        // Stopping asks before it acts.
        assertEquals("确认终止烹饪吗？", text(popup(), R.id.tv_title));
        popup().findViewById(R.id.tv_confirm).performClick();
        assertTrue(until(cooking::isFinishing));
        assertEquals("1", prop(DID, "status"));
    }

    @Test
    public void aNewRiceKindIsPhotographedUploadedAndListed() throws Exception {
        // The photo button needs the camera permission, granted through the shadow application.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        CookingOptionsActivity options = options("4", "精煮饭");
        options.findViewById(R.id.ll_rice).performClick();
        // The chooser was started for result and is built from that recorded intent.
        ChooseRiceActivity rices = AppTestSupport.start(shadowOf(options).getNextStartedActivityForResult().intent);
        AddRiceActivity add = opened(() -> rices.findViewById(R.id.iv_add).performClick());
        ((EditText) add.findViewById(R.id.ed_name)).setText("胚芽米");
        ((EditText) add.findViewById(R.id.ed_brand)).setText("北大荒");
        add.findViewById(R.id.iv_add_photo).performClick();
        // the camera writes the photo into the file the screen gave it
        Intent camera = shadowOf(add).getNextStartedActivityForResult().intent;
        // The screen asks the camera app to capture an image.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File photo = null;
        // The screen created the .jpg in its files directory before starting the camera; if there
        // are several, the last one listed is used.
        for (File f : add.getFilesDir().listFiles()) if (f.getName().endsWith(".jpg")) photo = f;
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 40 by 40 bitmap is compressed as JPEG at quality 90 into that file, as the camera
            // would write it.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // A capture into a given file returns no data, so the result intent is null.
        shadowOf(add).receiveResult(camera, Activity.RESULT_OK, null);
        add.findViewById(R.id.tv_save).performClick();
        assertTrue(until(add::isFinishing));
        // Saving adds the kind to the rice library and shows this toast.
        assertEquals("已添加到米种库", toast());
        options.findViewById(R.id.ll_rice).performClick();
        ChooseRiceActivity again = AppTestSupport.start(shadowOf(options).getNextStartedActivityForResult().intent);
        RecyclerView grid = again.findViewById(R.id.data_view);
        // The reopened chooser lists the new kind.
        assertTrue(until(() -> row(grid, R.id.tv_name, "胚芽米") != null));
    }

    /** The scanner's camera, previewing once its surface reports a size (Android's part). */
    private static Camera camera(QrCodeActivity scanner) {
        // Sizing the preview surface makes the screen open the camera and start previewing.
        SurfaceView preview = scanner.findViewById(R.id.sv_preview);
        shadowOf(preview).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.OPAQUE, 1080, 1920);
        // The screen keeps its camera in a private field named camera, which is read by
        // reflection.
        Camera camera = ReflectionHelpers.getField(scanner, "camera");
        assertTrue(shadowOf(camera).isPreviewing());
        return camera;
    }

    /** A preview frame (NV21 of the camera's preview size): white, with the code drawn in the middle. */
    private static byte[] frame(Camera camera, String code, BarcodeFormat format) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 holds one luma byte per pixel plus half as many again for chroma, e.g. 640 by 480
        // gives 460800 bytes.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        // 0xFF in every byte makes the luma white.
        Arrays.fill(nv21, (byte) 0xFF);
        // With no code the frame stays blank.
        if (code == null) return nv21;
        try {
            // The size asked for is 400 by 200; the matrix's actual size is read from it below.
            BitMatrix bars = new MultiFormatWriter().encode(code, format, 400, 200);
            // Centres the code: for a 640-wide preview and a 400-wide matrix, left is 120.
            int left = (size.width - bars.getWidth()) / 2, top = (size.height - bars.getHeight()) / 2;
            // Only luma bytes are written, row by row across the preview's width, and each set bit
            // becomes a black 0 byte.
            for (int y = 0; y < bars.getHeight(); y++)
                for (int x = 0; x < bars.getWidth(); x++)
                    if (bars.get(x, y)) nv21[(top + y) * size.width + left + x] = 0;
        } catch (WriterException e) {
            // An encoding error fails the test.
            throw new AssertionError(e);
        }
        return nv21;
    }

    /** Hands the screen the frame, as the camera does frame after frame, until the screen finishes. */
    private static boolean reads(QrCodeActivity scanner, Camera camera, byte[] frame) {
        // The same frame is delivered again on each poll until the screen finishes; false means
        // until gave up.
        return until(() -> {
            shadowOf(camera).invokePreviewCallback(frame);
            return scanner.isFinishing();
        });
    }

    @Test
    public void aScannedRiceBarcodeAddsItsKindOrOpensTheAddScreen() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        CookingOptionsActivity options = options("4", "精煮饭");
        ChooseRiceActivity rices = opened(() -> options.findViewById(R.id.ll_rice).performClick());
        RecyclerView grid = rices.findViewById(R.id.data_view);
        assertTrue(until(() -> row(grid, R.id.tv_name, "东北珍珠米") != null));
        // The kind is not in the library before the scan.
        assertEquals(null, row(grid, R.id.tv_name, "稻花香大米"));
        rices.findViewById(R.id.iv_scan).performClick();
        forResult(rices, (QrCodeActivity scanner) -> {
            Camera camera = camera(scanner);
            // a frame without a code leaves the screen scanning; the bag's EAN-13 is read from the next
            shadowOf(camera).invokePreviewCallback(frame(camera, null, null));
            // After a blank frame the screen is still scanning.
            AppTestSupport.settle(500);
            assertFalse(scanner.isFinishing());
            assertTrue(reads(scanner, camera, frame(camera, "6901234567892", BarcodeFormat.EAN_13)));
            // The scanned digits come back in the data extra.
            assertEquals("6901234567892", shadowOf(scanner).getResultIntent().getStringExtra("data"));
        });
        // the server's rice of that code is now in the library
        assertTrue(until(() -> row(grid, R.id.tv_name, "稻花香大米") != null));
        // a code the server does not know opens the add-rice screen
        rices.findViewById(R.id.iv_scan).performClick();
        forResult(rices, (QrCodeActivity scanner) -> {
            Camera camera = camera(scanner);
            // A code the server does not know, drawn as a QR code this time, is read too and ends
            // the scanner.
            assertTrue(reads(scanner, camera, frame(camera, "6950000000001", BarcodeFormat.QR_CODE)));
        });
        // The chooser then starts the add-rice screen.
        Intent next = AppTestSupport.nextStarted(5000);
        assertEquals(AddRiceActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void settingsSwitchTheBellAndSetTheKeepWarmDelayOnTheCooker() {
        MainActivity main = opened(() -> PluginNavigation.openDevice(app, MODEL, DID));
        main.findViewById(R.id.iv_more).performClick();
        // iv_more starts the host's settings for result, and that screen is built from the
        // recorded intent.
        MoreSettingActivity more = AppTestSupport.start(shadowOf(main).getNextStartedActivityForResult().intent);
        // Waits at most 100 ms and drops any start queued by now, so the opened call below takes
        // the intent of the settings screen.
        AppTestSupport.nextStarted(100);
        SettingActivity settings = opened(() -> more.findViewById(R.id.ll_setting).performClick());
        assertEquals("设置", text(settings, R.id.tv_title));
        CheckBox bell = settings.findViewById(R.id.cb_open_alarm);
        // After binding, the bell is on and the delay is 5 minutes.
        assertTrue(until(() -> bell.isChecked() && "5分钟".equals(text(settings, R.id.tv_time))));
        // The shown alarm time is 15 seconds short of the delay: 5分钟 gives 4分45秒, and 10分钟 gives
        // 9分45秒.
        assertEquals("自动保温中开盖超过4分45秒响铃报警", text(settings, R.id.tv_time_2));
        bell.performClick();
        // Switching the bell off writes only open_alarm; delay_cancel keeps its 5.
        assertTrue(until(() -> "0".equals(prop(DID, "open_alarm"))));
        assertEquals("5", prop(DID, "delay_cancel"));
        settings.findViewById(R.id.rl_open_time).performClick();
        // The popup's tv_time_5 option sets a ten-minute delay.
        popup().findViewById(R.id.tv_time_5).performClick();
        assertTrue(until(() -> "10".equals(prop(DID, "delay_cancel"))));
        // The delay write leaves open_alarm off.
        assertEquals("0", prop(DID, "open_alarm"));
        assertEquals("10分钟", text(settings, R.id.tv_time));
        assertEquals("自动保温中开盖超过9分45秒响铃报警", text(settings, R.id.tv_time_2));
    }

    @Test
    public void sortAndRemoveTheFunctionsShownOnTheCookerThenResetItToTheFactoryState() throws Exception {
        MainActivity main = opened(() -> PluginNavigation.openDevice(app, MODEL, DID));
        RecyclerView home = main.findViewById(R.id.data_view);
        // Waits until the cooker's slots have synced before sorting.
        assertTrue(until(() -> prop(DID, "custom_details").startsWith("00000002")));
        ShortRecipeActivity sort = opened(() -> home.getChildAt(0).findViewById(R.id.tv_sort).performClick());
        RecyclerView list = sort.findViewById(R.id.data_view);
        // Six functions, with reset disabled while they match the defaults.
        assertTrue(until(() -> list.getChildCount() == 6 && !sort.findViewById(R.id.ll_reset).isEnabled()));
        // the built-in functions cannot be removed; 蒸蛋羹 is, through its slide-open delete
        assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.iv_del).getVisibility());
        list.getChildAt(3).findViewById(R.id.iv_del).performClick();
        // The delete icon slides the row open, and its tv_del removes the function.
        list.getChildAt(3).findViewById(R.id.tv_del).performClick();
        assertTrue(until(() -> list.getChildCount() == 5));
        // Moves row 0 below row 1, so 保温 comes first.
        AppTestSupport.drag(list, 0, 1);
        assertEquals("保温", text(list.getChildAt(0), R.id.tv_name));
        assertTrue(sort.findViewById(R.id.ll_reset).isEnabled());
        sort.findViewById(R.id.tv_save).performClick();
        assertTrue(until(sort::isFinishing));
        // The cooker's slots follow: five non-zero groups then zeros, with the first two swapped
        // from before and the removed function gone.
        assertTrue(until(() -> prop(DID, "custom_details").startsWith("00000004000000020000012f0000000100000003000000000000000000000000")));
        // the settings changed since; a reset brings back the server's list and the cooker's factory state
        AppTestSupport.rpc(DID, "set_interaction", "00", "00", "0a", "00");
        ShortRecipeActivity again = opened(() -> home.getChildAt(0).findViewById(R.id.tv_sort).performClick());
        assertTrue(until(() -> again.findViewById(R.id.ll_reset).isEnabled()));
        again.findViewById(R.id.ll_reset).performClick();
        popup().findViewById(R.id.tv_confirm).performClick();
        assertTrue(until(again::isFinishing));
        assertEquals("重置成功", toast());
        // The reset restores the bell and the delay the cooker had after binding.
        assertEquals("1", prop(DID, "open_alarm"));
        assertEquals("5", prop(DID, "delay_cancel"));
        // The first 16 hex digits, the first two slots, are zero after the reset.
        assertEquals(0, Long.parseLong(prop(DID, "custom_details").substring(0, 16), 16));
        ShortRecipeActivity after = opened(() -> home.getChildAt(0).findViewById(R.id.tv_sort).performClick());
        RecyclerView defaults = after.findViewById(R.id.data_view);
        // The list is back to six functions with 快煮饭 first.
        assertTrue(until(() -> defaults.getChildCount() == 6 && "快煮饭".equals(text(defaults.getChildAt(0), R.id.tv_name))));
    }
}
