/*
 * Loads images into ImageViews with Glide, using the launcher icon both while loading and when
 * loading fails.
 */
package tokit.soven.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import tokit.soven.R;

public class GlideUtils {

    /**
     * Ties the request to the given Context and center-crops the image.
     */
    public static void showUrl(Context mContext, String url, ImageView imageView) {
        Glide.with(mContext)
                .load(url)
                .apply(
                        new RequestOptions()
                                .centerCrop()
                                .error( R.mipmap.ic_launcher)
                                .placeholder(R.mipmap.ic_launcher)
                )
                .into(imageView);
    }

    /**
     * Ties the request to the view itself, then center-crops the image and clips it to a circle.
     */
    public static void showCircle(ImageView view, String url) {
        //圆形图
        Glide.with(view)
                .load(url)
                .apply(new RequestOptions()
                        .centerCrop()
                        .circleCrop()
                        .error( R.mipmap.ic_launcher)
                        .placeholder(R.mipmap.ic_launcher))
                .into(view);
    }
}
