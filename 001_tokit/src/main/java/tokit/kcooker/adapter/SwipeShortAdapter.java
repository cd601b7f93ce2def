/*
 * Lists device functions in rows that slide left to reveal a delete button and can be reordered by
 * dragging. Each row is inflated wider than the screen, so the delete area sits just past the
 * right edge. openDelItem slides one row left by d_width and records it in openView, closeItem
 * slides it back, and rmItem deletes the opened row and reports through OnDataNotify. Opening a
 * row, touching any row or replacing the data closes the previously open row first, so at most one
 * stays open.
 */
package tokit.kcooker.adapter;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlalia.core.base.BaseAdapter;
import com.fenlalia.core.base.BaseViewHolder;
import com.fenlalia.core.utils.CookUtils;
import com.fenlalia.core.utils.DisplayUtils;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.List;

import tokit.kcooker.R;
import tokit.kcooker.utils.GlideUtils;
import tokit.net.bean.DeviceFunction;

public class SwipeShortAdapter extends BaseAdapter<DeviceFunction> {
    public static final int TYPE_DEF = 18;
    public static final int TYPE_ITEM = 19;

    /**
     * Width in dp of the hidden delete area, converted to pixels with DisplayUtils.dip2px for both
     * row sizing and the slide distance.
     */
    public float d_width=74.f;
    private SwipeMenuRecyclerView swipeMenuRecyclerView;
    /**
     * The row currently slid open, or null; rmItem relies on it being set.
     */
    private View openView;
    public SwipeShortAdapter(SwipeMenuRecyclerView dataView) {
        this.swipeMenuRecyclerView = dataView;

    }
    private OnDataNotify onDataNotify;

    public void setOnDataNotify(OnDataNotify onDataNotify) {
        this.onDataNotify = onDataNotify;
    }

    @Override
    public BaseViewHolder onCreateView(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.kc_recycle_item_swipe, parent, false);
        Context context = itemView.getContext();
        LinearLayout ll_box= itemView.findViewById(R.id.ll_box);
        TextView view= itemView.findViewById(R.id.tv_del);

        LinearLayout.LayoutParams param =(LinearLayout.LayoutParams) ll_box.getLayoutParams();
        // The content box fills exactly one screen width and the whole row is that plus the delete
        // width. For example, a 1080 px screen gives 1080 px plus whatever 74 dp converts to, so
        // only the content shows until the row is shifted.
        param.width = DisplayUtils.getDisplayWidth(context);
        ll_box.setLayoutParams(param);
        ViewGroup.LayoutParams item_param=itemView.getLayoutParams();
        item_param.width =DisplayUtils.getDisplayWidth(context)+ DisplayUtils.dip2px(context,d_width);
        itemView.setLayoutParams(item_param);

        return new SwipeHolder(itemView);
    }

    @Override
    public void onBindView(BaseViewHolder holder, int position) {
        DeviceFunction item = getData().get(position);
        ImageView pic = holder.getView(R.id.iv_icon);
        holder.setText(R.id.tv_name,item.functionName);
        //不能删除、编辑
        if(isDefFunction(item)){
            holder.setInvisible(R.id.iv_del);
        }else {
            holder.setVisible(R.id.iv_del);
        }
        if ("2".equals(item.type)) {
            holder.setVisible(R.id.iv_icon);
            holder.setGone(R.id.tv_icon);
            GlideUtils.showCircle(pic, item.icon);
        } else {
            holder.setGone(R.id.iv_icon);
            holder.setVisible(R.id.tv_icon);
            holder.setText(R.id.tv_icon, CookUtils.subString(item.functionName, 0, 1));
        }

    }


    @Override
    public void setNewData(List<DeviceFunction> data) {
        super.setNewData(data);
        // Closes any row left open, since its view may now be bound to a different item.
        closeItem();
    }

    /**
     * 是默认的菜谱
     */
    public boolean isDefFunction(DeviceFunction item){
        // Device-default functions are matched by deviceFuncId and others by id; ids 1 to 4 are
        // the defaults.
        long funId= item.id;
        if(item.isDeviceDef()) funId = item.deviceFuncId;
        Log.d("SwipeShortAdapter", "Id:" + funId);
        return funId==1||funId==2||funId==3||funId==4;
    }

    class SwipeHolder extends BaseViewHolder implements View.OnTouchListener, View.OnClickListener {

        public SwipeHolder(View itemView) {
            super(itemView);
            getView(R.id.iv_drag).setOnTouchListener(this);
            getView(R.id.iv_del).setOnClickListener(this);
            getView(R.id.tv_del).setOnClickListener(this);
            itemView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // Any touch on a row closes the open one; returning false lets the touch
                    // continue to normal handling.
                    closeItem();

                    return false;
                }
            });
        }


        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // Pressing the drag handle starts a drag at once, with no long press needed.
                    swipeMenuRecyclerView.startDrag(this);
                    break;
            }
            return false;
        }

        @Override
        public void onClick(View v) {
            // A negative position means the holder is no longer bound to an item, so the click is
            // ignored.
            if(getAdapterPosition()<0){
                return;
            }
            int type = v.getId();
            if(type==R.id.tv_del){
                rmItem(getAdapterPosition());
            }else if(type==R.id.iv_del){
                openDelItem(getAdapterPosition());
            }
        }

    }


    public void rmItem(int position){
        getData().remove(position);
        notifyItemRemoved(position);
        // The view is reset to x 0 at once, without animation, and openView is dereferenced, so
        // this must follow an openDelItem call.
        openView.setX(0);
        openView=null;

        if(onDataNotify!=null){
            onDataNotify.Notify();
        }
    }

    public void openDelItem(int position){
        closeItem();
        // Expects the row at this position to be laid out now; the slide runs from x 0 to minus
        // d_width over 300 ms.
        RecyclerView.ViewHolder holder = swipeMenuRecyclerView.findViewHolderForAdapterPosition(position);
        Context context = holder.itemView.getContext();
        ObjectAnimator.ofFloat(holder.itemView, View.X, 0, -DisplayUtils.dip2px(context,d_width))
                .setDuration(300).start();
        openView = holder.itemView;
    }

    public void closeItem(){
        if(openView!=null){
            Context context = openView.getContext();
            ObjectAnimator.ofFloat(openView, View.X, -DisplayUtils.dip2px(context,d_width),0)
                    .setDuration(200).start();
            openView=null;
        }
    }
    public interface  OnDataNotify{
        void Notify();
    }

}
