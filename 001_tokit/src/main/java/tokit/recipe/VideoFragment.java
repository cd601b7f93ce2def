/*
 * Plays one recipe's video and shows a tip popup over the start-cooking button, with the recipe
 * detail parcel read from the fragment arguments in onCreateView. startMediaPlay decides whether
 * to load, resume or hold the video, and startPlay and pausePlay switch playback together with the
 * play icon and the once-per-second progress loop. The lifecycle methods and a connectivity
 * receiver drive these calls: the receiver is registered in onResume and unregistered in onPause,
 * so network changes only act on the player while the fragment is resumed. Clicks on the
 * start-cooking button are passed to the ItemGifRecipe callback set by the host.
 */
package tokit.recipe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.PlayerState;
import com.pili.pldroid.player.widget.PLVideoTextureView;
import com.fenlalia.core.api.TokitManager;
import com.fenlalia.core.utils.DisplayUtils;
import com.fenlalia.core.utils.Utils;
import com.fenlalia.core.widget.ToastUtils;

import tokit.net.bean.RecipeDetailInfo;
import tokit.recipe.utils.GlideUtils;
import tokit.recipe.widget.popup.StartCookTipPopup;

public class VideoFragment extends Fragment {
    private static final String TAG = "VideoFragment";
    private PLVideoTextureView mSurfaceView;
    private TextView ih_start_cooking;
    private TextView ih_recipe_duration;
    private int recipe_id;
    private RecipeDetailInfo mRecipeDetail;
    private ProgressBar progress_bar;
    private ImageView ih_play_pause;
    private ImageView iv_cover_img;

    public void setRecipeId(int id) {
        recipe_id = id;
    }

    /**
     * Message 100 re-queues itself every 1000 ms, so one send starts a once-per-second progress
     * loop. removeMessages(100) in pausePlay and onDestroy stops it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            updateProgressBar();
            handler.sendEmptyMessageDelayed(100, 1000);
        }
    };


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Binds the views, then loads the recipe from the arguments; without arguments
        // mRecipeDetail stays null and startMediaPlay and pausePlay do nothing.
        View view = inflater.inflate(R.layout.recipe_fragment_video, null);
        mSurfaceView = (PLVideoTextureView) view.findViewById(R.id.SurfaceView);
        ih_start_cooking = (TextView) view.findViewById(R.id.ih_start_cooking);
        ih_recipe_duration = (TextView) view.findViewById(R.id.ih_recipe_duration);
        ih_start_cooking.setOnClickListener(onClickListener);
        progress_bar = (ProgressBar) view.findViewById(R.id.progress_bar);
        ih_play_pause = (ImageView) view.findViewById(R.id.ih_play_pause);
        iv_cover_img = (ImageView) view.findViewById(R.id.iv_cover_img);
        ih_play_pause.setOnClickListener(onClickListener);


        Bundle bundle = getArguments();
        if (null != bundle) {
            mRecipeDetail = bundle.getParcelable("recipe_detail");
            GlideUtils.showUrl(getContext(), mRecipeDetail.coverImg, iv_cover_img);
            ih_recipe_duration.setText(mRecipeDetail.description);
            // Passing false means playback starts here only when the network state is 1; otherwise
            // only the play icon is shown.
            startMediaPlay(false);

        }
        // A tap anywhere on the fragment's root view pauses, and the play icon is then the way to
        // resume.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                pausePlay();
            }
        });

        return view;
    }

    public void pausePlay() {
        // Only a recipe with a non-empty video URL is paused, so a fragment with no video sends no
        // pause event.
        if (mRecipeDetail != null && !TextUtils.isEmpty(mRecipeDetail.videoUrl)) {
            TokitManager.getPiwikManager().event("食谱详情总览页", "开关",
                    "食谱详情总览页-开关-暂停." + recipe_id + "." + mRecipeDetail.name, "");

            mSurfaceView.pause();
            ih_play_pause.setVisibility(View.VISIBLE);
            handler.removeMessages(100);
        }
    }

    public void startPlay() {
        TokitManager.getPiwikManager().event("食谱详情总览页", "开关",
                "食谱详情总览页-开关-播放." + recipe_id + "." + mRecipeDetail.name, "");

        mSurfaceView.start();
        ih_play_pause.setVisibility(View.GONE);
        // The pending message is removed before the new send so that repeated starts keep a single
        // progress loop instead of stacking several.
        handler.removeMessages(100);
        handler.sendEmptyMessage(100);
    }

    private void startMediaPlay(boolean startPaly) {
        // Skips the call if video is already playing or still preparing, so a repeat from onResume
        // or the receiver does not reload the stream.
        if (mRecipeDetail != null && !mSurfaceView.isPlaying()
                && mSurfaceView.getPlayerState() != PlayerState.PREPARING) {
            // State 1, or an explicit user request (startPaly true), allows playback; in any other
            // state only the play icon is shown.
            if (Utils.getNetWorkState(getContext()) == 1 ||
                    startPaly) {
                // A paused player resumes from its position; any other state rebuilds the player
                // from the URL.
                if (mSurfaceView.getPlayerState() == PlayerState.PAUSED) {
                    startPlay();
                } else {
                    // Resets the player before new options and a path are applied.
                    mSurfaceView.stopPlayback();
                    AVOptions options = new AVOptions();
                    // 10 * 1000 gives a timeout of 10000.
                    options.setInteger("timeout", 10 * 1000);
                    mSurfaceView.setAVOptions(options);
                    mSurfaceView.setLooping(true);
                    mSurfaceView.setDisplayAspectRatio(2);
                    mSurfaceView.setVideoPath(mRecipeDetail.videoUrl);
                    // The cover image stays visible until the first video frame is rendered, then
                    // the info listener hides it.
                    iv_cover_img.setVisibility(View.VISIBLE);
                    mSurfaceView.setOnInfoListener(new PLOnInfoListener() {
                        @Override
                        public void onInfo(int what, int i1) {
                            if (what == PLOnInfoListener.MEDIA_INFO_VIDEO_RENDERING_START) {
                                iv_cover_img.setVisibility(View.GONE);
                            }
                        }
                    });
                    startPlay();
                }
            } else {
                ih_play_pause.setVisibility(View.VISIBLE);
            }

        }

    }


    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.ih_start_cooking) {
                TokitManager.getPiwikManager().event("食谱详情总览页", "跳转",
                        "食谱详情总览页-跳转-开始烹饪." + recipe_id + "." + mRecipeDetail.name, "");
                itemGifRecipe.onClick();
            } else if (id == R.id.ih_play_pause) {
                // State -1 shows the no-network toast; any other state forces playback even where
                // startMediaPlay(false) would hold.
                if (Utils.getNetWorkState(getContext()) == -1) {
                    ToastUtils.showToast(getContext(), R.string.ih_no_network);
                } else {
                    startMediaPlay(true);
                }
            }

        }
    };


    /**
     * Builds a popup whose content slides up and fades in over 500 ms and slides down and fades
     * out when it closes; setFillAfter keeps the final frame.
     */
    public void showStartCookTipPopup() {
        StartCookTipPopup startCookTipPopup = new StartCookTipPopup(getActivity());
        //动画
        AnimationSet contentEntryAnimationSet = new AnimationSet(true);
        // The travel distance is the content height plus 18 dp, the same gap used for the content
        // position below, so the content starts just out of its resting place.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0,
                startCookTipPopup.getContentHeight() + DisplayUtils.dip2px(getActivity(), 18), 0);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        contentEntryAnimationSet.addAnimation(translateAnimation);
        contentEntryAnimationSet.addAnimation(alphaAnimation);
        contentEntryAnimationSet.setDuration(500);
        contentEntryAnimationSet.setFillAfter(true);

        AnimationSet contentExitAnimationSet = new AnimationSet(true);
        TranslateAnimation translateAnimationExit = new TranslateAnimation(0, 0,
                0, startCookTipPopup.getContentHeight() + DisplayUtils.dip2px(getActivity(), 18));
        AlphaAnimation alphaAnimationExit = new AlphaAnimation(1f, 0.0f);
        contentExitAnimationSet.addAnimation(translateAnimationExit);
        contentExitAnimationSet.addAnimation(alphaAnimationExit);
        contentExitAnimationSet.setDuration(500);
        contentExitAnimationSet.setFillAfter(true);
        //内容位置
        int[] startCookBtnPosition = new int[2];
        ih_start_cooking.getLocationOnScreen(startCookBtnPosition);
        // Centers the content over the button: with the button at x 100 and width 300, and content
        // width 200, x is 100 + (300 - 200) / 2 = 150.
        int contentPositionX = startCookBtnPosition[0] + (ih_start_cooking.getWidth() -
                startCookTipPopup.getContentWidth()) / 2;
        // Places the content above the button with an 18 dp gap: its bottom edge sits 18 dp above
        // the button's top.
        int contentPositionY = startCookBtnPosition[1] - startCookTipPopup.getContentHeight()
                - DisplayUtils.dip2px(getActivity(), 18);
        startCookTipPopup.updateContentPosition(contentPositionX, contentPositionY);
        startCookTipPopup.updateTvStartCookPosition(0, startCookBtnPosition[1]);
        startCookTipPopup.setContentEntryAnimation(contentEntryAnimationSet);
        startCookTipPopup.setContentExitAnimation(contentExitAnimationSet);
        startCookTipPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                SharedPreferences sp = getContext().getSharedPreferences("recipe_tip_first_show",
                        Context.MODE_PRIVATE);
                // Stores false under "recipe_tip_first_show" when the popup closes; commit writes
                // it synchronously.
                sp.edit().putBoolean("recipe_tip_first_show", false).commit();

            }
        });
        startCookTipPopup.showAtLocation(ih_start_cooking);
    }

    /**
     * Host callback for the start-cooking button; it must be set before that button is clicked.
     */
    ItemGifRecipe itemGifRecipe;

    public void setItemGifRecipe(ItemGifRecipe itemGifRecipe) {
        this.itemGifRecipe = itemGifRecipe;
    }

    interface ItemGifRecipe {
        void onClick();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so the two calls stay paired with each
        // resume.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        getActivity().registerReceiver(broadcastReceiver, intentFilter);
        startMediaPlay(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(broadcastReceiver);
        pausePlay();
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the progress loop so no message reaches the handler after the fragment is
        // destroyed.
        handler.removeMessages(100);
        mSurfaceView.stopPlayback();
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                int netWorkState = Utils.getNetWorkState(context);
                // State 1 resumes or loads the video, state 0 shows the ih_no_wifi toast and
                // pauses, and state -1 pauses without a toast.
                if (netWorkState == 1) {
                    startMediaPlay(false);

                } else if (netWorkState == 0) {
                    ToastUtils.showToast(getContext(), R.string.ih_no_wifi);
                    pausePlay();

                } else if (netWorkState == -1) {
                    pausePlay();
                }
            }
        }
    };

    private void updateProgressBar() {
        if (mSurfaceView != null && progress_bar != null) {
            long duration = mSurfaceView.getDuration();
            long position = mSurfaceView.getCurrentPosition();
            if (duration > 0) {
                // Scales progress to parts per thousand: position 30000 of duration 120000 gives
                // 1000 * 30000 / 120000 = 250.
                long pos = 1000 * position / duration;
                progress_bar.setProgress((int) pos);
            }
        }
    }

    private long mClickTime = 0;
}
