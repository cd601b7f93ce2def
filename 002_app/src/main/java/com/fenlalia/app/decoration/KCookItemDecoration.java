/*
 * Gives the first two items 11dp of extra space below, and pulls every later item up 35dp while
 * shifting even and odd positions toward opposite sides.
 */
package com.fenlalia.app.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fenlalia.app.utils.Utils;

public class KCookItemDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildAdapterPosition(view);
        if (position <= 1) {
            outRect.bottom += Utils.dipToPx(view.getContext(), 11);
        }else {
            outRect.top += -Utils.dipToPx(view.getContext(), 35);
            // Even positions gain 5dp on the left and lose 11dp on the right; odd positions get
            // the mirror image.
            if (position % 2 == 0) {
                outRect.left += Utils.dipToPx(view.getContext(), 5);
                outRect.right += -Utils.dipToPx(view.getContext(), 11);
            }else {
                outRect.left += -Utils.dipToPx(view.getContext(), 11);
                outRect.right += Utils.dipToPx(view.getContext(), 5);
            }
        }
    }
}
