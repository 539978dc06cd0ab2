package com.jalvotra.motherandbaby.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The comment list inside a row of the friends' album: as tall as its rows, like MyListView.
 */
public class MyWrapListView extends MyListView {
    public MyWrapListView(Context context) {
        super(context);
    }

    public MyWrapListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
