/*
 * Robolectric tests that drive the search flow through the real screens. Tapping the search box on
 * main page 0 opens SearchActivity. Submitting a word or tapping a hot word opens
 * SearchResultActivity, and clicking the result's title leads back to a fresh search page with its
 * history. search() and results() locate the screens and the recipe list behind a tab, while
 * UiSupport and AppTestSupport open screens, wait and count rows. Two tests take other paths: one
 * reaches results from a device on the More screen, and one fails the topics request with an
 * OkHttp interceptor.
 */
package com.fenlalia.app;

import static com.fenlalia.app.AppTestSupport.waitUntil;
import static com.fenlalia.app.UiSupport.open;
import static com.fenlalia.app.UiSupport.rows;
import static com.fenlalia.app.UiSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.fenlalia.app.ui.MoreActivity;
import com.fenlalia.app.ui.SearchActivity;
import com.fenlalia.app.ui.SearchResultActivity;
import com.lzy.okgo.OkGo;
import com.qihoo360.replugin.RePlugin;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Search: hot words, results per device with the topics, the kept history, a device of the More page, an empty search. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * Taps the search box on main page 0 and returns the SearchActivity that this tap starts.
     */
    private static SearchActivity search() {
        tap(UiSupport.main(0).findViewById(R.id.tv_search));
        return open(SearchActivity.class);
    }

    /** The recipe rows the result page shows on the tab of that title (without the load-more footer). */
    private static RecyclerView results(SearchResultActivity result, String title) {
        TabLayout tabs = result.findViewById(R.id.tab);
        ViewPager pages = result.findViewById(R.id.vp_content);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Tabs are matched on the text of their custom views, so the title must equal the
            // label exactly.
            if (title.equals(((TextView) tabs.getTabAt(i).getCustomView()).getText().toString())) {
                tabs.getTabAt(i).select();
                // The page's fragment is taken from the pager adapter at the same index as the
                // tab, so tab order and page order must line up.
                return ((FragmentStatePagerAdapter) pages.getAdapter()).getItem(i).getView()
                        .findViewById(R.id.rv_recipe_list);
            }
        }
        // An unknown title fails the test here instead of returning null.
        throw new AssertionError("no tab " + title);
    }

    @Test
    public void aWordFindsRecipesPerDeviceAndTopicsAndIsKept() {
        SearchActivity search = search();
        EditText text = search.findViewById(R.id.et_search_text);
        text.setText("红烧");
        // Sending IME_ACTION_SEARCH to the field runs the same handler as the keyboard's search
        // key.
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        SearchResultActivity result = open(SearchResultActivity.class);
        // The search page must be finishing once the results open.
        assertTrue(search.isFinishing());
        // Seven tabs means the 全部 tab plus six device groups in the test data.
        assertEquals("全部 and one tab per device group", 7, ((TabLayout) result.findViewById(R.id.tab)).getTabCount());
        assertTrue("topics", rows(result.findViewById(R.id.rv_search_subject), 1));
        assertTrue("all devices", rows(results(result, "全部"), 2));
        assertTrue("the hob's recipes", rows(results(result, "热敏炉"), 2));
        assertTrue("nothing for the oven", rows(results(result, "烤箱"), 1));

        // Clicking the title on the result page opens a new SearchActivity, where the word just
        // searched must appear in the recent list with the delete control shown.
        result.findViewById(R.id.search_name).performClick();
        SearchActivity again = open(SearchActivity.class);
        RecyclerView lately = again.findViewById(R.id.rv_lately_search);
        assertTrue(rows(lately, 1));
        assertEquals(View.VISIBLE, again.findViewById(R.id.tv_delete_history).getVisibility());
    }

    @Test
    public void hotWordsSearchAndTheHistoryIsClearedOnConfirm() {
        SearchActivity search = search();
        RecyclerView hot = search.findViewById(R.id.rv_hot_search);
        assertTrue("hot words", rows(hot, 5));
        // The hot list binds later than the screen opens, so the test waits for the holder at
        // position 1; tapping it must search for 蛋糕.
        waitUntil(() -> hot.findViewHolderForAdapterPosition(1) != null, 2000);
        tap(hot.findViewHolderForAdapterPosition(1).itemView);
        SearchResultActivity result = open(SearchResultActivity.class);
        assertEquals("蛋糕", ((TextView) result.findViewById(R.id.search_name)).getText().toString());
        assertTrue(rows(results(result, "烤箱"), 2));

        result.findViewById(R.id.search_name).performClick();
        SearchActivity again = open(SearchActivity.class);
        RecyclerView lately = again.findViewById(R.id.rv_lately_search);
        // The history count is polled because it may not be bound as soon as the screen opens.
        assertTrue(waitUntil(() -> lately.getAdapter().getItemCount() >= 1, 2000));
        tap(again.findViewById(R.id.tv_delete_history));
        // Confirming in the popup must empty the list and hide the delete control.
        tap(UiSupport.popup().getContentView().findViewById(R.id.tv_submit));
        assertTrue(rows(lately, 0));
        assertEquals(View.GONE, again.findViewById(R.id.tv_delete_history).getVisibility());
    }

    @Test
    public void aDeviceOfTheMorePageFindsItsKindsRecipesThatOpen() {
        MoreActivity more = AppTestSupport.start(new Intent(RuntimeEnvironment.getApplication(), MoreActivity.class));
        RecyclerView sections = more.findViewById(R.id.rv_more);
        assertTrue(waitUntil(() -> sections.findViewHolderForAdapterPosition(0) != null, 5000));
        // Section 0 holds the device row and section 1 the scene row.
        RecyclerView devices = sections.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rv_device);
        assertTrue(waitUntil(() -> devices.getChildCount() > 0, 2000));
        RecyclerView scenes = sections.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.rv_more_scene);
        // These left edges of the first children are recorded so they can be compared after the
        // rows are bound a second time.
        int deviceEdge = devices.getChildAt(0).getLeft(), sceneEdge = scenes.getChildAt(0).getLeft();
        sections.smoothScrollToPosition(5); // down past the topics and back: both rows are bound again
        AppTestSupport.settle(1000);
        sections.smoothScrollToPosition(0);
        AppTestSupport.settle(1000);
        // Equal edges show that rebinding the rows leaves their spacing unchanged.
        assertEquals("the devices' spacing", deviceEdge, devices.getChildAt(0).getLeft());
        assertEquals("the scenes' spacing", sceneEdge, scenes.getChildAt(0).getLeft());
        tap(devices.getChildAt(0));
        SearchResultActivity result = open(SearchResultActivity.class);
        assertEquals("热敏炉 Pro", ((TextView) result.findViewById(R.id.search_name)).getText().toString());
        RecyclerView recipes = results(result, "全部");
        assertTrue("the hob's four recipes", rows(recipes, 5));

        assertTrue(waitUntil(() -> recipes.findViewHolderForAdapterPosition(1) != null, 2000));
        tap(recipes.findViewHolderForAdapterPosition(1).itemView);
        // nextStarted waits up to 2000 ms for the intent the tap started, and the test starts that
        // activity itself to read its title.
        TextView title = AppTestSupport.start(AppTestSupport.nextStarted(2000)).findViewById(R.id.tv_title);
        // The tapped row is adapter position 1, which must load the recipe titled 番茄炒蛋.
        assertTrue("the second, 番茄炒蛋, loads", waitUntil(() -> "番茄炒蛋".equals(title.getText().toString()), 5000));
    }

    @Test
    public void anEmptySearchIsRefused() {
        SearchActivity search = search();
        EditText text = search.findViewById(R.id.et_search_text);
        // Text made only of spaces must count as empty input.
        text.setText("   ");
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_input_text),
                AppTestSupport.toast());
        // No activity may start within 300 ms, and the search page must stay open.
        assertNull(AppTestSupport.nextStarted(300));
        assertTrue(!search.isFinishing());
    }

    @Test
    public void topicsThatFailToLoadAreToldOf() {
        AppTestSupport.server();
        RePlugin.preload("com.fenlalia.plugin"); // the plug-in's start sets up the HTTP client afresh
        // the network drops the topics' request
        OkGo.getInstance().setOkHttpClient(OkGo.getInstance().getOkHttpClient().newBuilder().addInterceptor(chain -> {
            // Only paths ending in specialTopic/search fail, and every other request proceeds.
            // Throwing IOException makes that call fail as a network error.
            if (chain.request().url().encodedPath().endsWith("specialTopic/search")) {
                throw new IOException("no network");
            }
            return chain.proceed(chain.request());
        }).build());
        // The result page is started directly with only the search_name extra.
        AppTestSupport.start(new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class).putExtra("search_name", "红烧"));
        String told = RuntimeEnvironment.getApplication().getString(R.string.toast_2);
        // The failure toast is polled for up to 3 s because it comes from an asynchronous request.
        assertTrue(waitUntil(() -> told.equals(AppTestSupport.toast()), 3000));
    }
}
