// Stand-in for the AndPermission library (com.yanzhenjie.permission), written from this project's callers.
package com.yanzhenjie.permission;

/** Run with the result of a permission request (for permissions: the names granted or denied). */
public interface Action<T> {
    void onAction(T data);
}
