// Stand-in for the SwipeRecyclerView library (com.yanzhenjie.recyclerview.swipe), written from this project's callers.
package com.yanzhenjie.recyclerview.swipe;

import java.util.ArrayList;
import java.util.List;

/** The buttons of one side (left or right) of an item's swipe menu, in order. */
public class SwipeMenu {
    private final List<SwipeMenuItem> items = new ArrayList<>();

    SwipeMenu() {
    }

    public void addMenuItem(SwipeMenuItem item) {
        if (item != null) {
            items.add(item);
        }
    }

    List<SwipeMenuItem> getMenuItems() {
        return items;
    }

    boolean hasMenuItems() {
        return !items.isEmpty();
    }
}
