package jp.co.garvito.menstruation;

import android.view.View;
import android.widget.AdapterView;

/** 
 * Item click listener of the period list. 
 */
final class MenstrualDatesItemClickListener implements AdapterView.OnItemClickListener {

    /** Associated menstrual dates screen. */
    final MenstrualDatesActivity activity;

    MenstrualDatesItemClickListener(MenstrualDatesActivity activity) {
        this.activity = activity;
    }
    
    /**
     * On item (period data) selected, show dialog for period editing.
     */
    @Override
    public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // Passes the list position, not the row id, to open the period change dialog.
        activity.showChangeDialog(position);
    }
}
