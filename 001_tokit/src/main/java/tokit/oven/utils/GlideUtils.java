/*
 * Static helpers that load an image URL into an ImageView with Glide, either unchanged or cropped
 * to a circle.
 */
package tokit.oven.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class GlideUtils {

    /**
     * The load follows the lifecycle of the given context instead of the view's.
     */
    public static void showUrl(Context mContext, String imgurl, ImageView imageView) {
                 Glide.with(mContext).load(imgurl).into(imageView);
    }

    public static void showDefaul(String url, ImageView imageView) {
        // Glide takes its request scope from the view itself, so callers need no context.
        Glide.with(imageView).load(url).into(imageView);
    }

    //显示圆形的图片
    public static void showCircle(ImageView imageView, String url) {
        Glide.with(imageView).load(url).apply(new RequestOptions().centerCrop().circleCrop()).into(imageView);
    }

}
