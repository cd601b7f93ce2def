/*
 * Robolectric tests that drive the community screens against the local server from AppTestSupport:
 * each test starts activities, waits for their lists to fill, presses views and checks the intent
 * that is started next or the text a row shows. The static helpers find rows, press them and read
 * text, and every test builds on them. Videos answers media queries from a static map, and video
 * and decodable create files that the shadowed MediaMetadataRetriever describes. setUp runs before
 * each test; logIn must come before any screen that needs a signed-in user, and tests that fill
 * Videos.FILES clear it first because the map outlives a single test.
 */
package com.fenlalia.app;

import static com.fenlalia.app.AppTestSupport.toast;
import static com.fenlalia.app.AppTestSupport.nextStarted;
import static com.fenlalia.app.AppTestSupport.start;
import static com.fenlalia.app.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import com.fenlalia.app.adapter.ActionDetailAdapter;
import com.fenlalia.app.adapter.DiscoverAdapter;
import com.fenlalia.app.bean.ActionInfo;
import com.fenlalia.app.bean.OpusInfo;
import com.fenlalia.app.bean.OpusIntentInfo;
import com.fenlalia.app.service.AppService;
import com.fenlalia.app.ui.ActionActivity;
import com.fenlalia.app.ui.ActionDetailActivity2;
import com.fenlalia.app.ui.AddOpusActivity;
import com.fenlalia.app.ui.EditVideoActivity;
import com.fenlalia.app.ui.MainActivity;
import com.fenlalia.app.ui.MoreActivity;
import com.fenlalia.app.ui.MyGoodOpusActivity;
import com.fenlalia.app.ui.NewsActivity;
import com.fenlalia.app.ui.NoBarWebViewActivity;
import com.fenlalia.app.ui.OpusDetailActivity;
import com.fenlalia.app.ui.PersonDetailActivity;
import com.fenlalia.app.ui.RecipeCommentPopActivity;
import com.fenlalia.app.ui.SelectVideoActivity;
import com.fenlalia.app.ui.SpecialTopicActivity;
import com.fenlalia.app.ui.SpecialTopicDetailActivity;
import com.fenlalia.app.ui.TrimVideoActivity;
import com.fenlalia.app.ui.login.LoginActivity;
import com.fenlalia.app.utils.Constants;
import com.fenlalia.app.utils.SPUtils;
import com.fenlalia.server.UploadApi;
import com.fenlalia.stubs.QiniuLocalZone;
import com.pili.pldroid.player.widget.PLVideoTextureView;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowVideoView;

/** Discover and community: the feed, activities, topics, people, works, likes, comments, posting. */
@RunWith(RobolectricTestRunner.class)
public class CommunityTest {
    /**
     * The Robolectric application, set anew in setUp; tests use it to build intents, grant
     * permissions and look up the latest popup window and sent broadcasts.
     */
    private Application app;

    @Before
    public void setUp() {
        // Called only for its side effect here, so the server is running before any screen loads;
        // the failed-upload test calls it again to read baseUrl().
        AppTestSupport.server();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Delegates to AppTestSupport; the four tests that never call it run as a guest, and the guest
     * test depends on that.
     */
    static void logIn() {
        AppTestSupport.logIn();
    }

    /** A finger down and up on the view (for OnTouchListener and click listeners alike). */
    static void tap(View v) {
        // Both events share the down time t, and the up event is stamped 50 ms later so it reads
        // as a short press at (1, 1) inside the view's top-left corner. idle() is needed because a
        // click raised from a touch is posted to the main looper rather than run at once, so
        // without it the started intent would not yet exist.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        AppTestSupport.idle();
    }

    /** The row view at the adapter position, scrolled into view first. */
    static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so the
        // list is scrolled first and given 100 ms to lay out; the assertion names the missing
        // position.
        list.scrollToPosition(position);
        AppTestSupport.settle(100);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        return holder.itemView;
    }

    /**
     * Scans the adapter from the top and returns the first position whose view type matches; if
     * none matches it throws AssertionError, which fails the test instead of returning a bad
     * index.
     */
    static int positionOfType(RecyclerView list, int type) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (list.getAdapter().getItemViewType(i) == type) return i;
        }
        throw new AssertionError("no row of type " + type);
    }

    /**
     * Treats a null adapter as not filled, so waitUntil can poll before the screen has set its
     * adapter.
     */
    static boolean filled(RecyclerView list, int atLeast) {
        return list.getAdapter() != null && list.getAdapter().getItemCount() >= atLeast;
    }

    /**
     * String.valueOf turns a null text into "null" rather than throwing; a view that is missing or
     * is not a TextView still throws.
     */
    static String text(View view, int id) {
        return String.valueOf(((TextView) view.findViewById(id)).getText());
    }

    /** The phone's media store: the videos the app may pick (path to length in ms). */
    public static class Videos extends ContentProvider {
        /**
         * Static, so entries persist between tests until cleared. The value is the length the
         * picker is told, separate from the decoder's metadata: short.mp4 is listed at 2999 ms
         * although decodable reports 10000 ms for it.
         */
        static final Map<File, Long> FILES = new LinkedHashMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(projection);
            for (Map.Entry<File, Long> f : FILES.entrySet())
                c.addRow(new Object[]{f.getKey().getName(), f.getKey().getPath(), f.getKey().length(), f.getValue()});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A video file the platform's decoder reads as 10 s of width x height. */
    static File video(String path, int width, int height) throws IOException {
        File f = new File(path.startsWith("/") ? path : Environment.getExternalStorageDirectory() + "/" + path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), new byte[64 * 1024]);
        decodable(f.getPath(), width, height);
        return f;
    }

    /**
     * The shadow retriever matches metadata by the exact path string. The test therefore registers
     * paths the app writes later, such as Constants.VIDEO_NAME, before they exist. Duration is
     * always 10000 ms here. The frame at time 1 is one tenth of the size, so 720 x 1280 gives 72 x
     * 128; a width or height under 10 divides to 0, and createBitmap throws.
     */
    static void decodable(String path, int width, int height) {
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "" + width);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "" + height);
        ShadowMediaMetadataRetriever.addFrame(path, 1, Bitmap.createBitmap(width / 10, height / 10, Bitmap.Config.ARGB_8888));
    }

    /** Opens the video picker of activity 1 through its "join" button. */
    private SelectVideoActivity pickerOfActivity1() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(Videos.class, "media");
        ActionDetailActivity2 action = start(new Intent(app, ActionDetailActivity2.class).putExtra("action_id", 1));
        View join = action.findViewById(R.id.tv_join_action);
        assertTrue(waitUntil(() -> join.getVisibility() == View.VISIBLE, 5000));
        join.performClick();
        return start(nextStarted(2000));
    }

    /** "My works" (the fourth tab's third page), as the app opens it after a post. */
    private RecyclerView myWorks(Intent main) {
        assertEquals(3, main.getIntExtra("fragment", -1));
        return ((MainActivity) start(main)).findViewById(R.id.rv_opus);
    }

    @Test
    public void theDiscoverFeedShowsTheServersCardsAndEachOpensWhatItNames() {
        logIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView feed = main.findViewById(R.id.rv_discover);
        // Eight rows are enough for the advertisement, topic, activity and "more" rows that are
        // searched for below.
        assertTrue(waitUntil(() -> filled(feed, 8), 5000));

        tap(row(feed, positionOfType(feed, DiscoverAdapter.TYPE_ADVERTISE)).findViewById(R.id.iv_advertise_bg));
        Intent ad = nextStarted(1000);
        assertEquals(NoBarWebViewActivity.class.getName(), ad.getComponent().getClassName());
        // The web screen receives the advertisement's address as the "tokit_uri" extra, and only
        // its ending is checked.
        assertTrue(ad.getStringExtra("tokit_uri").endsWith("images/ad1_page.png"));

        // The whole topic row is tapped rather than a child view, and the topic it opens must
        // carry id 1.
        tap(row(feed, positionOfType(feed, DiscoverAdapter.TYPE_SUBJECT)));
        Intent topic = nextStarted(1000);
        assertEquals(SpecialTopicDetailActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals(1, topic.getIntExtra("specialTopicId", -1));

        tap(row(feed, positionOfType(feed, DiscoverAdapter.TYPE_ACTION)));
        Intent action = nextStarted(1000);
        assertEquals(ActionDetailActivity2.class.getName(), action.getComponent().getClassName());
        assertEquals(1, action.getIntExtra("action_id", -1));

        tap(row(feed, positionOfType(feed, DiscoverAdapter.TYPE_MORE)).findViewById(R.id.tv_seach_more));
        assertEquals(MoreActivity.class.getName(), nextStarted(1000).getComponent().getClassName());
    }

    @Test
    public void theActivitiesListAndAnActivitysDetailWithItsWorks() {
        logIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.fl_content)).setCurrentItem(2);
        RecyclerView index = main.findViewById(R.id.rv_action);
        assertTrue(waitUntil(() -> filled(index, 2), 5000));
        // Row 1, not row 0, holds the "more activities" link.
        tap(row(index, 1).findViewById(R.id.tv_more_action));

        ActionActivity all = start(nextStarted(1000));
        RecyclerView list = all.findViewById(R.id.rv_action);
        assertTrue(waitUntil(() -> filled(list, 2), 5000));
        row(list, 0).performClick();

        ActionDetailActivity2 detail = start(nextStarted(1000));
        RecyclerView works = detail.findViewById(R.id.rv_action_detail);
        // Seven rows: the two description blocks plus the activity's works.
        assertTrue(waitUntil(() -> filled(works, 7), 5000));
        assertEquals("晒出你的拿手菜", text(detail.findViewById(R.id.ll_top), R.id.tv_action_title));
        row(works, 2).performClick(); // the first work, after the activity's two description blocks

        OpusDetailActivity opus = start(nextStarted(1000));
        assertTrue(waitUntil(() -> filled(opus.findViewById(R.id.rv_opus_detail), 4), 5000));
    }

    @Test
    public void anActivitysNextWorksKeepTheGridAndAnActivityWithoutBlocksShowsOnlyWorks() {
        ActionDetailActivity2 detail = start(new Intent(app, ActionDetailActivity2.class).putExtra("action_id", 1));
        SwipeMenuRecyclerView works = detail.findViewById(R.id.rv_action_detail);
        assertTrue(waitUntil(() -> filled(works, 7), 5000));
        // The x offset of the first work's column, recorded before more works arrive.
        int column = row(works, 2).getLeft(); // the first work, after the two description blocks
        List<OpusInfo> page = new ArrayList<>();
        // Each cover is 600 wide, and the heights 300, 900 and 600 give three different aspect
        // ratios, so the staggered grid has to place them unevenly.
        for (String height : new String[]{"300", "900", "600"}) {
            OpusInfo work = new OpusInfo();
            work.coverWidth = "600";
            work.coverHeight = height;
            page.add(work);
        }
        ActionDetailAdapter adapter = (ActionDetailAdapter) works.getOriginAdapter();
        // The page is added while the list is scrolled 400 px down, then the list scrolls 2000 px
        // back to the top. The first work must still sit in the same column after the new items
        // are laid out.
        works.scrollBy(0, 400);
        adapter.addData(page); // the next page, which comes in down the list
        works.scrollBy(0, -2000); // and back to the top
        assertEquals("the first work keeps its column", column, row(works, 2).getLeft());

        // An ActionInfo carrying only works, with no description blocks, so row 0 must be a work
        // whose cover view iv_bg exists.
        ActionInfo withoutBlocks = new ActionInfo();
        withoutBlocks.opusList = page;
        adapter.setData(withoutBlocks);
        assertNotNull("a work comes first", row(works, 0).findViewById(R.id.iv_bg));
    }

    @Test
    public void aTopicsVideoStaysStillWhenTheNetworkChangesWhileTheScreenIsAway() {
        // Built through a controller rather than start() so the test can pause the activity before
        // the network change.
        ActivityController<SpecialTopicDetailActivity> away = Robolectric.buildActivity(SpecialTopicDetailActivity.class,
                new Intent(app, SpecialTopicDetailActivity.class).putExtra("specialTopicId", 1)).setup();
        RecyclerView blocks = away.get().findViewById(R.id.rv_special_topic);
        assertTrue(waitUntil(() -> filled(blocks, 5), 5000));
        // The screen is paused before wifi returns, and the video in row 0 must then not be
        // playing.
        away.pause();
        UiSupport.wifiComesBack();
        assertFalse(((PLVideoTextureView) row(blocks, 0).findViewById(R.id.sv_special_topic)).isPlaying());
    }

    @Test
    public void theTopicsListLoadsMoreOnScrollAndATopicShowsItsRecipes() {
        MoreActivity more = start(new Intent(app, MoreActivity.class));
        RecyclerView rows = more.findViewById(R.id.rv_more);
        assertTrue(waitUntil(() -> filled(rows, 3), 5000));
        View selectAll = null;
        // Walks the rows until one contains tv_select_all; if no row has it, row() fails on the
        // first position past the end.
        for (int i = 0; selectAll == null; i++) selectAll = row(rows, i).findViewById(R.id.tv_select_all);
        tap(selectAll);

        SpecialTopicActivity topics = start(nextStarted(1000));
        RecyclerView list = topics.findViewById(R.id.rv_subject);
        assertTrue(waitUntil(() -> filled(list, 10), 5000));
        // The size of the first page is recorded so the test can demand at least two more rows.
        // Each check of the condition swipes the list up once more until it loads the next page or
        // 8 s pass.
        int firstPage = list.getAdapter().getItemCount();
        assertTrue("the next page", waitUntil(() -> {
            UiSupport.swipeUp(list);
            return filled(list, firstPage + 2);
        }, 8000));
        tap(row(list, 0));

        SpecialTopicDetailActivity detail = start(nextStarted(1000));
        RecyclerView blocks = detail.findViewById(R.id.rv_special_topic);
        // the topic itself, its two blocks and its two recipes
        assertTrue(waitUntil(() -> filled(blocks, 5), 5000));
    }

    @Test
    public void aPersonsPageShowsTheirWorks() {
        logIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.fl_content)).setCurrentItem(2);
        ((ViewPager) main.findViewById(R.id.viewpager_community)).setCurrentItem(1);
        RecyclerView people = main.findViewById(R.id.rv_person);
        assertTrue(waitUntil(() -> filled(people, 3), 5000));
        row(people, 0).findViewById(R.id.tv_kol_name).performClick();

        PersonDetailActivity person = start(nextStarted(1000));
        RecyclerView works = person.findViewById(R.id.rv_kol_opus);
        assertTrue(waitUntil(() -> filled(works, 2), 5000));
        // Read from the decor view because the name sits outside the works list.
        assertEquals("料理达人阿杰", text(person.getWindow().getDecorView(), R.id.tv_opus_name));
        row(works, 0).findViewById(R.id.iv_opus_pic).performClick();
        OpusDetailActivity opus = start(nextStarted(1000));
        assertTrue(waitUntil(() -> filled(opus.findViewById(R.id.rv_opus_detail), 2), 5000));
    }

    @Test
    public void joiningAnActivityPostsATrimmedEditedVideoThatUploadsIntoMyWorks() throws Exception {
        logIn();
        // One 10000 ms, 720 x 1280 file in the media store. The trimmed and edited output paths
        // are made decodable in advance, because the later screens read those files from paths the
        // test does not create.
        Videos.FILES.clear();
        Videos.FILES.put(video("DCIM/dish.mp4", 720, 1280), 10000L);
        decodable(Constants.VIDEO_NAME, 720, 1280);
        decodable(Constants.VIDEO_EDIT, 720, 1280);
        SelectVideoActivity select = pickerOfActivity1();
        RecyclerView videos = select.findViewById(R.id.data_view);
        assertTrue(waitUntil(() -> filled(videos, 1), 5000));
        row(videos, 0).performClick();

        TrimVideoActivity trim = start(nextStarted(1000));
        // Gives the trim screen 500 ms to lay out and load the video before the handle is dragged.
        AppTestSupport.settle(500);
        // the video holds still while a handle is dragged and plays the new range on release
        ShadowVideoView video = shadowOf((VideoView) trim.findViewById(R.id.pl_video_view));
        View handle = trim.findViewById(R.id.iv_move_btn_R);
        // The right handle is dragged from x 500 to x 400. The video must be paused after the move
        // and started again after the release, all within 20 ms of event time.
        long t = SystemClock.uptimeMillis();
        handle.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 10, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 400, 10, 0));
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
        handle.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 400, 10, 0));
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        tap(trim.findViewById(R.id.tv_btn_next));
        EditVideoActivity edit = start(nextStarted(5000));
        assertTrue("trimmed", new File(Constants.VIDEO_NAME).isFile());
        // Opens the sticker list, waits for at least two stickers, picks the first and checks that
        // its overlay shows.
        edit.findViewById(R.id.tv_parster).performClick();
        RecyclerView pasters = edit.findViewById(R.id.rv_edit_list);
        assertTrue(waitUntil(() -> filled(pasters, 2), 2000));
        row(pasters, 0).findViewById(R.id.icon).performClick();
        assertEquals(View.VISIBLE, edit.findViewById(R.id.paster_image).getVisibility());
        tap(edit.findViewById(R.id.tv_btn_next));

        AddOpusActivity add = start(nextStarted(5000));
        add.findViewById(R.id.ll_cook_history).performClick();
        View records = shadowOf(app).getLatestPopupWindow().getContentView();
        // Row 3 shows 60 minutes, which is 3600 s divided by 60.
        assertTrue("the 3,600 s record", waitUntil(() -> filled(records.findViewById(R.id.rv_history_cook), 5), 5000));
        assertEquals("18:00 | 烹饪时长60分钟", text(row(records.findViewById(R.id.rv_history_cook), 3), R.id.tv_cooking_time));
        records.findViewById(R.id.iv_close).performClick();
        tap(add.findViewById(R.id.iv_opus_pic));
        // Tapping the cover starts a preview of the edited file, not the picked original.
        assertEquals(Constants.VIDEO_EDIT, nextStarted(1000).getStringExtra("video_url"));
        ((EditText) add.findViewById(R.id.et_opus)).setText("第一次参加活动");
        add.findViewById(R.id.tv_opus_submit).performClick();

        Intent main = nextStarted(1000);
        // the upload runs on while the My tab opens; the tab is looked at once it is done
        assertTrue("the uploaded video is removed", waitUntil(() -> !new File(Constants.VIDEO_EDIT).exists(), 8000));
        RecyclerView mine = myWorks(main);
        // The new work must be row 0, carry the activity's title and show the under-review state,
        // all in the same check.
        assertTrue("the new work, under review", waitUntil(() -> filled(mine, 2)
                && text(row(mine, 0), R.id.tv_opus_state).equals("审核中")
                && text(row(mine, 0), R.id.tv_opus_title).equals("晒出你的拿手菜"), 8000));
    }

    @Test
    public void aWorkIsLikedAndCommentedAndMyOwnWorkDeleted() {
        logIn();
        OpusIntentInfo one = new OpusIntentInfo();
        // Type 1005 with work id 1, which is the logged-in user's own work in the checks that
        // follow.
        one.type = 1005;
        one.opusId = 1;
        OpusDetailActivity opus = start(new Intent(app, OpusDetailActivity.class).putExtra("OpusIntentInfo", one));
        RecyclerView rows = opus.findViewById(R.id.rv_opus_detail);
        assertTrue(waitUntil(() -> filled(rows, 1), 5000));
        View work = row(rows, 0);
        // The count is read first so the like can be checked as exactly one more, for example 85
        // becoming 86.
        int likes = Integer.parseInt(text(work, R.id.tv_good_num));
        work.findViewById(R.id.ll_good).performClick();
        assertTrue("liked", waitUntil(() -> text(work, R.id.tv_good_num).equals(String.valueOf(likes + 1)), 5000));
        work.findViewById(R.id.tv_recipe).performClick();
        View card = shadowOf(app).getLatestPopupWindow().getContentView();
        assertTrue("the recipe's card", waitUntil(() -> text(card, R.id.tv_center_name).equals("共5个步骤"), 5000));
        MyGoodOpusActivity liked = start(new Intent(app, MyGoodOpusActivity.class));
        RecyclerView likedList = liked.findViewById(R.id.rv_good_opus);
        assertTrue("in the works I liked", waitUntil(() -> filled(likedList, 1)
                && text(row(likedList, 0), R.id.tv_title).equals("红烧肉"), 5000));
        NewsActivity news = start(new Intent(app, NewsActivity.class));
        TabLayout.Tab likesTab = ((TabLayout) news.findViewById(R.id.tl_tab)).getTabAt(2);
        // Creating the service is followed by waiting for the likes tab's unread marker; that
        // marker is the only sign the test checks.
        Robolectric.buildService(AppService.class).create();
        assertTrue("unseen likes of my work", waitUntil(() -> likesTab.getCustomView().findViewById(R.id.iv_read).getVisibility() == View.VISIBLE, 5000));
        likesTab.select();
        assertTrue("others' likes of my works", waitUntil(() -> news.findViewById(R.id.rv_sys_news) != null
                && filled(news.findViewById(R.id.rv_sys_news), 2), 5000));
        // Broadcasts are counted before the service is created a second time, so the wait passes
        // only on a newer broadcast. After that, admireRed in SPUtils must read "1", since the
        // likes list has been shown.
        int fetched = shadowOf(app).getBroadcastIntents().size();
        Robolectric.buildService(AppService.class).create();
        assertTrue(waitUntil(() -> shadowOf(app).getBroadcastIntents().size() > fetched, 5000));
        assertEquals("seen once listed", "1", SPUtils.getInstance().getRed().admireRed);

        work.findViewById(R.id.ll_comment).performClick();
        Intent forComments = nextStarted(1000);
        RecipeCommentPopActivity comments = start(forComments);
        RecyclerView list = comments.findViewById(R.id.rv_recipe_comment);
        assertTrue(waitUntil(() -> filled(list, 2), 5000));
        int before = list.getAdapter().getItemCount();
        ((EditText) comments.findViewById(R.id.et_edit_comment)).setText("我也要做一次");
        tap(comments.findViewById(R.id.tv_send));
        assertTrue("commented", waitUntil(() -> filled(list, before + 1), 5000));
        // Hands the comment screen's cancelled result, with no data, back to the work screen as if
        // the comments were closed, after which the comment count must read 3.
        shadowOf(opus).receiveResult(forComments, Activity.RESULT_CANCELED, null);
        assertTrue("the count", waitUntil(() -> text(work, R.id.tv_comment_num).equals("3"), 5000));

        // Opens My works directly with fragment 3 instead of through a post.
        RecyclerView mine = myWorks(new Intent(app, MainActivity.class).putExtra("fragment", 3));
        assertTrue(waitUntil(() -> filled(mine, 3), 5000));
        row(mine, 0).performClick();
        OpusDetailActivity myWork = start(nextStarted(1000));
        RecyclerView shown = myWork.findViewById(R.id.rv_opus_detail);
        assertTrue(waitUntil(() -> filled(shown, 2), 5000));
        // The row count is taken before deleting, so success means exactly one row fewer once the
        // popup is confirmed.
        int count = shown.getAdapter().getItemCount();
        myWork.findViewById(R.id.tv_delete).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_confirm).performClick();
        assertTrue("deleted", waitUntil(() -> shown.getAdapter().getItemCount() == count - 1, 5000));
    }

    @Test
    public void aFailedUploadShowsAsFailedAndARetryPostsTheWork() throws Exception {
        logIn();
        QiniuLocalZone.pointAt(UploadApi.ACCESS_KEY, UploadApi.BUCKET, "http://127.0.0.1:1/"); // nothing listens there
        // Placed under external storage at Tokit/video, and decodable at 640 x 480.
        File clip = video("Tokit/video/retry.mp4", 640, 480);
        AddOpusActivity add = start(new Intent(app, AddOpusActivity.class).putExtra("video_url", clip.getPath())
                .putExtra("activityId", 1).putExtra("actionName", "晒出你的拿手菜"));
        add.findViewById(R.id.tv_opus_submit).performClick();

        RecyclerView mine = myWorks(nextStarted(1000));
        // Up to 15 s is allowed, because the failure only shows after the upload to the
        // unreachable port gives up.
        assertTrue("failed, with retry", waitUntil(() -> filled(mine, 1)
                && text(row(mine, 0), R.id.tv_opus_state).equals("上传失败")
                && row(mine, 0).findViewById(R.id.ll_upload_error).getVisibility() == View.VISIBLE, 15000));
        // The zone is pointed back at the test server before the retry, so the second attempt can
        // succeed.
        QiniuLocalZone.pointAt(UploadApi.ACCESS_KEY, UploadApi.BUCKET, AppTestSupport.server().baseUrl());
        row(mine, 0).findViewById(R.id.iv_refresh).performClick();
        assertTrue("posted", waitUntil(() -> text(row(mine, 0), R.id.tv_opus_state).equals("审核中"), 8000));
        // After a successful post the local clip is deleted.
        assertFalse(clip.exists());
    }

    @Test
    public void aGuestIsSentToLoginToJoinLikeOrComment() {
        // No logIn in this test, so every action runs as a guest.
        ActionDetailActivity2 action = start(new Intent(app, ActionDetailActivity2.class).putExtra("action_id", 1));
        View join = action.findViewById(R.id.tv_join_action);
        assertTrue(waitUntil(() -> join.getVisibility() == View.VISIBLE, 5000));
        join.performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(1000).getComponent().getClassName());

        OpusIntentInfo one = new OpusIntentInfo();
        one.type = 1005;
        one.opusId = 2;
        OpusDetailActivity opus = start(new Intent(app, OpusDetailActivity.class).putExtra("OpusIntentInfo", one));
        RecyclerView rows = opus.findViewById(R.id.rv_opus_detail);
        assertTrue(waitUntil(() -> filled(rows, 1), 5000));
        row(rows, 0).findViewById(R.id.ll_good).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(1000).getComponent().getClassName());
        // The guest's tap must not change the count, which stays at the server's 86.
        assertEquals("86", text(row(rows, 0), R.id.tv_good_num));

        RecipeCommentPopActivity comments = start(new Intent(app, RecipeCommentPopActivity.class)
                .putExtra("businessId", 2).putExtra("commentType", "1"));
        comments.findViewById(R.id.et_edit_comment).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(1000).getComponent().getClassName());
    }

    @Test
    public void thePickerRefusesTooShortAndTooLargeVideos() throws Exception {
        logIn();
        Videos.FILES.clear();
        // The short file is listed at 2999 ms, and the wide one is 2560 x 1440 at 10000 ms; both
        // have decoder metadata, so only these values can lead to refusal.
        Videos.FILES.put(video("DCIM/short.mp4", 720, 1280), 2999L);
        Videos.FILES.put(video("DCIM/wide.mp4", 2560, 1440), 10000L);
        SelectVideoActivity select = pickerOfActivity1();
        RecyclerView videos = select.findViewById(R.id.data_view);
        assertTrue(waitUntil(() -> filled(videos, 2), 5000));

        row(videos, 0).performClick();
        assertEquals(app.getString(R.string.video_time_low), toast());
        row(videos, 1).performClick();
        assertEquals(app.getString(R.string.video_hig), toast());
        // A null result within 300 ms means neither click started the trim screen.
        assertNull("nothing to trim", nextStarted(300));
    }
}
