package tokit.epcooker.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import tokit.epcooker.R;

/**
 * Glide helpers of the pressure cooker screens; a plain circle stands in while loading and when
 * the load fails.
 */
public class GlideUtils {

    public static void showUrl(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).apply(new RequestOptions().centerCrop()
                .error(R.drawable.epc_customer_cook_item_normal_bg)
                .placeholder(R.drawable.epc_customer_cook_item_normal_bg)).into(imageView);
    }

    public static void showCircle(ImageView imageView, String url) {
        Glide.with(imageView).load(url).apply(new RequestOptions().circleCrop()
                .error(R.drawable.epc_main_item_device_show_circle_empty_bg)
                .placeholder(R.drawable.epc_main_item_device_show_circle_empty_bg)).into(imageView);
    }
}
