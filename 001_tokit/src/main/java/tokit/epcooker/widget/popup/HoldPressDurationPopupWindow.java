/*
 * Shows a single NumberPicker for choosing a hold-press time in whole minutes, displayed as two
 * digits with a minute label and a highlight color. setDuration sets the picker's range and
 * starting value. Confirm passes the picked value and this popup to the registered listener and
 * then dismisses, while cancel only dismisses.
 */
package tokit.epcooker.widget.popup;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlalia.core.base.BasePopupWindow;
import com.fenlalia.core.widget.NumberPicker;

import tokit.epcooker.R;

public class HoldPressDurationPopupWindow extends BasePopupWindow {
    private OnHoldPressDurationPopupWindowListener mListener;
    private NumberPicker npMinute;

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.iv_cancel) {
                dismiss();
            } else if (id == R.id.tv_confirm) {
                if (mListener != null) {
                    mListener.onConfirmClick(HoldPressDurationPopupWindow.this, npMinute.getValue());
                }
                dismiss();
            }
        }
    };

    public HoldPressDurationPopupWindow(Activity activity) {
        super(activity, R.layout.epc_layout_popup_hold_press_duration);

        ImageView ivCancel = (ImageView) view.findViewById(R.id.iv_cancel);
        npMinute = (NumberPicker) view.findViewById(R.id.np_minute);
        TextView tvConfirm = (TextView) view.findViewById(R.id.tv_confirm);

        // Pads single digits, so 5 shows as 05; values of 100 or more keep all their digits.
        NumberPicker.Formatter formatter = new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return String.format("%02d", value);
            }
        };
        npMinute.setFormatter(formatter);
        npMinute.setSelectTextColor(activity.getResources().getColor(R.color.epc_color_ff4a1a));
        npMinute.setLabel(" "+activity.getString(R.string.epc_minute));
        npMinute.setTextLabColor(activity.getResources().getColor(R.color.epc_color_ff4a1a));

        ivCancel.setOnClickListener(onClickListener);
        tvConfirm.setOnClickListener(onClickListener);
    }

    public void setOnHoldPressDurationPopupWindowListener(OnHoldPressDurationPopupWindowListener listener) {
        mListener = listener;
    }

    /**
     * Call this before showing, since confirm reports whatever value the picker holds; for example
     * 30, 1 and 120 start the picker at 30 within 1 to 120.
     */
    public void setDuration(int holdPressDuration, int minHoldPressDuration, int maxHoldPressDuration) {
        npMinute.setMinValue(minHoldPressDuration);
        npMinute.setMaxValue(maxHoldPressDuration);
        npMinute.setValue(holdPressDuration);
    }

    /**
     * Anchors the popup to the activity's content view through the base class and returns this for
     * chaining.
     */
    public HoldPressDurationPopupWindow show(Activity activity) {
        showAtLocation(activity.findViewById(android.R.id.content));
        return this;
    }

    public interface OnHoldPressDurationPopupWindowListener {

        /**
         * minute is the picker's raw integer value, not the padded text.
         */
        void onConfirmClick(HoldPressDurationPopupWindow popupWindow, int minute);
    }
}
