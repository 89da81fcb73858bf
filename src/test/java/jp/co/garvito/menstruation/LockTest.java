/*
 * Tests the password lock. LockPasswordActivity sets or clears a password that is kept as the
 * "lockpass" string in a private preferences file. When a password is stored, the splash screen
 * routes through LaunchLockActivity before the calendar. Results are shown in alert dialogs:
 * message() reads the latest one, and answer() presses one of its buttons and then runs the main
 * looper so the click's effects land before the next check.
 */
package jp.co.garvito.menstruation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LockTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Returns an empty string when no password is stored, which is also the cleared state.
     */
    private String storedPassword() {
        return app.getSharedPreferences("zanmaimenst", Context.MODE_PRIVATE).getString("lockpass", "");
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static void answer(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void passwordTypedTwiceIsStoredAndResetClearsIt() {
        LockPasswordActivity activity = Robolectric.buildActivity(LockPasswordActivity.class).setup().get();
        // Before any password exists, the title reports the lock as off.
        assertEquals(activity.getString(R.string.label_lp_off),
                ((TextView) activity.findViewById(R.id.labeltitle)).getText().toString());

        type(activity, R.id.locktext, "");
        type(activity, R.id.lockconfirm, "");
        activity.findViewById(R.id.ok).performClick();
        // Empty entries are refused.
        assertEquals(activity.getString(R.string.lp_err_invalid), message());
        answer(AlertDialog.BUTTON_POSITIVE);
        type(activity, R.id.locktext, "2468");
        type(activity, R.id.lockconfirm, "2469");
        activity.findViewById(R.id.ok).performClick();
        assertEquals(activity.getString(R.string.lp_err_invalid), message());
        answer(AlertDialog.BUTTON_POSITIVE);
        // Neither refused attempt stored anything.
        assertEquals("", storedPassword());

        // The first field still holds 2468 from the previous attempt, so only the confirmation
        // needs retyping to match.
        type(activity, R.id.lockconfirm, "2468");
        activity.findViewById(R.id.ok).performClick();
        assertEquals(activity.getString(R.string.lp_msg_locked), message());
        assertEquals("2468", storedPassword());
        answer(AlertDialog.BUTTON_POSITIVE);
        // Acknowledging the locked message closes the screen.
        assertTrue(activity.isFinishing());

        activity = Robolectric.buildActivity(LockPasswordActivity.class).setup().get();
        assertEquals(activity.getString(R.string.label_lp_on),
                ((TextView) activity.findViewById(R.id.labeltitle)).getText().toString());
        activity.findViewById(R.id.reset).performClick();
        assertEquals(activity.getString(R.string.lp_msg_unlock), message());
        // Declining the unlock prompt leaves the password in place.
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("2468", storedPassword());
        activity.findViewById(R.id.reset).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals("", storedPassword());
        assertEquals(activity.getString(R.string.label_lp_off),
                ((TextView) activity.findViewById(R.id.labeltitle)).getText().toString());
    }

    @Test
    public void launchLockLetsOnlyTheRightPasswordIn() {
        // Writing the password straight into preferences makes the splash screen start the lock
        // screen instead of the calendar.
        app.getSharedPreferences("zanmaimenst", Context.MODE_PRIVATE).edit().putString("lockpass", "2468").commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LaunchLockActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<LaunchLockActivity> controller =
                Robolectric.buildActivity(LaunchLockActivity.class, next).setup();
        LaunchLockActivity lock = controller.get();

        type(lock, R.id.locktext, "1357");
        lock.findViewById(R.id.ok).performClick();
        assertEquals(lock.getString(R.string.lp_err_diff), message());
        answer(AlertDialog.BUTTON_POSITIVE);
        // A wrong password starts no activity.
        assertNull(shadowOf(lock).getNextStartedActivity());

        lock.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        lock.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // A full back-key press, down then up, does not finish the lock screen.
        assertFalse(lock.isFinishing());

        type(lock, R.id.locktext, "2468");
        lock.findViewById(R.id.ok).performClick();
        assertEquals(CalendarActivity.class.getName(),
                shadowOf(lock).getNextStartedActivity().getComponent().getClassName());
        // After the right password the lock screen is not finishing, and the restart below depends
        // on that.
        assertFalse(lock.isFinishing());

        // The password is reset from the calendar, then back on the calendar comes here.
        app.getSharedPreferences("zanmaimenst", Context.MODE_PRIVATE).edit().putString("lockpass", "").commit();
        // Running the lifecycle through pause, stop and restart makes the lock check again; with
        // the password now empty it starts the calendar and finishes itself.
        controller.pause().stop().restart();
        assertEquals(CalendarActivity.class.getName(),
                shadowOf(lock).getNextStartedActivity().getComponent().getClassName());
        assertTrue(lock.isFinishing());
    }
}
