/*
 * Wraps one RecyclerView row and gives adapters short, chainable calls to fill it. getView finds a
 * child by id once and keeps it in the holder's SparseArray, and every setter goes through
 * getView. BaseAdapter wraps its head row by calling the constructor directly.
 */
package com.fenlalia.core.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * ViewHolder that caches the views it looks up by id. The setters return the holder so calls can
 * be chained.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    /**
     * Child views by id, filled lazily by getView and never cleared; a holder keeps the same
     * itemView for its whole life, so a cached view stays valid.
     */
    private final SparseArray<View> views = new SparseArray<>();

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Inflates the layout with the parent's layout params, without attaching it.
     */
    public static BaseViewHolder create(ViewGroup parent, int layoutId) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new BaseViewHolder(itemView);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int id) {
        // A cached null counts as a miss, so an id that is not in the layout is searched again on
        // each call and still gives null.
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        // The caller picks T, and the cast is unchecked; asking for the wrong view class fails
        // with a ClassCastException where the result is assigned, not here.
        return (T) view;
    }

    public Context getContext() {
        return itemView.getContext();
    }

    public BaseViewHolder setText(int id, CharSequence text) {
        // The id must name a TextView in this row, else the assignment or the setText call fails.
        TextView textView = getView(id);
        textView.setText(text);
        return this;
    }

    public BaseViewHolder setText(int id, int resId) {
        TextView textView = getView(id);
        textView.setText(resId);
        return this;
    }

    public BaseViewHolder setGone(int id) {
        getView(id).setVisibility(View.GONE);
        return this;
    }

    public BaseViewHolder setVisible(int id) {
        getView(id).setVisibility(View.VISIBLE);
        return this;
    }

    public BaseViewHolder setInvisible(int id) {
        getView(id).setVisibility(View.INVISIBLE);
        return this;
    }

    public BaseViewHolder setAlpha(int id, float alpha) {
        getView(id).setAlpha(alpha);
        return this;
    }

    public BaseViewHolder setBackgroundResource(int id, int resId) {
        getView(id).setBackgroundResource(resId);
        return this;
    }

    public BaseViewHolder setImageRes(int id, int resId) {
        ImageView imageView = getView(id);
        imageView.setImageResource(resId);
        return this;
    }
}
