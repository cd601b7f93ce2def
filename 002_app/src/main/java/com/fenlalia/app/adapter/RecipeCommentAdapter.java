/*
 * Shows the comments on a recipe in a RecyclerView, one row per CommentRecipeInfo. Each row shows
 * the comment's own author, time, text and avatar, taken from childComment. When fatherComment is
 * set, the row also shows a reply block with the parent comment's name and text. setData replaces
 * the list, addData puts an item at the top, addAllData appends and removeData deletes;
 * onBindViewHolder then reads the list by position. Taps and long presses on the comment area go,
 * with the row's position and item, to the OnItemClick listener set through setOnItemClick.
 */
package com.fenlalia.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlalia.app.R;
import com.fenlalia.app.bean.CommentMessageInfo;
import com.fenlalia.app.bean.CommentRecipeInfo;
import com.fenlalia.app.utils.GlideUtils;
import com.fenlalia.app.utils.Utils;
import com.fenlalia.app.widget.listener.OnTouchAlphaLongListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 菜谱评论Adapter
 */
public class RecipeCommentAdapter extends RecyclerView.Adapter {

    private Context mContext;
    /**
     * Starts as an empty ArrayList. setData stores the caller's list object itself, so addData,
     * addAllData and removeData change that same list, and getList returns it.
     */
    private List<CommentRecipeInfo> list;
    /**
     * Read when a touch happens, not when the row is bound, so a listener set after binding still
     * receives events.
     */
    private OnItemClick onItemClick;

    public interface OnItemClick {
        void onClick(int position, CommentRecipeInfo recipeCommentInfo);

        void onLongClick(int position, CommentRecipeInfo recipeCommentInfo);
    }

    public RecipeCommentAdapter(Context mContext) {
        this.mContext = mContext;
        this.list = new ArrayList<>();
    }

    /**
     * A null list is ignored and the current list stays in place.
     */
    public void setData(List<CommentRecipeInfo> list) {
        if (list != null) {
            this.list = list;
            notifyDataSetChanged();
        }
    }

    public void addData(CommentRecipeInfo recipeCommentInfo) {
        if (recipeCommentInfo != null) {
            // Index 0 puts the new comment at the top. The full refresh rebinds every row, which
            // also updates the position each row's touch listener captured.
            this.list.add(0, recipeCommentInfo);
            notifyDataSetChanged();
        }
    }

    public void addAllData(List<CommentRecipeInfo> list) {
        if (list != null) {
            this.list.addAll(list);
            // The range starts where the appended items begin. For example, 10 existing items plus
            // 5 added gives a size of 15, so the insert starts at 15 - 5 = 10 with a count of 5.
            notifyItemRangeInserted(this.list.size() - list.size(), list.size());
        }
    }

    /**
     * Removes by object equality, and the position argument is not used. If the item is not in the
     * list, nothing is removed but all rows are still refreshed.
     */
    public void removeData(int position, CommentRecipeInfo recipeCommentInfo) {
        list.remove(recipeCommentInfo);
        notifyDataSetChanged();
    }

    public List<CommentRecipeInfo> getList() {
        return list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.recycle_item_recipe_comment, parent, false);
        return new RecipeCommentVH(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        RecipeCommentVH holder = (RecipeCommentVH) viewHolder;
        CommentRecipeInfo commentRecipeInfo = list.get(position);
        // Visibility is set in both branches because a recycled holder keeps whatever the previous
        // row left.
        if (commentRecipeInfo.fatherComment == null) {
            holder.ll_reply.setVisibility(View.GONE);
        } else {
            holder.ll_reply.setVisibility(View.VISIBLE);
        }
        // Each bind installs a new listener that captures this bind's position and item, so a
        // row's callbacks refer to the last binding of that row.
        holder.rl_comment.setOnTouchListener(new OnTouchAlphaLongListener() {

            public void onClick(View v) {
                if (onItemClick != null)
                    onItemClick.onClick(position, commentRecipeInfo);
            }

            public void onLongClick(View v) {
                if (onItemClick != null)
                    onItemClick.onLongClick(position, commentRecipeInfo);
            }
        });

        // childComment is dereferenced without a check, so every item bound here needs a non-null
        // childComment.
        CommentMessageInfo recipeCommentInfo = commentRecipeInfo.childComment;
        holder.tv_name.setText(recipeCommentInfo.nickName);
        holder.tv_time.setText(Utils.showDate(recipeCommentInfo.commentTime));
        holder.tv_content.setText(recipeCommentInfo.contents);
        GlideUtils.showCircle(holder.iv_pic.getContext(), recipeCommentInfo.userIcon, holder.iv_pic);

        CommentMessageInfo fCommentMessageInfo = commentRecipeInfo.fatherComment;
        // With no parent comment, the reply texts keep old values from a recycled row; they are
        // hidden because ll_reply was set to GONE above.
        if (fCommentMessageInfo != null) {
            holder.tv_c_name.setText(fCommentMessageInfo.nickName);
            holder.tv_c_content.setText(fCommentMessageInfo.contents);
        }
    }

    public void setOnItemClick(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up every child view once when the holder is created, so binding only sets values.
     */
    public class RecipeCommentVH extends RecyclerView.ViewHolder {
        public LinearLayout ll_comment;
        public LinearLayout ll_reply;
        public ImageView iv_pic;
        public TextView tv_name;
        public TextView tv_content;
        public TextView tv_c_name;
        public TextView tv_c_content;
        public TextView tv_time;
        public RelativeLayout rl_comment;

        public RecipeCommentVH(View itemView) {
            super(itemView);
            ll_comment = (LinearLayout) itemView.findViewById(R.id.ll_comment);
            ll_reply = (LinearLayout) itemView.findViewById(R.id.ll_reply);
            iv_pic = (ImageView) itemView.findViewById(R.id.iv_pic);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_content = (TextView) itemView.findViewById(R.id.tv_content);
            tv_c_name = (TextView) itemView.findViewById(R.id.tv_c_name);
            tv_c_content = (TextView) itemView.findViewById(R.id.tv_c_content);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            rl_comment = (RelativeLayout) itemView.findViewById(R.id.rl_comment);
        }
    }

}
