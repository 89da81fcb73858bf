/*
 * Shows a splash layout, then on each start routes to LaunchLockActivity when a non-empty lock
 * password is stored in a named private preferences file, or to CalendarActivity otherwise, and
 * finishes itself.
 */
package jp.co.garvito.menstruation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

public class SplashActivity extends Activity {
    protected Boolean lockEnabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
    }

    @Override
    protected void onStart() {
        super.onStart();
        SharedPreferences pri = getSharedPreferences(
                "zanmaimenst",
                Context.MODE_PRIVATE);
        String pass = pri.getString("lockpass", "");
        if(pass.length() > 0){
            this.lockEnabled = true;
        } else {
            this.lockEnabled = false;
        }
        if (this.lockEnabled) {
            startActivity(new Intent(getApplicationContext(), LaunchLockActivity.class));
        } else {
            startActivity(new Intent(getApplicationContext(), CalendarActivity.class));
        }
        // Finishing removes the splash from the back stack, so Back from the next screen does not
        // return here.
        finish();
    }

}
