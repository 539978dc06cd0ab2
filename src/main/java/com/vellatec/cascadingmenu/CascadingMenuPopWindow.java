/*
 * Shows a CascadingMenuView of areas in a popup that spans the full width and wraps its content
 * height. The constructor stores the context and areas before init builds the view, so the list
 * must be known at construction. An inner listener forwards each selected Area to the caller's
 * listener and then dismisses the popup.
 */
package com.vellatec.cascadingmenu;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.vellatec.cascadingmenu.interfaces.CascadingMenuViewOnSelectListener;
import com.vellatec.model.Area;

import java.util.ArrayList;

public class CascadingMenuPopWindow extends PopupWindow {
    private Context context;
    private ArrayList<Area> areas = null;
    private CascadingMenuView cascadingMenuView;
    private CascadingMenuViewOnSelectListener menuViewOnSelectListener;

    public CascadingMenuPopWindow(Context context, ArrayList<Area> areas) {
        super(context);
        this.context = context;
        this.areas = areas;
        init();
    }

    /**
     * Only replaces the stored field. The view built in init keeps the list it was given unless
     * init runs again.
     */
    public void setMenuItems(ArrayList<Area> areas) {
        this.areas = areas;
    }

    public void setMenuViewOnSelectListener(CascadingMenuViewOnSelectListener menuViewOnSelectListener) {
        this.menuViewOnSelectListener = menuViewOnSelectListener;

    }
    public void init() {
        cascadingMenuView = new CascadingMenuView(context, areas);
        setContentView(cascadingMenuView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        cascadingMenuView.setCascadingMenuViewOnSelectListener(new MCascadingMenuViewOnSelectListener());
    }


    class MCascadingMenuViewOnSelectListener implements CascadingMenuViewOnSelectListener {

        @Override
        public void getValue(Area menuItem) {
            // With no outer listener set, a selection is not forwarded and the popup stays open.
            if (menuViewOnSelectListener != null) {
                menuViewOnSelectListener.getValue(menuItem);
                dismiss();
            }
        }
    }

}
