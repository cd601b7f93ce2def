/*
 * A generic callback that hands one item of type T to onSuccess.
 */
package com.fenlalia.app.widget.listener;

public interface OnItemClickListener<T> {
    void onSuccess(T t);
}
