/*
 * Feeds every touch to a GestureDetector and maps what it detects to callbacks that subclasses can
 * override. A tap calls onClick on finger up. A fling that is long and fast enough on its dominant
 * axis calls one of the four swipe methods. By default the callbacks do nothing.
 */
package org.gallanix.beherenow.util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns touches into a click on a single tap, or a swipe on a fling in one of four directions.
 * Subclasses override the callbacks they need.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {

    /**
     * Both thresholds are in pixels: the distance along the axis, and the velocity per second as
     * passed to onFling.
     */
    private static final int SWIPE_DISTANCE_THRESHOLD = 100;
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;

    private final GestureDetector mGestureDetector;

    public OnSwipeTouchListener(Context context) {
        mGestureDetector = new GestureDetector(context, new GestureListener());
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Returns the detector's result, so the view treats a touch as handled whenever the
        // detector consumed it.
        return mGestureDetector.onTouchEvent(event);
    }

    public void onClick() {
    }

    public void onSwipeLeft() {
    }

    public void onSwipeRight() {
    }

    public void onSwipeTop() {
    }

    public void onSwipeBottom() {
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true for the down event claims the gesture. With false, the detector would
            // not report the later tap or fling.
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            onClick();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Without the start event there is no direction to measure, so nothing is called.
            if (e1 == null) {
                return false;
            }
            float dx = e2.getX() - e1.getX();
            float dy = e2.getY() - e1.getY();
            // The larger axis decides, and equal distances go to the vertical branch. For example,
            // dx -150, dy 40 and velocityX -800 pass both thresholds and call onSwipeLeft.
            if (Math.abs(dx) > Math.abs(dy)) {
                // A fling shorter than 100 pixels, or slower than 100 per second on that axis,
                // returns false and calls nothing.
                if (Math.abs(dx) < SWIPE_DISTANCE_THRESHOLD || Math.abs(velocityX) < SWIPE_VELOCITY_THRESHOLD) {
                    return false;
                }
                if (dx > 0) {
                    onSwipeRight();
                } else {
                    onSwipeLeft();
                }
            } else {
                if (Math.abs(dy) < SWIPE_DISTANCE_THRESHOLD || Math.abs(velocityY) < SWIPE_VELOCITY_THRESHOLD) {
                    return false;
                }
                if (dy > 0) {
                    onSwipeBottom();
                } else {
                    onSwipeTop();
                }
            }
            return true;
        }
    }
}
