/*
 * Shows a popup with a lock image and a reminder text, playing a repeating animation chosen by
 * setOpen, and closes when the ep_confirm view is clicked. setOpen picks both the background image
 * and which of the two animation resources to run. Each animation's end listener starts the same
 * animation again, so it keeps replaying while the image view holds it.
 */
package com.fenlalia.core.widget.popup;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlalia.core.R;
import com.fenlalia.core.base.BasePopupWindow;

public class CloseLockPopup extends BasePopupWindow {
    private ImageView imageview;
    private TextView ep_remind_text;
    
    public CloseLockPopup(Activity context) {
        super(context, R.layout.common_popup_close_lock);
        imageview = view.findViewById(R.id.imageview);
        ep_remind_text = view.findViewById(R.id.ep_remind_text);
        view.findViewById(R.id.ep_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
    
    /**
     * The String and CharSequence overloads both write the reminder text; the CharSequence one
     * keeps spans such as colours or styles.
     */
    public void setTime(String time) {
        ep_remind_text.setText(time);
    }
    
    public void setTime(CharSequence remindText) {
        ep_remind_text.setText(remindText);
    }
    
    public CloseLockPopup show(Activity activity) {
        showAtLocation(activity.findViewById(android.R.id.content));
        return this;
    }
    
    @Override
    public void show() {
        super.show();
    }
    
    @Override
    public void dismiss() {
        super.dismiss();
    }

    public void setOpen(boolean open) {
        if (open) {
            imageview.setBackgroundResource(R.mipmap.ep_ic_lock);
            startOpenLockAnim();
        } else {
            imageview.setBackgroundResource(R.mipmap.ep_ic_open);
            startDownLockAnim();
        }
    }
    
    private void startOpenLockAnim() {
        // AnimationUtils.loadAnimation returns a new Animation on each call, so every setOpen call
        // attaches its listener to a fresh instance. The context comes from the activity field
        // held by BasePopupWindow.
        Animation        animation = AnimationUtils.loadAnimation(activity, R.anim.ep_open_lock);
        imageview.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
        
            }
            
            @Override
            public void onAnimationEnd(Animation animation) {
                // restart to keep the animation looping
                imageview.startAnimation(animation);
            }
            
            @Override
            public void onAnimationRepeat(Animation animation) {
        
            }
        });
    }
    
    private void startDownLockAnim() {
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.ep_down_lock);
        imageview.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
        
            }
    
            @Override
            public void onAnimationEnd(Animation animation) {
                // This is the same restart as in the open animation: the listener hands the
                // finished animation back to the view, which gives an endless loop without a
                // repeat count.
                imageview.startAnimation(animation);
            }
    
            @Override
            public void onAnimationRepeat(Animation animation) {
        
            }
        });
    }
}
