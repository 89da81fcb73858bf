/*
 * Sets or removes the launch password kept under "lockpass" in the same "zanmaimenst" preferences
 * that the launch lock screen reads, where an empty string means no lock. OK saves the entry only
 * when it is non-empty and equals the confirmation field, then shows a dialog whose listener runs
 * next. Reset asks through a yes/no dialog with separate listener classes. onStart refreshes the
 * fields and the on/off title from the stored value.
 */
package jp.co.garvito.menstruation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class LockPasswordActivity extends Activity implements View.OnClickListener {

  /**
   * Writes the empty string, which the launch screen treats as unlocked; commit writes
   * synchronously, so the value is saved before the fields are cleared and the title switches to
   * the off label.
   */
  final void clearPassword() {
    SharedPreferences prefs = this.getSharedPreferences("zanmaimenst", Activity.MODE_PRIVATE);
    SharedPreferences.Editor ed = prefs.edit();
    ed.putString("lockpass", "");
    ed.commit();
    EditText et_new = (EditText) findViewById(R.id.locktext);
    EditText et_confirm = (EditText) findViewById(R.id.lockconfirm);
    final String title = getString(R.string.label_lp_off);
    et_new.setText("");
    et_confirm.setText("");
    final TextView titleText = (TextView) findViewById(R.id.labeltitle);
    titleText.setText(title);
  }

  @Override
  public void onClick(View v) {
    // The soft keyboard is hidden on every click, whichever button was pressed.
    InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE);
    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    if (v.getId() == R.id.ok) {
      EditText et_new = (EditText) findViewById(R.id.locktext);
      EditText et_confirm = (EditText) findViewById(R.id.lockconfirm);
      String str_new = et_new.getText().toString();
      String str_confirm = et_confirm.getText().toString();
      // An empty entry is rejected, so OK can never store the empty no-lock value; a confirmation
      // that does not match is also rejected.
      Boolean can_register = str_new.length() != 0 && str_new.equals(str_confirm);
      if (can_register) {
        String new_password = ((EditText) findViewById(R.id.locktext)).getText().toString();
        SharedPreferences prefs = this.getSharedPreferences("zanmaimenst", Activity.MODE_PRIVATE);
        SharedPreferences.Editor ed = prefs.edit();
        ed.putString("lockpass", new_password);
        // Committed before the success dialog appears, so the new password is already saved when
        // its listener runs.
        ed.commit();
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(getString(R.string.lp_msg_locked));
        alertDialogBuilder.setPositiveButton(getString(R.string.ok), new LockPasswordFinishListener(this));
        alertDialogBuilder.create();
        alertDialogBuilder.show();
      } else {
        AlertDialog.Builder alertDialogBuilder2 = new AlertDialog.Builder(this);
        alertDialogBuilder2.setMessage(getString(R.string.lp_err_invalid));
        alertDialogBuilder2.setPositiveButton(getString(R.string.ok), new LockPasswordNoOpListener(this));
        alertDialogBuilder2.create();
        alertDialogBuilder2.show();
      }
    } else if (v.getId() == R.id.reset) {
      AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
      alertDialogBuilder.setMessage(getString(R.string.lp_msg_unlock));
      alertDialogBuilder.setPositiveButton(getString(R.string.yes), new LockPasswordConfirmListener(this));
      alertDialogBuilder.setNegativeButton(getString(R.string.no), new LockPasswordBlankListener(this));
      alertDialogBuilder.create();
      alertDialogBuilder.show();
    }
      }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.lockpassword);
    ((Button) findViewById(R.id.ok)).setOnClickListener(this);
    ((Button) findViewById(R.id.reset)).setOnClickListener(this);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  protected void onRestart() {
    super.onRestart();
  }

  @Override
  protected void onStart() {
    super.onStart();
    SharedPreferences prefs = getSharedPreferences("zanmaimenst", MODE_PRIVATE);
    // Shows the saved password itself in the entry field, but not in the confirmation field, so OK
    // succeeds only once the confirmation is typed to match.
    String savedPassword = prefs.getString("lockpass", "");
    ((EditText) findViewById(R.id.locktext)).setText(savedPassword);
    final String title = savedPassword.length() > 0 ? getString(R.string.label_lp_on) : getString(R.string.label_lp_off);
    final TextView titleText = (TextView) findViewById(R.id.labeltitle);
    titleText.setText(title);
  }
}
