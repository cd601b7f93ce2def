package tokit.soven.listener;

import android.view.View;

/**
 * 事件点击监听器
 */
public abstract class OnItemClickListener<T> {

    /**
     * 成功事件回调监听器
     *
     * @param data 成功返回的数据
     */
    public void onSuccess(T data){}

    /**
     * 成功事件回调监听器
     *
     * @param data 成功返回的数据
     * @param v    view 控件
     */
    public void onSuccess(View v, T data) {
        // By default the view is dropped, so a subclass that overrides only onSuccess(T) also
        // receives the two-argument calls.
        onSuccess(data);
    }
}
