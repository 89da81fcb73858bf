/*
 * Draws a chart of daily weight and basal body temperature over a date range, plus a lower strip
 * of period, ovulation and fertile-day markers, day counts and up to three mark icons per day, by
 * acting as the renderer of a GraphView. setDateRange scans stored values from 14 days before to
 * 14 days after the range into raw extremes and flags the cached axes as stale. setChartHeight
 * turns those extremes into rounded, unit-converted axis bounds, which the upper chart and both
 * side panels then read. Observers added to the five data stores in onCreate are removed in the
 * same pairs in onDestroy.
 */
package jp.co.garvito.menstruation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;

import java.util.HashMap;
import java.util.Observer;

import jp.co.garvito.menstruation.data.BasalTemperatureStore;
import jp.co.garvito.menstruation.data.DayFlags;
import jp.co.garvito.menstruation.data.DayStateResolver;
import jp.co.garvito.menstruation.data.MarkStore;
import jp.co.garvito.menstruation.data.MenstrualPeriodList;
import jp.co.garvito.menstruation.data.Statistics;
import jp.co.garvito.menstruation.data.WeightRepository;
import jp.co.garvito.menstruation.widget.GraphRenderer;
import jp.co.garvito.menstruation.widget.GraphView;
import jp.co.garvito.menstruation.widget.MenstruationActivity;

import mediba.ad.sdk.android.openx.MasAdView;

public class GraphActivity extends MenstruationActivity implements GraphRenderer {
  private static final int SERIES1_LINE_COLOR = Color.parseColor("#ff8bbc");
  private static final int SERIES1_POINT_COLOR = Color.parseColor("#ff8bbc");
  private static final int SERIES2_LINE_COLOR = Color.parseColor("#88dcff");
  private static final int SERIES2_POINT_COLOR = Color.parseColor("#88dcff");
  private static final int WEIGHT_AXIS_COLOR = Color.parseColor("#000000");
  private static final int TEMPERATURE_AXIS_COLOR = Color.parseColor("#000000");
  private static final int FILL_COLOR = Color.parseColor("#fddbda");
  private static final int STROKE_COLOR = Color.parseColor("#ff6666");
  /**
   * Day numbers of the current range; setDateRange compares against them, so a repeated call with
   * the same range keeps the stored extremes.
   */
  private int startDate = 0;
  private int endDate = 0;
  private int temperatureUnit;
  private int weightUnit;
  /**
   * Set by setDateRange after a rescan, so that setChartHeight recomputes the axes even when the
   * height and units are unchanged.
   */
  private boolean cacheInvalidated = false;
  /**
   * Axis bounds in the display unit, rounded outward by setChartHeight; a max of Float.MIN_VALUE
   * means the series had no value in range.
   */
  private float maxWeight;
  private float minWeight;
  private float maxBodyTemp;
  private float minBodyTemp;
  /**
   * Extremes in the stored unit, found by setDateRange over the range plus 14 margin days on each
   * side.
   */
  private float rawMaxWeight = 0;
  private float rawMinWeight = 0;
  private float rawMaxBodyTemp = 0;
  private float rawMinBodyTemp = 0;
  private float cellWidth;
  private float chartHeight;
  private float leftMargin;
  private float rightMargin;
  /**
   * Maps the ids returned by markStore.getMarks to the bitmaps that drawLowerChart paints.
   */
  private HashMap bitmapCache;
  private MarkStore markStore;
  private WeightRepository weightRepository;
  private BasalTemperatureStore temperatureStore;
  private Statistics statistics;
  private MenstrualPeriodList periodList;
  private RectF cellRect = new RectF();
  private float density;
  DayStateResolver dayStateResolver;
  /**
   * Reused for every day in drawLowerChart; resolveDay fills it before its flags are read.
   */
  private DayFlags dayState = new DayFlags();
  MasAdView adView = null;
  GraphView graphView;
  Observer statisticsObserver = new GraphInvalidateObserver(this);
  Observer weightObserver = new GraphInvalidateObserver(this);
  Observer temperatureObserver = new GraphInvalidateObserver(this);
  Observer markObserver = new GraphInvalidateObserver(this);
  /**
   * The period list gets a different observer type from the other four stores.
   */
  Observer periodListObserver = new GraphRefreshObserver(this);

  @Override
  public final void setDayWidth(float intervalX) {
    this.cellWidth = intervalX;
  }

  @Override
  public final void setDateRange(int start, int end) {
    // Extremes start at MAX_VALUE and MIN_VALUE so the first value found replaces both; if none is
    // found the max stays at Float.MIN_VALUE, and setChartHeight and the panels treat that as no
    // data.
    float minWeight = Float.MAX_VALUE, maxWeight = Float.MIN_VALUE;
    float minBodyTemp = Float.MAX_VALUE, maxBodyTemp = Float.MIN_VALUE;
    if (startDate != start || endDate != end) {
      this.startDate = start;
      this.endDate = end;
      WeightRepository weightRepository = this.weightRepository;
      BasalTemperatureStore temperatureSeries = this.temperatureStore;
      // Covers the same days as drawUpperChart, including 14 days on each side, so lines into the
      // margins stay inside the axis; for start 100 and end 106, x runs from -14 to 20, which is
      // dates 86 to 120.
      for (int x = -14; x <= (end - start) + 14; x++) {
        float v1 = weightRepository.getStoredWeight(x + start);
        // A stored weight of zero counts as no entry and is left out of the extremes.
        if (v1 != 0) {
          if (maxWeight < v1)     maxWeight = v1;
          if (minWeight > v1)     minWeight = v1;
        }
        float v2 = temperatureSeries.getTemperature(x + start);
        if (v2 != BasalTemperatureStore.NO_VALUE) {
          if (maxBodyTemp < v2)     maxBodyTemp = v2;
          if (minBodyTemp > v2)     minBodyTemp = v2;
        }
      }
      this.rawMaxWeight = maxWeight;
      this.rawMinWeight = minWeight;
      this.rawMaxBodyTemp = maxBodyTemp;
      this.rawMinBodyTemp = minBodyTemp;
      this.cacheInvalidated = true;
    }
  }

  @Override
  public final void drawUpperChart(Canvas canvas) {
    Paint paint = this.paint;
    WeightRepository weightRepository = this.weightRepository;
    BasalTemperatureStore temperatureSeries = this.temperatureStore;
    int startDate = this.startDate;
    int endDate = this.endDate;
    // Sizes in this method are in dp, scaled by density; a point has radius 3dp.
    float pointRadius = 3f * this.density;
    int color1 = SERIES1_LINE_COLOR;
    int point_color1 = SERIES1_POINT_COLOR;
    int color2 = SERIES2_LINE_COLOR;
    int point_color2 = SERIES2_POINT_COLOR;
    int date1 = -1, date2 = -1;
    float x1 = 0, y1 = 0;
    float x2 = 0, y2 = 0;
    // Puts each point in the horizontal centre of its day cell.
    float offset = this.cellWidth / 2;
    float chartHeight = this.chartHeight;
    float minWeight = this.minWeight;
    float maxWeight = this.maxWeight;
    float minBodyTemp = this.minBodyTemp;
    float maxBodyTemp = this.maxBodyTemp;
    paint.setAntiAlias(true);
    paint.setStrokeWidth(2 * density);
    paint.setStyle(Paint.Style.FILL);
    for (int i = -14; i <= endDate - startDate + 14; i++) {
      float x = i * this.cellWidth + offset;
      float w = weightRepository.getWeight(startDate + i);
      if (w != 0) {
        // Maps minWeight to the bottom (chartHeight) and maxWeight to the top (0); with bounds 50
        // to 55 and height 100, a weight of 52 gives 100 - 2*100/5 = 60.
        float y = chartHeight - (w - minWeight) * chartHeight / (maxWeight - minWeight);
        // A point's circle is drawn only when the next point is found, after the line joining
        // them, so circles sit on top of lines.
        if (date1 != -1) {
          // points more than 14 days apart are not connected
          if (startDate + i - date1 <= 14) {
            paint.setColor(color1);
            canvas.drawLine(x1, y1, x, y, paint);
          }
          paint.setColor(point_color1);
          canvas.drawCircle(x1, y1, pointRadius, paint);
        }
        date1 = startDate + i;
        x1 = x;
        y1 = y;
      }
      // Temperatures follow the same scheme as weights but use their own previous-point state and
      // their own axis bounds.
      float t = temperatureSeries.getDisplayTemperature(startDate + i);
      if (t != BasalTemperatureStore.NO_VALUE) {
        float y = chartHeight - (t - minBodyTemp) * chartHeight / (maxBodyTemp - minBodyTemp);
        if (date2 != -1) {
          if (startDate + i - date2 <= 14) {
            paint.setColor(color2);
            canvas.drawLine(x2, y2, x, y, paint);
          }
          paint.setColor(point_color2);
          canvas.drawCircle(x2, y2, pointRadius, paint);
        }
        date2 = startDate + i;
        x2 = x;
        y2 = y;
      }
    }
    // The last point of each series has no successor, so its circle is drawn here.
    if (date1 != -1) {
      paint.setColor(point_color1);
      canvas.drawCircle(x1, y1, pointRadius, paint);
    }
    if (date2 != -1) {
      paint.setColor(point_color2);
      canvas.drawCircle(x2, y2, pointRadius, paint);
    }
  }

  @Override
  public final void setLeftMargin(float leftMargin) {
    this.leftMargin = leftMargin;
  }

  @Override
  public final void drawLowerChart(Canvas canvas) {
    Paint paint = this.paint;
    float density = this.density;
    RectF rect = cellRect;
    // offset1 is a 1.5dp padding; diam is passed to drawCircle as the radius, half the cell width
    // less 3dp, e.g. width 40 at density 2 gives radius 20 - 6 = 14.
    float offset1 = 1.5f * density;
    float width = this.cellWidth;
    float offset2 = width / 2;
    float diam = offset2 - (offset1 * 2);
    int startDate = this.startDate;
    int endDate = this.endDate;
    paint.setAntiAlias(true);
    paint.setTextSize(0.7f * width);
    paint.setTextAlign(Paint.Align.CENTER);
    // Only the range itself is drawn here, without the 14 margin days the upper chart uses.
    for (int i = 0; i <= endDate - startDate; i++) {
      int date = startDate + i;
      int[] icons = markStore.getMarks(date);
      float left = i * width;
      float right = left + width;
      DayFlags attr = dayState;
      MenstrualPeriodList periodList = this.periodList;
      // The statistics' cycle and period lengths are rounded to whole days; the flags in dayState
      // are drawn only when resolveDay returns true.
      if (dayStateResolver.resolveDay(dayState, date,
          (int) Math.round(statistics.getCycleLength()),
          (int) Math.round(statistics.getPeriodLength()),
          periodList)) {
        float cx = left + offset2;
        rect.set(left, 0, right, width);
        rect.inset(2 * offset1, 2 * offset1);
        // Only one circle style is drawn per day: period days win over ovulation days, and
        // ovulation days win over fertile days; ovulation uses a 2dp stroke and fertile days 1dp.
        if (attr.predictedPeriod || attr.period) {
          paint.setStyle(Paint.Style.FILL_AND_STROKE);
          paint.setColor(FILL_COLOR);
          canvas.drawCircle(cx, offset2, diam, paint);
        } else if (attr.predictedOvulation || attr.ovulation) {
          paint.setStyle(Paint.Style.STROKE);
          paint.setColor(STROKE_COLOR);
          paint.setStrokeWidth(2 * density);
          canvas.drawCircle(cx, offset2, diam, paint);
        } else if (attr.predictedFertile || attr.fertile) {
          paint.setStyle(Paint.Style.STROKE);
          paint.setColor(STROKE_COLOR);
          paint.setStrokeWidth(density);
          canvas.drawCircle(cx, offset2, diam, paint);
        }
        // The count is drawn only from 1 to 99, with its baseline at 0.8 of the cell width.
        if (attr.count != 0 && attr.count <= 99) {
          paint.setStyle(Paint.Style.FILL);
          paint.setColor(Color.parseColor("#888888"));
          canvas.drawText(String.valueOf(attr.count), cx, 0.8f * width, paint);
        }
      }
      if (icons == null) {
        break;
      }
      // At most three icons, stacked one per cell-sized row below the first row; icon j fills
      // width*(j+1) to width*(j+2), inset by 1.5dp.
      for (int j = 0; j < icons.length && j < 3; j++) {
        Bitmap bitmap = (Bitmap) bitmapCache.get(icons[j]);
        rect.set(left, width * (j + 1), right, width * (j + 2));
        rect.inset(offset1, offset1);
        canvas.drawBitmap(bitmap, null, rect, null);
      }
    }
  }

  @Override
  public final void setRightMargin(float rightMargin) {
    this.rightMargin = rightMargin;
  }

  @Override
  public final void drawLeftPanel(Canvas canvas) {
    Paint paint = this.paint;
    float maxWeight = this.maxWeight;
    float minWeight = this.minWeight;
    int weightUnit = this.weightUnit;
    float chartHeight = this.chartHeight;
    float leftMargin = this.leftMargin;
    // Skips the weight axis when setChartHeight found no weight data.
    if (maxWeight != Float.MIN_VALUE) {
      paint.setColor(WEIGHT_AXIS_COLOR);
      paint.setStrokeWidth(0);
      paint.setTextSize(8.5f * density);
      paint.setTextAlign(Paint.Align.RIGHT);
      // Unit 0 steps by 0.5 and any other unit by 1; since the bounds are whole numbers, whole
      // values get a full-width line and a "%4.1f" label, and halves get a short tick across the
      // right third.
      float incr = weightUnit == 0 ? 0.5f : 1.0f;
      for (float i = minWeight; i <= maxWeight; i += incr) {
        float y = chartHeight - (i - minWeight) * chartHeight / (maxWeight - minWeight);
        if (i == Math.floor(i)) {
          paint.setAntiAlias(false);
          canvas.drawLine(0, y, leftMargin, y, paint);
          paint.setAntiAlias(true);
          canvas.drawText(String.format("%4.1f", i), leftMargin - 4 * density, y - 2 * density, paint);
        } else {
          paint.setAntiAlias(false);
          canvas.drawLine(leftMargin * 2 / 3f, y, leftMargin, y, paint);
        }
      }
    }
  }

  @Override
  public final void setChartHeight(float yHeight) {
    // axis ranges are recomputed only when the data, the height or a unit has changed
    if (!cacheInvalidated && this.chartHeight == yHeight && temperatureUnit == temperatureStore.getUnit() && weightUnit == weightRepository.getUnit())     return;
    this.chartHeight = yHeight;
    temperatureUnit = temperatureStore.getUnit();
    weightUnit = weightRepository.getUnit();
    float maxWeight = rawMaxWeight;
    float minWeight = rawMinWeight;
    // Any nonzero weight unit converts the raw extremes with toPounds before rounding.
    if (weightUnit != 0) {
      maxWeight = WeightRepository.toPounds(maxWeight);
      minWeight = WeightRepository.toPounds(minWeight);
    }
    if (maxWeight != Float.MIN_VALUE) {
      // Widens a span under 5 to exactly 5 around its centre, then rounds outward to whole units;
      // raw 52.3 to 53.1 gives centre 52.7, then 50.2 to 55.2, then 50 to 56.
      if (maxWeight - minWeight < 5) {
        float v = (minWeight + maxWeight) / 2;
        minWeight = v - 2.5f;
        maxWeight = v + 2.5f;
      }
      minWeight = (float) Math.floor(minWeight);
      maxWeight = (float) Math.ceil(maxWeight);
    }
    this.maxWeight = maxWeight;
    this.minWeight = minWeight;
    float maxBodyTemp = rawMaxBodyTemp;
    float minBodyTemp = rawMinBodyTemp;
    float stdHigh, stdLow;
    // Unit 0 uses the 35.5 to 38.0 band; any other unit uses 96 to 100 and converts the raw
    // extremes with celsiusToFahrenheit.
    if (temperatureUnit == 0) {
      stdHigh = 38.0F;
      stdLow = 35.5F;
    } else {
      stdHigh = 100.0F;
      stdLow = 96.0F;
      maxBodyTemp = BasalTemperatureStore.celsiusToFahrenheit(maxBodyTemp);
      minBodyTemp = BasalTemperatureStore.celsiusToFahrenheit(minBodyTemp);
    }
    if (maxBodyTemp != Float.MIN_VALUE) {
      // The axis is stretched to cover at least the standard band and then rounded outward to
      // halves; 36.3 to 38.2 becomes 35.5 to 38.5.
      if (maxBodyTemp < stdHigh) {
        maxBodyTemp = stdHigh;
      }
      if (minBodyTemp > stdLow) {
        minBodyTemp = stdLow;
      }
      minBodyTemp = (float) (Math.floor(minBodyTemp * 2) / 2);
      maxBodyTemp = (float) (Math.ceil(maxBodyTemp * 2) / 2);
    }
    this.maxBodyTemp = maxBodyTemp;
    this.minBodyTemp = minBodyTemp;
    cacheInvalidated = false;
  }

  @Override
  public final void drawRightPanel(Canvas canvas) {
    Paint paint = this.paint;
    float maxBodyTemp = this.maxBodyTemp;
    float minBodyTemp = this.minBodyTemp;
    float chartHeight = this.chartHeight;
    float rightMargin = this.rightMargin;
    if (maxBodyTemp != Float.MIN_VALUE) {
      this.paint.setColor(TEMPERATURE_AXIS_COLOR);
      this.paint.setStrokeWidth(0);
      this.paint.setTextSize(8.5f * density);
      this.paint.setTextAlign(Paint.Align.LEFT);
      // Every 0.5 step gets a full-width line and a "%4.2f" label drawn 2dp from the left edge and
      // 2dp above the line.
      for (float i = minBodyTemp; i <= maxBodyTemp; i += 0.5) {
        this.paint.setAntiAlias(false);
        float y = chartHeight - (i - minBodyTemp) * chartHeight / (maxBodyTemp - minBodyTemp);
        canvas.drawLine(0, y, rightMargin, y, paint);
        this.paint.setAntiAlias(true);
        canvas.drawText(String.format("%4.2f", i), 2 * density, y - 2 * density, paint);
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.basal_body_temperature);
    // Screen density turns the dp sizes used by the draw methods into pixels.
    density = getResources().getDisplayMetrics().density;
    paint.setAntiAlias(true);
    bitmapCache = getApp().getBitmapCache();
    markStore = getMarkStore();
    weightRepository = getWeightRepository();
    temperatureStore = getTemperatureStore();
    statistics = getStatistics();
    periodList = getPeriodList();
    dayStateResolver = new DayStateResolver();
    // The ad view is started and then hidden; onStop and onRestart stop and restart it.
    adView = (MasAdView) findViewById(R.id.admakerview);
    adView.setSid("YOUR_MAS_AD_SID");
    adView.setAdListener(new GraphAdListener(this));
    adView.start();
    adView.setVisibility(View.GONE);
    graphView = (GraphView) findViewById(R.id.graphView1);
    // Registers this activity as the renderer; onDestroy sets the renderer to null so the view
    // stops calling into it.
    graphView.setRenderer(this);
    // Each observer added here is removed in onDestroy.
    weightRepository.addObserver(weightObserver);
    temperatureStore.addObserver(temperatureObserver);
    statistics.addObserver(statisticsObserver);
    periodList.addObserver(periodListObserver);
    markStore.addObserver(markObserver);

      }

  @Override
  protected void onDestroy() {
    // The ad view is destroyed first and the field cleared.
    adView.destroy();
    adView = null;
    weightRepository.deleteObserver(weightObserver);
    temperatureStore.deleteObserver(temperatureObserver);
    statistics.deleteObserver(statisticsObserver);
    periodList.deleteObserver(periodListObserver);
    markStore.deleteObserver(markObserver);
    graphView = (GraphView) findViewById(R.id.graphView1);
    graphView.setRenderer(null);
    super.onDestroy();
  }

  @Override
  protected void onStop() {
    super.onStop();
    adView.stop();
  }

  @Override
  protected void onRestart() {
    super.onRestart();
    adView.start();
  }

  private Paint paint = new Paint();
}
