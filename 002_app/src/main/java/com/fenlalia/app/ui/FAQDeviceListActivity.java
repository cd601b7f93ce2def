/*
 * Fetches the list of FAQ device groups through NetWorkManager.faqList and shows one row per
 * group, each row opening FAQActivity with that group's object. The loading view covers the list
 * during the request. A failure switches it to an error state whose retry tap calls getFaqList
 * again and repeats the same flow.
 */
package com.fenlalia.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlalia.app.R;
import com.fenlalia.app.bean.FAQDeviceInfo;
import com.fenlalia.app.manager.NetWorkManager;
import com.fenlalia.core.base.BaseActivity;
import com.fenlalia.core.base.BaseViewHolder;
import com.fenlalia.core.http.HttpCallback;
import com.fenlalia.core.widget.LoadingView;

import java.util.ArrayList;
import java.util.List;

public class FAQDeviceListActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView rv_faq_list;
    private Adapater adapater;
    private LoadingView loading_view;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq_device_list);
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText(R.string.setting_tips);
        rv_faq_list = findViewById(R.id.rv_faq_list);
        loading_view = findViewById(R.id.loading_view);
        initData();
    }

    private void initData() {
        adapater = new Adapater();
        rv_faq_list.setLayoutManager(new LinearLayoutManager(this));
        rv_faq_list.setAdapter(adapater);
        getFaqList();
    }

    @Override
    public void onClick(View view) {
        // Only the back arrow id has a case, so any other view sent here does nothing.
        switch (view.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
        }
    }

    private void getFaqList() {
        // Shown before every request, including retries from the error state.
        loading_view.setLoading(View.VISIBLE);
        NetWorkManager.getInstance().faqList(new HttpCallback<List<FAQDeviceInfo>>() {
            @Override
            public void onSuccess(List<FAQDeviceInfo> list) {
                loading_view.setLoading(View.GONE);
                adapater.setList(list);
            }

            @Override
            public void onFailure(int code, String msg) {
                loading_view.setLoadingError(View.VISIBLE);
                // The retry handler is set again on each failure and simply runs the whole request
                // again.
                loading_view.setReLoadingClick(new LoadingView.ReLoadingClick() {
                    @Override
                    public void onClick() {
                        getFaqList();
                    }
                });
            }
        });
    }

    public class Adapater extends RecyclerView.Adapter<BaseViewHolder> {
        /**
         * Starts empty, so getItemCount reports zero rows until the first response arrives.
         */
        private List<FAQDeviceInfo> list = new ArrayList<>();

        public void setList(List<FAQDeviceInfo> list) {
            // A null response is ignored and the current rows stay. A non-null list is stored as
            // given, and every row is redrawn.
            if (list != null) {
                this.list = list;
                notifyDataSetChanged();
            }

        }

        @NonNull
        @Override
        public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_item_faq, parent, false);
            return new BaseViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
            // Binds the group name, then sets a click that starts FAQActivity carrying this row's
            // item under the key faqDeviceInfo.
            FAQDeviceInfo faqDeviceInfo = list.get(position);
            TextView tv_faq_name = holder.getView(R.id.tv_faq_name);
            tv_faq_name.setText(faqDeviceInfo.proGroupName);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(view.getContext(), FAQActivity.class);
                    intent.putExtra("faqDeviceInfo", faqDeviceInfo);
                    view.getContext().startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return list.size();
        }
    }
}
