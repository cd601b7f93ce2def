/*
 * Shows device functions in a fixed set of eight slots using one layout. Data items come first,
 * the slot right after the last item is an add slot, and the rest are empty dashed slots. Items of
 * type "2" show a circular image from their icon; others show the first character of their name.
 * adapterType decides whether the add slot looks like an empty slot or shows a plus sign.
 */
package tokit.soven.adapter;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenlalia.core.base.BaseAdapter;
import com.fenlalia.core.base.BaseViewHolder;
import com.fenlalia.core.utils.CookUtils;

import tokit.net.bean.DeviceFunction;
import tokit.soven.R;
import tokit.soven.utils.GlideUtils;

public class DeviceShowAdapter extends BaseAdapter<DeviceFunction> {
    public static final int TYPE_EMPTY = 0;
    public static final int TYPE_ITEM = 1;
    public static final int TYPE_ADD = 2;

    /**
     * Set by the caller before the list is bound; the default TYPE_EMPTY draws the add slot as
     * another empty slot.
     */
    private int adapterType = TYPE_EMPTY;

    public void setAdapterType(int adapterType) {
        this.adapterType = adapterType;
    }

    @Override
    public BaseViewHolder onCreateView(ViewGroup parent, int viewType) {
        return BaseViewHolder.create(parent, R.layout.so_recycle_item_device_recipe);
    }

    @Override
    public void onBindView(BaseViewHolder holder, int position) {
        switch (getItemType(position)) {
            case TYPE_ITEM:
                DeviceFunction item = getData().get(position);

                holder.setText(R.id.tv_name, item.functionName);

                if ("2".equals(item.type)) {
                    holder.setVisible(R.id.iv_icon);
                    holder.setGone(R.id.tv_icon);
                    ImageView pic = holder.getView(R.id.iv_icon);
                    GlideUtils.showCircle(pic, item.icon);
                } else {
                    holder.setGone(R.id.iv_icon);
                    holder.setVisible(R.id.tv_icon);
                    // CookUtils.subString with 0 and 1 takes the first character of the function
                    // name as a text icon.
                    holder.setText(R.id.tv_icon, CookUtils.subString(item.functionName, 0, 1));
                }

                break;
            case TYPE_ADD:
                final ImageView pic = holder.getView(R.id.iv_icon);
                holder.setText(R.id.tv_name, "空位");

                // Under TYPE_EMPTY the add slot looks like an empty slot, and the "空位" label is
                // cleared.
                if (adapterType == TYPE_EMPTY) {
                    holder.setText(R.id.tv_name, "");
                    pic.setImageResource(R.drawable.so_sharp_dashed);
                } else {
                    // Outside TYPE_EMPTY the image is hidden and the text view becomes a dashed
                    // circle with a plus sign.
                    holder.setGone(R.id.iv_icon);
                    holder.setVisible(R.id.tv_icon);
                    (holder.getView(R.id.tv_icon)).setBackgroundResource(R.drawable.so_sharp_dashed);
                    holder.setText(R.id.tv_icon, "+");
                }

                break;
            case TYPE_EMPTY:
                final ImageView pic2 = holder.getView(R.id.iv_icon);
                holder.setText(R.id.tv_name, "");
                pic2.setImageResource(R.drawable.so_sharp_dashed);

                break;
        }
    }

    @Override
    public int getItemType(int position) {
        // Compares against the real data size: with three items, positions 0 to 2 are items, 3 is
        // the add slot and 4 to 7 are empty. With eight or more items, every position is an item
        // and only the first eight are shown.
        return position == super.getItemCount() ?
                TYPE_ADD : position > super.getItemCount() ? TYPE_EMPTY : TYPE_ITEM;
    }

    // Always pads the list out to 8 slots
    public int getItemCount() {
        return 8;
    }


}
