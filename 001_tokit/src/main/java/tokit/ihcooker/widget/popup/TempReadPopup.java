/*
 * Popup inflated from its layout, whose close icon dismisses it. show anchors it to the activity's
 * content root and returns the popup for chaining.
 */
package tokit.ihcooker.widget.popup;

import android.app.Activity;
import android.view.View;

import com.fenlalia.core.base.BasePopupWindow;

import tokit.ihcooker.R;

public class TempReadPopup extends BasePopupWindow {


    public TempReadPopup(final Activity activity) {
        super(activity, R.layout.ih_popup_temp_read);

        view.findViewById(R.id.iv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }


    public TempReadPopup show(Activity activity) {
        View view = activity.findViewById(android.R.id.content);
        showAtLocation(view);
        return this;
    }


}
