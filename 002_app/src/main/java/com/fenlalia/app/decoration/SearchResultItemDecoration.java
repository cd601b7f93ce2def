/*
 * Gives each item a 20dp bottom gap, and the first two items a 20dp top gap. Even items get 20dp
 * on the left and 7dp on the right, odd items the reverse, so there is a wide outer gap and a
 * narrow one between neighbours.
 */
package com.fenlalia.app.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fenlalia.app.utils.Utils;

public class SearchResultItemDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        int position = parent.getChildAdapterPosition(view);

        outRect.bottom = Utils.dipToPx(view.getContext(), 20);

        // Integer division makes position / 2 zero only for positions 0 and 1, so only the first
        // pair gets the top gap.
        if (position / 2 == 0){
            outRect.top = Utils.dipToPx(view.getContext(), 20);
        }
        if (position % 2 == 0){
            outRect.left = Utils.dipToPx(view.getContext(), 20);
            outRect.right = Utils.dipToPx(view.getContext(), 7);
        }else {
            outRect.left = Utils.dipToPx(view.getContext(), 7);
            outRect.right = Utils.dipToPx(view.getContext(), 20);
        }
    }
}
