/*
 * Screen listing recorded menstrual periods with a summary of the average cycle, its spread and
 * the average period length. The add and edit dialogs collect a start date and a length in days;
 * saveNewPeriod, saveEditedPeriod and deletePeriod read that input, change the shared
 * MenstrualPeriodList and then have Statistics recalculate from the whole list. Observers are
 * registered on the list and on the statistics in onCreate and removed in onDestroy. An ad view is
 * started in onCreate, stopped in onStop, restarted in onRestart and destroyed in onDestroy.
 */
package jp.co.garvito.menstruation;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Date;
import java.util.Observer;

import jp.co.garvito.menstruation.data.JulianDay;
import jp.co.garvito.menstruation.data.MenstrualPeriod;
import jp.co.garvito.menstruation.data.MenstrualPeriodList;
import jp.co.garvito.menstruation.data.OverlapException;
import jp.co.garvito.menstruation.data.Statistics;
import jp.co.garvito.menstruation.widget.CustomDialog;
import jp.co.garvito.menstruation.widget.CancelClickListener;
import jp.co.garvito.menstruation.widget.DismissClickListener;
import jp.co.garvito.menstruation.widget.MenstruationActivity;

import jude.android.explorer.view.GifView;

import mediba.ad.sdk.android.openx.MasAdView;

public class MenstrualDatesActivity extends MenstruationActivity {

    // ************************************************************************
    // Fields
    // ************************************************************************
    MasAdView adView = null;

    // ------------------------------------------------------------------------
    // view
    // ------------------------------------------------------------------------
    /* 履歴リスト */
    private ListView listView;
    /* 月経リストのアダプタ */
    private PeriodListAdapter adapter;
    /* 平均周期用のView */
    private TextView cycleTextView;
    /* 平均月経時用のView */
    private TextView periodTextView;

    // ------------------------------------------------------------------------
    // observers
    // ------------------------------------------------------------------------
    /* 月経周期のDModelのObserver */
    private Observer periodObserver = new MenstrualDatesRefreshObserver(this);
    /* 統計モデルのDModelのObserver */
    private Observer statsObserver = new MenstrualDatesStatisticsObserver(this);

    /*
        listeners
     */
    /** OnItemClickListener on ListView. */
    private AdapterView.OnItemClickListener itemClickListener = new MenstrualDatesItemClickListener(this);

    // ************************************************************************
    // Protected methods
    // ************************************************************************
    protected final void refreshList() {
        // The adapter was built over the list returned by getPeriodList, so notifying it makes the
        // ListView re-read that list's current contents.
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows a modal edit menstruation dialog.
     * @param position Position of the menstruation item to edit in the list.
     */
    protected final void showChangeDialog(int position) {
        // Create dialog.
        CustomDialog dialog = new CustomDialog(this);
        // The content view has to be set first; the findViewById calls below look inside it and
        // would return null otherwise.
        dialog.setContentView(R.layout.menstruation_change_dlg);
        dialog.setTitle(R.string.menstruation_change_dlg_name);

        // Get dialog view.
        DatePicker datePicker = (DatePicker) dialog.findViewById(R.id.DatePicker1);
        EditText updatePeriod = (EditText) dialog.findViewById(R.id.EditText1);

        // Initialize dialog fields.
        MenstrualPeriodList list = getPeriodList();
        // The clicked position is used directly as the list index, and the same index is handed to
        // the change and delete listeners below, so both act on the entry shown in this dialog.
        MenstrualPeriod period = list.get(position);
        Date beginDate = period.getBeginDate();
        // Date.getYear counts from 1900, so 1900 is added back; getMonth is zero-based, which is
        // what DatePicker.updateDate expects, so it passes unchanged.
        datePicker.updateDate(beginDate.getYear() + 1900, beginDate.getMonth(),
                beginDate.getDate());
        // The length field is prefilled with the entry's current length in days, so confirming
        // without edits keeps the same span.
        updatePeriod.setText(Integer.toString(period.getLength()));

        // Bind listeners to dialog buttons.
        Button changeBtn = (Button) dialog.findViewById(R.id.button_change);
        Button delbt = (Button) dialog.findViewById(R.id.button_delete);
        Button capbt = (Button) dialog.findViewById(R.id.button_cancel);
        changeBtn.setOnClickListener(new MenstrualDatesChangeListener(this, dialog, position));
        delbt.setOnClickListener(new MenstrualDatesDeleteListener(this, dialog, position));
        capbt.setOnClickListener(new CancelClickListener(dialog));

        // Show dialog.
        dialog.show();
    }

    /**
     * Set cycle, variation and period.
     * @param stats 統計データ
     */
    protected final void updateSummary(Statistics stats) {
        double cycle = stats.getCycleLength();
        double deviation = stats.getCycleVariance();
        double length = stats.getPeriodLength();

        // Formats the mean cycle and the value from getCycleVariance to one decimal; for example
        // 28.43 and 1.96 give "28.4 (±2.0)".
        cycleTextView.setText(String.format("%3.1f (±%3.1f)", cycle, deviation));
        // Period length gets two decimals, so 5 is shown as "5.00".
        periodTextView.setText(String.format("%3.2f", length));
    }

    // ************************************************************************
    // Public methods
    // ************************************************************************
    /**
     * Saves the result of the input dialog as a new entry.
     * @param activity The owner activity.
     * @param dialog The input dialog.
     */
    static void saveNewPeriod(MenstrualDatesActivity activity, CustomDialog dialog) {
        // Get dialog fields.
        DatePicker datePicker = (DatePicker) dialog.findViewById(R.id.DatePicker1);
        // DatePicker1 and EditText1 hold the start date and the length in days; the edit dialog is
        // read through the same ids, so both save paths parse input the same way.
        EditText periodText = (EditText) dialog.findViewById(R.id.EditText1);

        int year = datePicker.getYear();
        // DatePicker months are zero-based and 1 is added, so JulianDay.toJulian receives months 1
        // to 12.
        int month = datePicker.getMonth() + 1;
        int day = datePicker.getDayOfMonth();

        try
        {
            // Empty or non-numeric text makes Integer.valueOf throw NumberFormatException, caught
            // below with a toast; the dialog stays open for correction.
            int length = Integer.valueOf(periodText.getText().toString());

            // Zero or negative lengths are refused with a toast, without touching the list.
            if (length <= 0) {
                // Show toast of error.
                Toast.makeText(dialog.getContext(), R.string.error_more_than_a_day, Toast.LENGTH_SHORT).show();
            } else {
                // Get the entry data.
                int julian = JulianDay.toJulian(year, month, day);

                // Do add.
                MenstrualPeriodList periodList = activity.getPeriodList();
                Statistics stats = activity.getStatistics();
                // The end day is inclusive: a start day J and length 5 give the span J to J+4. If
                // addPeriod throws OverlapException, the recalculation and dismiss below are
                // skipped.
                periodList.addPeriod(new MenstrualPeriod(julian, julian + length - 1));
                // Statistics are recalculated from the whole list after every change so the
                // averages match the stored entries.
                stats.recalculate(periodList);

                // Dismissing only on success keeps the dialog open after any error toast so the
                // input can be corrected.
                dialog.dismiss();
            }
        } catch(OverlapException e) {
            // Show toast of error.
            Toast.makeText(dialog.getContext(), R.string.error_overrap_menstruation_period, Toast.LENGTH_SHORT).show();
        } catch (NumberFormatException e) {
            // Show toast of error.
            Toast.makeText(dialog.getContext(), R.string.error_input_menstrual_period, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Saves the result of edit dialog.
     * @param dialog The edit dialog.
     * @param index The index of list.
     */
    public final void saveEditedPeriod(CustomDialog dialog, int index) {
        // Get dialog fields.
        DatePicker datePicker = (DatePicker) dialog.findViewById(R.id.DatePicker1);
        EditText periodText = (EditText) dialog.findViewById(R.id.EditText1);

        int year = datePicker.getYear();
        int month = datePicker.getMonth() + 1;
        int day = datePicker.getDayOfMonth();

        try
        {
            // Same validation as saveNewPeriod: non-numeric text or a length below 1 shows a toast
            // and leaves the dialog open.
            int length = Integer.valueOf(periodText.getText().toString());

            if (length <= 0) {
                // Show toast of error.
                Toast.makeText(dialog.getContext(), R.string.error_more_than_a_day, Toast.LENGTH_SHORT).show();
            } else {
                // Get the entry data.
                int julian = JulianDay.toJulian(year, month, day);

                // Do update.
                MenstrualPeriodList periodList = getPeriodList();
                Statistics stats = getStatistics();
                // replacePeriod puts the new inclusive span at the same index; an OverlapException
                // skips the recalculation and dismiss.
                periodList.replacePeriod(index, new MenstrualPeriod(julian, julian + length - 1));
                stats.recalculate(periodList);

                dialog.dismiss();
            }
        } catch(OverlapException e) {
            // Show toast of error.
            Toast.makeText(dialog.getContext(), R.string.error_overrap_menstruation_period, Toast.LENGTH_SHORT).show();
        } catch (NumberFormatException e) {
            // Show toast of error.
            Toast.makeText(dialog.getContext(), R.string.error_input_menstrual_period, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Deletes the entry selected by the user.
     * @param dialog The edit dialog.
     * @param index The index of entry to delete.
     */
    public final void deletePeriod(CustomDialog dialog, int index) {
        // Remove the entry.
        MenstrualPeriodList periodList = getPeriodList();
        Statistics stats = getStatistics();
        // The index is the row the edit dialog was opened for; the recalculation that follows
        // makes the summary drop the removed entry.
        periodList.removePeriod(index);
        stats.recalculate(periodList);

        dialog.dismiss();
    }

    /**
     * Adds a menstruation entry.
     * @param v This view is not used.
     */
    public void onClickAdd(View v) {
        // Get dependencies.
        Statistics stats = getStatistics();

        // Create dialog.
        CustomDialog dialog = new CustomDialog(this);
        dialog.setContentView(R.layout.menstruation_input_dlg);
        dialog.setTitle(R.string.menstruation_input_dlg_name);

        // Bind listeners to dialog buttons.
        Button ok = (Button) dialog.findViewById(R.id.button_ok);
        Button cancel = (Button) dialog.findViewById(R.id.button_cancel);
        cancel.setOnClickListener(new DismissClickListener(dialog));
        // The length field below is prefilled with the average period length rounded half up by
        // adding 0.5 and truncating: 4.6 gives 5, 4.4 gives 4.
        ok.setOnClickListener(new MenstrualDatesAddListener(this, dialog));

        // Initialize dialog fields.
        ((EditText) dialog.findViewById(R.id.EditText1)).setText(Integer.toString(
                (int) (stats.getPeriodLength() + 0.5)));

        // Show dialog.
        dialog.show();
    }

    // ************************************************************************
    // Protected methods called by framework
    // ************************************************************************
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.menstruation);

        adView = (MasAdView) findViewById(R.id.admakerview);
        adView.setSid("YOUR_MEDIBA_SID");
        adView.setAdListener(new MenstrualDatesAdListener(this));
        adView.start();

        // The ad view is started but hidden with GONE, so it takes no layout space until its
        // visibility is changed.
        adView.setVisibility(View.GONE);

        MenstrualPeriodList periodList = getPeriodList();
        Statistics stats = getStatistics();

        adapter = new PeriodListAdapter(getApplicationContext(), periodList);
        listView = (ListView) findViewById(R.id.listView1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);

        cycleTextView = (TextView) findViewById(R.id.TextMensCycle);
        periodTextView = (TextView) findViewById(R.id.TextMensPeriod);

        // gif
        GifView gifView = (GifView) findViewById(R.id.gifView1);
        gifView.start();

        // The list and summary are filled once here because the observers are only bound
        // afterwards and would not report the state that already exists.
        adapter.notifyDataSetChanged();
        updateSummary(stats);

        // Bind observer.
        periodList.addObserver(periodObserver);
        // Observers are bound last; onDestroy removes these same two field instances, which is why
        // they are kept as fields.
        stats.addObserver(statsObserver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        adView.destroy();
        adView = null;

        // Observers are removed in reverse order of registration; without removal the models would
        // keep calling into a destroyed activity.
        getStatistics().deleteObserver(statsObserver);
        getPeriodList().deleteObserver(periodObserver);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Ads are stopped when the screen is no longer visible; onRestart, which runs only when
        // returning from a stop, starts them again, while the first start happens in onCreate.
        adView.stop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        adView.start();
    }
}
