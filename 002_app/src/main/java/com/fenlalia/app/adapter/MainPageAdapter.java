package com.fenlalia.app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.fenlalia.app.ui.fragment.CommunityFragment;
import com.fenlalia.app.ui.fragment.DeviceFragment;
import com.fenlalia.app.ui.fragment.DiscoverFragment;
import com.fenlalia.app.ui.fragment.MyFragment;

/**
 * The four main tabs in MainActivity's pager: 0 discover, 1 device, 2 community, 3 my.
 * <p>
 * getItem returns the same instance each time, the one the pager shows: MainActivity calls
 * getItem(3) and then works on the attached MyFragment's views.
 */
public class MainPageAdapter extends FragmentPagerAdapter {

    private static final int PAGE_COUNT = 4;

    private final Fragment[] fragments = new Fragment[PAGE_COUNT];

    public MainPageAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = fragments[position];
        if (fragment == null) {
            fragment = createFragment(position);
            fragments[position] = fragment;
        }
        return fragment;
    }

    /**
     * After the activity is recreated the pager gets back the fragments the manager restored, not
     * the ones getItem made; keeping the one actually shown keeps getItem in step with it.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments[position] = fragment;
        return fragment;
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    private Fragment createFragment(int position) {
        switch (position) {
            case 0:
                return new DiscoverFragment();
            case 1:
                return new DeviceFragment();
            case 2:
                return new CommunityFragment();
            default:
                return new MyFragment();
        }
    }
}
