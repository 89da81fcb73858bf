/*
 * Draws a month calendar of cycle data on two pages inside a ViewFlipper and turns taps and flicks
 * into day-detail screens or month changes. Both CustomCalendar pages share one DayDrawer, which
 * calls back into prepareMonth and drawDay. drawDay reads the period list, statistics, weights,
 * temperatures, marks and memos loaded in onCreate, and colors each cell from the flags
 * DayStateResolver fills in. Moving to another month loads the hidden page with the month before
 * or after the visible one, then flips to it. The activity also runs a first-run settings dialog,
 * asks before exiting on the back key, and opens other activities, mail and store pages.
 */
package jp.co.garvito.menstruation;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ViewFlipper;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Observer;

import jp.co.garvito.menstruation.data.BasalTemperatureStore;
import jp.co.garvito.menstruation.data.DayFlags;
import jp.co.garvito.menstruation.data.DayStateResolver;
import jp.co.garvito.menstruation.data.JulianDay;
import jp.co.garvito.menstruation.data.MarkStore;
import jp.co.garvito.menstruation.data.MemoRepository;
import jp.co.garvito.menstruation.data.MenstrualPeriod;
import jp.co.garvito.menstruation.data.MenstrualPeriodList;
import jp.co.garvito.menstruation.data.OverlapException;
import jp.co.garvito.menstruation.data.Statistics;
import jp.co.garvito.menstruation.data.WeightRepository;
import jp.co.garvito.menstruation.widget.AnimationPresets;
import jp.co.garvito.menstruation.widget.CustomDialog;
import jp.co.garvito.menstruation.widget.CustomCalendar;
import jp.co.garvito.menstruation.widget.DayDrawer;
import jp.co.garvito.menstruation.widget.MenstruationActivity;

import jude.android.explorer.view.GifView;

import mediba.ad.sdk.android.openx.MasAdView;

public class CalendarActivity extends MenstruationActivity {
    /**
     * Fixed palette read by drawDay: gray tones for text and outlines, two reds for fertile and
     * ovulation borders, and tints for the today, period and predicted-period backgrounds.
     */
    static final int textGray = Color.parseColor("#8b8b8b");
    static final int darkGray = Color.parseColor("#666666");   
    static final int redHighlight = Color.parseColor("#ff6666");
    static final int salmonHighlight = Color.parseColor("#ff8888");
    static final int white = Color.parseColor("#ffffff"); 
    static final int lightPinkBackground = Color.parseColor("#fddbda");
    static final int lightPurpleBackground = Color.parseColor("#ffddff");
    static final int lightGreenBackground = Color.parseColor("#c8e682");
    static final int lightGrayBackground = Color.parseColor("#ccc8c7");
    static final int mediumGray = Color.parseColor("#ababab");
    static final int paleGray = Color.parseColor("#dddddd");
    
    static final int darkText = Color.parseColor("#333333");
    static final int darkGreen = Color.parseColor("#008800");

    /**
     * Static, so every instance shares them: the "previous" pair is used only by showPreviousMonth
     * and the "next" pair only by showNextMonth.
     */
    private static final Animation slideInPrevious= AnimationPresets.previousIn();
    private static final Animation slideOutPrevious = AnimationPresets.previousOut();
    private static final Animation slideInNext = AnimationPresets.nextIn();
    private static final Animation slideOutNext = AnimationPresets.nextOut();
    /**
     * Display density that scales every dp-based size in drawDay; at 2.0, the 8dp weight text is
     * drawn 16 px tall.
     */
    float density;
    /**
     * 1-based month (1–12) of the page being drawn, compared with Calendar.MONTH + 1 so that days
     * of neighbouring months take the plain gray style.
     */
    int displayedMonth;
    /**
     * Cell size in pixels for the page being drawn, set by prepareMonth before its days are
     * painted.
     */
    float cellWidth;

    float cellHeight;
    /**
     * Average cycle length in whole days, rounded from statistics in refreshCycleInfo and handed
     * to the resolver for predictions.
     */
    int cycleLength;

    /**
     * Average period length in whole days, rounded the same way as cycleLength.
     */
    int periodLength;

    /**
     * Raw map from mark id to Bitmap, taken from the app's bitmap cache; drawDay skips ids that
     * map to no bitmap.
     */
    HashMap iconBitmaps;

    /**
     * Offset of each cell's shadow, 2dp right and down, set in onCreate once density is known.
     */
    float cellPadding;

    Statistics statistics;

    MenstrualPeriodList periodList;

    BasalTemperatureStore temperatureStore;

    WeightRepository weightRepository;
    
    MarkStore markStore;
    MemoRepository memoRepository;

    /**
     * Bitmap that fills cells of days outside the displayed month.
     */
    Bitmap calendarBackground;

    Bitmap memoMarkBitmap;
    /**
     * Julian day number of today, re-read by prepareMonth so a page redrawn after midnight moves
     * the green highlight.
     */
    int todayKey;
    GestureDetector gestureDetector;
    ViewFlipper viewFlipper;
    private CustomCalendar calendarLeft;

    private CustomCalendar calendarRight;
    /**
     * One DayFlags, Paint and RectF are reused for every cell so drawing allocates nothing;
     * drawDay sets each paint property it needs, because the last cell's settings carry over.
     */
    DayStateResolver dayStateResolver = new DayStateResolver();
    DayFlags dayState = new DayFlags();
    Paint paint = new Paint();
    RectF cellRect = new RectF();
    
    MasAdView adView = null;

    /**
     * Each helper holds this activity; dayDrawer is set as the painter of both calendar pages in
     * onCreate.
     */
    private DayDrawer dayDrawer = new CalendarDayDrawer(this);

    private Observer statisticsObserver = new CalendarStatisticsObserver(this);

    private Observer periodListObserver = new CalendarPeriodListObserver(this);
    private Observer weightObserver = new CalendarWeightObserver(this);
    private GestureDetector.OnGestureListener gestureListener = new CalendarGestureListener(this);

    private final View.OnTouchListener touchListener = new CalendarTouchListener(this);

    /**
     * Registered in onCreate and unregistered in onDestroy; it is tied to the first-day-of-week
     * setting that applyFirstDayOfWeek reads.
     */
    SharedPreferences.OnSharedPreferenceChangeListener prefChangeListener = new CalendarWeekStartListener(this);

    /** 表示中の月とセルの大きさを設定し、今日の日付を取り直す **/
    void prepareMonth(int month, float width, float height)
    {
        // Must be 1-based for drawDay's month test to match.
        displayedMonth = month;
        cellWidth = width;
        cellHeight = height;
        todayKey = JulianDay.todayJulian();
    }

    /** 1日分のセルを描画する **/
    void drawDay(Canvas canvas, Calendar calendar)
    {
        // Calendar.MONTH is 0-based, so March gives 2 and adds 1 to match displayedMonth 3; only
        // days of that month get data and colors.
        if (calendar.get(Calendar.MONTH) + 1 == displayedMonth)
        {
            // Julian day number used as the key for every store queried below.
            int dayKey = JulianDay.dateToJulian(calendar.getTime());
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setFakeBoldText(true);

            // 影
            float radius = cellWidth / 4.0F;
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(lightGrayBackground);
            // Shadow rectangle shifted by cellPadding; the cell drawn next at the origin covers it
            // except for a 2dp strip on the right and bottom.
            cellRect.set(cellPadding, cellPadding, cellWidth + cellPadding, cellHeight + cellPadding);
            canvas.drawRoundRect(cellRect, radius, radius, paint);

            float textX = 0.1F * cellWidth;
            float textY = 0.27F * cellHeight;
            float textSize = 0.23F * cellHeight;
            int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
            // Fills dayState for this day; it must run before any flag below is read.
            dayStateResolver.resolveDay(dayState, dayKey, cycleLength, periodLength, periodList);
            // Background priority: today beats an actual period, which beats a predicted period;
            // all other days are white.
            if (dayKey == todayKey) {
                paint.setColor(lightGreenBackground);
            } else if (dayState.period) {
                paint.setColor(lightPinkBackground);
            } else if (dayState.predictedPeriod) {
                paint.setColor(lightPurpleBackground);
            } else {
                paint.setColor(white);
            }
            cellRect.set(0.0F, 0.0F, cellWidth, cellHeight);
            canvas.drawRoundRect(cellRect, radius, radius, paint);

            // 枠線
            if (!dayState.ovulation && !dayState.predictedOvulation) {
                // Border strength rises with importance: 0.5dp dark gray normally, 0.7dp salmon on
                // fertile or predicted-fertile days, 1.0dp red on ovulation or predicted
                // ovulation, which wins over fertility.
                if (!dayState.fertile && !dayState.predictedFertile) {
                    paint.setStrokeWidth(0.5F * density);
                    paint.setColor(darkGray);
                } else {
                    paint.setStrokeWidth(0.7F * density);
                    paint.setColor(salmonHighlight);
                }
            } else {
                paint.setStrokeWidth(1.0F * density);
                paint.setColor(redHighlight);
            }
            // Redraws the same rounded rectangle as an outline over the filled background.
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawRoundRect(cellRect, radius, radius, paint);

            // 日付
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setFakeBoldText(true);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(textSize);
            paint.setColor(textGray);
            String dayText = String.format("%d", dayOfMonth);
            canvas.drawText(dayText, textX, textY, paint);
            // Cycle-day count, shown in green parentheses only from 1 to 99; for date 5 on cycle
            // day 14 it draws "(14)" just right of the measured width of "5".
            int cycleDay = dayState.count;
            if (cycleDay > 0 && cycleDay <= 99) {
                // Measured while the date's bold size is still set, so the count starts where the
                // date text ends.
                float dayTextWidth = paint.measureText(dayText);
                paint.setTypeface(Typeface.DEFAULT);
                paint.setFakeBoldText(false);
                paint.setColor(darkGreen);
                paint.setTextSize(7.0F * density);
                canvas.drawText(String.format("(%d)", cycleDay), dayTextWidth + textX, textY, paint);
            }

            // A null label means no weight entry for the day; the weight sits at 70% of the cell
            // height and the temperature 10dp below it.
            String weightText = weightRepository.getWeightLabel(dayKey);
            if (weightText != null) {
                paint.setAntiAlias(true);
                paint.setColor(darkText);
                paint.setTextSize(density * 8.0F);
                paint.setTypeface(Typeface.DEFAULT);
                paint.setFakeBoldText(false);
                canvas.drawText(weightText, cellWidth * 0.1F, cellHeight * 0.7F, paint);
            }
            String temperatureText = temperatureStore.formatTemperature(dayKey);
            if (temperatureText != null) {
                paint.setAntiAlias(true);
                paint.setColor(darkText);
                paint.setTextSize(density * 8.0F);
                paint.setTypeface(Typeface.DEFAULT);
                paint.setFakeBoldText(false);
                canvas.drawText(temperatureText, cellWidth * 0.1F, cellHeight * 0.7F + 10.0F * density, paint);
            }

            // アイコン（セルの幅を超えたら打ち切る）
            int[] marks = markStore.getMarks(dayKey);
            // Icons are 10dp squares starting at (3dp, 18dp), each moved 11dp right; at density 1
            // and width 40 they fill 3–13, 14–24 and 25–35, then the next would end at 46 > 40, so
            // the loop stops.
            if (marks.length != 0) {
                cellRect.set(3.0F * density, 18.0F * density, 13.0F * density, 28.0F * density);
                for (int mark : marks) {
                    Bitmap bitmap = (Bitmap) iconBitmaps.get(mark);
                    // Only marks with a bitmap are drawn and move the position, so unknown ids
                    // leave no gap.
                    if (bitmap != null) {
                        canvas.drawBitmap(bitmap, null, cellRect, null);
                        cellRect.offset(11.0F * density, 0.0F);
                        if (cellRect.right > cellWidth) {
                            break;
                        }
                    }
                }
            }

            // メモマーク
            if (memoRepository.hasMemo(dayKey)) {
                // 8dp memo mark, 2dp in from the right edge, with its bottom on the date baseline
                // at 27% of the height.
                float markSize = 8.0F * density;
                float markLeft = cellWidth - markSize - density * 2.0F;
                float markTop = cellHeight * 0.27F - markSize;
                cellRect.set(markLeft, markTop, markLeft + markSize, markSize + markTop);
                canvas.drawBitmap(memoMarkBitmap, null, cellRect, null);
            }
        } else {
            // 表示中の月以外の日
            float radius = cellWidth / 4.0F;
            // Days of other months: background bitmap, thin pale outline and a gray number at 30%
            // height, with no data lookups or highlights.
            float textX = 0.1F * cellWidth;
            float textY = 0.3F * cellHeight;
            int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
            paint.setTextSize(0.23F * cellHeight);
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setFakeBoldText(true);
            paint.setStyle(Paint.Style.STROKE);
            paint.setAntiAlias(true);
            paint.setStrokeWidth(0.2F * density);
            paint.setColor(paleGray);
            cellRect.set(0.0F, 0.0F, cellWidth, cellHeight);
            canvas.drawBitmap(calendarBackground, null, cellRect, null);
            canvas.drawRoundRect(cellRect, radius, radius, paint);
            paint.setStrokeWidth(0.2F * density);
            paint.setColor(mediumGray);
            // The paint style is still STROKE, so these digits are drawn outlined rather than
            // filled.
            canvas.drawText(String.format("%d", dayOfMonth), textX, textY, paint);
        }
    }

    /** 初回設定ダイアログの入力内容を保存する **/
    void saveInitialSettings(CustomDialog dialog)
    {
        // View ids come from the preferences_dlg layout that onCreate sets on this dialog.
        DatePicker picker = (DatePicker) dialog.findViewById(R.id.DatePicker1);
        EditText periodText = (EditText) dialog.findViewById(R.id.EditText1);
        EditText cycleText = (EditText) dialog.findViewById(R.id.EditText2);
        // DatePicker months are 0-based, so 1 is added before converting to a Julian day.
        int beginKey = JulianDay.toJulian(picker.getYear(), picker.getMonth() + 1, picker.getDayOfMonth());
        String periodInput = periodText.getText().toString();
        // Blank or non-numeric input keeps 3 days, and 0 becomes 1; other numbers are used as
        // entered.
        int periodDays = 3;
        try {
            periodDays = Integer.parseInt(periodInput);
            if (periodDays == 0) {
                periodDays = 1;
            }
        } catch (NumberFormatException e) {}
        String cycleInput = cycleText.getText().toString();
        // Blank or non-numeric input keeps 28 days, and 0 also becomes 28.
        int cycleDays = 28;
        try {
            cycleDays = Integer.parseInt(cycleInput);
            if (cycleDays == 0) {
                cycleDays = 28;
            }
        } catch (NumberFormatException e) {}
        try {
            // The period spans beginKey through beginKey + periodDays - 1 inclusive, so 5 days
            // from day 2460000 end on day 2460004.
            periodList.addPeriod(new MenstrualPeriod(beginKey, beginKey + periodDays - 1));
            // Saves cycle days, 0.0 and period days; the dialog closes only if the period was
            // added and the statistics saved.
            statistics.saveStatistics(cycleDays, 0.0, periodDays);
            dialog.dismiss();
        } catch (OverlapException e) {
            // Adding an overlapping period ends the process instead of closing the dialog.
            System.exit(-1);
        }
    }

    /** フリックの移動量に応じて月を切り替える **/
    boolean flip(float distance)
    {
        // A distance above 10 shows the previous month and below -10 the next; anything within ±10
        // changes nothing and returns false.
        boolean flipped = true;
        if (distance > 10.0F) {
            showPreviousMonth();
        } else if (distance < -10.0F) {
            showNextMonth();
        } else {
            flipped = false;
        }
        return flipped;
    }

    /** タップされた位置に応じて日の詳細を開くか月を切り替える **/
    boolean handleTap(MotionEvent event)
    {
        float x = event.getX();
        float y = event.getY();
        // Hit area 0 is a day cell, 1 and 2 are the previous/next controls, and any other value is
        // left unhandled.
        CustomCalendar currentView = (CustomCalendar) viewFlipper.getCurrentView();
        switch (currentView.getHitArea(x, y)) {
            case 0: {
                Date date = currentView.getDateAt(x, y);
                // A tap on the grid that maps to no date returns false.
                if (date != null) {
                    Intent intent = new Intent(getApplicationContext(), DayDetailsActivity.class);
                    // DayDetailsActivity receives the day as a Julian day int under "date".
                    intent.putExtra("date", JulianDay.dateToJulian(date));
                    startActivity(intent);
                    return true;
                }
                return false;
            }
            case 1:
                showPreviousMonth();
                return true;
            case 2:
                showNextMonth();
                return true;
            default:
                return false;
        }
    }

    final void applyFirstDayOfWeek()
    {
        // Stored as a string defaulting to "0"; Integer.valueOf throws NumberFormatException if it
        // holds anything non-numeric.
        String firstDay = PreferenceManager.getDefaultSharedPreferences(this).getString("first_day_of_week_pref", "0");
        int i = Integer.valueOf(firstDay).intValue();
        // Both pages get the same value so their weekday columns match when the flipper switches
        // between them.
        calendarLeft.setFirstDayOfWeek(i);
        calendarRight.setFirstDayOfWeek(i);
    }
    

    final void showPreviousMonth()
    {
        // Animations are set before the switch so it uses them.
        viewFlipper.setInAnimation(slideInPrevious);
        viewFlipper.setOutAnimation(slideOutPrevious);
        // With two children, the hidden page is loaded with the month before the visible one and
        // showNext brings it in; showNextMonth mirrors this with +1 and showPrevious.
        if (viewFlipper.getDisplayedChild() == 0)
        {
            Calendar calendar = calendarLeft.getCalendar();
            calendar.add(Calendar.MONTH, -1);
            calendarRight.setCalendar(calendar);
        } else {
            Calendar calendar = calendarRight.getCalendar();
            calendar.add(Calendar.MONTH, -1);
            calendarLeft.setCalendar(calendar);
        }
        viewFlipper.showNext();
    }

    final void showNextMonth()
    {
        viewFlipper.setInAnimation(slideInNext);
        viewFlipper.setOutAnimation(slideOutNext);
        if (viewFlipper.getDisplayedChild() == 0)
        {
            Calendar calendar = calendarLeft.getCalendar();
            calendar.add(Calendar.MONTH, 1);
            calendarRight.setCalendar(calendar);
        } else {
            Calendar calendar = calendarRight.getCalendar();
            calendar.add(Calendar.MONTH, 1);
            calendarLeft.setCalendar(calendar);
        }
        viewFlipper.showPrevious();
    }

    protected final void refreshCycleInfo()
    {
        // Averages are rounded to whole days, e.g. 28.6 becomes 29, before drawDay passes them to
        // the resolver.
        cycleLength = (int)Math.round(statistics.getCycleLength());
        periodLength = (int)Math.round(statistics.getPeriodLength());
        viewFlipper.invalidate();
    }

    protected final void refreshMarks()
    {
        // Clearing the resolver's cache makes the next draw recompute day states instead of
        // reusing old ones.
        dayStateResolver.clearCache();
        viewFlipper.invalidate();
    }
    

    protected final void invalidateViews()
    {
        viewFlipper.invalidate();
    }

    public void onClickBBT(View view)
    {
        startActivity(new Intent(getApplicationContext(), GraphActivity.class));
    }

    public void onClickFairlin(View view)
    {
        boolean isAppInstalled = false;
        String campaignURI = "market://details?id=jp.co.garvito.fairlin";

        // If the companion app is installed, its login activity opens in a new task and this
        // activity finishes; otherwise the store page opens directly when "checkboxDoNotShow" is
        // set, or an install dialog is shown.
        isAppInstalled = isAppInstalled("jp.co.garvito.fairlin");

        if( isAppInstalled ){
            Intent e = new Intent( Intent.ACTION_MAIN );
            e.setClassName("jp.co.garvito.fairlin", "jp.co.garvito.fairlin.LoginActivity");
            e.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
            startActivity( e );            
            finish();
        } else {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            if(sharedPreferences.getBoolean("checkboxDoNotShow", false)){      
                Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse(campaignURI) );
                startActivity(intent);
            } else {
                new FairlinInstallDialog( this ).show();
            }
        }
        
    }

    public void onClickMail(View view)
    {
        // Subject and body strings are concatenated into a recipient-less mailto URI that
        // ACTION_SENDTO hands to a mail app.
        String mailto = "mailto:?subject=" + getString( R.string.mail_subject ) + "&body=" + getString( R.string.mail_text );
        Intent mailIntent = new Intent();
        mailIntent.setAction(Intent.ACTION_SENDTO);
        mailIntent.setData(Uri.parse(mailto));
        startActivity(mailIntent);
    }

    public void onClickMens(View view)
    {
        startActivity(new Intent(getApplicationContext(), MenstrualDatesActivity.class));
    }


    public void onClickReview(View view)
    {
        String campaignURI = "market://details?id=jp.co.garvito.menstruation";
        Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse(campaignURI) );
        startActivity(intent);
    }
    
    /** アプリがインストール済みかをチェック **/
    private boolean isAppInstalled( String packageURI ){
        PackageManager pm = getPackageManager();
        boolean app_installed = false;
        try{
            // getApplicationInfo throws NameNotFoundException when no package has this name, which
            // gives false.
            pm.getApplicationInfo( packageURI, 0 );
            app_installed = true;
        } catch( PackageManager.NameNotFoundException e ){
            app_installed = false;
        }
        return app_installed;
    }
            
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first so every findViewById below resolves.
        setContentView(R.layout.calendar);
        
        MenstruationApp menstruationApp = getApp();

        // The ad view is started and then hidden with GONE; onStop and onRestart stop and restart
        // it later.
        adView = (MasAdView) findViewById(R.id.admakerview);
        adView.setSid("YOUR_MAS_AD_SID");
        adView.setAdListener(new CalendarAdListener(this));
        adView.start();
        adView.setVisibility(View.GONE);
        

        Resources resources = getResources();
        calendarBackground = BitmapFactory.decodeResource(resources, R.drawable.calendar_bg);
        memoMarkBitmap = BitmapFactory.decodeResource(resources, R.drawable.mark_memo);
        // Density and padding are set here, before any page can draw.
        density = resources.getDisplayMetrics().density;
        cellPadding = 2.0F * density;
        iconBitmaps = menstruationApp.getBitmapCache();
        viewFlipper = (ViewFlipper)findViewById(R.id.calflipper);
        calendarLeft = (CustomCalendar)findViewById(R.id.customCalendar1);
        calendarRight = (CustomCalendar)findViewById(R.id.customCalendar2);
        
        GifView gifView = (GifView)findViewById(R.id.gifView1);
        
        calendarLeft.setDayPainter(dayDrawer);
        calendarRight.setDayPainter(dayDrawer);
        // Touches on the flipper go to touchListener; the detector built from gestureListener is
        // kept in a field for it.
        gestureDetector = new GestureDetector(gestureListener);
        viewFlipper.setOnTouchListener(touchListener);
        gifView.start();
       
        // Needs calendarLeft and calendarRight, which are assigned above.
        applyFirstDayOfWeek();
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(prefChangeListener);
        // Stores are loaded before refreshCycleInfo, which reads statistics, and before any cell
        // draws.
        periodList = getPeriodList();
        temperatureStore = getTemperatureStore();
        weightRepository = getWeightRepository();
        statistics = getStatistics();
        markStore = getMarkStore();
        memoRepository = getMemoRepository();
        // Observers attach here; the refresh methods below redraw the pages after data changes.
        statistics.addObserver(statisticsObserver);
        periodList.addObserver(periodListObserver);
        weightRepository.addObserver(weightObserver);
        refreshCycleInfo();
        refreshMarks();
        // Without saved statistics, a non-cancelable setup dialog appears whose OK button saves
        // the entries through saveInitialSettings' listener.
        if (!statistics.hasStatistics())
        {
            CustomDialog dialog = new CustomDialog(this);
            dialog.setContentView(R.layout.preferences_dlg);
            dialog.setTitle(R.string.pref_dlg_name);
            dialog.setCancelable(false);
            dialog.disableSearch();
            ((Button)dialog.findViewById(R.id.button_ok)).setOnClickListener(new CalendarInitialSettingsListener(this, dialog));
            dialog.show();
        } else {
        	Log.d("IncentiveCheck", "Start");
            boolean isAppInstalled = false;
            isAppInstalled = isAppInstalled("jp.co.garvito.fairlin");
            if(isAppInstalled){
            	Log.d("IncentiveCheck", "installed");
            	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
            	Log.d("IncentiveCheck", "sharedPreferences");
        		// Boolean flag that defaults to true; the incentive dialog shows only when the
        		// companion app is installed and the flag is still true.
        		boolean bl = sp.getBoolean("isNotFairlinIntallIncentiveShow", true);
        		Log.d("IncentiveCheck", "bl:" + bl);
        		if(bl){
        			Log.d("IncentiveCheck", "show start");
        			 new FairlinInstallIncentiveDialog(this).show();
        			Log.d("IncentiveCheck", "show end");
        		}
            }
            Log.d("IncentiveCheck", "End");

        }
    }
    
    @Override 
    protected void onDestroy() { 
    	Log.d("Destroy", "onDestroy Start");
    	super.onDestroy();
   	 	// The ad view is destroyed and cleared, then observers and the preference listener are
   	 	// removed before the process exits.
   	 	adView.destroy();
   	 	adView = null;
        getStatistics().deleteObserver(statisticsObserver);
        getPeriodList().deleteObserver(periodListObserver);
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(prefChangeListener);
        Log.d("Destroy", "onDestroy End");
        System.exit(0);
    }
    
    @Override
    public boolean onKeyDown (int keyCode, KeyEvent event)
    {
    	boolean result = false;

    	// Back opens a yes/no exit confirmation and leaves result false; every other key goes to
    	// the superclass.
    	if(keyCode == KeyEvent.KEYCODE_BACK)
    	{
    		Log.d("KeyDown","BackKey down");
    		// 終了確認
    		AlertDialog.Builder alert = new AlertDialog.Builder(CalendarActivity.this);
    		alert.setMessage(getString(R.string.dialog_messageend));
    		alert.setPositiveButton(getString(R.string.yes), new CalendarExitPositiveListener(this));
    		alert.setNegativeButton(getString(R.string.no), new CalendarExitNegativeListener(this));
    		alert.create();
    		alert.show();
    	}
    	else
    		result = super.onKeyDown(keyCode, event);
    		return result;
    }  
    
    
    
    @Override
    protected void onStop() {
    	super.onStop();
    	// The ad stops while the activity is hidden; onRestart starts it again, and the first
    	// start happens in onCreate.
    	adView.stop();
    }
    
    @Override
    protected void onRestart() {
    	super.onRestart();
    	adView.start();
    }
    
	@Override
	protected void onStart(){
		super.onStart();
		// Only the first period from the app's list is used, because the loop returns after one
		// pass; an empty list writes nothing.
		Iterator<MenstrualPeriod> iterator = getApp().getMenstruationList().iterator();
	   	while(iterator.hasNext()){
	   		MenstrualPeriod period = iterator.next();
	   		Date d = period.getBeginDate();
	   		Date currentDate = new Date();
   			currentDate.compareTo(d);
	   		long diffTime = currentDate.getTime() - d.getTime();
	   		// The millisecond difference divided by 86,400,000 is truncated to whole days, so 3.5
	   		// days since the period began gives 3.
	   		int dayDiff = (int)(diffTime / (24*60*60*1000));
	    	// The day count goes to a private preferences file under "key_mens", and commit writes
	    	// it synchronously.
	    	SharedPreferences preferences = getSharedPreferences("fairlin_mens",MODE_PRIVATE);
	    	SharedPreferences.Editor editor = preferences.edit();
	    	editor.putInt("key_mens", dayDiff);
	    	editor.commit();
	    	return;
		}

	}		
}
