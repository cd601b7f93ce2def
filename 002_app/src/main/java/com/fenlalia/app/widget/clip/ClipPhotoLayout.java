package com.fenlalia.app.widget.clip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.IOException;

/**
 * The photo cropper: the picture lies under a ClipPhotoCircleView mask with a square window in the
 * middle (a circle for avatars, setType(ClipPhotoCircleView.TYPE_RECT) for a plain square). The
 * user drags and pinches the picture, which always covers the window, and clipBitmap returns what
 * the window shows.
 */
public class ClipPhotoLayout extends FrameLayout {

    private static final float MAX_SCALE = 4f;
    /**
     * Longest side of the decoded picture; larger photos are sampled down when read.
     */
    private static final int MAX_DECODE_SIZE = 2048;

    private ImageView imageView;
    private ClipPhotoCircleView clipView;
    private Bitmap bitmap;
    private final Matrix matrix = new Matrix();
    private final RectF rect = new RectF();
    private final float[] values = new float[9];
    /**
     * The smallest scale at which the picture still covers the window.
     */
    private float minScale = 1f;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public ClipPhotoLayout(Context context) {
        this(context, null);
    }

    public ClipPhotoLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        clipView = new ClipPhotoCircleView(context);
        addView(clipView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float current = getScale();
                float factor = detector.getScaleFactor();
                float target = current * factor;
                if (target < minScale) {
                    factor = minScale / current;
                } else if (target > minScale * MAX_SCALE) {
                    factor = minScale * MAX_SCALE / current;
                }
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                keepCovered();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                matrix.postTranslate(-distanceX, -distanceY);
                keepCovered();
                return true;
            }
        });
    }

    /**
     * Shape of the window: ClipPhotoCircleView.TYPE_RECT (1000) for a square, anything else for a
     * circle. The cut-out picture is square either way.
     */
    public void setType(int type) {
        clipView.setType(type);
        clipView.invalidate();
    }

    /**
     * Reads the photo at this path (turned upright by its EXIF orientation) and fits it under the
     * window. A path that cannot be read leaves the view empty.
     */
    public void setImagePath(String path) {
        bitmap = decode(path);
        imageView.setImageBitmap(bitmap);
        if (getWidth() > 0 && getHeight() > 0) {
            fitToWindow();
        }
    }

    /**
     * The part of the picture inside the window, as a new square bitmap, or null without a picture.
     */
    public Bitmap clipBitmap() {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return null;
        }
        int radius = clipView.getRadius();
        int size = radius * 2;
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.WHITE);
        canvas.translate(-(getWidth() / 2 - radius), -(getHeight() / 2 - radius));
        canvas.concat(matrix);
        canvas.drawBitmap(bitmap, 0, 0, null);
        return result;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitToWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    /**
     * Centres the picture on the window at the smallest scale that covers it.
     */
    private void fitToWindow() {
        matrix.reset();
        if (bitmap != null && getWidth() > 0) {
            float side = clipView.getRadius() * 2f;
            minScale = Math.max(side / bitmap.getWidth(), side / bitmap.getHeight());
            matrix.postScale(minScale, minScale);
            matrix.postTranslate((getWidth() - bitmap.getWidth() * minScale) / 2f,
                    (getHeight() - bitmap.getHeight() * minScale) / 2f);
        }
        imageView.setImageMatrix(matrix);
    }

    private float getScale() {
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * Moves the picture back so it covers the whole window, then shows it.
     */
    private void keepCovered() {
        if (bitmap != null) {
            int radius = clipView.getRadius();
            float left = getWidth() / 2 - radius;
            float top = getHeight() / 2 - radius;
            float right = left + radius * 2;
            float bottom = top + radius * 2;
            rect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            matrix.mapRect(rect);
            float dx = 0;
            float dy = 0;
            if (rect.left > left) {
                dx = left - rect.left;
            } else if (rect.right < right) {
                dx = right - rect.right;
            }
            if (rect.top > top) {
                dy = top - rect.top;
            } else if (rect.bottom < bottom) {
                dy = bottom - rect.bottom;
            }
            matrix.postTranslate(dx, dy);
        }
        imageView.setImageMatrix(matrix);
    }

    private static Bitmap decode(String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / sample > MAX_DECODE_SIZE || options.outHeight / sample > MAX_DECODE_SIZE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap decoded = BitmapFactory.decodeFile(path, options);
        if (decoded == null) {
            return null;
        }
        int degrees = readRotation(path);
        if (degrees == 0) {
            return decoded;
        }
        Matrix rotate = new Matrix();
        rotate.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), rotate, true);
        if (rotated != decoded) {
            decoded.recycle();
        }
        return rotated;
    }

    private static int readRotation(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }
}
