/*
 * Builds a themed dialog from a layout, fills its title and body from string resources, and wires
 * the OK button to IncentiveOkListener, which records a preference flag and then dismisses this
 * same dialog.
 */
package jp.co.garvito.menstruation;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.TextView;

/**
 * Dialog that recommends installing Fairlin.
 */
public final class FairlinInstallIncentiveDialog extends Dialog {

    private TextView titleView;
    private TextView textView;
    private Button okButton;

    public FairlinInstallIncentiveDialog(Context context) {
        super(context, R.style.Theme_FairlinInstallIncentiveDialog);

        // The layout must be set before the findViewById calls below, or they would return null.
        setContentView(R.layout.fairlin_install_incentive_dlg);

        this.titleView = (TextView) findViewById(R.id.incentive_fairlin_dialog_title);
        this.textView = (TextView) findViewById(R.id.incentive_fairlin_dialog_text);
        this.okButton = (Button) findViewById(R.id.incentive_fairlin_dialog_ok);

        this.titleView.setText(context.getString(R.string.label_incentive_fairlin_install));
        this.textView.setText(context.getString(R.string.msg_incentive_fairlin_install_description));

        this.okButton.setOnClickListener(new IncentiveOkListener(this, context));
    }
}
