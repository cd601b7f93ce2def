/*
 * Shows a three-tab message screen. Selecting a tab swaps that tab's fragment into the content
 * panel and clears the tab's red dot. Each tab keeps its fragment as its tag, and the dot logic
 * picks the flag to read or clear by the tag's class: system, comment or like. The flags live in a
 * PushNotifyStateInfo that is read and saved through SPUtils, so a cleared dot stays cleared
 * across visits. updateNitify redraws every dot from those flags after tab setup, after each
 * selection, and on each notify broadcast that arrives while the activity is started.
 */
package com.fenlalia.app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlalia.app.R;
import com.fenlalia.app.bean.PushNotifyStateInfo;
import com.fenlalia.app.ui.fragment.CommentNewsFragment;
import com.fenlalia.app.ui.fragment.GoodMyOpusFragment;
import com.fenlalia.app.ui.fragment.SysNewsFragment;
import com.fenlalia.app.utils.Constants;
import com.fenlalia.app.utils.SPUtils;
import com.fenlalia.core.base.BaseActivity;
import com.fenlalia.core.base.BaseFragment;

public class NewsActivity extends BaseActivity implements View.OnClickListener {

    private TabLayout tabLayout;

    /**
     * Refreshes the dots when a "com.fenlalia.app.notify" broadcast arrives. It only receives between
     * onStart and onStop.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Constants.ACTION_NOTIFY.equals(action)) {
                updateNitify();
            }
        }
    };
    /**
     * Titles and fragments are parallel arrays: the title at index i labels the tab that holds
     * fragment i. The fragments are created once with the activity, and the same instance is
     * reused each time its tab is selected.
     */
    private int[] tabArr = {R.string.news_sys, R.string.news_comment, R.string.good};
    private Fragment[] fragArr = {new SysNewsFragment(), new CommentNewsFragment(),
            new GoodMyOpusFragment()};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);
        tabLayout = findViewById(R.id.tl_tab);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.news);
        initTab();
    }

    private void initTab() {
        // The listener is added before any tab because TabLayout selects the first tab added. That
        // selection runs onTabSelected, which shows the first fragment and clears its dot.
        tabLayout.addOnTabSelectedListener(onTabSelectedListener);
        for (int i = 0; i < tabArr.length; i++) {
            TabLayout.Tab tab = tabLayout.newTab();
            View view = LayoutInflater.from(this).inflate(R.layout.tab_item_custom, null);
            TextView tv = view.findViewById(R.id.tv);
            tv.setText(tabArr[i]);
            tv.setTextColor(getResources().getColor(R.color.color_1c1f1c));
            // The first tab starts in the selected style (16sp bold), matching what onTabSelected
            // applies; the others start in the unselected style (12sp normal).
            if (i == 0) {
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            } else {
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                tv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }
            // The tag is the only link from a tab to its fragment and to its dot flag.
            tab.setTag(fragArr[i]);
            tab.setCustomView(view);
            tabLayout.addTab(tab);
        }
        // Draws the dots once all tabs exist.
        updateNitify();
    }

    /**
     * Re-reads the flags from SPUtils on each call instead of caching them, so it reflects
     * whatever the selection listener last saved. Every tab built in initTab has the custom view
     * with the iv_read image that the loop looks up.
     */
    private void updateNitify() {
        int tabCount = tabLayout.getTabCount();
        PushNotifyStateInfo red = SPUtils.getInstance().getRed();
        for (int i = 0; i < tabCount; i++) {
            TabLayout.Tab tabAt = tabLayout.getTabAt(i);
            ImageView imageView =
                    ((ImageView) tabAt.getCustomView().findViewById(R.id.iv_read));
            Object tag = tabAt.getTag();
            if (tag instanceof SysNewsFragment) {
                showRedDot(imageView, red.sysMsgRed);
            } else if (tag instanceof CommentNewsFragment) {
                showRedDot(imageView, red.commentRed);
            } else if (tag instanceof GoodMyOpusFragment) {
                showRedDot(imageView, red.admireRed);
            }
        }
    }

    /**
     * Only the string "0" shows the dot; any other value, including null or the "1" written on
     * selection, hides it.
     */
    private void showRedDot(ImageView imageView, String state) {
        if ("0".equals(state)) {
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.ACTION_NOTIFY);
        // Registered in onStart and unregistered in onStop, so the pair stays balanced across each
        // start and stop.
        registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onClick(View v) {
        // Only the back view's id is handled; it closes the screen.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }

    TabLayout.OnTabSelectedListener onTabSelectedListener =
            new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    TextView tv = tab.getCustomView().findViewById(R.id.tv);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    BaseFragment fragment = (BaseFragment) tab.getTag();
                    getSupportFragmentManager().beginTransaction().replace(R.id.contentPanel,
                            fragment).commit();

                    // The flags are read fresh, the selected tab's flag is set to "1" and saved,
                    // then the dots are redrawn, so the dot on this tab disappears at once.
                    PushNotifyStateInfo red = SPUtils.getInstance().getRed();
                    if (tab.getTag() instanceof SysNewsFragment) {
                        red.sysMsgRed = "1";
                        SPUtils.getInstance().putRed(red);
                    } else if (tab.getTag() instanceof CommentNewsFragment) {
                        red.commentRed = "1";
                        SPUtils.getInstance().putRed(red);
                    } else if (tab.getTag() instanceof GoodMyOpusFragment) {
                        red.admireRed = "1";
                        SPUtils.getInstance().putRed(red);
                    }
                    updateNitify();
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    // Returns the tab to the unselected style so that only the selected tab looks
                    // bold.
                    TextView tv = tab.getCustomView().findViewById(R.id.tv);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    tv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                }

                // Tapping the tab already shown does nothing: there is no fragment replace and no
                // flag write.
                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            };
}
