/*
 * Plays video in a RecyclerView paged by a PagerSnapHelper, where each item holds a VideoPlayView
 * found by a layout id. initRecipeFragment must run first: it stores the list, the id and the snap
 * helper that every listener and play control reads. An attach listener starts the first page, a
 * detach listener stops pages leaving the window, and a scroll listener starts the snapped page
 * once scrolling settles. Between onStart and onStop a connectivity receiver starts or pauses the
 * snapped page, and onDestroy detaches everything and clears these shared fields.
 */
package tokit.recipe.base;

import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fenlalia.core.R;
import com.fenlalia.core.base.BaseFragment;
import com.fenlalia.core.base.BaseViewHolder;
import com.fenlalia.core.receiver.NetworkBroadcast;
import com.fenlalia.core.widget.ToastUtils;

import tokit.recipe.widget.VideoPlayView;

public class BaseRecipeFragment extends BaseFragment {
    private RecyclerView recyclerView;
    /**
     * Layout id of the VideoPlayView inside each item view, looked up through
     * BaseViewHolder.getView; onDestroy resets it to -1.
     */
    private int videoView;
    private PagerSnapHelper pagerSnapHelper;

    private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // The snapped page is only settled once scrolling has fully stopped. Starting it here,
            // while the detach listener stops the page that left, keeps a single page playing
            // after a swipe; startPlay(false) still autoplays only under network state 1.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                View snapView = pagerSnapHelper.findSnapView(layoutManager);
                BaseViewHolder childViewHolder = (BaseViewHolder) recyclerView.getChildViewHolder(snapView);

                ((VideoPlayView) childViewHolder.getView(videoView)).startPlay(false);
            }
        }
    };

    private RecyclerView.OnChildAttachStateChangeListener onChildAttachStateChangeListener = new RecyclerView.OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewAttachedToWindow(@NonNull View view) {
            // Only the first attached page starts playing on its own
            if (recyclerView.getChildCount() == 1) {
                int position = recyclerView.getChildAdapterPosition(view);
                // getChildAdapterPosition yields -1 (NO_POSITION) for a view with no current
                // adapter position, such as one being removed, so such views are skipped.
                if (position >= 0) {
                    BaseViewHolder childViewHolder = (BaseViewHolder) recyclerView.getChildViewHolder(view);
                    VideoPlayView videoPlayView = (VideoPlayView) childViewHolder.getView(videoView);
                    videoPlayView.startPlay(false);
                }
            }
        }

        @Override
        public void onChildViewDetachedFromWindow(@NonNull View view) {
            // A page scrolled out of the window is stopped rather than paused, so it does not keep
            // playing off screen and its cover is shown again if it comes back.
            int position = recyclerView.getChildAdapterPosition(view);
            if (position >= 0) {
                BaseViewHolder childViewHolder = (BaseViewHolder) recyclerView.getChildViewHolder(view);
                VideoPlayView videoPlayView = (VideoPlayView) childViewHolder.getView(videoView);
                videoPlayView.stopPlay();
            }
        }
    };

    public void initRecipeFragment(RecyclerView recyclerView, @IdRes int videoView, PagerSnapHelper pagerSnapHelper) {
        this.recyclerView = recyclerView;
        this.videoView = videoView;
        this.pagerSnapHelper = pagerSnapHelper;
        // Listeners only receive attaches that happen after they are added, so this must run
        // before the adapter lays out pages if the first page is to autoplay.
        recyclerView.addOnChildAttachStateChangeListener(onChildAttachStateChangeListener);
        recyclerView.addOnScrollListener(onScrollListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Listeners and the adapter (which then stops its countdowns) are removed and references
        // cleared, so the play controls below must not be called after onDestroy.
        recyclerView.removeOnChildAttachStateChangeListener(onChildAttachStateChangeListener);
        recyclerView.removeOnScrollListener(onScrollListener);
        recyclerView.setAdapter(null);
        recyclerView = null;
        videoView = -1;
        pagerSnapHelper = null;
    }

    /**
     * Returns the player of the page the snap helper currently treats as snapped, or null when no
     * page is laid out yet. This needs initRecipeFragment to have run first.
     */
    private VideoPlayView getPlayView() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        View snapView = pagerSnapHelper.findSnapView(layoutManager);
        if (snapView == null) {
            return null;
        }
        BaseViewHolder childViewHolder = (BaseViewHolder) recyclerView.getChildViewHolder(snapView);
        return ((VideoPlayView) childViewHolder.getView(videoView));
    }

    public void startPlay() {
        VideoPlayView videoPlayView = getPlayView();
        if (videoPlayView != null) {
            videoPlayView.startPlay(false);
        }
    }


    public void pausePlay() {
        VideoPlayView videoPlayView = getPlayView();
        if (videoPlayView != null) {
            videoPlayView.pausePlay();
        }
    }

    public void stopPlay() {
        VideoPlayView videoPlayView = getPlayView();
        if (videoPlayView != null) {
            videoPlayView.stopPlay();
        }
    }

    private NetworkBroadcast networkBroadcastReceiver;


    @Override
    public void onStart() {
        super.onStart();
        registerReceiver();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping first and then unregistering means no connectivity change can restart playback
        // while the fragment is off screen; onStart registers a fresh receiver.
        stopPlay();
        unregisterReceiver();

    }

    public void unregisterReceiver() {
        // The null check makes a second call, or a call before registerReceiver, do nothing.
        if (networkBroadcastReceiver != null) {
            getActivity().unregisterReceiver(networkBroadcastReceiver);
            networkBroadcastReceiver = null;
        }
    }

    public void registerReceiver() {
        // Calls must alternate with unregisterReceiver, because each call replaces the field with
        // a new receiver and only the one in the field can be unregistered.
        networkBroadcastReceiver = new NetworkBroadcast();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        getActivity().registerReceiver(networkBroadcastReceiver, filter);
        networkBroadcastReceiver.setNetEvent(new NetworkBroadcast.NetEvent() {
            @Override
            public void onNetChange(int netMobile) {
                // State 1 starts the snapped page, which itself autoplays only under state 1.
                // State 0 shows the no_wifi message and pauses, -1 pauses silently, and any other
                // value is ignored.
                if (netMobile == 1) {
                    startPlay();
                } else if (netMobile == 0) {
                    ToastUtils.showToast(getContext(), R.string.no_wifi);
                    pausePlay();

                } else if (netMobile == -1) {
                    pausePlay();
                }
            }
        });
    }
}
