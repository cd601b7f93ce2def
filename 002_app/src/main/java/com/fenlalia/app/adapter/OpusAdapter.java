/*
 * Shows pending uploads ahead of the user's own opus entries in one RecyclerView with two view
 * types. Positions 0 to listFile.size()-1 are upload rows, and each later position maps to list at
 * position minus listFile.size(); getItemCount, getItemViewType and both bind paths depend on that
 * offset. Both kinds of row size themselves to 42.8% of screen width, with the height taken from
 * the cover's aspect ratio. Upload rows follow progress from UploadFileManager through a listener
 * registered at bind time. Their delete and retry buttons re-read pending uploads from
 * TokitDatabase and pass them back through setListFile, which redraws everything.
 */
package com.fenlalia.app.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenlalia.app.BuglyTinkerApplicarion;
import com.fenlalia.app.R;
import com.fenlalia.app.bean.OpusInfo;
import com.fenlalia.app.bean.UploadFileInfo;
import com.fenlalia.app.db.TokitDatabase;
import com.fenlalia.app.manager.RecipeManager;
import com.fenlalia.app.manager.UploadFileManager;
import com.fenlalia.app.utils.GlideUtils;
import com.fenlalia.app.widget.RoundImageView;
import com.fenlalia.app.widget.listener.OnItemClickListener;
import com.fenlalia.core.api.TokitManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OpusAdapter extends RecyclerView.Adapter {
    /**
     * The two values only need to differ. onCreateViewHolder treats anything other than TYPE_OPUS
     * as an upload row.
     */
    private static final int TYPE_OPUS = 0x64;
    private static final int TYPE_UPLOAD = 0x65;
    private List<OpusInfo> list = new ArrayList<>();

    /**
     * Pending uploads, which always occupy the first adapter positions.
     */
    private List<UploadFileInfo> listFile = new ArrayList<>();

    /**
     * A null argument is ignored. Otherwise the caller's list object is kept, and addData appends
     * into it.
     */
    public void setData(List<OpusInfo> list) {
        if (list != null) {
            this.list = list;
            notifyDataSetChanged();
        }
    }

    /**
     * Null is ignored. The given list replaces the current pending uploads and the whole adapter
     * is redrawn.
     */
    public void setListFile(List<UploadFileInfo> listFile) {
        if (listFile != null) {
            this.listFile = listFile;
            notifyDataSetChanged();
        }
    }

    public void addData(List<OpusInfo> list) {
        if (list != null) {
            this.list.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the live list, not a copy, so the caller's changes appear on the next notify.
     */
    public List<OpusInfo> getData() {
        return list;
    }

    private OnItemClickListener onItemClickListener;
    /**
     * Called with null when the upload shown in an upload row reports success.
     */
    private OnItemClickListener onUploadSuccess;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        if (viewType == TYPE_OPUS) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_item_opus, parent, false);
            vh = new OpusVH(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_item_opus_upload, parent, false);
            vh = new UploadFileVH(view);
        }
        return vh;

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Dispatch is by holder class. Upload rows index listFile directly because they hold the
        // first positions.
        if (holder instanceof OpusVH)
            opusHolder(holder, position);
        else if (holder instanceof UploadFileVH) {
            UploadFileVH uploadFileVH = (UploadFileVH) holder;
            final UploadFileInfo uploadFileInfo = listFile.get(position);
            uploadFileVH.uploadFile(uploadFileInfo);
        }
    }

    private void opusHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        OpusVH opusVH = (OpusVH) holder;
        // With 2 pending uploads, adapter position 2 reads list index 0.
        final OpusInfo opusInfo = list.get(position - listFile.size());
        DisplayMetrics dm = opusVH.itemView.getContext().getResources().getDisplayMetrics();
        // On a 1080-pixel-wide screen this gives 462.24, stored as 462 in the layout params.
        float width = dm.widthPixels * 0.428f;
        // The cover sizes arrive as strings. Empty or null becomes "0", and a non-numeric value
        // makes parseFloat throw NumberFormatException.
        float dwidth = Float.parseFloat(TextUtils.isEmpty(opusInfo.coverWidth) ? "0" : opusInfo.coverWidth);
        float dHeight = Float.parseFloat(TextUtils.isEmpty(opusInfo.coverHeight) ? "0" : opusInfo.coverHeight);

        float heights;
        // 无封面尺寸时按正方形显示
        if (dHeight == 0 || dwidth == 0)
            heights = width;
        else
            heights = width / dwidth * dHeight;
        // The item view's existing params are changed in place; the cast relies on the row being
        // attached through RecyclerView.
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) opusVH.itemView.getLayoutParams();
        layoutParams.height = (int) heights;
        layoutParams.width = (int) width;

        GlideUtils.showUrl(opusVH.iv_bg.getContext(), opusInfo.coverImg, opusVH.iv_bg);
        opusVH.tv_good_number.setText(opusInfo.admireCount + "");
        opusVH.tv_opus_title.setText(opusInfo.opusName);
        // These defaults remain for any auditState other than the three listed, including null, so
        // such rows show examine_sucess in white.
        int titleId = R.string.examine_sucess;
        int color = R.color.white;
        if ("2100".equals(opusInfo.auditState)) {
            titleId = R.string.examination;
            color = R.color.color_ff4a1a;
        } else if ("2200".equals(opusInfo.auditState)) {
            titleId = R.string.examine_sucess;
            color = R.color.white;
        } else if ("2300".equals(opusInfo.auditState)) {
            titleId = R.string.examine_error;
            color = R.color.color_ff4a1a;
        }
        opusVH.tv_opus_state.setTextColor(opusVH.tv_opus_state.getContext().getResources().getColor(color));
        opusVH.tv_opus_state.setText(titleId);
        // The analytics event and the RecipeManager update happen before the listener gets the
        // index into list, which uses the same offset as binding.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TokitManager.getPiwikManager().event("我的页", "跳转", "我的页-跳转-我的作品." + opusInfo.opusName, "");
                RecipeManager.getInstance().setList(list);
                if (onItemClickListener != null)
                    onItemClickListener.onSuccess(position - listFile.size());
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnUploadSuccess(OnItemClickListener onUploadSuccess) {
        this.onUploadSuccess = onUploadSuccess;
    }

    @Override
    public int getItemCount() {
        return list.size() + listFile.size();
    }

    @Override
    public int getItemViewType(int position) {
        // With 2 uploads, positions 0 and 1 satisfy 1 >= position. With none, -1 >= position never
        // holds, so every row is an opus.
        if (listFile.size() - 1 >= position)
            return TYPE_UPLOAD;
        else
            return TYPE_OPUS;

    }

    public class OpusVH extends RecyclerView.ViewHolder {
        private RoundImageView iv_bg;
        private TextView tv_good_number;
        private TextView tv_opus_title;
        private TextView tv_opus_state;

        public OpusVH(View itemView) {
            super(itemView);
            iv_bg = itemView.findViewById(R.id.iv_bg);
            tv_good_number = itemView.findViewById(R.id.tv_good_number);
            tv_opus_title = itemView.findViewById(R.id.tv_opus_title);
            tv_opus_state = itemView.findViewById(R.id.tv_opus_state);
        }
    }

    //上传文件
    public class UploadFileVH extends RecyclerView.ViewHolder {
        private RoundImageView iv_bg;
        private TextView tv_opus_title;
        private TextView tv_opus_state;
        private LinearLayout ll_upload_error;
        private ImageView iv_refresh;
        private ImageView iv_delete;

        public UploadFileVH(View itemView) {
            super(itemView);
            iv_bg = itemView.findViewById(R.id.iv_bg);
            tv_opus_title = itemView.findViewById(R.id.tv_opus_title);
            tv_opus_state = itemView.findViewById(R.id.tv_opus_state);
            ll_upload_error = itemView.findViewById(R.id.ll_upload_error);
            iv_refresh = itemView.findViewById(R.id.iv_refresh);
            iv_delete = itemView.findViewById(R.id.iv_delete);
        }

        /**
         * Uses the same sizing rule as opus rows, but the cover sizes here are already numbers.
         * The image comes from the local file at localPicUrl rather than from a URL.
         */
        public void uploadFile(final UploadFileInfo uploadFileInfo) {
            float width = 0f;
            float height = 0f;
            float rWidth = 0f;
            float rHeight = 0f;
            final Context context = itemView.getContext();
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            width = displayMetrics.widthPixels * 0.428f;
            rWidth = uploadFileInfo.coverWidth;
            rHeight = uploadFileInfo.coverHeight;
            if (rHeight == 0 || rWidth == 0)
                height = width;
            else
                height = width / rWidth * rHeight;
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            layoutParams.height = (int) height;
            layoutParams.width = (int) width;
            File file = new File(uploadFileInfo.localPicUrl);
            Glide.with(iv_bg).load(file).into(iv_bg);
            // 0 等待上传, 1 正在上传, 2 上传出错
            if (uploadFileInfo.state == 0) {
                tv_opus_state.setText(R.string.wait_upload);
                ll_upload_error.setVisibility(View.VISIBLE);
            } else if (uploadFileInfo.state == 1) {
                // The fraction is scaled and truncated, so 0.456 prints as 45.
                String s = String.format(context.getResources().getString(R.string.upload_percent), (int) (uploadFileInfo.percent * 100));
                tv_opus_state.setText(s);
                ll_upload_error.setVisibility(View.GONE);
            } else if (uploadFileInfo.state == 2) {
                tv_opus_state.setText(R.string.upload_fail);
                ll_upload_error.setVisibility(View.VISIBLE);
            }
            // Registered after the initial render, so later progress callbacks overwrite what was
            // just drawn.
            uploadstate(this, uploadFileInfo);

            tv_opus_title.setText(uploadFileInfo.actionName);
            iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //删除
                    TokitDatabase.getDefault(v.getContext()).searchHistoryDao().deleteFileByKey(uploadFileInfo.uploadKey);
                    List<UploadFileInfo> uploadFileInfoList = TokitDatabase.getDefault(v.getContext()).searchHistoryDao().getUpload();
                    setListFile(uploadFileInfoList);
                }
            });
            iv_refresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //重试上传
                    UploadFileManager.getInstance().retransFile(uploadFileInfo);
                    List<UploadFileInfo> uploadFileInfoList = TokitDatabase.getDefault(v.getContext()).searchHistoryDao().getUpload();
                    setListFile(uploadFileInfoList);
                }
            });
        }

        /**
         * Each callback ignores uploads whose uploadKey differs from this row's item. For matching
         * uploads, the callbacks update the holder captured here and the UploadFileInfo itself, so
         * a later rebind of that info reads the stored state and percent.
         */
        private void uploadstate(final UploadFileVH uploadFileVH, final UploadFileInfo uploadFileInfo) {
            UploadFileManager.getInstance().setUploadFileListener(new UploadFileManager.UploadFileListener() {
                @Override
                public void onSuccess(UploadFileInfo uploadFile) {
                    // On success the whole pending list is emptied, the item is marked state 3,
                    // and onUploadSuccess receives null rather than the item.
                    if (uploadFile.uploadKey.equals(uploadFileInfo.uploadKey)) {
                        listFile.clear();
                        uploadFileInfo.state = 3;
                        if (onUploadSuccess != null)
                            onUploadSuccess.onSuccess(null);
                    }
                }

                @Override
                public void onFail(UploadFileInfo uploadFile) {
                    if (uploadFile.uploadKey.equals(uploadFileInfo.uploadKey)) {
                        uploadFileInfo.state = 2;
                        uploadFileVH.tv_opus_state.setText(R.string.upload_fail);
                        uploadFileVH.ll_upload_error.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onPercent(UploadFileInfo uploadFile, double percent) {
                    if (uploadFile.uploadKey.equals(uploadFileInfo.uploadKey)) {
                        // Formats with BuglyTinkerApplicarion.context instead of the row's
                        // context. A percent of 0.3 shows as 30.
                        String s = String.format(BuglyTinkerApplicarion.context.getResources().getString(R.string.upload_percent), (int) (100 * percent));
                        uploadFileVH.tv_opus_state.setText(s);
                        uploadFileVH.ll_upload_error.setVisibility(View.GONE);
                        uploadFileInfo.state = 1;
                        uploadFileInfo.percent = percent;
                    }
                }

                @Override
                public void onWaitUpload(UploadFileInfo uploadFile) {
                    if (uploadFile.uploadKey.equals(uploadFileInfo.uploadKey)) {
                        uploadFileInfo.state = 2;
                        uploadFileVH.tv_opus_state.setText(R.string.wait_upload);
                        uploadFileVH.ll_upload_error.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

    }
}
