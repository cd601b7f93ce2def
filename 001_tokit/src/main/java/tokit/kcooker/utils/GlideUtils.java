package tokit.kcooker.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import tokit.kcooker.R;

/**
 * Glide helpers of the rice cooker screens: a picture, or a round icon, with a placeholder image
 * while it loads and when it fails.
 */
public class GlideUtils {

    public static void showUrl(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).apply(new RequestOptions().centerCrop()
                .error(R.mipmap.ic_launcher).placeholder(R.mipmap.ic_launcher)).into(imageView);
    }

    public static void showCircle(ImageView imageView, String url) {
        Glide.with(imageView).load(url).apply(new RequestOptions().centerCrop().circleCrop()
                .error(R.drawable.ic_def_rice).placeholder(R.drawable.ic_def_rice)).into(imageView);
    }
}
