/*
 * Builds a themed confirmation dialog from a layout and fills its title and message from string
 * resources. It wires its two buttons to the OK and cancel listeners, which both save the checkbox
 * state before dismissing. The checkbox field is package-visible so those listeners can read it
 * when clicked.
 */
package jp.co.garvito.menstruation;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

/**
 * Installation confirmation dialog for fairlin.
 */
public final class FairlinInstallDialog extends Dialog {

    /** Title. */
    private TextView titleView;

    /** Body message. */
    private TextView messageView;

    /** The flag of not display again. */
    CheckBox doNotShowCheckBox;

    /** Ok button. */
    private Button okButton;

    /** Cancel button. */
    private Button backButton;

    /**
     * Initializes dialog.
     */
    public FairlinInstallDialog(final Context context) {
        // The custom theme has to be given to the Dialog constructor, before setContentView
        // inflates the layout.
        super(context, R.style.Theme_ConfirmFairlinInstallDialog);

        // Initialize dialog.
        setContentView(R.layout.confirm_fairlin_install_dlg);
        // findViewById only finds these views after setContentView, so these lookups must follow
        // it.
        titleView = (TextView) this.findViewById(R.id.confirm_fairlin_dialog_title);
        messageView = (TextView) this.findViewById(R.id.confirm_fairlin_dialog_text);
        okButton = (Button) this.findViewById(R.id.confirm_fairlin_dialog_ok);
        backButton = (Button) this.findViewById(R.id.confirm_fairlin_dialog_back);
        titleView.setText(context.getString(R.string.label_confirm_fairlin_install));
        messageView.setText(context.getString(R.string.msg_confirm_fairlin_install_description));

        doNotShowCheckBox = (CheckBox) this.findViewById(R.id.checkboxDoNotShow);

        // The checkbox is looked up before the listeners are attached, so any click finds
        // doNotShowCheckBox already assigned.
        this.okButton.setOnClickListener(new FairlinInstallOkListener(this, context));
        this.backButton.setOnClickListener(new FairlinInstallCancelListener(this, context));
    }

}
