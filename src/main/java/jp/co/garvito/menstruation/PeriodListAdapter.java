/*
 * Supplies a ListView with one row per menstrual period, reading size and items from the
 * MenstrualPeriodList on every call. Each row is inflated or reused, and its three TextViews
 * receive the begin date, end date and length. These are formatted with patterns loaded once in
 * the constructor. Periods hold Julian day numbers, which are converted to Date before formatting.
 */
package jp.co.garvito.menstruation;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Date;

import jp.co.garvito.menstruation.data.JulianDay;
import jp.co.garvito.menstruation.data.MenstrualPeriod;
import jp.co.garvito.menstruation.data.MenstrualPeriodList;

/**
 * The adapter of the ListView that shows period information.
 */
final class PeriodListAdapter extends BaseAdapter {
    private static int layoutResId = R.layout.menstruation_day;
    private LayoutInflater inflater;
    private MenstrualPeriodList periodModel;
    /**
     * Patterns for DateFormat.format (begin and end) and String.format (length), read once so
     * getView needs no resource lookups.
     */
    private String beginFormat;
    private String endFormat;
    private String lengthFormat;

    /** Simple constructor. */
    public PeriodListAdapter(final Context context, final MenstrualPeriodList model) {
        // The inflater is taken from the context given to the constructor and is reused for every
        // new row.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        periodModel = model;

        beginFormat = context.getString(R.string.period_start_format);
        endFormat = context.getString(R.string.period_end_format);
        lengthFormat = context.getString(R.string.length_format);
    }

    /** {@inheritDoc} */
    @Override
    public final int getCount() {
        return periodModel.size();
    }

    /** {@inheritDoc} */
    @Override
    public final Object getItem(final int position) {
        return periodModel.get(position);
    }

    /** {@inheritDoc} */
    @Override
    public final long getItemId(final int position) {
        // The position doubles as the row id, so an id names a different period once the list
        // order changes.
        return position;
    }

    /** {@inheritDoc} */
    @Override
    public final View getView(final int position, final View convertedView, final ViewGroup parent) {
        // Recycled rows are reused as they are. Every TextView is overwritten below, so no text
        // from an earlier period remains.
        View layout = convertedView;
        if (convertedView == null) {
            // Inflating with a null parent means the layout parameters of the row's root element
            // are not applied.
            layout = inflater.inflate(layoutResId, null);
        }

        MenstrualPeriod dateInfo = periodModel.get(position);
        TextView beginDateStr = (TextView) layout.findViewById(R.id.begin);
        TextView endDateStr = (TextView) layout.findViewById(R.id.end);
        TextView lengthStr = (TextView) layout.findViewById(R.id.period);

        int periodLength = dateInfo.getLength();
        Date begin = JulianDay.julianToDate(dateInfo.getBegin());
        Date end = JulianDay.julianToDate(dateInfo.getEnd());
        beginDateStr.setText(DateFormat.format(beginFormat, begin));
        endDateStr.setText(DateFormat.format(endFormat, end));
        // String.format throws IllegalFormatException if lengthFormat's conversion does not accept
        // the int length.
        lengthStr.setText(String.format(lengthFormat, periodLength));
        return layout;
    }
}
