package tokit.epcooker;

import static com.fenlalia.app.AppTestSupport.nextStarted;
import static com.fenlalia.app.AppTestSupport.start;
import static com.fenlalia.app.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenlalia.app.AppTestSupport;
import com.fenlalia.app.R;
import com.fenlalia.app.manager.TokitUserManager;
import com.fenlalia.app.ui.MainActivity;
import com.fenlalia.app.ui.OpusDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The pressure cooker: its plug-in screens, and the function cards of works cooked with it. */
@RunWith(RobolectricTestRunner.class)
public class PressureCookerTest {

    @Before
    public void logIn() {
        AppTestSupport.server();
        final boolean[] done = {false};
        TokitUserManager.getInstance().loginTokit(AppTestSupport.MOBILE, "", AppTestSupport.PASSWORD,
                new TokitUserManager.UserCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        done[0] = true;
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        throw new AssertionError(code + " " + message);
                    }
                });
        assertTrue(waitUntil(() -> done[0], 5000));
    }

    /** My tab, my works: a work's function line opens the card of the function it was cooked with. */
    @Test
    public void aWorkShowsTheOfficialOrCustomFunctionItWasCookedWith() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager tabs = main.findViewById(R.id.fl_content);
        tabs.setCurrentItem(3);
        Fragment my = ((FragmentPagerAdapter) tabs.getAdapter()).getItem(3);
        ViewPager mine = my.getView().findViewById(R.id.vp_my_content);
        mine.setCurrentItem(2);
        RecyclerView works = my.getView().findViewById(R.id.rv_opus);
        assertTrue("my works", waitUntil(() -> works.getAdapter() != null && works.getAdapter().getItemCount() >= 5, 5000));

        assertEquals("炖排骨", card(works, "周末排骨汤", R.id.tv_custom_name));
        assertEquals("IH电压力煲", textOf(R.id.tv_device_name));
        assertEquals("软烂脱骨", textOf(R.id.tv_content));

        assertEquals("软烂排骨", card(works, "自己调的软烂排骨", R.id.tv_custom_name));
        assertEquals("电压力煲自定义功能", textOf(R.id.tv_device_name));
    }

    /** Opens the work with that title and taps its function line; the popup's text once it arrives. */
    private static String card(RecyclerView works, String title, int id) {
        View item = null;
        for (int i = 0; item == null && i < works.getAdapter().getItemCount(); i++) {
            works.scrollToPosition(i);
            AppTestSupport.settle(100);
            RecyclerView.ViewHolder vh = works.findViewHolderForAdapterPosition(i);
            TextView name = vh == null ? null : vh.itemView.findViewById(R.id.tv_opus_title);
            if (name != null && title.contentEquals(name.getText())) {
                item = vh.itemView;
            }
        }
        item.performClick();
        OpusDetailActivity detail = start(nextStarted(3000));
        RecyclerView rows = detail.findViewById(R.id.rv_opus_detail);
        assertTrue(waitUntil(() -> rows.getChildCount() > 0, 3000));
        rows.getChildAt(0).findViewById(R.id.tv_recipe).performClick();
        assertTrue("the card fills in", waitUntil(() -> !textOf(id).isEmpty(), 5000));
        return textOf(id);
    }

    private static String textOf(int id) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return ((TextView) popup.getContentView().findViewById(id)).getText().toString();
    }
}
