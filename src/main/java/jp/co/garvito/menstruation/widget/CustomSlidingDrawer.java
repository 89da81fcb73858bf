/*
 * Hosts two required children, a handle and a content view, and lets the handle be dragged up and
 * down. The constructor reads their ids, onFinishInflate resolves them and hides the content,
 * onMeasure gives the content the height left under the handle, and onLayout pins the handle to
 * the right edge at currentTop. Touches inside the handle start a drag in onInterceptTouchEvent;
 * onTouchEvent then moves the handle, redraws the affected region and keeps the final position in
 * currentTop so later layouts do not reset it.
 */
package jp.co.garvito.menstruation.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;

import jp.co.garvito.menstruation.R;


/**
 * A drawer whose handle can be dragged vertically; the content is laid out
 * below the handle.
 */
public class CustomSlidingDrawer extends ViewGroup {
    private static final String LOG_TAG = "EXAMPLE";

    private int handleId;
    private int contentId;
    private View handleView;
    private View contentView;

    private boolean isTracking = false;
    private VelocityTracker velocityTracker;
    private int touchOffset;
    private int handleHeight;
    private int maxVelocity;

    /**
     * -1 until the first layout, which places the handle flush with the bottom; afterwards it
     * holds the handle's top in this view's coordinates.
     */
    private int currentTop;
    private final Rect handleHitRect = new Rect();

    public CustomSlidingDrawer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomSlidingDrawer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        currentTop = -1;
        // obtain styles
        {
            TypedArray styles =
                context.obtainStyledAttributes(
                    attrs, R.styleable.CustomSlidingDrawer);
            // A missing attribute reads as 0, so the checks below reject an absent or zero id
            // before inflation finishes.
            final int handleId = styles.getResourceId(R.styleable.CustomSlidingDrawer_handle, 0);
            if (handleId == 0) {
                throw new IllegalArgumentException(
                    "The handle attribute is required and must refer "
                    + "to a valid child."
                );
            }
            final int contentId = styles.getResourceId(R.styleable.CustomSlidingDrawer_content, 0);
            if (contentId == 0) {
                throw new IllegalArgumentException(
                    "The content attribute is required and must refer "
                    + "to a valid child."
                );
            }
            if (handleId == contentId) {
                throw new IllegalArgumentException(
                    "The content and handle attributes must refer "
                    + "to different children."
                );
            }
            this.handleId = handleId;
            this.contentId = contentId;
            // Scales 1000 by density and rounds; used only as the units argument of
            // computeCurrentVelocity.
            maxVelocity = (int)(1000.0f * getResources().getDisplayMetrics().density + 0.5f);
            styles.recycle();
        }
        setAlwaysDrawnWithCacheEnabled(false);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The handle is drawn first. Content comes from its drawing cache when one exists, drawn
        // directly under the handle; otherwise it is drawn shifted down by currentTop, which with
        // its layout top of handleHeight also places it right below the handle.
        long drawingTime = getDrawingTime();
        drawChild(canvas, handleView, drawingTime);
        Bitmap cachedBitmap = contentView.getDrawingCache();
        if (cachedBitmap != null) {
            canvas.drawBitmap(cachedBitmap, 0.0f, handleView.getBottom(), null);
        } else {
            canvas.save();
            canvas.translate(0, currentTop);
            drawChild(canvas, contentView, drawingTime);
            canvas.restore();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        handleView = findViewById(handleId);
        if (handleView == null) {
            throw new IllegalArgumentException(
                "The handle attribute is must refer to an existing child."
            );
        }
        contentView = findViewById(contentId);
        if (contentView == null) {
            throw new IllegalArgumentException(
                "The content attribute is must refer to an existing child."
            );
        }
        contentView.setVisibility(GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        final float x = event.getX();
        final float y = event.getY();
        final int action = event.getAction();
        boolean intercept = true;
        handleView.getHitRect(handleHitRect);
        // Once tracking, every event is intercepted even outside the handle, so a drag continues
        // when the finger leaves it; otherwise events outside the handle go to the children.
        if (isTracking || handleHitRect.contains((int)x, (int)y)) {
            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    isTracking = true;
                    velocityTracker = VelocityTracker.obtain();
                    velocityTracker.addMovement(event);
                    // Keeps the grip point: the handle's top stays this far from the finger while
                    // dragging, e.g. top 700 touched at y 720 gives -20.
                    touchOffset = handleView.getTop() - (int)y;
                } break;
                default:
                    break;
            }
        } else {
            intercept = false;
        }
        return intercept;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        final int handleWidth = handleView.getMeasuredWidth();
        final int handleHeight = handleView.getMeasuredHeight();
        // Only the first layout sets currentTop and the stored handle height; later layouts reuse
        // both, so a dragged handle keeps its place and its height stays as first measured.
        if (currentTop == -1) {
            currentTop = height - handleHeight;
            this.handleHeight = handleHeight;
        }
        handleView.layout(
            width - handleWidth, currentTop, width, currentTop + this.handleHeight
        );
        // Content is laid out at a fixed top of handleHeight; its on-screen offset comes from
        // dispatchDraw, not from here.
        contentView.layout(
            0, handleHeight, contentView.getMeasuredWidth(),
            contentView.getMeasuredHeight() + handleHeight
        );
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        final int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        final int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        // Both dimensions must be bounded; the handle is measured normally and the content gets
        // exactly the full width and the height left under the handle, e.g. 800 minus a 60-pixel
        // handle gives 740.
        if (widthSpecMode != MeasureSpec.UNSPECIFIED &&
            heightSpecMode != MeasureSpec.UNSPECIFIED) {
            measureChild(handleView, widthMeasureSpec, heightMeasureSpec);
            final int contentHeight = heightSpecSize - handleView.getMeasuredHeight();
            contentView.measure(
                MeasureSpec.makeMeasureSpec(widthSpecSize, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY)
            );
            setMeasuredDimension(widthSpecSize, heightSpecSize);
        } else {
            throw new RuntimeException("SlidingDrawer cannot have UNSPECIFIED dimensions");
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean ret;
        if (isTracking) {
            final float y = event.getY();
            final int action = event.getAction();
            switch (action) {
                default:
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // On release or cancel the velocity is computed and only logged; the tracker
                    // is recycled and the handle's top saved so the next layout keeps it.
                    velocityTracker.addMovement(event);
                    velocityTracker.computeCurrentVelocity(maxVelocity);
                    Log.d(LOG_TAG, String.format(
                        "%f %f", velocityTracker.getXVelocity(),
                        velocityTracker.getYVelocity()));
                    velocityTracker.recycle();
                    velocityTracker = null;
                    currentTop = handleView.getTop();
                    isTracking = false;
                    break;
                case MotionEvent.ACTION_MOVE:{
                    velocityTracker.addMovement(event);
                    final int top = (int)y + touchOffset;
                    final int oldTop = handleView.getTop();
                    final int height = getHeight();
                    // Clamps the handle inside the view: with height 800 and handle height 60, a
                    // requested top of 900 becomes 740 and -30 becomes 0.
                    final int newTop =
                        (top < 0 ? 0 : ((height - handleHeight < top) ? height - handleHeight : top));
                    final int delta = newTop - oldTop;
                    currentTop = newTop;
                    handleView.offsetTopAndBottom(delta);
                    // Redraw covers the new handle rect, the old one (shifted back by delta) and
                    // the content strip below the higher of the two positions.
                    Rect drawnRegion = new Rect();
                    handleView.getHitRect(handleHitRect);
                    drawnRegion.set(handleHitRect);
                    drawnRegion.union(
                        handleHitRect.left, handleHitRect.top - delta,
                        handleHitRect.right, handleHitRect.bottom - delta
                    );
                    drawnRegion.union(0, Math.min(handleHitRect.bottom, handleHitRect.bottom - delta), getWidth(),
                        handleHitRect.bottom - delta + contentView.getHeight());
                    invalidate(drawnRegion);
                } break;
            }
            ret = true;
        } else {
            // Events arriving while not tracking get the default View handling.
            ret = super.onTouchEvent(event);
        }
        return ret;
    }
}
