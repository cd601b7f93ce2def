/*
 * Supplies one pager page per product group. The home fragment class is chosen from each
 * ProductInfo's proGroupType, and proGroupName gives the page title. setData replaces the list and
 * notifies the pager. Because this extends FragmentStatePagerAdapter, pages are built through
 * getItem when the pager needs them.
 */
package com.fenlalia.app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.fenlalia.app.bean.ProductInfo;
import com.fenlalia.app.ui.fragment.IHCookerHomeFragment;
import com.fenlalia.app.ui.fragment.KCookerHomeFragment;
import com.fenlalia.app.ui.fragment.NullCookHomeFragment;
import com.fenlalia.app.ui.fragment.OvenHomeFragment;
import com.fenlalia.app.ui.fragment.SKCookerHomeFragment;
import com.fenlalia.app.ui.fragment.SOvenHomeFragment;
import com.fenlalia.app.ui.fragment.epcooker.EPCHomeFragment;

import java.util.ArrayList;
import java.util.List;

public class DevicePageAdapter extends FragmentStatePagerAdapter {
    private List<ProductInfo> data = new ArrayList<>();


    public DevicePageAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * A null list is ignored and the previous pages stay.
     */
    public void setData(List<ProductInfo> data) {
        if (data != null) {
            this.data = data;
            notifyDataSetChanged();
        }
    }

    @Override
    public Fragment getItem(int position) {
        // Builds a new fragment on each call; the pager decides when getItem runs.
        return createFragment(data.get(position).proGroupType);
    }

    /**
     * Returns the title text for a tab; an index outside the list throws.
     */
    public String getItemTitle(int index) {
        return data.get(index).proGroupName;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    // Maps the product group type to its home page fragment
    private Fragment createFragment(String proGroupType) {
        Fragment fragment = null;
        // String.valueOf turns a null type into "null", so a null value cannot throw here and
        // falls to the default page. trim lets values with spaces, such as " 2", still match.
        switch (String.valueOf(proGroupType).trim()) {
            case "0"://IH
                fragment = new IHCookerHomeFragment();
                break;
            case "1"://K
                fragment = new KCookerHomeFragment();
                break;
            case "2"://烤箱
                fragment = new OvenHomeFragment();
                break;
            case "3"://蒸烤炸一体锅
                fragment = new SKCookerHomeFragment();
                break;
            case "4": //蒸烤一体
                fragment = new SOvenHomeFragment();
                break;
            case "5"://饭煲
                fragment = new EPCHomeFragment();
                break;
            // Any group type not listed above gets the empty home page.
            default:
                fragment = new NullCookHomeFragment();
                break;
        }
        return fragment;
    }
}
