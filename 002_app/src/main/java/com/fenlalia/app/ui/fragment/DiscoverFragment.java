/*
 * Shows a horizontal, page-snapping list of discover items and autoplays a muted, looping video
 * for the item in the middle. Items come first from a database cache row and then from a network
 * request; newer server data replaces both the cache and the adapter contents. The `list` field
 * backs the adapter, and `isUpdate` hands a fresh data load over to the child-attach listener so
 * it can start playback. Scrolling, visibility hints, lifecycle callbacks and connectivity
 * broadcasts each pause, stop or start the centre item through the
 * `play`/`stop`/`playMedia`/`stopMedia` helpers. `onCreateView` must build the adapter before the
 * cache is read and the request is sent.
 */
package com.fenlalia.app.ui.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.PlayerState;
import com.pili.pldroid.player.widget.PLVideoTextureView;
import com.fenlalia.app.R;
import com.fenlalia.app.adapter.DiscoverAdapter;
import com.fenlalia.app.bean.CacheData;
import com.fenlalia.app.bean.DiscoverInfo;
import com.fenlalia.app.bean.DiscoverMainInfo;
import com.fenlalia.app.decoration.DiscoverItemDecoration;
import com.fenlalia.app.manager.DBManager;
import com.fenlalia.app.receiver.NetworkBroadcastReceiver;
import com.fenlalia.app.ui.MoreActivity;
import com.fenlalia.app.ui.SearchActivity;
import com.fenlalia.app.utils.Constants;
import com.fenlalia.app.utils.LogUtil;
import com.fenlalia.app.utils.NetWork;
import com.fenlalia.app.utils.SPUtils;
import com.fenlalia.app.utils.Utils;
import com.fenlalia.app.widget.listener.OnItemClickListener;
import com.fenlalia.app.widget.listener.OnTouchAlphaClickListener;
import com.fenlalia.core.api.TokitManager;
import com.fenlalia.core.http.GsonUtils;
import com.fenlalia.core.http.HttpCallback;
import com.fenlalia.core.utils.TextUtils;
import com.fenlalia.core.widget.LoadingView;
import com.fenlalia.core.widget.ToastUtils;

import java.util.List;

public class DiscoverFragment extends Fragment {
    private PagerSnapHelper pagerSnapHelper;
    private LinearLayoutManager linearLayoutManager;
    private LoadingView mLoadingView;
    private DiscoverAdapter discoverAdapter;
    private TextView tv_search;
    private TextView tv_more;
    private RecyclerView rv_discover;
    /**
     * Set to true by loadingData after new items go into the adapter. The next child that attaches
     * clears it and starts playback at that child's position.
     */
    private boolean isUpdate;
    /**
     * Milliseconds from Utils.stringToDate of lastUpdateTime. loadingData re-reads it from the
     * database row before comparing, so a value left here by cacheData is not what the comparison
     * uses.
     */
    private long createTime;
    /**
     * The same list handed to the adapter, indexed by adapter position when picking the item to
     * play. It stays null until the cache or the network yields a non-empty page, and
     * centerViewPositionPlay returns early while it is null.
     */
    private List<DiscoverInfo> list;
    /**
     * Becomes true only after onCreateView has found the views. setUserVisibleHint checks it so it
     * never touches rv_discover or the receiver before they exist, and onDestroy clears it again.
     */
    private boolean      isCreate               = false;
    /**
     * Holds the last visibility hint. onResume and the connectivity callback start playback only
     * while it is true.
     */
    private boolean      isDiscoverFragment;
    /**
     * Non-null exactly while a receiver is registered with the activity, because registerReceiver
     * and unregisterReceiver set and clear it together.
     */
    private NetworkBroadcastReceiver networkBroadcastReceiver;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.e("DiscoverFragment onCreate");
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LogUtil.e("DiscoverFragment onCreateView");
        View view = inflater.inflate(R.layout.fragment_discover, null);
        // Reports a screen view to analytics each time the view is built.
        upScreen("/发现页","发现页","");
        tv_search = view.findViewById(R.id.tv_search);
        tv_more = view.findViewById(R.id.tv_more);
        rv_discover = view.findViewById(R.id.rv_discover);
        mLoadingView = view.findViewById(R.id.loading_loadingview);
        // Has to run before cacheData, which calls discoverAdapter.setData and would otherwise hit
        // a null adapter.
        initAdapter();
        tv_search.setOnTouchListener(onTouchAlphaClickListener);
        tv_more.setOnTouchListener(onTouchAlphaClickListener);
        isCreate = true;
        // Cached items are shown first. Because the adapter is then non-empty, getData skips the
        // loading view and refreshes in the background.
        cacheData();
        getData();
        // registerReceiver unregisters any earlier instance first, so this call and the one in
        // setUserVisibleHint never leave two receivers registered.
        registerReceiver();
        return view;
    }

    /**
     * A horizontal LinearLayoutManager plus a PagerSnapHelper settles on one item per swipe. The
     * scroll listener and the attach listener added here start and stop playback, and item taps go
     * to play.
     */
    private void initAdapter() {
        linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL,false);
        rv_discover.setLayoutManager(linearLayoutManager);
        rv_discover.addItemDecoration(new DiscoverItemDecoration());
        pagerSnapHelper = new PagerSnapHelper();
        pagerSnapHelper.attachToRecyclerView(rv_discover);
        discoverAdapter = new DiscoverAdapter(getActivity());
        rv_discover.setAdapter(discoverAdapter);
        rv_discover.addOnScrollListener(onScrollListener);
        discoverAdapter.setOnItemClick(new OnItemClickListener() {
            @Override
            public void onSuccess(Object object) {
                // A network state of -1 is handled as no connection here and in the receiver, so a
                // tap only shows a toast.
                if(Utils.getNetWorkState(getContext()) == -1){
                    ToastUtils.showToast(getContext(), R.string.toast_8);
                    return;
                }
                if(object instanceof DiscoverAdapter.RecipeVH) {
                    DiscoverAdapter.RecipeVH vh = (DiscoverAdapter.RecipeVH) object;
                    // Passing isClick as true skips play's network and WIFI-setting check, so a
                    // tap starts the video even when autoplay would not.
                    play(vh, vh.info, true);
                } else if(object instanceof DiscoverAdapter.SubjectVH){
                    DiscoverAdapter.SubjectVH vh = (DiscoverAdapter.SubjectVH) object;
                    play(vh, vh.info, true);
                }
            }
        });

        // Playback is started when children attach because, right after setData and
        // scrollToPosition, the new item views do not exist yet.
        rv_discover.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                int position = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
                // After a data refresh the first child that attaches picks the item to play, and
                // the flag is cleared so later attaches during scrolling do nothing here.
                if(isUpdate) {
                    isUpdate = false;
                    centerViewPositionPlay(rv_discover, rv_discover.getChildAdapterPosition(view));
                } else if(rv_discover.getChildAdapterPosition(view) == 0 && position == 0){
                    centerViewPositionPlay(rv_discover, rv_discover.getChildAdapterPosition(view));
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {

            }
        });
    }

    /**
     * Reads the database row named FIND_CACHE_NAME and parses its JSON into a DiscoverMainInfo. If
     * the row exists and has a homePageList, that list is shown without any network access.
     */
    private void cacheData() {
        final CacheData cacheDate = DBManager.getInstance().getCacheData(Constants.FIND_CACHE_NAME);
        if(cacheDate != null) {
            DiscoverMainInfo discoverInfo = new Gson().fromJson(cacheDate.content, DiscoverMainInfo.class);
            if(discoverInfo.homePageList != null) {
                createTime = Utils.stringToDate(discoverInfo.lastUpdateTime);
                list = discoverInfo.homePageList;
                discoverAdapter.setData(discoverInfo.homePageList);
            }
        }
    }

    /**
     * Thin wrappers that forward screen views and events to the analytics manager from
     * TokitManager.
     */
    protected void upScreen(String screenName, String name, String categoryMap){
        TokitManager.getPiwikManager().screen(screenName,name,categoryMap);
    }
    protected void upEvent(String category, String action, String name, String value){
        TokitManager.getPiwikManager().event(category,action,name,value);
    }

    /**
     * 读取本地文件
     */
    public void getFileJson(){
        String localData = Utils.getFile(Constants.CACHE_FILE_NAME);
        if(!TextUtils.isEmpty(localData)){
            DiscoverMainInfo discoverInfo = new Gson().fromJson(localData,DiscoverMainInfo.class);
            if(discoverInfo.homePageList != null){
                createTime = Utils.stringToDate(discoverInfo.lastUpdateTime);
                list = discoverInfo.homePageList;
                discoverAdapter.setData(discoverInfo.homePageList);
            }
        }
    }

    /**
     * 检测是否有读权限
     */
    public void checkReadPermission(){
        // Request code 2 is matched by onRequestPermissionsResult below.
        if (ContextCompat.checkSelfPermission(getContext(),Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(getActivity(),new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},2);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1){
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                Utils.setFile(GsonUtils.toJson(list),Constants.CACHE_FILE_NAME); //保存json
            }else {
                //权限被拒绝且不再提示时，提示需要写入文件权限
                if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                    ToastUtils.showToast(getContext(),getResources().getString(R.string.toast_7));
                }
            }
        }else if (requestCode == 2){
            if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)){
                if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),Manifest.permission.READ_EXTERNAL_STORAGE)){
                    ToastUtils.showToast(getContext(),getResources().getString(R.string.toast_7));
                }
            }
        }
    }

    /**
     * Shows the full loading view only when the adapter is empty, so cached items stay on screen
     * during a refresh. On failure with an empty adapter an error view offers a retry that calls
     * getData again. With items present, the failure just hides the loading view.
     */
    public void getData() {
        if (discoverAdapter.getItemCount() <= 0) {
            mLoadingView.setLoading(View.VISIBLE);
        }
        // This path string must match the one passed to NetWork.cancel in setUserVisibleHint, or
        // hiding the page will not cancel the request.
        NetWork.get("homepage-service/api/homepage/index", null, new HttpCallback<DiscoverMainInfo>() {
            @Override
            public void onSuccess(DiscoverMainInfo mainInfo) {
                //数据加载成功隐藏
                mLoadingView.hide();
                loadingData(mainInfo);
            }

            /**
             * 加载页面失败
             * @param code 错误码
             * @param msg  错误描述
             */
            @Override
            public void onFailure(int code, String msg) {
                        if (discoverAdapter.getItemCount() <= 0) {
                            mLoadingView.setLoadingError(View.VISIBLE);
                            mLoadingView.setReLoadingClick(new LoadingView.ReLoadingClick() {
                                @Override
                                public void onClick() {
                                    getData();
                                }
                            });
                        }else {
                            mLoadingView.hide();
                        }
            }
        });
    }
    /**
     * Replaces the cached page only when the server's lastUpdateTime is strictly newer. For
     * example, cached 1000 against server 1000 changes nothing, while server 2000 rewrites the
     * row. Newer data with an empty list still overwrites the row but keeps the old items on
     * screen. With no row yet, a row is inserted only for a non-empty list, so an empty first
     * response stores nothing.
     */
    private void loadingData(DiscoverMainInfo mainInfo) {
        CacheData cacheDate = DBManager.getInstance().getCacheData(Constants.FIND_CACHE_NAME);
        if(cacheDate != null) {
            DiscoverMainInfo discoverInfo = new Gson().fromJson(cacheDate.content, DiscoverMainInfo.class);
            // Reading the time from the stored row means the comparison is against what is
            // persisted, not against whatever cacheData or getFileJson last left in the field.
            createTime = Utils.stringToDate(discoverInfo.lastUpdateTime);
            if(Utils.stringToDate(mainInfo.lastUpdateTime) > createTime){
                List<DiscoverInfo> homePageList = mainInfo.homePageList;
                if(homePageList != null && homePageList.size() > 0){
                    cacheDate.content = GsonUtils.toJson(mainInfo);
                    DBManager.getInstance().updateCacheData(cacheDate);
                    list =  homePageList;
                    discoverAdapter.setData(homePageList);
                    // Jumping back to the first page and raising isUpdate lets the attach listener
                    // start playback for the new first item.
                    rv_discover.scrollToPosition(0);
                    isUpdate = true;
                }else {
                    cacheDate.content = GsonUtils.toJson(mainInfo);
                    DBManager.getInstance().updateCacheData(cacheDate);
                }
            }
        }else {
            List<DiscoverInfo> homePageList = mainInfo.homePageList;
            if(homePageList != null && homePageList.size() > 0){
                CacheData cache = new CacheData();
                cache.name = Constants.FIND_CACHE_NAME;
                cache.content = GsonUtils.toJson(mainInfo);
                DBManager.getInstance().insertCacheData(cache);
                list =  homePageList;
                discoverAdapter.setData(homePageList);
                rv_discover.scrollToPosition(0);
                isUpdate = true;
            }
        }
    }

    /**
     * Applies touch alpha feedback, then dispatches on view id: it logs an analytics event and
     * opens the search or the more screen.
     */
    OnTouchAlphaClickListener onTouchAlphaClickListener = new OnTouchAlphaClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.tv_search:
                    upEvent("发现页","发现","发现页-发现-搜索","");
                    startActivity(new Intent(getContext(),SearchActivity.class));
                    break;
                case R.id.tv_more:
                    upEvent("发现页","发现","发现页-发现-更多","");
                    startActivity(new Intent(getContext(),MoreActivity.class));
                    break;
            }
        }
    };

    /**
     * 判断本地文件是否存在
     */
    private boolean isExitFile(){
        String s = Utils.getFile(Constants.CACHE_FILE_NAME);
        return !TextUtils.isEmpty(s);
    }
    @Override
    public void onResume() {
        super.onResume();
        LogUtil.e("DiscoverFragment onResume");
        // onPause fully stops the centre video. Resuming therefore goes through play's fresh-start
        // branch and reloads the stream, but only while this page is the visible one.
        if(isDiscoverFragment){
            playMedia(rv_discover, rv_discover.getChildCount());
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Calls the one-argument stopMedia, which releases playback and restores the cover, not
        // the pausing overload.
        stopMedia(rv_discover);
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtil.e("DiscoverFragment onStop");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing both flags keeps any later visibility hint from touching views or registering a
        // receiver after destruction.
        isCreate = false;
        isDiscoverFragment = false;
        unregisterReceiver();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogUtil.e("DiscoverFragment onHiddenChanged :;  "+hidden);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogUtil.e("DiscoverFragment setUserVisibleHint  :: "+isVisibleToUser + "    isCreate  " + isCreate);
        isDiscoverFragment = isVisibleToUser;
        if(isCreate) {
            if (isVisibleToUser) {
                getData();
                registerReceiver();
                playMedia(rv_discover, rv_discover.getChildCount());
            } else {
                NetWork.cancel("homepage-service/api/homepage/index");
                stopMedia(rv_discover);
                unregisterReceiver();
            }
        }
    }

    private void unregisterReceiver() {
        // The null check lets this be called repeatedly: from registerReceiver, from hiding the
        // page and from onDestroy.
        if (networkBroadcastReceiver != null) {
            getActivity().unregisterReceiver(networkBroadcastReceiver);
            networkBroadcastReceiver = null;
        }
    }

    private void registerReceiver() {
        // release a receiver that is still registered before replacing it
        unregisterReceiver();
        networkBroadcastReceiver = new NetworkBroadcastReceiver();
        networkBroadcastReceiver.setNetEvent(new NetworkBroadcastReceiver.NetEvent() {
            @Override
            public void onNetChange(int netMobile) {
                // Reacts to a connectivity change. On 1 the centred item plays. On 0 a toast is
                // shown and the item plays only if the WIFI setting is on, otherwise it is paused.
                // On -1 it is paused. An item plays only while this page is resumed and shown.
                if(netMobile == 1){
                    if (isResumed() && isDiscoverFragment) playMedia(rv_discover);
                }else if(netMobile == 0){
                    ToastUtils.showToast(getContext(), R.string.toast_9);
                    if (SPUtils.getInstance().getWIFISetting() && isResumed() && isDiscoverFragment){
                        playMedia(rv_discover);
                    } else {
                        // This overload pauses instead of stopping, and its updateUI call shows
                        // the play icon because the state is not 1.
                        stopMedia(rv_discover, rv_discover.getChildCount());
                    }
                }else if(netMobile == -1){
                    stopMedia(rv_discover, rv_discover.getChildCount());
                }
            }
        });
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        getActivity().registerReceiver(networkBroadcastReceiver, intentFilter);
    }

    /**
     * Dragging pauses the centre item. Reaching idle plays the fully visible item and stops every
     * other video child, so after a swipe only the snapped item runs.
     */
    RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            int count = recyclerView.getChildCount();
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                playMedia(recyclerView);
                LogUtil.e("SubjectVH  :: SCROLL_STATE_IDLE ");
            } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING){//滑动过程中
                stopMedia(recyclerView, count);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    };

    /**
     * Fully stops the centre child through stop(), releasing playback and showing the cover again.
     */
    private void stopMedia(RecyclerView recyclerView){
        View centerView = getChildView(recyclerView);
        if(centerView != null) {
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(centerView);
            stop(holder);
        }
    }

    /**
     * Picks the centre child by child index rather than by geometry. With the snap helper, a page
     * in the middle usually has three children attached (for example positions 3,4,5), and index 1
     * is taken. At the very start only positions 0 and 1 are attached, so index 0 is taken. With a
     * single attached child, getChildAt(1) returns null, which callers check for.
     */
    private View getChildView(RecyclerView recyclerView){
            int count = recyclerView.getChildCount();
            int firstChildPosition = recyclerView.getChildAdapterPosition(recyclerView.getChildAt(0));
            View centerView;
            if(count == 2 && firstChildPosition == 0){
                centerView = recyclerView.getChildAt(0);
            }else {
                centerView = recyclerView.getChildAt(1);
            }
            return centerView;
    }
    /**
     * Pauses rather than stops, so the player keeps its stream and a later play() resumes with
     * start(). updateUI first sets the play icon from the current network state.
     */
    private void stopMedia(RecyclerView recyclerView, int count){
        View centerView = getChildView(recyclerView);
        if(centerView != null){
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(centerView);
            updateUI(holder);
            if(holder instanceof DiscoverAdapter.RecipeVH){
                DiscoverAdapter.RecipeVH vh = (DiscoverAdapter.RecipeVH) holder;
                vh.mVideoView.pause();
            }
            if(holder instanceof DiscoverAdapter.SubjectVH){
                final DiscoverAdapter.SubjectVH vh = (DiscoverAdapter.SubjectVH) holder;
                vh.mSubjectVideoView.pause();
            }
        }
    }
    /**
     * Takes the holder from the centre child but the data from the first completely visible
     * position. It only acts for view types 0 and 2, and plays with isClick false so the network
     * rules in play apply.
     */
    private void playMedia(RecyclerView recyclerView, int count){

        View centerView = getChildView(recyclerView);
        int completelyVisibleItemPosition = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
        if (completelyVisibleItemPosition >= 0) {
            if(centerView != null) {
                int itemViewType = discoverAdapter.getItemViewType(completelyVisibleItemPosition);
                if(itemViewType == 0 || itemViewType == 2) {
                    RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(centerView);
                    play(holder, list.get(completelyVisibleItemPosition), false);
                }
            }
        }
    }
    private void playMedia(RecyclerView recyclerView) {
            // findFirstCompletelyVisibleItemPosition returns -1 when no item is fully on screen,
            // for example partway through a swipe, and then nothing is played.
            int completelyVisibleItemPosition = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
            LogUtil.e("completelyVisibleItemPosition  :: " + completelyVisibleItemPosition);
            if (completelyVisibleItemPosition >= 0) {
                centerViewPositionPlay(recyclerView, completelyVisibleItemPosition);
            }

    }

    /**
     * Walks every attached child. For view types 0 and 2 it plays only the child whose position
     * equals centerPosition and whose coverType parses to 1, and stops the rest. With children at
     * 2,3,4 and centre 3 of coverType "1", items 2 and 4 stop and 3 plays. If item 3's coverType
     * is "0", all three stop.
     */
    private void centerViewPositionPlay(RecyclerView recyclerView, int centerPosition) {
        int childCount = recyclerView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = recyclerView.getChildAt(i);
            int position = recyclerView.getChildAdapterPosition(childAt);
            int itemViewType = discoverAdapter.getItemViewType(position);
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(childAt);
            if(itemViewType == 0 || itemViewType == 2) {
                if(list == null)return;
                DiscoverInfo discoverInfo = list.get(position);//相对位置position
                // Integer.parseInt throws on a non-numeric coverType, so the server must send a
                // numeric string here.
                int coverType = Integer.parseInt(discoverInfo.coverType);
                if(coverType == 1 && position == centerPosition){//是视频类型且居中
                    play(holder, discoverInfo, false);
                }else{
                    stop(holder);
                }
            }
        }
    }
    /**
     * For video holders only, hides the play icon when the network state is 1 and shows it for any
     * other state.
     */
    private void updateUI(RecyclerView.ViewHolder holder) {
            if(holder instanceof DiscoverAdapter.RecipeVH){
                DiscoverAdapter.RecipeVH vh = (DiscoverAdapter.RecipeVH) holder;
                if(!vh.isVideo)return;
                if(Utils.getNetWorkState(getContext()) == 1){
                    vh.iv_play_icon.setVisibility(View.GONE);
                }else {
                    vh.iv_play_icon.setVisibility(View.VISIBLE);
                }
            }
            if(holder instanceof DiscoverAdapter.SubjectVH){
                DiscoverAdapter.SubjectVH vh = (DiscoverAdapter.SubjectVH) holder;
                if(!vh.isVideo)return;
                if(Utils.getNetWorkState(getContext()) == 1){
                    vh.iv_play_icon.setVisibility(View.GONE);
                }else {
                    vh.iv_play_icon.setVisibility(View.VISIBLE);
                }
            }
    }

    /**
     * Stopping releases the player, so the cover image is made visible again to hide the blank
     * video surface. Holders without video are ignored.
     */
    private void stop(RecyclerView.ViewHolder holder) {
        if(holder instanceof DiscoverAdapter.RecipeVH){
            DiscoverAdapter.RecipeVH vh = (DiscoverAdapter.RecipeVH) holder;
            if(!vh.isVideo)return;
            vh.mVideoView.stopPlayback();
            vh.iv_pic.setVisibility(View.VISIBLE);
        }
        if(holder instanceof DiscoverAdapter.SubjectVH){
            final DiscoverAdapter.SubjectVH vh = (DiscoverAdapter.SubjectVH) holder;
            if(!vh.isVideo)return;
            vh.mSubjectVideoView.stopPlayback();
            vh.iv_sub_pic.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Checks run in a fixed order. Holders without video and a player already PLAYING return at
     * once. An automatic start (isClick false) with state -1, or with state 0 while the WIFI
     * setting is off, only shows the play icon. For example, state 0 with the setting on does
     * play. A PAUSED player resumes with start(). Any other state reloads the stream from scratch.
     */
    private void play(RecyclerView.ViewHolder holder, DiscoverInfo discoverInfo, boolean isClick) {
            if(holder instanceof DiscoverAdapter.RecipeVH){
                final DiscoverAdapter.RecipeVH vh = (DiscoverAdapter.RecipeVH) holder;
                if(!vh.isVideo)return;
                LogUtil.e("RecipeVH getPlayerState  :: "+vh.mVideoView.getPlayerState());
                if(vh.mVideoView.getPlayerState() == PlayerState.PLAYING)return;
                int netState = Utils.getNetWorkState(getActivity());
                if(!isClick && ((netState == 0 && !SPUtils.getInstance().getWIFISetting()) || netState == -1)){
                    vh.iv_play_icon.setVisibility(View.VISIBLE);
                    return;
                }
                if (vh.mVideoView.getPlayerState() == PlayerState.PAUSED){
                    vh.iv_play_icon.setVisibility(View.GONE);
                    vh.mVideoView.start();
                }else {
                    // A fresh start first stops any old stream and shows the cover and spinner.
                    // The buffering indicator drives the spinner while loading.
                    vh.mVideoView.stopPlayback();
                    vh.pb_loading.setVisibility(View.VISIBLE);
                    vh.iv_pic.setVisibility(View.VISIBLE);
                    vh.iv_play_icon.setVisibility(View.GONE);
                    vh.mVideoView.setBufferingIndicator(vh.pb_loading);
                    // The listener is attached before mediaPlayInit calls start(), so the
                    // rendering-start event that hides the cover is not missed.
                    vh.mVideoView.setOnInfoListener(new PLOnInfoListener() {
                        @Override
                        public void onInfo(int what, int extra) {
                            if(what == PLOnInfoListener.MEDIA_INFO_VIDEO_RENDERING_START){
                                vh.iv_pic.setVisibility(View.GONE);
                                LogUtil.e("RecipeVH setOnInfoListener  :: ");
                            }
                        }
                    });
                    mediaPlayInit(discoverInfo, vh.mVideoView);
                }
            }
            if(holder instanceof DiscoverAdapter.SubjectVH){
                final DiscoverAdapter.SubjectVH vh = (DiscoverAdapter.SubjectVH) holder;
                if(!vh.isVideo)return;
                if(vh.mSubjectVideoView.getPlayerState() == PlayerState.PLAYING )return;
                int netState = Utils.getNetWorkState(getActivity());
                // Same rules as the RecipeVH branch. Here an if/else is used instead of an early
                // return, with the same effect.
                if(!isClick && ((netState == 0 && !SPUtils.getInstance().getWIFISetting()) || netState == -1)){
                    vh.iv_play_icon.setVisibility(View.VISIBLE);
                }else {
                    LogUtil.e("SubjectVH getPlayerState  :: "+vh.mSubjectVideoView.getPlayerState());
                    if (vh.mSubjectVideoView.getPlayerState() == PlayerState.PAUSED){
                        vh.iv_play_icon.setVisibility(View.GONE);
                        vh.mSubjectVideoView.start();
                    }else {
                        vh.mSubjectVideoView.stopPlayback();
                        vh.iv_play_icon.setVisibility(View.GONE);
                        vh.pb_loading.setVisibility(View.VISIBLE);
                        vh.iv_sub_pic.setVisibility(View.VISIBLE);
                        vh.mSubjectVideoView.setBufferingIndicator(vh.pb_loading);
                        vh.mSubjectVideoView.setOnInfoListener(new PLOnInfoListener() {
                            @Override
                            public void onInfo(int what, int extra) {
                                if(what == PLOnInfoListener.MEDIA_INFO_VIDEO_RENDERING_START){
                                    LogUtil.e("SubjectVH setOnInfoListener  :: ");
                                    vh.iv_sub_pic.setVisibility(View.GONE);
                                }
                            }
                        });
                        mediaPlayInit(discoverInfo, vh.mSubjectVideoView);
                    }
                }
            }
    }

    /**
     * Configures the player and starts it. The timeout option is 10 * 1000, that is 10000. Looping
     * is on and both channels are at volume 0, so autoplayed items run silently without end.
     * Aspect ratio mode 2 is set, then the item's videoUrl is loaded and started.
     */
    private void mediaPlayInit(DiscoverInfo discoverInfo, PLVideoTextureView videoTextureView) {
        AVOptions avOptions = new AVOptions();
        avOptions.setInteger("timeout", 10 * 1000);
        videoTextureView.setAVOptions(avOptions);
        videoTextureView.setLooping(true);//是否循环
        videoTextureView.setVolume(0f, 0f);//设置音量
        videoTextureView.setDisplayAspectRatio(2);
        videoTextureView.setVideoPath(discoverInfo.videoUrl);
        videoTextureView.start();
    }
}
