/*
 * Drives periodic device property reads from broadcasts, using a receiver that the constructor
 * registers on the given context. START begins a loop of what=123 messages: each pass asks the
 * device manager to fetch properties for every known device, then queues the next pass 6 seconds
 * later. STOP or logout removes the pending message. GET_DEVICE_ACTION triggers a single pass
 * without starting the loop.
 */
package com.fenlalia.app.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;

import com.fenlalia.app.utils.LogUtil;
import com.fenlalia.core.api.TokitManager;
import com.fenlalia.core.iot.device.CDevice;

import java.util.List;

public class CookStatusService {

	public CookStatusService(Context context) {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("GET_DEVICE_ACTION");
		intentFilter.addAction("STOP_GET_DEVICE_PROP_ACTION");
		intentFilter.addAction("START_GET_DEVICE_PROP_ACTION");
		intentFilter.addAction("com.fenlalia.app.user.logout");
		context.registerReceiver(receiver, intentFilter);
	}

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override public void onReceive(Context context, Intent intent) {
			LogUtil.d(intent.getAction());

			switch (intent.getAction()) {
				case "START_GET_DEVICE_PROP_ACTION":
					start();
					break;
				case "GET_DEVICE_ACTION":
					newDeviceListStatus();
					break;
				case "STOP_GET_DEVICE_PROP_ACTION":
					stop();
					break;
				case "com.fenlalia.app.user.logout":
					stop();
					break;
			}
		}

	};

	//启动
	protected void start() {
		// Queues an immediate pass; if a loop is already running, handleMessage removes its
		// pending message first, so only one timer stays queued.
		handler.sendEmptyMessage(123);
	}

	protected void stop() {
		handler.removeMessages(123);
	}

	private final Handler handler = new Handler() {
		@Override public void handleMessage(Message msg) {
			switch (msg.what) {
				case 123:
					// Clears any other queued 123, so repeated start calls collapse into one
					// 6-second cycle instead of stacking.
					handler.removeMessages(123);
					getDeviceStatus();
					break;
			}
		}
	};

	/**
	 * 获取设备属性
	 */
	private void getDeviceStatus() {
		try {
			if (TokitManager.getDeviceManager() == null) {
				// With no device manager the loop ends, and a later START is needed to resume it.
				stop();
				return;
			}
			List<CDevice> devices = TokitManager.getDeviceManager().getDevices();

			for (final CDevice device : devices) {
				if (device != null) {
					TokitManager.getDeviceManager().setGetProp(device.getDid());
				}

			}

			handler.sendMessageDelayed(handler.obtainMessage(123), 6000L);

		} catch (Exception e) {
			e.printStackTrace();
			// A failure part way through the pass skips the remaining devices for this round but
			// still queues the next pass, so polling continues.
			handler.sendEmptyMessageDelayed(123, 6000L);
		}
	}

	/**
	 * 获取设备属性
	 */
	private void newDeviceListStatus() {
		try {
			if (TokitManager.getDeviceManager() == null) {
				stop();
				return;
			}
			List<CDevice> devices = TokitManager.getDeviceManager().getDevices();

			for (final CDevice device : devices) {
				if (device != null) {
					TokitManager.getDeviceManager().setGetProp(device.getDid());
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
