/*
 * Counts seconds on the main thread: start posts a message at once, and each handled message adds
 * one, calls onTick and posts the next a second later, until cancel.
 */
package com.fenlalia.core.widget;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public abstract class CookingTimer {

    /**
     * 计时消息标识
     */
    private int KEY_D=3001;
    /**
     * 标记已经过去的秒数，按每秒累加的计时器
     */
    protected long second=0;
    private boolean isCancel;

    private Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(android.os.Message msg) {
            if(isCancel){//关闭，不再执行
            }else {
                if (msg.what==KEY_D) {
                    second=second+1;
                    onTick(second);
                    sendMessageDelayed(handler.obtainMessage(KEY_D),1000);
                }
            }
        };
    };
    /**
     * start(10) calls onTick(11) at once, then onTick(12) about a second later. Clearing pending
     * messages first stops repeated starts from running two chains.
     */
    public void start(long second){
        this.second=second;
        isCancel = false;
        handler.removeMessages(KEY_D);
        handler.sendMessage(handler.obtainMessage(KEY_D));
    }
    public synchronized final void cancel() {
        // isCancel is reset by start(), so the timer can be started again.
        isCancel = true;
        handler.removeMessages(KEY_D);
    }
    /**
     * 回调方法，每间隔1秒后执行
     */
    public abstract void onTick(long second);
}
