package com.CysaTix.XpressMobile;

import android.os.Bundle;
import android.preference.PreferenceFragment;

/**
 * Shows the user's settings from res/xml/preferences inside SetPreferenceActivity.
 */
public class PrefsFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
