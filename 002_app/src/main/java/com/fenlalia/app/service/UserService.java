/*
 * Answers user-related binder queries by reading TokitUserManager and AppConfig on each call.
 * getUserInfo returns the user info serialized to a JSON string with GsonUtils, and TokitService
 * uses getUserId to seed the analytics user id.
 */
package com.fenlalia.app.service;

import android.content.Context;
import android.os.RemoteException;

import com.fenlalia.app.manager.TokitUserManager;
import com.fenlalia.core.api.IUserManager;
import com.fenlalia.core.config.AppConfig;
import com.fenlalia.core.http.GsonUtils;

public class UserService extends IUserManager.Stub {

	private Context mContext;

	public UserService(Context context) {
		mContext = context;
	}

	@Override public String getAccessToken() throws RemoteException {
		return TokitUserManager.getInstance().getToken();
	}

	@Override public String getUserInfo() throws RemoteException {
		return GsonUtils.toJson(TokitUserManager.getInstance().getUserInfo());
	}

	@Override public String getUserId() throws RemoteException {
		return TokitUserManager.getInstance().getUserId();
	}

	@Override public String getServiceHost() throws RemoteException {
		return AppConfig.getServiceHost();
	}

}
