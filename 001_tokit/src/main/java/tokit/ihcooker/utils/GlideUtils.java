/*
 * Loads an image URL into an ImageView with Glide, center-cropped, and shows the same resource
 * while loading and on failure.
 */
package tokit.ihcooker.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import tokit.ihcooker.R;

public class GlideUtils {

    public static void showUrl(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).apply(new RequestOptions().centerCrop().
                error(R.mipmap.ic_launcher).placeholder(R.mipmap.ic_launcher)).into(imageView);
    }
    /**
     * Ties the request to the view rather than to a Context, and crops the image to a circle.
     */
    public static void showCircle(ImageView imageView,String url) {
        Glide.with(imageView).load(url).apply(new RequestOptions().centerCrop().circleCrop().
                error(R.drawable.ic_def_rice).placeholder(R.drawable.ic_def_rice)).into(imageView);
    }

}
