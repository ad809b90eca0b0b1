/*
 * Wraps the app's adapter so each row view comes back inside a SwipeMenuLayout whose menu the
 * creator fills, and drives those rows from dispatchTouchEvent. A down picks the row under the
 * finger and closes any other open row; a mostly horizontal move past the touch slop turns the
 * gesture into a swipe that moves the row; the up snaps it open or closed. One row at a time is
 * tracked as open, in openRow.
 */
package com.brarovan.android.customclass.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

/**
 * A ListView whose rows slide sideways to show a menu of buttons. The menu creator adds the items
 * of each row's menu; a tap on an item calls the listener with the row's position, its menu and
 * the item's index, then closes the row unless the listener returns true.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        /**
         * Return true to keep the row open; false, or no listener, closes it.
         */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /** 1: swipe towards the left, the menu shows on the right; -1: the other way. */
    private int direction = 1;
    private SwipeMenuCreator menuCreator = null;
    private OnMenuItemClickListener menuItemClickListener = null;
    /**
     * Pixels a finger must travel before a move can count as a swipe.
     */
    private final int touchSlop;
    private float downX, downY;
    /**
     * The touched row's offset at the down, so a drag can start from an open row and close it.
     */
    private int startOffset;
    private boolean swiping = false;
    /**
     * The row under the current gesture's down, or null when there is none or its menu has no
     * width.
     */
    private SwipeMenuLayout touchedRow = null;
    private SwipeMenuLayout openRow = null;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.menuItemClickListener = listener;
    }

    public void setSwipeDirection(int direction) {
        // Any negative value gives -1; zero and positive give 1.
        this.direction = direction < 0 ? -1 : 1;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        openRow = null;
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    void onMenuItemClicked(SwipeMenuLayout row, SwipeMenu menu, int index) {
        boolean keepOpen = menuItemClickListener != null && menuItemClickListener.onMenuItemClick(menu.getPosition(), menu, index);
        if (!keepOpen) {
            row.close();
            // Only cleared when it is this row, so another tracked open row is kept.
            if (openRow == row) {
                openRow = null;
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                int position = pointToPosition((int) downX, (int) downY);
                // pointToPosition gives an adapter position, while getChildAt wants an index among
                // the visible children.
                View child = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
                touchedRow = child instanceof SwipeMenuLayout && ((SwipeMenuLayout) child).getMenuWidth() > 0 ? (SwipeMenuLayout) child : null;
                // A down on the open row itself leaves it open so it can be dragged shut or its
                // buttons tapped.
                if (openRow != null && openRow != touchedRow) {
                    openRow.close();
                    openRow = null;
                }
                startOffset = touchedRow == null ? 0 : touchedRow.getOffset();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                // Horizontal travel must beat both the slop and the vertical travel, e.g. with a
                // slop of 8, dx 20 and dy 5 starts a swipe while dx 20 and dy 25 leaves the list
                // to scroll.
                if (!swiping && touchedRow != null && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    swiping = true;
                    // the row's own click and the list's scrolling give way to the swipe
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (swiping) {
                    // E.g. direction 1, start 0, finger 60 px to the left: dx -60 gives offset 60;
                    // from an open 200, 50 px to the right gives 150. setOffset clamps the rest.
                    touchedRow.setOffset(startOffset - (int) (dx * direction));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    // Snaps at half the menu: with width 200, offset 100 opens and 99 closes.
                    if (touchedRow.getOffset() * 2 >= touchedRow.getMenuWidth()) {
                        touchedRow.open();
                        openRow = touchedRow;
                    } else {
                        touchedRow.close();
                    }
                    // The up is consumed too, so a swipe never ends as an item click.
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /** Wraps each row view of the app's adapter with its swipe menu. */
    private class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only the content inside a recycled row is reused; it is detached first because a
            // view can have only one parent and it will be added to a new row.
            View recycled = convertView instanceof SwipeMenuLayout ? ((SwipeMenuLayout) convertView).getContentView() : null;
            if (recycled != null && recycled.getParent() instanceof ViewGroup) {
                ((ViewGroup) recycled.getParent()).removeView(recycled);
            }
            View content = adapter.getView(position, recycled, parent);
            if (content.getParent() instanceof ViewGroup) {
                ((ViewGroup) content.getParent()).removeView(content);
            }
            // A new menu per call, carrying this position, so the creator can offer different
            // items for each row.
            SwipeMenu menu = new SwipeMenu(getContext(), position);
            if (menuCreator != null) {
                menuCreator.create(menu);
            }
            // The direction is read here, so a change only affects rows built afterwards.
            return new SwipeMenuLayout(content, menu, direction, SwipeMenuListView.this);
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
            // View types pass through, so the list recycles a row only for a position of the same
            // type and the app's adapter gets back content of the kind it built.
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
