/*
 * Wraps one inflated list row and caches its child views by id, so later binds skip findViewById.
 * get either inflates a new row and stores the helper in its tag, or recovers the helper from a
 * recycled row's tag. The setters look up a view through getView(int) and set its text, image or
 * click listener.
 */
package com.jalvotra.motherandbaby.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The row of a QuickAdapter: keeps the row's views found by id, for convert() to fill.
 */
public class BaseAdapterHelper {
    private final SparseArray<View> views = new SparseArray<View>();
    private final View convertView;

    private BaseAdapterHelper(Context context, ViewGroup parent, int layoutId) {
        convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // The tag is how get finds this helper again when the row is recycled, so any convertView
        // passed to get must have been built here.
        convertView.setTag(this);
    }

    static BaseAdapterHelper get(Context context, View convertView, ViewGroup parent, int layoutId) {
        if (convertView == null) {
            return new BaseAdapterHelper(context, parent, layoutId);
        }
        return (BaseAdapterHelper) convertView.getTag();
    }

    View getView() {
        return convertView;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            // An id with no view is cached as null, and because get returns null for it, the
            // lookup runs again on the next call.
            views.put(viewId, view);
        }
        return (V) view;
    }

    public void setText(int viewId, String value) {
        TextView view = getView(viewId);
        view.setText(value);
    }

    public void setImageResource(int viewId, int imageResId) {
        ImageView view = getView(viewId);
        view.setImageResource(imageResId);
    }

    public void setOnClickListener(int viewId, View.OnClickListener listener) {
        View view = getView(viewId);
        view.setOnClickListener(listener);
    }
}
