package jp.co.garvito.menstruation;

import android.content.DialogInterface;

/** Finish listener of the lock screen. */
final class LockPasswordFinishListener implements DialogInterface.OnClickListener {

    /** Associated lock password screen. */
    final LockPasswordActivity activity;

    LockPasswordFinishListener(LockPasswordActivity activity) {
        this.activity = activity;
    }

    /** {@inheritDoc} */
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // Closes the lock password screen for any button; which is not examined.
        activity.finish();
    }

}
