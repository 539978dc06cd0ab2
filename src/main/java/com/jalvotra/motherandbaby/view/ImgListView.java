package com.jalvotra.motherandbaby.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list of the paged screens (a footer row loads the next page); a plain ListView.
 */
public class ImgListView extends ListView {
    public ImgListView(Context context) {
        super(context);
    }

    public ImgListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
