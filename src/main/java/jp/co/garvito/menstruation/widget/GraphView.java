/*
 * Draws a horizontally scrolling day chart: three header rows of year, month and day numbers over
 * a 14-day-wide strip, fixed panels on both sides, and upper and lower chart areas whose contents
 * come from a GraphRenderer. Touch drags move the strip through scrollBy, which keeps a pixel
 * offset smaller than one day and shifts dayIndex by whole days; onDraw reads both to place every
 * column. On finger-up the measured speed starts a fling that GraphViewHandler drives, calling
 * advanceFling about every 33 ms until the speed runs out. onSizeChanged must run before drawing,
 * since it sets the day width and chart heights that onDraw and scrollBy use.
 */
package jp.co.garvito.menstruation.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Region;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import jp.co.garvito.menstruation.data.CalendarDate;
import jp.co.garvito.menstruation.data.JulianDay;

public class GraphView extends View {
    /**
     * Indexed by (day + 3) % 7 in onDraw to color each day number; the first and last entries have
     * their own colors and the five between share one.
     */
    private static final int[] weekdayColors = new int[] {
        Color.parseColor("#cc0000"),
        Color.parseColor("#000000"),
        Color.parseColor("#000000"),
        Color.parseColor("#000000"),
        Color.parseColor("#000000"),
        Color.parseColor("#000000"),
        Color.parseColor("#00cccc")
    };
    private static final int chartColor = Color.parseColor("#fffed5");
    private static final int gridLineColor = Color.parseColor("#ccaaaa");
    private static final int weekGridColor = Color.parseColor("#eedddd");
    private static final int yearRowColor = Color.parseColor("#fcfbcd");
    private static final int monthRowColor = Color.parseColor("#fce8cd");
    private static final int dayRowColor = Color.parseColor("#f2feb4");
    private static final int leftPanelColor = Color.parseColor("#f9e4e1");
    private static final int leftBorderColor = Color.parseColor("#eedddd");
    private static final int rightPanelColor = Color.parseColor("#e4f9e1");
    private static final int rightBorderColor = Color.parseColor("#ddeedd");

    /**
     * One Paint reused for every draw call, so each step sets its own color, alignment, stroke
     * width and anti-aliasing before drawing.
     */
    private Paint paint = new Paint();
    /**
     * Pixel shift of the first visible column; scrollBy keeps it between -dayWidth and 0 by moving
     * whole days into dayIndex.
     */
    private int scrollOffset = 0;
    /**
     * Created on the constructing thread, so fling frames arrive on that thread's looper and call
     * back into this view.
     */
    private Handler handler = new GraphViewHandler(this);
    /**
     * Reused for every date conversion in onDraw so drawing allocates no date objects.
     */
    private CalendarDate dateHolder = new CalendarDate();
    private GraphRenderer renderer;
    private float lastTouchX, lastTouchY;
    private VelocityTracker velocityTracker;
    long lastFrameTime;
    /**
     * Fling speed in px per second, with the sign giving direction, and its change per second;
     * both are set on finger-up and zeroed by stopScrolling.
     */
    float deceleration, velocity;
    /**
     * Direction the fling started in; advanceFling stops once the velocity's sign no longer
     * matches it.
     */
    boolean directionPositive;

    private float dayWidth;
    private float contentWidth;
    private int viewHeight;
    private float chartHeight;
    
    /**
     * Pixels per dp; every size below is given in dp and scaled by it.
     */
    float density = getResources().getDisplayMetrics().density;
    private float row1Height = 20.0f * density;
    private float row2Height = 20.0f * density;
    private float row3Height = 20.0f * density;
    /**
     * Total header height; at density 2 each row is 40 px, so the three rows take 120 px and the
     * charts start below that.
     */
    private float rowsHeight = row1Height + row2Height + row3Height;
    private float spacing;
    /**
     * Gap kept above and below the upper chart: onDraw shifts the renderer down by it and passes a
     * height shortened by twice it.
     */
    private float scrollMargin = 10.0f * density;
    private float leftMargin = 28.0f * density;
    private float rightMargin = 28.0f * density;
    private float textPadding = 6.0f * density;
    /**
     * Day number, in JulianDay's counting, of the first visible column; scrollBy moves it by one
     * per day scrolled.
     */
    private int dayIndex = JulianDay.todayJulian();

    public GraphView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GraphView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Starts 13 days back, so with 14 columns and scrollOffset at 0 today is the rightmost
        // column.
        this.dayIndex -= 13;
    }

    /**
     * Schedules one fling frame 33 ms ahead and records the time so advanceFling can measure the
     * elapsed interval; any pending frame is removed first, so at most one stays queued.
     */
    final void scheduleNextFrame() {
        long now = SystemClock.uptimeMillis();
        long delay = 33;
        lastFrameTime = now;

        // 1000: fling animation frame message
        handler.removeMessages(1000);
        handler.sendMessageAtTime(handler.obtainMessage(1000), now + delay);
    }

    /**
     * Scrolls by the whole-pixel horizontal distance since the stored touch point. The stored
     * point moves only when that distance is nonzero, so moves under a pixel build up instead of
     * being lost; dy is passed along but scrollBy ignores it.
     */
    private void dragBy(float x, float y) {
        int xdelta = (int)(x - lastTouchX);
        int ydelta = (int)(y - lastTouchY);
        if( xdelta != 0 ) {
            lastTouchX = x;
            lastTouchY = y;
            scrollBy( xdelta, ydelta );
        }
    }

    /**
     * Draws a year or month label for a span that ends at right, in the content's translated
     * coordinates. If the text fits after the left padding it sits at the padding, else it is
     * right-aligned against right and slides out as the span shrinks. With padding 12 and text 30
     * wide, right 100 draws at x 12 and right 35 draws ending at 35; nothing is drawn once right
     * reaches 0.
     */
    private void drawNumber(Canvas canvas, float right, float bottom, int number) {
        if( right <= 0 ) {
            return;
        }

        Paint paint = this.paint;
        float padding = this.textPadding;
        String text = String.valueOf(number);
        if((padding + paint.measureText(text)) <= right) {
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(text, padding, bottom, paint);
        } else {
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(text, right, bottom, paint);
        }
    }

    /**
     * Advances one fling frame under constant deceleration: distance = v*t + a*t*t/2, with t the
     * seconds since the last frame. With velocity 1000, deceleration -1000 and t 0.033, the step
     * is 33 - 0.54, scrolled as 32 px, and velocity becomes 967.
     */
    void advanceFling() {
        long now = SystemClock.uptimeMillis();
        float timeDelta = (now - lastFrameTime) / 1000.0f;
        float previousVelocity = velocity;
        float d = deceleration * timeDelta;
        float distance = previousVelocity * timeDelta + 0.5f * d * timeDelta;

        scrollBy( (int)distance, 0 );

        // Ends the fling without queueing another frame once speed drops below 10 dp per second or
        // the velocity has crossed zero against the starting direction.
        if( Math.abs( previousVelocity ) < 10.0f * density || (directionPositive? 0.0f > velocity: 0.0f < velocity) ) {
            return;
        }

        velocity = previousVelocity + d;
        // schedule next frame
        scheduleNextFrame();
    }

    /**
     * Drops any queued frame and zeros the speed, so a new touch halts a running fling at once.
     */
    private void stopScrolling() {
        handler.removeMessages(1000);
        velocity = deceleration = 0.0f;
    }

    public final void setRenderer(GraphRenderer renderer) {
        this.renderer = renderer;
    }

    /**
     * Paints the header bands and lines, then the clipped day columns with their labels, then both
     * side panels, and last hands four clipped, translated areas to the renderer if one is set.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        final int h = getHeight();
        Paint paint = this.paint;
        final float x1 = this.leftMargin;
        final float x2 = x1 + contentWidth;
        final float y1 = row1Height;
        final float y2 = y1 + row2Height;
        final float y3 = y2 + row3Height;
        paint.setAntiAlias(false);
        paint.setColor(yearRowColor);
        canvas.drawRect(x1, 0, x2, y1, paint);
        paint.setColor(monthRowColor);
        canvas.drawRect(x1, y1, x2, y2, paint);
        paint.setColor(dayRowColor);
        canvas.drawRect(x1, y2, x2, y3, paint);
        paint.setColor(chartColor);
        canvas.drawRect(x1, y3, x2, h, paint);

        paint.setAntiAlias(true);
        paint.setColor(gridLineColor);
        paint.setStrokeWidth(1.0f * density);
        canvas.drawLine(x1, y1, x2, y1, paint);
        canvas.drawLine(x1, y2, x2, y2, paint);
        canvas.drawLine(x1, y3, x2, y3, paint);

        // t is the top of the charts, b1 the top of the day row, and b2 the border between the
        // upper and lower chart.
        final int h2 = getHeight();
        final float t = this.rowsHeight;
        final float b1 = y2;
        final float b2 = t + this.chartHeight;
        // Text baselines sit at 80% of each header row's height.
        final float ty1 = y1 * 0.8f;
        final float ty2 = y1 + row2Height * 0.8f;
        final float ty3 = y2 + 0.8f * row3Height;
        // Columns start at the scroll offset, so the first one may be partly cut off at the left
        // edge.
        float w = this.scrollOffset;
        final int gridColor = gridLineColor;
        final int wgridColor = weekGridColor;
        final int[] wdays = weekdayColors;
        int day = dayIndex;

        // Year and month of the previous column; a change between neighbouring columns marks a
        // boundary.
        JulianDay.fillCalendarDate(day, dateHolder);
        int ly = dateHolder.year;
        int lm = dateHolder.month;

        canvas.save();
        // Clips to the content strip and moves the origin to its left edge, so column x positions
        // run from 0 to contentWidth.
        canvas.clipRect(x1, 0.0f, x1 + contentWidth, h2);
        canvas.translate(x1, 0.0f);
        final Paint paint2 = this.paint;
        paint2.setAntiAlias(true);
        paint2.setStrokeWidth(1.0f * density);
        paint2.setTextSize(y1 * 0.7f);
        final float lx = 0.0f;
        final float rx = this.contentWidth;
        canvas.drawLine(lx, b2, rx, b2, paint2);

        float dx1 = this.textPadding;
        float dx2 = this.textPadding;
        // Draws one column per day up to the right edge; with scrollOffset between -dayWidth and 0
        // that is 14 or 15 columns, so at most one month or year boundary can appear.
        while( w < rx ) {
            paint2.setColor(gridColor);
            // Day separators are drawn only in the day row and below the upper chart; the upper
            // chart gets a lighter line at each column's center instead.
            canvas.drawLine(w, b1, w, t, paint2);
            canvas.drawLine(w, b2, w, h2, paint2);

            float centerX = w + this.dayWidth / 2.0f;

            paint2.setColor(wgridColor);
            canvas.drawLine(centerX, t, centerX, b2, paint2);

            JulianDay.fillCalendarDate(day, dateHolder);
            int y = dateHolder.year;
            int m = dateHolder.month;
            final int d = dateHolder.day;
            // Weekday index into weekdayColors, derived from the day number alone.
            int wd = (day + 3) % 7;

            // At a month boundary the earlier month's label is drawn to end just left of it and
            // the new month's label start moves just right of it; a year change also draws the
            // separator up through the year row and moves the year label start.
            if( lm != m ) {
                float textoffset = w - this.textPadding;
                dx2 = w + this.textPadding;
                if( ly != y ) {
                    paint2.setColor(gridColor);
                    canvas.drawLine(w, 0, w, b1, paint2);
                    paint2.setColor(Color.BLACK);
                    drawNumber(canvas, textoffset, ty1, ly);
                    dx1 = w + this.textPadding;
                    ly = y;
                } else {
                    paint2.setColor(gridColor);
                    canvas.drawLine(w, y1, w, b1, paint2);
                }

                paint2.setColor(Color.BLACK);
                drawNumber(canvas, textoffset, ty2, lm);
            }

            lm = m;
            paint2.setColor(wdays[wd]);
            paint2.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(String.valueOf(d), centerX, ty3, paint2);

            day++;
            w += this.dayWidth;
        }

        paint2.setColor(Color.BLACK);
        paint2.setTextAlign(Paint.Align.LEFT);
        // Labels for the current year and month, starting after the last boundary, or at the left
        // padding when no boundary was drawn.
        canvas.drawText(String.valueOf(ly), dx1, ty1, paint2);
        canvas.drawText(String.valueOf(lm), dx2, ty2, paint2);

        canvas.restore();

        final int h3 = getHeight();

        paint.setAntiAlias(false);
        paint.setColor(leftBorderColor);
        canvas.drawRect(0, 0, this.leftMargin, h3, paint);
        paint.setColor(leftPanelColor);
        // Leaves a 1.5 dp strip of leftBorderColor at the inner edge as a border.
        canvas.drawRect(0, 0, this.leftMargin - 1.5f * density, h3, paint);

        final int w3 = getWidth();
        final int h4 = getHeight();
        final float pl = w3 - this.leftMargin;
        paint.setColor(rightBorderColor);
        canvas.drawRect(pl, 0, w3, h4, paint);
        paint.setColor(rightPanelColor);
        canvas.drawRect(pl + 1.5f * density, 0, w3, h4, paint);

        GraphRenderer renderer = this.renderer;
        if( renderer != null ) {
            // Passes the first visible day and the day 14 later, with the current geometry, before
            // each frame's four draw calls.
            renderer.setDateRange(dayIndex, dayIndex + 14);
            renderer.setDayWidth(dayWidth);
            // The upper chart's drawable height leaves scrollMargin free above and below it.
            renderer.setChartHeight(chartHeight - 2 * scrollMargin);
            renderer.setLeftMargin(leftMargin);
            renderer.setRightMargin(rightMargin);

            canvas.save();
            final float x3 = leftMargin;
            final float w4 = contentWidth;
            try {
                // REPLACE discards any earlier clip and sets this rectangle; each area is saved
                // and restored in finally so a throwing renderer cannot leave the canvas moved or
                // clipped.
                canvas.clipRect(x3, rowsHeight, x3 + w4, this.viewHeight, Region.Op.REPLACE);
                // Adding scrollOffset makes the renderer's x 0 the left edge of the column for the
                // first day passed to setDateRange, so the chart moves with the scrolling.
                canvas.translate(x3 + scrollOffset, rowsHeight + scrollMargin);
                renderer.drawUpperChart(canvas);
            } finally {
                canvas.restore();
            }
            canvas.save();
            final float x4 = leftMargin;
            final float w5 = contentWidth;
            try {
                canvas.clipRect(x4, rowsHeight, x4 + w5, this.viewHeight, Region.Op.REPLACE);
                // The lower chart starts at the upper chart's bottom border and is clipped at the
                // view's bottom, giving it the spacing height.
                canvas.translate(x4 + scrollOffset, rowsHeight + chartHeight);
                renderer.drawLowerChart(canvas);
            } finally {
                canvas.restore();
            }
            canvas.save();
            final float x5 = 0;
            try {
                // Side panels get no scroll offset, so their content stays fixed while days move;
                // they share the upper chart's vertical shift.
                canvas.clipRect(x5, rowsHeight, x5 + leftMargin, rowsHeight + chartHeight, Region.Op.REPLACE);
                canvas.translate(x5, rowsHeight + scrollMargin);
                renderer.drawLeftPanel(canvas);
            } finally {
                canvas.restore();
            }
            canvas.save();
            final float x6 = leftMargin + contentWidth;
            try {
                canvas.clipRect(x6, rowsHeight, x6 + rightMargin, rowsHeight + chartHeight, Region.Op.REPLACE);
                canvas.translate(x6, rowsHeight + scrollMargin);
                renderer.drawRightPanel(canvas);
            } finally {
                canvas.restore();
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int ow, int oh) {
        super.onSizeChanged(w, h, ow, oh);
        this.contentWidth = w - leftMargin - rightMargin;
        // Fourteen days fill the content width: a 480 px wide view at density 2 has 368 px of
        // content and days 26.3 px wide.
        this.dayWidth = (w - leftMargin - rightMargin) / 14;
        this.viewHeight = h;
        // The lower chart is four days tall; in that example chartHeight = h - 120 - 105.1.
        this.spacing = 4 * dayWidth;
        this.chartHeight = viewHeight - rowsHeight - spacing;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Masks to the action code, stripping any pointer index bits.
        action &= 0x000000ff;

        final float x = event.getX();
        final float y = event.getY();

        switch( action ) {
        case MotionEvent.ACTION_DOWN:
            stopScrolling(); // カルーセルアニメーションの停止

            // Obtains a tracker after finger-up has recycled the last one; one still held is
            // emptied so the new gesture starts from a clean history.
            if( velocityTracker == null ) {
                velocityTracker = VelocityTracker.obtain();
            } else {
                velocityTracker.clear();
            }
            velocityTracker.addMovement( event );

            lastTouchX = x;
            lastTouchY = y;
            break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            stopScrolling(); // カルーセルアニメーションの停止

            // 速度の計算と記録
            velocityTracker.addMovement( event );
            // Velocity in pixels per second.
            velocityTracker.computeCurrentVelocity( 1000 );
            float vx = velocityTracker.getXVelocity();
            float vy = velocityTracker.getYVelocity();
            velocityTracker.recycle();
            velocityTracker = null;
            // Speed combines both axes but takes its sign from x alone, so a diagonal swipe flings
            // faster than its horizontal part.
            this.velocity = (float)Math.hypot( vx, vy );
            if( vx < 0.0f ) {
                this.velocity = -this.velocity;
                directionPositive = false;
            } else {
                directionPositive = true;
            }

            // Applies the last move before the fling starts.
            dragBy(x, y);

            // 減速の記録
            final float v = 1.0f;
            // Deceleration equals the starting speed per second, so the fling stops after about
            // one second.
            this.deceleration = -this.velocity / v;

            scheduleNextFrame();
            break;
        case MotionEvent.ACTION_MOVE:
            stopScrolling(); // カルーセルアニメーションの停止

            // 速度記録
            velocityTracker.addMovement( event );

            dragBy(x, y);
            break;
        }

        // Every touch event is consumed so the view receives the whole gesture.
        return true;
    }

    /**
     * Keeps its own scroll state instead of calling the View implementation: dx moves
     * scrollOffset, whole days carry into dayIndex, and dy is ignored.
     */
    @Override
    public void scrollBy(int dx, int dy) {
        scrollOffset  += dx;
        // With dayWidth 30 and offset -5, dx -40 gives -45, so one day is added and the offset
        // becomes -15; moving right past 0 removes days the same way.
        if( scrollOffset < -dayWidth ) {
            do {
                dayIndex++;
                scrollOffset += dayWidth;
            } while( scrollOffset < -dayWidth );
        } else if( scrollOffset > 0 ) {
            do {
                dayIndex--;
                scrollOffset -= dayWidth;
            } while( scrollOffset > 0 );
        }
        invalidate();
    }
}
