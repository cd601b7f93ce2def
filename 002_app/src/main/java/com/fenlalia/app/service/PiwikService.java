/*
 * Sends usage analytics to a Piwik server for binder clients through IPiwikManager. The
 * constructor builds one tracker from AppConfig's API URL and site id. It tags the tracker with
 * user id "-1" until setUserId replaces it, and records an app download keyed by the APK checksum.
 * screen, event and search each send one hit through that tracker and log it.
 */
package com.fenlalia.app.service;

import android.content.Context;
import android.os.RemoteException;

import com.fenlalia.app.utils.LogUtil;
import com.fenlalia.core.api.IPiwikManager;
import com.fenlalia.core.config.AppConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.piwik.sdk.Piwik;
import org.piwik.sdk.Tracker;
import org.piwik.sdk.TrackerConfig;
import org.piwik.sdk.extra.DownloadTracker;
import org.piwik.sdk.extra.TrackHelper;

public class PiwikService extends IPiwikManager.Stub {
	private Tracker mTracker;
	private Context mContext;

	/**
	 * Each construction builds a new tracker and records the download hit again.
	 */
	protected PiwikService(Context context) {
		mContext = context;
		//发送行为追踪
		TrackerConfig config = TrackerConfig.createDefault(AppConfig.getPiwikApiUrl(), AppConfig.getPiwikSiteId());
		mTracker = Piwik.getInstance(context).newTracker(config);
		//默认userId赋值
		mTracker.setUserId("-1");

		//统计下载安装
		TrackHelper.track().download()
				.identifier(new DownloadTracker.Extra.ApkChecksum(context.getApplicationContext()))
				.with(mTracker);

	}

	@Override public void setUserId(String userId) throws RemoteException {
		// Later hits are attributed to the new id; earlier hits keep "-1" or the previous id.
		mTracker.setUserId(userId);
	}

	@Override public void binderComplete(String dispatchData) throws RemoteException {
		try {
			JSONArray jsonArray = new JSONArray(dispatchData);
			int size = jsonArray.length();
			for (int i = 0; i < size; i++) {
				jsonArray.optJSONObject(i);

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override public void screen(String screen, String title, String pre) throws RemoteException {
		TrackHelper.track().screen(screen).title(title).with(mTracker);
		LogUtil.d("screen:" + screen);
	}

	@Override public void event(String category, String action, String name, String value) throws RemoteException {
		TrackHelper.track().event(category, action).name(name).with(mTracker);
		LogUtil.d("event:" + name);
	}

	@Override public void search(String keyword, String category) throws RemoteException {
		TrackHelper.track().search(keyword).category(category).with(mTracker);
		LogUtil.d("search:" + keyword);
	}
}
