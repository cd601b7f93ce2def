package com.fenlalia.app.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.fenlalia.app.R;
import com.fenlalia.app.ui.fragment.UnBindMobileFragment;
import com.fenlalia.core.base.BaseActivity;
import com.fenlalia.core.utils.KeyboardUtils;

/**
 * Changes the account's mobile number, in contentPanel: UnBindMobileFragment checks the current
 * number with an SMS code, NewBindMobileFragment takes the new number and
 * NewBindMobileCodeFragment confirms it with its code and closes this screen. Each step replaces
 * the previous one itself; back on the first step closes the screen.
 * <p>
 * The current number comes in the extra "mobile", put as a CharSequence (a TextView's text).
 */
public class EditMobileActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_mobile);

        CharSequence extra = getIntent().getCharSequenceExtra("mobile");
        String mobile = extra == null ? "" : extra.toString().trim();

        if (savedInstanceState == null) {
            UnBindMobileFragment fragment = new UnBindMobileFragment();
            fragment.setMobile(mobile);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.contentPanel, fragment, UnBindMobileFragment.TAG)
                    .commit();
        } else {
            // A restored first step has lost its number.
            Fragment restored = getSupportFragmentManager().findFragmentByTag(UnBindMobileFragment.TAG);
            if (restored instanceof UnBindMobileFragment) {
                ((UnBindMobileFragment) restored).setMobile(mobile);
            }
        }

        getView(R.id.contentPanel).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch outside the fields hides the keyboard; the touch itself goes on as usual.
                if (!(v instanceof EditText)) {
                    KeyboardUtils.hideSoftInput(EditMobileActivity.this);
                }
                return false;
            }
        });
    }
}
