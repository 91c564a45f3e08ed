package com.dorneRa.screens;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.dorneRa.R;

/**
 * User settings as opened from the settings list (SettingsScreenActivity): the same screen as
 * UserSettingsActivity without the bottom tab bar, like the other list variants.
 */
public class UserSettingsListActivity extends UserSettingsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideBottomBar();
    }

    /**
     * The parent rebuilds the layout on a configuration change, which brings the tab bar back.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        hideBottomBar();
    }

    private void hideBottomBar() {
        findViewById(R.id.bottombar).setVisibility(View.GONE);
    }
}
