/*
 * Renders CookSettingItem rows in three layouts: a normal row with a title and formatted value, a
 * switch row for auto keep-warm, and a plain tip row. getItemType maps each item's CookSettingType
 * to a layout, onCreateView inflates it, and onBindView fills it from the item at that position.
 * Taps on normal rows and switch toggles go to the listener with the item. The adapter itself only
 * reads items and leaves changes to the listener.
 */
package tokit.epcooker.adapter.cooksetting;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlalia.core.base.BaseAdapter;
import com.fenlalia.core.base.BaseViewHolder;

import tokit.epcooker.R;
import tokit.epcooker.utils.TimeUtils;

/**
 * 自定义设置面板
 */

public class CookSettingAdapter extends BaseAdapter {

    private Context mContext;

    /**
     * Layout codes returned by getItemType and matched in onCreateView; they are local to this
     * adapter and unrelated to CookSettingType.
     */
    private static final int TYPE_NORMAL = 0;
    private static final int TYPE_SWITCH = 1;
    private static final int TYPE_TIP = 2;

    private OnCookSettingAdapterListener mListener;

    public CookSettingAdapter(Context context) {
        mContext = context;
    }

    public void setOnCookSettingAdapterListener(OnCookSettingAdapterListener listener) {
        mListener = listener;
    }

    @Override
    public BaseViewHolder onCreateView(ViewGroup parent, int viewType) {
        // Any view type other than switch or tip falls back to the normal layout.
        if (viewType == TYPE_SWITCH) {
            return BaseViewHolder.create(parent, R.layout.epc_item_cook_setting_switch);
        } else if (viewType == TYPE_TIP) {
            return BaseViewHolder.create(parent, R.layout.epc_item_cook_setting_tip);
        }
        return BaseViewHolder.create(parent, R.layout.epc_item_cook_setting_normal);
    }

    @Override
    public int getItemType(int position) {
        // The data list must hold only CookSettingItem objects, or the cast throws.
        // TYPE_AUTO_KEEP_WARM maps to TYPE_SWITCH and TYPE_TIP to TYPE_TIP; the duration and feed
        // types map to TYPE_NORMAL.
        CookSettingItem cookSettingItem = (CookSettingItem) getData().get(position);
        return (cookSettingItem.getCookSettingType() == CookSettingType.TYPE_AUTO_KEEP_WARM)
                ? TYPE_SWITCH : (cookSettingItem.getCookSettingType() == CookSettingType.TYPE_TIP ? TYPE_TIP : TYPE_NORMAL);

    }


    @Override
    public void onBindView(BaseViewHolder holder, int position) {
        final CookSettingItem cookSettingItem = (CookSettingItem) getData().get(position);

        int viewType = getItemType(position);
        if (viewType == TYPE_NORMAL) {
            LinearLayout llCookSetting = holder.getView(R.id.ll_cook_setting);
            TextView tvCookSettingTitle = holder.getView(R.id.tv_cook_setting_title);
            TextView tvCookSettingValue = holder.getView(R.id.tv_cook_setting_value);

            ImageView ivCookSetting = holder.getView(R.id.iv_cook_setting);

            // Disabled rows get a disabled container and no indicator icon, which marks them as
            // read-only.
            llCookSetting.setEnabled(cookSettingItem.isEnabled());

            tvCookSettingTitle.setText(cookSettingItem.getTitle());

            if (cookSettingItem.getCookSettingType() == CookSettingType.TYPE_FEED) {
                // A null or "0" feed value shows the "nothing" text. Otherwise a value such as
                // "10" is put into the epc_feed_after_hold_press_a_few_minute format string.
                if (cookSettingItem.getValue() != null && !cookSettingItem.getValue().equals("0")) {
                    tvCookSettingValue.setText(
                            String.format(mContext.getString(R.string.epc_feed_after_hold_press_a_few_minute),
                                    cookSettingItem.getValue()));
                } else {
                    tvCookSettingValue.setText(
                            mContext.getString(R.string.epc_nothing));
                }
                // The text size is set in both branches, so a recycled holder never keeps the
                // other row kind's size.
                tvCookSettingValue.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        mContext.getResources().getDimension(R.dimen.epc_font_size_42));
            } else {
                // Duration rows hold whole minutes as a numeric string. Integer.valueOf throws on
                // a null or non-numeric value, and TimeUtils.minuteToHourMinuteSecond turns the
                // minutes into text.
                tvCookSettingValue.setText(TimeUtils.minuteToHourMinuteSecond(Integer.valueOf(cookSettingItem.getValue())));
                tvCookSettingValue.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        mContext.getResources().getDimension(R.dimen.epc_font_size_60));
            }

            ivCookSetting.setVisibility(cookSettingItem.isEnabled() ? View.VISIBLE : View.GONE);


            // Replaced on every bind, so the callback carries this position's item; it is attached
            // whether or not the row is enabled.
            llCookSetting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) mListener.onItemClick(CookSettingAdapter.this, cookSettingItem);
                }
            });
        } else if (viewType == TYPE_SWITCH) {
            TextView tvCookSettingTitle = holder.getView(R.id.tv_cook_setting_title);
            CheckBox cbCookSettingValue = holder.getView(R.id.cb_cook_setting_value);

            tvCookSettingTitle.setText(cookSettingItem.getTitle());
            // The value must be "1" or "0", since a null value throws here; only "1" checks the
            // box.
            cbCookSettingValue.setChecked(cookSettingItem.getValue().equals("1"));

            // Replaced on every bind, so toggles report the item now shown at this position.
            cbCookSettingValue.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (mListener != null)
                        mListener.onItemCheckedChanged(CookSettingAdapter.this, cookSettingItem, isChecked);
                }
            });
        } else if (viewType == TYPE_TIP) {
            // Tip rows only show text and have no listener.
            TextView tvCookSettingTitle = holder.getView(R.id.tv_cook_setting_title);
            tvCookSettingTitle.setText(cookSettingItem.getTitle());

        }


    }

}
