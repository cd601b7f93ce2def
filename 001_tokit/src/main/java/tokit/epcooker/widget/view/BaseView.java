package tokit.epcooker.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

/**
 * A view that animates circles: once started it draws a frame (Draw) and asks for the next one
 * until stopped. The subclass sets its circles up in init, once the view has a size.
 */
public abstract class BaseView extends View {
    protected int width;
    protected int height;
    private boolean running;
    private boolean initialized;

    public BaseView(Context context) {
        super(context);
    }

    public BaseView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public abstract void move(ViewBean vb);

    public abstract void init(int w, int h);

    public abstract void reSet(ViewBean vb, int width, int height);

    public abstract void Draw(Canvas canvas);

    public boolean isRunning() {
        return running;
    }

    /**
     * Starts the animation; the circles are set up now if the view is laid out, else as soon as
     * it gets its size.
     */
    public void start(Context context) {
        running = true;
        initialized = false;
        initIfSized();
        invalidate();
    }

    public void stop() {
        running = false;
    }

    private void initIfSized() {
        if (!initialized && getWidth() > 0 && getHeight() > 0) {
            width = getWidth();
            height = getHeight();
            init(width, height);
            initialized = true;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (running) {
            initialized = false;
            initIfSized();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (running) {
            initIfSized();
            if (initialized) {
                Draw(canvas);
            }
            invalidate();
        }
    }
}
