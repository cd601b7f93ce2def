/*
 * Binds likes, each an OpusInfo, into the same row layout used for comment messages: the liker's
 * avatar, the nickname followed by "点赞了你", the time, the description and the cover. The unread dot
 * is always hidden. Tapping a row passes its OpusInfo to the listener from setOnItemClickListener.
 */
package com.fenlalia.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenlalia.app.R;
import com.fenlalia.app.bean.OpusInfo;
import com.fenlalia.app.utils.GlideUtils;
import com.fenlalia.app.utils.Utils;
import com.fenlalia.app.widget.CustomTextview;
import com.fenlalia.app.widget.listener.OnItemClickListener;
import com.fenlalia.core.base.BaseAdapter;
import com.fenlalia.core.base.BaseViewHolder;

public class GoodMyOpusAdapter extends BaseAdapter {


    private OnItemClickListener onItemClickListener;


    @Override
    public BaseViewHolder onCreateView(ViewGroup parent, int viewType) {
        return BaseViewHolder.create(parent, R.layout.recycle_item_comment_msg);
    }

    @Override
    public void onBindView(BaseViewHolder holder, int index) {
        Object item = getData().get(index);
        // Every entry must be an OpusInfo, or this cast throws.
        OpusInfo info = (OpusInfo) item;
        Context context = holder.getView(R.id.iv_user_pic).getContext();
        CustomTextview tv_title = holder.getView(R.id.tv_title);
        tv_title.setTextC(info.nickName);
        tv_title.setEndText("点赞了你");
        holder.setText(R.id.tv_time, Utils.showDate(info.createTime));
        GlideUtils.showCircle(context, info.userImg, (ImageView) holder.getView(R.id.iv_user_pic));
        holder.setText(R.id.tv_content, info.description);
        GlideUtils.showRound(context, info.coverImg, (ImageView) holder.getView(R.id.iv_pic));
        // No read state is tracked here, so the marker that comes with the shared layout is always
        // hidden.
        holder.setGone(R.id.iv_read);


        // The base adapter's row click handler is set again on every bind. It uses the clicked
        // item it receives rather than this bind's info, and does nothing while no listener is
        // set.
        setItemClickListener(new onClickListener() {
            @Override
            public void onClick(View view, Object item) {
                OpusInfo opusInfo = (OpusInfo) item;
                if (onItemClickListener != null) {
                    onItemClickListener.onSuccess(opusInfo);
                }
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
