/*
 * Sets per-item offsets so that neighbouring items overlap by 25dp at each inner edge, while the
 * first and last items get an outer margin computed from the screen width.
 */
package com.fenlalia.app.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;

import com.fenlalia.app.utils.Utils;

public class DiscoverItemDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildAdapterPosition(view);
        int count = parent.getAdapter().getItemCount();
        // negative offset lets neighbouring items overlap
        int space = -Utils.dipToPx(view.getContext(), 25);
        if (position != 0){
            outRect.left = space;
        }
        if (position != count - 1){
            outRect.right = space;
        }

        // first and last items get an outer margin that centres them on screen
        if (position == 0){
            DisplayMetrics metrics = view.getContext().getResources().getDisplayMetrics();
            int width = metrics.widthPixels;
            // Item width is 88.3% of the screen plus 32dp on each side. For example, with width
            // 1080 px and 32dp = 96 px, this gives 953 + 192 = 1145, so the margin is (1080 -
            // 1145) / 2 = -32. These blocks overwrite the outer edge after the overlap step, and a
            // single item gets both margins.
            int itemWidth = (int)(width * 0.883f) + Utils.dipToPx(view.getContext(), 32) * 2;
            outRect.left = (width - itemWidth) / 2;
        }

        if (position == count - 1){
            DisplayMetrics metrics = view.getContext().getResources().getDisplayMetrics();
            int width = metrics.widthPixels;
            int itemWidth = (int)(width * 0.883f) + Utils.dipToPx(view.getContext(), 32) * 2;
            outRect.right = (width - itemWidth) / 2;
        }
    }
}
