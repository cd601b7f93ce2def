package com.fenlalia.app;

/**
 * 数据回调处理模型
 *
 * @className CommonHandler
 */
public abstract class CommonHandler<T> {

    /**
     * 成功回调处理方法
     *
     * @param data 具体的数据模型
     * @methodName onSuccess
     */
    public abstract void onSuccess(T data);

    /**
     * 请求失败回调处理方法
     *
     * @param code 失败错误码
     * @param msg  失败描述信息
     * @methodName onFailure
     */
    public void onFailure(int code, String msg) {
    }
}
