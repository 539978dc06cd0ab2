package com.jalvotra.motherandbaby.view.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons a row shows when swiped left, as the list's SwipeMenuCreator adds them.
 */
public class SwipeMenu {
    private final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

    SwipeMenu() {
    }

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }

    List<SwipeMenuItem> getMenuItems() {
        return items;
    }
}
