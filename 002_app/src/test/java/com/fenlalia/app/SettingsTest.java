/*
 * Robolectric tests reach the settings screen through the settings button on main page 3 and walk
 * the screens it opens. They check labels, toasts, stored settings, loaded web page URLs, started
 * intents and the requests recorded by UiSupport.sent(). text() reads a view's text, row() polls a
 * list for the row that shows a given label, and fillAddress() fills the address form through the
 * region popup; row() and fillAddress() are package-visible. Screens are taken with UiSupport.open
 * after a click. Where one screen returns a result to another, the test captures the request
 * intent and hands the result back itself through the shadow's receiveResult.
 */
package com.fenlalia.app;

import static com.fenlalia.app.AppTestSupport.waitUntil;
import static com.fenlalia.app.UiSupport.open;
import static com.fenlalia.app.UiSupport.rows;
import static com.fenlalia.app.UiSupport.tap;
import static com.fenlalia.app.AppTestSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.fenlalia.app.adapter.DiscoverAdapter;
import com.fenlalia.app.manager.TokitUserManager;
import com.fenlalia.app.ui.AddAddressActivity;
import com.fenlalia.app.ui.AddressPopupActivity;
import com.fenlalia.app.ui.ContactUsActivity;
import com.fenlalia.app.ui.DeviceModelListActivity;
import com.fenlalia.app.ui.FAQActivity;
import com.fenlalia.app.ui.FAQDeviceListActivity;
import com.fenlalia.app.ui.NoBarWebViewActivity;
import com.fenlalia.app.ui.SelectLicenseActivity;
import com.fenlalia.app.ui.SelectPhotoActivity;
import com.fenlalia.app.ui.SettingActivity;
import com.fenlalia.app.ui.UserFeedbackActivity;
import com.fenlalia.app.ui.WebViewActivity;
import com.fenlalia.app.ui.login.LoginActivity;
import com.fenlalia.app.utils.SPUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Settings and the screens it opens: cache, Wi-Fi video, licences, contact, log out, address, feedback, FAQ. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Clicks the settings button on main page 3 and returns the SettingActivity that opens.
     */
    private static SettingActivity settings() {
        UiSupport.main(3).findViewById(R.id.iv_btn_setting).performClick();
        return open(SettingActivity.class);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The row of a list that shows that text in the view of that id, waited for. */
    static View row(RecyclerView list, int id, String text) {
        // A one-element array lets the lambda record the row it finds. A later matching child
        // overwrites an earlier one, so the last match wins.
        View[] found = {null};
        // The result of waitUntil is not checked here; the assertion below names the missing text
        // instead.
        waitUntil(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView t = list.getChildAt(i).findViewById(id);
                if (t != null && text.equals(t.getText().toString())) found[0] = list.getChildAt(i);
            }
            return found[0] != null;
        }, 5000);
        assertTrue("no row " + text, found[0] != null);
        return found[0];
    }

    /** Fills the address form, choosing 广东省 and the city and district in the region picker. */
    static void fillAddress(AddAddressActivity add, String name, String phone, String city, String district) {
        ((EditText) add.findViewById(R.id.et_address_people)).setText(name);
        ((EditText) add.findViewById(R.id.et_address_phone)).setText(phone);
        // Each click in the region popup is expected to bring up the next level, so province, city
        // and district are picked in order, with row() polling for each.
        add.findViewById(R.id.ll_address).performClick();
        RecyclerView regions = UiSupport.popup().getContentView().findViewById(R.id.rv_address_list);
        for (String place : new String[]{"广东省", city, district}) {
            row(regions, R.id.tv_address_name, place).performClick();
        }
        ((EditText) add.findViewById(R.id.et_all_address)).setText("科技园1号");
    }

    @Test
    public void theCacheIsMeasuredAndClearedAndTheWifiChoiceKept() throws Exception {
        // 5000 zero bytes are written into the cache directory before the settings screen measures
        // it.
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pic.jpg");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[5000]);
        }
        SettingActivity settings = settings();
        assertEquals("当前版本 1.2.1", text(settings, R.id.tv_version));
        // 5000 / 1024 = 4.8828…, so a kilobyte label with two decimals reads 4.88K.
        assertTrue(waitUntil(() -> text(settings, R.id.tv_cache_size).equals("4.88K"), 5000));
        settings.findViewById(R.id.ll_cache_size).performClick();
        // tv_true is the confirm button of the clear-cache popup.
        tap(UiSupport.popup().getContentView().findViewById(R.id.tv_true));
        // After clearing, the label must read 0K, the clear_cache_finish toast must show, and the
        // file must be gone.
        assertTrue(waitUntil(() -> "0K".equals(text(settings, R.id.tv_cache_size)), 5000));
        assertEquals(settings.getString(R.string.clean_cache_finish), toast());
        assertFalse(cached.exists());
        // Clicking again once the cache is empty must show the no_cache toast.
        settings.findViewById(R.id.ll_cache_size).performClick();
        assertEquals(settings.getString(R.string.no_cache), toast());

        CheckBox wifi = settings.findViewById(R.id.cb_wifi_play_video);
        // The stored value is read first so the check holds whichever value was there: one click
        // must flip it.
        boolean before = SPUtils.getInstance().getWIFISetting();
        wifi.performClick();
        assertEquals(!before, SPUtils.getInstance().getWIFISetting());
    }

    @Test
    public void licenceAndContactPagesOpenTheirWebPagesAndTheCall() {
        SettingActivity settings = settings();
        settings.findViewById(R.id.ll_license).performClick();
        open(SelectLicenseActivity.class).findViewById(R.id.ll_terms).performClick();
        WebViewActivity terms = open(WebViewActivity.class);
        assertEquals(terms.getString(R.string.setting_terms), text(terms, R.id.tv_title));
        // The shadow WebView reports the last URL given to it, which must be the terms page.
        assertEquals("https://img.docs.example/subject/832bf9c406b1407c9f22f620c64ae5f2.html",
                shadowOf((WebView) terms.findViewById(R.id.webview)).getLastLoadedUrl());

        settings.findViewById(R.id.ll_contact_us).performClick();
        ContactUsActivity contact = open(ContactUsActivity.class);
        contact.findViewById(R.id.tv_privacy_agreement).performClick();
        WebViewActivity privacy = open(WebViewActivity.class);
        // Only a fixed fragment of the privacy page's URL is checked.
        assertTrue(shadowOf((WebView) privacy.findViewById(R.id.webview)).getLastLoadedUrl().contains("36ebf36a"));
        // Clicking the WeChat label must copy that label's own text to the clipboard.
        contact.findViewById(R.id.tv_wechat).performClick();
        ClipboardManager clip = (ClipboardManager) contact.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(text(contact, R.id.tv_wechat), clip.getPrimaryClip().getItemAt(0).getText().toString());

        contact.findViewById(R.id.tv_call).performClick();
        tap(UiSupport.popup().getContentView().findViewById(R.id.tv_true));
        AppTestSupport.allowAtRequestScreen();
        // After the popup is confirmed, the next started intent must be ACTION_CALL with "tel:"
        // followed by the number shown on the screen.
        Intent call = AppTestSupport.nextStarted(2000);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + text(contact, R.id.tv_call), call.getDataString());
    }

    @Test
    public void aDiscoverAdvertOpensItsPageWithoutABar() {
        RecyclerView feed = UiSupport.main(0).findViewById(R.id.rv_discover);
        // card() finds the feed item of the advert type, and its background image is clicked.
        UiSupport.card(feed, DiscoverAdapter.TYPE_ADVERTISE).findViewById(R.id.iv_advertise_bg).performClick();
        NoBarWebViewActivity page = open(NoBarWebViewActivity.class);
        // The WebView is taken as the first child of the content root, since it is not looked up
        // by an id here.
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/images/ad1_page.png"));
    }

    @Test
    public void loggingOutClosesTheScreensAndOpensLogin() {
        SettingActivity settings = settings();
        settings.findViewById(R.id.tv_logout).performClick();
        // Confirming log-out must open LoginActivity, finish settings, leave the user manager
        // logged out and show the setting_logout toast.
        tap(UiSupport.popup().getContentView().findViewById(R.id.tv_true));
        open(LoginActivity.class);
        assertTrue(settings.isFinishing());
        assertFalse(TokitUserManager.getInstance().isLogin());
        assertEquals(settings.getString(R.string.setting_logout), toast());
    }

    @Test
    public void anAddressIsAddedFromTheRegionsThenEditedAndABadNumberRefused() {
        SettingActivity settings = settings();
        settings.findViewById(R.id.ll_address).performClick();
        AddAddressActivity add = open(AddAddressActivity.class);
        // "12345" is too short to be a phone number, so the first save must be refused.
        fillAddress(add, "李厨", "12345", "广州市", "天河区");
        // Right after picking, the label joins each name with two spaces, including after the
        // last.
        assertEquals("广东省  广州市  天河区  ", text(add, R.id.et_address));
        add.findViewById(R.id.tv_btn_finish).performClick();
        // A refused number shows the check_moble_true toast and keeps the form open.
        assertEquals(add.getString(R.string.check_moble_true), toast());
        assertFalse(add.isFinishing());
        ((EditText) add.findViewById(R.id.et_address_phone)).setText("13912345678");
        add.findViewById(R.id.tv_btn_finish).performClick();
        // With an 11-digit number the save goes through and the form finishes.
        assertTrue(waitUntil(add::isFinishing, 5000));

        settings.findViewById(R.id.ll_address).performClick();
        AddAddressActivity edit = open(AddAddressActivity.class);
        // Reopening loads the saved address, and this time the region label has no trailing
        // spaces.
        assertTrue("kept", waitUntil(() -> "李厨".equals(text(edit, R.id.et_address_people)), 5000));
        assertEquals("广东省  广州市  天河区", text(edit, R.id.et_address));
        edit.findViewById(R.id.ll_address).performClick();
        RecyclerView regions = UiSupport.popup().getContentView().findViewById(R.id.rv_address_list);
        row(regions, R.id.tv_address_name, "广东省").performClick();
        row(regions, R.id.tv_address_name, "深圳市").performClick();
        // Choosing the not_select entry at district level keeps only province and city, as the
        // final label shows.
        row(regions, R.id.tv_address_name, edit.getString(R.string.not_select)).performClick();
        edit.findViewById(R.id.tv_btn_finish).performClick();
        assertTrue(waitUntil(edit::isFinishing, 5000));
        settings.findViewById(R.id.ll_address).performClick();
        AddAddressActivity again = open(AddAddressActivity.class);
        assertTrue(waitUntil(() -> "广东省  深圳市".equals(text(again, R.id.et_address)), 5000));
    }

    @Test
    public void aDeviceScreenChoosesProvinceAndCity() {
        // Main page 3 is opened first; the activity it returns is not used.
        UiSupport.main(3);
        Intent pick = new Intent().setClassName(RuntimeEnvironment.getApplication(), AddressPopupActivity.class.getName());
        // buildActivity(...).setup() takes the popup through create, start and resume without any
        // click.
        AddressPopupActivity popup = Robolectric.buildActivity(AddressPopupActivity.class, pick).setup().get();
        RecyclerView regions = popup.findViewById(R.id.rv_address_list);
        row(regions, R.id.tv_address_name, "浙江省").performClick();
        row(regions, R.id.tv_address_name, "杭州市").performClick();
        // Here the picker ends after the city: it sets RESULT_OK with both names under "data".
        assertEquals(Activity.RESULT_OK, shadowOf(popup).getResultCode());
        assertEquals(Arrays.asList("浙江省", "杭州市"), shadowOf(popup).getResultIntent().getStringArrayListExtra("data"));
    }

    @Test
    public void feedbackWithADeviceModelIsSent() {
        SettingActivity settings = settings();
        // The recorder is taken before submitting so the final count covers the feedback request.
        List<String> sent = UiSupport.sent();
        settings.findViewById(R.id.ll_feedback).performClick();
        UserFeedbackActivity feedback = open(UserFeedbackActivity.class);
        // Finish stays disabled until there is text in the field.
        assertFalse(feedback.findViewById(R.id.tv_btn_finish).isEnabled());
        ((EditText) feedback.findViewById(R.id.ed_str)).setText("煮饭时偶尔断网");
        assertTrue(feedback.findViewById(R.id.tv_btn_finish).isEnabled());

        feedback.findViewById(R.id.tv_select_model).performClick();
        // The startActivityForResult request is captured so the model list's answer can be handed
        // back with it.
        Intent request = shadowOf(feedback).peekNextStartedActivityForResult().intent;
        DeviceModelListActivity models = open(DeviceModelListActivity.class);
        tap(row(models.findViewById(R.id.rv_device_list), R.id.tv_name, "IH电饭煲 4L"));
        assertTrue(models.isFinishing());
        // The result code and intent set by the model list are delivered to the feedback screen by
        // hand.
        shadowOf(feedback).receiveResult(request, shadowOf(models).getResultCode(), shadowOf(models).getResultIntent());
        assertEquals("IH电饭煲 4L", text(feedback, R.id.tv_model_name));
        feedback.findViewById(R.id.tv_btn_finish).performClick();
        assertTrue(waitUntil(feedback::isFinishing, 5000));
        assertEquals(feedback.getString(R.string.feedback_submit_success), toast());

        // Exactly one recorded request must hold both feedback/add and productId 3, the id the
        // chosen model is expected to send. On failure the message prints the whole list.
        assertEquals(sent.toString(), 1, sent.stream().filter(r -> r.contains("feedback/add") && r.contains("\"productId\":3")).count());
    }

    @Test
    public void feedbackPhotosArePickedFromTheGallery() {
        // The read permission is granted up front so the photo picker opens without a permission
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        settings().findViewById(R.id.ll_feedback).performClick();
        UserFeedbackActivity feedback = open(UserFeedbackActivity.class);
        RecyclerView photos = feedback.findViewById(R.id.rv_photo);
        // An empty photo list shows only the add tile.
        assertTrue("the add tile", rows(photos, 1));
        waitUntil(() -> photos.findViewHolderForAdapterPosition(0) != null, 2000);
        photos.findViewHolderForAdapterPosition(0).itemView.performClick();
        android.widget.LinearLayout choices = UiSupport.popup().getContentView().findViewById(R.id.ll_select);
        // The second choice in the popup is expected to open the gallery picker.
        choices.getChildAt(1).performClick();
        Intent gallery = shadowOf(feedback).peekNextStartedActivityForResult().intent;
        assertEquals(SelectPhotoActivity.class.getName(), gallery.getComponent().getClassName());
        // The picker intent must carry 5 under Number_KEY.
        assertEquals(5, gallery.getIntExtra(SelectPhotoActivity.Number_KEY, 0));
        // The file is never written; only its path is returned as the picked photo.
        File pic = new File(RuntimeEnvironment.getApplication().getFilesDir(), "dish.jpg");
        shadowOf(feedback).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("data", new java.util.ArrayList<>(Arrays.asList(pic.getPath()))));
        assertTrue("the photo and the add tile", rows(photos, 2));
        // The delete view belongs to the photo at position 0, and the add tile follows it.
        View delete = photos.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_del);
        delete.performClick();
        delete.performClick(); // a quick second tap on the photo being removed
        // After both taps exactly one row, the add tile, must remain.
        assertTrue("only the add tile", rows(photos, 1));
    }

    @Test
    public void theFaqListsDeviceGroupsAndShowsAnAnswer() {
        SettingActivity settings = settings();
        settings.findViewById(R.id.ll_faq).performClick();
        FAQDeviceListActivity groups = open(FAQDeviceListActivity.class);
        // Three device groups are expected in the FAQ list.
        assertTrue(rows(groups.findViewById(R.id.rv_faq_list), 3));
        row(groups.findViewById(R.id.rv_faq_list), R.id.tv_faq_name, "热敏炉").performClick();
        FAQActivity faq = open(FAQActivity.class);
        assertEquals("热敏炉", text(faq, R.id.tv_title));
        RecyclerView questions = faq.findViewById(R.id.rv_faq);
        assertTrue(rows(questions, 2));
        // The question row is found by its full numbered text, and clicking it must show its
        // answer.
        View first = row(questions, R.id.tv_question, "1. 热敏炉无法连接网络怎么办？");
        first.performClick();
        // The answer view of the first child must become VISIBLE within 2 s.
        assertTrue(waitUntil(() -> questions.getChildAt(0).findViewById(R.id.tv_answer).getVisibility() == View.VISIBLE, 2000));
    }
}
