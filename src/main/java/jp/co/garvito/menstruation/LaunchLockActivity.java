/*
 * Gates the app behind the password stored under "lockpass" in the "zanmaimenst" preferences.
 * onStart reloads it each time the screen starts; when it is empty it opens CalendarActivity at
 * once and finishes, otherwise the entered text must match before CalendarActivity opens.
 */
package jp.co.garvito.menstruation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

public class LaunchLockActivity extends Activity implements View.OnClickListener {

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.ok) {
      EditText et_text = (EditText) findViewById(R.id.locktext);
      String text = et_text.getText().toString();
      // Exact, case-sensitive match against the value loaded in onStart.
      Boolean can_launch = text.equals(savedPassword);
      if (can_launch) {
        InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        // This activity is not finished here, so it stays in the back stack below the calendar.
        startActivity(new Intent(getApplicationContext(), CalendarActivity.class));
      } else {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(getString(R.string.lp_err_diff));
        alertDialogBuilder.setPositiveButton(getString(R.string.ok), new LaunchLockDialogListener(this));
        alertDialogBuilder.create();
        alertDialogBuilder.show();
      }
    }
      }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.launchlock);
    ((Button) findViewById(R.id.ok)).setOnClickListener(this);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    switch (keyCode) {
      case KeyEvent.KEYCODE_BACK:
        // Returning false without calling super skips the default back handling in
        // Activity.onKeyDown.
        return false;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  protected void onStart() {
    super.onStart();
    SharedPreferences prefs = getSharedPreferences("zanmaimenst", MODE_PRIVATE);
    savedPassword = prefs.getString("lockpass", "");
    // An empty stored password means no lock; otherwise the entry field is cleared so earlier
    // input is not shown again.
    if (savedPassword.length() == 0) { startActivity(new Intent(getApplicationContext(), CalendarActivity.class)); finish(); } else ((EditText) findViewById(R.id.locktext)).setText("");
  }

  protected String savedPassword;
}
