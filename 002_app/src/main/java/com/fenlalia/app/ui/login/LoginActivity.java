/*
 * Hosts the login screen in one LoginFragment. A launch through startActivity marks it as a
 * tourist entry, which sets the fragment's source and adds a slide-from-bottom open and a matching
 * close animation. Every activity result is also forwarded to TokitUserManager.
 */
package com.fenlalia.app.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.fenlalia.app.R;
import com.fenlalia.app.manager.TokitUserManager;
import com.fenlalia.core.base.BaseActivity;
import com.fenlalia.core.utils.KeyboardUtils;

public class LoginActivity extends BaseActivity {

    static final String TAG = "LoginActivity";
    public static final String TYPE_SOURCE="source";
    public static final String TYPE_TOURIST="tourist";
    private String source;


    /**
     * Always tags the launch with the tourist source that onCreate and finish check.
     */
    public static void startActivity(Activity activity) {
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra(LoginActivity.TYPE_SOURCE,TYPE_TOURIST);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // A recreated activity keeps the login fragment that the fragment manager restored.
        LoginFragment loginFragment = (LoginFragment) getSupportFragmentManager().findFragmentByTag("LoginFragment");
        if (loginFragment == null) {
            loginFragment = new LoginFragment();
        }

        // A missing extra leaves source null, which gives the plain entry with no special
        // animation.
        source = getIntent().getStringExtra(TYPE_SOURCE);
        if (source!=null&&source.equals(TYPE_TOURIST)){
            // Applied to new and restored fragments alike, so the mode survives recreation while
            // the intent still carries the extra.
            loginFragment.setSource(TYPE_TOURIST);

            overridePendingTransition(R.anim.slide_bottom_in,0);
        }

        // A restored instance already has the fragment attached; committing again would add a
        // second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.contentPanel, loginFragment, "LoginFragment")
                    .addToBackStack("LoginFragment")
                    .commit();
        }

        getView(R.id.contentPanel).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (!(v instanceof EditText)){
                    KeyboardUtils.hideSoftInput(LoginActivity.this);
                }

                return false;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, whatever its request code, is handed to TokitUserManager as well.
        TokitUserManager.getInstance().onActivityResult(requestCode,resultCode,data);
    }

    @Override
    public void finish() {
        super.finish();

        // The exit animation has to be set right after finish() to take effect. Calling equals on
        // the constant handles a null source.
        if (TYPE_TOURIST.equals(source)){
            overridePendingTransition(0,R.anim.slide_bottom_out);
        }
    }
}
