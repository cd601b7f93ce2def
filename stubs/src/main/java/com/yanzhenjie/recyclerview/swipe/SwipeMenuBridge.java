// Stand-in for the SwipeRecyclerView library (com.yanzhenjie.recyclerview.swipe), written from this project's callers.
package com.yanzhenjie.recyclerview.swipe;

/** What a tapped menu button belongs to: the item's position in the caller's adapter, and its menu. */
public class SwipeMenuBridge {
    private final SwipeMenuLayout layout;
    private final int adapterPosition;

    SwipeMenuBridge(SwipeMenuLayout layout, int adapterPosition) {
        this.layout = layout;
        this.adapterPosition = adapterPosition;
    }

    public void closeMenu() {
        layout.smoothCloseMenu();
    }

    public int getAdapterPosition() {
        return adapterPosition;
    }
}
