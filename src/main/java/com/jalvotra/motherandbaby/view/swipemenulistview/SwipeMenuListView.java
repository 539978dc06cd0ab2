/*
 * Wraps any ListAdapter so that each row becomes a MenuRow whose buttons sit just past its right
 * edge. Touches are intercepted in dispatchTouchEvent, where a mostly horizontal drag scrolls the
 * touched row left to reveal the buttons. A row's menu is built once, through the
 * SwipeMenuCreator, when its MenuRow is created, and it is kept when the list recycles the row, so
 * setMenuCreator belongs before the adapter fills the list. Shared fields track the row under the
 * finger, the drag start and the single row left open. A touch on another row, a button click or a
 * rebind of the open row closes it.
 */
package com.jalvotra.motherandbaby.view.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

/**
 * A ListView whose rows slide left to show the buttons the SwipeMenuCreator gives them; a click on
 * a button calls OnMenuItemClickListener with the row's position, its menu and the button's index.
 * Each row is a MenuRow holding the adapter's view (child 0) and the buttons (child 1).
 */
public class SwipeMenuListView extends ListView {
    /**
     * Minimum horizontal travel in pixels before a move counts as a swipe.
     */
    private final int touchSlop;
    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    /**
     * Touch-down point, used for both the horizontal and the vertical distance of every later
     * move.
     */
    private float downX, downY;
    /**
     * The touched row's scroll offset at touch-down, so a drag on an already open row continues
     * from its open position.
     */
    private int startScroll;
    /**
     * Set once a gesture has become a swipe; from then on, moves and the release are consumed
     * here.
     */
    private boolean swiping;
    /**
     * touchedRow is the MenuRow under the finger at touch-down, or null for headers, footers and
     * empty space; openRow is the one row left showing its menu, or null.
     */
    private MenuRow touchedRow, openRow;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        onMenuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Every non-null adapter is wrapped, so the views the list receives are MenuRows; null is
        // passed through so the list can be cleared.
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downX = ev.getX();
            downY = ev.getY();
            swiping = false;
            // pointToPosition gives an adapter position, so subtracting the first visible position
            // gives the child index; e.g. first visible 5 and a finger on position 7 gives child
            // 2. A touch on no row yields -1, an index for which getChildAt returns null.
            View child = getChildAt(pointToPosition((int) downX, (int) downY) - getFirstVisiblePosition());
            // A view that is not a MenuRow leaves touchedRow null, so no swipe can start on it.
            touchedRow = child instanceof MenuRow ? (MenuRow) child : null;
            // A touch anywhere except the open row snaps that row shut at once, without animation;
            // a touch on the open row keeps it open so it can be dragged back.
            if (openRow != null && openRow != touchedRow) {
                openRow.scrollTo(0, 0);
                openRow = null;
            }
            startScroll = touchedRow == null ? 0 : touchedRow.getScrollX();
            break;
        case MotionEvent.ACTION_MOVE:
            float dx = ev.getX() - downX;
            // A swipe starts only when horizontal travel passes the touch slop and exceeds
            // vertical travel, so a diagonal tie goes to list scrolling. Example: slop 16, dx -30,
            // dy 10 starts a swipe.
            if (!swiping && touchedRow != null && Math.abs(dx) > touchSlop
                    && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                swiping = true;
                // the list and the row's views stop handling this touch (no press, no item click)
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.dispatchTouchEvent(cancel);
                cancel.recycle();
            }
            if (swiping) {
                // Dragging left (negative dx) raises the scroll offset, which is clamped to
                // 0..menuWidth so the row neither slides right nor past its last button. Example:
                // menu 200, startScroll 0, dx -250 gives 250, clamped to 200.
                int x = (int) (startScroll - dx);
                touchedRow.scrollTo(Math.max(0, Math.min(touchedRow.menuWidth(), x)), 0);
                // The move is consumed so the list does not scroll while the row is dragged.
                return true;
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (swiping) {
                swiping = false;
                // A row released past half the menu width snaps open, otherwise shut. With a menu
                // of 200 the half is 100: offset 120 opens, while 100 or 90 closes.
                boolean open = touchedRow.getScrollX() > touchedRow.menuWidth() / 2;
                touchedRow.scrollTo(open ? touchedRow.menuWidth() : 0, 0);
                // Only one row is tracked as open; any other open row was already closed at
                // touch-down.
                openRow = open ? touchedRow : null;
                return true;
            }
            break;
        }
        // Touches that never became a swipe reach the list as usual, so taps and vertical scrolls
        // still work.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * position is the row's adapter position at its last bind, and index is the button's place in
     * the menu's item list.
     */
    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /** A row: the adapter's view laid out over the list's width, the menu buttons right of it. */
    private class MenuRow extends ViewGroup {
        private final SwipeMenu menu;
        private final LinearLayout buttons;
        private View content;
        /**
         * Adapter position from the last bind. The button listeners read it at click time, so it
         * stays current after recycling.
         */
        private int position;

        /**
         * Buttons are created once per row from the menu's items, in list order, each with its own
         * width and the full row height.
         */
        MenuRow(Context context, SwipeMenu menu) {
            super(context);
            this.menu = menu;
            buttons = new LinearLayout(context);
            for (int i = 0; i < menu.getMenuItems().size(); i++) {
                SwipeMenuItem item = menu.getMenuItems().get(i);
                ImageView button = new ImageView(context);
                button.setBackground(item.getBackground());
                button.setImageDrawable(item.getIcon());
                button.setScaleType(ImageView.ScaleType.CENTER);
                // Copied into a final local so each listener reports its own button's index.
                final int index = i;
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A click first closes this row and clears openRow, then reports, so the
                        // listener sees the row already shut.
                        scrollTo(0, 0);
                        openRow = null;
                        if (onMenuItemClickListener != null) {
                            onMenuItemClickListener.onMenuItemClick(position, MenuRow.this.menu, index);
                        }
                    }
                });
                buttons.addView(button, new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
            }
        }

        void setContent(View view) {
            // Children are always added as content then buttons, which keeps content as child 0
            // when the adapter hands back a new view.
            removeAllViews();
            content = view;
            addView(content);
            addView(buttons);
        }

        /**
         * Sum of the item widths, recomputed on each call; e.g. widths 120 and 80 give 200. An
         * empty menu gives 0, and then no swipe can move the row.
         */
        int menuWidth() {
            int width = 0;
            for (SwipeMenuItem item : menu.getMenuItems()) {
                width += item.getWidth();
            }
            return width;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The row takes the width it is offered and makes the content exactly that wide, so at
            // scroll 0 the buttons lie just off-screen.
            int width = MeasureSpec.getSize(widthMeasureSpec);
            LayoutParams lp = content.getLayoutParams();
            // The content's own layout height decides the row height; without layout params the
            // content wraps its contents.
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    getChildMeasureSpec(heightMeasureSpec, 0, lp == null ? LayoutParams.WRAP_CONTENT : lp.height));
            int height = content.getMeasuredHeight();
            // Buttons are forced to the menu width and to the content's height so they line up
            // with the row.
            buttons.measure(MeasureSpec.makeMeasureSpec(menuWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            // Content fills the row and the buttons start at its right edge, where a scroll of
            // menuWidth brings them fully into view.
            content.layout(0, 0, r - l, b - t);
            buttons.layout(r - l, 0, r - l + buttons.getMeasuredWidth(), b - t);
        }
    }

    /** Wraps each view of the caller's adapter in a MenuRow; everything else is the caller's adapter. */
    private class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // This adapter hands the list only MenuRows, so any convertView it gets back is one.
            MenuRow row = (MenuRow) convertView;
            if (row == null) {
                SwipeMenu menu = new SwipeMenu();
                // Without a creator the menu stays empty, and the row's swipe range is zero.
                if (menuCreator != null) {
                    menuCreator.create(menu);
                }
                row = new MenuRow(getContext(), menu);
                row.setContent(adapter.getView(position, null, parent));
            } else {
                // The previous content goes back to the caller's adapter as its convertView, and
                // the row is rebuilt only if a different view comes back.
                View content = adapter.getView(position, row.content, parent);
                if (content != row.content) {
                    row.setContent(content);
                }
            }
            // A recycled row that was open now shows another position, so it is closed and no
            // longer tracked as open.
            if (row == openRow) {
                openRow = null;
            }
            row.scrollTo(0, 0);
            // Stored for the button listeners, which report this position.
            row.position = position;
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            // View types are the caller's, so the list recycles MenuRows only among positions of
            // the same type.
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
