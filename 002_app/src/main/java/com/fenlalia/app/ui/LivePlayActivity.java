/*
 * Plays a device's live video stream in full-screen landscape, for the device given by the "did"
 * and "model" extras, and lets the user take a screenshot and start or stop recording. onCreate
 * sets up the player and reads the device and its cook status. It then fetches the stream info
 * that starts playback and starts a handler loop that refetches that info every 3 seconds to
 * refresh the recording badge and the elapsed-time counter. Recording changes are sent both to
 * CookRoomManager and to the device through OvenCookerDevice. A broadcast receiver closes the
 * screen once the device's cook status is no longer running.
 */
package com.fenlalia.app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.Group;
import android.support.v7.app.AppCompatActivity;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.PLOnVideoSizeChangedListener;
import com.pili.pldroid.player.PlayerState;
import com.pili.pldroid.player.widget.PLVideoTextureView;
import com.fenlalia.app.R;
import com.fenlalia.app.bean.DeviceOvenAlbum;
import com.fenlalia.app.bean.LivePlayInfo;
import com.fenlalia.app.manager.CookRoomManager;
import com.fenlalia.app.utils.LogUtil;
import com.fenlalia.app.widget.floatview.FloatWindowManager;
import com.fenlalia.core.api.TokitManager;
import com.fenlalia.core.http.HttpCallback;
import com.fenlalia.core.iot.device.CDevice;
import com.fenlalia.core.iot.method.OvenCookerDevice;
import com.fenlalia.core.iot.status.OvenCookStatus;
import com.fenlalia.core.widget.CookingTimer;
import com.fenlalia.core.widget.ToastUtils;
import com.fenlalia.core.widget.dialog.LoadingDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LivePlayActivity extends AppCompatActivity implements View.OnClickListener {

    private String did;
    private String model;
    private CDevice device;
    /**
     * Last stream info received; the video-size listener reads its recDuration to start the timer,
     * and it stays null until the first successful fetch.
     */
    private LivePlayInfo livePlayInfo;
    /**
     * Mirrors whether the stream is being recorded; onClick on iv_video uses it to choose start or
     * stop, and each fetch of stream info overwrites it from isRec.
     */
    private boolean isLiveRec = false;

    private PLVideoTextureView pl_video;
    private Group group_error;
    private ImageView iv_video;
    private TextView tv_tips;
    private TextView tv_time;
    private TextView tv_device_name;
    private TextView tv_recipe_name;
    private TextView tv_live_rec;
    private LoadingDialog loadingDialog;

    private MyOrientationEvent orientationEvent;
    private myTimer cookingTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_live_play);
        did = getIntent().getStringExtra("did");
        model = getIntent().getStringExtra("model");
        // Fixed to landscape at start; MyOrientationEvent afterwards only switches between the two
        // landscape directions.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        pl_video = findViewById(R.id.pl_video);
        iv_video = findViewById(R.id.iv_video);
        tv_device_name = findViewById(R.id.tv_device_name);
        tv_recipe_name = findViewById(R.id.tv_recipe_name);
        tv_tips = findViewById(R.id.tv_tips);
        tv_time = findViewById(R.id.tv_time);
        tv_live_rec = findViewById(R.id.tv_live_rec);
        group_error = findViewById(R.id.group_error);

        orientationEvent = new MyOrientationEvent(this);
        orientationEvent.enable();

        loadingDialog = new LoadingDialog(this);

        // Options and listeners are set on the player here, before getLiveData can give it a path
        // and call start.
        mediaPlayInit();

        // Any failure reading the device or its cook status is caught and only printed, leaving
        // device null, and then getAlbumData skips its request.
        try {
            device = TokitManager.getDeviceManager().getDevice(did);
            OvenCookStatus status = TokitManager.getDeviceManager().getCookStatus(did).toOvenCookStatus();
            tv_device_name.setText(device.getName());
            tv_recipe_name.setText(status.getMenuName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        getLiveData();
        getAlbumData();
        setStartPublisher();
        handler.sendEmptyMessage(1);
        IntentFilter filter = new IntentFilter();
        filter.addAction("GET_DEVICE_PROP_ACTION");
        // Registered here and unregistered in onDestroy; the two calls belong together.
        registerReceiver(receiver, filter);
    }

    private void setStartPublisher() {
        // Results are ignored; the refresh button calls this again together with getLiveData.
        OvenCookerDevice.setStartPublisher(did, new OvenCookerDevice.CommonHandler() {
            @Override
            public void onSucceed(String result) {

            }

            @Override
            public void onFailed(int error, String reason) {

            }
        });
    }

    private void getLiveData() {
        loadingDialog.show();
        CookRoomManager.getInstance().getLiveData(did, model, new HttpCallback<LivePlayInfo>() {
            @Override
            public void onSuccess(LivePlayInfo result) {
                setLiveInfo(result);
            }

            @Override
            public void onFailure(int code, String info) {
                ToastUtils.showToast(getBaseContext(), "获取失败");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                loadingDialog.dismiss();
            }
        });
    }

    private void getAlbumData() {
        if (device != null) {
            CookRoomManager.getInstance().getDeviceAlbum(device, 1, new HttpCallback<DeviceOvenAlbum>() {
                @Override
                public void onSuccess(DeviceOvenAlbum result) {
                    // The tip appears only when spaceUsage is above 1024, e.g. 2048 shows it and
                    // 1024 leaves it hidden; a failed request leaves it unchanged.
                    if (result != null && result.spaceUsage > 1024) {
                        tv_tips.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onFailure(int code, String info) {

                }
            });
        }
    }

    private void setLiveInfo(LivePlayInfo result) {
        // A null result changes nothing, so the earlier recording state and the error group stay
        // as they were.
        if (result != null) {
            livePlayInfo = result;
            String rtmpPlayUrl = result.rtmpPlayUrl;
            isLiveRec = result.isRec;
            if (result.isRec) {
                tv_live_rec.setVisibility(View.VISIBLE);
                iv_video.setImageResource(R.mipmap.ic_video_start);
            } else {
                tv_live_rec.setVisibility(View.GONE);
                iv_video.setImageResource(R.mipmap.ic_video);
            }
            group_error.setVisibility(View.GONE);
            // Setting the path and calling start plays from the rtmp url again, which also happens
            // after each recording start or stop because those call getLiveData.
            playVideo(rtmpPlayUrl);
        }
    }

    private void mediaPlayInit() {
        AVOptions options = new AVOptions();
        options.setInteger("timeout", 10000);
        options.setInteger("live-streaming", 1);
        options.setInteger("max-cache-buffer-duration", 40000);
        options.setInteger("cache-buffer-duration", 10000);
        pl_video.setAVOptions(options);
        pl_video.setLooping(true);
        pl_video.setDisplayAspectRatio(1);
        pl_video.setOnInfoListener(new PLOnInfoListener() {
            @Override
            public void onInfo(int what, int extra) {
                switch (what) {
                    // Buffering start shows the loading dialog and buffering end hides it; the
                    // first rendered frame also hides the error group, so a stream that recovers
                    // clears the error view.
                    case PLOnInfoListener.MEDIA_INFO_BUFFERING_START:
                        LogUtil.d("开始缓冲 what:" + what + "  extra:" + extra);
                        loadingDialog.show();
                        break;
                    case PLOnInfoListener.MEDIA_INFO_BUFFERING_END:
                        LogUtil.d("停止缓冲 what:" + what + "  extra:" + extra);
                        loadingDialog.dismiss();
                        break;
                    case PLOnInfoListener.MEDIA_INFO_VIDEO_RENDERING_START:
                        LogUtil.d("第一帧视频已成功渲染 what:" + what + "  extra:" + extra);
                        loadingDialog.dismiss();
                        group_error.setVisibility(View.GONE);
                        break;
                    default:

                }
            }
        });
        pl_video.setOnErrorListener(new PLOnErrorListener() {
            @Override
            public boolean onError(int errorCode) {
                LogUtil.d("errorCode:" + errorCode);
                // The dialog is dismissed so it does not stay over the error group shown next.
                loadingDialog.dismiss();
                group_error.setVisibility(View.VISIBLE);
                return true;
            }
        });
        pl_video.setOnVideoSizeChangedListener(new PLOnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(int width, int height) {
                // A reported video size means frames are arriving, so the error group is hidden
                // and the timer starts from recDuration once stream info is known.
                group_error.setVisibility(View.GONE);
                if (livePlayInfo != null) {
                    startCountTime(livePlayInfo.recDuration);
                }
            }
        });
    }

    private void playVideo(String path) {
        pl_video.setVideoPath(path);
        pl_video.start();
    }

    /**
     * Run by the 3-second loop: it makes the same request as getLiveData but only updates the
     * recording state and restarts the timer, leaving playback alone; it shows no dialog, though
     * onFinish still dismisses it.
     */
    private void getVideoProp() {
        CookRoomManager.getInstance().getLiveData(did, model, new HttpCallback<LivePlayInfo>() {
            @Override
            public void onSuccess(LivePlayInfo result) {
                if (result != null) {
                    setRecInfoNew(result);
                    // Each poll passes the server's recDuration, so startCountTime can reset the
                    // counter from it every 3 seconds.
                    startCountTime(result.recDuration);
                }
            }

            @Override
            public void onFailure(int code, String info) {
                ToastUtils.showToast(getBaseContext(), "获取失败");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Reads the recording flag from index 4 of the "result" array: for {"result":[a,b,c,d,1]}
     * recording is on, and any other value there turns it off; arrays of four or fewer entries, or
     * bad JSON, change nothing.
     */
    private void setRecInfo(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONArray jsonArray = jsonObject.optJSONArray("result");
            if (jsonArray != null && jsonArray.length() > 4) {
                int isRec = jsonArray.optInt(4);
                if (isRec == 1) {
                    isLiveRec = true;
                    iv_video.setImageResource(R.mipmap.ic_video_start);
                    tv_live_rec.setVisibility(View.VISIBLE);
                } else {
                    isLiveRec = false;
                    iv_video.setImageResource(R.mipmap.ic_video);
                    tv_live_rec.setVisibility(View.GONE);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setRecInfoNew(LivePlayInfo playInfo) {
        try {
            livePlayInfo = playInfo;
            // Applies the same badge and icon rules as setLiveInfo, without touching the player.
            if (playInfo.isRec) {
                isLiveRec = true;
                iv_video.setImageResource(R.mipmap.ic_video_start);
                tv_live_rec.setVisibility(View.VISIBLE);
            } else {
                isLiveRec = false;
                iv_video.setImageResource(R.mipmap.ic_video);
                tv_live_rec.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setScreenshot() {
        loadingDialog.show();
        CookRoomManager.getInstance().postLiveScreenshot(did, model, new HttpCallback() {
            @Override
            public void onSuccess(Object result) {
                ToastUtils.showToast(LivePlayActivity.this, "保存成功");
            }

            @Override
            public void onFailure(int code, String info) {
                ToastUtils.showToast(LivePlayActivity.this, "保存失败");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                loadingDialog.dismiss();
            }
        });
    }

    private void setLiveRecStart() {
        loadingDialog.show();
        // The server request and the device command below are sent together, without waiting for
        // each other, so one can succeed while the other fails.
        CookRoomManager.getInstance().setLiveRecStart(did, model, new HttpCallback() {
            @Override
            public void onSuccess(Object result) {
                isLiveRec = true;
                tv_live_rec.setVisibility(View.VISIBLE);
                iv_video.setImageResource(R.mipmap.ic_video_start);
                // Refetching plays the stream again and resets the badge and icon from the
                // server's isRec.
                getLiveData();
            }

            @Override
            public void onFailure(int code, String info) {
                tv_live_rec.setVisibility(View.GONE);
                ToastUtils.showToast(getApplicationContext(), info);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                loadingDialog.dismiss();
            }
        });
        OvenCookerDevice.setRecord(did, true, new OvenCookerDevice.CommonHandler() {
            @Override
            public void onSucceed(String result) {

            }

            @Override
            public void onFailed(int error, String reason) {

            }
        });
    }

    public void setLiveRecEnd() {
        loadingDialog.show();
        CookRoomManager.getInstance().setLiveRecEnd(did, model, new HttpCallback() {
            @Override
            public void onSuccess(Object result) {
                // The badge is not hidden here; the getLiveData refetch hides it when isRec comes
                // back false.
                isLiveRec = false;
                iv_video.setImageResource(R.mipmap.ic_video);
                getLiveData();
            }

            @Override
            public void onFailure(int code, String info) {
                ToastUtils.showToast(getApplicationContext(), info);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                loadingDialog.dismiss();
            }
        });
        OvenCookerDevice.setRecord(did, false, new OvenCookerDevice.CommonHandler() {
            @Override
            public void onSucceed(String result) {

            }

            @Override
            public void onFailed(int error, String reason) {

            }
        });
    }

    /**
     * Restarts the elapsed-time counter from time, counted in the seconds that onTick receives.
     */
    private void startCountTime(int time) {
        if (cookingTimer != null) {
            // isNewTime compares time with the last ticked second: with a last tick of 100, a time
            // of 110 differs by 10, which is more than 6, so the timer is rebuilt.
            if (cookingTimer.isNewTime(time)) {
                cookingTimer.cancel();
                cookingTimer = null;
                startCountTime(time);
            }
        }
        // Any timer still present here is cancelled before a new one is made, so only one timer
        // writes to tv_time.
        if (cookingTimer != null) {
            cookingTimer.cancel();
        }
        cookingTimer = new myTimer(tv_time);
        cookingTimer.start(time);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_screen:
                setScreenshot();
                break;
            case R.id.iv_video:
                // The choice depends on isLiveRec, which changes only when a server reply or a
                // poll arrives, not on the tap itself.
                if (isLiveRec) {
                    setLiveRecEnd();
                } else {
                    setLiveRecStart();
                }
                break;
            case R.id.iv_refresh:
                // Refresh hides the error, asks the device to publish again and refetches the
                // stream info, which restarts playback.
                group_error.setVisibility(View.GONE);
                setStartPublisher();
                getLiveData();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        FloatWindowManager.getInstance().dismissWindow();
        // Only a paused player is restarted, matching the pause in onPause; other states are left
        // as they are.
        if (pl_video.getPlayerState() == PlayerState.PAUSED) {
            pl_video.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        pl_video.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the 3-second loop, then releases the player, orientation listener, timer and
        // receiver set up in onCreate.
        handler.removeMessages(1);
        handler.removeCallbacksAndMessages(null);
        pl_video.stopPlayback();
        orientationEvent.disable();
        if (cookingTimer != null) {
            cookingTimer.cancel();
            cookingTimer = null;
        }
        unregisterReceiver(receiver);
    }

    class MyOrientationEvent extends OrientationEventListener {

        public MyOrientationEvent(Context context, int rate) {
            super(context, rate);
        }

        public MyOrientationEvent(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            // Angles from 225 to 315, both ends excluded (e.g. 270), select landscape, and angles
            // from 45 to 135, also excluded (e.g. 90), select reverse landscape. Other angles, and
            // the unknown value reported when the device lies flat, keep the current orientation,
            // so the screen never turns to portrait.
            int screenOrientation = getRequestedOrientation();
            if (orientation > 225 && orientation < 315) { //横屏
                if (screenOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    //强制下横屏
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            } else if (orientation > 45 && orientation < 135) {//横屏
                if (screenOrientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                    //强制下横屏
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                }
            }
        }
    }

    private class myTimer extends CookingTimer {

        private TextView tv_time;
        /**
         * Last second passed to onTick; isNewTime measures the difference against it.
         */
        private long crrTime = 0;

        public myTimer(TextView tv_time) {
            this.tv_time = tv_time;
        }

        @Override
        public void onTick(long second) {
            crrTime = second;
            int H, m, s;
            // Splits seconds into hours, minutes and seconds: 3725 gives H=1, m=62-60=2 and s=5,
            // shown as "01:02:05".
            H = (int) (second / 60 / 60);
            m = (int) ((second / 60) - H * 60);
            s = (int) (second % 60);
            tv_time.setVisibility(View.VISIBLE);
            tv_time.setText(String.format("%02d:%02d:%02d", H, m, s));
        }

        public boolean isNewTime(long time) {
            return Math.abs(time - crrTime) > 6;
        }
    }

    /**
     * Bound to the main thread when the fields are set up. Each message drops pending duplicates,
     * runs getVideoProp and schedules itself again after 3000 ms, so one message keeps the loop
     * alive until onDestroy clears it.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            removeMessages(msg.what);
            getVideoProp();
            sendEmptyMessageDelayed(1, 3000);
        }
    };

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String _did = intent.getStringExtra("did");
            // String.valueOf turns a null did into "null", so the comparison does not throw;
            // broadcasts for other devices are ignored.
            if (String.valueOf(did).equals(_did)) {
                OvenCookStatus status = TokitManager.getDeviceManager().getCookStatus(did).toOvenCookStatus();
                if (!status.isRunning()) {
                    finish();
                }
            }
        }
    };
}
