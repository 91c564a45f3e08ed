package com.dorneRa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.dorneRa.utils.ConstantCodes;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AccountTest {
    @Before
    public void start() throws Exception {
        // location granted beforehand: the app's own permission prompt would stand over its spinner
        shadowOf(AppHost.startApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void end() throws Exception {
        AppHost.finishServerRequests();
        AppHost.closeAll();
    }

    @Test
    public void newUserRegistersLogsInChangesNewsletterLogsOutAndResetsPassword() throws Exception {
        Activity intro = intro();
        // Values with a space, +, & and #, which must reach the server as typed
        Activity login = register(intro, "ann+car@example.com", "s3cret&#1");

        type(login, R.id.etPassword, "s3cret&#1");
        login.findViewById(R.id.btnLogin).performClick();
        awaitReply();
        assertTrue(login.isFinishing());
        assertEquals(1, prefs("FirstBootup").getInt("islogin", 0));
        Activity home = AppHost.next();
        assertTrue(home instanceof MapViewActivity || home instanceof DashboardActivity);
        until(() -> prefs(ConstantCodes.SUBSCRIPTION_NEW).contains(ConstantCodes.SUBSCRIPTION_TYPE)); // GetAllSubscription answered

        // The newsletter box on the registration form starts ticked; the login reply carries it.
        // Nothing in the app opens My Account: it is opened as the manifest allows.
        until(PersistentStoreHelper::isSubscribe);
        Activity account = AppHost.open(new Intent(home, MyAccountActivity.class));
        assertEquals("ann+car@example.com", text(account, R.id.tvUserEmail));
        CompoundButton newsletter = account.findViewById(R.id.tgBtnSubscriptToCobra);
        assertTrue(newsletter.isChecked());
        newsletter.performClick();
        awaitReply();
        assertFalse(newsletter.isChecked()); // kept: a change the server refuses is turned back

        account.findViewById(R.id.btnLogout).performClick();
        assertEquals(0, prefs("FirstBootup").getInt("islogin", 1));
        intro = AppHost.next();
        assertTrue(intro instanceof IntroScreenActivity);

        intro.findViewById(R.id.llLogin).performClick();
        login = AppHost.next();
        Activity forgot = forgotPassword(login, "ann+car@example.com");
        assertEquals(forgot.getString(R.string.passwordReset), ShadowToast.getTextOfLatestToast());
        assertTrue(forgot.isFinishing());

        // A second user registers in the same run: one login screen, with the second user's email
        login.onBackPressed();
        register(AppHost.next(), "bob@example.com", "b0bpass1");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** The intro's register button, the form filled in and submitted; the login screen it opens, with the email. */
    private static Activity register(Activity intro, String email, String password) throws InterruptedException {
        intro.findViewById(R.id.llRegister).performClick();
        Activity reg = AppHost.next();
        assertTrue(reg instanceof EmailRegistrationActivity);
        type(reg, R.id.etFirstName, "Ann");
        type(reg, R.id.etLastName, "Van Lee");
        type(reg, R.id.etEmail, email);
        type(reg, R.id.etRegPassword, password);
        type(reg, R.id.etConfirmPassword, password);
        reg.findViewById(R.id.btnSubmit).performClick();
        awaitReply();
        Activity login = AppHost.next();
        assertTrue(login instanceof LoginActivity);
        assertEquals(email, text(login, R.id.etEmail));
        return login;
    }

    @Test
    public void emptyFieldWrongPasswordOrUnknownEmailShowTheMessageOnTheScreen() throws Exception {
        intro().findViewById(R.id.llLogin).performClick();
        Activity login = AppHost.next();
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals(login.getString(R.string.emailFailed), text(login, R.id.tvSubscriptFailed));

        type(login, R.id.etEmail, "nobody@example.com");
        type(login, R.id.etPassword, "wrong1");
        login.findViewById(R.id.btnLogin).performClick();
        awaitReply();
        assertFalse(login.isFinishing());
        assertEquals("Invalid email or password.", text(login, R.id.tvSubscriptFailed)); // the server's words

        Activity forgot = forgotPassword(login, "nobody@example.com");
        assertFalse(forgot.isFinishing());
        assertEquals("No account found for this email.", text(forgot, R.id.tvFPFailed));
    }

    @Test
    public void skipGoesToMapOrDashboardAlsoAtTheNextStart() throws Exception {
        intro().findViewById(R.id.llLogin).performClick();
        AppHost.next().findViewById(R.id.btnSkip).performClick();
        Activity home = AppHost.next();
        assertTrue(home instanceof MapViewActivity || home instanceof DashboardActivity);

        AppHost.closeAll();
        AppHost.launch();
        for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            AppHost.idle(); // time for a start-up login to be answered
        }
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            assertFalse(i.getComponent().getClassName().endsWith("LoginActivity"));
        }
        assertEquals(1, prefs("FirstBootup").getInt("isskipped", 0));
    }

    @Test
    public void storedLoginRefusedAtStartLogsOutToTheLoginScreen() throws Exception {
        prefs("FirstBootup").edit().putInt("isthisfirstlaunch", 1).putInt("islogin", 1).commit();
        prefs("EMAIL_PREFERENCE").edit().putString("EMAIL_KEY", "gone@example.com").putString("PASSWORD_KEY", "secret1")
                .putBoolean("LOGIN_DATA_SUBMITTED_KEY", true).commit();
        LoginActivity.username = LoginActivity.password = null; // a new process remembers no login
        AppHost.launch();
        until(() -> prefs("FirstBootup").getInt("islogin", 0) == 2);
        boolean loginShown = false;
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            loginShown |= i.getComponent().getClassName().equals(LoginActivity.class.getName());
        }
        assertTrue(loginShown);
    }

    private static Activity intro() {
        AppHost.launch();
        AppHost.next().findViewById(R.id.bLDAccept).performClick();
        return AppHost.next();
    }

    /** The login screen's forgot-password link, the email, submit, the reply. */
    private static Activity forgotPassword(Activity login, String email) throws InterruptedException {
        login.findViewById(R.id.btnForgotPW).performClick();
        Activity forgot = AppHost.next();
        assertTrue(forgot instanceof ForgotPasswordActivity);
        type(forgot, R.id.etforgotPWEmail, email);
        forgot.findViewById(R.id.btnSubmit).performClick();
        awaitReply();
        return forgot;
    }

    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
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
        long end = System.currentTimeMillis() + 90000;
        for (AppHost.idle(); !done.getAsBoolean(); AppHost.idle()) {
            assertTrue("no reply in time", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
