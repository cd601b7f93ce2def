/*
 * Drives the oven album and live-view screens end to end under Robolectric. Before each test the
 * test server from AppTestSupport is started and signIn logs the seed user in, opens TokitManager,
 * hands the MIoT session to the SDK, claims the simulated ovens and lists the cloud devices, in
 * that order. Each test then opens a screen by intent, usually OvenDeviceAlbumActivity with the
 * "did" and "model" extras. It reads the screen's adapter by reflection and polls with waitUntil,
 * because every load and action finishes asynchronously. Callbacks report through one-element
 * arrays, since lambdas and anonymous classes can only capture effectively final locals.
 */
package com.fenlalia.app;

import static com.fenlalia.app.AppTestSupport.toast;
import static com.fenlalia.app.AppTestSupport.nextStarted;
import static com.fenlalia.app.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fenlalia.app.manager.CiotManager;
import com.fenlalia.app.manager.CookRoomManager;
import com.fenlalia.app.adapter.OvenDeviceAlbumAdapter;
import com.fenlalia.app.bean.DeviceOvenAlbum;
import com.fenlalia.app.bean.OvenAlbum;
import com.fenlalia.app.bean.UserInfo;
import com.fenlalia.app.manager.TokitUserManager;
import com.fenlalia.app.ui.AlbumPreviewActivity;
import com.fenlalia.app.ui.LivePlayActivity;
import com.fenlalia.app.ui.MainActivity;
import com.fenlalia.app.ui.OvenAlbumActivity;
import com.fenlalia.app.ui.OvenDeviceAlbumActivity;
import com.fenlalia.app.ui.ShareActivity;
import com.fenlalia.core.api.TokitManager;
import com.fenlalia.core.http.HttpCallback;
import com.fenlalia.core.iot.method.OvenCookerDevice;
import com.fenlalia.core.iot.profile.OvenCookProfile;
import com.miot.api.CompletionHandler;
import com.miot.api.DeviceManager;
import com.miot.api.MiotManager;
import com.miot.common.abstractdevice.AbstractDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.util.List;

import tokit.kcooker.RiceCookers;

/** The oven's album (by date, delete a selection, save a video) and its live view (screenshot, recording). */
@RunWith(RobolectricTestRunner.class)
public class OvenAlbumTest {
    /**
     * Device id that signIn claims when given no ids, and the "did" every album intent carries.
     */
    static final String OVEN = "sim.tokit.oven.tk32pro1";

    /**
     * Every test starts with the server set up and then signIn with no ids, so OVEN is the only
     * oven claimed.
     */
    @Before
    public void setUp() throws Exception {
        AppTestSupport.server();
        signIn();
    }

    /** Logs the seed user in, binds the host service and claims the simulated ovens on the cloud. */
    public static void signIn(String... dids) throws Exception {
        AppTestSupport.logIn();
        // open() runs on its own thread, and the test waits up to 8 s for that thread to end, so
        // the user info below is only requested after open has returned.
        Thread open = new Thread(() -> TokitManager.getInstance().open());
        open.start();
        assertTrue(waitUntil(() -> !open.isAlive(), 8000));

        // The seed user has a Xiaomi account: the user info hands its MIoT session to the SDK.
        boolean[] info = {false};
        TokitUserManager.getInstance().getUserInfo(new TokitUserManager.UserCallback<UserInfo>() {
            @Override
            public void onSuccess(UserInfo o) {
                info[0] = true;
            }

            @Override
            public void onFailure(int code, String message) {
                throw new AssertionError(code + " " + message);
            }
        });
        // Both conditions are needed: the callback only shows the request succeeded, while isLogin
        // shows the SDK took the session.
        assertTrue(waitUntil(() -> info[0] && MiotManager.getPeopleManager().isLogin(), 5000));
        int[] claimed = {0};
        // Empty varargs fall back to OVEN, for example signIn() gives ["sim.tokit.oven.tk32pro1"];
        // otherwise exactly the given ids are wanted.
        List<String> wanted = java.util.Arrays.asList(dids.length == 0 ? new String[]{OVEN} : dids);
        MiotManager.getDeviceManager().startScan(new DeviceManager.DeviceHandler() {
            @Override
            public void onSucceed(List<AbstractDevice> devices) {
                // Scanned devices outside the wanted list are skipped. Each wanted one gets its
                // own takeOwnership call, and only successful claims are counted.
                for (AbstractDevice d : devices) {
                    if (!wanted.contains(d.getDeviceId())) {
                        continue;
                    }
                    try {
                        MiotManager.getDeviceManager().takeOwnership(d, new CompletionHandler() {
                            @Override
                            public void onSucceed() {
                                claimed[0]++;
                            }

                            @Override
                            public void onFailed(int code, String message) {
                                throw new AssertionError(message);
                            }
                        });
                    } catch (Exception e) {
                        throw new AssertionError(e);
                    }
                }
            }

            @Override
            public void onFailed(int code, String message) {
                throw new AssertionError(message);
            }
        });
        // The scan passes only when every wanted id is claimed: one claim for the default, five
        // for five ids.
        assertTrue(waitUntil(() -> claimed[0] == wanted.size(), 3000));
        boolean[] listed = {false};
        CiotManager.getInstance().getWanDevices(new CiotManager.DeviceHandler() {
            @Override
            public void onSucceed(List devices) {
                listed[0] = true;
            }

            @Override
            public void onFailed(int code, String message) {
                throw new AssertionError(message);
            }
        });
        // Only the first wanted id is checked against TokitManager's device list, together with
        // the WAN listing having answered.
        assertTrue(waitUntil(() -> listed[0] && TokitManager.getDeviceManager().getDevice(wanted.get(0)) != null, 3000));
    }

    /** The screen's album adapter (the swipe list wraps it). */
    static OvenDeviceAlbumAdapter albumOf(OvenDeviceAlbumActivity activity) throws Exception {
        java.lang.reflect.Field f = OvenDeviceAlbumActivity.class.getDeclaredField("adapter");
        f.setAccessible(true);
        return (OvenDeviceAlbumAdapter) f.get(activity);
    }

    @Test
    public void theOvenPagesAlbumTileListsTheOvensPicturesByDateAndDeletesASelection() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.fl_content)).setCurrentItem(1);
        ViewPager groups = main.findViewById(R.id.vp_device_list);
        assertTrue(waitUntil(() -> groups.getAdapter() != null && groups.getAdapter().getCount() > 2, 5000));
        groups.setCurrentItem(2);
        AppTestSupport.settle(100);
        RecyclerView page = ((android.support.v4.app.Fragment) groups.getAdapter().instantiateItem(groups, 2))
                .getView().findViewById(R.id.data_view);
        // the album tile comes after the device list and the title: bring it into view
        page.scrollToPosition(3);
        // The tile is found by the view tag "2", a string, not an index.
        assertTrue("the oven page", waitUntil(() -> page.findViewWithTag("2") != null, 5000));
        page.findViewWithTag("2").performClick();
        Intent album = nextStarted(3000);
        assertEquals(OvenDeviceAlbumActivity.class.getName(), album.getComponent().getClassName());
        assertEquals(OVEN, album.getStringExtra("did"));

        OvenDeviceAlbumActivity activity = AppTestSupport.start(album);
        RecyclerView days = activity.findViewById(R.id.rv_picture_list);
        OvenDeviceAlbumAdapter adapter = albumOf(activity);
        // The screen loads at least four items from the server, and count is taken once here to
        // check the delete later.
        assertTrue(waitUntil(() -> adapter.picCount() >= 4, 5000));
        int count = adapter.picCount();
        assertEquals("共" + count + "个", ((TextView) activity.findViewById(R.id.tv_num)).getText().toString());
        List<DeviceOvenAlbum> byDate = adapter.getData();
        // Groups are newest day first, so the last group is the oldest day, here day 10 with two
        // items, the first of type "1".
        DeviceOvenAlbum oldest = byDate.get(byDate.size() - 1);
        assertEquals("newest day first", 10, oldest.day);
        assertEquals(2, oldest.ovenAlbumList.size());
        assertEquals("1", oldest.ovenAlbumList.get(0).type);

        // The action button switches the list to selection mode. Tapping the first two photos of
        // the newest day then selects two items.
        activity.findViewById(R.id.tv_action).performClick();
        AppTestSupport.settle(200);
        RecyclerView newest = days.getChildAt(0).findViewById(R.id.rv_photo);
        newest.getChildAt(0).performClick();
        newest.getChildAt(1).performClick();
        assertEquals("已选择2项", ((TextView) activity.findViewById(R.id.tv_check_num)).getText().toString());
        activity.findViewById(R.id.tv_del).performClick();
        assertTrue(waitUntil(() -> "删除成功".equals(toast()), 5000));
        // The adapter drops the two items locally as soon as the delete succeeds.
        assertEquals(count - 2, adapter.picCount());

        // A second start of the same intent loads again from the server, which proves the delete
        // was kept there.
        OvenDeviceAlbumActivity again = AppTestSupport.start(album);
        OvenDeviceAlbumAdapter reloaded = albumOf(again);
        assertTrue("the server forgot them", waitUntil(() -> reloaded.picCount() == count - 2
                && ("共" + (count - 2) + "个").equals(((TextView) again.findViewById(R.id.tv_num)).getText().toString()), 5000));
    }

    @Test
    public void aDeleteOnTheFirstPageSkipsNoPictureOfTheNextPage() throws Exception {
        int[] taken = {0};
        // Adds 45 screenshots so the album runs past its first page, which holds 40 pictures
        // according to the wait below.
        for (int i = 0; i < 45; i++) {
            CookRoomManager.getInstance().postLiveScreenshot(OVEN, "tokit.oven.tk32pro1", new HttpCallback() {
                @Override
                public void onSuccess(Object result) {
                    taken[0]++;
                }

                @Override
                public void onFailure(int code, String msg) {
                    throw new AssertionError(msg);
                }
            });
        }
        assertTrue(waitUntil(() -> taken[0] == 45, 10000));
        OvenDeviceAlbumActivity activity = AppTestSupport.start(new Intent(RuntimeEnvironment.getApplication(),
                OvenDeviceAlbumActivity.class).putExtra("did", OVEN).putExtra("model", "tokit.oven.tk32pro1"));
        RecyclerView days = activity.findViewById(R.id.rv_picture_list);
        OvenDeviceAlbumAdapter adapter = albumOf(activity);
        assertTrue("the first page", waitUntil(() -> adapter.picCount() == 40, 5000));
        // The total comes from the "共N个" label with every non-digit removed, for example "共47个"
        // gives 47.
        int count = Integer.parseInt(((TextView) activity.findViewById(R.id.tv_num)).getText().toString().replaceAll("\\D", ""));

        activity.findViewById(R.id.tv_action).performClick();
        AppTestSupport.settle(200);
        RecyclerView newest = days.getChildAt(0).findViewById(R.id.rv_photo);
        newest.getChildAt(0).performClick();
        newest.getChildAt(1).performClick();
        activity.findViewById(R.id.tv_del).performClick();
        assertTrue(waitUntil(() -> "删除成功".equals(toast()), 5000));
        // The list is swiped up until loaded pictures equal the total minus the two deleted. If
        // the next page's request skipped any picture, the count would stay short and the wait
        // would time out.
        assertTrue("every picture left, on scrolling on", waitUntil(() -> {
            UiSupport.swipeUp(days);
            return adapter.picCount() == count - 2;
        }, 10000));
    }

    @Test
    public void aVideoOfTheAlbumIsSavedOnThePhone() throws Exception {
        OvenDeviceAlbumActivity album = AppTestSupport.start(new Intent(RuntimeEnvironment.getApplication(), OvenDeviceAlbumActivity.class)
                .putExtra("did", OVEN).putExtra("model", "tokit.oven.tk32pro1"));
        OvenDeviceAlbumAdapter adapter = albumOf(album);
        assertTrue(waitUntil(() -> adapter.picCount() >= 4, 5000));
        RecyclerView days = album.findViewById(R.id.rv_picture_list);
        int oldest = adapter.getItemCount() - 1; // its first item is the video
        // The last group is scrolled into view, and the test waits for its holder to be bound
        // before its inner photo list is touched.
        days.scrollToPosition(oldest);
        assertTrue(waitUntil(() -> days.findViewHolderForAdapterPosition(oldest) != null, 2000));
        ((RecyclerView) days.findViewHolderForAdapterPosition(oldest).itemView.findViewById(R.id.rv_photo)).getChildAt(0).performClick();

        // The tap opens the preview. Its edit button opens the share screen, where the download
        // button is tapped.
        AlbumPreviewActivity preview = AppTestSupport.start(nextStarted(2000));
        preview.findViewById(R.id.iv_edit).performClick();
        RiceCookers.forResult(preview, (ShareActivity share) -> UiSupport.tap(share.findViewById(R.id.ll_send_down)));
        AppTestSupport.allowAtRequestScreen();
        assertTrue(waitUntil(() -> "已保存到本地".equals(toast()), 5000));
        // Only .mp4 files under external storage's "download" folder count, and there must be
        // exactly one, not empty.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "download").listFiles((d, name) -> name.endsWith(".mp4"));
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);
    }

    @Test
    public void theAlbumOverviewListsEachOvenAndOpensItsAlbum() {
        // With only OVEN claimed in setUp, the overview lists exactly one row, whose tap must pass
        // both did and model.
        OvenAlbumActivity overview = Robolectric.buildActivity(OvenAlbumActivity.class).setup().get();
        RecyclerView list = overview.findViewById(R.id.rv_device_list);
        assertTrue(waitUntil(() -> list.getChildCount() == 1, 5000));
        assertEquals("电烤箱Pro", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        list.getChildAt(0).performClick();
        Intent album = nextStarted(2000);
        assertEquals(OvenDeviceAlbumActivity.class.getName(), album.getComponent().getClassName());
        assertEquals(OVEN, album.getStringExtra("did"));
        assertEquals("tokit.oven.tk32pro1", album.getStringExtra("model"));
    }

    @Test
    public void aCookingOvensLiveViewTakesAScreenshotAndRecordsAVideoIntoTheAlbum() throws Exception {
        boolean[] done = {false};
        OvenCookerDevice.CommonHandler ok = new OvenCookerDevice.CommonHandler() {
            @Override
            public void onSucceed(String result) {
                done[0] = true;
            }

            @Override
            public void onFailed(int error, String reason) {
                throw new AssertionError(reason);
            }
        };
        // Starts a cook with the default profile. setGetProp then refreshes the device state so
        // getCookStatus reports it running.
        OvenCookerDevice.setStart(OVEN, "", OvenCookProfile.DEF_DATA, ok);
        assertTrue(waitUntil(() -> done[0], 3000));
        TokitManager.getDeviceManager().setGetProp(OVEN);
        assertTrue(waitUntil(() -> TokitManager.getDeviceManager().getCookStatus(OVEN).toOvenCookStatus().isRunning(), 3000));

        // Overlay permission lets MainActivity add the floating live bubble to the window manager.
        // The shadow's view list is read until it is not empty, and its last view is taken as the
        // bubble.
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TokitManager.getDeviceManager().setGetProp(OVEN);
        List<View>[] bubbles = new List[1];
        assertTrue("the live bubble shows", waitUntil(() -> !(bubbles[0] = ((ShadowWindowManagerImpl) Shadow.extract(
                main.getApplicationContext().getSystemService(android.content.Context.WINDOW_SERVICE))).getViews()).isEmpty(), 3000));
        View bubble = bubbles[0].get(bubbles[0].size() - 1);
        // A down and an up at (5,5) make a tap that the bubble handles through its touch events.
        bubble.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        bubble.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        Intent intent = nextStarted(2000);
        assertEquals(LivePlayActivity.class.getName(), intent.getComponent().getClassName());
        LivePlayActivity live = AppTestSupport.start(intent);
        // The live screen counts as ready only once the error group is gone and the player is
        // playing.
        assertTrue(waitUntil(() -> live.findViewById(R.id.group_error).getVisibility() == View.GONE
                && ((com.pili.pldroid.player.widget.PLVideoTextureView) live.findViewById(R.id.pl_video)).isPlaying(), 5000));

        // One tap on the screenshot button saves a photo. Two taps on the video button start and
        // stop a recording, shown by the rec label appearing and then hiding.
        live.findViewById(R.id.iv_screen).performClick();
        assertTrue(waitUntil(() -> "保存成功".equals(toast()), 5000));
        live.findViewById(R.id.iv_video).performClick();
        assertTrue(waitUntil(() -> live.findViewById(R.id.tv_live_rec).getVisibility() == View.VISIBLE, 5000));
        // The 1200 ms pause makes the recording last long enough to meet the duration of at least
        // 1 checked below.
        AppTestSupport.settle(1200);
        live.findViewById(R.id.iv_video).performClick();
        assertTrue(waitUntil(() -> live.findViewById(R.id.tv_live_rec).getVisibility() == View.GONE, 5000));

        Intent album = new Intent(RuntimeEnvironment.getApplication(), OvenDeviceAlbumActivity.class)
                .putExtra("did", OVEN).putExtra("model", "tokit.oven.tk32pro1");
        OvenDeviceAlbumActivity activity = AppTestSupport.start(album);
        OvenDeviceAlbumAdapter adapter = albumOf(activity);
        assertTrue("the photo and the video of today", waitUntil(() -> adapter.getItemCount() > 1
                && adapter.getData().get(0).ovenAlbumList.size() == 2, 5000));
        // Today's group holds the recording first, type "1" with its duration, then the
        // screenshot, type "0".
        List<OvenAlbum> today = adapter.getData().get(0).ovenAlbumList;
        assertEquals("1", today.get(0).type);
        assertTrue(today.get(0).duration >= 1);
        assertEquals("0", today.get(1).type);

        // Ending the cook and refreshing the state must close the live screen on its own.
        OvenCookerDevice.setEnd(OVEN, ok);
        TokitManager.getDeviceManager().setGetProp(OVEN);
        assertTrue("the live view closes when the oven stops", waitUntil(live::isFinishing, 3000));
    }
}
