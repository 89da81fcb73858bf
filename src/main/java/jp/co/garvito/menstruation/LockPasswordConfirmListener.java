package jp.co.garvito.menstruation;

import android.content.DialogInterface;

/** Dialog listener of the lock password screen that clears the password. */
final class LockPasswordConfirmListener implements DialogInterface.OnClickListener {

    /** Associated lock password screen. */
    final LockPasswordActivity activity;

    LockPasswordConfirmListener(LockPasswordActivity activity) {
        this.activity = activity;
    }

    /** {@inheritDoc} */
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // Clears the password on any button press, since which is not checked; register it only on
        // the confirming button.
        activity.clearPassword();
    }

}
