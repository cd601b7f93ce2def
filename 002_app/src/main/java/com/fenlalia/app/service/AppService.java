/*
 * Polls a server-side notification state once a minute for as long as the service lives. Each
 * handler message requests the state through NetWorkManager, stores a successful result with
 * SPUtils and broadcasts ACTION_NOTIFY so that listeners can refresh; a failed request is ignored.
 */
package com.fenlalia.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;

import com.fenlalia.app.bean.PushNotifyStateInfo;
import com.fenlalia.app.manager.NetWorkManager;
import com.fenlalia.app.utils.Constants;
import com.fenlalia.app.utils.SPUtils;
import com.fenlalia.core.http.HttpCallback;

public class AppService extends Service{
private static final int MSG_RED = 100;
private static final long TIME = 60*1000;
private Handler mHandler = new Handler(){
    @Override public void handleMessage(Message msg) {
        super.handleMessage(msg);

		NetWorkManager.getInstance().getRed(new HttpCallback<PushNotifyStateInfo>() {
			@Override public void onSuccess(PushNotifyStateInfo result) {
				SPUtils.getInstance().putRed(result);
				Intent intent = new Intent();
				intent.setAction(Constants.ACTION_NOTIFY);
				sendBroadcast(intent);
			}

			@Override public void onFailure(int errorCode, String errorMsg) {

			}
		});
        // The next message is queued as soon as the request is issued, not when it answers, so
        // polling keeps a 60-second rhythm whether requests succeed, fail or are slow.
        mHandler.sendEmptyMessageDelayed(MSG_RED,TIME);
    }
};
	@Override public void onCreate() {
		super.onCreate();
		sendHandler();
	}
	private void sendHandler() {
		mHandler.sendEmptyMessage(MSG_RED);

	}

	@Override public void onDestroy() {
		super.onDestroy();
		// Removing the queued message ends the loop.
		mHandler.removeMessages(MSG_RED);
	}

	@Nullable @Override public IBinder onBind(Intent intent) {
		return null;
	}
}
