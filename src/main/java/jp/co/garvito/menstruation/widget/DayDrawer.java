package jp.co.garvito.menstruation.widget;

import android.graphics.Canvas;

import java.util.Calendar;

/**
 * Draws one date onto a canvas and receives swipes with their touch position.
 */
public interface DayDrawer {
	void drawDay(Canvas canvas, Calendar date);
	void onSwipe(int lower, float touchX, float touchY);
}
