/*
 * Small wrap-content popup offering edit and delete actions; each tap notifies the registered
 * listener with this popup and then dismisses. The layout is measured once in the constructor, and
 * getWidth and getHeight return those cached sizes. This means the size is available before the
 * popup has ever been shown.
 */
package tokit.epcooker.widget.popup;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fenlalia.core.base.BasePopupWindow;

import tokit.epcooker.R;

public class PreCookMorePopupWindow extends BasePopupWindow {
    private OnPreCookMorePopupWindowListener mListener;

    private int mWidth;
    private int mHeight;

    public PreCookMorePopupWindow(Activity activity) {
        super(activity, R.layout.epc_layout_popup_pre_more);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // UNSPECIFIED lets the content take its natural size; the values read right after are
        // never refreshed if the content changes later.
        view.measure(View.MeasureSpec.UNSPECIFIED,View.MeasureSpec.UNSPECIFIED);
        mWidth = view.getMeasuredWidth();
        mHeight = view.getMeasuredHeight();
        initView();
    }

    private void initView() {
        LinearLayout llEdit = (LinearLayout) view.findViewById(R.id.ll_edit);
        LinearLayout llDelete = (LinearLayout) view.findViewById(R.id.ll_delete);
        llEdit.setOnClickListener(onClickListener);
        llDelete.setOnClickListener(onClickListener);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.ll_edit) {
                if (mListener != null) {
                    mListener.onEditClick(PreCookMorePopupWindow.this);
                }
                dismiss();
            } else if (id == R.id.ll_delete) {
                if (mListener != null) {
                    mListener.onDeleteClick(PreCookMorePopupWindow.this);
                }
                dismiss();
            }
        }
    };

    public void setOnPreCookMorePopupWindowListener(OnPreCookMorePopupWindowListener listener) {
        mListener = listener;
    }

    /**
     * Returns the cached measurement instead of the stored WRAP_CONTENT setting, which is a
     * negative constant rather than a size in pixels.
     */
    @Override
    public int getWidth() {
        return mWidth;
    }

    @Override
    public int getHeight() {
        return mHeight;
    }

    public interface OnPreCookMorePopupWindowListener {

        void onEditClick(PreCookMorePopupWindow popupWindow);

        void onDeleteClick(PreCookMorePopupWindow popupWindow);
    }
}
