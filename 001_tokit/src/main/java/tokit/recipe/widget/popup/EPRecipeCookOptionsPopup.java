/*
 * Shows the cooking options for one EPCookProfile: a taste choice among three levels, a
 * halfway-feed reminder checkbox, an auto keep-warm checkbox, and schedule and start buttons. The
 * constructor binds and wires the views. setCookProfile stores the profile and calls syncView,
 * which fills the labels and shows or hides each row by the profile's support flags. The click and
 * check listeners then write the user's choices straight into that same profile object, so the
 * caller sees them there. The schedule and start buttons notify the listener and close the popup.
 * The taste handlers read mCookProfile and mTasteList, which only setCookProfile fills, so the
 * profile has to be set before the rows can be tapped.
 */
package tokit.recipe.widget.popup;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlalia.core.base.BasePopupWindow;
import com.fenlalia.core.iot.profile.EPCookProfile;

import java.util.List;

import tokit.recipe.R;

/**
 * 菜谱烹饪选项 Popup
 */
public class EPRecipeCookOptionsPopup extends BasePopupWindow {

    private static final String TAG = "EPRecipeCookOptionsPopup";

    /**
     * One handler serves every clickable view and branches on the view id. The taste ids map to
     * list indices 2 (hard), 1 (medium) and 0 (soft), the same order syncView uses for the labels.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();

            if (viewId == R.id.iv_cancel) {
                dismiss();
            } else if (viewId == R.id.ll_taste) {
                // The header row only expands or collapses the option list; it changes no profile
                // data.
                if (llTasteList.getVisibility() == View.VISIBLE) {
                    llTasteList.setVisibility(View.GONE);
                } else {
                    llTasteList.setVisibility(View.VISIBLE);
                }
            } else if (viewId == R.id.ll_taste_hard) {
                // The profile is written first, then the view is refreshed. updateTasteView also
                // collapses the list, so picking an option closes it.
                mCookProfile.setTaste(2);
                updateTasteView(2);
            } else if (viewId == R.id.ll_taste_medium) {
                mCookProfile.setTaste(1);
                updateTasteView(1);
            } else if (viewId == R.id.ll_taste_soft) {
                mCookProfile.setTaste(0);
                updateTasteView(0);
            } else if (viewId == R.id.tv_schedule) {
                // The listener is told before dismiss runs. With no listener set, the button just
                // closes the popup.
                if (mListener != null) {
                    mListener.onScheduleClick();
                }
                dismiss();
            } else if (viewId == R.id.tv_start) {
                if (mListener != null) {
                    mListener.onStartClick();
                }
                dismiss();
            }
        }
    };


    /**
     * Both checkboxes write through to the profile immediately. Because initView attaches this
     * listener before syncView ever runs, the setChecked calls in syncView can also fire it when
     * they change the state.
     */
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            int viewId = buttonView.getId();
            if (viewId == R.id.cb_halfway_feed_step) {
                // Unchecking stores 0. Checking restores the duration captured in setCookProfile.
                // For example, a profile that had 300 goes to 0 on uncheck and back to 300 on
                // recheck. A profile that had 0 when it was set gets 0 written back.
                mCookProfile.setTimingHalfwayFeedDuration(isChecked ? mTimingHalfwayFeedDuration : 0);
            } else if (viewId == R.id.cb_auto_keep_warm) {
                mCookProfile.setAutoKeepWarmEnabled(isChecked);
            }
        }
    };

    /**
     * Optional; a null listener only skips the callbacks.
     */
    private OnEPRecipeCookOptionsPopupListener mListener;

    // data
    private EPCookProfile mCookProfile;
    /**
     * This snapshot lets the checkbox restore the original duration after the profile's own value
     * has been set to 0.
     */
    private int mTimingHalfwayFeedDuration;
    /**
     * Labels are indexed 0 soft, 1 medium, 2 hard. A null list hides the taste row.
     */
    private List<String> mTasteList;
    // view
    private LinearLayout llTaste;
    private TextView tvTaste;
    private LinearLayout llTasteList;
    private LinearLayout llTasteHard;
    private ImageView ivTasteHard;
    private TextView tvTasteHard;
    private LinearLayout llTasteMedium;
    private ImageView ivTasteMedium;
    private TextView tvTasteMedium;
    private LinearLayout llTasteSoft;
    private ImageView ivTasteSoft;
    private TextView tvTasteSoft;
    private LinearLayout llHalfwayFeedStep;
    private TextView tvHalfwayFeedStepMessage;
    private CheckBox cbHalfwayFeedStep;
    private LinearLayout llAutoKeepWarm;
    private CheckBox cbAutoKeepWarm;
    private TextView tvSchedule;
    private TextView tvStart;

    /**
     * The base class inflates the layout into view; initView then binds and wires the child views.
     */
    public EPRecipeCookOptionsPopup(Activity activity) {
        super(activity, R.layout.epc_recipe_popup_options);
        initView();
    }


    /**
     * Fluent setter. The duration is captured before syncView because syncView's setChecked may
     * fire the check listener, which reads mTimingHalfwayFeedDuration. A null profile hides every
     * row, including start.
     */
    public EPRecipeCookOptionsPopup setCookProfile(EPCookProfile cookProfile) {
        mCookProfile = cookProfile;
        if (mCookProfile != null) {
            mTimingHalfwayFeedDuration = mCookProfile.getTimingHalfwayFeedDuration();
        }
        syncView();
        return this;
    }

    /**
     * Fluent setter; it replaces any earlier listener.
     */
    public EPRecipeCookOptionsPopup setOnEPRecipeCookOptionsPopupListener(OnEPRecipeCookOptionsPopupListener listener) {
        mListener = listener;
        return this;
    }

    /**
     * The cancel icon stays a local variable because it only needs the click listener. The header,
     * the three taste options and both buttons share onClickListener, and the two checkboxes share
     * onCheckedChangeListener.
     */
    private void initView() {
        ImageView ivCancel = (ImageView) view.findViewById(R.id.iv_cancel);

        llTaste = (LinearLayout) view.findViewById(R.id.ll_taste);
        tvTaste = (TextView) view.findViewById(R.id.tv_taste);
        llTasteList = (LinearLayout) view.findViewById(R.id.ll_taste_list);
        llTasteHard = (LinearLayout) view.findViewById(R.id.ll_taste_hard);
        ivTasteHard = (ImageView) view.findViewById(R.id.iv_taste_hard);
        tvTasteHard = (TextView) view.findViewById(R.id.tv_taste_hard);
        llTasteMedium = (LinearLayout) view.findViewById(R.id.ll_taste_medium);
        ivTasteMedium = (ImageView) view.findViewById(R.id.iv_taste_medium);
        tvTasteMedium = (TextView) view.findViewById(R.id.tv_taste_medium);
        llTasteSoft = (LinearLayout) view.findViewById(R.id.ll_taste_soft);
        ivTasteSoft = (ImageView) view.findViewById(R.id.iv_taste_soft);
        tvTasteSoft = (TextView) view.findViewById(R.id.tv_taste_soft);

        llHalfwayFeedStep = (LinearLayout) view.findViewById(R.id.ll_halfway_feed_step);
        tvHalfwayFeedStepMessage = (TextView) view.findViewById(R.id.tv_halfway_feed_step_message);
        cbHalfwayFeedStep = (CheckBox) view.findViewById(R.id.cb_halfway_feed_step);

        llAutoKeepWarm = (LinearLayout) view.findViewById(R.id.ll_auto_keep_warm);
        cbAutoKeepWarm = (CheckBox) view.findViewById(R.id.cb_auto_keep_warm);

        tvSchedule = (TextView) view.findViewById(R.id.tv_schedule);
        tvStart = (TextView) view.findViewById(R.id.tv_start);

        ivCancel.setOnClickListener(onClickListener);

        llTaste.setOnClickListener(onClickListener);
        llTasteHard.setOnClickListener(onClickListener);
        llTasteMedium.setOnClickListener(onClickListener);
        llTasteSoft.setOnClickListener(onClickListener);

        tvSchedule.setOnClickListener(onClickListener);
        tvStart.setOnClickListener(onClickListener);

        cbHalfwayFeedStep.setOnCheckedChangeListener(onCheckedChangeListener);
        cbAutoKeepWarm.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    /**
     * This runs after every setCookProfile and brings every row in line with the current profile.
     */
    private void syncView() {


        if (mCookProfile != null) {
            // The labels are fetched again on each sync, so a new profile also brings its own
            // list.
            mTasteList = mCookProfile.getTasteList(activity);
            if (mTasteList != null) {
                // getTaste() is used directly as the list index. The three get calls below need at
                // least three entries.
                tvTaste.setText(mTasteList.get(mCookProfile.getTaste()));
                tvTasteHard.setText(mTasteList.get(2));
                tvTasteMedium.setText(mTasteList.get(1));
                tvTasteSoft.setText(mTasteList.get(0));
                updateTasteView(mCookProfile.getTaste());
            }

            // The box is checked only when the stored duration is above 0.
            cbHalfwayFeedStep.setChecked(mCookProfile.getTimingHalfwayFeedDuration() > 0);
            cbAutoKeepWarm.setChecked(mCookProfile.isAutoKeepWarmEnabled());

            // The taste row shows only when labels exist, and the option list always starts
            // collapsed after a sync.
            llTaste.setVisibility(mTasteList != null ? View.VISIBLE : View.GONE);
            llTasteList.setVisibility(View.GONE);
            // Each optional row follows its support flag on the profile.
            llHalfwayFeedStep.setVisibility(mCookProfile.isSupportOpenCoverFeedRemind() ? View.VISIBLE : View.GONE);
            llAutoKeepWarm.setVisibility(mCookProfile.isSupportAutoKeepWarm() ? View.VISIBLE : View.GONE);
            tvSchedule.setVisibility(mCookProfile.isSupportSchedule() ? View.VISIBLE : View.GONE);
            // Start is shown whenever a profile is present.
            tvStart.setVisibility(View.VISIBLE);
        } else {
            // With no profile, nothing can be chosen, so every row and both buttons are hidden.
            llTaste.setVisibility(View.GONE);
            llTasteList.setVisibility(View.GONE);
            llHalfwayFeedStep.setVisibility(View.GONE);
            llAutoKeepWarm.setVisibility(View.GONE);
            tvSchedule.setVisibility(View.GONE);
            tvStart.setVisibility(View.GONE);
        }


    }


    /**
     * Each branch restyles all three options: the chosen one gets its light icon, the select
     * circle, white text and the select row background, and the other two get the normal styles,
     * which clears any earlier highlight. Only 0, 1 and 2 change the styling.
     */
    private void updateTasteView(int selectTaste) {
        tvTaste.setText(mTasteList.get(selectTaste));
        if (selectTaste == 2) {
            ivTasteHard.setImageResource(R.drawable.epc_ic_taste_hard_light);
            ivTasteHard.setBackground(activity.getResources().getDrawable(R.drawable.epc_layout_taste_cook_setting_circle_select_bg));
            ivTasteMedium.setImageResource(R.drawable.epc_ic_taste_medium);
            ivTasteMedium.setBackground(activity.getResources().getDrawable(R.drawable.epc_layout_taste_cook_setting_circle_normal_bg));
            ivTasteSoft.setImageResource(R.drawable.epc_ic_taste_soft);
            ivTasteSoft.setBackground(activity.getResources().getDrawable(R.drawable.epc_layout_taste_cook_setting_circle_normal_bg));

            tvTasteHard.setTextColor(activity.getResources().getColor(R.color.white));
            tvTasteMedium.setTextColor(activity.getResources().getColor(R.color.color_1c1f1c));
            tvTasteSoft.setTextColor(activity.getResources().getColor(R.color.color_1c1f1c));

            llTasteHard.setBackground(activity.getResources().getDrawable(R.drawable.epc_layout_taste_cook_setting_select_bg));
            llTasteMedium.setBackground(activity.getResources().getDrawable(R.drawable.epc_layout_taste_cook_setting_normal_bg));
            llTasteSoft.setBackground(activity.getResources().getDrawable(R.drawable.epc_layout_taste_cook_setting_normal_bg));
        } else if (selectTaste == 1) {
            ivTasteHard.setImageResource(R.drawable.epc_ic_taste_hard);
            ivTasteHard.setBackground(activity.getResources().getDrawable(R.drawable.epc_layout_taste_cook_setting_circle_normal_bg));
            ivTasteMedium.setImageResource(R.drawable.epc_ic_taste_medium_light);
            ivTasteMedium.setBackground(activity.getResources().getDrawable(R.drawable.epc_layout_taste_cook_setting_circle_select_bg));
            ivTasteSoft.setImageResource(R.drawable.epc_ic_taste_soft);
            ivTasteSoft.setBackground(activity.getResources().getDrawable(R.drawable.epc_layout_taste_cook_setting_circle_normal_bg));

            tvTasteHard.setTextColor(activity.getResources().getColor(R.color.color_1c1f1c));
            tvTasteMedium.setTextColor(activity.getResources().getColor(R.color.white));
            tvTasteSoft.setTextColor(activity.getResources().getColor(R.color.color_1c1f1c));

            llTasteHard.setBackground(activity.getResources().getDrawable(R.drawable.epc_layout_taste_cook_setting_normal_bg));
            llTasteMedium.setBackground(activity.getResources().getDrawable(R.drawable.epc_layout_taste_cook_setting_select_bg));
            llTasteSoft.setBackground(activity.getResources().getDrawable(R.drawable.epc_layout_taste_cook_setting_normal_bg));
        } else if (selectTaste == 0) {
            ivTasteHard.setImageResource(R.drawable.epc_ic_taste_hard);
            ivTasteHard.setBackground(activity.getResources().getDrawable(R.drawable.epc_layout_taste_cook_setting_circle_normal_bg));
            ivTasteMedium.setImageResource(R.drawable.epc_ic_taste_medium);
            ivTasteMedium.setBackground(activity.getResources().getDrawable(R.drawable.epc_layout_taste_cook_setting_circle_normal_bg));
            ivTasteSoft.setImageResource(R.drawable.epc_ic_taste_soft_light);
            ivTasteSoft.setBackground(activity.getResources().getDrawable(R.drawable.epc_layout_taste_cook_setting_circle_select_bg));

            tvTasteHard.setTextColor(activity.getResources().getColor(R.color.color_1c1f1c));
            tvTasteMedium.setTextColor(activity.getResources().getColor(R.color.color_1c1f1c));
            tvTasteSoft.setTextColor(activity.getResources().getColor(R.color.white));

            llTasteHard.setBackground(activity.getResources().getDrawable(R.drawable.epc_layout_taste_cook_setting_normal_bg));
            llTasteMedium.setBackground(activity.getResources().getDrawable(R.drawable.epc_layout_taste_cook_setting_normal_bg));
            llTasteSoft.setBackground(activity.getResources().getDrawable(R.drawable.epc_layout_taste_cook_setting_select_bg));
        }
        // Choosing a taste always closes the option list.
        llTasteList.setVisibility(View.GONE);

    }


    /**
     * Popup 回调监听
     */
    public interface OnEPRecipeCookOptionsPopupListener {
        /**
         * Called from the start button before the popup dismisses.
         */
        void onStartClick();

        /**
         * Called from the schedule button, which syncView shows only when the profile supports
         * scheduling.
         */
        void onScheduleClick();
    }


}
