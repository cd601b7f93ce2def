/*
 * Hosts the phone-binding flow for a third-party account. The account parcel from the launching
 * intent is handed to a BindMobileFragment in the content panel, and touches on that panel hide
 * the soft keyboard.
 */
package com.fenlalia.app.ui.login;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.fenlalia.app.R;
import com.fenlalia.app.manager.accont.IAccount;
import com.fenlalia.core.base.BaseActivity;
import com.fenlalia.core.base.BaseFragment;
import com.fenlalia.core.utils.KeyboardUtils;

public class BindLoginActivity extends BaseActivity {

    static final String TAG = "BindLoginActivity";
    private IAccount account;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_login);


        // If the extra is absent this is null. It is passed unchanged to BindMobileFragment, which
        // forwards it to the later steps.
        account = getIntent().getParcelableExtra("account");

        BaseFragment baseFragment = new BindMobileFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("account",account);

        baseFragment.setArguments(bundle);

        // Only on a fresh start; after recreation the fragment manager restores the existing
        // fragment, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.contentPanel, baseFragment, BindMobileFragment.TAG).addToBackStack(BindMobileFragment.TAG).commit();
        }

        getView(R.id.contentPanel).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (!(v instanceof EditText)){
                    KeyboardUtils.hideSoftInput(BindLoginActivity.this);
                }

                // Returning false leaves the touch unconsumed, so normal touch handling continues.
                return false;
            }
        });
    }
}
