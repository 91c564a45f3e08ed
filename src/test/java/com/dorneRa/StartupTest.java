package com.dorneRa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import androidx.viewpager.widget.ViewPager;

import com.dorneRa.screens.EmailRegistrationActivity;
import com.dorneRa.screens.IntroScreenActivity;
import com.dorneRa.screens.LegalDisclaimer;
import com.dorneRa.screens.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartupTest {
    @Before
    public void start() throws Exception {
        AppHost.startApplication();
    }

    @Test
    public void firstLaunchShowsDisclaimerThenIntroWhoseButtonsOpenLoginAndRegistration() {
        Activity main = AppHost.launch();
        assertTrue(main.isFinishing());
        Activity disclaimer = AppHost.next();
        assertTrue(disclaimer instanceof LegalDisclaimer);

        disclaimer.findViewById(R.id.bLDAccept).performClick();
        assertEquals(1, disclaimer.getSharedPreferences("FirstBootup", Context.MODE_PRIVATE).getInt("isthisfirstlaunch", 0));
        Activity intro = AppHost.next();
        assertTrue(intro instanceof IntroScreenActivity);
        assertTrue(((ViewPager) intro.findViewById(R.id.pager)).getAdapter().getCount() > 1);

        intro.findViewById(R.id.llLogin).performClick();
        assertTrue(AppHost.next() instanceof LoginActivity);
        intro.findViewById(R.id.llRegister).performClick();
        assertTrue(AppHost.next() instanceof EmailRegistrationActivity);
    }

    @Test
    public void laterLaunchWithoutLoginGoesToIntro() {
        AppHost.launch().getSharedPreferences("FirstBootup", Context.MODE_PRIVATE).edit().putInt("isthisfirstlaunch", 1).commit();
        AppHost.next();
        AppHost.launch();
        assertTrue(AppHost.next() instanceof IntroScreenActivity);
    }
}
