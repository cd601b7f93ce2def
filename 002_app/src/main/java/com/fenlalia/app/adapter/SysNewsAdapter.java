/*
 * Lists system messages with a title, a formatted time, the body, a round icon and an unread
 * marker shown when read is "0". A tap on a row sends a mark-read request for an unread message
 * and opens the detail screen with the message as an intent extra. The local flag becomes "1" only
 * after the request succeeds.
 */
package com.fenlalia.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.fenlalia.app.R;
import com.fenlalia.app.bean.SystemMessageInfo;
import com.fenlalia.app.manager.NetWorkManager;
import com.fenlalia.app.ui.SystemMessageDetail;
import com.fenlalia.app.utils.GlideUtils;
import com.fenlalia.app.utils.Utils;
import com.fenlalia.core.base.BaseAdapter;
import com.fenlalia.core.base.BaseViewHolder;

public class SysNewsAdapter extends BaseAdapter {
    public static final String TAG = "SysNewsAdapter";

    @Override
    public BaseViewHolder onCreateView(ViewGroup parent, int viewType) {
        return BaseViewHolder.create(parent, R.layout.recycle_item_sys_msg);
    }

    @Override
    public void onBindView(BaseViewHolder holder, int position) {
        // Every data item is cast to SystemMessageInfo; an item of another class throws
        // ClassCastException.
        Object o = getData().get(position);
        final SystemMessageInfo info = (SystemMessageInfo) o;
        holder.setText(R.id.tv_title, info.title);
        holder.setText(R.id.tv_time, Utils.showDate(info.createTime));
        holder.setText(R.id.tv_content, info.content);

        if ("0".equals(info.read)) {
            //未读状态
            holder.setVisible(R.id.iv_read);
        } else {
            //已读状态
            holder.setGone(R.id.iv_read);
        }

        Context context = holder.getView(R.id.iv_user_pic).getContext();
        GlideUtils.showCircle(context, info.iconUrl, (ImageView) holder.getView(R.id.iv_user_pic));

        // Each bind installs a new adapter-wide listener. It works on the object passed in at
        // click time, not on the info bound here.
        setItemClickListener(new onClickListener() {
            @Override
            public void onClick(View view, Object o) {
                SystemMessageInfo info = (SystemMessageInfo) o;
                if ("0".equals(info.read)) {
                    // The request is sent without waiting for its result; the detail screen opens
                    // at once in every case.
                    setRead(info);
                }

                //跳转到详情
                Context context = view.getContext();
                Intent intent = new Intent(context, SystemMessageDetail.class);
                intent.putExtra("system_message", info);
                context.startActivity(intent);
            }
        });
    }

    private void setRead(final SystemMessageInfo info) {
        NetWorkManager.getInstance().systemRead(info.id, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // Only a successful response changes the flag. After a failure the message stays
                // unread locally and the next tap sends the request again. Nothing is notified, so
                // the unread marker stays until the row is bound again.
                info.read = "1";
            }
        });
    }
}
