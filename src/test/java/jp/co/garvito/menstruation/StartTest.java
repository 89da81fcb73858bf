/*
 * Checks the first launch and the ad area of the main screens. A fresh install goes from the
 * splash screen to the calendar, which opens the first-run dialog. Each of four screens, started
 * with today's day number as its date extra, must keep its ad view gone, since the MasAdView here
 * never delivers an ad.
 */
package jp.co.garvito.menstruation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import jp.co.garvito.menstruation.data.JulianDay;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void freshInstallOpensCalendarWithFirstRunDialog() {
        // Splash starts the calendar and finishes itself.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
        assertEquals(CalendarActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // The calendar is built from the splash's intent; the first-run dialog is recognised by
        // its EditText2 field.
        Robolectric.buildActivity(CalendarActivity.class, next).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.EditText2));
    }

    @Test
    public void everyScreensAdViewStaysHiddenWithoutAnAd() {
        Class<?>[] screens = {CalendarActivity.class, DayDetailsActivity.class,
                GraphActivity.class, MenstrualDatesActivity.class};
        for (Class<?> screen : screens) {
            // Every screen gets a date extra of today's day number, whether or not it reads one.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                    .putExtra("date", JulianDay.todayJulian());
            Activity activity = Robolectric.buildActivity(screen.asSubclass(Activity.class), intent)
                    .setup().get();
            assertEquals(screen.getName(), View.GONE,
                    activity.findViewById(R.id.admakerview).getVisibility());
        }
    }
}
