/*
 * Five preset buttons share one listener that turns the clicked id into a minute count, passes it
 * to the registered callback and closes the popup; the cancel icon only closes it.
 */
package tokit.kcooker.widget.popup;

import android.app.Activity;
import android.view.View;

import com.fenlalia.core.base.BasePopupWindow;

import tokit.kcooker.R;

/**
 * Offers five fixed alarm delays in minutes; picking one reports the minutes to the caller and closes the popup.
 */
public class SettingTimePopup extends BasePopupWindow {

    /**
     * Callback for the chosen minutes; while it is null, tapping a preset neither reports anything
     * nor closes the popup.
     */
    private SelectorItem selectorItem;

    public SettingTimePopup(Activity activity) {
        super(activity, R.layout.kc_popup_setting_time);
        view.findViewById(R.id.tv_time_1).setOnClickListener(onClickListener);
        view.findViewById(R.id.tv_time_2).setOnClickListener(onClickListener);
        view.findViewById(R.id.tv_time_3).setOnClickListener(onClickListener);
        view.findViewById(R.id.tv_time_4).setOnClickListener(onClickListener);
        view.findViewById(R.id.tv_time_5).setOnClickListener(onClickListener);
        view.findViewById(R.id.iv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public SettingTimePopup setSelectorItem(SelectorItem selectorItem) {
        this.selectorItem = selectorItem;
        return this;
    }

    public interface SelectorItem {
        void OnClick(View view, int minutes);
    }

    /**
     * As a field initializer, this is assigned before the constructor body registers it on the
     * five buttons; otherwise those buttons would get a null listener.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (selectorItem != null) {
                // tv_time_1 to tv_time_5 map to 2, 4, 6, 8 and 10 minutes; any other id falls back
                // to 4.
                int minutes = 4;
                int id = v.getId();
                if (id == R.id.tv_time_1) {
                    minutes = 2;
                } else if (id == R.id.tv_time_2) {
                    minutes = 4;
                } else if (id == R.id.tv_time_3) {
                    minutes = 6;
                } else if (id == R.id.tv_time_4) {
                    minutes = 8;
                } else if (id == R.id.tv_time_5) {
                    minutes = 10;
                }
                // The callback runs first and the popup then closes, on every preset tap.
                selectorItem.OnClick(v, minutes);
                dismiss();
            }
        }
    };
}
