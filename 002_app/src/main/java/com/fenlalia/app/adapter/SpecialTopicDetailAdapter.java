/*
 * Shows a topic detail screen as one RecyclerView list: a header row for the topic (a video or a
 * cover image), then its content blocks (text or a scaled picture), then its recipes, then a fixed
 * footer text row. setData flattens the topic and its two lists into one List<Object>.
 * getItemViewType picks a row kind from each element's runtime class, and the footer takes the one
 * extra position past the list's end. Each ViewHolder casts its element and fills its views. The
 * header holder reports play taps through the listener given to setOnItemClick, and updateState
 * writes a flag on the topic held at position 0.
 */
package com.fenlalia.app.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pili.pldroid.player.PlayerState;
import com.pili.pldroid.player.widget.PLVideoTextureView;
import com.fenlalia.app.PluginNavigation;
import com.fenlalia.app.R;
import com.fenlalia.app.bean.RecipeInfo;
import com.fenlalia.app.bean.SpecialTopicDetailInfo;
import com.fenlalia.app.bean.SpecialTopicInfo;
import com.fenlalia.app.utils.GlideUtils;
import com.fenlalia.app.utils.Utils;
import com.fenlalia.app.widget.listener.OnItemClickListener;
import com.fenlalia.core.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public class SpecialTopicDetailAdapter extends RecyclerView.Adapter {
    /**
     * Row kinds returned by getItemViewType and switched on in onCreateViewHolder; there the
     * recipe holder is the final else branch, so any code other than TOP, CONTENT or BOTTOM also
     * gets a RecipeVH.
     */
    private static final int TYPE_TOP = 100;
    private static final int TYPE_CONTENT = 101;
    private static final int TYPE_RECIPE = 102;
    private static final int TYPE_BOTTOM = 103;

    private OnItemClickListener onItemClickListener;
    private LayoutInflater inflater;
    /**
     * Flattened rows in display order: the topic, then its content blocks, then its recipes; the
     * footer row has no element here.
     */
    private List<Object> list;

    public SpecialTopicDetailAdapter(Context context) {
        this.list = new ArrayList<>();
        inflater = LayoutInflater.from(context);
    }

    /**
     * 设置数据
     */
    public void setData(SpecialTopicInfo data) {
        // Appends rather than replacing; on an empty list the topic lands at index 0, which
        // updateState and the TYPE_TOP lookup depend on.
        this.list.add(data);
        if (data.customFieldContentList != null) {
            list.addAll(data.customFieldContentList);
        }
        if (data.recipes != null) {
            list.addAll(data.recipes);
        }
        // Rows of all three kinds can change at once, so the whole list is refreshed rather than a
        // range.
        notifyDataSetChanged();
    }

    public void updateState(boolean state) {
        // Requires setData to have run first; on an empty list get(0) throws. Only the field
        // changes, with no notify call, so bound rows keep their current look until rebound.
        SpecialTopicInfo info = (SpecialTopicInfo) list.get(0);
        info.playerState = state;
    }

    public void setOnItemClick(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if (viewType == TYPE_TOP) {
            viewHolder = new SpTopVH(inflater.inflate(R.layout.recycle_item_spcial_topic_detail_top, viewGroup, false));
        } else if (viewType == TYPE_CONTENT) {
            viewHolder = new DescriptionsVH(inflater.inflate(R.layout.recycle_item_spcial_topic_detail_description, viewGroup, false));
        } else if (viewType == TYPE_BOTTOM) {
            // The footer is built in code rather than inflated and returns directly: a full-width,
            // 12sp, horizontally centred line with 10dp margins above and below.
            TextView textView = new TextView(viewGroup.getContext());
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            int dimen = Utils.dipToPx(textView.getContext(), 10);
            layoutParams.setMargins(0, dimen, 0, dimen);
            textView.setLayoutParams(layoutParams);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            textView.setTextColor(textView.getResources().getColor(R.color.color_1c1f1c));
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
            textView.setText("以上是全部内容");
            // onBindViewHolder never binds this holder, because it returns early for the last
            // position.
            return new BaseViewHolder(textView);
        } else {
            viewHolder = new RecipeVH(inflater.inflate(R.layout.recycle_item_spcial_topic_detail_recipe, viewGroup, false));
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        // The last position is the footer, which has no element; list.get(list.size()) here would
        // throw IndexOutOfBoundsException.
        if (i == getItemCount() - 1) {
            return;
        }
        Object o = list.get(i);
        // Dispatch is by holder class rather than by view type; each setData casts the element to
        // the class its row kind expects.
        if (viewHolder instanceof SpTopVH) {
            SpTopVH spTopVH = (SpTopVH) viewHolder;
            spTopVH.setData(o);
        } else if (viewHolder instanceof DescriptionsVH) {
            DescriptionsVH descriptionsVH = (DescriptionsVH) viewHolder;
            descriptionsVH.setData(o);
        } else if (viewHolder instanceof RecipeVH) {
            RecipeVH recipeVH = (RecipeVH) viewHolder;
            recipeVH.setData(o);
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the footer, so an empty list still shows a count of 1 (the footer
        // alone).
        return list.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        int type;
        // Example: topic + 2 content blocks + 3 recipes gives 6 elements and 7 rows; position 6 is
        // BOTTOM, 0 is TOP, 1–2 CONTENT and 3–5 RECIPE.
        if (position == getItemCount() - 1) {
            type = TYPE_BOTTOM;
        } else {
            Object o = list.get(position);
            if (o instanceof SpecialTopicInfo) {
                type = TYPE_TOP;
            } else if (o instanceof SpecialTopicDetailInfo) {
                type = TYPE_CONTENT;
            } else if (o instanceof RecipeInfo) {
                type = TYPE_RECIPE;
            } else {
                // Elements of any other class get the base adapter's default type of 0, which
                // onCreateViewHolder routes to the recipe branch.
                type = super.getItemViewType(position);
            }
        }
        return type;
    }

    /**
     * Header row. Its player, progress, play icon and cover views and the bound topic are public,
     * so the listener that receives this holder in onSuccess can drive playback on them.
     */
    public class SpTopVH extends RecyclerView.ViewHolder {
        public SpecialTopicInfo info;
        private TextView tv_description;
        private TextView tv_title;
        public PLVideoTextureView sv_special_topic;
        public ProgressBar pb_loading;
        public ImageView tv_media_play;
        public ImageView iv_media_bg;
        private RelativeLayout ll_play;

        public SpTopVH(View itemView) {
            super(itemView);
            tv_description = itemView.findViewById(R.id.tv_description);
            tv_title = itemView.findViewById(R.id.tv_title);
            sv_special_topic = itemView.findViewById(R.id.sv_special_topic);
            pb_loading = itemView.findViewById(R.id.pb_loading);
            tv_media_play = itemView.findViewById(R.id.tv_media_play);
            iv_media_bg = itemView.findViewById(R.id.iv_media_bg);
            ll_play = itemView.findViewById(R.id.ll_play);
        }

        public void setData(Object o) {
            SpecialTopicInfo info = (SpecialTopicInfo) o;
            this.info = info;
            tv_title.setText(info.title);
            tv_description.setText(info.description);
            if (info.isVideo) {
                GlideUtils.showUrl(iv_media_bg.getContext(), info.coverImg, iv_media_bg);
                // The play icon and the ll_play area both pass this same holder to onSuccess.
                // onItemClickListener is read at click time, so a later setOnItemClick also
                // applies to an already bound header.
                final SpTopVH vh = this;
                tv_media_play.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onItemClickListener != null)
                            onItemClickListener.onSuccess(vh);
                    }
                });
                ll_play.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onItemClickListener != null)
                            onItemClickListener.onSuccess(vh);
                    }
                });

                // When the video view is playing, the cover and play icon are hidden so the video
                // shows; otherwise they stay on top of it.
                if (sv_special_topic.getPlayerState() != PlayerState.PLAYING) {
                    //不是播放状态
                    tv_media_play.setVisibility(View.VISIBLE);
                    iv_media_bg.setVisibility(View.VISIBLE);
                } else {
                    //播放状态
                    tv_media_play.setVisibility(View.GONE);
                    iv_media_bg.setVisibility(View.GONE);
                }
            } else {
                // Non-video topic: the player and its progress bar are hidden and only the cover
                // image is shown.
                tv_media_play.setVisibility(View.GONE);
                iv_media_bg.setVisibility(View.VISIBLE);
                sv_special_topic.setVisibility(View.GONE);
                pb_loading.setVisibility(View.GONE);
                GlideUtils.showUrl(iv_media_bg.getContext(), info.coverImg, iv_media_bg);
            }
        }
    }

    public class DescriptionsVH extends RecyclerView.ViewHolder {
        private TextView tv_description_text;
        public ImageView iv_description_pic;

        public DescriptionsVH(View itemView) {
            super(itemView);
            tv_description_text = itemView.findViewById(R.id.tv_description_text);
            iv_description_pic = itemView.findViewById(R.id.iv_description_pic);
        }

        public void setData(Object o) {
            SpecialTopicDetailInfo info = (SpecialTopicDetailInfo) o;
            // Type "1" means the content field is an image URL. Any other value, including null,
            // shows the content as plain text.
            if ("1".equals(info.type)) {
                //图片
                iv_description_pic.setVisibility(View.VISIBLE);
                tv_description_text.setVisibility(View.GONE);

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) iv_description_pic.getLayoutParams();
                DisplayMetrics dm = iv_description_pic.getContext().getResources().getDisplayMetrics();
                int screenW = dm.widthPixels;
                // The picture fills the row's inner width and keeps the source aspect ratio.
                // Example: screen 1080 px with 30 px padding on each side gives 1020; a 600×400
                // image becomes 1020/600 × 400 = 680 px high.
                int pic_W = screenW - itemView.getPaddingLeft() - itemView.getPaddingRight();
                // The sizes arrive as strings; null or non-numeric values throw
                // NumberFormatException. A width of 0 makes the float ratio infinite, and casting
                // that to int yields Integer.MAX_VALUE for the height.
                int imgWidth = Integer.parseInt(info.imgWidth);
                int imgHeight = Integer.parseInt(info.imgHeight);
                int pic_H = (int) (((float) pic_W / (float) imgWidth) * (float) imgHeight);
                layoutParams.width = pic_W;
                layoutParams.height = pic_H;
                iv_description_pic.setLayoutParams(layoutParams);

                GlideUtils.showRound(iv_description_pic.getContext(), info.content, iv_description_pic);
            } else {
                iv_description_pic.setVisibility(View.GONE);
                tv_description_text.setVisibility(View.VISIBLE);
                tv_description_text.setText(info.content);
            }
        }
    }

    public class RecipeVH extends RecyclerView.ViewHolder {
        public ImageView iv_pic;
        private TextView tv_title;
        private TextView tv_device_name;
        private TextView tv_look_number;
        private TextView tv_description;
        private TextView tv_all_desc;

        public RecipeVH(View itemView) {
            super(itemView);
            tv_title = itemView.findViewById(R.id.tv_title);
            iv_pic = itemView.findViewById(R.id.iv_pic);
            tv_device_name = itemView.findViewById(R.id.tv_device_name);
            tv_look_number = itemView.findViewById(R.id.tv_look_number);
            tv_description = itemView.findViewById(R.id.tv_description);
            tv_all_desc = itemView.findViewById(R.id.tv_all_desc);
        }

        public void setData(Object o) {
            final RecipeInfo info = (RecipeInfo) o;
            GlideUtils.showRound(iv_pic.getContext(), info.coverImg, iv_pic);
            tv_title.setText(info.name);
            tv_device_name.setText(info.proName);
            String format = tv_look_number.getResources().getString(R.string.more_people_look);
            // The resource string is a format pattern filled with the view count as rendered by
            // Utils.lookNumber.
            tv_look_number.setText(String.format(format, Utils.lookNumber(info.skimCount)));
            tv_description.setText(info.description);
            // A new listener is set on each bind and replaces the previous one, so a recycled row
            // opens the recipe it currently shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PluginNavigation.startRecipeActity(v.getContext(), info.id);
                }
            });
        }
    }
}
