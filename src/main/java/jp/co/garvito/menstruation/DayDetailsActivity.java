/*
 * Shows one day's records (a formatted date, weight, basal temperature, marks and memo) and lets
 * the user edit them through dialogs or mark the day as a period's first or last day. The current
 * day lives in julianDay, and bindPage copies it into one of the ViewFlipper's pages; the arrow
 * handlers change the day, bind the hidden page, then flip to it. Each bindPage registers
 * observers on the four stores and refreshes the page at once, and the refresh methods write into
 * whichever page was bound last. onDestroy removes those observers and releases the ad view that
 * onCreate started and that onStop and onRestart pause and resume.
 */
package jp.co.garvito.menstruation;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.quietlycoding.android.picker.NumberPicker;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Observer;

import jp.co.garvito.menstruation.data.BasalTemperatureStore;
import jp.co.garvito.menstruation.data.MarkStore;
import jp.co.garvito.menstruation.data.MemoRepository;
import jp.co.garvito.menstruation.data.MenstrualPeriod;
import jp.co.garvito.menstruation.data.MenstrualPeriodList;
import jp.co.garvito.menstruation.data.OverlapException;
import jp.co.garvito.menstruation.data.Statistics;
import jp.co.garvito.menstruation.data.WeightRepository;
import jp.co.garvito.menstruation.widget.AnimationPresets;
import jp.co.garvito.menstruation.widget.CustomDialog;
import jp.co.garvito.menstruation.widget.CancelClickListener;
import jp.co.garvito.menstruation.widget.DayDetailsView;
import jp.co.garvito.menstruation.widget.GridItem;
import jp.co.garvito.menstruation.widget.IconGridAdapter;
import jp.co.garvito.menstruation.widget.MenstruationActivity;

import mediba.ad.sdk.android.openx.MasAdView;

/**
 * Shows and edits the records of a single day.
 */
public class DayDetailsActivity extends MenstruationActivity {
	/**
	 * The four flip animations are static, so every instance of this activity shares the same
	 * Animation objects.
	 */
	private static final Animation leftInAnimation = AnimationPresets.previousDayIn();
	private static final Animation leftOutAnimation = AnimationPresets.previousDayOut();
	private static final Animation rightInAnimation = AnimationPresets.nextDayIn();
	private static final Animation rightOutAnimation = AnimationPresets.nextDayOut();
	/**
	 * Day number currently shown; every refresh method and dialog reads it, and the arrow handlers
	 * move it by one.
	 */
	int julianDay;
	IconGridAdapter markAdapter;
	private String dateFormat;
	MasAdView adView = null;
	private ViewFlipper viewFlipper;
	/**
	 * Bitmap cache from the app, keyed by mark id; onCreate hands it to each page's DayDetailsView
	 * and uses it to build the mark grid items.
	 */
	private HashMap bitmaps; 
	private TextView dateText;
	private DayDetailsView dayDetailsView;
	private EditText memoView;
	private Observer memoObserver = new DayDetailsMemoObserver(this);
	private Observer weightObserver = new DayDetailsWeightObserver(this);
	private Observer basalTemperatureObserver = new DayDetailsTemperatureObserver(this);
	private Observer markObserver = new DayDetailsMarkObserver(this);

	/**
	 * Points dateText, dayDetailsView and memoView at the chosen page, so these fields must be set
	 * before the refresh calls below, which write through them.
	 */
	private void bindPage(int pageIndex) {
		View currentPageView = viewFlipper.getChildAt(pageIndex);
		dateText = (TextView) currentPageView.findViewById(R.id.textDate);
		dayDetailsView = (DayDetailsView) currentPageView.findViewById(R.id.dayDetailsView);
		memoView = (EditText) currentPageView.findViewById(R.id.memo);
		
		String df = dateFormat;
		int jd = julianDay;
		Calendar cal = Calendar.getInstance();
		boolean isCal = false;
		// A day number of zero or less, such as the intent's default 0, leaves the date text
		// empty.
		if (jd > 0) {
			// converts the modified Julian day number into a calendar date
			isCal = true;
			// Trace for jd 15079: yearOffset is floor(0.8 / 365.25) = 0, yearDays 0, monthIndex
			// floor(122.9 / 30.6001) = 4, day 123 - 122 = 1, carry 0, so month 3 and year 1900.
			int yearOffset = (int) Math.floor((jd - 15078.2) / 365.25);
			int yearDays = (int) Math.floor(yearOffset * 365.25);
			int monthIndex = (int) Math.floor((jd - 14956.1 - yearDays) / 30.6001);
			int day = jd - 14956 - yearDays - (int) Math.floor(monthIndex * 30.6001);
			// A monthIndex of 14 or 15 falls in the next year: carry adds one to the year and
			// takes twelve off the month, so 14 gives month 1.
			int carry = (monthIndex == 14 || monthIndex == 15) ? 1 : 0;
			int month = monthIndex - 1 - carry * 12;
			cal.set(Calendar.YEAR, carry + 1900 + yearOffset);
			// Calendar.MONTH counts from zero, hence month - 1.
			cal.set(Calendar.MONTH, month - 1);
			cal.set(Calendar.DAY_OF_MONTH, day);
		}
		
		String strDate = "";
		if (isCal)
			strDate = DateFormat.format(df, cal).toString();
		dateText.setText(strDate);

		// Each call adds the same observer object again, and onDestroy removes each one once; the
		// refresh right after fills the page without waiting for a store change.
		MemoRepository memoRepository = getMemoRepository();
		memoRepository.addObserver(memoObserver);
		refreshMemo(memoRepository);
		WeightRepository weightRepository = getWeightRepository();
		weightRepository.addObserver(weightObserver);
		refreshWeight(weightRepository);
		BasalTemperatureStore basalTemperatureStore = getTemperatureStore();
		basalTemperatureStore.addObserver(basalTemperatureObserver);
		refreshBasalTemperature(basalTemperatureStore);
		MarkStore markStore = getMarkStore();
		markStore.addObserver(markObserver);
		refreshMarks(markStore);
	}

	
	/**
	 * このアプリで、引数で app package id を指定したアプリが存在するかを返します
	 * 
	 * @param appPackageId
	 * @return 存在するか否か
	 */
	private boolean isPackageInstalled (String appPackageId) {
		// getApplicationInfo throws NameNotFoundException when no package has that id, so
		// installed stays false in that case.
		boolean installed = false;

		PackageManager pm = getPackageManager ();

		try {
			pm.getApplicationInfo(appPackageId, 0);
			installed = true;
		}
		catch (PackageManager.NameNotFoundException e) {
			; // nothing
		}

		return installed;
	}
	
	/**
	 * The store formats the text itself; invalidate makes the view redraw with the new second
	 * line.
	 */
	protected final void refreshBasalTemperature(BasalTemperatureStore basalTemperatureStore) {
		String temp = basalTemperatureStore.formatTemperature(julianDay);
		dayDetailsView.setSecondText(temp);
		dayDetailsView.invalidate();
	}


	protected final void refreshMarks(MarkStore markStore) {
		int[] marks = markStore.getMarks(julianDay);
		dayDetailsView.setIconIds(marks);
		dayDetailsView.invalidate();
	}

	public final void refreshMemo(MemoRepository memoSet) {
		memoView.setText(memoSet.getMemo(julianDay));
	}

	public final void refreshWeight(WeightRepository weightSet) {
		String weight = weightSet.getWeightLabel(julianDay);
		dayDetailsView.setTopText(weight);
		dayDetailsView.invalidate();
	}

	
	/**
	 * The temperature is split across three pickers: whole degrees, then the tenths digit, then
	 * the hundredths digit.
	 */
	public void onClickBasalTemperature(View view) {
		CustomDialog dialog = new CustomDialog(this);
		dialog.setContentView(R.layout.input_basal_temperature);
		dialog.setTitle(R.string.input_basal_temperature_dlg_name);
		
		NumberPicker np = (NumberPicker) dialog.findViewById(R.id.numberPicker1);
		NumberPicker np2 = (NumberPicker) dialog.findViewById(R.id.numberPicker2);
		NumberPicker np3 = (NumberPicker) dialog.findViewById(R.id.numberPicker3);
		
		BasalTemperatureStore store = getTemperatureStore();
		int type = store.getUnit();
		float defaultTemp;
		// Unit 0 allows 34 to 42 with a default of 36.0; any other unit allows 93 to 108 with a
		// default of 96.8.
		if (type == 0) {
			np.setRange(34, 42);
			defaultTemp = 36.0f;
		} else {
			np.setRange(93, 108);
			defaultTemp = 96.8f;
		}
		np2.setRange(0, 9);
		np3.setRange(0, 9);

		float temp = store.getDisplayTemperature(julianDay);
		// With no stored value for this day, the pickers open on the unit's default instead.
		if (temp == BasalTemperatureStore.NO_VALUE)
			temp = defaultTemp;
		
		// Example: 36.5 gives temp1 36; times 100 is 3650, so temp2 = 365 % 10 = 5 and temp3 = 0.
		int temp1 = (int) Math.floor(temp);
		temp = temp * 100;
		int temp2 = (((int) Math.floor(temp)) / 10) % 10;
		int temp3 = ((int) Math.floor(temp)) % 10;

		np.setCurrent(temp1);
		np2.setCurrent(temp2);
		np3.setCurrent(temp3);

		CancelClickListener cll = new CancelClickListener(dialog);
		Button btn = (Button) dialog.findViewById(R.id.button_ok);
		btn.setOnClickListener(new SetTemperatureListener(this, dialog));
		btn = (Button) dialog.findViewById(R.id.button_delete);
		btn.setOnClickListener(new ClearTemperatureListener(this, dialog));
		btn = (Button) dialog.findViewById(R.id.button_cancel);
		btn.setOnClickListener(cll);

		dialog.show();
	}

	/**
	 * The new period starts on this day and its length is the average from Statistics rounded half
	 * up: an average of 4.6 gives 5, so start 100 ends on 104, both days counted.
	 */
	public void onClickBeginMenstruation(View v) {
		try {
			MenstrualPeriodList store = this.getPeriodList();
			Statistics stats = this.getStatistics();
			int start = julianDay;
			double length = stats.getPeriodLength();
			int end = ((int) (length + 0.5)) + start - 1;
			// addPeriod throws OverlapException on a clash; then the statistics are not
			// recalculated and the screen stays open with a toast.
			store.addPeriod(new MenstrualPeriod(start, end));
			stats.recalculate(store);
			finish();
		} catch (OverlapException e) {
			Toast.makeText(this, R.string.error_overrap_menstruation_period, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Ends the first period in list order whose begin is on or before this day, moving its end to
	 * this day.
	 */
	public void onClickEndMenstruation(View v) {
		MenstrualPeriodList store = this.getPeriodList();
		Statistics stats = this.getStatistics();
		int jd = julianDay;
		int periodCount = store.size();
		if (periodCount != 0) {
			MenstrualPeriod period;
			int index;
			int begin;
			for (index = 0; index < periodCount; index++) {
				period = store.get(index);
				begin = period.getBegin();
				// Periods starting after this day are skipped, since ending them here would put
				// the end before the begin.
				if (begin <= jd) {
					try {
						store.updatePeriod(index, begin, jd);
						stats.recalculate(store);
					} catch (OverlapException e) {
						// An overlap while ending a period is reported, and the screen stays.
						Toast.makeText(this, R.string.error_overrap_menstruation_period, Toast.LENGTH_SHORT).show();
						return;
					}
					finish();
					return;
				}
			}
		}
		// Reached when the list is empty or every period begins after this day; the same overlap
		// message is shown and the screen stays open.
		Toast.makeText(getApplicationContext(), R.string.error_overrap_menstruation_period, Toast.LENGTH_SHORT).show();
	}

	public void onClickLeftArrow(View v) {
		viewFlipper.setInAnimation(leftInAnimation);
		viewFlipper.setOutAnimation(leftOutAnimation);
		julianDay--;
		// The page not on screen is bound first so it already shows the new day when the flipper
		// swaps to it; with two children this alternates between 0 and 1.
		bindPage(viewFlipper.getDisplayedChild()==0 ? 1 : 0);
		viewFlipper.showNext();
	}

	public void onClickMark(View v) {
		CustomDialog dialog = new CustomDialog(this);
		dialog.setContentView(R.layout.input_mark_dialog);
		dialog.setTitle(R.string.input_mark_dlg_name);
		MarkStore markStore = getMarkStore();
		int jd = julianDay;
		int[] selected = markStore.getMarks(jd);
		// The adapter is shared by every mark dialog, so its checked ids are reset to this day's
		// marks before each showing.
		markAdapter.setCheckedIds(selected);
		GridView grid = (GridView) dialog.findViewById(R.id.gridView1);
		grid.setAdapter(markAdapter);
		Button btn = (Button) dialog.findViewById(R.id.button_ok);
		btn.setOnClickListener(new SetMarksListener(this, dialog));
		btn = (Button) dialog.findViewById(R.id.button_cancel);
		btn.setOnClickListener(new CancelClickListener(dialog));
		dialog.show();
	}

	public void onClickMemo(View v) {
		CustomDialog dialog = new CustomDialog(this);
		dialog.setContentView(R.layout.input_memo_dlg);
		dialog.setTitle(R.string.input_memo_dlg_name);
		EditText editText = (EditText) dialog.findViewById(R.id.editText1);
		// The dialog starts from the memo text currently shown on the page, not from a fresh read
		// of the store.
		editText.setText(memoView.getText());
		Button btn = (Button) dialog.findViewById(R.id.button_ok);
		btn.setOnClickListener(new SetMemoListener(this, dialog));
		btn = (Button) dialog.findViewById(R.id.button_delete);
		btn.setOnClickListener(new ClearMemoListener(this, dialog));
		btn = (Button) dialog.findViewById(R.id.button_cancel);
		btn.setOnClickListener(new CancelClickListener(dialog));
		dialog.show();
	}

	public void onClickRightArrow(View v) {
		viewFlipper.setInAnimation(rightInAnimation);
		viewFlipper.setOutAnimation(rightOutAnimation);
		julianDay++;
		bindPage(viewFlipper.getDisplayedChild()==0 ? 1 : 0);
		viewFlipper.showPrevious();
	}

	
	/**
	 * Weight uses two pickers: whole units from 1 to 200 and a single tenths digit.
	 */
	public void onClickWeight(View view){
		CustomDialog dialog = new CustomDialog(this);
		dialog.setContentView(R.layout.input_weight);
		dialog.setTitle(R.string.input_weight_dlg_name);
		NumberPicker np = (NumberPicker) dialog.findViewById(R.id.numberPicker1);
		np.setRange(1, 200);
		NumberPicker np2 = (NumberPicker) dialog.findViewById(R.id.numberPicker2);
		np2.setRange(0, 9);
		WeightRepository weightRepository = getWeightRepository();
		float weight = weightRepository.getWeight(julianDay);
		// A stored weight of 0.0 means no entry for this day: the default is 50 for unit 0 and 110
		// otherwise, and a saved "weight_last" preference replaces it.
		if (weight == 0.0f) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			int type = weightRepository.getUnit();
			if (type == 0) {
				weight = 50f;
			} else {
				weight = 110f;
			}
			Map<String, ?> map = prefs.getAll();
			if (map.containsKey("weight_last")) {
				Object last = map.get("weight_last");
				// An Integer "weight_last" holds thousandths, so 52500 becomes 52.5; a Float is
				// used as it is.
				if (last instanceof Integer) {
					weight = ((Integer) last).intValue() / 1000f;
				} else if (last instanceof Float) {
					weight = ((Float) last).floatValue();
				}
			}
		}
		// Example: 52.5 gives 52 on the first picker and 525 % 10 = 5 on the second.
		int temp = ((int) Math.floor(weight));
		int temp2 = ((int) Math.floor(weight * 10f)) % 10;
		np.setCurrent(temp);
		np2.setCurrent(temp2);

		CancelClickListener cll = new CancelClickListener(dialog);
		Button btn = (Button) dialog.findViewById(R.id.button_ok);
		btn.setOnClickListener(new SetWeightListener(this, dialog));
		btn = (Button) dialog.findViewById(R.id.button_delete);
		btn.setOnClickListener(new ClearWeightListener(this, dialog));
		btn = (Button) dialog.findViewById(R.id.button_cancel);
		btn.setOnClickListener(cll);

		dialog.show();	
	}
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.day_details);

		// The day to show arrives in the "date" extra; without it the day is 0 and the date text
		// stays blank.
		julianDay = getIntent().getIntExtra("date", 0);
		dateFormat = getResources().getString(R.string.date_long);
		
		bitmaps = getApp().getBitmapCache();
		
		// make Ad
		adView = (MasAdView) findViewById(R.id.admakerview);
		adView.setSid("YOUR_AD_SID");
		adView.setAdListener(new DayDetailsAdListener(this));
		adView.start();
		
		viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper1);
		// Each flipper page holds its own DayDetailsView, and all of them need the icon bitmaps
		// before any page is bound and drawn.
		for (int i=0; i<viewFlipper.getChildCount(); i++){
			DayDetailsView view = (DayDetailsView) ((RelativeLayout) viewFlipper.getChildAt(i)).findViewById(R.id.dayDetailsView);
			view.setIconBitmaps(bitmaps);
		}
		markAdapter = new IconGridAdapter(getApplicationContext());
		// When the package with the id given here is installed, the longer mark id list fills the
		// grid; otherwise the shorter one does.
		if(isPackageInstalled("jp.co.garvito.fairlin")) {
			for (int v : MenstruationApp.markIdsLong){
				Bitmap bmp = (Bitmap) bitmaps.get(v);
				markAdapter.addItem(new GridItem(v, bmp));
			}
		}else{
			for (int v : MenstruationApp.markIdsShort){
				Bitmap bmp = (Bitmap) bitmaps.get(v);
				markAdapter.addItem(new GridItem(v, bmp));
			}
		}

		// Binds the page on screen at start; later pages are bound only by the arrow handlers.
		bindPage(viewFlipper.getDisplayedChild());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// release the Ad
	    adView.destroy();
	    adView = null;

		// Removing the observers stops the stores from calling back into this activity after it is
		// gone.
		getMemoRepository().deleteObserver(memoObserver);
		getWeightRepository().deleteObserver(weightObserver);
		getTemperatureStore().deleteObserver(basalTemperatureObserver);
		getMarkStore().deleteObserver(markObserver);
	}


	@Override
	protected void onStop() {
		super.onStop();
		// The ad is paused while the activity is hidden and started again in onRestart.
		adView.stop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		adView.start();
	}
	
}
