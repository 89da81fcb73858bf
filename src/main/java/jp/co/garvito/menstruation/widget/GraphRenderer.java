/*
 * Callbacks through which GraphView has another object draw its chart areas; the view sets the day
 * range and sizes, then calls each draw method on a clipped, translated canvas.
 */
package jp.co.garvito.menstruation.widget;

import android.graphics.Canvas;

public interface GraphRenderer {
    void drawUpperChart( Canvas canvas );
    void setDateRange( int dpos, int vpos );
    void drawLeftPanel( Canvas canvas );
    void drawRightPanel( Canvas canvas );
    void drawLowerChart( Canvas canvas );
    void setDayWidth( float dayWidth );
    void setChartHeight( float chartHeight );
    void setLeftMargin( float leftMargin );
    void setRightMargin( float rightMargin );
}
