/*
 * Hosts the app's binder services in one process. onCreate builds the device, user, status-polling
 * and analytics helpers, then seeds the analytics user id from the current user. onBind returns a
 * pool whose queryBinder hands out the user binder for 0, the device binder for 1 and the
 * analytics binder for 2, with null for any other type.
 */
package com.fenlalia.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.fenlalia.core.api.IBinderPool;

public class TokitService extends Service {

	private DeviceService deviceService;
	private UserService userService;
	private CookStatusService statusService;
	private PiwikService piwikService;

	@Override public void onCreate() {
		super.onCreate();
		deviceService = new DeviceService(this);
		userService = new UserService(this);
		statusService=new CookStatusService(this);
		piwikService = new PiwikService(this);
		try {
			//默认指定user id
			piwikService.setUserId(userService.getUserId());
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override public IBinder onBind(Intent intent) {
		return binderPool;
	}
	@Override public void onDestroy() {
		super.onDestroy();
		// The status poller has no binder, so its loop is stopped here explicitly.
		statusService.stop();
	}
	private final IBinderPool.Stub binderPool = new IBinderPool.Stub() {
		@Override public IBinder queryBinder(int type) throws RemoteException {
			IBinder binder = null;
			switch (type) {
				case 0:
					binder = userService;
					break;
				case 1:
					binder = deviceService;
					break;
				case 2:
					binder = piwikService;
					break;
			}
			return binder;
		}
	};

}
