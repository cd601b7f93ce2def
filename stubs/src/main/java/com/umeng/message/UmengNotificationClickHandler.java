// Stand-in for the Umeng push SDK: handler for a tapped notification; PushAgent keeps it so it can be handed a UMessage.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {
    public void dealWithCustomAction(Context context, UMessage msg) {
    }
}
