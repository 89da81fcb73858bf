package jp.co.garvito.menstruation;

import android.content.DialogInterface;

/** Blank listener of the lock password screen. */
final class LockPasswordBlankListener implements DialogInterface.OnClickListener {

    /** Associated lock password screen. */
    final LockPasswordActivity activity;

    /**
     * Ignores every click; nothing on the lock password screen changes through this listener.
     */
    LockPasswordBlankListener(LockPasswordActivity activity) {
        this.activity = activity;
    }

    /** {@inheritDoc} */
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // No operation
    }

}
