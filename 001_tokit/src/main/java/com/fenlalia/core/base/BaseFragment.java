package com.fenlalia.core.base;

import android.support.v4.app.Fragment;

import com.fenlalia.core.api.TokitManager;

/**
 * Base of the fragments: analytics helpers and a back-press hook called by BackHandlerHelper.
 */
public class BaseFragment extends Fragment {

    protected void upScreen(String screen, String title, String data) {
        TokitManager.getPiwikManager().screen(screen, title, data);
    }

    protected void upEvent(String category, String action, String name, String data) {
        TokitManager.getPiwikManager().event(category, action, name, data);
    }

    /**
     * Called when the back key is pressed while this fragment is visible.
     *
     * @return true if the press was handled, so the activity does nothing more
     */
    public boolean onBackPressed() {
        return false;
    }
}
