/*
 * Drives the app's share flows under Robolectric and checks the intent that the WeChat SDK starts.
 * Three sources are covered: a recipe's share sheet, the Discover feed's weekly cooking card, and
 * a work opened from the My tab. Each test taps a share row and reads the next started activity
 * through toWeChat. That intent's extras carry the page URL, the title and the message scene.
 * Scene 0 is expected from the chat rows and scene 1 from the Moments rows, so that extra alone
 * tells the two targets apart.
 */
package com.fenlalia.app;

import static com.fenlalia.app.AppTestSupport.waitUntil;
import static com.fenlalia.app.UiSupport.open;
import static com.fenlalia.app.UiSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fenlalia.app.adapter.DiscoverAdapter;
import com.fenlalia.app.ui.OpusDetailActivity;
import com.fenlalia.app.ui.ShareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Sharing a recipe or a work to WeChat (the served SDK). */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /** What the WeChat SDK hands to WeChat: the message goes to its entry screen as extras. */
    private static Intent toWeChat() {
        // Polls up to 2 s for the next started activity. If no share reached WeChat, the result is
        // null and the getComponent call fails the test.
        Intent wx = AppTestSupport.nextStarted(2000);
        assertEquals("com.tencent.mm", wx.getComponent().getPackageName());
        return wx;
    }

    /** The share sheet the recipe page opens by component name with the recipe's id, title and text. */
    private static ShareActivity recipeShare() {
        // The component is set by class name, the way the recipe page opens the sheet. Id 1 is the
        // value that must reappear as the id query of the expected share URL.
        Intent share = new Intent().setClassName(RuntimeEnvironment.getApplication(), ShareActivity.class.getName())
                .putExtra("id", 1).putExtra("title", "红烧肉").putExtra("describe", "肥而不腻");
        // setup drives the sheet through create, start and resume, so its rows are laid out and
        // clickable when returned.
        return Robolectric.buildActivity(ShareActivity.class, share).setup().get();
    }

    @Test
    public void aRecipeGoesToAWeChatChatOrMoments() {
        // Only the side effects are needed here: the server is started and the seed user is logged
        // in. The returned main screen is not used.
        UiSupport.main(0);
        // tap dispatches a down and an up touch event rather than performClick, because the row
        // reacts to touches.
        tap(recipeShare().findViewById(R.id.ll_send_wechat));
        Intent chat = toWeChat();
        assertEquals("https://img.share-site.example/app/html/share/recipe.html?id=1",
                chat.getStringExtra("_wxwebpageobject_webpageUrl"));
        assertEquals("红烧肉", chat.getStringExtra("_wxobject_title"));
        assertEquals(0, chat.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
        // A fresh sheet is built for the second row, and its message must carry scene 1.
        tap(recipeShare().findViewById(R.id.ll_send_parent));
        assertEquals(1, toWeChat().getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
    }

    @Test
    public void theWeeklyCookingCardGoesAsAPictureOnceWeChatIsInstalled() {
        // card waits for the feed to fill, then scrolls to the first item whose view type is
        // TYPE_HISTORY.
        View card = UiSupport.card(UiSupport.main(0).findViewById(R.id.rv_discover), DiscoverAdapter.TYPE_HISTORY);
        assertEquals("the seed's cooks are from March 2024", "本周烹饪0次，共0分钟，超过了0%的用户",
                ((TextView) card.findViewById(R.id.tv_history_content)).getText().toString());
        tap(card.findViewById(R.id.share_wechat));
        // With no com.tencent.mm package installed, the tap only shows a toast. The short 200 ms
        // wait then confirms that nothing was started.
        assertEquals("您还没有安装微信", AppTestSupport.toast());
        assertNull(AppTestSupport.nextStarted(200));

        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // The app's install check sees this entry in the shadow package manager. The same card is
        // then tapped again without being rebuilt.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        tap(card.findViewById(R.id.share_parent));
        Intent moments = toWeChat();
        assertEquals(1, moments.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
        // The identifier extra ends with the image object's class name, so the card goes out as a
        // picture and not as a web page.
        assertTrue(moments.getStringExtra("_wxobject_identifier_").endsWith("WXImageObject"));
    }

    @Test
    public void aWorkFromTheMyTabGoesToWeChat() {
        ViewPager pager = UiSupport.main(3).findViewById(R.id.fl_content);
        View my = ((FragmentPagerAdapter) pager.getAdapter()).getItem(3).getView();
        ((TabLayout) my.findViewById(R.id.tl_tab)).getTabAt(2).select();
        RecyclerView works = my.findViewById(R.id.rv_opus);
        // rows waits for exactly 4 items in the opus list.
        assertTrue(UiSupport.rows(works, 4));
        waitUntil(() -> works.findViewHolderForAdapterPosition(0) != null, 2000);
        works.findViewHolderForAdapterPosition(0).itemView.performClick();

        // open passes over any other activity started before the detail screen.
        OpusDetailActivity detail = open(OpusDetailActivity.class);
        assertTrue(waitUntil(() -> detail.findViewById(R.id.ll_share) != null, 3000));
        detail.findViewById(R.id.ll_share).performClick();
        // The share button shows a popup. Its content view reuses the ll_send_wechat row id of the
        // share sheet.
        tap(UiSupport.popup().getContentView().findViewById(R.id.ll_send_wechat));
        Intent chat = toWeChat();
        // Id 8 is the first work in the list. It is also the id in the opus page URL.
        assertEquals("https://img.share.example/tokit/html/share/opus.html?id=8",
                chat.getStringExtra("_wxwebpageobject_webpageUrl"));
        assertEquals("烤糊的饼干", chat.getStringExtra("_wxobject_title"));
    }
}
