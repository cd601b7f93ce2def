package com.fenlalia.app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.fenlalia.app.ui.fragment.CollectFragment;
import com.fenlalia.app.ui.fragment.CookHistoryFragment;
import com.fenlalia.app.ui.fragment.OpusFragment;

/**
 * The three pages under MyFragment's tabs, in the order of its titles: 0 cooking history,
 * 1 collected recipes, 2 my works.
 */
public class MyPageAdapter extends FragmentPagerAdapter {

    public MyPageAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new CookHistoryFragment();
            case 1:
                return new CollectFragment();
            default:
                return new OpusFragment();
        }
    }

    @Override
    public int getCount() {
        return 3;
    }
}
