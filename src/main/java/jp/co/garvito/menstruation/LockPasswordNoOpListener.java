package jp.co.garvito.menstruation;

import android.content.DialogInterface;

/** No-op dialog listener of the lock password screen. */
final class LockPasswordNoOpListener implements DialogInterface.OnClickListener {

    /** Associated lock password screen. */
    final LockPasswordActivity activity;

    /**
     * Takes no action for any button; neither the dialog nor which is read.
     */
    LockPasswordNoOpListener(LockPasswordActivity activity) {
        this.activity = activity;
    }

    /**
     * Dummy handler for the dialog.
     */
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // No operation
    }

}
