package jp.co.garvito.menstruation;

import android.view.View;
import android.widget.EditText;

import jp.co.garvito.menstruation.widget.CustomDialog;
import jp.co.garvito.menstruation.widget.DismissClickListener;

/**
 * Saver for the memo editor dialog.
 */
final class SetMemoListener extends DismissClickListener {
    final DayDetailsActivity activity;
    
    /**
     * Simple constructor.
     * 
     * @param act associated day details screen
     * @param dlg dialog where the click event occurs
     */
    public SetMemoListener(final DayDetailsActivity act, final CustomDialog dlg) {
        super(dlg);

        activity = act;
    }

    /** {@inheritDoc} */
    @Override
    public final void onClick(final View v) {
        CustomDialog dialog = getDialog();
        if (dialog != null) {
            // The memo field is looked up in the dialog, so the dialog layout must contain
            // editText1.
            EditText memoEdit = (EditText) dialog.findViewById(R.id.editText1);
            // Text is saved as typed, including an empty string; no trimming or length check
            // happens here.
            String memoMessage = memoEdit.getText().toString();
            activity.getMemoRepository().saveMemo(activity.julianDay, memoMessage);

            dialog.dismiss();
        }
    }
}
