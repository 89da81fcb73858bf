/*
 * Button listener that only dismisses its dialog, adding nothing to DismissClickListener.
 */
package jp.co.garvito.menstruation.widget;

public final class CancelClickListener extends DismissClickListener {
    public CancelClickListener( CustomDialog dlg ) {
        super( dlg );
    }
}
