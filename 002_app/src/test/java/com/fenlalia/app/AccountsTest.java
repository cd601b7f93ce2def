package com.fenlalia.app;

import static com.fenlalia.app.AppTestSupport.nextStarted;
import static com.fenlalia.app.AppTestSupport.start;
import static com.fenlalia.app.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlalia.app.manager.TokitUserManager;
import com.fenlalia.app.manager.accont.QQAccount;
import com.fenlalia.app.ui.ClipPhotoActivity;
import com.fenlalia.app.ui.EditMobileActivity;
import com.fenlalia.app.ui.EditNickNameActivity;
import com.fenlalia.app.ui.EditPwdActivity;
import com.fenlalia.app.ui.MainActivity;
import com.fenlalia.app.ui.SettingActivity;
import com.fenlalia.app.ui.UserInfoActivity;
import com.fenlalia.app.ui.UserManagerActivity;
import com.fenlalia.app.ui.login.BindLoginActivity;
import com.fenlalia.app.ui.login.LoginActivity;
import com.fenlalia.app.utils.SPUtils;
import com.fenlalia.core.config.AppConfig;
import com.fenlalia.server.StubServer;
import com.lzy.okgo.OkGo;
import com.qihoo360.replugin.RePlugin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.Semaphore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Accounts: register, log in, SMS codes, passwords, log out, profile, mobile, third-party sign-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    /**
     * The password registered() gives every account, so assertLogsIn can try it later as the old
     * or current password.
     */
    private static final String PWD = "abc12345";

    private StubServer server;

    @Before
    public void setUp() {
        // Must run before anything touches the app, since it starts this test's server, points the
        // host properties at it and drops the singletons left over from an earlier test.
        server = AppTestSupport.server();
        SPUtils.getInstance().putGuideFirst(false);
    }

    // ---- tests --------------------------------------------------------------------------------

    @Test
    public void registerWithPhoneSmsCodeAndPassword() {
        // A fresh random number has no account, so the login screen's next step is the register
        // step, not the password step.
        String mobile = newMobile();
        LoginActivity login = openLogin();
        nextWith(login, R.id.ed_mobile, mobile, R.id.tv_btn_next);
        // The register step is recognised by its agreement checkbox, which the first step lacks.
        assertTrue("the register step opens", waitUntil(() -> login.findViewById(R.id.cb_user) != null, 5000));
        // code() waits until the server has recorded the code that the register step asked it to
        // send for this number.
        type(login, R.id.ed_code, code(mobile));
        type(login, R.id.ed_pwd, PWD);
        ((CheckBox) login.findViewById(R.id.cb_user)).setChecked(true);
        // The agreement box was ticked just above, before finish is pressed.
        login.findViewById(R.id.tv_btn_finish).performClick();
        assertMainOpensAndLoginCloses(login);
        assertTrue(TokitUserManager.getInstance().isLogin());
        assertEquals(mobile, TokitUserManager.getInstance().getUserInfo().getMobile());
    }

    @Test
    public void logInWithAnSmsCode() {
        // The account exists on the server but the app holds no login, so the number leads to the
        // password step.
        String mobile = registeredLoggedOut();
        LoginActivity login = openSelectorLogin(mobile);
        // Switches the password step to SMS-code mode, whose field stays ed_value.
        login.findViewById(R.id.l_btn_sms).performClick();
        login.findViewById(R.id.tv_btn_send).performClick();
        type(login, R.id.ed_value, code(mobile));
        login.findViewById(R.id.tv_btn_finish).performClick();
        assertMainOpensAndLoginCloses(login);
        assertEquals(mobile, TokitUserManager.getInstance().getUserInfo().getMobile());
    }

    @Test
    public void resetAForgottenPasswordThenLogInWithIt() {
        String mobile = registeredLoggedOut();
        LoginActivity login = openSelectorLogin(mobile);
        // The forgotten-password button opens the reset step, which is told apart by its
        // v_code_line view.
        login.findViewById(R.id.tv_btn_newpwd).performClick();
        assertTrue("the reset step opens", waitUntil(() -> login.findViewById(R.id.v_code_line) != null, 5000));
        type(login, R.id.ed_code, code(mobile));
        type(login, R.id.ed_pwd, "new123456789012345");
        login.findViewById(R.id.tv_btn_finish).performClick();
        assertMainOpensAndLoginCloses(login);
        assertEquals("密码修改成功", lastToast());
        // The password given at registration must now be refused.
        assertLogsIn(mobile, PWD, false);

        // the login screen takes the whole 18 characters
        TokitUserManager.getInstance().getTokitAccount().clearAccount();
        // After the local account is cleared, the same number leads back to the password step.
        LoginActivity again = openSelectorLogin(mobile);
        type(again, R.id.ed_value, "new123456789012345");
        again.findViewById(R.id.tv_btn_finish).performClick();
        assertMainOpensAndLoginCloses(again);
    }

    @Test
    public void aWrongPasswordOrCodeIsRefusedWithTheCodesMessage() {
        String mobile = registeredLoggedOut();
        LoginActivity login = openSelectorLogin(mobile);
        // The seed password is PWD, so this value is a wrong password.
        type(login, R.id.ed_value, "wrong999");
        login.findViewById(R.id.tv_btn_finish).performClick();
        assertToast("密码或账户输入有误");

        login.findViewById(R.id.l_btn_sms).performClick();
        login.findViewById(R.id.tv_btn_send).performClick();
        String right = code(mobile);
        // Picks a code that is surely wrong: when the right code is 000000, 111111 is typed,
        // otherwise 000000.
        type(login, R.id.ed_value, right.equals("000000") ? "111111" : "000000");
        login.findViewById(R.id.tv_btn_finish).performClick();
        assertToast("验证码错误");
        assertFalse(login.isFinishing());

        // a code is good once: used for a login, it opens the account no more
        type(login, R.id.ed_value, right);
        login.findViewById(R.id.tv_btn_finish).performClick();
        assertMainOpensAndLoginCloses(login);
        // This time no code is sent; the one already used is typed again and must be refused.
        LoginActivity again = openSelectorLogin(mobile);
        again.findViewById(R.id.l_btn_sms).performClick();
        type(again, R.id.ed_value, right);
        again.findViewById(R.id.tv_btn_finish).performClick();
        assertToast("验证码错误");
    }

    @Test
    public void aRecreatedLoginScreenKeepsItsStepAndAGuestsCloseButton() {
        String mobile = registeredLoggedOut();
        // The tourist source is what makes the close button appear; the extra lives in the intent
        // and so survives recreation.
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                        .putExtra(LoginActivity.TYPE_SOURCE, LoginActivity.TYPE_TOURIST)).setup();
        // Recreating before any step checks that the close button is restored with the first step.
        c.recreate();
        visible(c.get(), R.id.ic_close);
        nextWith(c.get(), R.id.ed_mobile, mobile, R.id.tv_btn_next);
        assertTrue("the password step opens", waitUntil(() -> c.get().findViewById(R.id.ed_value) != null, 5000));
        c.recreate();
        AppTestSupport.settle(200);
        visible(c.get(), R.id.ed_value);
        // Two back-stack entries mean the first step and the password step were both restored in
        // order after recreation.
        assertEquals(2, c.get().getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void theSendCodeButtonComesBackAfterLeavingTheScreenMidCountdown() {
        String mobile = registeredLoggedOut();
        // A controller is kept, not just the activity, so the test can drive pause, stop, restart
        // and resume itself.
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
        nextWith(c.get(), R.id.ed_mobile, mobile, R.id.tv_btn_next);
        assertTrue("the password step opens", waitUntil(() -> c.get().findViewById(R.id.ed_value) != null, 5000));
        c.get().findViewById(R.id.l_btn_sms).performClick();
        TextView send = (TextView) visible(c.get(), R.id.tv_btn_send);
        send.performClick();
        // The send button goes disabled while its countdown runs.
        assertTrue("the countdown runs", waitUntil(() -> !send.isEnabled(), 5000));
        // the user reads the code in another app and comes back
        c.pause().stop().restart().start().resume();
        // Checked at once after resume with no waiting, so the button must already be enabled
        // again when the screen returns.
        assertTrue(send.isEnabled());
        send.performClick();
        assertTrue("a new code is sent", waitUntil(() -> !send.isEnabled(), 5000));
    }

    @Test
    public void leavingTheRegisterStepBeforeItsCodeIsSentIsQuiet() {
        RePlugin.preload("com.fenlalia.plugin"); // the plug-in's start sets up the HTTP client afresh
        // the server's reply to the SMS request is held back until the user has gone back
        Semaphore reply = new Semaphore(0);
        // Adds an interceptor to the OkGo client that holds back only sms/send calls; it runs on
        // OkHttp's thread, so the main looper keeps running meanwhile.
        OkGo.getInstance().setOkHttpClient(OkGo.getInstance().getOkHttpClient().newBuilder().addInterceptor(chain -> {
            if (chain.request().url().encodedPath().contains("sms/send")) {
                // Takes the single permit and gives it straight back, so once released every later
                // sms/send call also goes through.
                reply.acquireUninterruptibly();
                reply.release();
            }
            return chain.proceed(chain.request());
        }).build());
        LoginActivity login = openLogin();
        nextWith(login, R.id.ed_mobile, newMobile(), R.id.tv_btn_next);
        assertTrue("the register step opens", waitUntil(() -> login.findViewById(R.id.cb_user) != null, 5000));
        // Goes back while the SMS reply is still held, then lets it through.
        login.onBackPressed();
        reply.release();
        // Gives the late reply time to arrive; the first step must still be shown and the screen
        // must not finish.
        AppTestSupport.settle(2500);
        visible(login, R.id.ed_mobile);
        assertFalse(login.isFinishing());
    }

    @Test
    public void logOutFromTheSettings() throws Exception {
        registered();
        // Saved before logout so the server can be asked afterwards whether this token still
        // works.
        String token = SPUtils.getInstance().getAccountToken();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.tv_logout).performClick();
        // The confirm view in the popup reacts to touches, not to performClick, hence tap().
        tap(popup().getContentView().findViewById(R.id.tv_true));
        Intent next = nextStarted(5000);
        assertNotNull("logging out opens the login screen", next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(setting.isFinishing());
        assertFalse(TokitUserManager.getInstance().isLogin());
        // Asks the server directly with the old token; a reply without code 200 means the server
        // dropped it.
        assertFalse("the server dropped the token", tokenWorks(token));
    }

    @Test
    public void changeTheNickname() {
        registered();
        ActivityController<UserInfoActivity> info = Robolectric.buildActivity(UserInfoActivity.class).setup();
        TextView name = info.get().findViewById(R.id.tv_name);
        // Waits for the profile to load the current name before opening the editor.
        assertTrue(waitUntil(() -> name.getText().length() > 0, 5000));
        info.get().findViewById(R.id.ll_btn_name).performClick();
        EditNickNameActivity edit = start(nextStarted(2000));
        // The random suffix keeps the new nickname apart from names that other tests or seed users
        // hold.
        String nick = "新昵称" + new Random().nextInt(100000);
        type(edit, R.id.ed_name, nick);
        edit.findViewById(R.id.tv_btn_finish).performClick();
        assertTrue("the editor closes", waitUntil(edit::isFinishing, 5000));
        // Cycles the profile screen through the lifecycle so it reloads the name on resume.
        info.pause().stop().restart().start().resume();
        assertTrue("the profile shows it", waitUntil(() -> nick.equals(name.getText().toString()), 5000));

        // a name another user has is refused with the "name exists" reminder
        info.get().findViewById(R.id.ll_btn_name).performClick();
        EditNickNameActivity taken = start(nextStarted(2000));
        type(taken, R.id.ed_name, "小厨当家");
        taken.findViewById(R.id.tv_btn_finish).performClick();
        // The refusal comes as a popup, and the editor stays open.
        assertTrue(waitUntil(() -> popup() != null && popup().isShowing(), 5000));
        assertFalse(taken.isFinishing());
    }

    @Test
    public void changeThePassword() {
        String mobile = registered();
        UserManagerActivity manager = Robolectric.buildActivity(UserManagerActivity.class).setup().get();
        manager.findViewById(R.id.ll_edit_pwd).performClick();
        EditPwdActivity edit = start(nextStarted(2000));
        // Only the new password is typed into the editor.
        type(edit, R.id.ed_pwd, "pass6789");
        edit.findViewById(R.id.tv_pwd_finish).performClick();
        assertTrue("the editor closes", waitUntil(edit::isFinishing, 5000));
        // The new password must work and the one given at registration must now fail.
        assertLogsIn(mobile, "pass6789", true);
        assertLogsIn(mobile, PWD, false);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void changeTheAvatarCroppedUploadedAndShown() throws Exception {
        registered();
        // Writes a 400 x 300 single-colour JPEG for the fake gallery to return; with equal width
        // and height only after a crop, the later square check shows that cropping happened.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        Bitmap picked = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        picked.eraseColor(Color.rgb(30, 160, 90));
        try (FileOutputStream out = new FileOutputStream(photo)) {
            picked.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Grants storage reading up front so picking from the gallery is not stopped by a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE");

        ActivityController<UserInfoActivity> info = Robolectric.buildActivity(UserInfoActivity.class).setup();
        info.get().findViewById(R.id.ll_btn_pic).performClick();
        android.view.ViewGroup options = popup().getContentView().findViewById(R.id.ll_select);
        options.getChildAt(1).performClick(); // the gallery
        ShadowActivity.IntentForResult gallery = shadowOf(info.get()).getNextStartedActivityForResult();
        assertNotNull("the gallery opens", gallery);
        ArrayList<String> paths = new ArrayList<>();
        paths.add(photo.getAbsolutePath());
        // Answers the gallery request with the photo's path in the data list extra, as the picker
        // would.
        shadowOf(info.get()).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("data", paths));

        // Receiving the picked photo makes the profile start the crop screen for a result.
        Intent clipIntent = shadowOf(info.get()).getNextStartedActivityForResult().intent;
        assertEquals(ClipPhotoActivity.class.getName(), clipIntent.getComponent().getClassName());
        // The profile is paused and stopped while the crop screen is in front, as on a device.
        info.pause().stop();
        ClipPhotoActivity clip = start(clipIntent);
        clip.findViewById(R.id.tv_btn_finish).performClick();
        // Finishing the crop means the picture was both uploaded and set; uploading gets the
        // longer ten-second wait.
        assertTrue("the cropped picture is uploaded and set", waitUntil(clip::isFinishing, 10000));

        info.restart().start().resume();
        String url = waitForIconUrl();
        assertTrue(url, url.startsWith(AppConfig.getImageHost() + "img/"));
        Bitmap stored;
        try (InputStream in = new URL(url).openStream()) {
            stored = android.graphics.BitmapFactory.decodeStream(in);
        }
        assertEquals("a square crop", stored.getWidth(), stored.getHeight());
        ImageView shown = info.get().findViewById(R.id.iv_pic);
        // Compares only the centre pixel, since the shown bitmap can be scaled and so differ in
        // size from the stored one.
        assertTrue("the profile shows it", waitUntil(() -> shown.getDrawable() instanceof BitmapDrawable
                && centre(((BitmapDrawable) shown.getDrawable()).getBitmap()) == centre(stored), 10000));
    }

    /**
     * Reads the pixel at the middle, e.g. (200, 150) for a 400 x 300 bitmap.
     */
    private static int centre(Bitmap b) {
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    @Test
    public void changeTheBoundMobile() {
        // Two accounts: the first serves as a number that already has an account, and the second,
        // registered last, stays logged in as current.
        String other = registered();
        String current = registered();
        String mobile = newMobile();
        UserManagerActivity manager = Robolectric.buildActivity(UserManagerActivity.class).setup().get();
        TextView shownNumber = manager.findViewById(R.id.tv_phone_number);
        // Waits until the screen shows the logged-in number, so the edit starts from current.
        assertTrue(waitUntil(() -> current.equals(shownNumber.getText().toString()), 5000));
        manager.findViewById(R.id.ll_edit_mobile).performClick();
        EditMobileActivity edit = start(nextStarted(2000));
        // First step: the code the server holds for the current number proves ownership.
        type(edit, R.id.ed_code, code(current));
        edit.findViewById(R.id.tv_btn_next).performClick();
        // The step has changed once the current-number label is gone from the tree.
        assertTrue("the new number step opens", waitUntil(() -> edit.findViewById(R.id.tv_validate_cur_mobile) == null, 5000));
        // a number that has an account is refused
        type(edit, R.id.ed_code, other);
        visible(edit, R.id.tv_btn_next).performClick();
        assertToast(edit.getString(R.string.phone_already_regist));
        type(edit, R.id.ed_code, mobile);
        visible(edit, R.id.tv_btn_next).performClick();
        // The code step is recognised by its new-number label.
        assertTrue("the code step opens", waitUntil(() -> edit.findViewById(R.id.tv_new_mobile) != null, 5000));
        type(edit, R.id.ed_code, code(mobile));
        edit.findViewById(R.id.tv_btn_finish).performClick();
        assertTrue("the screen closes", waitUntil(edit::isFinishing, 5000));
        // Logging in must now work with the new number and fail with the old one, both with PWD.
        assertLogsIn(mobile, PWD, true);
        assertLogsIn(current, PWD, false);
    }

    @Test
    public void weChatSignInWithoutWeChatInstalledSaysSoAndStaysOnTheLoginScreen() {
        LoginActivity login = openLogin();
        // WeChat (the served SDK) is not installed here: the app says so and stays
        login.findViewById(R.id.iv_btn_wx).performClick();
        assertToast("微信客户端未安装！");
        assertFalse(login.isFinishing());
        assertFalse(TokitUserManager.getInstance().isLogin());
    }

    @Test
    public void anUnknownThirdPartyAccountBindsAPhoneNumberAndLogsIn() {
        String mobile = registeredLoggedOut();
        // The open id is built from the number, so it is new on every run and the server does not
        // know it.
        BindLoginActivity bind = bindScreenFor(qqAccount("qq-" + mobile, "QQ昵称"));
        nextWith(bind, R.id.ed_mobile, mobile, R.id.tv_btn_next);
        // The code step shows a mobile label that the number step lacks.
        assertTrue("the code step opens", waitUntil(() -> bind.findViewById(R.id.tv_label_mobile) != null, 5000));
        type(bind, R.id.ed_code, code(mobile));
        bind.findViewById(R.id.tv_btn_next).performClick();
        assertMainOpensAndLoginCloses(bind);
        // The bound QQ open id is now stored on the user reached through that number.
        assertEquals("qq-" + mobile, TokitUserManager.getInstance().getUserInfo().getQq());

        // the number now has a QQ account: another one is refused
        TokitUserManager.getInstance().getTokitAccount().clearAccount();
        BindLoginActivity second = bindScreenFor(qqAccount("qq-other-" + mobile, "别人"));
        nextWith(second, R.id.ed_mobile, mobile, R.id.tv_btn_next);
        // A second QQ account for a number that already has one is refused right after the number
        // step.
        assertToast(second.getString(R.string.account_phone_bind));
    }

    // ---- helpers ------------------------------------------------------------------------------

    private static String newMobile() {
        // 137 followed by eight zero-padded random digits, e.g. 42 gives 13700000042, always
        // eleven digits; two draws can repeat.
        return String.format("137%08d", new Random().nextInt(100000000));
    }

    /** The SMS code the server printed for the number, once the app has asked for it. */
    private String code(String mobile) {
        // Waits up to five seconds for the server to record a code; if none comes, the null from
        // the second read goes back to the caller.
        waitUntil(() -> server.lastSmsCode(mobile) != null, 5000);
        return server.lastSmsCode(mobile);
    }

    /** A new account made through the app's own calls, logged in; returns its number. */
    private String registered() {
        String mobile = newMobile();
        // One-element arrays let the callbacks set a flag that waitUntil can then read.
        boolean[] sent = {false};
        TokitUserManager.getInstance().getSMS(mobile, new com.fenlalia.core.http.HttpCallback<String>() {
            @Override
            public void onSuccess(String s) {
                sent[0] = true;
            }

            @Override
            public void onFailure(int code, String msg) {
                // A failed send throws from the callback rather than returning false.
                throw new AssertionError(msg);
            }
        });
        assertTrue(waitUntil(() -> sent[0], 5000));
        boolean[] done = {false};
        // Registration needs the code, so it runs only after the send has been confirmed and the
        // server holds a code.
        TokitUserManager.getInstance().register(mobile, code(mobile), PWD, new TokitUserManager.UserCallback() {
            @Override
            public void onSuccess(Object o) {
                done[0] = true;
            }

            @Override
            public void onFailure(int c, String msg) {
                throw new AssertionError(msg);
            }
        });
        assertTrue(waitUntil(() -> done[0], 5000));
        return mobile;
    }

    private String registeredLoggedOut() {
        String mobile = registered();
        // Clears only the app's local account; the server keeps the user and its password.
        TokitUserManager.getInstance().getTokitAccount().clearAccount();
        return mobile;
    }

    private void assertLogsIn(String mobile, String password, boolean expected) {
        // Null means no reply yet, so a refusal (false) is not mistaken for waiting.
        Boolean[] ok = {null};
        TokitUserManager.getInstance().loginTokit(mobile, "", password, new TokitUserManager.UserCallback() {
            @Override
            public void onSuccess(Object o) {
                ok[0] = true;
            }

            @Override
            public void onFailure(int c, String msg) {
                ok[0] = false;
            }
        });
        assertTrue(waitUntil(() -> ok[0] != null, 5000));
        // The message names the number and password tried, so a failure shows which combination
        // behaved wrongly.
        assertEquals(mobile + " / " + password, expected, ok[0]);
    }

    private boolean tokenWorks(String token) throws java.io.IOException {
        // Calls the user-info endpoint directly with the token header, outside the app's own
        // client.
        java.net.URLConnection c = new URL(server.baseUrl() + "user-service/api/user/info").openConnection();
        c.setRequestProperty("token", token);
        try (java.util.Scanner in = new java.util.Scanner(c.getInputStream(), "UTF-8")) {
            // The \A delimiter makes the scanner return the whole body as one token.
            return in.useDelimiter("\\A").next().contains("\"code\":200");
        }
    }

    private String waitForIconUrl() {
        String[] url = {null};
        // Fetches fresh user info; an icon URL still null runs the wait out and the assert fails.
        TokitUserManager.getInstance().getUserInfo(new TokitUserManager.UserCallback<com.fenlalia.app.bean.UserInfo>() {
            @Override
            public void onSuccess(com.fenlalia.app.bean.UserInfo u) {
                url[0] = u.getIconUrl();
            }

            @Override
            public void onFailure(int c, String msg) {
                throw new AssertionError(msg);
            }
        });
        assertTrue(waitUntil(() -> url[0] != null, 5000));
        return url[0];
    }

    private static QQAccount qqAccount(String openId, String nickName) {
        // Builds the account through its Parcelable creator from a parcel holding one JSON string
        // with the open id and nickname.
        Parcel p = Parcel.obtain();
        p.writeString("{\"openId\":\"" + openId + "\",\"nickName\":\"" + nickName + "\"}");
        // Rewinds the parcel so the creator reads from the string that was just written.
        p.setDataPosition(0);
        QQAccount account = QQAccount.CREATOR.createFromParcel(p);
        p.recycle();
        return account;
    }

    /** The account signs in: unknown to the server, it is sent to the bind screen. */
    private static BindLoginActivity bindScreenFor(QQAccount account) {
        // Both callbacks throw because an unknown account is expected to start the bind screen
        // instead of answering.
        TokitUserManager.getInstance().checkAuthorize(account, new TokitUserManager.UserCallback() {
            @Override
            public void onSuccess(Object o) {
                throw new AssertionError("a known account");
            }

            @Override
            public void onFailure(int c, String msg) {
                throw new AssertionError(c + " " + msg);
            }
        });
        Intent bind = nextStarted(5000);
        assertNotNull("an unknown account goes to the bind screen", bind);
        assertEquals(BindLoginActivity.class.getName(), bind.getComponent().getClassName());
        // The bind screen is built from the started intent, so it receives whatever account data
        // the app put in it.
        return start(bind);
    }

    private static LoginActivity openLogin() {
        LoginActivity login = start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        // Lets the first step's views appear before the test looks for them.
        AppTestSupport.settle(200);
        return login;
    }

    private static LoginActivity openSelectorLogin(String mobile) {
        LoginActivity login = openLogin();
        nextWith(login, R.id.ed_mobile, mobile, R.id.tv_btn_next);
        // The password step's ed_value field only appears for a number that already has an
        // account.
        assertTrue("the password step opens", waitUntil(() -> login.findViewById(R.id.ed_value) != null, 5000));
        return login;
    }

    private static void nextWith(Activity activity, int field, String text, int button) {
        type(activity, field, text);
        activity.findViewById(button).performClick();
    }

    /** Types into the shown field with that id (hidden steps keep theirs in the tree). */
    private static void type(Activity activity, int id, String text) {
        ((EditText) visible(activity, id)).setText(text);
    }

    /**
     * Searches the whole window's tree and fails with the id's resource name when no shown view
     * has that id.
     */
    private static View visible(Activity activity, int id) {
        View[] found = {null};
        find(activity.getWindow().getDecorView(), id, found);
        assertNotNull("no shown view " + activity.getResources().getResourceEntryName(id), found[0]);
        return found[0];
    }

    private static void find(View v, int id, View[] found) {
        // isShown needs the view and all its ancestors visible; a later match in depth-first order
        // replaces an earlier one.
        if (v.getId() == id && v.isShown()) found[0] = v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                find(((android.view.ViewGroup) v).getChildAt(i), id, found);
            }
        }
    }

    /** A tap for the views that take touches instead of clicks. */
    private static void tap(View v) {
        // Sends a down at (1, 1) and an up 50 ms later, which is enough for views that react to
        // touches.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    private static PopupWindow popup() {
        // Can be null before any popup, and then calling code that reads it directly throws.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        // The app's toast shows its text in its own view, so the text is read from tv_toast_title.
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.tv_toast_title)).getText().toString();
    }

    private static void assertToast(String text) {
        // Waits up to five seconds for the latest toast to match.
        assertTrue("toast " + text + ", last was " + lastToast(), waitUntil(() -> text.equals(lastToast()), 5000));
        // Resetting keeps an old toast from satisfying the next check.
        ShadowToast.reset();
    }

    private static void assertMainOpensAndLoginCloses(Activity login) {
        Intent main = nextStarted(5000);
        assertNotNull("the main screen opens", main);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Checked right after the next start: the login screen must already be finishing when the
        // main screen is started.
        assertTrue(login.isFinishing());
    }
}
