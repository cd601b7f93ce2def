/*
 * Two-option toggle: tv_lvjing is type 100 and is selected at start, tv_parster is type 101.
 * Tapping the unselected option sets type and runs a 300 ms linear animation. The animation slides
 * both labels by the distance between their centres and cross-fades their scale and alpha, so the
 * selected label ends larger and opaque. The listener from setOnItemClick is told the new type
 * only after the animation ends. The slide distance is measured in a posted runnable once layout
 * has placed both labels.
 */
package com.fenlalia.app.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlalia.app.R;

/**
 * 剪切 新版 装饰 滤镜效果
 */
public class EditVideoRadioBtnView extends RelativeLayout {


    private TextView tv_lvjing;
    private TextView tv_parster;
    private View inflate;

    /**
     * Horizontal distance between the two labels' centres; it stays zero until the posted
     * measurement runs, so a tap before then produces no slide.
     */
    private float moveX;

    public EditVideoRadioBtnView(Context context) {
        this(context,null);
    }

    public EditVideoRadioBtnView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditVideoRadioBtnView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate = View.inflate(context, R.layout.view_edit_radio_btn, this);

        tv_lvjing = inflate.findViewById(R.id.tv_lvjing);
        tv_parster = inflate.findViewById(R.id.tv_parster);

        tv_lvjing.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on the option that is already selected do nothing.
                if (type != 100) {
                    type = 100;
                    startAnim();
                }
            }
        });
        tv_parster.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type != 101) {
                    type = 101;
                    startAnim();
                }
            }
        });

        /**
         * 测量移动的距离
         *
         */
        tv_lvjing.post(new Runnable() {
            @Override
            public void run() {
                float parsterCentre = tv_parster.getX() + tv_parster.getMeasuredWidth() / 2;
                float lvjingCentre = tv_lvjing.getX() + tv_lvjing.getMeasuredWidth() / 2;
                moveX = parsterCentre - lvjingCentre;
            }
        });

    }


    private OnItemClick onItemClick;
    /**
     * Holds 100 or 101; it is written before the animation starts, so the update and end listeners
     * read the new value.
     */
    private int type = 100;

    public void setOnItemClick(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }


    private void startAnim() {
        // A single progress value from 0 to 1 drives translation, scale and alpha together.
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(300);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                // v grows from 0 to moveX.
                float v = moveX * value;

                // v2 shrinks from 1 to 0.8076923 and v3 grows from 0.8076923 to 1; at value 0.5
                // both are about 0.904.
                float v2 = 0.8076923f + (1 - 0.8076923f) * (1 - value);
                float v3 = 0.8076923f + (1 - 0.8076923f) * value;

                if (type == 101) {
                    // Both labels move left by up to moveX, the offset that puts tv_parster's
                    // centre where tv_lvjing's centre was.
                    tv_lvjing.setTranslationX(-v);
                    tv_parster.setTranslationX(-v);
                    tv_lvjing.setScaleX(v2);
                    tv_lvjing.setScaleY(v2);
                    tv_parster.setScaleX(v3);
                    tv_parster.setScaleY(v3);
                    // Alpha goes from 1 to 0.2 for the deselected label and from 0.2 to 1 for the
                    // selected one.
                    tv_lvjing.setAlpha(1 - 0.8f * value);
                    tv_parster.setAlpha(0.2f + 0.8f * value);
                } else {
                    // Translation runs from -moveX back to 0, undoing the slide made when 101 was
                    // selected.
                    tv_lvjing.setTranslationX(v - moveX);
                    tv_parster.setTranslationX(v - moveX);
                    tv_parster.setScaleX(v2);
                    tv_parster.setScaleY(v2);
                    tv_lvjing.setScaleX(v3);
                    tv_lvjing.setScaleY(v3);

                    tv_parster.setAlpha(1 - 0.8f * value);
                    tv_lvjing.setAlpha(0.2f + 0.8f * value);
                }

            }
        });


        animator.start();

        // Only onAnimationEnd acts, reporting the current type to onItemClick if one is set.
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (onItemClick != null) {
                    onItemClick.onClick(type);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

    }


    public interface OnItemClick {
        void onClick(int type);
    }


}
