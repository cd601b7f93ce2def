/*
 * Binds comment notifications, each a CommentMessageInfo, into rows that show the commenter's
 * avatar, the nickname followed by "回复了你", the time, the text and the recipe cover. An unread dot
 * appears when read is "0". Tapping a row marks the message read and opens
 * RecipeCommentPopActivity for that comment. Tapping the cover image goes instead to the listener
 * set through setOnItemClickListener.
 */
package com.fenlalia.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenlalia.app.R;
import com.fenlalia.app.bean.CommentMessageInfo;
import com.fenlalia.app.ui.RecipeCommentPopActivity;
import com.fenlalia.app.utils.GlideUtils;
import com.fenlalia.app.utils.Utils;
import com.fenlalia.app.widget.CustomTextview;
import com.fenlalia.app.widget.listener.OnItemClickListener;
import com.fenlalia.core.base.BaseAdapter;
import com.fenlalia.core.base.BaseViewHolder;

public class CommentNewsAdapter extends BaseAdapter {

    public static final String TAG = "CommentNewsAdapter";
    private OnItemClickListener onItemClickListener;


    @Override
    public BaseViewHolder onCreateView(ViewGroup parent, int viewType) {
        return BaseViewHolder.create(parent, R.layout.recycle_item_comment_msg);
    }

    @Override
    public void onBindView(BaseViewHolder holder, int index) {
        Object item = getData().get(index);
        // The base adapter stores items untyped, so every entry must be a CommentMessageInfo or
        // this cast throws.
        CommentMessageInfo info = (CommentMessageInfo) item;
        Context context = holder.getView(R.id.iv_user_pic).getContext();
        CustomTextview tv_title = holder.getView(R.id.tv_title);
        tv_title.setTextC(info.nickName);
        tv_title.setEndText("回复了你");

        holder.setText(R.id.tv_time, Utils.showDate(info.commentTime));
        GlideUtils.showCircle(context, info.userIcon, (ImageView) holder.getView(R.id.iv_user_pic));
        holder.setText(R.id.tv_content, info.contents);
        GlideUtils.showRound(context, info.coverImg, (ImageView) holder.getView(R.id.iv_pic));
        // A read value of "0" shows the unread marker; any other value, including null, hides it.
        if ("0".equals(info.read)) {
            holder.setVisible(R.id.iv_read);
        } else {
            holder.setGone(R.id.iv_read);

        }


        // The base adapter's row click handler is replaced on every bind, with the same behaviour
        // each time. It works on the clicked item it receives, not on the info from this bind.
        setItemClickListener(new onClickListener() {
            @Override
            public void onClick(View view, Object item) {
                CommentMessageInfo info = (CommentMessageInfo) item;
                // Setting read to "1" changes only the in-memory item; the dot disappears once the
                // row is bound again.
                info.read = "1";
                Intent intent = new Intent(context, RecipeCommentPopActivity.class);
                // These three extras identify the business, the comment and its type for the popup
                // activity.
                intent.putExtra("businessId", info.businessId);
                intent.putExtra("commentId", info.id);
                intent.putExtra("commentType", info.commentType);
                context.startActivity(intent);
            }
        });
        holder.getView(R.id.iv_pic)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onItemClickListener != null) {
                            // Passes the info of the row bound here, captured when the click
                            // handler was created.
                            onItemClickListener.onSuccess(info);
                        }
                    }
                });
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
