/*
 * Feeds the discover screen's RecyclerView from a list of DiscoverInfo records. Each record's
 * numeric pageType string becomes one of seven view types, and each type has its own inner
 * ViewHolder class. onCreateViewHolder inflates the layout for the type; onBindViewHolder sets the
 * item width and passes the record to that holder's setData, which fills the views and attaches
 * click handlers. Those handlers log an analytics event and then open a screen, request a new
 * batch or share. Rows with a video cover never play anything themselves: their play icon hands
 * the holder to the listener stored by setOnItemClick. The weekly history card builds an
 * off-screen share view through savePic and layoutView before it is turned into a bitmap.
 */
package com.fenlalia.app.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.pili.pldroid.player.widget.PLVideoTextureView;
import com.fenlalia.app.BuglyTinkerApplicarion;
import com.fenlalia.app.PluginNavigation;
import com.fenlalia.app.R;
import com.fenlalia.app.bean.DiscoverInfo;
import com.fenlalia.app.bean.PageRecipeInfo;
import com.fenlalia.app.manager.ShareManager;
import com.fenlalia.app.ui.ActionDetailActivity2;
import com.fenlalia.app.ui.MoreActivity;
import com.fenlalia.app.ui.NoBarWebViewActivity;
import com.fenlalia.app.ui.SpecialTopicDetailActivity;
import com.fenlalia.app.utils.Constants;
import com.fenlalia.app.utils.GlideApp;
import com.fenlalia.app.utils.GlideUtils;
import com.fenlalia.app.utils.NetWork;
import com.fenlalia.app.utils.PermissionUtils;
import com.fenlalia.app.utils.Utils;
import com.fenlalia.app.widget.listener.OnItemClickListener;
import com.fenlalia.app.widget.listener.OnTouchAlphaClickListener;
import com.fenlalia.core.api.TokitManager;
import com.fenlalia.core.http.HttpCallback;
import com.fenlalia.core.widget.ToastUtils;
import com.yanzhenjie.permission.Action;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;

/**
 * 处理发现页的所有item展示,新加模块在此处理。
 */
public class DiscoverAdapter extends RecyclerView.Adapter {
    /**
     * These values match the integers parsed from pageType in getItemViewType one to one, so "0"
     * through "6" map straight onto them; any other number falls back to TYPE_RECIPE both there
     * and in onCreateViewHolder's default branch.
     */
    public static final int TYPE_RECIPE = 0;//食谱
    public static final int TYPE_SORT = 1;//分类
    public static final int TYPE_SUBJECT = 2;//专题
    public static final int TYPE_HISTORY = 3;//历史
    public static final int TYPE_ADVERTISE = 4;//广告
    public static final int TYPE_MORE = 5;//更多
    public static final int TYPE_ACTION = 6;//活动

    /**
     * Kept as an Activity because holders call startActivity on it, and the permission check and
     * share calls receive it as their context.
     */
    private Activity mContext;

    /**
     * Starts empty so getItemCount returns 0 before setData is called; setData stores the caller's
     * list reference as is, and a null list is counted as zero items.
     */
    private List<DiscoverInfo> list;
    private LayoutInflater inflater;
    /**
     * Receives the RecipeVH or SubjectVH whose play icon was tapped; assigned only through
     * setOnItemClick.
     */
    private OnItemClickListener onItemClick;

    /**
     * The inflater is created once from the activity and reused for every holder built in
     * onCreateViewHolder.
     */
    public DiscoverAdapter(Activity context) {
        mContext = context;
        list = new ArrayList<>();
        inflater = LayoutInflater.from(mContext);
    }

    /**
     * Swaps the whole list and redraws every row; because the reference is stored rather than
     * copied here, later edits the caller makes to the same list appear on the next bind without
     * any notify call.
     */
    public void setData(List<DiscoverInfo> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case TYPE_RECIPE:
                holder = new RecipeVH(inflater.inflate(R.layout.recycle_item_recipe, parent, false));
                break;
            case TYPE_SORT:
                holder = new RecipeSortVH(inflater.inflate(R.layout.recycle_item_recipe_sort, parent, false));
                break;
            case TYPE_SUBJECT:
                holder = new SubjectVH(inflater.inflate(R.layout.recycle_item_discover_subject, parent, false));
                break;
            case TYPE_HISTORY:
                holder = new HistoryVH(inflater.inflate(R.layout.recycle_item_history, parent, false));
                break;
            case TYPE_ADVERTISE:
                holder = new AdvertiseVH(inflater.inflate(R.layout.recycle_item_advertise, parent, false));
                break;
            case TYPE_MORE:
                holder = new MoreVH(inflater.inflate(R.layout.recycle_item_more, parent, false));
                break;
            case TYPE_ACTION:
                holder = new ActionVH(inflater.inflate(R.layout.recycle_item_action, parent, false));
                break;
            default:
                holder = new RecipeVH(inflater.inflate(R.layout.recycle_item_recipe, parent, false));
                break;

        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The position indexes the current list directly, so it must agree with getItemCount,
        // which read the same list.
        DiscoverInfo discoverInfo = list.get(position);
        Context context = holder.itemView.getContext();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int width = dm.widthPixels;

        ViewGroup.LayoutParams itemLp = holder.itemView.getLayoutParams();
        // The cast holds because every item view is inflated with the RecyclerView as parent and
        // so carries RecyclerView layout params.
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) itemLp;

        // Width is 88.3% of the screen width plus 32dp on each side: on a 1080px-wide screen where
        // dipToPx(32) gives 96, that is (int)953.64 = 953 plus 192, so 1145px.
        params.width = (int) (0.883f * width) + Utils.dipToPx(context, 32) * 2;

        // None of the holder classes extends another, so each instanceof test matches exactly one
        // type and the order of the tests does not change the result.
        if (holder instanceof SubjectVH) {
            SubjectVH subjectVHPic = (SubjectVH) holder;
            subjectVHPic.setData(discoverInfo, subjectVHPic);
        } else if (holder instanceof RecipeVH) {
            RecipeVH recipeVH = (RecipeVH) holder;
            recipeVH.setData(discoverInfo, recipeVH);
        } else if (holder instanceof RecipeSortVH) {
            RecipeSortVH recipeSortVH = (RecipeSortVH) holder;
            recipeSortVH.setData(discoverInfo);
        } else if (holder instanceof HistoryVH) {
            HistoryVH historyVH = (HistoryVH) holder;
            historyVH.setData(discoverInfo);
        } else if (holder instanceof AdvertiseVH) {
            AdvertiseVH advertiseVH = (AdvertiseVH) holder;
            advertiseVH.setData(discoverInfo);
        } else if (holder instanceof MoreVH) {
            MoreVH moreVH = (MoreVH) holder;
            moreVH.setData(discoverInfo);
        } else if (holder instanceof ActionVH) {
            ActionVH actionVH = (ActionVH) holder;
            actionVH.setData(discoverInfo);
        }
    }

    @Override
    public int getItemCount() {
        // A null list, possible after setData(null), is reported as empty rather than
        // dereferenced.
        return list == null ? 0 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // parseInt throws NumberFormatException on a non-numeric pageType; for example "2" gives
        // TYPE_SUBJECT, while "9" parses but hits the default and is shown as a recipe.
        int type = Integer.parseInt(list.get(position).pageType);
        switch (type) {
            case 0:
                return TYPE_RECIPE;
            case 1:
                return TYPE_SORT;
            case 2:
                return TYPE_SUBJECT;
            case 3:
                return TYPE_HISTORY;
            case 4:
                return TYPE_ADVERTISE;
            case 5:
                return TYPE_MORE;
            case 6:
                return TYPE_ACTION;
            default:
                return TYPE_RECIPE;
        }
    }

    /**
     * Fields are public, so the holder passed to onItemClick exposes its video view, loading bar,
     * play icon, isVideo flag and bound info to that listener.
     */
    public class RecipeVH extends RecyclerView.ViewHolder {
        public TextView tv_title;//标题
        public TextView tv_content;//内容
        public ImageView iv_pic;//图片
        public TextView tv_look_number;//人数
        public ProgressBar pb_loading;
        public ImageView iv_play_icon;
        public boolean isVideo;
        public PLVideoTextureView mVideoView;
        public DiscoverInfo info;

        public RecipeVH(View itemView) {
            super(itemView);
            mVideoView = (PLVideoTextureView) itemView.findViewById(R.id.pl_video);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            tv_content = (TextView) itemView.findViewById(R.id.tv_content);
            iv_pic = (ImageView) itemView.findViewById(R.id.iv_pic);
            tv_look_number = (TextView) itemView.findViewById(R.id.tv_look_number);
            pb_loading = (ProgressBar) itemView.findViewById(R.id.pb_loading);
            iv_play_icon = (ImageView) itemView.findViewById(R.id.iv_play_icon);

        }

        /**
         * The branch is chosen by coverType parsed as an integer, with 1 selecting the video
         * layout; both branches load coverImg into iv_pic, and the title, description, viewer
         * count and item click are set after the branch for every row.
         */
        public void setData(final DiscoverInfo info, final RecipeVH vh) {
            this.info = info;
            if (Integer.parseInt(info.coverType) == 1) {
                isVideo = true;
                // A recycled holder may still be playing the video of the row it showed before, so
                // playback is stopped before it is rebound.
                if (mVideoView.isPlaying()) {
                    mVideoView.stopPlayback();
                }
                mVideoView.setVisibility(View.VISIBLE);
                iv_play_icon.setVisibility(View.VISIBLE);
                iv_play_icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // vh is this same holder, passed in from onBindViewHolder, so the listener
                        // receives the views belonging to the tapped row.
                        onItemClick.onSuccess(vh);
                    }
                });

                GlideUtils.showUrl(mContext, info.coverImg, iv_pic);
            } else {
                isVideo = false;
                if (mVideoView.isPlaying()) {
                    mVideoView.stopPlayback();
                }
                iv_pic.setVisibility(View.VISIBLE);
                mVideoView.setVisibility(View.GONE);
                // Image rows hide the loading bar and play icon explicitly, since a holder reused
                // from a video row may still show them.
                pb_loading.setVisibility(View.GONE);
                iv_play_icon.setVisibility(View.GONE);
                GlideUtils.showUrl(mContext, info.coverImg, iv_pic);

            }
            tv_title.setText(info.title);
            tv_content.setText(info.description);
            // The raw count goes through Utils.lookNumber and is then inserted into the
            // more_people_look string template.
            tv_look_number.setText(String.format(mContext.getResources().getString(R.string.more_people_look), Utils.lookNumber(info.count)));
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Logs the analytics event, whose label carries the business id and title, and
                    // then opens the recipe by bussinessId.
                    TokitManager.getPiwikManager().event("发现页", "进入食谱详情", "发现页-进入食谱详情-食谱." + info.bussinessId + "." + info.title, "");
                    PluginNavigation.startRecipeActity(v.getContext(), info.bussinessId);
                }
            });
        }
    }

    //食谱分类VH
    public class RecipeSortVH extends RecyclerView.ViewHolder {
        /**
         * Inner list of recipes for one category; it gets a new layout manager and adapter on
         * every bind.
         */
        private RecyclerView rv_discover_sort;
        public TextView tv_name;
        public TextView tv_another_batch;

        public RecipeSortVH(View itemView) {
            super(itemView);
            rv_discover_sort = itemView.findViewById(R.id.rv_discover_sort);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_another_batch = itemView.findViewById(R.id.tv_another_batch);
        }

        /**
         * Each bind creates a fresh LinearLayoutManager and RecipeSortAdapter, so nothing from a
         * recycled row's inner list carries over.
         */
        public void setData(final DiscoverInfo info) {
            tv_name.setText(info.title);//名称
            // recipeList is the same list object as info.recipeList; replacing its contents in the
            // batch callback also updates the DiscoverInfo, so a later rebind shows the new batch
            // and the next request sends the ids now on screen.
            final List<PageRecipeInfo> recipeList = info.recipeList;//食谱信息
            rv_discover_sort.setLayoutManager(new LinearLayoutManager(mContext));
            final RecipeSortAdapter recipeSortAdapter = new RecipeSortAdapter(mContext);
            rv_discover_sort.setAdapter(recipeSortAdapter);
            recipeSortAdapter.setData(recipeList);
            //处理点击事件
            tv_another_batch.setOnTouchListener(new OnTouchAlphaClickListener() {
                @Override
                public void onClick(View v) {
                    TokitManager.getPiwikManager().event("发现页", "切换", "发现页-切换-类别列表.换一批", "");
                    // The ids of the recipes currently shown go out as a JSON array under
                    // "recipeIds", together with the category's bussinessId as "tagId".
                    JSONArray jsonArray = new JSONArray();
                    for (PageRecipeInfo recipeInfo : recipeList) {
                        jsonArray.put(recipeInfo.id);
                    }
                    Map<String, Object> map = new HashMap<>();
                    map.put("recipeIds", jsonArray);
                    map.put("tagId", info.bussinessId);
                    NetWork.post("homepage-service/api/homepage/anotherBatch", map, new HttpCallback<List<PageRecipeInfo>>() {
                        @Override
                        public void onSuccess(List<PageRecipeInfo> data) {
                            // An empty response keeps the current batch, and onFailure does
                            // nothing, so a failed request leaves the list unchanged.
                            if (data.size() > 0) {
                                recipeList.clear();
                                recipeList.addAll(data);
                                // The inner adapter receives the response list itself, while
                                // recipeList keeps its own copy of the contents.
                                recipeSortAdapter.setData((data));

                            }

                        }

                        @Override
                        public void onFailure(int code, String msg) {
                        }
                    });
                }
            });
        }


    }

    public class HistoryVH extends RecyclerView.ViewHolder {
        private ImageView iv_refresh_bg;//刷新按钮
        private ImageView iv_history_bg;//背景图
        private ImageView iv_user_pic;//用户头像
        private TextView tv_share;//分享文字
        private TextView tv_praise;//赞美，鼓励嘉奖
        private TextView tv_history_content;//历史
        private TextView tv_history_time;//历史时间
        private ImageView share_wechat;
        private ImageView share_parent;
        private ImageView share_weibo;
        private ImageView share_qq;
        /**
         * Index into info.historyBackground of the background on screen; bind picks it at random
         * and changeBG steps it forward.
         */
        private int bgIndex;

        public HistoryVH(View itemView) {
            super(itemView);
            tv_share = itemView.findViewById(R.id.tv_share);
            tv_praise = itemView.findViewById(R.id.tv_praise);
            tv_history_content = itemView.findViewById(R.id.tv_history_content);
            tv_history_time = itemView.findViewById(R.id.tv_history_time);
            iv_user_pic = itemView.findViewById(R.id.iv_user_pic);
            iv_refresh_bg = itemView.findViewById(R.id.iv_refresh_bg);
            iv_history_bg = itemView.findViewById(R.id.iv_history_bg);
            share_wechat = itemView.findViewById(R.id.share_wechat);//朋友
            share_parent = itemView.findViewById(R.id.share_parent);//朋友圈
            share_weibo = itemView.findViewById(R.id.share_weibo);//微博
            share_qq = itemView.findViewById(R.id.share_qq);//QQ

        }

        public void setData(final DiscoverInfo info) {
            String string = mContext.getResources().getString(R.string.history_duration);
            tv_praise.setText(info.courageWords);
            // The arguments are passed in the order count, duration, percent to fill the
            // history_duration template.
            tv_history_content.setText(String.format(string, info.count, info.cookDuration, info.moreThanUserPercent));
            // The avatar is loaded from coverImg as a circle; savePic later copies whatever
            // drawable this view holds into the share image.
            GlideUtils.showCircle(iv_user_pic.getContext(), info.coverImg, iv_user_pic);
            List<String> historyBackground = info.historyBackground;
            if (historyBackground != null && !historyBackground.isEmpty()) {
                // Random index in [0, size): with three backgrounds it is 0, 1 or 2. When the list
                // is null or empty, the background view is not touched on this bind.
                bgIndex = new Random().nextInt(historyBackground.size());
                GlideUtils.showShare(iv_history_bg.getContext(), historyBackground.get(bgIndex), iv_history_bg);
            }
            tv_history_time.setText(info.historyDate);
            // Share listeners are attached again on every bind so that they capture the record now
            // shown.
            shareMethod(info);
            //随机背景图点击
            iv_refresh_bg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TokitManager.getPiwikManager().event("发现页", "切换", "发现页-切换-一周数据.背景切换", "");
                    // The tap handler passes the same info captured at bind time, so changeBG
                    // cycles through this record's backgrounds.
                    changeBG(v, info);
                }
            });


        }

        /**
         * 更改头部背景
         */
        private void changeBG(View v, DiscoverInfo info) {
            // Steps forward and wraps around: with three backgrounds and bgIndex 2, the next index
            // 3 is reset to 0.
            if (info.historyBackground != null && !info.historyBackground.isEmpty()) {
                bgIndex = bgIndex + 1;
                if (bgIndex >= info.historyBackground.size()) {
                    bgIndex = 0;
                }
                // The image is loaded with the application context into a SimpleTarget, and the
                // drawable is applied by hand in onResourceReady rather than through GlideUtils.
                GlideApp.with(BuglyTinkerApplicarion.context)
                        .load(info.historyBackground.get(bgIndex))
                        .into(new SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                iv_history_bg.setImageDrawable(resource);
                            }
                        });
            } else {
                // With no backgrounds for this record, a toast is shown instead of changing the
                // image.
                ToastUtils.showToast(v.getContext(), R.string.no_history_bg);
            }
        }

        /**
         * 点击分享的渠道,跳转到相应的平台，进行图片分享
         */
        private void shareMethod(final DiscoverInfo info) {
            //朋友
            share_wechat.setOnTouchListener(new OnTouchAlphaClickListener() {
                @Override
                public void onClick(View v) {
                    TokitManager.getPiwikManager().event("发现页", "分享", "发现页-分享-一周数据.微信", "");
                    // savePic rebuilds the share view from the avatar and background drawables now
                    // displayed, so the shared picture matches the card, including a background
                    // chosen by changeBG.
                    View view = savePic(info, iv_user_pic, iv_history_bg);
                    ShareManager shareManager = ShareManager.getInstance();
                    Bitmap bmp = shareManager.toBitmap(view);
                    // The two WeChat handlers are identical except for this argument: share_wechat
                    // passes 1 and share_parent passes 0.
                    shareManager.sendWX(bmp, 1);
                }
            });
            //朋友圈
            share_parent.setOnTouchListener(new OnTouchAlphaClickListener() {
                @Override
                public void onClick(View v) {
                    TokitManager.getPiwikManager().event("发现页", "分享", "发现页-分享-一周数据.朋友圈", "");
                    View view = savePic(info, iv_user_pic, iv_history_bg);
                    ShareManager shareManager = ShareManager.getInstance();
                    Bitmap bmp = shareManager.toBitmap(view);
                    shareManager.sendWX(bmp, 0);
                }
            });
            //微博
            share_weibo.setOnTouchListener(new OnTouchAlphaClickListener() {
                @Override
                public void onClick(View v) {
                    TokitManager.getPiwikManager().event("发现页", "分享", "发现页-分享-一周数据.微博", "");
                    View view = savePic(info, iv_user_pic, iv_history_bg);
                    ShareManager shareManager = ShareManager.getInstance();
                    Bitmap bmp = shareManager.toBitmap(view);
                    // Weibo takes the activity plus the bitmap directly, with no file written
                    // first.
                    shareManager.sendWeibo(mContext, bmp);
                }
            });
            //QQ
            share_qq.setOnTouchListener(new OnTouchAlphaClickListener() {
                @Override
                public void onClick(View v) {
                    TokitManager.getPiwikManager().event("发现页", "分享", "发现页-分享-一周数据.QQ", "");
                    // QQ goes through checkPermission because this channel writes the picture to a
                    // file before sharing.
                    checkPermission(info);
                }
            });


        }

        /**
         * 检查读写权限
         */
        private void checkPermission(final DiscoverInfo info) {
            // All of the QQ share work runs inside this Action callback; nothing else is done here
            // when the callback is not invoked.
            PermissionUtils.checkPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE, new Action<List<String>>() {
                @Override
                public void onAction(List<String> data) {
                    View view = savePic(info, iv_user_pic, iv_history_bg);
                    // Unlike the other channels, QQ receives a file path: the view becomes a
                    // bitmap through Utils.savePic, is written under Constants.SHARE_PIC_NAME, and
                    // the returned path is passed on.
                    Bitmap bmp = Utils.savePic(view);
                    String filepath = Utils.setBitmap(bmp, Constants.SHARE_PIC_NAME);//保存本地，并返回路径

                    ShareManager.getInstance().shareImgToQQ(mContext, filepath);

                }
            });

        }

    }

    public class AdvertiseVH extends RecyclerView.ViewHolder {
        private ImageView iv_advertise_bg;

        public AdvertiseVH(View itemView) {
            super(itemView);
            iv_advertise_bg = itemView.findViewById(R.id.iv_advertise_bg);
        }

        public void setData(final DiscoverInfo info) {
            // The ad image comes from coverImg; unlike the other rows, tapping it logs no
            // analytics event.
            GlideUtils.showUrl(iv_advertise_bg.getContext(), info.coverImg, iv_advertise_bg);
            iv_advertise_bg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens NoBarWebViewActivity with the record's externalLinks in the
                    // Constants.TOKIT_URL extra.
                    Intent noBarWebViewActivity = new Intent(mContext, NoBarWebViewActivity.class);
                    noBarWebViewActivity.putExtra(Constants.TOKIT_URL, info.externalLinks);
                    mContext.startActivity(noBarWebViewActivity);
                }
            });


        }
    }

    public class MoreVH extends RecyclerView.ViewHolder {
        private ImageView iv_bg;
        private TextView tv_seach_more;

        public MoreVH(View itemView) {
            super(itemView);
            tv_seach_more = itemView.findViewById(R.id.tv_seach_more);
            iv_bg = itemView.findViewById(R.id.iv_bg);
        }

        public void setData(DiscoverInfo info) {
            // The record supplies only the background image; the search-more text always opens the
            // same MoreActivity regardless of the record.
            GlideUtils.showUrl(iv_bg.getContext(), info.coverImg, iv_bg);
            tv_seach_more.setOnTouchListener(new OnTouchAlphaClickListener() {
                @Override
                public void onClick(View v) {
                    mContext.startActivity(new Intent(mContext, MoreActivity.class));
                }
            });

        }
    }

    //活动
    public class ActionVH extends RecyclerView.ViewHolder {
        private ImageView iv_action_pic;
        private TextView tv_title;
        private TextView tv_time;
        private ImageView iv_hot_pic;

        public ActionVH(View itemView) {
            super(itemView);
            iv_action_pic = itemView.findViewById(R.id.iv_action_pic);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_time = itemView.findViewById(R.id.tv_time);
            iv_hot_pic = itemView.findViewById(R.id.iv_hot_pic);
        }

        public void setData(final DiscoverInfo info) {
            Context context = iv_action_pic.getContext();
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            int height = dm.heightPixels;
            ViewGroup.LayoutParams layoutParams = iv_action_pic.getLayoutParams();
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) layoutParams;
            // Image height is 50.9% of the screen height: 1920px gives (int)977.28 = 977. The cast
            // requires iv_action_pic to sit inside a LinearLayout.
            linearParams.height = (int) (height * 0.509f);
            GlideUtils.showUrl(iv_action_pic.getContext(), info.coverImg, iv_action_pic);
            tv_title.setText(info.title);
            // Start and end are both shown as yyyy.MM.dd, joined with a hyphen and inserted into
            // the action_time template.
            String startTime = Utils.showDate(info.startTime, "yyyy.MM.dd");
            String endTime = Utils.showDate(info.endTime, "yyyy.MM.dd");
            String time = startTime + "-" + endTime;
            // The hot badge shows only while the end time has not yet passed.
            if (isOverdue(info.endTime)) {
                iv_hot_pic.setVisibility(View.GONE);
            } else {
                iv_hot_pic.setVisibility(View.VISIBLE);
            }
            String format = String.format(tv_time.getContext().getResources().getString(R.string.action_time), time);
            tv_time.setText(format);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TokitManager.getPiwikManager().event("发现页", "进入活动详情", "发现页-进入活动详情-活动." + info.title, "");
                    Intent intent = new Intent(v.getContext(), ActionDetailActivity2.class);//活动
                    // The activity id is passed as the "action_id" extra, taken from bussinessId.
                    intent.putExtra("action_id", info.bussinessId);
                    v.getContext().startActivity(intent);//活动
                }
            });
        }

        /**
         * 是否逾期
         */
        public boolean isOverdue(String endTime) {
            // Parses with the pattern yyyy-MM-dd HH:mm:ss in the default time zone; an end time
            // exactly equal to now is not overdue because the test is strict, and a ParseException
            // is printed and yields false, so the badge stays visible.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            long currentTime = System.currentTimeMillis();
            try {
                Date date = sdf.parse(endTime);
                long time1 = date.getTime();
                if (currentTime > time1) {
                    return true;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

            return false;
        }
    }

    //专题Vh
    public class SubjectVH extends RecyclerView.ViewHolder {
        /**
         * The holder for a topic row; like RecipeVH, its fields are public so the listener given
         * to onItemClick can reach them.
         */
        private LinearLayout rl_content;
        public PLVideoTextureView mSubjectVideoView;
        public ProgressBar pb_loading;
        public ImageView iv_play_icon;
        public TextView tv_title;//标题
        public TextView tv_description;//描述
        public ImageView iv_sub_pic;//专题图片
        public DiscoverInfo info;
        public boolean isVideo;//是否是视频
        public RelativeLayout rl_video_view_subject;

        public SubjectVH(View itemView) {
            super(itemView);
            rl_content = itemView.findViewById(R.id.rl_content);
            mSubjectVideoView = (PLVideoTextureView) itemView.findViewById(R.id.video_view_subject);
            iv_sub_pic = (ImageView) itemView.findViewById(R.id.iv_sub_pic);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            tv_description = (TextView) itemView.findViewById(R.id.tv_description);
            pb_loading = (ProgressBar) itemView.findViewById(R.id.pb_loading);
            iv_play_icon = (ImageView) itemView.findViewById(R.id.iv_play_icon);
            rl_video_view_subject = itemView.findViewById(R.id.rl_video_view_subject);
        }

        public void setData(final DiscoverInfo info, final SubjectVH vh) {
            Context context = rl_video_view_subject.getContext();
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            int height = dm.heightPixels;
            ViewGroup.LayoutParams layoutParams = rl_video_view_subject.getLayoutParams();
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) layoutParams;
            // The video container gets the same 50.9% of screen height as the activity picture,
            // and the cast likewise requires a LinearLayout parent.
            linearParams.height = (int) (height * 0.509f);
            if (Integer.parseInt(info.coverType) == 1) {

                // The info field is assigned only in this video branch, the case in which the
                // holder is passed to onItemClick.
                this.info = info;
                isVideo = true;
                // A recycled holder may still be playing an earlier row's video, so playback is
                // stopped first.
                if (mSubjectVideoView.isPlaying()) {
                    mSubjectVideoView.stopPlayback();
                }
                mSubjectVideoView.setVisibility(View.VISIBLE);
                iv_play_icon.setVisibility(View.VISIBLE);
                iv_play_icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClick.onSuccess(vh);
                    }
                });
                GlideUtils.showUrl(mContext, info.coverImg, iv_sub_pic);
            } else {//图片
                isVideo = false;
                if (mSubjectVideoView.isPlaying()) {
                    mSubjectVideoView.stopPlayback();
                }
                mSubjectVideoView.setVisibility(View.GONE);
                iv_sub_pic.setVisibility(View.VISIBLE);
                // Image rows hide the loading bar and play icon, which a recycled video holder may
                // have left visible.
                pb_loading.setVisibility(View.GONE);
                iv_play_icon.setVisibility(View.GONE);
                GlideUtils.showUrl(mContext, info.coverImg, iv_sub_pic);
            }
            tv_title.setText(info.title);
            tv_description.setText(info.description);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TokitManager.getPiwikManager().event("发现页", "进入专题详情", "发现页-进入专题详情-专题." + info.title, "");
                    Intent intent = new Intent(mContext, SpecialTopicDetailActivity.class);
                    // The topic is opened by bussinessId under the "specialTopicId" extra, using
                    // the adapter's activity as context.
                    intent.putExtra("specialTopicId", info.bussinessId);
                    mContext.startActivity(intent);
                }
            });

        }
    }

    /**
     * Stores the listener that the play icons of RecipeVH and SubjectVH call with their holder; it
     * should be set before those icons are tapped.
     */
    public void setOnItemClick(OnItemClickListener onItemClick) {
        this.onItemClick = onItemClick;
    }

    /**
     * Inflates the share layout with no parent, copies the card's current avatar and background
     * drawables into it, and fills nickname, date, praise and the same history_duration text as
     * the card. It then sizes the view to the full screen so it can be drawn to a bitmap while
     * never attached to a window.
     */
    private View savePic(DiscoverInfo info, ImageView iv_user_pic, ImageView iv_history_bg) {
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.activity_share_history, null);
        ImageView iv_bg = view.findViewById(R.id.iv_bg);
        ImageView iv_head_pic = view.findViewById(R.id.iv_head_pic);
        TextView tv_name = view.findViewById(R.id.tv_name);
        TextView tv_time = view.findViewById(R.id.tv_time);
        TextView tv_history_content = view.findViewById(R.id.tv_history_content);
        TextView tv_praise = view.findViewById(R.id.tv_praise);

        // The Drawable objects are set directly on the new views, not reloaded, so the share image
        // shows exactly what the card currently displays.
        iv_head_pic.setImageDrawable(iv_user_pic.getDrawable());//头像
        iv_bg.setImageDrawable(iv_history_bg.getDrawable());//背景图
        tv_name.setText(info.nickName);//昵称
        String string = mContext.getResources().getString(R.string.history_duration);
        tv_history_content.setText(String.format(string, info.count, info.cookDuration, info.moreThanUserPercent));
        tv_time.setText(info.historyDate);
        tv_praise.setText(info.courageWords);

        layoutView(view, width, height);
        return view;
    }

    /**
     * 布局分享层
     */
    public void layoutView(View view, int width, int height) {
        // A detached view has no size until it is measured and laid out, so drawing it would
        // produce an empty bitmap. Both specs are EXACTLY, so a 1080x1920 screen yields a measured
        // size of 1080x1920 for the final layout call.
        view.layout(0, 0, width, height);
        int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
        view.measure(widthSpec, heightSpec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }
}
