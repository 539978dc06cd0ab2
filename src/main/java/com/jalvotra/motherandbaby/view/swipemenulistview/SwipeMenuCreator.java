/*
 * Single-method hook through which an implementer receives the SwipeMenu passed to create.
 */
package com.jalvotra.motherandbaby.view.swipemenulistview;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
