package jp.co.garvito.menstruation;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.shadows.ShadowLooper;

/** Sends a finger's gesture to a view as a user makes it, then lets the main looper run. */
final class Gestures {
    private Gestures() {
    }

    /** Down at the start, four even moves over millis (enough for a velocity), up at the end. */
    static void touch(View view, float x1, float y1, float x2, float y2, long millis) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        for (int i = 1; i <= 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + millis * i / 4, MotionEvent.ACTION_MOVE,
                    x1 + (x2 - x1) * i / 4, y1 + (y2 - y1) * i / 4, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + millis, MotionEvent.ACTION_UP, x2, y2, 0));
        ShadowLooper.idleMainLooper();
    }
}
