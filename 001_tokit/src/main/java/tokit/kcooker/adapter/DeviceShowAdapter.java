/*
 * Renders a fixed grid of eight device-function slots: stored functions first, then one add slot,
 * then dashed empty placeholders. getItemType places each position relative to the base item
 * count, and onBindView draws the slot for that type. adapterType switches the add slot between a
 * dashed outline and a "+" tile, and turns on dimming of default recipes.
 */
package tokit.kcooker.adapter;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenlalia.core.base.BaseAdapter;
import com.fenlalia.core.base.BaseViewHolder;
import com.fenlalia.core.iot.profile.KCookProfile;
import com.fenlalia.core.utils.CookUtils;

import tokit.kcooker.R;
import tokit.kcooker.utils.GlideUtils;
import tokit.net.bean.DeviceFunction;

public class DeviceShowAdapter extends BaseAdapter<DeviceFunction> {

    private final int TYPE_EMPTY = 0;
    private final int TYPE_ITEM = 1;
    public static final int TYPE_ADD = 2;

    /**
     * Zero selects the plain mode; any other value turns the add slot into a "+" tile and dims
     * default-recipe items.
     */
    public int adapterType = 0;



    @Override
    public BaseViewHolder onCreateView(ViewGroup parent, int viewType) {
        return BaseViewHolder.create(parent, R.layout.kc_recycle_item_device_recipe);
    }

    @Override
    public void onBindView(BaseViewHolder holder, int position) {
        switch (getItemType(position)) {
            case TYPE_EMPTY:
                ImageView pic0 = holder.getView(R.id.iv_icon);
                holder.setText(R.id.tv_name,"");
                pic0.setImageResource(R.drawable.sharp_dashed);
                pic0.setBackground(null);
                break;
            case TYPE_ITEM:
                DeviceFunction item = getData().get(position);
                ImageView pic = holder.getView(R.id.iv_icon);
                holder.setText(R.id.tv_name,item.functionName);
                // Type "2" functions show their circular image; every other type shows the first
                // character of the name as a text icon.
                if ("2".equals(item.type)) {
                    holder.setVisible(R.id.iv_icon);
                    holder.setGone(R.id.tv_icon);
                    GlideUtils.showCircle(pic, item.icon);

                    // Half opacity applies only outside mode 0 and only to recipes 1 to 4. Both
                    // branches set alpha because holders are reused.
                    if(adapterType!=0&&isClickDef(item)){
                        holder.itemView.setAlpha(0.5f);
                    }else{
                        holder.itemView.setAlpha(1.0f);
                    }
                } else {
                    holder.setGone(R.id.iv_icon);
                    holder.setVisible(R.id.tv_icon);
                    holder.setText(R.id.tv_icon, CookUtils.subString(item.functionName, 0, 1));
                    holder.itemView.setAlpha(1.0f);
                }

                break;
            case TYPE_ADD:
                ImageView pic1 = holder.getView(R.id.iv_icon);
                holder.setText(R.id.tv_name,"空位");
                pic1.setBackground(null);

                // In mode 0 the placeholder label set just above is cleared again, so the slot
                // looks like an empty one.
                if(adapterType==0){
                    holder.setText(R.id.tv_name,"");
                    pic1.setImageResource(R.drawable.sharp_dashed);
                }else {

                    holder.setGone(R.id.iv_icon);
                    holder.setVisible(R.id.tv_icon);
                    holder.getView(R.id.tv_icon).setBackgroundResource(R.drawable.sharp_dashed);
                    holder.setText(R.id.tv_icon,"+");
                }
                break;

        }
    }

    private boolean isClickDef(DeviceFunction item){
        String defDataHex = item.cookScript;
        // The recipe id comes from parsing the hex cook script each time the row is bound; ids 1
        // to 4 count as default recipes.
        KCookProfile profile = KCookProfile.fromData(defDataHex,"");
        long id = profile.getRecipeId();
        return  id==1||id==2||id==3||id==4;
    }


    @Override
    public int getItemType(int position) {
        // With a base count of 3, positions 0 to 2 are items, 3 is the add slot and 4 to 7 are
        // empty. With a base count of 8 or more, no add slot falls within the eight rows.
        return position == super.getItemCount() ?
                TYPE_ADD : position > super.getItemCount() ? TYPE_EMPTY : TYPE_ITEM ;
    }

    @Override
    public int getItemCount() {

        // Always 8. Items past index 7 are never shown.
        return 8;
    }



}
