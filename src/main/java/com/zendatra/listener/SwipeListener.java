/*
 * Detects one swipe from the pointer positions at touch down and touch up and dispatches it to
 * overridable hook methods. Subclasses override the four empty swipe methods, and the constructor
 * flags choose which axes are checked.
 */
package com.zendatra.listener;

import android.view.MotionEvent;
import android.view.View;

public class SwipeListener implements View.OnTouchListener {
    /**
     * When both axes are enabled, a qualifying horizontal swipe returns first and the vertical
     * test is skipped.
     */
    private boolean leftRight_;

    private boolean topDown_;

    public SwipeListener(final boolean leftRight, final boolean topDown) {
        leftRight_ = leftRight;
        topDown_ = topDown;
    }

    /**
     * Compared strictly in the event's coordinate units, so a move of exactly 100 is not a swipe.
     */
    static final int MIN_DISTANCE = 100;
    private float downX, downY, upX, upY;

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        // Moves and all other actions return false here, so only the down and up events are read.
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN: {
            downX = event.getX();
            downY = event.getY();

            // A view that takes no clicks would get no up event unless the down is taken here.
            return !v.isClickable();
        }

        case MotionEvent.ACTION_UP: {
            // do nothing
            break;
        }

        default: {
            return false;
        }
        }

        upX = event.getX();
        upY = event.getY();

        // Positive deltas mean the pointer moved left or up; for example, down at x=300 and up at
        // x=150 gives 150, a right-to-left swipe.
        final float deltaX = downX - upX;
        final float deltaY = downY - upY;

        if (leftRight_) {
            // HORIZONTAL SCROLL
            if (Math.abs(deltaX) > MIN_DISTANCE) {
                if (deltaX < 0) {
                    this.onLeftToRightSwipe();
                    return true;
                }

                if (deltaX > 0) {
                    this.onRightToLeftSwipe();
                    return true;
                }
            }
        }

        if (topDown_) {
            // VERTICAL SCROLL
            if (Math.abs(deltaY) > MIN_DISTANCE) {
                if (deltaY < 0) {
                    this.onTopToBottomSwipe();
                    return true;
                }

                if (deltaY > 0) {
                    this.onBottomToTopSwipe();
                    return true;
                }
            }
        }

        // An up event that is not a swipe is not consumed.
        return false;
    }

    public void onLeftToRightSwipe() {

    }

    public void onRightToLeftSwipe() {

    }

    public void onTopToBottomSwipe() {

    }

    public void onBottomToTopSwipe() {

    }
}
