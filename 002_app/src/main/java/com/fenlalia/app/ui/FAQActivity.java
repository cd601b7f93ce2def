package com.fenlalia.app.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlalia.app.R;
import com.fenlalia.app.bean.FAQDeviceInfo;
import com.fenlalia.app.bean.FAQInfo;
import com.fenlalia.core.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The questions and answers of one device group, opened from FAQDeviceListActivity with the
 * Parcelable extra "faqDeviceInfo". The group name is the title; a tap on a question shows or
 * hides its answer.
 */
public class FAQActivity extends BaseActivity implements View.OnClickListener {

    private FAQDeviceInfo faqDeviceInfo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        faqDeviceInfo = getIntent().getParcelableExtra("faqDeviceInfo");

        getView(R.id.iv_back).setOnClickListener(this);
        TextView tv_title = getView(R.id.tv_title);
        TextView tv_empty = getView(R.id.tv_empty);
        RecyclerView rv_faq = getView(R.id.rv_faq);

        List<FAQInfo> list = new ArrayList<>();
        String title = null;
        if (faqDeviceInfo != null) {
            title = faqDeviceInfo.proGroupName;
            if (faqDeviceInfo.faqList != null) {
                list.addAll(faqDeviceInfo.faqList);
            }
            upScreen("/常见问题/" + faqDeviceInfo.proGroupName, "常见问题", "");
        }
        tv_title.setText(TextUtils.isEmpty(title) ? "常见问题" : title);
        tv_empty.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);

        rv_faq.setLayoutManager(new LinearLayoutManager(this));
        rv_faq.setAdapter(new FAQAdapter(list));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
        }
    }

    static class FAQAdapter extends RecyclerView.Adapter<FAQAdapter.ViewHolder> {
        private final List<FAQInfo> list;
        /**
         * One flag per row: is its answer shown.
         */
        private final boolean[] expanded;

        FAQAdapter(List<FAQInfo> list) {
            this.list = list;
            this.expanded = new boolean[list.size()];
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_item_faq_info, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
            FAQInfo info = list.get(position);
            holder.tv_question.setText((position + 1) + ". " + (info.question == null ? "" : info.question));
            holder.tv_answer.setText(info.answer);
            holder.tv_answer.setVisibility(expanded[position] ? View.VISIBLE : View.GONE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = holder.getAdapterPosition();
                    if (index != RecyclerView.NO_POSITION) {
                        expanded[index] = !expanded[index];
                        notifyItemChanged(index);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        static class ViewHolder extends RecyclerView.ViewHolder {
            private TextView tv_question;
            private TextView tv_answer;

            ViewHolder(View itemView) {
                super(itemView);
                tv_question = (TextView) itemView.findViewById(R.id.tv_question);
                tv_answer = (TextView) itemView.findViewById(R.id.tv_answer);
            }
        }
    }
}
