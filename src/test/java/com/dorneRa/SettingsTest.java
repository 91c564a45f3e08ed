package com.dorneRa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;

import com.dorneRa.bluetooth.RadarService;
import com.dorneRa.screens.DashboardActivity;
import com.dorneRa.settings.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SettingsTest {
    @Before
    public void start() throws Exception {
        AppHost.startApplication();
    }

    static void dump(PreferenceGroup g, String in) {
        for (int i = 0; i < g.getPreferenceCount(); i++) {
            Preference p = g.getPreference(i);
            System.out.println("PREF " + in + p.getClass().getSimpleName() + " key=" + p.getKey() + " title=" + p.getTitle() + " summary=" + p.getSummary() + " en=" + p.isEnabled());
            if (p instanceof PreferenceGroup) dump((PreferenceGroup) p, in + "  ");
        }
    }

    @Test
    public void explore() throws Exception {
        ShadowLog.stream = System.out;
        RuntimeEnvironment.getApplication().getSharedPreferences("FirstBootup", Context.MODE_PRIVATE).edit()
                .putInt("isthisfirstlaunch", 1).putInt("isskipped", 1).commit();
        AppHost.launch();
        DashboardActivity dashboard = (DashboardActivity) AppHost.next();
        Service s;
        while ((s = AppHost.nextService()) != null) {
            System.out.println("EXPLORE service " + s);
            if (s instanceof RadarService) AppHost.answerBinds(s);
        }
        dashboard.onSlideMenuItemClick(R.id.item_settings);
        Activity user = AppHost.next();
        System.out.println("EXPLORE user " + user);
        AppHost.screenshot(user, new File("target/screens"), "user");
        user.findViewById(R.id.iradar_alertsetting_button).performClick();
        Activity radar = AppHost.next();
        System.out.println("EXPLORE radar " + radar);
        AppHost.screenshot(radar, new File("target/screens"), "radar");
        Activity prefs = AppHost.open(new Intent(RuntimeEnvironment.getApplication(), Preferences.class));
        System.out.println("EXPLORE prefs " + prefs);
        dump(((PreferenceActivity) prefs).getPreferenceScreen(), "");
        AppHost.screenshot(prefs, new File("target/screens"), "prefs");
    }
}
