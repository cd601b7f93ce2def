package tokit.skcooker.utils;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import tokit.skcooker.R;

/**
 * Glide helper of the small cooker screens: a round icon, with a placeholder image while it loads
 * and when it fails.
 */
public class GlideUtils {

    public static void showCircle(ImageView imageView, String url) {
        Glide.with(imageView).load(url).apply(new RequestOptions().centerCrop().circleCrop()
                .error(R.drawable.ic_def_rice).placeholder(R.drawable.ic_def_rice)).into(imageView);
    }
}
