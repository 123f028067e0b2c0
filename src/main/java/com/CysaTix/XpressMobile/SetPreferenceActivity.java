/*
 * Shows the preference screen, and when the user presses back, returns a result telling the caller
 * whether any shared preference changed while the screen was visible. The change listener is
 * registered in onResume and removed in onPause, so edits count only while the activity is in the
 * foreground.
 */
package com.CysaTix.XpressMobile;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

public class SetPreferenceActivity extends Activity {

    private boolean SettingsChanged = false;
    private SharedPreferences sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, new PrefsFragment())
                .commit();

        // Fetched here so that onResume, which runs after onCreate, can register the listener on
        // it.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

    }

    /**
     * Held in a field because shared preferences keep listeners only weakly, and an unreferenced
     * listener could be collected and stop firing.
     */
    SharedPreferences.OnSharedPreferenceChangeListener listener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                    SettingsChanged = true;
                }
            };

    @Override
    protected void onResume() {
        super.onResume();
        sharedPref.registerOnSharedPreferenceChangeListener(listener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        sharedPref.unregisterOnSharedPreferenceChangeListener(listener);
    }


    @Override
    public void onBackPressed() {

        Intent resultIntent = new Intent();
        resultIntent.putExtra("SettingsChanged", SettingsChanged);
        // RESULT_OK is returned whether or not anything changed; only the extra tells the two
        // cases apart.
        setResult(Activity.RESULT_OK, resultIntent);
        finish();

    }


}
