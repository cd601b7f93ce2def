/*
 * Static helpers that load images into ImageViews with Glide, each center-cropping and showing
 * ic_default both while loading and on error; showCircle also crops to a circle, and
 * pauseAllRequests halts loads and frees Glide's memory cache.
 */
package tokit.recipe.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import tokit.recipe.R;

public class GlideUtils {
    public static void showUrl(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url)
                .apply(new RequestOptions()
                        .centerCrop()
                        .error(R.drawable.ic_default)
                        .placeholder(R.drawable.ic_default))
                .into(imageView);
    }

    public static void showCircle(ImageView imageView, String url) {
        // Binding to the application context ties this load to the application's lifecycle instead
        // of the hosting screen's, so stopping that screen does not cancel it.
        Glide.with(imageView.getContext().getApplicationContext())
                .load(url)
                .apply(new RequestOptions()
                        .centerCrop()
                        .circleCrop()
                        .error(R.drawable.ic_default)
                        .placeholder(R.drawable.ic_default))
                .into(imageView);
    }

    /**
     * Exceptions are caught and printed, so a failure to pause or clear never reaches the caller.
     */
    public static void pauseAllRequests(Context context) {
        try {
            Glide.with(context).pauseAllRequests();
            Glide.get(context).clearMemory();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
