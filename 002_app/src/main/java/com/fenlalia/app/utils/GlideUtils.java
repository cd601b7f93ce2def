/*
 * Static helpers that load an image URL into an ImageView through GlideApp. Each variant fixes one
 * combination of placeholder and error drawable, disk cache strategy, center crop, cache signature
 * and circle transform. The request is bound either to the given context or to the view itself.
 */
package com.fenlalia.app.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.ObjectKey;
import com.fenlalia.app.R;

public class GlideUtils {

    public static void showUrl(Context context, String url, ImageView imageView) {
        GlideApp.with(context)
                .load(url)
                .placeholder(R.drawable.ic_default)
                .error(R.drawable.ic_default)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .centerCrop()
                .into(imageView);
    }

    /**
     * The signature is the current time, so every call makes a new cache key and the image is
     * fetched again instead of reusing a cached copy keyed by the URL alone.
     */
    public static void showUrlWithSigh(Context context, String url, ImageView imageView) {
        GlideApp.with(context)
                .load(url)
                .placeholder(R.drawable.ic_default)
                .error(R.drawable.ic_default)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .centerCrop()
                .signature(new ObjectKey(System.currentTimeMillis()))
                .into(imageView);
    }

    /**
     * Ties the request to the view's lifecycle and applies no crop, so the view's own scale type
     * decides the fit.
     */
    public static void showUrl(String url, ImageView imageView) {
        GlideApp.with(imageView)
                .load(url)
                .placeholder(R.drawable.ic_default)
                .error(R.drawable.ic_default)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
    }

    public static void showShare(Context context, String url, ImageView imageView) {
        GlideApp.with(context)
                .load(url)
                .placeholder(R.drawable.ic_share_bg)
                .error(R.drawable.ic_share_bg)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .centerCrop().into(imageView);
    }

    /**
     * Sets no placeholder, error drawable or disk cache strategy, so Glide's defaults apply.
     */
    public static void showDefaul(Context context, String url, ImageView imageView) {
        GlideApp.with(context)
                .load(url)
                .centerCrop().into(imageView);
    }

    /**
     * 显示圆形图片
     */
    public static void showCircle(Context context, String url, ImageView ivHeader) {
        GlideApp
                .with(context)
                .load(url)
                .placeholder(R.drawable.ic_def_rice)
                .error(R.drawable.ic_def_rice)
                .transform(new CircleTransform(context))
                .into(ivHeader);
    }

    /**
     * Uses the view's own context for the circle transform and sets no placeholder or error
     * drawable.
     */
    public static void showCircle(ImageView ivHeader, String ossUrl) {
        GlideApp
                .with(ivHeader)
                .load(ossUrl)
                .transform(new CircleTransform(ivHeader.getContext()))
                .into(ivHeader);
    }

    /**
     * Applies center crop with the default placeholder but no shape transform and no explicit disk
     * cache strategy.
     */
    public static void showRound(Context context, String url, ImageView ivHeader) {
        GlideApp
                .with(context)
                .load(url)
                .placeholder(R.drawable.ic_default)
                .error(R.drawable.ic_default)
                .centerCrop()
                .into(ivHeader);
    }
}
