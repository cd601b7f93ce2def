/*
 * Feeds a RecyclerView of OpusInfo works shown on OpusDetailActivity. Each row has a cover image
 * or video, the author, a description, share, comment and like counts, and an optional function
 * label. A full bind sets every view and installs click handlers for comment, like, function,
 * share and author, and each handler first asks the host activity isShowDialog. Network replies
 * from RecipeManager change the OpusInfo in place, find its current index with indexOf, and call
 * notifyItemChanged with a payload, so the payload bind refreshes only the counts and like icon.
 * Playback is handed to callers through two OnItemClickListener hooks that receive the row's
 * holder.
 */
package com.fenlalia.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.pili.pldroid.player.widget.PLVideoTextureView;
import com.fenlalia.app.R;
import com.fenlalia.app.bean.OpusInfo;
import com.fenlalia.app.manager.RecipeManager;
import com.fenlalia.app.ui.OpusDetailActivity;
import com.fenlalia.app.ui.PersonDetailActivity;
import com.fenlalia.app.ui.RecipeCommentPopActivity;
import com.fenlalia.app.ui.login.LoginActivity;
import com.fenlalia.app.utils.GlideApp;
import com.fenlalia.app.utils.GlideUtils;
import com.fenlalia.app.utils.SPUtils;
import com.fenlalia.app.widget.listener.OnItemClickListener;
import com.fenlalia.app.widget.popupwindow.CustomFunctionPopup;
import com.fenlalia.app.widget.popupwindow.OfficialFunctionPopup;
import com.fenlalia.core.api.TokitManager;
import com.fenlalia.core.http.HttpCallback;
import com.fenlalia.core.widget.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class OpusDetailAdapter extends RecyclerView.Adapter<OpusDetailAdapter.ViewHolder> {

    private Activity activity;

    /**
     * Backing list; setData stores the caller's list object itself, so later addData and
     * removeData calls change that same list.
     */
    private List<OpusInfo> list;

    /**
     * Called with the row's holder when a video row's item view is tapped; while null, those taps
     * do nothing.
     */
    private OnItemClickListener onItemClickListener;

    /**
     * Called with the row's holder when a video row's play icon is tapped; while null, those taps
     * do nothing.
     */
    private OnItemClickListener onItemClickPlay;

    /**
     * The activity must be an OpusDetailActivity, because the click handlers cast it to call
     * isShowDialog and sharePopup.
     */
    public OpusDetailAdapter(Activity activity) {
        this.activity = activity;
        this.list = new ArrayList<>();
    }

    /**
     * A null argument is ignored and keeps the current rows; otherwise the whole list is replaced
     * and every row rebinds.
     */
    public void setData(List<OpusInfo> list) {
        if (list != null) {
            this.list = list;
            notifyDataSetChanged();
        }
    }

    public void addData(List<OpusInfo> list) {
        if (list != null) {
            this.list.addAll(list);
            // Start is computed after appending: 10 existing items plus 3 new ones give size 13,
            // so 3 insertions are reported starting at 10.
            int positionStart = this.list.size() - list.size();
            notifyItemRangeInserted(positionStart, list.size());
        }
    }

    /**
     * The null check is on the backing list, not on the argument, so a null item can be appended;
     * all rows are rebound.
     */
    public void addData(OpusInfo opusInfo) {
        if (list != null) {
            list.add(opusInfo);
            notifyDataSetChanged();
        }
    }

    public List<OpusInfo> getList() {
        return list;
    }

    /**
     * Removes the first item equal to info; if none matches, the list is unchanged but all rows
     * still rebind.
     */
    public void removeData(OpusInfo info) {
        list.remove(info);
        notifyDataSetChanged();
    }

    /**
     * Position must be valid when this is called, but the reply finds the item again with indexOf,
     * since rows may have moved or been removed meanwhile.
     */
    public void getCommentCount(int position) {
        OpusInfo opusInfo = list.get(position);
        RecipeManager.getInstance().getCommentCount(opusInfo.id, new HttpCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The reply must be an integer string, otherwise parseInt throws
                // NumberFormatException; a failed request leaves the count as it was.
                opusInfo.commentCount = Integer.parseInt(result);
                int current = list.indexOf(opusInfo);
                if (current >= 0) {
                    // Passing a payload routes the refresh to the three-argument onBindViewHolder,
                    // which updates only the counts and the like icon.
                    notifyItemChanged(current, current);
                }
            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_item_opus_detail, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {

        final Context context = holder.itemView.getContext();

        final OpusInfo opusInfo = list.get(position);

        GlideApp.with(context)
                .load(opusInfo.coverImg)
                .placeholder(R.drawable.ic_default)
                .error(R.drawable.ic_default)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.iv_opus_detail);
        GlideUtils.showCircle(context, opusInfo.userImg, holder.iv_head_pic);
        holder.tv_user_name.setText(opusInfo.nickName);
        holder.tv_desc.setText(opusInfo.description);
        holder.tv_share_num.setText(opusInfo.shareCount + "");
        holder.tv_comment_num.setText(opusInfo.commentCount + "");
        holder.tv_good_num.setText(opusInfo.admireCount + "");

        //-1表示没有功能
        if (!"-1".equals(opusInfo.functionType)) {
            // The label needs both names: businessName 'A' and proGroupName 'B' show 'A | B', and
            // if either is empty the label is hidden.
            if (!TextUtils.isEmpty(opusInfo.businessName)
                    && !TextUtils.isEmpty(opusInfo.proGroupName)) {
                holder.tv_recipe.setVisibility(View.VISIBLE);
                holder.tv_recipe.setText(opusInfo.businessName + " | " + opusInfo.proGroupName);
            } else {
                holder.tv_recipe.setVisibility(View.GONE);
            }
        } else {
            holder.tv_recipe.setVisibility(View.GONE);
        }
        if (!opusInfo.isAdmire) {
            holder.iv_good_pic.setBackgroundResource(R.mipmap.ic_good_normal);
        } else {
            holder.iv_good_pic.setBackgroundResource(R.mipmap.ic_good_press);
        }

        // Type '2' authors get the orange ring and an avatar tap that opens PersonDetailActivity
        // with their userId; other types get a white ring and the tap does nothing.
        if ("2".equals(opusInfo.type)) {
            holder.iv_head_pic_bg.setBackgroundResource(R.drawable.cicle_bg_ff4a1a);
        } else {
            holder.iv_head_pic_bg.setBackgroundResource(R.drawable.cicle_bg_white);
        }
        holder.ll_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click handler in this bind returns early while the host reports a dialog
                // showing, so taps made under it are dropped.
                if (((OpusDetailActivity) activity).isShowDialog()) {
                    return;
                }
                TokitManager.getPiwikManager().event("作品详情页", "弹框", "作品详情页-弹框-相关评论." + opusInfo.opusName, "");
                Intent intent = new Intent(activity, RecipeCommentPopActivity.class);
                intent.putExtra("businessId", opusInfo.id);
                // Request code 1000 lets the activity handle the comment screen's return, for
                // example to refresh the comment count.
                intent.putExtra("commentType", "1");     //1为作品评论
                activity.startActivityForResult(intent, OpusDetailActivity.REQUEST_COMMENT);
            }
        });
        holder.ll_good.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((OpusDetailActivity) activity).isShowDialog()) {
                    return;
                }
                TokitManager.getPiwikManager().event("作品详情页", "开关", "作品详情页-开关-点赞." + opusInfo.opusName, "");
                // An empty stored account token means not logged in, so the user goes to login
                // instead of sending a like.
                if (TextUtils.isEmpty(SPUtils.getInstance().getAccountToken())) {
                    LoginActivity.startActivity(activity);
                } else {
                    // The bound position is passed on, but toggleAdmire locates the row again by
                    // indexOf when the reply arrives.
                    toggleAdmire(opusInfo, position);
                }
            }
        });
        holder.tv_recipe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((OpusDetailActivity) activity).isShowDialog()) {
                    return;
                }
                showCookFunction(v, opusInfo);
            }
        });
        holder.ll_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((OpusDetailActivity) activity).isShowDialog()) {
                    return;
                }
                TokitManager.getPiwikManager().event("作品详情页", "弹框", "作品详情页-弹框-分享." + opusInfo.opusName, "");
                ((OpusDetailActivity) activity).sharePopup(opusInfo, holder.iv_opus_detail);
            }
        });

        videoItem(holder, context, opusInfo);

        holder.ll_head_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((OpusDetailActivity) activity).isShowDialog()) {
                    return;
                }
                if ("2".equals(opusInfo.type)) {
                    Intent intent = new Intent(context, PersonDetailActivity.class);
                    intent.putExtra("KolId", opusInfo.userId);
                    context.startActivity(intent);
                }
            }
        });
    }

    /**
     * Deleted works (delFlag '1') or businessAuditState '2300' only show a toast: the recipe
     * message when functionType is '0', the function message otherwise. Live works open the custom
     * popup for type '2' or the official popup for '0' and '1', with that type passed as an int;
     * any other type does nothing.
     */
    private void showCookFunction(View v, OpusInfo opusInfo) {
        if ("1".equals(opusInfo.delFlag) || "2300".equals(opusInfo.businessAuditState)) {
            if ("0".equals(opusInfo.functionType)) {
                ToastUtils.showToast(v.getContext(), R.string.recipe_invalid_not_cook);
            } else {
                ToastUtils.showToast(v.getContext(), R.string.function_invalid_not_cook);
            }
        } else if ("2".equals(opusInfo.functionType)) {
            showCustomFunctionPopup(opusInfo);
        } else if ("0".equals(opusInfo.functionType)) {
            showOfficialFunctionPopup(Integer.parseInt(opusInfo.functionType), opusInfo);
        } else if ("1".equals(opusInfo.functionType)) {
            showOfficialFunctionPopup(Integer.parseInt(opusInfo.functionType), opusInfo);
        }
    }

    /**
     * 显示官方功能弹窗
     *
     * @param type
     * @param opusInfo
     */
    private void showOfficialFunctionPopup(int type, final OpusInfo opusInfo) {
        // Both popups receive the business id, not the work id, and are centred over the
        // activity's decor view.
        OfficialFunctionPopup officialFunctionPopup = new OfficialFunctionPopup(activity, type, opusInfo.businessId);
        officialFunctionPopup.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER);
    }

    /**
     * 显示自定义功能弹窗
     *
     * @param opusInfo
     */
    private void showCustomFunctionPopup(final OpusInfo opusInfo) {
        CustomFunctionPopup customFunctionPopup = new CustomFunctionPopup(activity, opusInfo.businessId);
        customFunctionPopup.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER);
    }

    private void videoItem(@NonNull final ViewHolder holder, Context context, final OpusInfo opusInfo) {
        // A null videoUrl gives an image-only row: the video views are hidden, the cover is
        // fitted, and both click listeners are cleared so a recycled video holder stops reporting
        // taps.
        if (opusInfo.videoUrl == null) {
            holder.mVideoView.setVisibility(View.GONE);
            holder.progress_bar.setVisibility(View.GONE);
            holder.iv_opus_detail.setScaleType(ImageView.ScaleType.FIT_CENTER);
            holder.itemView.setOnClickListener(null);
            holder.iv_media_play.setOnClickListener(null);
        } else {
            holder.mVideoView.setVisibility(View.VISIBLE);
            holder.progress_bar.setVisibility(View.VISIBLE);
            // coverWidth and coverHeight must be integer strings or parseInt throws. A portrait
            // cover such as 720 by 1280 is cropped to fill, while 1280 by 720 or a square is
            // fitted whole.
            if (Integer.parseInt(opusInfo.coverWidth) < Integer.parseInt(opusInfo.coverHeight)) {
                holder.iv_opus_detail.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                holder.iv_opus_detail.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        // The listener gets the holder rather than a position, so callers can
                        // reach mVideoView, the progress bars and the play icon directly.
                        onItemClickListener.onSuccess(holder);
                    }
                }
            });
            holder.iv_media_play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickPlay != null) {
                        onItemClickPlay.onSuccess(holder);
                    }
                }
            });

        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }


    public void setOnItemClickPlay(OnItemClickListener onItemClickListener) {
        this.onItemClickPlay = onItemClickListener;
    }

    /**
     * isClick blocks a second request for the same work until the first one returns. The request
     * asks for the opposite of isAdmire, and the server's reply then sets the new state.
     */
    private void toggleAdmire(final OpusInfo opusInfo, final int position) {
        if (!opusInfo.isClick) {
            opusInfo.isClick = true;
            RecipeManager.getInstance().admireOpus(opusInfo.id, !opusInfo.isAdmire, new HttpCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean admireStatus) {
                    opusInfo.isClick = false;
                    opusInfo.isAdmire = admireStatus;
                    // The count moves by one toward the returned state: a work at 5 becomes 6 when
                    // the reply is true, or 4 when it is false.
                    if (!admireStatus) {
                        opusInfo.admireCount--;
                    } else {
                        opusInfo.admireCount++;
                    }
                    int current = list.indexOf(opusInfo);
                    if (current >= 0) {
                        notifyItemChanged(current, current);
                    }
                }

                @Override
                public void onFailure(int code, String msg) {
                    // On failure only the lock is released, so state and count stay as they were
                    // and the user can tap again.
                    opusInfo.isClick = false;
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            final OpusInfo opusInfo = list.get(position);
            holder.tv_share_num.setText(opusInfo.shareCount + "");
            holder.tv_comment_num.setText(opusInfo.commentCount + "");
            holder.tv_good_num.setText(opusInfo.admireCount + "");
            if (!opusInfo.isAdmire) {
                holder.iv_good_pic.setBackgroundResource(R.mipmap.ic_good_normal);
            } else {
                holder.iv_good_pic.setBackgroundResource(R.mipmap.ic_good_press);
            }
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up the row's views once per holder; the public fields let code outside the adapter,
     * such as the click hooks' receivers, reach the image, video and progress views.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        //作品图片
        public ImageView iv_opus_detail;
        //头像
        public ImageView iv_head_pic;
        //点赞
        private LinearLayout ll_good;
        //评论
        private LinearLayout ll_comment;
        //分享
        private LinearLayout ll_share;
        //智能菜谱
        private TextView tv_recipe;
        //描述
        private TextView tv_desc;
        //用户名字
        private TextView tv_user_name;
        //点赞数
        private TextView tv_good_num;
        //评论数
        private TextView tv_comment_num;
        //分享数
        private TextView tv_share_num;
        //大拇指图片
        public ImageView iv_good_pic;
        //视频控件
        public PLVideoTextureView mVideoView;
        //播放图标
        public ImageView iv_media_play;
        //缓冲条
        public ProgressBar pb_loading;
        //视频进度条
        public ProgressBar progress_bar;
        //点击头像
        private LinearLayout ll_head_user;
        //头像光晕
        public ImageView iv_head_pic_bg;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_opus_detail = (ImageView) itemView.findViewById(R.id.iv_opus_detail);
            iv_head_pic = (ImageView) itemView.findViewById(R.id.iv_head_pic);
            ll_good = (LinearLayout) itemView.findViewById(R.id.ll_good);
            ll_comment = (LinearLayout) itemView.findViewById(R.id.ll_comment);
            ll_share = (LinearLayout) itemView.findViewById(R.id.ll_share);
            tv_recipe = (TextView) itemView.findViewById(R.id.tv_recipe);
            tv_desc = (TextView) itemView.findViewById(R.id.tv_desc);
            tv_user_name = (TextView) itemView.findViewById(R.id.tv_user_name);
            tv_good_num = (TextView) itemView.findViewById(R.id.tv_good_num);
            tv_comment_num = (TextView) itemView.findViewById(R.id.tv_comment_num);
            tv_share_num = (TextView) itemView.findViewById(R.id.tv_share_num);
            iv_good_pic = (ImageView) itemView.findViewById(R.id.iv_good_pic);
            mVideoView = (PLVideoTextureView) itemView.findViewById(R.id.pl_video_view);
            iv_media_play = (ImageView) itemView.findViewById(R.id.iv_media_play);
            pb_loading = (ProgressBar) itemView.findViewById(R.id.pb_loading);
            progress_bar = (ProgressBar) itemView.findViewById(R.id.progress_bar);
            ll_head_user = (LinearLayout) itemView.findViewById(R.id.ll_head_user);
            iv_head_pic_bg = (ImageView) itemView.findViewById(R.id.iv_head_pic_bg);

        }
    }
}
