/*
 * Wraps a third-party carousel Banner in a FrameLayout, loading each item's picUrl through
 * GlideUtils and opening WebViewActivity with the item's targetUrl when an item is tapped. The
 * carousel starts empty in the constructor. setData later swaps in the list and keeps it in the
 * data field, which the click handler indexes by position, so the two must stay in step. start,
 * pause and stop map onto the carousel's auto-play.
 */
package com.fenlalia.app.widget;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fenlalia.app.R;
import com.fenlalia.app.bean.Banner;
import com.fenlalia.app.ui.WebViewActivity;
import com.fenlalia.app.utils.Constants;
import com.fenlalia.app.utils.GlideUtils;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class BannerView extends FrameLayout {

    private com.youth.banner.Banner banner;
    /**
     * Starts empty and is replaced only by a non-empty list, so it matches what the carousel
     * shows.
     */
    private List<com.fenlalia.app.bean.Banner> data = new ArrayList<>();

    public BannerView(@NonNull Context context) {
        this(context, null);
    }

    public BannerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        banner = new com.youth.banner.Banner(context, attrs);
        addView(banner);
        banner.setClickable(true);
        setClickable(true);
        //设置播放间隙间隙
        banner.setDelayTime(1500);
        //设置样式
        banner.setBannerStyle(1);
        //设置自动轮播
        banner.isAutoPlay(true);
        //指示器位置
        banner.setIndicatorGravity(6);
        //设置image加载器
        banner.setImageLoader(new ImageLoader() {
            @Override
            public void displayImage(Context context, Object o, ImageView imageView) {
                // Items are the Banner beans passed to update; objects of any other type are left
                // undrawn.
                if (o instanceof com.fenlalia.app.bean.Banner) {
                    com.fenlalia.app.bean.Banner data = (com.fenlalia.app.bean.Banner) o;
                    GlideUtils.showDefaul(context, data.picUrl, imageView);
                }
            }
        });
        // Starts with an empty list so the carousel can render before any data arrives.
        banner.setImages(new ArrayList<Object>());
        //start
        banner.start();
        // Gives the carousel's own placeholder image, looked up by id, the app's default drawable;
        // skipped if no such view exists.
        ImageView bannerDefaultImage = banner.findViewById(R.id.bannerDefaultImage);
        if (bannerDefaultImage != null) {
            bannerDefaultImage.setImageResource(R.drawable.ic_default);
        }

        banner.setOnBannerListener(onBannerListener);
    }

    private OnBannerListener onBannerListener = new OnBannerListener() {
        @Override
        public void OnBannerClick(int position) {
            // position indexes the list last passed to setData.
            com.fenlalia.app.bean.Banner d = data.get(position);
            Intent intent = new Intent();
            intent.setClass(getContext(), WebViewActivity.class);
            intent.putExtra(Constants.TOKIT_URL, d.targetUrl);
            getContext().startActivity(intent);
        }

    };

    public void start() {
        banner.startAutoPlay();
    }

    public void pause() {
        banner.stopAutoPlay();
    }

    /**
     * Same as pause; start resumes auto-play.
     */
    public void stop() {
        banner.stopAutoPlay();
    }

    public void setData(List<com.fenlalia.app.bean.Banner> data) {
        // Null or empty input is ignored, so the previous items stay on screen.
        if (data != null && data.size() > 0) {
            this.data = data;
            banner.update(data);
        }
    }
}
