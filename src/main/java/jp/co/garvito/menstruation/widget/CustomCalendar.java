/*
 * Draws a month calendar: a header with the formatted month and two arrow bitmaps, a row of
 * weekday names, and a 6-by-7 grid whose cells are painted by an optional DayDrawer. The grid
 * starts on the configured first weekday on or before the calendar's day, which the constructor
 * sets to the first of the month. getDateAt and getHitArea repeat the layout arithmetic of onDraw
 * to map touches back to dates and arrows, so size changes must be kept in step across all three.
 */
package jp.co.garvito.menstruation.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.NinePatchDrawable;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;

import java.util.Calendar;
import java.util.Date;

import jp.co.garvito.menstruation.R;

public class CustomCalendar extends View {
    private Paint paint = new Paint();
    private RectF arrowBounds = new RectF();
    private Rect textBounds = new Rect();

    /**
     * Holds the month shown; getCalendar hands out a clone so callers cannot move it.
     */
    private Calendar calendar;

    // fields for style
    private float margin;
    private float density;
    private DayDrawer dayPainter;
    private float headerHeight;
    private float weekHeaderHeight;
    private float gridTop;
    private float gridLeft;
    private String headerFormat;
    private String[] weekNames;
    private int[] weekColors;
    /**
     * 1-based like Calendar.SUNDAY; onDraw and getDateAt both align the first grid column to it.
     */
    private int firstDayOfWeek;

    // drawables
    private NinePatchDrawable dateBackground;
    private NinePatchDrawable weekBackground;
    private Bitmap leftArrow;
    private Bitmap rightArrow;

    // constants
    private int dateTextColor = Color.parseColor("#000000");
    private int backgroundColor = Color.parseColor("#feff99");

    /**
     * Missing string resources fall back to built-in defaults, and an absent header format becomes
     * empty. Dimensions are dp scaled by density: a 30dp header and a 20dp weekday row, with the
     * grid starting below both and a 4dp margin.
     */
    public CustomCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        dayPainter = null;
        calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        firstDayOfWeek = calendar.getFirstDayOfWeek();

        setBackgroundColor(backgroundColor);

        // load resources
        Resources res = getResources();
        try {
            weekNames = res.getStringArray(R.array.week_name_short);
        } catch (Resources.NotFoundException e) {
            weekNames = new String[] { "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat" };
        }
        try {
            headerFormat = res.getString(R.string.date_ym);
        } catch (Resources.NotFoundException e) {
            headerFormat = "";
        }
        try {
            // The array needs at least seven color strings; index 0 pairs with the first entry of
            // weekNames, Sunday in the fallback list.
            String[] weekColors = res.getStringArray(R.array.week_color);
            this.weekColors = new int[7];
            for (int i = 0; i < 7; i++) {
                this.weekColors[i] = Color.parseColor(weekColors[i]);
            }
        } catch (Resources.NotFoundException e) {
            weekColors = new int[] {
                Color.parseColor("#fe4a00"),
                Color.parseColor("#8b8b8b"),
                Color.parseColor("#8b8b8b"),
                Color.parseColor("#8b8b8b"),
                Color.parseColor("#8b8b8b"),
                Color.parseColor("#8b8b8b"),
                Color.parseColor("#8adafd")
            };
        }

        density = getResources().getDisplayMetrics().density;
        headerHeight = 30.0f * density;
        weekHeaderHeight = 20.0f * density;
        gridTop = headerHeight + weekHeaderHeight;

        margin = 4.0f * density;
        gridLeft = margin;

        // The casts require these drawables to be nine-patch images.
        dateBackground =
            (NinePatchDrawable) res.getDrawable(R.drawable.date_rect);
        weekBackground =
            (NinePatchDrawable) res.getDrawable(R.drawable.week_rect);
        leftArrow = BitmapFactory.decodeResource(res, R.drawable.arrow_left);
        rightArrow = BitmapFactory.decodeResource(res, R.drawable.arrow_right);
    }

    public final Calendar getCalendar() {
        return (Calendar) calendar.clone();
    }

    /**
     * Returns the date in the cell under (x, y), or null when the computed column or row is out of
     * range or the cell holds another month's day. Columns split the width minus a 4dp margin on
     * each side into seven; rows split the height below the header minus one margin into six, as
     * in onDraw.
     */
    public final Date getDateAt(float x, float y) {
        final int height = getHeight();
        final int width = getWidth();
        final float deltaX = 4.0f * density;
        final float deltaY = (height - gridTop - margin) / 6.0f;
        final float rw = (width - 2.0f * deltaX) / 7.0f;
        final int i = (int) ((x - deltaX) / rw);
        final int j = (int) ((y - gridTop) / deltaY);
        Date ret = null;
        final int maxIndex = 6;

        if (0 <= i && i < 7 && 0 <= j && j <= maxIndex) {
            Calendar cursor = (Calendar) calendar.clone();
            int month = calendar.get(Calendar.MONTH);
            // Be aware that get(DAY_OF_WEEK) is 1-oriented.
            int startIndex =
                (-cursor.get(Calendar.DAY_OF_WEEK) - 7 + firstDayOfWeek) % 7;
            // Java's % keeps the sign, so startIndex is 0 to -6 days back to the first column.
            // Example: a month starting Wednesday (4) with Sunday (1) first gives (-4 - 7 + 1) % 7
            // = -3, three days back; starting on the first weekday gives -7 % 7 = 0. Cells then
            // count row by row, so row 1 column 2 is 9 days on.
            cursor.add(Calendar.DATE, startIndex + j * 7 + i);
            if (cursor.get(Calendar.MONTH) == month) {
                ret = cursor.getTime();
            }
        }
        return ret;
    }

    /**
     * Passing 0 restores the calendar's own first day of week; a redraw is requested only when the
     * value changes.
     */
    public final void setFirstDayOfWeek(int dayOfWeek) {
        int newValue;
        if (dayOfWeek == 0) {
            newValue = calendar.getFirstDayOfWeek();
        } else {
            newValue = dayOfWeek;
        }
        if (firstDayOfWeek != newValue) {
            firstDayOfWeek = newValue;
            invalidate();
        }
    }

    /**
     * Stores the instance itself, not a copy; the grid starts at the week holding its current day,
     * so a calendar set to the first shows the whole month.
     */
    public final void setCalendar(Calendar calendar) {
        this.calendar = calendar;
        invalidate();
    }

    /**
     * Takes effect on the next redraw, since no invalidate is requested here.
     */
    public final void setDayPainter(DayDrawer painter) {
        dayPainter = painter;
    }

    // 0: grid area, 1: left arrow, 2: right arrow, -1: elsewhere in the header
    public final int getHitArea(float x, float y) {
        int ret;
        // Header hits use the same arrow centers as onDraw, 50dp in from each edge, with half the
        // bitmap width either side; any point below the weekday row counts as grid.
        if (y <= gridTop) {
            final float width = getWidth();
            final float lcx = 50.0f * density;
            final float rcx = width - 50.0f * density;
            final int leftRadius = leftArrow.getWidth() / 2;
            if (lcx - leftRadius <= x && x <= lcx + leftRadius) {
                ret = 1;
            } else {
                final int rightRadius = rightArrow.getWidth() / 2;
                ret = (rcx - rightRadius <= x && x <= rcx + rightRadius) ?
                    2 : ((rcx - rightRadius <= x && x <= rcx + rightRadius) ?
                            3 : -1);
            }
        } else {
            ret = 0;
        }
        return ret;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int width = getWidth();
        {
            Paint p = paint;
            Rect textRect = textBounds;
            RectF dstRect = arrowBounds;

            // Header text height is two thirds of the header below the top margin; the date box
            // spans the text width plus two margins on each side.
            p.setTextSize((headerHeight - margin) * 4.0f / 6.0f);
            p.setTextAlign(Paint.Align.CENTER);
            p.setTypeface(Typeface.DEFAULT_BOLD);
            p.setFakeBoldText(true);
            p.setAntiAlias(false);
            String dateString =
                DateFormat.format(headerFormat, calendar).toString();
            float w2 = p.measureText(dateString) / 2.0f + 2.0f * margin;
            textRect.left = (int) (width / 2 - w2 + 0.5f);
            textRect.top = (int) margin;
            textRect.right = (int) (width / 2 + w2 + 0.5f);
            textRect.bottom = (int) headerHeight;
            dateBackground.setBounds(textRect);
            dateBackground.draw(canvas);
            p.setColor(dateTextColor);
            p.setAntiAlias(true);
            // The baseline sits the font's descent plus 2dp above the header bottom, keeping
            // descenders inside the box.
            float textBottom =
                headerHeight - p.getFontMetrics().descent - 2.0f * density;
            canvas.drawText(dateString, width / 2, textBottom, p);

            float lcx = 50.0f * density;
            float rcx = width - 50.0f * density;
            float topY = margin;
            float bottomY = headerHeight;
            // Arrows keep their bitmap width but are stretched to the header height below the top
            // margin.
            int radius = leftArrow.getWidth() / 2;
            dstRect.set(lcx - radius, topY, lcx + radius, bottomY);
            canvas.drawBitmap(leftArrow, null, dstRect, null);
            radius = rightArrow.getWidth() / 2;
            dstRect.set(rcx - radius, topY, rcx + radius, bottomY);
            canvas.drawBitmap(rightArrow, null, dstRect, null);
        }
        {
            Paint p = paint;
            Rect dstRect = textBounds;
            final float gl = gridLeft;
            final float tm = margin;
            final float tt = headerHeight;
            final float tb = gridTop;
            final float tbv = weekHeaderHeight;
            final float tvm = 2.0f * density;
            final float deltaX = (width - 2.0f * gl) / 7.0f;
            final float boxWidth = deltaX - 2.0f * tvm;
            final int wdoffset = firstDayOfWeek;
            NinePatchDrawable wb = weekBackground;
            int[] colors = weekColors;
            String[] wnames = weekNames;

            p.setTextSize((tbv - tm) * 4.0f / 5.0f);
            p.setTextAlign(Paint.Align.CENTER);
            p.setTypeface(Typeface.DEFAULT_BOLD);
            p.setFakeBoldText(true);
            p.setAntiAlias(true);
            for (int i = 0; i < 7; i++) {
                // Each weekday box leaves 20% of the column width empty on both sides.
                dstRect.left = (int) (i * deltaX + gl + 0.2f * deltaX);
                dstRect.top = (int) (tt + tm);
                dstRect.right = (int) ((i + 1) * deltaX + gl - 0.2f * deltaX);
                dstRect.bottom = (int) tb;
                wb.setBounds(dstRect);
                wb.draw(canvas);
                // Maps column i to a weekday with Sunday as 0: with Monday (2) first, column 0
                // gives 1 and column 6 gives (6 + 1) % 7 = 0, Sunday.
                final int weekdayIndex = (i + wdoffset - 1) % 7;
                p.setColor(colors[weekdayIndex]);
                // Centered in the column, since tvm plus half of boxWidth equals half of deltaX.
                canvas.drawText(
                    wnames[weekdayIndex], i * deltaX + gl + tvm + boxWidth / 2.0f,
                    tt + tm + 2.0f * tbv / 3.0f, p
                );
            }
        }

        DayDrawer dayRenderer = dayPainter;
        {
            Paint p = paint;
            RectF dstRect = arrowBounds;
            final int height = getHeight();
            final int width_ = getWidth();
            final float leftMargin = gridLeft;
            // Cell sizes match getDateAt: six rows whatever the month's length, so 42 days go to
            // the drawer, starting up to six days before the first.
            final float deltaX = (width_ - 2.0f * leftMargin) / 7.0f;
            final float deltaY = (height - gridTop - margin) / 6.0f;
            final float horMargin = 2.0f * density;
            final float verMargin = 2.0f * density;
            final float boxWidth = deltaX - 2.0f * horMargin;
            final float boxHeight = deltaY - 2.0f * verMargin;
            p.setTextSize(deltaY * 0.23f);
            p.setTextAlign(Paint.Align.LEFT);
            p.setTypeface(Typeface.DEFAULT_BOLD);
            p.setFakeBoldText(true);

            Calendar cursor = (Calendar) calendar.clone();
            calendar.get(Calendar.YEAR);
            // Passed to prepareMonth 1-based, so January is 1.
            int month = calendar.get(Calendar.MONTH) + 1;

            // Be aware that get(DAY_OF_WEEK) is 1-oriented.
            int startIndex =
                (-cursor.get(Calendar.DAY_OF_WEEK) - 7 + firstDayOfWeek) % 7;
            cursor.add(Calendar.DATE, startIndex);
            // Without a DayDrawer only the header and weekday row are drawn.
            if (dayRenderer != null) {
                dayRenderer.prepareMonth(month, boxWidth, boxHeight);
                for (int j = 0; j < 6; j++) {
                    for (int i = 0; i < 7; i++) {
                        // Each cell is inset 2dp on every side and the canvas moved to its
                        // top-left, so drawDay paints from the origin within the boxWidth by
                        // boxHeight given to prepareMonth.
                        dstRect.set(i * deltaX + leftMargin, gridTop + j * deltaY,
                            (i + 1) * deltaX + leftMargin, gridTop + (j + 1) * deltaY);
                        dstRect.inset(horMargin, verMargin);
                        canvas.save();
                        canvas.translate(dstRect.left, dstRect.top);
                        // The same cursor instance is passed for every cell and advanced one day
                        // after each call, row by row.
                        dayRenderer.drawDay(canvas, cursor);
                        canvas.restore();
                        cursor.add(Calendar.DATE, 1);
                    }
                }
            }
        }
    }
}
