/*
 * Drives the horizontal row of one person's works: one card per OpusInfo followed by a trailing
 * "more" card, all sized from the screen's pixel dimensions. getItemCount and getItemViewType
 * together place the "more" card at the last position, and show no card at all when the list is
 * empty. Tapping a work card records an event and puts only that OpusInfo into RecipeManager. It
 * then opens OpusDetailActivity with an OpusIntentInfo of type TYPE_KOL_ITEM. Tapping the "more"
 * card opens PersonDetailActivity for kolId, so setKolId must be called before that card is
 * tapped.
 */
package com.fenlalia.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlalia.app.R;
import com.fenlalia.app.bean.OpusInfo;
import com.fenlalia.app.bean.OpusIntentInfo;
import com.fenlalia.app.manager.RecipeManager;
import com.fenlalia.app.ui.OpusDetailActivity;
import com.fenlalia.app.ui.PersonDetailActivity;
import com.fenlalia.app.utils.GlideUtils;
import com.fenlalia.app.utils.Utils;
import com.fenlalia.app.widget.RoundImageView;
import com.fenlalia.core.api.TokitManager;

import java.util.ArrayList;
import java.util.List;

public class PersonItemAdapter extends RecyclerView.Adapter {
    /**
     * TYPE_MORE is returned only for the last position; every other position is TYPE_ITEM.
     */
    private static final int TYPE_MORE = 1;
    private static final int TYPE_ITEM = 2;
    private List<OpusInfo> list = new ArrayList<OpusInfo>();
    /**
     * Stays 0 until setKolId is called.
     */
    private int kolId;

    public void setKolId(int kolId) {
        this.kolId = kolId;
    }

    public void setData(List<OpusInfo> list) {
        if (list != null) {
            this.list = list;
            notifyDataSetChanged();
        }
    }

    public void addData(List<OpusInfo> list) {
        if (list != null) {
            this.list.addAll(list);
            notifyDataSetChanged();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder = null;
        // Any view type other than TYPE_MORE inflates a work card.
        if (viewType == TYPE_MORE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_item_action_fragment_more, parent, false);
            holder = new MoreItemVH(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_item_person_opus, parent, false);
            holder = new PersonItemVH(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // Only positions below list.size() get a PersonItemVH, so list.get(position) stays in
        // range here.
        if (holder instanceof PersonItemVH) {
            final PersonItemVH personItemVH = (PersonItemVH) holder;

            final OpusInfo info = list.get(position);

            GlideUtils.showUrl(personItemVH.opus_pic.getContext(), info.coverImg, personItemVH.opus_pic);

            personItemVH.tv_opus_title.setText(info.opusName);
            // The count is shown raw through string concatenation, not formatted.
            personItemVH.tv_good_number.setText(info.admireCount + "");

            final Context context = personItemVH.itemView.getContext();

            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            int width = displayMetrics.widthPixels;
            int height = displayMetrics.heightPixels;

            // Card sizes come from the screen size. For example, with width 1080 and height 1920:
            // cardWidth = (int) 840.24 = 840, cardHeight = (int) 470.4 = 470, cardGap = (int)
            // 15.12 = 15.
            int cardWidth = (int) (width * 0.778f);

            int cardHeight = (int) (height * 0.245f);

            int cardGap = (int) (width * 0.014f);

            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) personItemVH.itemView.getLayoutParams();
            layoutParams.rightMargin = cardGap;
            layoutParams.height = cardHeight;

            layoutParams.width = cardWidth;

            // 第一项居中显示
            if (position == 0) {
                // The first card is centred on screen: with width 1080 and cardWidth 840 its left
                // margin is (1080 - 840) / 2 = 120, leaving 120 + 15 to its right.
                layoutParams.leftMargin = (width - cardWidth) / 2;
            } else {
                // Adjacent cards end up 2 × cardGap apart: the previous card's right margin plus
                // this card's left margin.
                layoutParams.leftMargin = cardGap;
            }

            personItemVH.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TokitManager.getPiwikManager().event("摄区", "进入人物详情页", "摄区-进入人物详情页-人物."+info.nickName+"."+info.opusName, "");

                    // A fresh one-item list is stored, so position 0 in the intent points at this
                    // work and nothing else.
                    List<OpusInfo> list = new ArrayList<OpusInfo>();
                    list.add(info);
                    RecipeManager.getInstance().setList(list);

                    OpusIntentInfo opusIntentInfo = new OpusIntentInfo();
                    opusIntentInfo.opusId = info.id;
                    opusIntentInfo.position = 0;
                    opusIntentInfo.curPage = 1;
                    opusIntentInfo.offset = 10;
                    opusIntentInfo.type = OpusDetailActivity.TYPE_KOL_ITEM;

                    Intent intent = new Intent(context, OpusDetailActivity.class);
                    intent.putExtra("OpusIntentInfo", opusIntentInfo);
                    context.startActivity(intent);
                }
            });
        } else if (holder instanceof MoreItemVH) {
            // The "more" card has no backing list element; it uses only screen sizes and kolId.
            MoreItemVH moreItemVH = (MoreItemVH) holder;

            Context context = moreItemVH.itemView.getContext();
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            int width = displayMetrics.widthPixels;
            int height = displayMetrics.heightPixels;

            int cardHeight = (int) (height * 0.245f);
            int cardGap = (int) (width * 0.014f);

            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) moreItemVH.itemView.getLayoutParams();
            // The "more" card gets the same height as the work cards, and its right margin adds
            // Utils.dipToPx(context, 20) to the gap, leaving extra space after the row's last
            // card. Its vertical margins are zeroed on each bind.
            layoutParams.rightMargin = cardGap + Utils.dipToPx(context, 20);
            layoutParams.leftMargin = cardGap;
            layoutParams.topMargin = 0;
            layoutParams.bottomMargin = 0;

            layoutParams.height = cardHeight;

            moreItemVH.tv_title.setText(R.string.more_opus);

            final LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) moreItemVH.tv_title.getLayoutParams();
            // The title's side margins are 4% of screen width; e.g. with width 1080 each is (int)
            // 43.2 = 43.
            int average = (int) (width * 0.040f);
            layoutParams1.leftMargin = average;
            layoutParams1.rightMargin = average;

            moreItemVH.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // kolId is read when the tap happens, not at bind time, so it is whatever
                    // setKolId last stored.
                    Intent intent = new Intent(context, PersonDetailActivity.class);

                    intent.putExtra("KolId", kolId);

                    context.startActivity(intent);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // An empty list gives 0 items, so the "more" card never stands alone. Otherwise one slot
        // is added; e.g. 3 works give 4 items, positions 0 to 2 being works and 3 being the "more"
        // card.
        int size = list.size();
        if (size == 0) {
            return 0;
        }
        return size + 1;
    }


    @Override
    public int getItemViewType(int position) {
        // Only the last position is the "more" card; with an empty list getItemCount() - 1 is -1,
        // which matches no position.
        return position == (getItemCount() - 1) ? TYPE_MORE : TYPE_ITEM;
    }


    public class PersonItemVH extends RecyclerView.ViewHolder {

        private RoundImageView opus_pic;
        private TextView tv_opus_title;
        private TextView tv_good_number;
        private RelativeLayout ll_opus;

        public PersonItemVH(View itemView) {
            super(itemView);

            opus_pic = itemView.findViewById(R.id.opus_pic);
            tv_opus_title = itemView.findViewById(R.id.tv_opus_title);
            tv_good_number = itemView.findViewById(R.id.tv_good_number);
            ll_opus = itemView.findViewById(R.id.ll_opus);
        }
    }

    public class MoreItemVH extends RecyclerView.ViewHolder {

        private TextView tv_title;

        public MoreItemVH(View itemView) {
            super(itemView);
            tv_title = itemView.findViewById(R.id.tv_title);
        }
    }
}
