/*
 * Fills a grid of eight slots with a device's functions. getItemType compares each position with
 * the base adapter's count. Positions below that count show a function, the position equal to it
 * is the add slot, and any later positions are dashed placeholders. All slots share one layout, so
 * each bind branch sets the icon, text and visibility it needs. setAdapterType chooses whether the
 * add slot looks like a placeholder or shows a "+" button.
 */
package tokit.ihcooker.adapter;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenlalia.core.base.BaseAdapter;
import com.fenlalia.core.base.BaseViewHolder;
import com.fenlalia.core.utils.CookUtils;

import tokit.ihcooker.R;
import tokit.ihcooker.utils.GlideUtils;
import tokit.net.bean.DeviceFunction;

public class DeviceShowAdapter extends BaseAdapter<DeviceFunction> {
    public static final int TYPE_E = 0;
    public static final int TYPE_ITEM = 1;
    public static final int TYPE_ADD = 2;

    /**
     * With the default TYPE_E, the add slot looks like an empty dashed placeholder. Any other
     * value shows it as a "+" text button instead.
     */
    private int adapterType = TYPE_E;

    public void setAdapterType(int type) {
        adapterType = type;
    }

    @Override
    public BaseViewHolder onCreateView(ViewGroup parent, int viewType) {
        return BaseViewHolder.create(parent, R.layout.ih_recycle_item_device_recipe);
    }

    @Override
    public void onBindView(BaseViewHolder holder, int position) {
        switch (getItemType(position)) {
            case TYPE_E:
                ImageView pic0 = (ImageView) holder.getView(R.id.iv_icon);
                holder.setText(R.id.tv_name, "");
                pic0.setImageResource(R.drawable.ih_sharp_dashed);
                pic0.setBackground(null);
                break;
            case TYPE_ITEM:
                DeviceFunction item = getData().get(position);
                holder.setText(R.id.tv_name, item.functionName);
                // Type "2" loads the icon image as a circle on a menu background. Any other type
                // hides the image and shows the first character of the function name as a text
                // icon.
                if ("2".equals(item.type)) {
                    holder.setVisible(R.id.iv_icon);
                    holder.setGone(R.id.tv_icon);

                    ImageView pic = (ImageView) holder.getView(R.id.iv_icon);
                    pic.setBackgroundResource(R.drawable.device_menu_bg);
                    GlideUtils.showCircle(pic, item.icon);
                } else {
                    holder.setGone(R.id.iv_icon);
                    holder.setVisible(R.id.tv_icon);

                    holder.setText(R.id.tv_icon, CookUtils.subString(item.functionName, 0, 1));
                }
                break;
            case TYPE_ADD:
                ImageView pic2 = (ImageView) holder.getView(R.id.iv_icon);
                holder.setText(R.id.tv_name, "空位");
                pic2.setBackground(null);
                // In TYPE_E mode the label set just above is cleared again, so the add slot
                // matches the dashed placeholders.
                if (adapterType == TYPE_E) {
                    holder.setText(R.id.tv_name, "");
                    pic2.setImageResource(R.drawable.ih_sharp_dashed);
                } else {
                    holder.setGone(R.id.iv_icon);
                    holder.setVisible(R.id.tv_icon);
                    holder.getView(R.id.tv_icon).setBackgroundResource(R.drawable.ih_sharp_dashed);
                    holder.setText(R.id.tv_icon, "+");
                }
                break;
        }
    }

    @Override
    public int getItemType(int position) {
        // Example: with a base count of 3, positions 0 to 2 are functions, 3 is the add slot and 4
        // to 7 are placeholders. With a base count of 8 or more there is no add slot, and only the
        // first eight functions appear.
        if (position == super.getItemCount()) {
            return TYPE_ADD;
        } else if (position > super.getItemCount()) {
            return TYPE_E;
        } else {
            return TYPE_ITEM;
        }
    }

    @Override
    public int getItemCount() {
        // The grid is fixed at eight slots, whatever the number of functions.
        return 8;
    }
}
