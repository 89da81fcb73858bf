package jp.co.garvito.menstruation;

import android.content.DialogInterface;

/** Listener for dialog actions of the launch lock screen. */
final class LaunchLockDialogListener implements DialogInterface.OnClickListener {

    /** Associated launch-lock activity. */
    final LaunchLockActivity activity;

    /**
     * Every button is handled the same way: onClick ignores which and takes no action.
     */
    LaunchLockDialogListener(LaunchLockActivity activity) {
        this.activity = activity;
    }

    /** {@inheritDoc} */
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // No operation
    }
}
