/*
 * Handles the negative button of a calendar screen dialog. It writes a debug log entry under the
 * "KeyDown" tag and does nothing else; the stored activity is never read.
 */
package jp.co.garvito.menstruation;

import android.content.DialogInterface;
import android.util.Log;

/** Negative button listener of {@link CalendarActivity}. **/
final class CalendarExitNegativeListener implements DialogInterface.OnClickListener {

    /** Associated calendar screen. */
    final CalendarActivity activity;

    CalendarExitNegativeListener(CalendarActivity activity) {
        this.activity = activity;
    }

    /** {@inheritDoc} */
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        Log.d("KeyDown", "setNegativeButton end");
    }
}
