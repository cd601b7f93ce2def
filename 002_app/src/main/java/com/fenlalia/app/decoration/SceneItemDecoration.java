package com.fenlalia.app.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fenlalia.app.utils.Utils;

/**
 * Spacing of the two-column grid of scenes under "more": 20dp at the outer sides, a 10dp gap
 * between the columns, 10dp under each row.
 */
public class SceneItemDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildAdapterPosition(view);
        int outer = Utils.dipToPx(view.getContext(), 20);
        int inner = Utils.dipToPx(view.getContext(), 5);
        boolean leftColumn = position % 2 == 0;
        outRect.left = leftColumn ? outer : inner;
        outRect.right = leftColumn ? inner : outer;
        outRect.bottom = Utils.dipToPx(view.getContext(), 10);
    }
}
