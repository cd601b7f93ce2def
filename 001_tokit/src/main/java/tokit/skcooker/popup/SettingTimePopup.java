/*
 * Popup listing five delay choices. A tap reports the minutes to the registered SelectorItem and
 * closes the popup, while the cancel icon closes it without reporting.
 */
package tokit.skcooker.popup;

import android.app.Activity;
import android.view.View;

import com.fenlalia.core.base.BasePopupWindow;

import tokit.skcooker.R;

/**
 * Offers five delays. The buttons pass 2, 4, 6, 8 or 10 minutes to SelectorItem.
 */
public class SettingTimePopup extends BasePopupWindow {

    public SettingTimePopup(Activity context) {
        super(context, R.layout.sk_popup_setting_time);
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

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(selectorItem!=null){
                // 4 is the fallback for any other view id. With no SelectorItem set, a tap does
                // nothing and the popup stays open.
                int minutes = 4;
                int id = v.getId();
                if (id == R.id.tv_time_1){
                    minutes = 2;
                }else  if (id == R.id.tv_time_2){
                    minutes = 4;
                }else  if (id == R.id.tv_time_3){
                    minutes = 6;
                }else  if (id == R.id.tv_time_4){
                    minutes = 8;
                }else  if (id == R.id.tv_time_5){
                    minutes = 10;
                }
                selectorItem.OnClick(v,minutes);
                dismiss();
            }
        }
    };

    private SelectorItem selectorItem;

    /**
     * Returns this so the listener can be chained before show(), as SettingActivity does.
     */
    public SettingTimePopup setSelectorItem(SelectorItem selectorItem) {
        this.selectorItem = selectorItem;
        return this;
    }

    /**
     * Callback receiving the tapped view and the chosen minutes.
     */
    public interface  SelectorItem{
        void OnClick(View view,int minutes);
    }
}
