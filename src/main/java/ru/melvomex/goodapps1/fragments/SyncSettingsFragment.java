/*
 * Shows the sync preferences from the settings_sync XML resource on a platform PreferenceFragment.
 */
package ru.melvomex.goodapps1.fragments;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import ru.melvomex.goodapps1.R;

public class SyncSettingsFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings_sync);
    }
}
