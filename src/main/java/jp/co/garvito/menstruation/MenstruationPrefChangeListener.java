package jp.co.garvito.menstruation;

import android.content.SharedPreferences;

/**
 * Listener of preference changes on the preference screen.
 */
final class MenstruationPrefChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {

    /** Associated preference screen. */
    final MenstruationPrefActivity activity;

    MenstruationPrefChangeListener(MenstruationPrefActivity activity) {
        this.activity = activity;
    }

    /**
     * Forwards the change to the preference screen.
     */
    @Override
    public final void onSharedPreferenceChanged(final SharedPreferences pref, final String key) {
        // Every changed key is forwarded unfiltered, along with the preferences it came from.
        activity.onPrefChanged(pref, key);
    }
}
