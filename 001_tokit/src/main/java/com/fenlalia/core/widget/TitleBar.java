/*
 * Title bar with a back button, a title and optional add and menu buttons. The constructor reads
 * the styled attributes into fields and recycles the array, then inflates the layout into itself,
 * binds the child views and applies those values; the setters return this so calls can chain.
 */
package com.fenlalia.core.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlalia.core.R;

public class TitleBar extends LinearLayout {
    private ImageView iv_bar_back;
    private TextView tv_bar_title;
    private ImageView iv_bar_add;
    private ImageView iv_bar_menu;
    private Context mContext;
    private String title;
    private int titleSize;
    private int titleColor;
    private Drawable background;
    private int navAddVisibility;
    private int navMenuVisibility;
    private int backResouce;
    private View inflate;

    /**
     * Only attribute-taking constructors exist, so the bar is always built with an AttributeSet.
     */
    public TitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        Resources res = context.getResources();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitleBar, defStyle, 0);
        // Null when the attribute is absent, in which case setBackground later clears the
        // background.
        background = a.getDrawable(R.styleable.TitleBar_android_background);
        title = a.getString(R.styleable.TitleBar_title);
        titleColor = a.getColor(R.styleable.TitleBar_titleColor, res.getColor(R.color.color_1c1f1c));
        // The default is the font_size_60 dimension in pixels; applyDimension with COMPLEX_UNIT_PX
        // returns it unchanged, and setTitleSize applies it in pixels too.
        titleSize = (int) a.getDimension(R.styleable.TitleBar_titleSize, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.font_size_60), res.getDisplayMetrics()));
        // Visibility values use the View constants; both buttons default to GONE.
        navAddVisibility = a.getInt(R.styleable.TitleBar_addVisibility, GONE);
        navMenuVisibility = a.getInt(R.styleable.TitleBar_menuVisibility, GONE);
        backResouce = a.getResourceId(R.styleable.TitleBar_backResouce, R.mipmap.ic_nav_back);
        a.recycle();

        // Must come after the attribute reads, since initView applies those fields to the inflated
        // views.
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflate = inflater.inflate(R.layout.common_title_bar2, this, true);
        iv_bar_back = $(R.id.iv_back);
        tv_bar_title = $(R.id.tv_title);
        iv_bar_add = $(R.id.iv_add);
        iv_bar_menu = $(R.id.iv_menu);
        setTitle(title);
        setTitleSize(titleSize);
        tv_bar_title.setTextColor(titleColor);
        setBackground(background);
        iv_bar_back.setBackgroundResource(backResouce);
        setAddVisibility(navAddVisibility, navMenuVisibility);
    }

    public ImageView getBarMenu() {
        return iv_bar_menu;
    }

    public TitleBar setTitle(String text) {
        tv_bar_title.setText(text);
        return this;
    }

    public TitleBar setTitle(int format) {
        tv_bar_title.setText(format);
        return this;
    }

    public TitleBar setTitleSize(int size) {
        tv_bar_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        return this;
    }

    /**
     * Takes a colour resource id, unlike the titleColor attribute, which is already a colour
     * value.
     */
    public TitleBar setTitleColor(int color) {
        tv_bar_title.setTextColor(mContext.getResources().getColor(color));
        return this;
    }

    public TitleBar setBackTouch(OnClickListener listener) {
        iv_bar_back.setOnClickListener(listener);
        return this;
    }

    /**
     * One listener serves all three buttons, so it must tell them apart by the clicked view's id.
     */
    public TitleBar setOnClick(OnClickListener listener) {
        iv_bar_back.setOnClickListener(listener);
        iv_bar_add.setOnClickListener(listener);
        iv_bar_menu.setOnClickListener(listener);
        return this;
    }

    /**
     * Sets the visibility of the add and menu buttons.
     *
     * @param add_re  visibility of the add button
     * @param menu_re visibility of the menu button
     * @return TitleBar
     */
    public TitleBar setAddVisibility(int add_re, int menu_re) {
        // Each button's visibility is changed only when it differs from the requested value.
        if (iv_bar_add.getVisibility() != add_re) {
            iv_bar_add.setVisibility(add_re);
        }
        if (iv_bar_menu.getVisibility() != menu_re) {
            iv_bar_menu.setVisibility(menu_re);
        }
        return this;
    }

    /**
     * Unchecked cast to the assigned type; a mismatch throws ClassCastException at the call site.
     */
    private <T extends View> T $(int viewId) {
        return (T) inflate.findViewById(viewId);
    }
}
