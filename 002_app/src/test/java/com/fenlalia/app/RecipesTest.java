/*
 * Checks the recipe feature end to end under Robolectric on a 360 by 800 dp screen: the recipe
 * page, its step pages, device cooking, favourites, comments, works and the cook history. There is
 * no shared @Before, so each test sets itself up first, either with UiSupport.main(0) or with
 * AppTestSupport.server(). Recipe pages are opened through PluginNavigation and the intent it
 * starts. Step pages are reached through page, which scrolls the step list and waits until it is
 * idle. What a device was told is read back from the simulator with prop, and written with rpc.
 * Every asynchronous result is polled with waitUntil and a timeout.
 */
package com.fenlalia.app;

import static com.fenlalia.app.AppTestSupport.popup;
import static com.fenlalia.app.AppTestSupport.nextStarted;
import static com.fenlalia.app.AppTestSupport.prop;
import static com.fenlalia.app.AppTestSupport.rpc;
import static com.fenlalia.app.AppTestSupport.start;
import static com.fenlalia.app.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenlalia.app.adapter.DiscoverAdapter;
import com.fenlalia.app.bean.OpusIntentInfo;
import com.fenlalia.app.ui.MainActivity;
import com.fenlalia.app.ui.OpusDetailActivity;
import com.fenlalia.app.ui.RecipeCommentPopActivity;
import com.fenlalia.app.ui.RecipeOpusListPopActivity;
import com.fenlalia.app.ui.ShareCookHistoryActivity;
import com.fenlalia.core.iot.profile.NameProfile;
import com.lzy.okgo.OkGo;
import com.pili.pldroid.player.widget.PLVideoTextureView;
import com.qihoo360.replugin.RePlugin;

import java.util.concurrent.Semaphore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import tokit.recipe.RecipeActivity;

/** Recipes: the recipe page, its steps cooked on a device, favourites, comments, works, the cook history. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class RecipesTest {
    /**
     * Hob used by startedAt's cooking tests and read through hob().
     */
    private static final String HOB = "sim.tokit.ihcooker.tkpro1";

    // ---- helpers ----

    /** The recipe page the host opens by action (RePlugin) for the recipe id. */
    private static RecipeActivity recipe(int id) {
        PluginNavigation.startRecipeActity(RuntimeEnvironment.getApplication(), id);
        Intent page = nextStarted(2000);
        assertEquals("com.fenlalia.app.recipe.1", page.getAction());
        RecipeActivity r = start(page);
        assertTrue("loaded", waitUntil(() -> text(r.findViewById(R.id.tv_title)).length() > 0, 5000));
        return r;
    }

    /**
     * Throws ClassCastException if the view is not a TextView.
     */
    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** The step page at the position, brought on screen the way a swipe does (the list settles there). */
    private static View page(RecipeActivity r, int position) {
        RecyclerView steps = r.findViewById(R.id.rv_gif_recipe);
        steps.smoothScrollToPosition(position);
        assertTrue(waitUntil(() -> steps.findViewHolderForAdapterPosition(position) != null
                && steps.getScrollState() == RecyclerView.SCROLL_STATE_IDLE, 3000));
        return steps.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The recipe's step pages with the device bound, and the start tapped on the step (a single device starts at once). */
    private static RecipeActivity startedAt(int id, int step, String did) throws Exception {
        UiSupport.main(0);
        AppTestSupport.bindDevices(did);
        RecipeActivity r = recipe(id);
        r.findViewById(R.id.ih_start_cooking).performClick();
        AppTestSupport.settle(300);
        page(r, step).findViewById(R.id.tv_btn_start).performClick();
        return r;
    }

    /**
     * The read can throw, so the waitUntil lambdas that call it catch the exception and return
     * false, which keeps polling.
     */
    private static String hob(String prop) throws Exception {
        return prop(HOB, prop);
    }

    /** A list of the My tab, on the sub-tab (0 history, 1 favourites) a push click would open. */
    private static RecyclerView myList(int subTab, int id) {
        Intent my = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("fragment", 3).putExtra("fragment_chlid", subTab);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, my).setup().get();
        ViewPager pager = main.findViewById(R.id.fl_content);
        View tab = ((FragmentPagerAdapter) pager.getAdapter()).getItem(3).getView();
        assertTrue(waitUntil(() -> tab.findViewById(id) != null, 3000));
        return tab.findViewById(id);
    }

    /**
     * Waits up to 3 s for the row to be bound; a row off screen stays unbound and fails the
     * assertion.
     */
    private static View row(RecyclerView list, int position) {
        assertTrue(waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null, 3000));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    // ---- tests ----

    @Test
    public void aRecipeFromTheFeedShowsItsVideoIngredientsAndSteps() {
        // The recipe card's own video must play before the card opens the full page.
        View card = UiSupport.card(UiSupport.main(0).findViewById(R.id.rv_discover), DiscoverAdapter.TYPE_RECIPE);
        card.findViewById(R.id.iv_play_icon).performClick();
        assertTrue("the card's video plays", waitUntil(((PLVideoTextureView) card.findViewById(R.id.pl_video))::isPlaying, 2000));
        card.performClick();
        RecipeActivity r = start(nextStarted(2000));
        assertTrue(waitUntil(() -> "红烧肉".equals(text(r.findViewById(R.id.tv_title))), 5000));

        PLVideoTextureView video = r.findViewById(R.id.SurfaceView);
        r.findViewById(R.id.ih_play_pause).performClick();
        assertTrue("the video plays", waitUntil(video::isPlaying, 2000));
        assertEquals("肥而不腻，入口即化", text(r.findViewById(R.id.ih_recipe_duration)));

        r.findViewById(R.id.iv_food_material).performClick();
        View ingredients = popup();
        // The ingredients popup lists five rows and exactly one tool view.
        assertEquals(5, ((RecyclerView) ingredients.findViewById(R.id.rv_food)).getAdapter().getItemCount());
        assertEquals("the pan is a tool", 1, ((LinearLayout) ingredients.findViewById(R.id.ll_tools)).getChildCount());
        ingredients.findViewById(R.id.ih_close).performClick();

        r.findViewById(R.id.ih_start_cooking).performClick();
        AppTestSupport.settle(300);
        RecyclerView steps = r.findViewById(R.id.rv_gif_recipe);
        // There are five step pages, and each text is prefixed "i/5", as the first step shows with
        // "1/5". The third page carries a start button.
        assertEquals(5, steps.getAdapter().getItemCount());
        assertEquals("1/5 五花肉切块，冷水下锅焯水后捞出", text(page(r, 0).findViewById(R.id.tv_content)));
        assertEquals(View.VISIBLE, page(r, 2).findViewById(R.id.tv_btn_start).getVisibility());
    }

    @Test
    public void theFeedsVideoStaysStillWhenTheNetworkChangesWhileTheScreenIsAway() {
        UiSupport.main(0);
        // A second MainActivity is paused before the network returns. Its feed card's video must
        // then stay stopped.
        ActivityController<MainActivity> away = Robolectric.buildActivity(MainActivity.class).setup();
        View card = UiSupport.card(away.get().findViewById(R.id.rv_discover), DiscoverAdapter.TYPE_RECIPE);
        away.pause();
        UiSupport.wifiComesBack();
        assertFalse(((PLVideoTextureView) card.findViewById(R.id.pl_video)).isPlaying());
    }

    @Test
    public void aHobStepCooksOnTheUsersHobAndThePageFollowsIt() throws Exception {
        // Cooking starts from step page 1, the hob step of recipe 6.
        RecipeActivity r = startedAt(6, 1, HOB);

        assertTrue("the hob got the recipe's program", waitUntil(() -> {
            try {
                return hob("menu").startsWith("0900000006") && "2".equals(hob("status"));
            } catch (Exception e) {
                return false;
            }
        }, 5000));
        // The total cook time is the sum of the steps named in the message: 3 + 1 + 1 = 5 minutes,
        // read as "0005".
        assertEquals("cooking steps of 3, 1 and 1 minutes", "0005", hob("t_cook"));
        View cooking = page(r, 1);
        assertTrue(waitUntil(() -> cooking.findViewById(R.id.rl_cook_step).getVisibility() == View.VISIBLE, 5000));
        assertEquals("烹饪中", text(cooking.findViewById(R.id.tv_state)));
        // isCooking is read directly from the activity, so it must stay a visible field.
        assertTrue(r.isCooking);

        // the next step is an operation: the hob stops before it until the cook continues
        cooking.findViewById(R.id.tv_btn_next).performClick();
        // Moving on asks for confirmation. After that the hob must report status "18" while page
        // 2's continue button turns fully opaque (alpha 1f).
        popup().findViewById(R.id.tv_confirm).performClick();
        RecyclerView steps = r.findViewById(R.id.rv_gif_recipe);
        assertTrue("stopped at the operation", waitUntil(() -> steps.findViewHolderForAdapterPosition(2) != null
                && steps.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.tv_btn_start_next).getAlpha() == 1f, 5000));
        assertEquals("18", hob("status"));
        // Continuing sets the hob back to status "2", with a Phase that starts with "02".
        steps.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.tv_btn_start_next).performClick();
        assertTrue("cooking the operation's step", waitUntil(() -> "2".equals(prop(HOB, "status"))
                && steps.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.rl_cook_step).getVisibility() == View.VISIBLE, 5000));
        assertEquals("02", hob("Phase").substring(0, 2));

        // Back while cooking must keep the page open and show the cooking prompt. The prompt is
        // dismissed through the shadow's latest popup.
        r.onBackPressed();
        assertTrue("a prompt instead of leaving while it cooks", !r.isFinishing() && popup().findViewById(R.id.tv_btn_cooking) != null);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();

        // Stopping needs confirmation, and success means hob status "1" with isCooking cleared.
        // Only then does back finish the page.
        page(r, 2).findViewById(R.id.tv_btn_stop).performClick();
        popup().findViewById(R.id.tv_confirm).performClick();
        assertTrue("stopped", waitUntil(() -> {
            try {
                return "1".equals(hob("status")) && !r.isCooking;
            } catch (Exception e) {
                return false;
            }
        }, 5000));
        r.onBackPressed();
        assertTrue(r.isFinishing());
    }

    @Test
    public void aHobRecipeWithAWeighingStepSendsItsWeighingProgramFirst() throws Exception {
        startedAt(3, 1, HOB);
        assertTrue("the hob got the recipe's program", waitUntil(() -> {
            try {
                return hob("menu").startsWith("0900000003");
            } catch (Exception e) {
                return false;
            }
        }, 5000));
        // Chars 14 and 15 of the step program form one hex byte, and bit 0x20 must be set. For
        // example "a5" gives 165, and 165 & 0x20 is 0x20.
        assertEquals("with weighing", 0x20, Integer.parseInt(hob("get_step_cookdata").substring(14, 16), 16) & 0x20);
    }

    @Test
    public void aCollectedRecipeIsAFavouriteUntilUncollected() {
        UiSupport.main(0);
        RecipeActivity r = recipe(1);
        View collect = r.findViewById(R.id.iv_collect_icon);
        collect.performClick();
        // The collected state is read from the icon's background resource, collect_press when
        // collected and collect when not.
        assertTrue(waitUntil(() -> shadowOf(collect.getBackground()).getCreatedFromResId() == R.mipmap.collect_press, 5000));

        RecyclerView favourites = myList(1, R.id.rv_collect);
        // Three favourites plus a footer make four rows. The one just collected is first, and its
        // tap reopens recipe_id 1.
        assertTrue("three favourites and the footer", UiSupport.rows(favourites, 4));
        View newest = row(favourites, 0);
        assertEquals("红烧肉", text(newest.findViewById(R.id.tv_recipe_name)));
        UiSupport.tap(newest);
        Intent again = nextStarted(2000);
        assertEquals(1, again.getIntExtra("recipe_id", 0));

        RecipeActivity reopened = start(again);
        View collected = reopened.findViewById(R.id.iv_collect_icon);
        assertTrue(waitUntil(() -> shadowOf(collected.getBackground()).getCreatedFromResId() == R.mipmap.collect_press, 5000));
        collected.performClick();
        assertTrue(waitUntil(() -> shadowOf(collected.getBackground()).getCreatedFromResId() == R.mipmap.collect, 5000));
        // After uncollecting, a fresh My tab shows three rows, headed by the favourite that came
        // next.
        RecyclerView left = myList(1, R.id.rv_collect);
        assertTrue(UiSupport.rows(left, 3));
        assertEquals("戚风蛋糕", text(row(left, 0).findViewById(R.id.tv_recipe_name)));
    }

    @Test
    public void theRecipesCommentsAreReadAndAddedTo() {
        UiSupport.main(0);
        recipe(1).findViewById(R.id.tv_recipe_comment).performClick();
        Intent forComments = nextStarted(2000);
        // The comments screen gets the recipe id as the int "businessId", and sending one comment
        // adds exactly one row.
        assertEquals(1, forComments.getIntExtra("businessId", 0));
        RecipeCommentPopActivity comments = start(forComments);
        RecyclerView list = comments.findViewById(R.id.rv_recipe_comment);
        assertTrue(waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 2, 5000));
        int before = list.getAdapter().getItemCount();
        ((EditText) comments.findViewById(R.id.et_edit_comment)).setText("今晚就做这道");
        UiSupport.tap(comments.findViewById(R.id.tv_send));
        assertTrue("commented", waitUntil(() -> list.getAdapter().getItemCount() == before + 1, 5000));
    }

    @Test
    public void theWorksMadeAfterTheRecipeAreShownAndOpen() {
        UiSupport.main(0);
        recipe(1).findViewById(R.id.tv_recipe_work).performClick();
        Intent forWorks = nextStarted(2000);
        // The works screen gets the recipe id as the string "id". Opening row 1 passes opusId 1
        // inside an OpusIntentInfo parcelable.
        assertEquals("1", forWorks.getStringExtra("id"));
        RecipeOpusListPopActivity works = start(forWorks);
        RecyclerView list = works.findViewById(R.id.data_view);
        assertTrue("the two approved works of the recipe", waitUntil(() -> list.getAdapter().getItemCount() == 2
                && list.findViewHolderForAdapterPosition(1) != null, 5000));
        assertEquals("小厨当家", text(row(list, 0).findViewById(R.id.tv_name)));
        row(list, 1).performClick();
        Intent work = nextStarted(2000);
        assertEquals(OpusDetailActivity.class.getName(), work.getComponent().getClassName());
        assertEquals(1, ((OpusIntentInfo) work.getParcelableExtra("OpusIntentInfo")).opusId);
    }

    @Test
    public void theCookHistoryListsWhatWasCookedSharesAnEntryAndCooksARecipeAgain() {
        UiSupport.main(0);
        RecyclerView history = myList(0, R.id.data_view);
        // Three records plus a footer. The third record lasted 3,600 s, which the row shows as 60
        // minutes.
        assertTrue("three records and the footer", UiSupport.rows(history, 4));
        assertEquals("烤鸡翅", text(row(history, 0).findViewById(R.id.tv_cooking)));
        assertEquals("3,600 s", "18:00 | 烹饪时长60分钟", text(row(history, 2).findViewById(R.id.tv_cooking_time)));

        // Cooking again opens the recipe with the same action the recipe helper checks, and passes
        // recipe_id 1.
        row(history, 2).findViewById(R.id.tv_do_again_cooking).performClick();
        Intent cook = nextStarted(2000);
        assertEquals("com.fenlalia.app.recipe.1", cook.getAction());
        assertEquals(1, cook.getIntExtra("recipe_id", 0));

        row(history, 0).performClick();
        ShareCookHistoryActivity card = UiSupport.open(ShareCookHistoryActivity.class);
        assertEquals("烤鸡翅", text(card.findViewById(R.id.tv_cook_name)));
        assertEquals("已烹饪3次", text(card.findViewById(R.id.tv_count)));
        // Installing a package named for WeChat in the shadow package manager lets the share go
        // out. It must be sent to moments (scene 1) as an image object.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        card.findViewById(R.id.share_parent).performClick();
        Intent wx = nextStarted(2000);
        assertEquals("com.tencent.mm", wx.getComponent().getPackageName());
        assertEquals("moments", 1, wx.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
        assertTrue(wx.getStringExtra("_wxobject_identifier_").endsWith("WXImageObject"));
    }

    @Test
    public void theOtherKindsStepPagesStartTheirDevicesWithTheRecipesProgram() throws Exception {
        UiSupport.main(0);
        // Device ids and recipe ids pair up by index: recipe 9 runs on the first device, recipe 7
        // on the oven, and so on.
        String[] dids = {"sim.tokit.cooker.tk4001", "sim.tokit.oven.tk32pro1", "sim.tokit.cooker.tk20l01",
                "sim.tokit.oven.tk12l01", "sim.tokit.pre_cooker.tkih1"};
        int[] recipes = {9, 7, 10, 4, 5};
        AppTestSupport.bindDevices(dids);
        for (int i = 0; i < recipes.length; i++) {
            RecipeActivity r = recipe(recipes[i]);
            r.findViewById(R.id.ih_start_cooking).performClick();
            AppTestSupport.settle(300);
            RecyclerView steps = r.findViewById(R.id.rv_gif_recipe);
            View start = null;
            // Pages are checked in order until one shows a visible start button, under either of
            // its two ids. The first page found wins.
            for (int p = 0; start == null && p < steps.getAdapter().getItemCount(); p++) {
                View page = page(r, p);
                for (int id : new int[]{R.id.tv_btn_start, R.id.tv_start_cook})
                    if (page.findViewById(id) != null && page.findViewById(id).getVisibility() == View.VISIBLE) start = page.findViewById(id);
            }
            assertTrue("a start button on recipe " + recipes[i], start != null);
            start.performClick();
            AppTestSupport.settle(300);
            PopupWindow options = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            // Some devices show an options popup after the start. When one is showing, whichever
            // start button it contains is tapped.
            if (options != null && options.isShowing())
                for (int id : new int[]{R.id.tv_btn_start, R.id.tv_start})
                    if (options.getContentView().findViewById(id) != null) options.getContentView().findViewById(id).performClick();
            String did = dids[i];
            // The device's menu must contain the recipe id as eight lowercase hex digits, for
            // example 10 gives "0000000a".
            String menuId = String.format("%08x", recipes[i]);
            assertTrue("recipe " + recipes[i] + " on " + did, waitUntil(() -> {
                try {
                    return prop(did, "menu").contains(menuId);
                } catch (Exception e) {
                    return false;
                }
            }, 5000));
            if (did.contains("tk32pro")) {
                // the preheat step starts the cook; the bake step after it runs the program's 40 minutes
                View bake = page(r, 3);
                // Either 39 or 40 minutes is accepted, so a clock that has ticked once still
                // passes.
                assertTrue("the bake step follows the cook", waitUntil(() -> "烹饪中".equals(text(bake.findViewById(R.id.tv_state)))
                        && text(bake.findViewById(R.id.tv_time)).matches("00:(39|40):.."), 5000));
                assertTrue(text(bake.findViewById(R.id.tv_content)).endsWith("放入烤箱烘烤"));
            }
            if (did.contains("pre_cooker")) {
                View cooking = page(r, 1);
                assertTrue("the cooking step follows the cook", waitUntil(() ->
                        "停止烹饪".equals(text(cooking.findViewById(R.id.tv_start_cook))), 5000));
            }
            // Each recipe page is finished before the next recipe opens.
            r.finish();
        }
        // Checked after the loop, on the device recipe 4 was started on.
        assertTrue("recipe 4 steams its 12 minutes", prop(dids[3], "phase_time").matches("000[bc].."));
    }

    @Test
    public void aSmallOvenRecipeStopsAtItsDoorStepUntilSkipped() throws Exception {
        String oven = "sim.tokit.oven.tk12l01";
        // Starts recipe 4 from step 1 on the small oven.
        RecipeActivity r = startedAt(4, 1, oven);
        // the step page is taken off and put back (as the back stack does) and still follows the oven
        FragmentManager fragments = r.getSupportFragmentManager();
        // Detaching and reattaching the step fragment, each committed at once, must leave the page
        // still following the oven.
        fragments.beginTransaction().detach(fragments.findFragmentById(R.id.ih_fl_ct)).commitNow();
        fragments.beginTransaction().attach(fragments.findFragmentById(R.id.ih_fl_ct)).commitNow();
        assertTrue(waitUntil(() -> prop(oven, "menu").contains("00000004"), 5000));
        String program = prop(oven, "get_step_cookdata");
        // The door stop is bit 0x20 of the hex byte at chars 14 and 15, read the same way as the
        // weighing flag above.
        assertEquals("asks for the door stop", 0x20, Integer.parseInt(program.substring(14, 16), 16) & 0x20);
        // the same program in 12 seconds instead of 12 minutes, so its halfway door stop comes soon
        rpc(oven, "set_start", NameProfile.toHexName("清蒸鲈鱼"), program.substring(0, 16) + "0000" + program.substring(20, 40) + "0c" + program.substring(42));
        View door = page(r, 2);
        // The door step shows its skip button and the open-door state. Skipping moves cooking to
        // step 3, with the oven's Phase at "3".
        assertTrue("the door step", waitUntil(() -> door.findViewById(R.id.tv_skip).isShown()
                && "请开箱门操作".equals(text(door.findViewById(R.id.tv_state))), 10000));
        door.findViewById(R.id.tv_skip).performClick();
        View steam = page(r, 3);
        assertTrue("steaming again on the step after it", waitUntil(() -> steam.findViewById(R.id.tv_state).isShown()
                && "烹饪中".equals(text(steam.findViewById(R.id.tv_state))), 4000));
        assertEquals("3", prop(oven, "Phase"));
    }

    @Test
    public void aRecipesDetailArrivingAfterThePageWentToTheBackgroundIsShown() {
        AppTestSupport.server();
        // The preload must come before the interceptor is installed, or the plug-in's start would
        // replace the client that holds it.
        RePlugin.preload("com.fenlalia.plugin"); // the plug-in's start sets up the HTTP client afresh
        // the server's replies are held back until the page is in the background
        Semaphore replies = new Semaphore(0);
        // Each request waits for a permit and puts it back at once. A single release() below
        // therefore lets every request through, the held ones and all later ones.
        OkGo.getInstance().setOkHttpClient(OkGo.getInstance().getOkHttpClient().newBuilder().addInterceptor(chain -> {
            replies.acquireUninterruptibly();
            replies.release();
            return chain.proceed(chain.request());
        }).build());
        PluginNavigation.startRecipeActity(RuntimeEnvironment.getApplication(), 1);
        ActivityController<RecipeActivity> page = Robolectric.buildActivity(RecipeActivity.class, nextStarted(2000)).setup();
        // The page is paused, its state saved and then stopped before any reply arrives. The title
        // must still fill once the replies go through.
        page.pause().saveInstanceState(new Bundle()).stop();
        replies.release();
        assertTrue(waitUntil(() -> "红烧肉".equals(text(page.get().findViewById(R.id.tv_title))), 5000));
    }

    // ---- rules ----

    @Test
    public void aGuestIsSentToLoginToCollectOrCookAndTheTipsShowOnlyOnce() {
        // The server is set up with no sign-in, so the user is a guest.
        AppTestSupport.server();
        RecipeActivity r = recipe(1);
        // The tips come in order: the ingredients tip first, then the start tip. Each one is
        // dismissed by an ACTION_DOWN on its own view.
        assertTrue("the ingredients tip", waitUntil(() -> popup() != null
                && popup().findViewById(R.id.fl_recipe_popup_food_material_tip) != null, 2000));
        View tip = popup();
        tip.findViewById(R.id.fl_recipe_popup_food_material_tip).dispatchTouchEvent(
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue("then the start tip", waitUntil(() -> popup().findViewById(R.id.fl_recipe_popup_start_cook_tip) != null, 3000));
        popup().findViewById(R.id.fl_recipe_popup_start_cook_tip).dispatchTouchEvent(
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        AppTestSupport.settle(800);

        // Collecting sends a guest to LoginActivity with source "tourist", and so does starting a
        // cook step.
        r.findViewById(R.id.iv_collect_icon).performClick();
        Intent login = nextStarted(1000);
        assertEquals("com.fenlalia.app.ui.login.LoginActivity", login.getComponent().getClassName());
        assertEquals("tourist", login.getStringExtra("source"));
        r.findViewById(R.id.ih_start_cooking).performClick();
        AppTestSupport.settle(300);
        page(r, 2).findViewById(R.id.tv_btn_start).performClick();
        assertEquals("com.fenlalia.app.ui.login.LoginActivity", nextStarted(1000).getComponent().getClassName());

        // If the second visit showed a tip, the latest popup would be a new view. Seeing the same
        // view proves no tip was shown.
        View lastTip = popup();
        recipe(1);
        AppTestSupport.settle(800);
        assertTrue("no tips on the next visit", popup() == lastTip);
    }

    @Test
    public void aRecipeLeftBeforeItsIngredientsTipShowsNoTip() {
        AppTestSupport.server();
        // Leaving right away must stop the tip from showing later over the closed page.
        recipe(1).onBackPressed();
        AppTestSupport.settle(800);
        assertTrue("no tip over the closed page", popup() == null);
    }

    @Test
    public void aFavouriteTakenDownIsNotOpenedButDroppedAndItsPageShowsAnError() {
        UiSupport.main(0);
        RecyclerView favourites = myList(1, R.id.rv_collect);
        assertTrue(UiSupport.rows(favourites, 3));
        // Tapping the taken-down favourite opens a popup instead of the recipe. Cancel drops the
        // row, here and on the server, as a freshly built My tab shows.
        View down = row(favourites, 1);
        assertEquals("黄油曲奇", text(down.findViewById(R.id.tv_recipe_name)));
        UiSupport.tap(down);
        UiSupport.tap(popup().findViewById(R.id.tv_cancel));
        assertTrue(UiSupport.rows(favourites, 2));
        assertTrue("dropped on the server too", UiSupport.rows(myList(1, R.id.rv_collect), 2));

        // Recipe 11 is started directly rather than through the recipe helper, because its page
        // shows the error view and keeps an empty title.
        PluginNavigation.startRecipeActity(RuntimeEnvironment.getApplication(), 11);
        RecipeActivity r = start(nextStarted(2000));
        assertTrue("the error and its retry", waitUntil(() -> r.findViewById(R.id.ll_loadingError).getVisibility() == View.VISIBLE, 5000));
        assertEquals("", text(r.findViewById(R.id.tv_title)));
    }
}
