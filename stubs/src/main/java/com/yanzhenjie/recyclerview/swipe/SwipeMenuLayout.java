// Stand-in for the SwipeRecyclerView library (com.yanzhenjie.recyclerview.swipe), written from this project's callers.
package com.yanzhenjie.recyclerview.swipe;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * One item of a SwipeMenuRecyclerView that has menus: the adapter's own view in the middle, the
 * left menu beyond its left edge and the right menu beyond its right edge. A horizontal swipe
 * scrolls the row so a menu comes into view; scrollX > 0 shows the right menu.
 */
class SwipeMenuLayout extends ViewGroup {
    static final int LEFT = 1;
    static final int RIGHT = -1;

    private static final int ANIMATION_MS = 200;

    private final SwipeMenuRecyclerView owner;
    private final View content;
    private final LinearLayout leftMenu;
    private final LinearLayout rightMenu;
    private final int touchSlop;

    private ValueAnimator animator;
    private float downX;
    private float downY;
    private float lastX;
    private boolean dragging;
    private boolean tapToClose;

    SwipeMenuLayout(Context context, SwipeMenuRecyclerView owner, View content, SwipeMenu left, SwipeMenu right) {
        super(context);
        this.owner = owner;
        this.content = content;
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        leftMenu = left.hasMenuItems() ? buildMenu(context, left, LEFT) : null;
        rightMenu = right.hasMenuItems() ? buildMenu(context, right, RIGHT) : null;

        ViewGroup.LayoutParams old = content.getLayoutParams();
        int contentHeight = old != null ? old.height : ViewGroup.LayoutParams.WRAP_CONTENT;
        addView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, contentHeight));
        if (leftMenu != null) {
            addView(leftMenu);
        }
        if (rightMenu != null) {
            addView(rightMenu);
        }
    }

    private LinearLayout buildMenu(Context context, SwipeMenu menu, final int direction) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        List<SwipeMenuItem> items = menu.getMenuItems();
        for (int i = 0; i < items.size(); i++) {
            SwipeMenuItem item = items.get(i);
            TextView button = new TextView(context);
            button.setGravity(Gravity.CENTER);
            button.setText(item.getText());
            button.setTextColor(item.getTextColor());
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTextSize());
            button.setBackgroundColor(item.getBackgroundColor());
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                    context.getResources().getDisplayMetrics());
            if (item.getWidth() <= 0) {
                button.setPadding(pad, 0, pad, 0);
            }
            int w = item.getWidth() > 0 ? item.getWidth() : LinearLayout.LayoutParams.WRAP_CONTENT;
            int h = item.getHeight() > 0 ? item.getHeight() : LinearLayout.LayoutParams.MATCH_PARENT;
            final int index = i;
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    owner.onMenuItemClick(SwipeMenuLayout.this, direction, index);
                }
            });
            layout.addView(button, new LinearLayout.LayoutParams(w, h));
        }
        return layout;
    }

    private int leftWidth() {
        return leftMenu != null ? leftMenu.getMeasuredWidth() : 0;
    }

    private int rightWidth() {
        return rightMenu != null ? rightMenu.getMeasuredWidth() : 0;
    }

    boolean isMenuOpen() {
        return getScrollX() != 0 || (animator != null && animator.isRunning());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int padH = getPaddingLeft() + getPaddingRight();
        int padV = getPaddingTop() + getPaddingBottom();
        ViewGroup.LayoutParams lp = content.getLayoutParams();
        int contentWidthSpec = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? getChildMeasureSpec(widthMeasureSpec, padH, ViewGroup.LayoutParams.WRAP_CONTENT)
                : MeasureSpec.makeMeasureSpec(Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - padH), MeasureSpec.EXACTLY);
        content.measure(contentWidthSpec, getChildMeasureSpec(heightMeasureSpec, padV, lp.height));
        int width = content.getMeasuredWidth() + padH;
        int height = content.getMeasuredHeight() + padV;
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        }
        int menuHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        if (leftMenu != null) {
            leftMenu.measure(unspecified, menuHeightSpec);
        }
        if (rightMenu != null) {
            rightMenu.measure(unspecified, menuHeightSpec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        content.layout(getPaddingLeft(), getPaddingTop(),
                getPaddingLeft() + content.getMeasuredWidth(), getPaddingTop() + content.getMeasuredHeight());
        if (leftMenu != null) {
            leftMenu.layout(-leftMenu.getMeasuredWidth(), 0, 0, height);
        }
        if (rightMenu != null) {
            rightMenu.layout(width, 0, width + rightMenu.getMeasuredWidth(), height);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = ev.getY();
                dragging = false;
                // A tap on the visible part of the content while a menu is open closes the menu.
                float contentX = x + getScrollX();
                tapToClose = getScrollX() != 0 && contentX >= 0 && contentX <= getWidth();
                stopAnimation();
                return tapToClose;
            case MotionEvent.ACTION_MOVE:
                if (startDragIfSwiping(ev)) {
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = ev.getY();
                super.onTouchEvent(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && startDragIfSwiping(ev)) {
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (dragging) {
                    int target = (int) (getScrollX() - (x - lastX));
                    scrollTo(Math.max(-leftWidth(), Math.min(rightWidth(), target)), 0);
                    lastX = x;
                    return true;
                }
                return super.onTouchEvent(ev);
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                    settle();
                    return true;
                }
                if (tapToClose) {
                    tapToClose = false;
                    smoothCloseMenu();
                    return true;
                }
                return super.onTouchEvent(ev);
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    settle();
                }
                tapToClose = false;
                return super.onTouchEvent(ev);
            default:
                return super.onTouchEvent(ev);
        }
    }

    private boolean startDragIfSwiping(MotionEvent ev) {
        if (dragging) {
            return true;
        }
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        if (Math.abs(dx) <= touchSlop || Math.abs(dx) <= Math.abs(dy)) {
            return false;
        }
        // Only a direction with a menu behind it, or one that closes an open menu, starts a swipe.
        boolean towardsRight = dx < 0;
        boolean allowed = towardsRight ? (rightMenu != null || getScrollX() < 0) : (leftMenu != null || getScrollX() > 0);
        if (!allowed) {
            return false;
        }
        dragging = true;
        tapToClose = false;
        lastX = ev.getX();
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        owner.onMenuOpening(this);
        return true;
    }

    private void settle() {
        int scrollX = getScrollX();
        if (scrollX > 0 && scrollX > rightWidth() / 2) {
            animateTo(rightWidth());
        } else if (scrollX < 0 && -scrollX > leftWidth() / 2) {
            animateTo(-leftWidth());
        } else {
            animateTo(0);
        }
    }

    void smoothOpenMenu(int direction) {
        if (direction == RIGHT && rightMenu != null) {
            owner.onMenuOpening(this);
            animateTo(measuredRightWidth());
        } else if (direction == LEFT && leftMenu != null) {
            owner.onMenuOpening(this);
            animateTo(-measuredLeftWidth());
        }
    }

    void smoothCloseMenu() {
        animateTo(0);
    }

    /** Closes without animation, for a row that is being bound again. */
    void closeMenuNow() {
        stopAnimation();
        scrollTo(0, 0);
        owner.onMenuClosed(this);
    }

    private int measuredRightWidth() {
        if (rightMenu.getMeasuredWidth() == 0) {
            rightMenu.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(Math.max(getHeight(), 1), MeasureSpec.EXACTLY));
        }
        return rightMenu.getMeasuredWidth();
    }

    private int measuredLeftWidth() {
        if (leftMenu.getMeasuredWidth() == 0) {
            leftMenu.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(Math.max(getHeight(), 1), MeasureSpec.EXACTLY));
        }
        return leftMenu.getMeasuredWidth();
    }

    private void animateTo(final int target) {
        stopAnimation();
        if (getScrollX() == target) {
            if (target == 0) {
                owner.onMenuClosed(this);
            }
            return;
        }
        animator = ValueAnimator.ofInt(getScrollX(), target);
        animator.setDuration(ANIMATION_MS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo((Integer) animation.getAnimatedValue(), 0);
                if (animation.getAnimatedFraction() >= 1f && target == 0) {
                    owner.onMenuClosed(SwipeMenuLayout.this);
                }
            }
        });
        animator.start();
    }

    private void stopAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnimation();
        super.onDetachedFromWindow();
    }
}
