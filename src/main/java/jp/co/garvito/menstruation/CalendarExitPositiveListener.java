/*
 * Handles the positive button of a calendar screen dialog by finishing the activity, moving its
 * task to the background and logging a debug entry.
 */
package jp.co.garvito.menstruation;

import android.content.DialogInterface;
import android.util.Log;

/** Positive button listener of {@link CalendarActivity}. **/
final class CalendarExitPositiveListener implements DialogInterface.OnClickListener {

    /** Associated calendar screen. */
    final CalendarActivity activity;

    CalendarExitPositiveListener(CalendarActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        activity.finish();
        // Passing true lets the task move back even when this activity is not the root of its
        // task.
        activity.moveTaskToBack(true);
        Log.d("KeyDown", "setPositiveButton end");
    }
}
