/*
 * Shows devices on two fragment pages in a ViewPager, with a tab strip built from custom tab
 * views. initTab binds the TabLayout to the pager and lets the adapter create the two tabs. It
 * then styles each tab and tags it with a fragment instance whose type identifies the tab. A flag
 * stored through SPUtils drives a red dot on the MyShareMsgDevicesFragment tab. Selecting that tab
 * clears the flag and redraws the dot. The tab listener switches the text between a 16sp bold
 * selected style and a 12sp normal one.
 */
package com.fenlalia.app.ui;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlalia.app.R;
import com.fenlalia.app.ui.fragment.MyOwnDevicesFragment;
import com.fenlalia.app.ui.fragment.MyShareMsgDevicesFragment;
import com.fenlalia.app.utils.SPUtils;
import com.fenlalia.core.base.BaseActivity;

/**
 * 我的设备
 * */
public class MyDevicesActivity extends BaseActivity implements View.OnClickListener{

    TabLayout tabLayout;
    ViewPager viewPager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_devices);
        upScreen("/设备页","设备","");
        tabLayout = (TabLayout) findViewById(R.id.tab_device_list);
        viewPager = (ViewPager) findViewById(R.id.vp_content);
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText("我的设备");
        initTab();
    }



    private void initTab(){
        // Bound before the adapter is set; setting the adapter then makes the TabLayout create one
        // tab per page, so getTabAt(0) and getTabAt(1) exist below.
        tabLayout.setupWithViewPager(viewPager);
        Adapter adapter = new Adapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);

        TabLayout.Tab tabAt0 = tabLayout.getTabAt(0);
        View view0 = LayoutInflater.from(getContext()).inflate(R.layout.tab_item_custom,null);
        TextView tv0 = view0.findViewById(R.id.tv);
        tv0.setText("共享");
        tv0.setTextColor(getResources().getColor(R.color.color_1c1f1c));
        // Tab 0 gets the selected style by hand because the pager opens on page 0 and the listener
        // is added only after this setup, so no selection event styles it.
        tv0.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
        tv0.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        // This tagged fragment is never shown, since the pager shows fragments from Adapter. The
        // tag only lets updateNitify and the listener tell the tabs apart by type.
        tabAt0.setTag(new MyOwnDevicesFragment());
        tabAt0.setCustomView(view0);

        View view1 = LayoutInflater.from(getContext()).inflate(R.layout.tab_item_custom,null);
        TabLayout.Tab tabAt1 = tabLayout.getTabAt(1);
        TextView tv1 = view1.findViewById(R.id.tv);
        tv1.setText("接受");
        tv1.setTextColor(getResources().getColor(R.color.color_1c1f1c));
        tv1.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
        tv1.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        tabAt1.setTag(new MyShareMsgDevicesFragment());
        tabAt1.setCustomView(view1);

        // Added after the manual styling, so the initial selection does not pass through it.
        tabLayout.addOnTabSelectedListener(onTabSelectedListener);
        updateNitify();
    }

    private void updateNitify(){
        int tabCount = tabLayout.getTabCount();
        // Only the tab tagged with MyShareMsgDevicesFragment has its dot toggled; the other tab's
        // dot keeps its layout visibility.
        for(int i = 0 ; i < tabCount;i++){
            TabLayout.Tab tabAt = tabLayout.getTabAt(i);
            View customView = tabAt.getCustomView();
            ImageView imageView = (ImageView) customView.findViewById(R.id.iv_read);
            Object tag = tabAt.getTag();
            if(tag instanceof MyShareMsgDevicesFragment){
                if(SPUtils.getInstance().getDeviceShareRed()){
                    imageView.setVisibility(View.VISIBLE);
                }else{
                    imageView.setVisibility(View.GONE);
                }
            }
        }
    }

    TabLayout.OnTabSelectedListener onTabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            View customView = tab.getCustomView();
            TextView tv = customView.findViewById(R.id.tv);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
            tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            Object tag = tab.getTag();
            // Opening this tab counts as reading it: the flag is stored as false and the dot is
            // hidden at once.
            if(tag instanceof MyShareMsgDevicesFragment){
                SPUtils.getInstance().putDeviceShareRed(false);
                updateNitify();
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            View customView = tab.getCustomView();
            TextView tv = customView.findViewById(R.id.tv);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
            tv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
        }
    }

    class Adapter extends FragmentStatePagerAdapter{

        public Adapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position){
                case 0:
                    fragment = new MyOwnDevicesFragment();
                    break;
                case 1:
                    fragment = new MyShareMsgDevicesFragment();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Must match the two cases in getItem; any other position would return null.
            return 2;
        }
    }
}
