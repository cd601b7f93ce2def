// Stand-in for the Umeng push SDK: no push service; register answers with a device token made locally.
package com.umeng.message;

import android.content.Context;
import android.util.Log;

import com.umeng.message.tag.TagManager;

import java.util.UUID;

public class PushAgent {
    private static PushAgent sInstance;
    private final String deviceToken;
    private final TagManager tagManager = new TagManager();
    private UmengNotificationClickHandler clickHandler;

    private PushAgent(Context context) {
        deviceToken = UUID.nameUUIDFromBytes(("umeng:" + context.getPackageName()).getBytes()).toString().replace("-", "");
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (sInstance == null) sInstance = new PushAgent(context.getApplicationContext() != null
                ? context.getApplicationContext() : context);
        return sInstance;
    }

    public void register(IUmengRegisterCallback callback) {
        Log.d("PushAgent", "register token=" + deviceToken);
        if (callback != null) callback.onSuccess(deviceToken);
    }

    public void onAppStart() {
    }

    public void enable(IUmengCallback callback) {
        if (callback != null) callback.onSuccess();
    }

    public void disable(IUmengCallback callback) {
        if (callback != null) callback.onSuccess();
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        clickHandler = handler;
    }

    /** The handler the app set, so a notification tap can be played to it. */
    public UmengNotificationClickHandler getNotificationClickHandler() {
        return clickHandler;
    }

    public TagManager getTagManager() {
        return tagManager;
    }

    public void setAlias(String alias, String type, UTrack.ICallBack callBack) {
        Log.d("PushAgent", "alias " + type + ":" + alias);
        if (callBack != null) callBack.onMessage(true, "");
    }

    public void deleteAlias(String alias, String type, UTrack.ICallBack callBack) {
        Log.d("PushAgent", "alias removed " + type + ":" + alias);
        if (callBack != null) callBack.onMessage(true, "");
    }
}
