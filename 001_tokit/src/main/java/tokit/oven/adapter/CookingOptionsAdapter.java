/*
 * Shows an oven function's detail list. Position 0 is a cook card built from the first phase of
 * the OvenCookProfile, position 1 is a tips header that expands or collapses, and positions from 2
 * on are tip images drawn from the adapter's data, shown only while expanded. setProfile and
 * setInfo store their input and rebind everything, so either can be called first; the card is
 * filled only once a profile is set, and the tips text only once info is set. Tapping the tips
 * header flips isOpen, which changes getItemCount, and tapping the card hands the built step to
 * the OnClickCookCard listener.
 */
package tokit.oven.adapter;

import android.graphics.Color;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenlalia.core.base.BaseAdapter;
import com.fenlalia.core.base.BaseViewHolder;
import com.fenlalia.core.iot.profile.OvenCookProfile;

import tokit.net.bean.DeviceFunction;
import tokit.net.bean.OvenFunctionStep;
import tokit.net.bean.OvenFunctionTips;
import tokit.oven.R;
import tokit.oven.utils.GlideUtils;

public class CookingOptionsAdapter extends BaseAdapter<OvenFunctionTips> {

    private final int TYPE_COOK = 1;
    private final int TYPE_IMAGE = 2;
    private final int TYPE_TIPS = 3;
    private OvenCookProfile profile;
    private DeviceFunction info;
    private OnClickCookCard onClickCookCard;

    /**
     * Expanded state of the tips header. While false the list is cut to the card and the header,
     * so data rows are never bound.
     */
    private boolean isOpen = false;

    /**
     * One nested adapter shared by every bind of the tips header; each bind resets its data to
     * this adapter's full data list.
     */
    private ImageAdapter adapter = new ImageAdapter();


    public void setProfile(OvenCookProfile profile) {
        this.profile = profile;
        notifyDataSetChanged();
    }

    public void setInfo(DeviceFunction info) {
        this.info = info;
        notifyDataSetChanged();
    }

    @Override
    public BaseViewHolder onCreateView(ViewGroup parent, int viewType) {
        BaseViewHolder holder = null;
        switch (viewType) {
            case TYPE_COOK:
                holder = BaseViewHolder.create(parent, R.layout.oven_recycle_item_cooking);
                // View elevation exists only from API 21, so older devices show the card without a
                // shadow.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    holder.itemView.setElevation(24);
                }
                break;
            case TYPE_IMAGE:
                holder = BaseViewHolder.create(parent, R.layout.oven_recycle_item_img);
                break;
            case TYPE_TIPS:
                holder = BaseViewHolder.create(parent, R.layout.oven_recycle_item_tips);
                break;
        }
        return holder;
    }

    @Override
    public int getItemType(int position) {

        // The layout is fixed by position: 0 is the card, 1 is the tips header, and anything else
        // is an image row. Image rows read data index position - 2, so the two leading rows must
        // keep this order.
        return position == 0 ? TYPE_COOK : position == 1 ? TYPE_TIPS : TYPE_IMAGE;
    }

    @Override
    public int getItemCount() {
        // Collapsed always gives exactly two rows, even with empty data. Expanded adds one row per
        // tip, so 3 tips give 5 rows.
        return isOpen ? super.getItemCount() + 2 : 2;
    }

    @Override
    public void onBindView(BaseViewHolder holder, int position) {
        int viewType = getItemType(position);
        switch (viewType) {

            case TYPE_COOK:
                if (profile != null) {
                    holder.setVisible(R.id.iv_heat_type);
                    holder.setVisible(R.id.iv_fan);
                    // Only phase 0 of the profile is read, so the card reflects the first phase
                    // alone.
                    int windMode = profile.getWindMode(0);
                    int warmMode = profile.getWarmMode(0);
                    int topTemp = profile.getPhaseTopTemp(0);
                    int bottomTemp = profile.getPhaseBottomTemp(0);
                    int duration = profile.getPhaseDuration(0);
                    OvenFunctionStep step = new OvenFunctionStep();
                    step.duration = duration;
                    step.warmMode = String.valueOf(warmMode);
                    step.windMode = String.valueOf(windMode);
                    step.topTubeTemp = topTemp;
                    step.bottomTubeTemp = bottomTemp;
                    // The bottom temperature also serves as the hot-air temperature, which
                    // setCardView shows when no tube mode matches.
                    step.windTemp = bottomTemp;

                    setCardView(step, holder, position);
                    // The listener captures this bind's step, so a later bind replaces it with
                    // fresh values.
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onClickCookCard != null) {
                                onClickCookCard.onClick(v, step);
                            }
                        }
                    });
                }
                break;
            case TYPE_TIPS: {
                // Arrow and background are set from isOpen on every bind, so a reused header
                // matches the current state.
                if (isOpen) {
                    holder.setVisible(R.id.tv_content);
                    holder.getView(R.id.iv_next).setRotation(270f);
                    holder.itemView.setBackgroundResource(R.drawable.bg_item_tips_top);
                } else {
                    holder.setGone(R.id.tv_content);
                    holder.getView(R.id.iv_next).setRotation(90f);
                    holder.itemView.setBackgroundResource(R.drawable.bg_item_tips);
                }
                if (info != null) {
                    holder.setText(R.id.tv_content, String.valueOf(info.functionTips));
                }
                RecyclerView dataView = holder.getView(R.id.data_view);
                dataView.setLayoutManager(new LinearLayoutManager(holder.getContext()));
                dataView.setAdapter(adapter);
                adapter.setNewData(getData());
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Arrow and background change at once. notifyDataSetChanged then rebinds
                        // with the new item count, which adds or drops the image rows.
                        isOpen = !isOpen;
                        if (isOpen) {
                            holder.getView(R.id.iv_next).setRotation(270f);
                            v.setBackgroundResource(R.drawable.bg_item_tips_top);
                        } else {
                            holder.getView(R.id.iv_next).setRotation(90f);
                            v.setBackgroundResource(R.drawable.bg_item_tips);
                        }
                        notifyDataSetChanged();
                    }
                });
            }
            break;

            case TYPE_IMAGE: {
                // Rows 0 and 1 are not data, so position 4 reads data index 2.
                int index = position - 2;
                OvenFunctionTips tips = getData().get(index);
                // The last row gets the bottom-rounded background, and the others get a flat fill.
                if (position == getItemCount() - 1) {
                    holder.itemView.setBackgroundResource(R.drawable.bg_item_tips_bottom);
                } else {
                    holder.itemView.setBackgroundColor(Color.parseColor("#f7f7f7"));
                }

                ImageView iv_pic = holder.getView(R.id.iv_pic);
                GlideUtils.showDefaul(tips.image, iv_pic);
                break;
            }
        }

    }

    /**
     * Fills the card from a step. Duration is taken as minutes and shown as hh:mm:ss, warmMode
     * picks which tube temperatures show, and windMode picks the fan icon. When warmMode is none
     * of "0", "1" or "2", windMode also decides whether the hot-air temperature shows or no
     * temperature at all.
     */
    private void setCardView(OvenFunctionStep step, BaseViewHolder holder, int position) {

        holder.setVisible(R.id.group_temp_top);
        ImageView iv_heat_type = holder.getView(R.id.iv_heat_type);
        ImageView iv_fan = holder.getView(R.id.iv_fan);
        // Example: duration 75 gives 4500 seconds, so h is 1, m is 75 - 60 = 15 and s is 0, shown
        // as 01:15:00. Because the seconds are whole minutes, s is always 0.
        int second = step.duration * 60;


        int h = second / 60 / 60;
        int m = second / 60 - h * 60;
        int s = second % 60;
        holder.setText(R.id.tv_time,
                String.format("%02d:%02d:%02d", h, m, s));
        if ("0".equals(step.warmMode)) {
            iv_heat_type.setImageResource(R.mipmap.ic_heat_all);
            holder.setText(R.id.tv_tag_top, "上管");
            holder.setText(R.id.tv_temp_top, String.valueOf(step.topTubeTemp));
            holder.setText(R.id.tv_temp_bottom, String.valueOf(step.bottomTubeTemp));
            holder.setVisible(R.id.group_temp_bottom);
        } else if ("1".equals(step.warmMode)) {
            iv_heat_type.setImageResource(R.mipmap.ic_heat_up);
            holder.setText(R.id.tv_tag_top, "上管");
            holder.setText(R.id.tv_temp_top, String.valueOf(step.topTubeTemp));
            holder.setGone(R.id.group_temp_bottom);

        } else if ("2".equals(step.warmMode)) {
            // Mode "2" puts the bottom tube's temperature in the top slot, under its own label.
            iv_heat_type.setImageResource(R.mipmap.ic_heat_down);
            holder.setGone(R.id.group_temp_bottom);
            holder.setText(R.id.tv_tag_top, "下管");
            holder.setText(R.id.tv_temp_top, String.valueOf(step.bottomTubeTemp));
        } else {
            // An unrecognised warm mode hides the heat icon and leaves the temperature views to
            // the wind branch below.
            iv_heat_type.setVisibility(View.GONE);
        }
        if ("0".equals(step.windMode)) {
            iv_fan.setImageResource(R.mipmap.ic_fan_heat);
            // The hot-air reading takes the top slot only when no tube mode matched.
            if (!"0".equals(step.warmMode) && !"1".equals(step.warmMode) && !"2".equals(step.warmMode)) {
                holder.setGone(R.id.group_temp_bottom);
                holder.setText(R.id.tv_tag_top, "热风");
                holder.setText(R.id.tv_temp_top, String.valueOf(step.windTemp));

            }
        } else if ("1".equals(step.windMode))
        {
            iv_fan.setImageResource(R.mipmap.ic_fan);
            // Fan mode with no tube mode shows no temperature at all.
            if (!"0".equals(step.warmMode) && !"1".equals(step.warmMode) && !"2".equals(step.warmMode)) {
                holder.setGone(R.id.group_temp_bottom);
                holder.setGone(R.id.group_temp_top);
            }
        } else {
            iv_fan.setVisibility(View.GONE);
        }
    }


    public void setOnClickCookCard(OnClickCookCard onClickCookCard) {
        this.onClickCookCard = onClickCookCard;
    }

    public interface OnClickCookCard {
        void onClick(View view, OvenFunctionStep step);
    }

    /**
     * Binds the tips list nested inside the header row. As with the outer image rows, its last row
     * gets the bottom background.
     */
    class ImageAdapter extends BaseAdapter<OvenFunctionTips> {
        @Override
        public BaseViewHolder onCreateView(ViewGroup parent, int viewType) {
            return BaseViewHolder.create(parent, R.layout.oven_recycle_item_img);
        }

        @Override
        public void onBindView(BaseViewHolder holder, int position) {
            OvenFunctionTips tips = getData().get(position);
            if (position == getItemCount() - 1) {
                holder.itemView.setBackgroundResource(R.drawable.bg_item_tips_bottom);
            } else {
                holder.itemView.setBackgroundColor(Color.parseColor("#f7f7f7"));
            }

            ImageView iv_pic = holder.getView(R.id.iv_pic);
            GlideUtils.showDefaul(tips.image, iv_pic);

        }
    }

}
