/*
 * Binds a vertical list of KolPersonInfo entries, each row showing an avatar, a name, an
 * introduction and a nested horizontal RecyclerView of that person's works. setData replaces the
 * backing list and addData appends to it; both ignore null and refresh the whole list. Each
 * ViewHolder owns its own PersonItemAdapter, which gets the person's userId and opusList on every
 * bind. All nested lists share one RecycledViewPool, so the item views of works can move between
 * rows. Tapping the avatar, name or introduction records an event through TokitManager and opens
 * PersonDetailActivity with the person's userId under "KolId".
 */
package com.fenlalia.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlalia.app.R;
import com.fenlalia.app.bean.KolPersonInfo;
import com.fenlalia.app.ui.PersonDetailActivity;
import com.fenlalia.app.utils.GlideUtils;
import com.fenlalia.app.utils.Utils;
import com.fenlalia.core.api.TokitManager;

import java.util.ArrayList;
import java.util.List;

public class PersonAdapter extends RecyclerView.Adapter<PersonAdapter.ViewHolder> {

    /**
     * setData stores the caller's list itself rather than a copy, so a later addData appends into
     * that same caller-owned list.
     */
    private List<KolPersonInfo> list = new ArrayList<KolPersonInfo>();
    /**
     * Shared by every row's nested RecyclerView; it is set once here and never reassigned, so the
     * null check in onBindViewHolder always passes.
     */
    private RecyclerView.RecycledViewPool mPool = new RecyclerView.RecycledViewPool();


    /**
     * A null argument is ignored and the current rows stay on screen.
     */
    public void setData(List<KolPersonInfo> list) {
        if (list != null) {
            this.list = list;
            notifyDataSetChanged();
        }
    }

    /**
     * Appends and then refreshes every row, not only the inserted range.
     */
    public void addData(List<KolPersonInfo> list) {
        if (list != null) {
            this.list.addAll(list);
            notifyDataSetChanged();
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_item_person, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Holders are reused, so the top margin is set on every bind: row 0 sits flush at the top
        // and the other rows get back the margin the layout gave when the holder was created.
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        if (position == 0) {
            layoutParams.topMargin = 0;
        } else {
            layoutParams.topMargin = holder.defaultTopMargin;
        }

        Context context = holder.iv_head_pic.getContext();

        final KolPersonInfo kolPersonInfo = list.get(position);

        GlideUtils.showCircle(context, kolPersonInfo.userImg, holder.iv_head_pic);
        holder.tv_kol_name.setText(kolPersonInfo.nickName);
        holder.tv_kol_desc.setText(kolPersonInfo.introduce);

        // The description's bottom margin reserves room for the nested card row below it. Cards
        // are 24.5% of screen height, the same factor PersonItemAdapter uses, plus
        // Utils.dipToPx(context, 50); e.g. on a 2000-pixel-tall screen cardHeight = 490.
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int cardHeight = (int) (displayMetrics.heightPixels * 0.245f);
        LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) holder.tv_kol_desc.getLayoutParams();
        layoutParams2.bottomMargin = cardHeight + Utils.dipToPx(context, 50);


        // A new horizontal manager is made on each bind and replaces the one the recycled holder
        // had before.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(holder.rv_kol_opus.getContext(), LinearLayoutManager.HORIZONTAL, false);
        holder.rv_kol_opus.setLayoutManager(linearLayoutManager);

        if (mPool != null) {
            // With recycle-on-detach, the nested list's children go back into the shared pool when
            // it is detached, so other rows can take them.
            linearLayoutManager.setRecycleChildrenOnDetach(true);
            holder.rv_kol_opus.setRecycledViewPool(mPool);
        }

        // setKolId fixes where the nested "more" card leads, and setData calls
        // notifyDataSetChanged, which redraws the nested row for this person.
        holder.rv_kol_opus.setAdapter(holder.personItemAdapter);
        holder.personItemAdapter.setKolId(kolPersonInfo.userId);
        holder.personItemAdapter.setData(kolPersonInfo.opusList);

        // All three listeners capture this bind's kolPersonInfo and do the same thing: record the
        // event, then open the detail screen for userId.
        holder.iv_head_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TokitManager.getPiwikManager().event("摄区", "进入人物详情页", "摄区-进入人物详情页-人物."+kolPersonInfo.nickName, "");
                Intent intent = new Intent(context, PersonDetailActivity.class);
                intent.putExtra("KolId", kolPersonInfo.userId);
                context.startActivity(intent);
            }
        });
        holder.tv_kol_desc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TokitManager.getPiwikManager().event("摄区", "进入人物详情页", "摄区-进入人物详情页-人物."+kolPersonInfo.nickName, "");

                Intent intent = new Intent(context, PersonDetailActivity.class);
                intent.putExtra("KolId", kolPersonInfo.userId);
                context.startActivity(intent);
            }
        });
        holder.tv_kol_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TokitManager.getPiwikManager().event("摄区", "进入人物详情页", "摄区-进入人物详情页-人物."+kolPersonInfo.nickName, "");

                Intent intent = new Intent(context, PersonDetailActivity.class);
                intent.putExtra("KolId", kolPersonInfo.userId);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView iv_head_pic;
        private TextView tv_kol_name;
        private TextView tv_kol_desc;
        private RecyclerView rv_kol_opus;

        private PersonItemAdapter personItemAdapter;

        private int defaultTopMargin;

        public ViewHolder(View itemView) {
            super(itemView);
            // Read right after inflation, before any bind changes it, so it keeps the layout's own
            // margin for rows after the first.
            defaultTopMargin = ((ViewGroup.MarginLayoutParams) itemView.getLayoutParams()).topMargin;
            iv_head_pic = itemView.findViewById(R.id.iv_head_pic);
            tv_kol_name = itemView.findViewById(R.id.tv_kol_name);
            tv_kol_desc = itemView.findViewById(R.id.tv_kol_desc);
            rv_kol_opus = itemView.findViewById(R.id.rv_kol_opus);

            personItemAdapter = new PersonItemAdapter();
        }
    }
}
