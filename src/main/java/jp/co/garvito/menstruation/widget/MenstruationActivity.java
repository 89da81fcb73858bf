/*
 * Base for the app's activities: shortcuts to the data stores held by the application object, and
 * a shared options menu that opens settings, a backup dialog or the lock-password screen. The
 * accessors cast getApplication to MenstruationApp, so they rely on that being the application
 * class. The menu item ids set in onCreateOptionsMenu are the ones onOptionsItemSelected switches
 * on.
 */
package jp.co.garvito.menstruation.widget;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;

import jp.co.garvito.menstruation.LockPasswordActivity;
import jp.co.garvito.menstruation.MenstruationApp;
import jp.co.garvito.menstruation.MenstruationPrefActivity;
import jp.co.garvito.menstruation.R;
import jp.co.garvito.menstruation.data.BasalTemperatureStore;
import jp.co.garvito.menstruation.data.MarkStore;
import jp.co.garvito.menstruation.data.MemoRepository;
import jp.co.garvito.menstruation.data.MenstrualPeriodList;
import jp.co.garvito.menstruation.data.Statistics;
import jp.co.garvito.menstruation.data.WeightRepository;

public abstract class MenstruationActivity extends Activity {
    public final MenstruationApp getApp() {
        return (MenstruationApp)super.getApplication();
    }

    public final Statistics getStatistics() {
        return getApp().getCycleStats();
    }

    public final MenstrualPeriodList getPeriodList() {
        return getApp().getMenstruationList();
    }

    public final MemoRepository getMemoRepository() {
        return getApp().getMemoRepository();
    }

    public final WeightRepository getWeightRepository() {
        return getApp().getWeightRepository();
    }

    public final BasalTemperatureStore getTemperatureStore() {
        return getApp().getTemperatureStore();
    }

    public final MarkStore getMarkStore() {
        return getApp().getMarkStore();
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu ) {
        // 1: 設定, 2: バックアップ, 3: ロックパスワード
        menu.add( Menu.NONE, 1, Menu.NONE, R.string.settings );
        menu.add( Menu.NONE, 2, Menu.NONE, R.string.backup );
        menu.add( Menu.NONE, 3, Menu.NONE, R.string.lockpassword );
        return true;
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        // Handled ids return true; any other id goes to the Activity default.
        if( item.getItemId() == 1 ) {
            // Explicit intent naming the settings activity class directly.
            Intent intent = new Intent(getApplicationContext(),
                    MenstruationPrefActivity.class );
            intent.setAction( Intent.ACTION_VIEW );
            startActivity( intent );
        } else if( item.getItemId() == 2 ) {
            // Builds the backup dialog: the save and load listeners run their action and close the
            // dialog on success, cancel just closes it, and each holds the dialog weakly.
            CustomDialog dlg = new CustomDialog( this );
            dlg.setContentView( R.layout.backup_dlg );
            dlg.setTitle( R.string.backup );
            Button btnSave = (Button)dlg.findViewById( R.id.btnSave );
            btnSave.setOnClickListener( new SaveClickListener( this, dlg ) );
            Button btnLoad = (Button)dlg.findViewById( R.id.btnLoad );
            btnLoad.setOnClickListener( new LoadClickListener( this, dlg ) );
            Button btnCancel = (Button)dlg.findViewById( R.id.btnCancel );
            btnCancel.setOnClickListener( new CancelClickListener( dlg ) );
            dlg.show();
        } else if( item.getItemId() == 3 ) {
            Intent intent = new Intent(getApplicationContext(),
                    LockPasswordActivity.class );
            intent.setAction( Intent.ACTION_VIEW );
            startActivity( intent );
        } else {
            return super.onOptionsItemSelected( item );
        }
        return true;
    }
}
