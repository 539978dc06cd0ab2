/*
 * RelativeLayout that switches between the children it was inflated with and one of three status
 * views. The children present after inflation count as the content; each status view is created on
 * its first request and then added on top, centered. Every show call goes through one private
 * method, which makes either the content or exactly one status view visible and hides the rest.
 * The retry listener is read at click time, so it can be set before or after the status views
 * exist.
 */
package com.jalvotra.motherandbaby.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 状态页面: shows its children from the layout (the content), or in their place a loading, an
 * empty or an error view. Clicking the empty or the error view calls the retry listener.
 */
public class MultipleStatusView extends RelativeLayout {
    private final List<View> contentViews = new ArrayList<View>();
    private View loadingView, emptyView, errorView;
    private OnClickListener onRetryClickListener;

    public MultipleStatusView(Context context) {
        super(context);
    }

    public MultipleStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            // Runs once after inflation, before any status view is added, so the list holds only
            // the layout's own children; views added later in code are not part of the content.
            contentViews.add(getChildAt(i));
        }
    }

    public void setOnRetryClickListener(OnClickListener listener) {
        onRetryClickListener = listener;
    }

    public void showLoading() {
        if (loadingView == null) {
            // Created on first use and reused afterwards, so repeated calls add no extra views.
            loadingView = addStatus(new ProgressBar(getContext()));
        }
        show(loadingView);
    }

    public void showEmpty() {
        if (emptyView == null) {
            // The empty and error views are both clickable text, so either one triggers retry.
            emptyView = addStatus(retryText("暂无数据"));
        }
        show(emptyView);
    }

    public void showError() {
        if (errorView == null) {
            errorView = addStatus(retryText("加载失败，点击重试"));
        }
        show(errorView);
    }

    public void showContent() {
        show(null);
    }

    /** Shows the given status view, or the content when it is null, and hides the rest. */
    private void show(View status) {
        for (View view : contentViews) {
            // Content children are visible only when no status is requested.
            view.setVisibility(status == null ? VISIBLE : GONE);
        }
        // Status views never created are null and skipped; for example, showEmpty after
        // showLoading hides the progress bar and the content and shows the empty text.
        for (View view : new View[] {loadingView, emptyView, errorView}) {
            if (view != null) {
                view.setVisibility(view == status ? VISIBLE : GONE);
            }
        }
    }

    private View addStatus(View view) {
        // Sized to its content and centered over the hidden content.
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_IN_PARENT);
        addView(view, lp);
        return view;
    }

    private TextView retryText(String text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextColor(0xFF333333);
        view.setPadding(40, 40, 40, 40);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looked up at click time; with no listener set the click does nothing.
                if (onRetryClickListener != null) {
                    onRetryClickListener.onClick(v);
                }
            }
        });
        return view;
    }
}
