/*
 * Receives system broadcasts and passes connectivity changes to one registered NetEvent listener.
 * The first broadcast after the receiver instance is created is dropped. Each later broadcast with
 * the connectivity action is turned into a -1/0/1 state by Utils.getNetWorkState and handed to the
 * listener.
 */
package com.fenlalia.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.fenlalia.core.utils.Utils;

/**
 * 功    能：网络变化的广播监听者
 */
public class NetworkBroadcast extends BroadcastReceiver {

    /**
     * 网络状态监听者
     */
    private NetEvent netEvent;

    /**
     * 广播接收者第一次被创建会收到广播,因此需要将第一次的而屏蔽掉
     */
    private boolean isCreate = true;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The flag belongs to each instance, so a newly created receiver skips its first broadcast
        // again, whatever that broadcast's action is.
        if (isCreate) {
            isCreate = false;
        } else {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // Yields -1, 0 or 1, as documented on NetEvent.onNetChange.
                int netWorkState = Utils.getNetWorkState(context);
                // With no listener set, the state is still computed and then discarded.
                if (netEvent != null) {
                    netEvent.onNetChange(netWorkState);
                }
            }
        }
    }

    /**
     * 定义核心接口对象,负责向Activity回调数据
     */
    public interface NetEvent {
        /**
         * 网络状态发生变化
         *
         * @param netMobile 网络状态
         *                  -1代表无网络 0代表移动网络 1代表WIFI网络
         */
        public void onNetChange(int netMobile);
    }

    /**
     * 设置监听者
     */
    public void setNetEvent(NetEvent netEvent) {
       this.netEvent=netEvent;
    }

    /**
     * 获取监听者
     */
    public NetEvent getNetEvent() {
        return netEvent;
    }
}
