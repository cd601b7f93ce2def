/*
 * Shows an unlock-timeout notice with a single acknowledge button. Tapping it passes this popup to
 * the listener and then dismisses it.
 */
package tokit.recipe.widget.popup;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.fenlalia.core.base.BasePopupWindow;

import tokit.recipe.R;

/**
 * 解锁超时 Popup
 */
public class EPUnLockTimeoutPopupWindow extends BasePopupWindow {

    private OnEPUnLockTimeoutPopupWindowListener mListener;

    public EPUnLockTimeoutPopupWindow(Activity activity) {
        super(activity, R.layout.epc_layout_popup_un_lock_timeout);

        // Without focus or outside touches, the popup is not closed by touching outside it; the
        // button is the way to close it.
        setFocusable(false);
        setOutsideTouchable(false);

        TextView tvKnow = (TextView) view.findViewById(R.id.tv_know);
        tvKnow.setOnClickListener(onClickListener);
    }

    public void setOnEPUnLockTimeoutPopupWindowListener(OnEPUnLockTimeoutPopupWindowListener listener) {
        mListener = listener;
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if (viewId == R.id.tv_know) {
                if (mListener != null) {
                    // The popup is passed so one listener can tell which instance was
                    // acknowledged.
                    mListener.onKnowClick(EPUnLockTimeoutPopupWindow.this);
                }
                dismiss();
            }
        }
    };

    public interface OnEPUnLockTimeoutPopupWindowListener {
        void onKnowClick(EPUnLockTimeoutPopupWindow popup);
    }
}
