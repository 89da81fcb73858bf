/*
 * Click listener that dismisses a dialog held only weakly, and the base for listeners that do work
 * before dismissing.
 */
package jp.co.garvito.menstruation.widget;

import android.view.View;

import java.lang.ref.WeakReference;

public class DismissClickListener implements View.OnClickListener {
    /**
     * Weak so a listener does not keep its dialog alive; getDialog can return null once the dialog
     * is collected.
     */
    private WeakReference<CustomDialog> dialogRef;

    public DismissClickListener( CustomDialog dlg ) {
        this.dialogRef = new WeakReference<CustomDialog>( dlg );
    }

    public final CustomDialog getDialog() {
        return this.dialogRef.get();
    }

    @Override
    public void onClick( View v ) {
        CustomDialog dlg = this.dialogRef.get();
        if( dlg != null ) {
            dlg.dismiss();
        }
    }
}
