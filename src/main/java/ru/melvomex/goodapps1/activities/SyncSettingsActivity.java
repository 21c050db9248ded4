/*
 * Reuses SettingsActivity through its two hooks, supplying the sync title and
 * SyncSettingsFragment. The toolbar, up navigation and first-start fragment setup come from the
 * parent.
 */
package ru.melvomex.goodapps1.activities;

import android.app.Fragment;

import ru.melvomex.goodapps1.R;
import ru.melvomex.goodapps1.fragments.SyncSettingsFragment;

/**
 * Hosts the synchronisation settings (SyncSettingsFragment) under a toolbar.
 */
public class SyncSettingsActivity extends SettingsActivity {

    @Override
    protected int getTitleId() {
        return R.string.title_sync_settings;
    }

    @Override
    protected Fragment createSettingsFragment() {
        return new SyncSettingsFragment();
    }
}
