/*
 * Full-screen pager over the album entries passed in the "data" extra, opening at the "index"
 * extra. Entries whose type is "1" show as a video page and all others as a zoomable image. One
 * PLMediaPlayer serves every video page: a page's play button sets the source, prepares it
 * asynchronously and attaches the player to that page's surface, while page changes and onPause
 * stop it. The title shows the current entry's creation time. The menu button opens ShareActivity
 * with request code 1234, and its result either downloads a file after a storage permission check
 * or deletes the current entry on the server and removes it from the pager.
 */
package com.fenlalia.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Response;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLMediaPlayer;
import com.pili.pldroid.player.PLOnBufferingUpdateListener;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.PLOnPreparedListener;
import com.pili.pldroid.player.PLOnVideoSizeChangedListener;
import com.fenlalia.app.R;
import com.fenlalia.app.base.BaseActivity;
import com.fenlalia.app.bean.OvenAlbum;
import com.fenlalia.app.manager.CookRoomManager;
import com.fenlalia.app.utils.GlideUtils;
import com.fenlalia.app.utils.LogUtil;
import com.fenlalia.app.utils.NetWork;
import com.fenlalia.app.utils.PermissionUtils;
import com.fenlalia.app.utils.Utils;
import com.fenlalia.app.widget.AlbumVideoView;
import com.fenlalia.app.widget.photo.PinchImageView;
import com.fenlalia.core.http.HttpCallback;
import com.fenlalia.core.utils.StatusBarUtil;
import com.fenlalia.core.widget.ToastUtils;
import com.fenlalia.core.widget.dialog.LoadingDialog;
import com.yanzhenjie.permission.Action;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

public class AlbumPreviewActivity extends BaseActivity implements View.OnClickListener{

    private TextView    tv_title;
    private ImageView   iv_back, iv_menu;
    private ViewPager   vp_content;
    /**
     * The video page that last pressed play. The size, completion and seek-time callbacks of the
     * player are sent to it.
     */
    private AlbumVideoView mVideoView;
    /**
     * Page views removed by destroyItem are kept in these pools and reused by instantiateItem,
     * with one pool for images and one for videos.
     */
    final LinkedList<PinchImageView> viewCache = new LinkedList<>();
    final LinkedList<AlbumVideoView> videoCache = new LinkedList<>();
    private List<OvenAlbum> data;
    /**
     * The entry on screen, updated by setTitleData, openMenuView and delFile. downFile reads its
     * type to choose the file extension.
     */
    private OvenAlbum ovenAlbum;
    private PLMediaPlayer mediaPlayer;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_preview);
        StatusBarUtil.setStatusBarTranslucent(this, false);
        data = getIntent().getParcelableArrayListExtra("data");
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_menu = (ImageView) findViewById(R.id.iv_edit);
        iv_back.setImageResource(R.mipmap.ic_nav_back_light);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setTextColor(getResources().getColor(R.color.white));
        iv_menu.setVisibility(View.VISIBLE);
        iv_menu.setImageResource(R.mipmap.ic_nav_menu_light);
        // A missing extra becomes an empty list, so the pager shows no pages instead of failing on
        // a null list.
        if(data == null)
            data = new ArrayList();

        vp_content = (ViewPager) findViewById(R.id.vp_content);
        loadingDialog = new LoadingDialog(this);
        initViewPage();
        initMediaPlayer();
        // The title is set here for the start page because initViewPage calls setCurrentItem
        // before it attaches the page listener, so onPageSelected does not run for it.
        setTitleData(vp_content.getCurrentItem());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping in onPause also detaches the surface, so playback does not continue behind
        // another screen.
        stopVideo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is created once in onCreate and released here.
        mediaPlayer.release();
    }

    /**
     * 初始化 MediaPlayer
     */
    private void initMediaPlayer(){
        AVOptions options = new AVOptions();
        // the unit of timeout is ms
        options.setInteger("timeout", 10 * 1000);

        options.setInteger("max-cache-buffer-duration", 40 * 1000);
        options.setInteger("cache-buffer-duration", 30 * 1000);
        mediaPlayer = new PLMediaPlayer(getApplicationContext(),options);

        mediaPlayer.setScreenOnWhilePlaying(true);
        // This prepared listener only logs. Each press of play replaces it with one that binds the
        // tapped page's surface and starts playback.
        mediaPlayer.setOnPreparedListener(new PLOnPreparedListener() {
            @Override
            public void onPrepared(int preparedTime) {
                LogUtil.d(" prepared time:" + preparedTime);
            }
        });
        // Set video size changed listener
        mediaPlayer.setOnVideoSizeChangedListener(new PLOnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(int width, int height) {
                LogUtil.d("Video: height:" + height + "  width:" + width);
                if(mVideoView != null)
                    mVideoView.setPlayViewSize(height,width);
            }
        });
        // Set completion listener
        mediaPlayer.setOnCompletionListener(new PLOnCompletionListener() {
            @Override
            public void onCompletion() {
                if(mVideoView != null)
                    mVideoView.setPlayCompletion();
            }
        });
        // Set buffering update listener
        mediaPlayer.setOnBufferingUpdateListener(new PLOnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(int percent) {
            }
        });
        // Set error listener
        mediaPlayer.setOnErrorListener(new PLOnErrorListener() {
            @Override
            public boolean onError(int errorCode) {
                // Closes the loading dialog opened by play or buffering before the message is
                // shown.
                loadingDialog.dismiss();
                ToastUtils.showToast(getContext(),"数据异常");
                return false;
            }
        });
        mediaPlayer.setOnInfoListener(new PLOnInfoListener() {
            @Override
            public void onInfo(int what, int extra) {
                switch (what) {
                    // The loading dialog follows buffering: it is shown when buffering starts and
                    // closed when buffering ends or the first frame is rendered.
                    case PLOnInfoListener.MEDIA_INFO_BUFFERING_START:
                        loadingDialog.show();
                        LogUtil.d("开始缓冲 what:"+what+"  extra:"+extra);
                        break;
                    case PLOnInfoListener.MEDIA_INFO_BUFFERING_END:
                        LogUtil.d("停止缓冲 what:"+what+"  extra:"+extra);
                        loadingDialog.dismiss();
                        break;
                    case PLOnInfoListener.MEDIA_INFO_VIDEO_RENDERING_START:
                        LogUtil.d("第一帧视频已成功渲染 what:"+what+"  extra:"+extra);
                        loadingDialog.dismiss();
                        break;

                    // On info code 10004, the extra value is passed to the playing page as its
                    // seek time.
                    case 10004:
                        if(mVideoView != null)
                            mVideoView.setSeekTime(extra);
                        break;
                }
            }
        });
    }

    /**
     * 停止视频
     */
    private void stopVideo(){
        // The display is cleared after stopping, so the next play can bind a different page's
        // surface.
        mediaPlayer.stop();
        mediaPlayer.setDisplay(null);
    }

    private void initViewPage(){
        vp_content.setAdapter(pagerAdapter);
        int index = getIntent().getIntExtra("index", 0);
        // Keeps one page on each side of the current one, so at most three page views are attached
        // and the others go back to the pools.
        vp_content.setOffscreenPageLimit(1);
        vp_content.setCurrentItem(index,false);
        vp_content.addOnPageChangeListener(onPageChangeListener);
    }

    private void setTitleData(int position){
        // Positions past the end of the list leave the title unchanged.
        if(position < data.size()) {
            ovenAlbum = data.get(position);
            Calendar c = Calendar.getInstance();
            long time = Utils.strToDate(ovenAlbum.createTime);
            c.setTimeInMillis(time);
            int mYear = c.get(Calendar.YEAR); // 获取年份
            int mMonth = c.get(Calendar.MONTH) + 1;// 获取月份
            int mDay = c.get(Calendar.DAY_OF_MONTH);// 获取日期号码
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int min = c.get(Calendar.MINUTE);
            // Each field is padded to two digits; for example, 3 May at 14:05 becomes "05月03日
            // 14:05". The month from Calendar is zero-based, which is why 1 is added above.
            tv_title.setText(String.format("%02d月%02d日  %02d:%02d", mMonth, mDay, hour, min));
        }
    }

    private PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View view;
            OvenAlbum album = data.get(position);
            ViewPager.LayoutParams layoutParams = new ViewPager.LayoutParams();
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            if("1".equals(album.type)) {
                AlbumVideoView videoView;
                // A reused video view keeps the play and seek listeners set when it was first
                // built, so only its path, preview image and duration are reset.
                if (videoCache.size() > 0) {
                    videoView = videoCache.remove();
                    view = videoView;
                } else {
                    videoView = new AlbumVideoView(AlbumPreviewActivity.this);
                    view = videoView;
                    videoView.setBtnPlay(btnListener);
                    videoView.setOnSeekBarChangeListener(onSeekBarChangeListener);
                }
                videoView.setVideoPath(album.videoUrl);
                videoView.setPreviewImage(album.coverImg);
                videoView.setVideoTotalSecond(album.duration);
                container.addView(view, layoutParams);
            }else{
                PinchImageView imageView;
                if (viewCache.size() > 0) {
                    imageView = viewCache.remove();
                    // Clears any zoom or pan left from the page this view showed before.
                    imageView.reset();
                } else {
                    imageView = new PinchImageView(AlbumPreviewActivity.this);
                }
                GlideUtils.showUrl(album.coverImg, imageView);
                container.addView(imageView, layoutParams);
                view = imageView;
            }
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Views are only pooled by their concrete type, so each pool only receives the kind of
            // view it hands out.
            if(object instanceof PinchImageView){
                PinchImageView view = (PinchImageView) object;
                container.removeView(view);
                viewCache.add(view);
            }else if(object instanceof AlbumVideoView){
                AlbumVideoView video = (AlbumVideoView) object;
                container.removeView(video);
                videoCache.add(video);
            }
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE makes notifyDataSetChanged rebuild every page, so after a delete the
            // pages match the shortened list.
            return POSITION_NONE;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            if(object instanceof AlbumVideoView){
            }
        }

    };

    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            LogUtil.d("onPageSelected:"+position);
            // Any playback started on the old page is stopped before the title changes to the new
            // entry.
            stopVideo();
            setTitleData(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private AlbumVideoView.OnPlayBtnListener btnListener = new AlbumVideoView.OnPlayBtnListener() {
        @Override
        public void onClick(View view, String videoUrl, final AlbumVideoView albumVideoView) {
            // Records which page is playing, so the player's callbacks update that page.
            mVideoView = albumVideoView;
            try {
                LogUtil.d("视频路径："+videoUrl);
                mediaPlayer.setDataSource(videoUrl);
                loadingDialog.show();
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(new PLOnPreparedListener() {
                    @Override
                    public void onPrepared(int preparedTime) {
                        // The display is bound to the surface of the page that was tapped only
                        // once preparation has finished, and playback starts right after.
                        mediaPlayer.setDisplay(albumVideoView.getSurfaceView().getHolder());
                        mediaPlayer.start();
                    }
                });
            } catch (IOException e) {
                // A bad source or a call in the wrong player state shows the same error toast
                // instead of ending the screen.
                e.printStackTrace();
                ToastUtils.showToast(getContext(),"数据异常");
            } catch (IllegalStateException e) {
                e.printStackTrace();
                ToastUtils.showToast(getContext(),"数据异常");
            }
        }
    };

    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Playback pauses while the thumb is dragged and resumes from the new spot on release.
            mediaPlayer.pause();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Seek bar progress is in seconds: progress 12 seeks to 12 × 1000 = 12000 ms.
            mediaPlayer.seekTo(seekBar.getProgress() * 1000);
            mediaPlayer.start();
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_edit:
                openMenuView();
                break;
            default:
                break;
        }
    }

    private void openMenuView(){
        // The menu acts on the page on screen: a video entry shares its video URL, and any other
        // entry shares its cover image URL.
        int position = vp_content.getCurrentItem();
        ovenAlbum = data.get(position);
        Intent intent = new Intent();
        if("1".equals(ovenAlbum.type))
            intent.putExtra("url", ovenAlbum.videoUrl);
        else
            intent.putExtra("url", ovenAlbum.coverImg);
        intent.putExtra("sharpType",1);
        intent.putExtra("title","我创作的烤箱美食");
        intent.putExtra("describe","邀你来看我的美食精彩瞬间哦");
        intent.putExtra("id", ovenAlbum.id);
        intent.setClass(getContext(), ShareActivity.class);
        // Request code 1234 is matched in onActivityResult to handle what the share screen
        // returns.
        startActivityForResult(intent,1234);
    }

    /**
     * 保存文件到本地
     */
    private void downFile(String path){
        loadingDialog.show();
        // The file name is the current time in milliseconds plus .mp4 or .jpg, chosen from the
        // type of the entry on screen.
        String fileName = System.currentTimeMillis()+"";
        if("1".equals(ovenAlbum.type))
            fileName+=".mp4";
        else
            fileName+=".jpg";
        NetWork.getFile(path, new FileCallback(fileName) {
            @Override
            public void onSuccess(Response<File> response) {
                ToastUtils.showToast(getContext(),"已保存到本地");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish runs after success or failure, so the loading dialog always closes.
                loadingDialog.dismiss();
            }
        });
    }

    private void delFile(String url, int id){
        loadingDialog.show();
        List<OvenAlbum> list = new ArrayList<>();
        int position = vp_content.getCurrentItem();
        ovenAlbum = data.get(position);
        // The server is sent a one-item list holding the entry on the current page.
        list.add(ovenAlbum);
        CookRoomManager.getInstance().postDeviceAlbumDel(list, new HttpCallback() {
            @Override
            public void onSuccess(Object data) {
                ToastUtils.showToast(getContext(),"删除成功");
                // The outer class is named here because data inside this callback is the response
                // parameter. On success the entry leaves the local list and the pager rebuilds.
                AlbumPreviewActivity.this.data.remove(ovenAlbum);
                pagerAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int code, String msg) {
                ToastUtils.showToast(getContext(),msg);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                loadingDialog.dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if(requestCode==1234 && resultCode==RESULT_OK){
            // TAG "down" saves the url returned by the share screen once the storage permission is
            // granted, and TAG "del" deletes the current entry.
            String tag = intent.getStringExtra("TAG");
            if ("down".equals(tag)) {
                PermissionUtils.checkPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE", new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        downFile(intent.getStringExtra("url"));
                    }
                });
            } else if("del".equals(tag)){
                delFile(intent.getStringExtra("url"), intent.getIntExtra("id",-1));
            }
        }

    }


}
