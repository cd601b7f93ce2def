// Stand-in for the SwipeRecyclerView library (com.yanzhenjie.recyclerview.swipe), written from this project's callers.
package com.yanzhenjie.recyclerview.swipe;

/** Fills the left and right menus of each new item of the given view type. */
public interface SwipeMenuCreator {
    void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType);
}
