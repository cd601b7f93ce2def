/*
 * Gives CommunityFragment's pager its two fragments by position.
 */
package com.fenlalia.app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.fenlalia.app.ui.fragment.ActionFragment;
import com.fenlalia.app.ui.fragment.PersonFragment;

/**
 * The two pages of CommunityFragment: 0 activities, 1 people.
 */
public class CommunityPageAdapter extends FragmentPagerAdapter {

    public CommunityPageAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter asks only when its manager holds no fragment for the position, so
        // each call builds a new one; any position but 0 gives the people page.
        if (position == 0) {
            return new ActionFragment();
        }
        return new PersonFragment();
    }

    @Override
    public int getCount() {
        return 2;
    }
}
