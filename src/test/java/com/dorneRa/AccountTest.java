package com.dorneRa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.dorneRa.map.MapViewActivity;
import com.dorneRa.ps.PersistentStoreHelper;
import com.dorneRa.screens.DashboardActivity;
import com.dorneRa.screens.EmailRegistrationActivity;
import com.dorneRa.screens.ForgotPasswordActivity;
import com.dorneRa.screens.IntroScreenActivity;
import com.dorneRa.screens.LoginActivity;
import com.dorneRa.screens.MyAccountActivity;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AccountTest {
    @Before
    public void start() throws Exception {
        AppHost.startApplication();
    }

    @Test
    public void newUserRegistersLogsInChangesNewsletterLogsOutAndResetsPassword() throws Exception {
        Activity intro = intro();
        intro.findViewById(R.id.llRegister).performClick();
        Activity reg = AppHost.next();
        assertTrue(reg instanceof EmailRegistrationActivity);
        type(reg, R.id.etFirstName, "Ann");
        type(reg, R.id.etLastName, "Lee");
        type(reg, R.id.etEmail, "ann@example.com");
        type(reg, R.id.etRegPassword, "secret1");
        type(reg, R.id.etConfirmPassword, "secret1");
        reg.findViewById(R.id.btnSubmit).performClick();
        awaitReply();
        Activity login = AppHost.next();
        assertTrue(login instanceof LoginActivity);
        assertEquals("ann@example.com", text(login, R.id.etEmail));

        type(login, R.id.etPassword, "secret1");
        login.findViewById(R.id.btnLogin).performClick();
        awaitReply();
        assertTrue(login.isFinishing());
        assertEquals(1, login.getSharedPreferences("FirstBootup", Context.MODE_PRIVATE).getInt("islogin", 0));
        Activity home = AppHost.next();
        assertTrue(home instanceof MapViewActivity || home instanceof DashboardActivity);

        // Nothing in the app opens My Account; it is opened the way the manifest allows
        // The newsletter box on the registration form starts ticked; the login reply carries it
        until(PersistentStoreHelper::isSubscribe);
        Activity account = AppHost.open(new Intent(home, MyAccountActivity.class));
        assertEquals("ann@example.com", text(account, R.id.tvUserEmail));
        CompoundButton newsletter = account.findViewById(R.id.tgBtnSubscriptToCobra);
        assertTrue(newsletter.isChecked());
        newsletter.performClick();
        awaitReply();
        assertFalse(newsletter.isChecked()); // a rejected change is turned back

        account.findViewById(R.id.btnLogout).performClick();
        assertTrue(account.isFinishing());
        assertEquals(0, account.getSharedPreferences("FirstBootup", Context.MODE_PRIVATE).getInt("islogin", 1));
        intro = AppHost.next();
        assertTrue(intro instanceof IntroScreenActivity);

        intro.findViewById(R.id.llLogin).performClick();
        AppHost.next().findViewById(R.id.btnForgotPW).performClick();
        Activity forgot = AppHost.next();
        assertTrue(forgot instanceof ForgotPasswordActivity);
        type(forgot, R.id.etforgotPWEmail, "ann@example.com");
        forgot.findViewById(R.id.btnSubmit).performClick();
        awaitReply();
        assertEquals(forgot.getString(R.string.passwordReset), ShadowToast.getTextOfLatestToast());
        assertTrue(forgot.isFinishing());
    }

    private static Activity intro() {
        AppHost.launch();
        AppHost.next().findViewById(R.id.bLDAccept).performClick();
        return AppHost.next();
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Runs the main looper until the app's spinner is gone, i.e. its server reply was handled. */
    private static void awaitReply() throws InterruptedException {
        until(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    private static void until(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        for (AppHost.idle(); !done.getAsBoolean(); AppHost.idle()) {
            assertTrue("no reply in time", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
