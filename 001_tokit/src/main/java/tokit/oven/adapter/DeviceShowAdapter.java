/*
 * Fills a fixed grid of eight shortcut cells from DeviceFunction data. Stored functions come
 * first, then one add cell right after the last function, then dashed empty cells. getItemType
 * derives each cell's role from the data size, and onBindView draws a function icon, an add cell
 * or an empty cell to match. All roles share one layout.
 */
package tokit.oven.adapter;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenlalia.core.base.BaseAdapter;
import com.fenlalia.core.base.BaseViewHolder;
import com.fenlalia.core.iot.profile.KCookProfile;
import com.fenlalia.core.utils.CookUtils;
import com.fenlalia.core.utils.DisplayUtils;

import tokit.net.bean.DeviceFunction;
import tokit.oven.R;
import tokit.oven.utils.GlideUtils;

public class DeviceShowAdapter extends BaseAdapter<DeviceFunction> {
    private final int TYPE_EMPTY = 0;
    private final int TYPE_ITEM = 1;
    public static final int TYPE_ADD = 2;
    /**
     * With 0, the add cell looks like an empty dashed slot; any other value shows a "+" cell.
     */
    public int adapterType = 0;

    public DeviceShowAdapter() {
    }

    @Override
    public BaseViewHolder onCreateView(ViewGroup parent, int viewType) {
        return BaseViewHolder.create(parent, R.layout.oven_recycle_item_device_recipe);
    }

    @Override
    public void onBindView(BaseViewHolder holder, int position) {

        switch (getItemType(position)) {
            case TYPE_ITEM: {
                DeviceFunction item = getData().get(position);
                ImageView pic = holder.getView(R.id.iv_icon);
                holder.setText(R.id.tv_name, DisplayUtils.setTextViewLine(item.functionName, 6));
                // Type "2" entries load an image icon cropped to a circle. Other entries show the
                // first character of their name as a text icon.
                if ("2".equals(item.type)) {
                    holder.setVisible(R.id.iv_icon);
                    holder.setGone(R.id.tv_icon);

                    GlideUtils.showCircle(pic, item.icon);


                    holder.itemView.setAlpha(1);

                } else {
                    holder.setGone(R.id.iv_icon);
                    holder.setVisible(R.id.tv_icon);
                    holder.setText(R.id.tv_icon, CookUtils.subString(item.functionName, 0, 1));
                }


                break;
            }
            case TYPE_EMPTY: {
                ImageView pic = holder.getView(R.id.iv_icon);
                holder.setText(R.id.tv_name, "");
                pic.setImageResource(R.drawable.sharp_dashed);
                pic.setBackground(null);
                break;
            }
            case TYPE_ADD: {
                ImageView pic = holder.getView(R.id.iv_icon);
                // This label is cleared again below when adapterType is 0.
                holder.setText(R.id.tv_name, "空位");
                pic.setBackground(null);

                if (adapterType == 0) {
                    holder.setText(R.id.tv_name, "");
                    pic.setImageResource(R.drawable.sharp_dashed);
                    break;
                }
                holder.setGone(R.id.iv_icon);
                holder.setVisible(R.id.tv_icon);
                holder.getView(R.id.tv_icon).setBackgroundResource(R.drawable.sharp_dashed);
                holder.setText(R.id.tv_icon, "+");
                break;
            }
        }
    }

    /**
     * Parses the function's cookScript into a KCookProfile and reports whether its recipe id is 1,
     * 2, 3 or 4.
     */
    private boolean isClickDef(DeviceFunction function) {

        KCookProfile profile = KCookProfile.fromData(function.cookScript, "");

        long id = profile.getRecipeId();
        return id == 1 || id == 2 || id == 3 || id == 4;

    }

    @Override
    public int getItemType(int position) {
        // With 3 functions, cells 0 to 2 are items, cell 3 is the add cell and cells 4 to 7 are
        // empty. With 8 or more functions the add cell's position is never reached.
        return position == super.getItemCount() ? TYPE_ADD : position > super.getItemCount() ? TYPE_EMPTY : TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // Always 8, so items past the eighth are never shown.
        return 8;
    }
}
