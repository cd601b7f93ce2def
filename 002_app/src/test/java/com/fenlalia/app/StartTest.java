/*
 * Walks the app's launch flow under Robolectric. On a first start it goes splash, guide, login; a
 * phone-and-password login leads to the main screen; and a guest taps the bottom tabs. Each step
 * is observed through nextStarted, which returns the next activity the app asked to start. The
 * target screen is then built from that intent with start or buildActivity. The guide flag in
 * SPUtils decides whether the splash opens the guide, so the tests that begin past it clear the
 * flag first.
 */
package com.fenlalia.app;

import static com.fenlalia.app.AppTestSupport.MOBILE;
import static com.fenlalia.app.AppTestSupport.PASSWORD;
import static com.fenlalia.app.AppTestSupport.nextStarted;
import static com.fenlalia.app.AppTestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.fenlalia.app.ui.GuideActivity;
import com.fenlalia.app.ui.MainActivity;
import com.fenlalia.app.ui.SplashActivity;
import com.fenlalia.app.ui.login.LoginActivity;
import com.fenlalia.app.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start: splash, guide, login, and the later start straight to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        // The server is started before every test, so the login and the splash's later routing
        // have a backend to answer them.
        AppTestSupport.server();
    }

    @Test
    public void firstStartShowsTheGuideThenTheLoginScreen() {
        // The guide flag is left untouched here, so the splash treats this as a first start and
        // opens GuideActivity.
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent guide = nextStarted(2000);
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());

        GuideActivity activity = start(guide);
        RecyclerView pages = activity.findViewById(R.id.rv_guide);
        assertTrue(pages.getAdapter().getItemCount() > 0);
        // Settling lets the guide's list lay out. Without it, findViewHolderForAdapterPosition(0)
        // could return null before the skip button is clicked.
        AppTestSupport.settle(300);
        pages.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_skip).performClick();

        Intent login = nextStarted(5000);
        assertNotNull("the guide opens a screen", login);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    }

    @Test
    public void loginWithPhoneAndPasswordReachesMainAndALaterStartGoesThere() {
        // With the guide flag false, the splash skips the guide. The final check of this test
        // relies on that.
        SPUtils.getInstance().putGuideFirst(false);
        LoginActivity login = start(new Intent(org.robolectric.RuntimeEnvironment.getApplication(),
                LoginActivity.class));
        AppTestSupport.settle(200);
        ((EditText) login.findViewById(R.id.ed_mobile)).setText(MOBILE);
        // The password field ed_value exists only after this next step, which is why the following
        // line waits for it.
        login.findViewById(R.id.tv_btn_next).performClick();
        assertTrue("the password step opens",
                AppTestSupport.waitUntil(() -> login.findViewById(R.id.ed_value) != null, 5000));
        ((EditText) login.findViewById(R.id.ed_value)).setText(PASSWORD);
        login.findViewById(R.id.tv_btn_finish).performClick();

        Intent main = nextStarted(5000);
        assertNotNull("logging in opens the main screen", main);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Login finishes itself once it has opened the main screen.
        assertTrue(login.isFinishing());

        // A second splash, now with a stored session, must open MainActivity directly rather than
        // the guide or login.
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent later = nextStarted(5000);
        assertEquals(MainActivity.class.getName(), later.getComponent().getClassName());
    }

    @Test
    public void aGuestBrowsesFromTheStartAndIsSentToLoginForTheKitchenAndMyTabs() {
        SPUtils.getInstance().putGuideFirst(false);
        Robolectric.buildActivity(SplashActivity.class).setup();
        MainActivity main = start(nextStarted(5000));
        // The bottom tab bar is taken as the last child of fl_content's parent. Looking it up by
        // the tl_tab id would also match the My tab's own bar.
        ViewGroup screen = (ViewGroup) main.findViewById(R.id.fl_content).getParent();
        TabLayout tabs = (TabLayout) screen.getChildAt(screen.getChildCount() - 1); // the My tab has a tl_tab too
        // Tabs 1 and 3 each send a guest to login, and the selection stays on tab 0. Tab 2 is open
        // to guests.
        for (int tab : new int[]{1, 3}) {
            // The tap goes to the custom view's parent, the tab's own view, rather than to the
            // custom view.
            UiSupport.tap((View) tabs.getTabAt(tab).getCustomView().getParent());
            assertEquals(LoginActivity.class.getName(), nextStarted(1000).getComponent().getClassName());
        }
        assertEquals("not let in", 0, tabs.getSelectedTabPosition());
        UiSupport.tap((View) tabs.getTabAt(2).getCustomView().getParent());
        assertEquals(2, tabs.getSelectedTabPosition());
    }
}
