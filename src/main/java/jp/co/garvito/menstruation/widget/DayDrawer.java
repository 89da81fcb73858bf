package jp.co.garvito.menstruation.widget;

import android.graphics.Canvas;

import java.util.Calendar;

/**
 * Draws one date onto a canvas, after it is given the shown month and the size of a cell.
 */
public interface DayDrawer {
	void drawDay(Canvas canvas, Calendar date);
	void prepareMonth(int month, float cellWidth, float cellHeight);
}
