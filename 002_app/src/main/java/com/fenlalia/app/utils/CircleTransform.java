package com.fenlalia.app.utils;

import android.content.Context;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;

/**
 * Crops a picture to a circle (avatars); Glide's CircleCrop does the work.
 */
public class CircleTransform extends CircleCrop {

    public CircleTransform(Context context) {
        super();
    }
}
