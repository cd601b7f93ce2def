/*
 * Wraps Glide so that request options can be chained on the request itself. with builds a
 * GlideRequests around Glide's RequestManager, its load methods start a GlideRequest holding
 * Glide's RequestBuilder, and each option call gathers into that request's own RequestOptions.
 * Nothing is applied to the builder until into, which merges the options and starts the load, so
 * every option must come before into.
 */
package com.fenlalia.app.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.ViewTarget;

/**
 * Glide with its request options chained on the request, the form of Glide's generated API:
 * {@code GlideApp.with(context).load(url).placeholder(..).centerCrop().into(imageView)}.
 * Everything is handed on to Glide.
 */
public final class GlideApp {

    private GlideApp() {
    }

    /**
     * Requests tied to the lifecycle of the context (an activity, or the application).
     */
    public static GlideRequests with(Context context) {
        // Both with methods only wrap what Glide.with returns; binding the requests to a lifecycle
        // is left to Glide.
        return new GlideRequests(Glide.with(context));
    }

    /**
     * Requests tied to the lifecycle of the screen the view is on.
     */
    public static GlideRequests with(View view) {
        return new GlideRequests(Glide.with(view));
    }

    public static final class GlideRequests {
        private final RequestManager requestManager;

        GlideRequests(RequestManager requestManager) {
            this.requestManager = requestManager;
        }

        public GlideRequest<Drawable> load(String url) {
            // Each load starts a fresh GlideRequest with empty options, so options from an earlier
            // request never carry over.
            return new GlideRequest<>(requestManager.load(url));
        }

        public GlideRequest<Drawable> load(@DrawableRes Integer resourceId) {
            return new GlideRequest<>(requestManager.load(resourceId));
        }
    }

    public static final class GlideRequest<T> {
        private final RequestBuilder<T> builder;
        /**
         * Starts with no options set; every option method stores the RequestOptions that its call
         * returns, so the chain always goes on from the latest result.
         */
        private RequestOptions options = new RequestOptions();

        GlideRequest(RequestBuilder<T> builder) {
            this.builder = builder;
        }

        public GlideRequest<T> placeholder(@DrawableRes int resourceId) {
            options = options.placeholder(resourceId);
            return this;
        }

        public GlideRequest<T> error(@DrawableRes int resourceId) {
            options = options.error(resourceId);
            return this;
        }

        public GlideRequest<T> diskCacheStrategy(DiskCacheStrategy strategy) {
            options = options.diskCacheStrategy(strategy);
            return this;
        }

        public GlideRequest<T> centerCrop() {
            options = options.centerCrop();
            return this;
        }

        public GlideRequest<T> signature(Key signature) {
            options = options.signature(signature);
            return this;
        }

        public GlideRequest<T> transform(Transformation<Bitmap> transformation) {
            options = options.transform(transformation);
            return this;
        }

        public ViewTarget<ImageView, T> into(ImageView view) {
            // The options are applied only here, once, which is why the option methods can be
            // called in any order before it.
            return builder.apply(options).into(view);
        }

        /**
         * For custom targets; Glide hands back the same target that was passed in, typed as Y.
         */
        public <Y extends Target<T>> Y into(Y target) {
            return builder.apply(options).into(target);
        }
    }
}
