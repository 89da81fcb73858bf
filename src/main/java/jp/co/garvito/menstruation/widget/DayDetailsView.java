/*
 * Draws a filled rounded panel with up to two lines of grey text aligned to the right and a row of
 * square icons from the left, stopping the icons before they run into the text. The strings, icon
 * ids and id-to-Bitmap map are set by the setters and read only in onDraw; the setters do not
 * request a redraw.
 */
package jp.co.garvito.menstruation.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;

public class DayDetailsView extends View {
    private Paint paint = new Paint();
    private RectF bounds = new RectF();

    // input properties
    private float density;
    private int defaultColor = Color.parseColor("#000000");
    private int textColor = Color.parseColor("#8a8c8b");
    private int fillColor = Color.parseColor("#ffffcd");

    private String topText = null;
    private String secondText = null;
    private int[] iconIds = null;
    /**
     * Looked up with each int id boxed to an Integer, so its keys must be Integers holding the
     * same ids.
     */
    private HashMap iconBitmaps = null;

    public DayDetailsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
    }

    public final void setTopText(String s) {
        topText = s;
    }

    public final void setIconBitmaps(HashMap h) {
        iconBitmaps = h;
    }

    public final void setIconIds(int[] a) {
        iconIds = a;
    }

    public final void setSecondText(String s) {
        secondText = s;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        float baseY = 4.0f * density;
        float baseRight = width - 10.0f * density;
        Paint p = paint;
        p.setColor(defaultColor);
        p.setColor(fillColor);
        bounds.top = baseY;
        bounds.bottom = height;
        bounds.left = baseY;
        bounds.right = width - baseY;
        // The panel is inset 4dp on the left, right and top, reaches the bottom edge, and has 4dp
        // corner radii.
        canvas.drawRoundRect(bounds, 4.0f * density, 4.0f * density, p);

        // texts are right-aligned; baseRight ends up as the leftmost text edge
        if (topText != null) {
            float fontHeight = 14.0f * density;
            p.setColor(textColor);
            p.setTextSize(fontHeight);
            p.setTextAlign(Paint.Align.LEFT);
            p.setTypeface(Typeface.DEFAULT);
            p.setFakeBoldText(false);
            p.setAntiAlias(true);
            // Each line ends 10dp in from the right edge, so its left edge is that point minus the
            // measured width.
            float length = p.measureText(topText);
            float left = width - 10.0f * density - length;
            // The first baseline is one 14dp font height below the 4dp top inset; the second line
            // sits two font heights below it.
            canvas.drawText(topText, left, fontHeight + baseY, p);
            if (left < baseRight) {
                baseRight = left;
            }
        }
        if (secondText != null) {
            float fontHeight = 14.0f * density;
            p.setColor(textColor);
            p.setTextSize(fontHeight);
            p.setTextAlign(Paint.Align.LEFT);
            p.setTypeface(Typeface.DEFAULT);
            p.setFakeBoldText(false);
            p.setAntiAlias(true);
            float length = p.measureText(secondText);
            float left = width - 10.0f * density - length;
            canvas.drawText(secondText, left, fontHeight * 2.0f + baseY, p);
            if (baseRight > left) {
                baseRight = left;
            }
        }
        if (iconIds != null) {
            // Icons are squares as tall as the panel below the 4dp inset, starting 8dp from the
            // left and spaced 4dp apart.
            float iconHeight = height - baseY;
            bounds.top = baseY;
            bounds.bottom = height;
            bounds.left = baseY + baseY;
            bounds.right = bounds.left + iconHeight;
            int[] id_array = iconIds;
            for (int id: id_array) {
                Bitmap b = (Bitmap)iconBitmaps.get(id);
                if (b != null) {
                    canvas.drawBitmap(b, null, bounds, p);
                    // The check runs on the next slot after drawing, so the first icon found is
                    // always drawn, and ids without a bitmap are skipped without using a slot.
                    // Example at density 2, width 400, height 100, top text starting at 280: icons
                    // at 16 to 108 and 116 to 208 are drawn, then the next slot would end at 308,
                    // past 280, and the loop stops.
                    bounds.left += iconHeight + baseY;
                    bounds.right += iconHeight + baseY;
                    if (baseRight < bounds.right) {
                        break;
                    }
                }
           }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (widthMode == MeasureSpec.UNSPECIFIED || heightMode == MeasureSpec.UNSPECIFIED) {
            throw new RuntimeException("SlidingDrawer cannot have UNSPECIFIED dimensions");
        }
        // Height is a fixed 50dp, scaled by density like the texts and insets.
        setMeasuredDimension(widthSize, (int) (50.0f * density));
    }
}
