/*
 * A popup window built on the recipe_popup_read_cooking layout, whose two setters attach the
 * caller's handlers to the confirm and cooking buttons. Each handler runs before the popup
 * dismisses itself, and each setter returns the popup so calls can be chained after the
 * constructor.
 */
package tokit.recipe.widget.popup;

import android.app.Activity;
import android.view.View;

import com.fenlalia.core.base.BasePopupWindow;

import tokit.recipe.R;

public class CookingReadPopup extends BasePopupWindow {

    public CookingReadPopup(Activity activity) {
        super(activity, R.layout.recipe_popup_read_cooking);

    }


    public CookingReadPopup setConfirmOnClick(final View.OnClickListener onClick) {
        // Calling a setter again replaces the earlier handler, because setOnClickListener keeps
        // only one listener per view.
        view.findViewById(R.id.tv_btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClick.onClick(v);
                dismiss();
            }
        });

        return this;
    }

    public CookingReadPopup setReadOnClick(final View.OnClickListener onClick) {
        view.findViewById(R.id.tv_btn_cooking).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClick.onClick(v);
                dismiss();
            }
        });
        return this;
    }

}
