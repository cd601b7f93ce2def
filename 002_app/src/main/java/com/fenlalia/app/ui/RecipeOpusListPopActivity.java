/*
 * Shows a two-column staggered grid of works for the id passed in the intent and opens a work's
 * detail screen on tap. The list is fetched through RecipeManager.getRecipeOpusList in every
 * onResume, so it reloads each time the screen comes back to the front, and each result replaces
 * the adapter data. The nested adapter shows a single full-width empty placeholder when there is
 * no data, and otherwise sizes each cell from its cover's aspect ratio.
 */
package com.fenlalia.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenlalia.app.R;
import com.fenlalia.app.base.BaseActivity;
import com.fenlalia.app.bean.OpusInfo;
import com.fenlalia.app.bean.OpusIntentInfo;
import com.fenlalia.app.manager.RecipeManager;
import com.fenlalia.app.utils.GlideUtils;
import com.fenlalia.core.base.BaseAdapter;
import com.fenlalia.core.base.BaseViewHolder;
import com.fenlalia.core.http.HttpCallback;
import com.fenlalia.core.widget.ToastUtils;

import java.util.List;

/**
 * 作品列表
 */

public class RecipeOpusListPopActivity extends BaseActivity implements View.OnClickListener {
    private String id = "";
    /**
     * Passed unchanged as the limit argument of every request.
     */
    private int limit = 1;
    private RecyclerView dataView;
    private RecipeOpusAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.comment_left_in, R.anim.comment_left_out);
        setContentView(R.layout.activity_recipe_opus_list);

        // Null when the extra is missing, replacing the empty default.
        id = getIntent().getStringExtra("id");
        adapter = new RecipeOpusAdapter();
        dataView = findViewById(R.id.data_view);

        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);

        dataView.setLayoutManager(layoutManager);
        dataView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate refreshes the list each time the screen resumes.
        getOpus();
    }

    private void getOpus() {
        RecipeManager.getInstance().getRecipeOpusList(id, limit, new HttpCallback<List<OpusInfo>>() {
            @Override
            public void onSuccess(List<OpusInfo> list) {
                adapter.setNewData(list);
            }

            @Override
            public void onFailure(int code, String msg) {
                ToastUtils.showToast(getContext(), msg);
            }

            @Override
            public void onFinish() {
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                this.finish();
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.comment_right_out);
    }

    static class RecipeOpusAdapter extends BaseAdapter<OpusInfo> {
        public static final int TYPE_EMPTY = 0;
        public static final int TYPE_ITEM = 1;

        @Override
        public BaseViewHolder onCreateView(ViewGroup parent, int viewType) {
            if (viewType == TYPE_EMPTY) {
                return BaseViewHolder.create(parent, R.layout.recycle_item_opus_empty);
            } else {
                return BaseViewHolder.create(parent, R.layout.recycle_item_recipe_opus);
            }
        }

        @Override
        public int getItemType(int position) {
            // The type depends only on whether the data is empty, not on position; with no data
            // there is one row, the placeholder.
            return getData().size() == 0 ? TYPE_EMPTY : TYPE_ITEM;
        }

        @Override
        public int getItemCount() {
            int size = super.getItemCount();
            // Adds one row for the placeholder when there is no data, so an empty list yields a
            // count of 1.
            if (getData().size() == 0) {
                size++;
            }
            return size;
        }

        @Override
        public void onBindView(BaseViewHolder holder, int position) {
            if (getItemType(position) == TYPE_EMPTY) {
                ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
                // The placeholder spans both columns.
                if (lp != null && lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                    ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
                }
            } else {
                final OpusInfo opusInfo = getData().get(position);
                DisplayMetrics dm = holder.getContext().getResources().getDisplayMetrics();
                // Each cell is 42.8% of the screen width; e.g. a 1080 px screen gives w = 462.24,
                // cast to 462.
                float w = dm.widthPixels * 0.428f;
                // 按封面宽高比计算条目高度: h = w / coverWidth * coverHeight

                float coverWidth = Float.parseFloat(TextUtils.isEmpty(opusInfo.coverWidth) ? "0" : opusInfo.coverWidth);
                float height = Float.parseFloat(TextUtils.isEmpty(opusInfo.coverHeight) ? "0" : opusInfo.coverHeight);
                float h = w / coverWidth * height;

                RecyclerView.LayoutParams param = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
                // When coverWidth is missing or 0 the ratio is not used and the cell is square, w
                // by w; otherwise, e.g. w 462.24 and a 600x900 cover give h 693.36, cast to 693.
                param.height = coverWidth > 0 ? (int) h : (int) w;
                param.width = (int) w;
                holder.itemView.setLayoutParams(param);

                ImageView iv_bg = (ImageView) holder.getView(R.id.iv_pic);
                ImageView iv_head_pic = (ImageView) holder.getView(R.id.iv_user_pic);
                holder.setText(R.id.tv_name, opusInfo.nickName);

                GlideUtils.showUrl(holder.getContext(), opusInfo.coverImg, iv_bg);
                GlideUtils.showCircle(holder.getContext(), opusInfo.userImg, iv_head_pic);

                final Context context = holder.getView(R.id.tv_name).getContext();

                // The listener gets the clicked item and starts OpusDetailActivity in single mode
                // with that work's id.
                setItemClickListener(new BaseAdapter.onClickListener<OpusInfo>() {
                    @Override
                    public void onClick(View view, final OpusInfo opusInfo) {
                        Intent intent = new Intent(context, OpusDetailActivity.class);
                        OpusIntentInfo opusIntentInfo = new OpusIntentInfo();
                        opusIntentInfo.type = OpusDetailActivity.TYPE_SINGLE;
                        opusIntentInfo.opusId = opusInfo.id;
                        intent.putExtra("OpusIntentInfo", opusIntentInfo);
                        context.startActivity(intent);
                    }
                });
            }
        }
    }
}
