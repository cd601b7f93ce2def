package tokit.epcooker.adapter;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The custom cook picker's pages: one list view per step, as many as the steps reached so far.
 */
public class CustomerCookPagerAdapter extends PagerAdapter {
    private final List<RecyclerView> mPages = new ArrayList<>();

    /**
     * Copies the page list (the caller keeps rebuilding its own) and refreshes the pager.
     */
    public void setData(List<RecyclerView> pages) {
        mPages.clear();
        if (pages != null) {
            mPages.addAll(pages);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mPages.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View page = mPages.get(position);
        if (page.getParent() instanceof ViewGroup) {
            ((ViewGroup) page.getParent()).removeView(page);
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    /**
     * Pages are rebuilt and can drop off the end, so every page is placed again on a refresh.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
