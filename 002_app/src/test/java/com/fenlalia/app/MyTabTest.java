/*
 * Robolectric tests of the My tab, the main screen's page 3: its header and works list, the
 * message screens reached from its message button, and the notification switches under settings.
 * Screens are opened and returned to through the UiSupport helpers, and asynchronous loads are
 * polled with waitUntil. The two local helpers read a TextView by id and fetch a RecyclerView row
 * once it is bound.
 */
package com.fenlalia.app;

import static com.fenlalia.app.AppTestSupport.waitUntil;
import static com.fenlalia.app.UiSupport.comeBack;
import static com.fenlalia.app.UiSupport.open;
import static com.fenlalia.app.UiSupport.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fenlalia.app.bean.OpusIntentInfo;
import com.fenlalia.app.service.AppService;
import com.fenlalia.app.ui.AddAddressActivity;
import com.fenlalia.app.ui.MainActivity;
import com.fenlalia.app.ui.NewsActivity;
import com.fenlalia.app.ui.OpusDetailActivity;
import com.fenlalia.app.ui.RecipeCommentPopActivity;
import com.fenlalia.app.ui.SettingActivity;
import com.fenlalia.app.ui.SubNotifActivity;
import com.fenlalia.app.ui.SystemMessageDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The My tab: its header and lists, the messages and the notification switches. */
@RunWith(RobolectricTestRunner.class)
public class MyTabTest {

    private static String text(View row, int id) {
        // Casts without a check, so the id must belong to a TextView.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static View row(RecyclerView list, int position) {
        // The wait's result is ignored: if the row never binds within 2 s, the next line throws a
        // NullPointerException.
        waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void theHeaderAndTheWorksTabAPushClickSelects() {
        UiSupport.main(3);
        // fragment 3 picks the My tab and fragment_chlid 2 picks its third inner tab, 作品.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("fragment", 3).putExtra("fragment_chlid", 2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, push).setup().get();
        ViewPager pager = main.findViewById(R.id.fl_content);
        View my = ((FragmentPagerAdapter) pager.getAdapter()).getItem(3).getView();
        assertTrue(waitUntil(() -> "小厨当家".equals(text(my, R.id.tv_name)), 5000));
        // The header has to show the user's name, and the pager must sit on tab 3.
        assertEquals(3, pager.getCurrentItem());

        TabLayout tabs = my.findViewById(R.id.tl_tab);
        assertEquals(3, tabs.getTabCount());
        assertEquals("作品", ((TextView) tabs.getTabAt(2).getCustomView()).getText().toString());
        assertTrue(waitUntil(() -> tabs.getSelectedTabPosition() == 2, 2000));
        assertTrue("the user's three works", rows(my.findViewById(R.id.rv_opus), 4));

        // The unread dot is only expected after AppService has been created.
        Robolectric.buildService(AppService.class).create();
        assertTrue("unread messages", waitUntil(() -> my.findViewById(R.id.iv_read).getVisibility() == View.VISIBLE, 5000));
    }

    @Test
    public void aPrizeMessageIsReadAndConfirmedWithTheAddress() {
        UiSupport.main(3).findViewById(R.id.iv_btn_msg).performClick();
        NewsActivity news = open(NewsActivity.class);
        RecyclerView list = news.findViewById(R.id.rv_sys_news);
        assertTrue("three messages for this user", rows(list, 4));
        View prize = row(list, 0);
        assertEquals("恭喜你获奖啦", text(prize, R.id.tv_title));
        // Row 0 is the new prize message and row 2 the expired prize message.
        assertEquals("expired prize last", "获奖通知", text(row(list, 2), R.id.tv_title));
        prize.performClick();

        SystemMessageDetail detail = open(SystemMessageDetail.class);
        assertTrue(waitUntil(() -> text(detail.getWindow().getDecorView(), R.id.tv_content).contains("精美礼品"), 5000));
        assertEquals("晒出你的拿手菜", text(detail.getWindow().getDecorView(), R.id.tv_action_title));
        // The address step runs only when the add-address panel is shown. Either way the detail
        // then has to show the confirm-address panel.
        if (detail.findViewById(R.id.ll_add_address).getVisibility() == View.VISIBLE) {
            detail.findViewById(R.id.tv_add_address).performClick();
            AddAddressActivity add = open(AddAddressActivity.class);
            // The address form is filled through SettingsTest's helper.
            SettingsTest.fillAddress(add, "王小厨", "13800138000", "深圳市", "南山区");
            add.findViewById(R.id.tv_btn_finish).performClick();
            assertTrue(waitUntil(add::isFinishing, 5000));
            comeBack(detail);
        }
        assertTrue(waitUntil(() -> detail.findViewById(R.id.ll_confirm_address).getVisibility() == View.VISIBLE, 5000));
        detail.findViewById(R.id.tv_confirm).performClick();
        // Once confirmed, the time line reads the already_confirm string and the confirm button is
        // hidden.
        assertTrue(waitUntil(() -> detail.getString(R.string.already_confirm)
                .equals(text(detail.getWindow().getDecorView(), R.id.tv_confirm_time2)), 5000));
        assertEquals(View.GONE, detail.findViewById(R.id.tv_confirm).getVisibility());

        comeBack(news);
        // Back in the list, row 0's unread dot is gone once the message has been opened.
        assertEquals("read after opening", View.GONE, row(list, 0).findViewById(R.id.iv_read).getVisibility());
    }

    @Test
    public void commentsOnMyWorkAndRepliesToMeOpenTheirPlaces() {
        UiSupport.main(3).findViewById(R.id.iv_btn_msg).performClick();
        NewsActivity news = open(NewsActivity.class);
        ((TabLayout) news.findViewById(R.id.tl_tab)).getTabAt(1).select();
        AppTestSupport.settle(100);
        RecyclerView list = news.findViewById(R.id.rv_sys_news);
        assertTrue(rows(list, 3));
        View onMyWork = row(list, 0);
        assertEquals("看起来很好吃！", text(onMyWork, R.id.tv_content));
        assertEquals("小火炖一小时就好", text(row(list, 1), R.id.tv_content));

        onMyWork.performClick();
        Intent comments = AppTestSupport.nextStarted(2000);
        assertEquals(RecipeCommentPopActivity.class.getName(), comments.getComponent().getClassName());
        // A click on the row opens the comments for work 6, with comment type "1".
        assertEquals(6, comments.getIntExtra("businessId", 0));
        assertEquals("1", comments.getStringExtra("commentType"));

        // The picture in the same row opens work 6 itself.
        onMyWork.findViewById(R.id.iv_pic).performClick();
        Intent work = AppTestSupport.nextStarted(2000);
        assertEquals(OpusDetailActivity.class.getName(), work.getComponent().getClassName());
        assertEquals(6, ((OpusIntentInfo) work.getParcelableExtra("OpusIntentInfo")).opusId);
    }

    @Test
    public void aNotificationSwitchIsKeptOnTheServerAndRefusedWhileNotificationsAreOff() {
        UiSupport.main(3).findViewById(R.id.iv_btn_setting).performClick();
        open(SettingActivity.class).findViewById(R.id.ll_msg).performClick();
        SubNotifActivity notif = open(SubNotifActivity.class);
        CheckBox cook = notif.findViewById(R.id.cb_cook);
        // The cook switch starts checked once the server settings load.
        assertTrue(waitUntil(cook::isChecked, 5000));
        cook.performClick();
        // The settle gives the change time to reach the server before a fresh screen reads it
        // back.
        AppTestSupport.settle(500);

        Intent again = new Intent(notif, SubNotifActivity.class);
        SubNotifActivity reopened = Robolectric.buildActivity(SubNotifActivity.class, again).setup().get();
        CheckBox active = reopened.findViewById(R.id.cb_active);
        // cb_active turning checked shows the reopened screen has loaded the server's state; only
        // then is cook expected to be off.
        assertTrue(waitUntil(active::isChecked, 5000));
        assertTrue("kept off", !((CheckBox) reopened.findViewById(R.id.cb_cook)).isChecked());

        // System notifications are turned off through the shadow NotificationManager.
        org.robolectric.Shadows.shadowOf((android.app.NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        CheckBox cookAgain = reopened.findViewById(R.id.cb_cook);
        cookAgain.performClick();
        // The click is refused: the switch stays off and the notify_enable message is shown as a
        // toast.
        assertTrue("refused", !cookAgain.isChecked());
        assertEquals(reopened.getString(R.string.notify_enable), AppTestSupport.toast());
    }
}
