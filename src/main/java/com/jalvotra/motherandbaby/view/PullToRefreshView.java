/*
 * LinearLayout that adds pull gestures to its first child. After inflation it inserts a header
 * hidden above the top edge and a footer after the content, then brings them into sight by
 * scrolling the whole layout. onInterceptTouchEvent takes over a vertical drag only when the inner
 * list cannot scroll further that way, and onTouchEvent then tracks the drag; on release it either
 * starts a refresh or springs back. state holds the one gesture in progress, and while it is
 * REFRESHING no new pull starts until a complete call resets it.
 */
package com.jalvotra.motherandbaby.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalvotra.motherandbaby.R;

/**
 * 下拉刷新、上拉加载: a vertical layout holding a header, the list or scroll view given in the layout,
 * and a footer. Pulling down when the list is at its top calls OnHeaderRefreshListener, pulling up
 * when it is at its bottom calls OnFooterRefreshListener; the caller ends each with its
 * onHeaderRefreshComplete / onFooterRefreshComplete.
 */
public class PullToRefreshView extends LinearLayout {
    /**
     * IDLE accepts a new pull, PULL_DOWN and PULL_UP follow the finger, and REFRESHING waits for
     * the caller's complete call.
     */
    private static final int IDLE = 0, PULL_DOWN = 1, PULL_UP = 2, REFRESHING = 3;

    private final int barHeight;
    private final int touchSlop;
    private View header, footer, content;
    private ProgressBar headerProgress, footerProgress;
    private TextView headerText, headerUpdated, footerText;
    private int state = IDLE;
    private float downY;
    private boolean footerEnable = true;
    private OnHeaderRefreshListener headerListener;
    private OnFooterRefreshListener footerListener;

    public PullToRefreshView(Context context) {
        this(context, null);
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // 60 dp in pixels, for example 180 at density 3; it is both the bar height and the
        // distance a release must reach to trigger.
        barHeight = (int) (60 * getResources().getDisplayMetrics().density);
        // Drags shorter than the system slop stay with the child, so taps and small jitters still
        // reach the list.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Read before the header is inserted, so index 0 is still the layout's own first child.
        content = getChildAt(0);
        header = LayoutInflater.from(getContext()).inflate(R.layout.refresh_header, this, false);
        footer = LayoutInflater.from(getContext()).inflate(R.layout.refresh_footer, this, false);
        headerProgress = (ProgressBar) header.findViewById(R.id.pull_to_refresh_progress);
        headerText = (TextView) header.findViewById(R.id.pull_to_refresh_text);
        headerUpdated = (TextView) header.findViewById(R.id.pull_to_refresh_updated_at);
        footerProgress = (ProgressBar) footer.findViewById(R.id.pull_to_load_progress);
        footerText = (TextView) footer.findViewById(R.id.pull_to_load_text);
        // the header sits above the top edge and the footer below the bottom edge; pulling scrolls them in
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, barHeight);
        // The negative margin equal to the height moves the header out of view; scrolling by
        // -barHeight brings it fully in.
        lp.topMargin = -barHeight;
        addView(header, 0, lp);
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, barHeight));
        // Applies a setFooterViewEnable call made before inflation.
        footer.setVisibility(footerEnable ? VISIBLE : GONE);
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
        headerListener = listener;
    }

    public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
        footerListener = listener;
    }

    public void setFooterViewEnable(boolean enable) {
        footerEnable = enable;
        // footer is null until inflation; the flag alone is then kept and applied in
        // onFinishInflate.
        if (footer != null) {
            footer.setVisibility(enable ? VISIBLE : GONE);
        }
    }

    /** Sets the "最近更新" line of the header. */
    public void modifyUpdated(String lastUpdated) {
        // headerUpdated exists only after inflation, so this must not be called earlier.
        headerUpdated.setText(lastUpdated);
        headerUpdated.setVisibility(VISIBLE);
    }

    public void onHeaderRefreshComplete(String lastUpdated) {
        modifyUpdated(lastUpdated);
        // Scrolls back and returns state to IDLE; until this runs, a REFRESHING view ignores new
        // pulls.
        reset();
    }

    public void onFooterRefreshComplete() {
        reset();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            // Raw screen Y, so the start point stays valid while the layout itself is scrolled.
            downY = e.getRawY();
        } else if (e.getAction() == MotionEvent.ACTION_MOVE && state == IDLE) {
            // Returning true takes the rest of the gesture from the child, which gets
            // ACTION_CANCEL; later events go to onTouchEvent.
            return startPull(e.getRawY() - downY);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Half the finger travel, so the bar moves at half speed: a 300 px drag gives 150.
        float pulled = (e.getRawY() - downY) / 2;
        switch (e.getAction()) {
        case MotionEvent.ACTION_DOWN:
            downY = e.getRawY();
            break;
        case MotionEvent.ACTION_MOVE:
            if (state == IDLE) {
                // Needed when the child did not take the down event, since interception is then
                // skipped for this gesture.
                startPull(e.getRawY() - downY);
            }
            if (state == PULL_DOWN) {
                // Clamped to 0..2*barHeight, and negative to move content down; with barHeight
                // 180, a pull of 150 still shows the pull text and one of 180 shows the release
                // text.
                scrollTo(0, -(int) Math.min(2 * barHeight, Math.max(0, pulled)));
                headerText.setText(pulled >= barHeight ? "松开后刷新" : "下拉刷新");
            } else if (state == PULL_UP) {
                scrollTo(0, (int) Math.min(2 * barHeight, Math.max(0, -pulled)));
                footerText.setText(-pulled >= barHeight ? "松开后加载" : "上拉加载更多");
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // A release past one bar height commits, and the view parks with exactly the header
            // showing.
            if (state == PULL_DOWN && pulled >= barHeight) {
                state = REFRESHING;
                scrollTo(0, -barHeight);
                headerText.setText("正在刷新...");
                headerProgress.setVisibility(VISIBLE);
                // Not null here, because startPull only enters PULL_DOWN when a header listener is
                // set.
                headerListener.onHeaderRefresh(this);
            } else if (state == PULL_UP && -pulled >= barHeight) {
                state = REFRESHING;
                scrollTo(0, barHeight);
                footerText.setText("正在加载...");
                footerProgress.setVisibility(VISIBLE);
                // Likewise non-null, since PULL_UP requires a footer listener.
                footerListener.onFooterRefresh(this);
            } else if (state != REFRESHING) {
                reset();
            }
            break;
        }
        // Always consumes, so the events of the gesture keep arriving here until it ends.
        return true;
    }

    private boolean startPull(float dy) {
        // Down needs the list at its top (cannot scroll -1); up also needs the footer enabled and
        // the list at its bottom. With slop 24, a 30 px downward move at the top gives PULL_DOWN,
        // and a 20 px one stays IDLE.
        if (dy > touchSlop && headerListener != null && !canScroll(-1)) {
            state = PULL_DOWN;
        } else if (dy < -touchSlop && footerEnable && footerListener != null && !canScroll(1)) {
            state = PULL_UP;
        }
        return state != IDLE;
    }

    private void reset() {
        state = IDLE;
        // Scrolling back to 0 hides the header and footer again.
        scrollTo(0, 0);
        headerText.setText("下拉刷新");
        headerProgress.setVisibility(GONE);
        footerText.setText("上拉加载更多");
        footerProgress.setVisibility(GONE);
    }

    /** Whether the list (or scroll view) inside can still scroll up (-1) or down (1). */
    private boolean canScroll(int direction) {
        View target = scrollTarget(content);
        if (target instanceof AbsListView) {
            // Lists answer through canScrollList; other views use canScrollVertically, and a null
            // target counts as unable to scroll.
            return ((AbsListView) target).canScrollList(direction);
        }
        return target != null && target.canScrollVertically(direction);
    }

    private static View scrollTarget(View view) {
        // Descends through plain containers; a list or scroll view is returned as it is, without
        // looking inside.
        if (view instanceof ViewGroup && !(view instanceof AbsListView || view instanceof ScrollView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = scrollTarget(group.getChildAt(i));
                // Invisible branches are skipped, so a hidden list is not chosen; if none is found
                // the container itself is returned.
                if (group.getChildAt(i).getVisibility() == VISIBLE
                        && (found instanceof AbsListView || found instanceof ScrollView)) {
                    return found;
                }
            }
        }
        return view;
    }

    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(PullToRefreshView view);
    }

    public interface OnFooterRefreshListener {
        void onFooterRefresh(PullToRefreshView view);
    }
}
