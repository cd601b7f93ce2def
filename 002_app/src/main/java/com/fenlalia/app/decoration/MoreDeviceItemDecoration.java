package com.fenlalia.app.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fenlalia.app.utils.Utils;

/**
 * Spacing of a horizontal list (the products under "more"): an outer margin before the first and
 * after the last item, and a gap between items.
 */
public class MoreDeviceItemDecoration extends RecyclerView.ItemDecoration {

    private final float edgeDp;
    private final float gapDp;

    public MoreDeviceItemDecoration() {
        this(20, 10);
    }

    protected MoreDeviceItemDecoration(float edgeDp, float gapDp) {
        this.edgeDp = edgeDp;
        this.gapDp = gapDp;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildAdapterPosition(view);
        int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        outRect.left = Utils.dipToPx(view.getContext(), position == 0 ? edgeDp : gapDp);
        if (position == count - 1) {
            outRect.right = Utils.dipToPx(view.getContext(), edgeDp);
        }
    }
}
