/*
 * Builds one search-result page per product for a pager and hands each SearchResultFragment its
 * product and the shared search text. Created fragments are cached by position, so repeated
 * getItem calls for the same position return the same instance.
 */
package com.fenlalia.app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.fenlalia.app.bean.ProductInfo;
import com.fenlalia.app.ui.fragment.SearchResultFragment;

import java.util.HashMap;
import java.util.List;

public class SearchResultPageAdapter extends FragmentStatePagerAdapter {

    private List<ProductInfo> productList;

    private String searchName;



    /**
     * Position-to-fragment cache. Entries are never removed, so a cached instance lives as long as
     * this adapter.
     */
    private HashMap<Integer, SearchResultFragment> mFragmentHashMap = new HashMap<>();

    public SearchResultPageAdapter(FragmentManager fm, List<ProductInfo> productList, String searchName) {
        super(fm);
        this.productList = productList;
        this.searchName = searchName;
    }

    @Override
    public Fragment getItem(int position) {
        return createFragment(position);
    }

    @Override
    public int getCount() {
        // One page per product, read live from the list given at construction.
        return productList.size();
    }


    private Fragment createFragment(int pos) {
        SearchResultFragment searchResultFragment = mFragmentHashMap.get(pos);
        // On a cache miss the fragment is configured before it is stored. For example, position 2
        // gets productList.get(2) together with the search name.
        if (searchResultFragment == null) {
            searchResultFragment = new SearchResultFragment();
            searchResultFragment.setProductInfo(productList.get(pos));
            searchResultFragment.setSearchName(searchName);
            mFragmentHashMap.put(pos, searchResultFragment);
        }
        return searchResultFragment;
    }

}
