/*
 * Notice popup with one acknowledge button that informs the registered listener and then
 * dismisses.
 */
package tokit.epcooker.widget.popup;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.fenlalia.core.base.BasePopupWindow;

import tokit.epcooker.R;

public class UnLockTimeoutPopupWindow extends BasePopupWindow {
    private OnUnLockTimeoutPopupWindowListener mListener;
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.tv_know) {
                if (mListener != null) {
                    mListener.onKnowClick(UnLockTimeoutPopupWindow.this);
                }
                dismiss();
            }
        }
    };

    public UnLockTimeoutPopupWindow(Activity activity) {
        super(activity, R.layout.epc_layout_popup_un_lock_timeout);

        // The popup is neither focusable nor closed by outside touches, so the acknowledge button
        // is the only way this class dismisses it, and key events such as Back reach the window
        // behind.
        setFocusable(false);
        setOutsideTouchable(false);

        TextView tvKnow = (TextView) view.findViewById(R.id.tv_know);

        tvKnow.setOnClickListener(onClickListener);
    }

    /**
     * Only one listener is kept at a time; with null, the tap still dismisses the popup but
     * reports nothing.
     */
    public void setOnUnLockTimeoutPopupWindowListener(OnUnLockTimeoutPopupWindowListener listener) {
        mListener = listener;
    }

    public interface OnUnLockTimeoutPopupWindowListener {

        void onKnowClick(UnLockTimeoutPopupWindow popupWindow);
    }
}
