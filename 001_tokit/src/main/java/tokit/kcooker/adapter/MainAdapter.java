/*
 * Lists cooking-history rows and shows a single empty-state row when there is no history.
 * getItemCount adds that extra row, and getItemType reports TYPE_EMPTY for every position while
 * the data is null or empty. onCreateView then picks the empty layout for it, so onBindView only
 * fills real rows.
 */
package tokit.kcooker.adapter;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenlalia.core.base.BaseAdapter;
import com.fenlalia.core.base.BaseViewHolder;
import com.fenlalia.core.utils.Utils;

import tokit.kcooker.R;
import tokit.kcooker.utils.GlideUtils;
import tokit.net.bean.CookerHistory;

public class MainAdapter extends BaseAdapter<CookerHistory> {

    public static final int TYPE_EMPTY=0;
    public static final int TYPE_ITEM=1;


    @Override
    public BaseViewHolder onCreateView(ViewGroup parent, int viewType) {
        if(viewType==TYPE_EMPTY){
            return BaseViewHolder.create(parent, R.layout.kc_layout_history_empty);
        }

        return BaseViewHolder.create(parent, R.layout.kc_recycle_item_main_history);
    }

    @Override
    public int getItemCount() {
        int init=super.getItemCount();
        // When the base count equals the head-view count, one row is added so the empty layout has
        // a place; for example, 0 data and 0 heads give a count of 1.
        if((init-getHeadViewCount())==0) init++;

        return init;
    }

    @Override
    public int getItemType(int position) {
        return (getData()==null|| getData().size()==0)?TYPE_EMPTY:TYPE_ITEM;

    }

    @Override
    public void onBindView(BaseViewHolder holder, int position) {
        if(getItemType(position)!=TYPE_EMPTY){
            // The cover is loaded into this view below, but the view stays gone, so the cover is
            // not displayed.
            holder.setGone(R.id.iv_pic);
            CookerHistory item = getData().get(position);
            String time =Utils.showDate(item.createTime,"HH:mm");
            holder.setText(R.id.tv_cooking,item.getCookName());
            holder.setText(R.id.tv_cooking_time, String.format("%1$s完成", time));

            ImageView iv_pic = holder.getView(R.id.iv_pic);
            GlideUtils.showUrl(holder.getContext(),item.recipeCover,iv_pic);
            holder.setText(R.id.tv_device,item.proName);
            // Each row's time text is built from its own createTime together with the previous
            // row's; the first row passes an empty string in place of a previous time.
            if(position>0){
                CookerHistory previous = getData().get(position-1);

                holder.setText(R.id.tv_time,Utils.dateToString(previous.createTime,item.createTime));
            }else {
                holder.setText(R.id.tv_time,Utils.dateToString("",item.createTime));

            }

        }
    }

}
