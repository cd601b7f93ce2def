package com.fenlalia.app.manager.accont;

import android.os.Parcelable;

/**
 * @自定 {@link IAccount} 类型接口
 */
public interface IAccount extends Parcelable {

    /**
     * 返回自定义用户类型
     *
     * @return 用户类型
     */
    String getAccountType();

    String getNickNameType();

    /**
     * 获取用户昵称
     *
     * @return 昵称
     */
    String getNickName();

    String getUserID();

    String getRefreshToken();
}
