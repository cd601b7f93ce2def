// Stand-in for the SwipeRecyclerView library (com.yanzhenjie.recyclerview.swipe), written from this project's callers.
package com.yanzhenjie.recyclerview.swipe;

import android.view.View;

/** Called when an item (not a header or footer) is tapped; position is in the caller's adapter. */
public interface SwipeItemClickListener {
    void onItemClick(View itemView, int position);
}
