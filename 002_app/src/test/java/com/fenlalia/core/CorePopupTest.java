/*
 * Checks that a ConfirmPopup built over a bare BaseActivity shows the title it was given, and that
 * one tap on its confirm view runs the listener once and then dismisses the popup.
 */
package com.fenlalia.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.fenlalia.core.base.BaseActivity;
import com.fenlalia.core.widget.popup.ConfirmPopup;

import com.fenlalia.app.AppTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A core popup shown over a core activity. */
@RunWith(RobolectricTestRunner.class)
public class CorePopupTest {

    @Before
    public void setUp() {
        AppTestSupport.server();
    }

    @Test
    public void confirmPopupRunsTheListenerThenCloses() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // A one-element array, because the lambda can capture only effectively final locals; it
        // counts how many times the listener runs.
        final int[] confirmed = {0};
        ConfirmPopup popup = new ConfirmPopup(activity)
                .setTitle("删除设备")
                .setConfirmOnClick(v -> confirmed[0]++)
                .show(activity);

        assertTrue(popup.isShowing());
        TextView title = popup.getContentView().findViewById(R.id.tv_title);
        assertEquals("删除设备", title.getText().toString());

        // The count must be exactly 1 and the popup closed after this single click, so the
        // listener may not run twice and the popup may not stay open.
        popup.getContentView().findViewById(R.id.tv_confirm).performClick();
        assertEquals(1, confirmed[0]);
        assertFalse(popup.isShowing());
    }
}
