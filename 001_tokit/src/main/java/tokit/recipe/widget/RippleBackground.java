/*
 * Each of the RIPPLE_AMOUNT ring views is created once in the constructor, placed under the
 * children and given its own scale and fade animators, all gathered into one AnimatorSet that
 * plays them together. startRippleAnimation and stopRippleAnimation show or hide the rings and
 * start or end that set, with animationRunning keeping repeated calls from doing it twice.
 */
package tokit.recipe.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A layout that draws rings spreading out from its centre behind its children: each ring grows
 * and fades, one after the other, while the animation runs (RecipeActivity runs it around the
 * author's icon while the side buttons are folded away).
 */
public class RippleBackground extends RelativeLayout {
    private static final int RIPPLE_AMOUNT = 3;
    private static final int DURATION = 3000;
    private static final float SCALE = 2.5f;
    private static final int COLOR = 0x99FFFFFF;

    /**
     * The ring views in creation order; start and stop change their visibility together.
     */
    private final List<View> rippleViews = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private AnimatorSet animatorSet;
    private boolean animationRunning = false;

    public RippleBackground(Context context) {
        this(context, null);
    }

    public RippleBackground(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RippleBackground(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(COLOR);
        List<Animator> animators = new ArrayList<>();
        for (int i = 0; i < RIPPLE_AMOUNT; i++) {
            RippleView ripple = new RippleView(context);
            // Full-size params put each ring's centre, and so its default scaling pivot, at the
            // layout's centre.
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            // Behind the children the layout holds.
            addView(ripple, i, params);
            // Hidden until startRippleAnimation, so no unscaled circles show while idle.
            ripple.setVisibility(INVISIBLE);
            rippleViews.add(ripple);
            // Staggers the rings evenly over one cycle: with 3 rings and 3000 ms the delays are 0,
            // 1000 and 2000 ms.
            long delay = (long) i * DURATION / RIPPLE_AMOUNT;
            animators.add(repeat(ObjectAnimator.ofFloat(ripple, "scaleX", 1f, SCALE), delay));
            animators.add(repeat(ObjectAnimator.ofFloat(ripple, "scaleY", 1f, SCALE), delay));
            animators.add(repeat(ObjectAnimator.ofFloat(ripple, "alpha", 1f, 0f), delay));
        }
        animatorSet = new AnimatorSet();
        animatorSet.playTogether(animators);
    }

    /**
     * The start delay only postpones the first run; each later repeat follows straight on, so the
     * stagger set here lasts for the whole animation.
     */
    private static ObjectAnimator repeat(ObjectAnimator animator, long delay) {
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setStartDelay(delay);
        animator.setDuration(DURATION);
        return animator;
    }

    public void startRippleAnimation() {
        if (!animationRunning) {
            for (View ripple : rippleViews) {
                ripple.setVisibility(VISIBLE);
            }
            animatorSet.start();
            animationRunning = true;
        }
    }

    public void stopRippleAnimation() {
        if (animationRunning) {
            // end() moves every animator to its final values before the rings are hidden; the next
            // start begins again from scale 1 and full opacity.
            animatorSet.end();
            for (View ripple : rippleViews) {
                ripple.setVisibility(INVISIBLE);
            }
            animationRunning = false;
        }
    }

    public boolean isRippleAnimationRunning() {
        return animationRunning;
    }

    /** One ring: a filled circle as large as the layout's shorter side allows before scaling. */
    private class RippleView extends View {
        RippleView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Dividing by SCALE makes a fully grown ring just reach the shorter side: a 400 by 300
            // view gives radius 60, and 60 × 2.5 = 150, half of 300.
            float radius = Math.min(getWidth(), getHeight()) / 2f / SCALE;
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
        }
    }
}
