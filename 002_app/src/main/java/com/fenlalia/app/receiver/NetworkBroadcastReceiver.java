package com.fenlalia.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.fenlalia.app.utils.Utils;

public class NetworkBroadcastReceiver extends BroadcastReceiver {

    private boolean isCreate = true;

    @Override public void onReceive(Context context, Intent intent) {
        if (isCreate) {//忽略收到的第一次广播
            isCreate = false;
            return;
        }
        String action = intent.getAction();
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            int netWorkState = Utils.getNetWorkState(context);
            if (netEvevt != null) {
                netEvevt.onNetChange(netWorkState);
            }
        }
    }

    private NetEvevt netEvevt;

    public void setNetEvevt(NetEvevt netEvevt) {
        this.netEvevt = netEvevt;
    }

    public interface NetEvevt {
        void onNetChange(int netMobile);
    }
}
