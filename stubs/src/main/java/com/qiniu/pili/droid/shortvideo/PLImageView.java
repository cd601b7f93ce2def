// Stand-in for the PLShortVideo SDK (com.qiniu.pili.droid.shortvideo), written from this project's callers.
package com.qiniu.pili.droid.shortvideo;

import android.content.Context;
import android.widget.ImageView;

/** An image laid over the video while editing. */
public class PLImageView extends ImageView {
    public PLImageView(Context context) {
        super(context);
    }
}
