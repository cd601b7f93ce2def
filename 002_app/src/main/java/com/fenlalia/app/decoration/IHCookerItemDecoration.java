/*
 * Pulls grid items after the first two rows up into the row above and shifts alternate items
 * sideways, adding with += to whatever offsets are already set.
 */
package com.fenlalia.app.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fenlalia.app.utils.Utils;

public class IHCookerItemDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildAdapterPosition(view);
        // Positions 2 and 3 move up 33dp, and positions 4 and beyond move up 35dp; positions 0 and
        // 1 keep their top.
        if (position > 1 && position < 4){
            outRect.top += -Utils.dipToPx(view.getContext(), 33);
        }

        if (position > 3){
            outRect.top += -Utils.dipToPx(view.getContext(), 35);
        }

        // Even positions from 2 get left +5dp and right -11dp, odd positions from 3 get the
        // mirror, and 0 and 1 are not shifted sideways.
        if (position % 2 == 0 && position > 0) {
            outRect.left += Utils.dipToPx(view.getContext(), 5);
            outRect.right += -Utils.dipToPx(view.getContext(), 11);
        }else if (position > 2){
            outRect.left += -Utils.dipToPx(view.getContext(), 11);
            outRect.right += Utils.dipToPx(view.getContext(), 5);
        }
    }
}
