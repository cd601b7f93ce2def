/*
 * Relays connectivity changes to one listener: on each CONNECTIVITY_ACTION after the first
 * delivery, it reads the current network state through Utils.getNetWorkState and passes that int
 * to the NetEvent given to setNetEvent.
 */
package com.fenlalia.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.fenlalia.app.utils.Utils;

public class NetworkBroadcastReceiver extends BroadcastReceiver {

    /**
     * The flag belongs to the instance, so every new receiver skips its own first broadcast again.
     */
    private boolean isCreate = true;

    @Override public void onReceive(Context context, Intent intent) {
        if (isCreate) {//忽略收到的第一次广播
            isCreate = false;
            return;
        }
        String action = intent.getAction();
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            int netWorkState = Utils.getNetWorkState(context);
            if (netEvent != null) {
                netEvent.onNetChange(netWorkState);
            }
        }
    }

    private NetEvent netEvent;

    public void setNetEvent(NetEvent netEvent) {
        this.netEvent = netEvent;
    }

    public interface NetEvent {
        void onNetChange(int netMobile);
    }
}
