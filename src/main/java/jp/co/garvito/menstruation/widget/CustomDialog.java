/*
 * Dialog whose search key request can be switched off, after which onSearchRequested reports it as
 * not handled.
 */
package jp.co.garvito.menstruation.widget;

import android.app.Dialog;
import android.content.Context;

public final class CustomDialog extends Dialog {
    /**
     * Only goes from true to false; there is no call that turns search back on.
     */
    private boolean searchEnabled = true;

    public CustomDialog( Context context ) {
        super( context );
    }

    public final void disableSearch() {
        searchEnabled = false;
    }

    @Override
    public final boolean onSearchRequested() {
        if( searchEnabled ) {
            return super.onSearchRequested();
        } else {
            return false;
        }
    }
}
