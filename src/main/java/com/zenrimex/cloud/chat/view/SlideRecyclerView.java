/*
 * On ACTION_DOWN, notes the row under the finger and closes any other open row. Once a move is
 * mostly horizontal and past the touch slop, it takes over the gesture. onTouchEvent then scrolls
 * that row by the finger's travel, and on release snaps it fully open or shut and records it in
 * mOpenRow.
 */
package com.zenrimex.cloud.chat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView whose rows slide left to show the menu laid out past their right edge (every
 * child of the row after the first). A row opens when dragged past half its menu; one row is open
 * at a time.
 */
public class SlideRecyclerView extends RecyclerView {
    private final int mTouchSlop;
    private ViewGroup mTouchedRow;
    private ViewGroup mOpenRow;
    private float mDownX;
    private float mDownY;
    private boolean mSliding;

    public SlideRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Scrolls the open row back and forgets it; does nothing when no row is open.
     */
    public void closeMenu() {
        if (mOpenRow != null) {
            mOpenRow.scrollTo(0, 0);
            mOpenRow = null;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            mDownX = e.getX();
            mDownY = e.getY();
            mSliding = false;
            View row = findChildViewUnder(e.getX(), e.getY());
            mTouchedRow = row instanceof ViewGroup ? (ViewGroup) row : null;
            // Touching the open row itself leaves it open so it can be dragged shut.
            if (mOpenRow != null && mOpenRow != mTouchedRow) {
                closeMenu();
            }
        } else if (e.getAction() == MotionEvent.ACTION_MOVE && mTouchedRow != null
                && Math.abs(e.getX() - mDownX) > mTouchSlop
                && Math.abs(e.getX() - mDownX) > Math.abs(e.getY() - mDownY)) {
            mSliding = true;
            return true;
        }
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!mSliding) {
            return super.onTouchEvent(e);
        }
        int menuWidth = menuWidth(mTouchedRow);
        int start = mTouchedRow == mOpenRow ? menuWidth : 0;
        // Offset from the down point, clamped to 0 through the menu width. With a 200 px menu, a
        // closed row moved 130 px left gives 130, while an open row dragged 150 px right gives 200
        // minus 150, or 50.
        int x = Math.max(0, Math.min(menuWidth, start + (int) (mDownX - e.getX())));
        if (e.getAction() == MotionEvent.ACTION_MOVE) {
            mTouchedRow.scrollTo(x, 0);
        } else if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {
            // Opens only past half the menu: 130 of 200 snaps open, and 50 snaps shut.
            boolean open = x > menuWidth / 2;
            mTouchedRow.scrollTo(open ? menuWidth : 0, 0);
            mOpenRow = open ? mTouchedRow : null;
            mSliding = false;
        }
        return true;
    }

    private static int menuWidth(ViewGroup row) {
        int width = 0;
        for (int i = 1; i < row.getChildCount(); i++) {
            // Every child after the first counts, so the first child must be the row's visible
            // content.
            width += row.getChildAt(i).getWidth();
        }
        return width;
    }
}
