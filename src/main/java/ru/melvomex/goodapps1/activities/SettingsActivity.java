/*
 * Shows one settings screen under a toolbar whose up arrow finishes the activity. onCreate takes
 * the title from getTitleId. On a first start only, it puts the fragment from
 * createSettingsFragment into settings_container. Subclasses change the screen by overriding those
 * two hooks alone.
 */
package ru.melvomex.goodapps1.activities;

import android.app.Fragment;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import ru.melvomex.goodapps1.R;

/**
 * Hosts the application settings (R.xml.settings) under a toolbar; SyncSettingsActivity hosts
 * the sync settings the same way.
 */
public class SettingsActivity extends AppCompatActivity {

    /**
     * Public and static, as the framework needs to recreate fragments without an outer instance.
     */
    public static class SettingsFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.settings);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getTitleId());

        // After a recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            // replace removes any fragment already in the container before adding the new one.
            getFragmentManager().beginTransaction()
                    .replace(R.id.settings_container, createSettingsFragment())
                    .commit();
        }
    }

    protected int getTitleId() {
        return R.string.title_settings;
    }

    /**
     * Called only on a first start, so after a recreation the restored fragment stays, even if
     * this would now return another one.
     */
    protected Fragment createSettingsFragment() {
        return new SettingsFragment();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
