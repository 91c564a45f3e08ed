package com.lorribex.helpers;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorneRa.CobraApplication;
import com.dorneRa.R;
import com.dorneRa.utils.Logger;
import com.dorneRa.utils.ShowLogToast;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.Random;
import java.util.UUID;

/**
 * Static helpers for navigation, the shared progress HUD, haptics and app info. Most UI helpers
 * read CobraApplication.currentContext and quietly do nothing unless it is an Activity other than
 * the application context, since dialogs, the keyboard and runOnUiThread need an activity.
 */
public class AppHelper
    {
        private static final String TAG = "AppHelper";

        private static CobraApplication mainApp = (CobraApplication) CobraApplication.getAppContext();

        //=================================//
        //---------- app resources --------//
        //=================================//

        public static int getResourceId (Context inContext, String inResourceName, String inResourceType)
            {
                // Returns 0 when no resource of that name and type exists in this package, so
                // callers must check for 0 before using the ID.
                return inContext.getResources().getIdentifier (inResourceName, inResourceType, inContext.getPackageName ());
            }

        //============================================//
        //---------- check google play services --------//
        //============================================//

        /*  check if google play services is available */
        public static boolean checkIfGooglePlayServicesAvailable ()
            {
                // Returns true only on SUCCESS. Every other status returns false, even when the
                // recovery dialog was shown, so callers must check again after the user has acted
                // on it.
                int google_play_services_status = GooglePlayServicesUtil.isGooglePlayServicesAvailable (CobraApplication.appContext);

                if (google_play_services_status != ConnectionResult.SUCCESS)
                    {
                        CobraApplication.appContext.getResources().getString (R.string.google_play_services_unavailable);

                        if (GooglePlayServicesUtil.isUserRecoverableError (google_play_services_status))
                            {
                                // can't do anything without a valid context ...?
                                if (CobraApplication.currentContext == null) return false;

                                // cannot do anything with the application context (cannot show a Dialog with just that context) (or any non-Activity context, for that matter ...?)
                                if (CobraApplication.currentContext == CobraApplication.appContext) return false;

                                // cannot do anything with non-Activity context's (cannot show a Dialog with just that context) (or non-applicatio context, for that matter ...?)
                                if (!(CobraApplication.currentContext instanceof Activity)) return false;

                                // show the play services error dialog
                                Dialog dialog = GooglePlayServicesUtil.getErrorDialog (google_play_services_status, ((Activity)CobraApplication.currentContext), 9000);
                                // The 9000 request code comes back to the activity's
                                // onActivityResult. The dialog can be null when the status has no
                                // resolution.
                                if (dialog != null) dialog.show ();

                            }
                            else
                                {
                                    // For an unrecoverable status only the status code is logged
                                    // and no dialog is shown.
                                    Logger.e (TAG, CobraApplication.appContext.getResources().getString (R.string.device_not_supported) + " - " + google_play_services_status);

                                    if (CobraApplication.currentContext == null) return false;
                                    if (CobraApplication.currentContext == CobraApplication.appContext) return false;
                                    if (!(CobraApplication.currentContext instanceof Activity)) return false;
                                }

                            return false;
                    }
                    else
                        {
                            return true;
                        }
            }

        //=========================================//
        //---------- send local broadcast --------//
        //=========================================//

        public static void sendBroadcast (final String inBroadcastName, final String inData)
                {
                    // Delivered only to receivers registered with LocalBroadcastManager in this
                    // process, and they read the payload from the "data" extra.
                    Intent intent = new Intent (inBroadcastName);
                    intent.putExtra ("data", inData);
                    LocalBroadcastManager.getInstance (CobraApplication.appContext).sendBroadcast (intent);
                }

        //=====================================//
        //---------- open/close activity ------//
        //=====================================//

        public static void closeActivity(final Activity inActivity)
            {
                // In the background nothing happens, so the activity stays open.
                if (CobraApplication.isBackground) return;

                inActivity.runOnUiThread(new Runnable()
                    {
                        public void run ()
                        {
                                // Cancel the HUD while this activity's window still exists. finish
                                // follows 500 ms later.
                                AppHelper.cancelActivityHUD ();

                            // This is created inside runOnUiThread, so the handler binds to the
                            // main looper and finish runs on the UI thread.
                            Handler autoHideHandler = new Handler ();

                            autoHideHandler.postDelayed (new Runnable()
                            {
                                @Override
                                public void run ()
                                {
                                    if (inActivity != null) inActivity.finish ();
                                }
                            }, 500);
                        }
                    });
            }

        public static void openActivity (final Context inContext, final Class<?> inActivity)
            {
                Logger.d (TAG, "openActivity - " + inActivity.getSimpleName ());

                // A null context makes this a no-op. With a non-Activity context and no
                // FLAG_ACTIVITY_NEW_TASK, startActivity can throw.
                if (inContext == null) return;

                Intent nextActivity = new Intent (inContext, inActivity);
                inContext.startActivity(nextActivity);
            }

        public static void openActivityClearingTop(final Context inContext, final Class<?> inActivity)
            {
                Logger.d (TAG, "openActivityClearingTop - " + inActivity.getSimpleName ());

                if (inContext == null) return;

                Intent activityIntent = new Intent (inContext, inActivity);
                // CLEAR_TOP: if the target is already in this task, the activities above it are
                // finished and the intent goes to that instance.
                activityIntent.setFlags (Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // currentContext has to be an Activity here. It only supplies the UI thread, and
                // the launch itself goes through inContext.
                if (!(CobraApplication.currentContext instanceof Activity)) return;
                Activity currentActivity = (Activity) CobraApplication.currentContext;
                // In the background nothing is launched, either now or later.
                if (CobraApplication.isBackground) return;

                currentActivity.runOnUiThread(new Runnable()
                    {
                        public void run ()
                            {
                                AppHelper.cancelActivityHUD ();

                                // Same order as closeActivity: cancel the HUD, then launch on the
                                // main looper 500 ms later.
                                Handler autoHideHandler = new Handler ();

                                autoHideHandler.postDelayed (new Runnable()
                                    {
                                        @Override
                                        public void run ()
                                            {
                                                inContext.startActivity (activityIntent);
                                            }
                                    }, 500);
                            }
                    });
            }

        public static void openActivityAsNewHome(final Context inContext, Intent inIntent, final Class<?> inActivity)
            {
                Logger.d (TAG, "openActivityAsNewHome - " + inActivity.getSimpleName ());

                if (inContext == null) return;

                // starting an activity from a non-activity context requires using the flag FLAG_ACTIVITY_NEW_TASK
                final Intent newHomeActivityIntent = new Intent (inContext, inActivity);
                // The caller's intent travels as the "intent" extra for the new activity to read.
                // It may be null.
                newHomeActivityIntent.putExtra ("intent", inIntent);
                // NEW_TASK allows a non-Activity inContext. CLEAR_TOP drops the activities above
                // an existing instance. NO_HISTORY removes the new activity once the user leaves
                // it.
                newHomeActivityIntent.setFlags (Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                if (!(CobraApplication.currentContext instanceof Activity)) return;
                Activity currentActivity = (Activity) CobraApplication.currentContext;
                if (CobraApplication.isBackground) return;

                currentActivity.runOnUiThread(new Runnable()
                    {
                        public void run ()
                            {
                                AppHelper.cancelActivityHUD ();

                                Handler autoHideHandler = new Handler ();

                                autoHideHandler.postDelayed (new Runnable()
                                    {
                                        @Override
                                        public void run ()
                                            {
                                                inContext.startActivity (newHomeActivityIntent);
                                            }
                                    }, 500);
                            }
                    });
            }

        public static void openActivityFromCurrentContext (final Class<?> inActivity)
            {
                Logger.d (TAG, "openActivityFromCurrentContext - " + inActivity.getSimpleName ());

                // Starts the new activity on top of whatever context is current. A null context
                // makes this a no-op.
                Context context = CobraApplication.currentContext;
                if (context == null) return;

                Intent nextActivity = new Intent (context, inActivity);
                context.startActivity(nextActivity);
            }

        //====================================//
        //------- activity progress hud ------//
        //====================================//

        public static ProgressDialog progressDialog;
        /**
         * This is the activity that created progressDialog. The delayed hide dismisses only while
         * this same activity is current.
         */
        public static Context progressDialogContext;
        /**
         * -1 means no HUD is pending. Any other value is the token from showActivityHUD, and it
         * stays the same across repeated calls until a hide or cancel resets it.
         */
        public static long progressDialogID = -1;

        /**
         * Shows or updates the single shared HUD and returns its token. Returns -1 when the app is
         * in the background or no usable activity is current. Must be called on a thread with a
         * Looper, because the auto-hide timer uses delay.
         */
        public static long showActivityHUD(final String inMessage, double inAutoHideDelayInMs)
            {
                if (CobraApplication.isBackground) return -1;

                // cannot do anything with a null context
                if (CobraApplication.currentContext == null) return -1;

                // cannot do anything with the application context (cannot show a Dialog with just that context) (or any non-Activity context, for that matter ...?)
                if (CobraApplication.currentContext == CobraApplication.appContext) return -1;

                // cannot do anything with non-Activity context's (cannot show a Dialog with just that context) (or non-application context, for that matter ...?)
                if (!(CobraApplication.currentContext instanceof Activity)) return -1;

                String message = inMessage;

                if (message == null) message = "Please wait...";

                // Keep the token of a HUD that is already pending, so a second call returns the
                // same value as the first.
                if (progressDialogID == -1) progressDialogID = new Random ().nextLong();

                /*
                    make sure only one progress dialog displayed at a time (single modal backed by single activity context)
                */

                final String msg = message;

                Activity activity = (Activity) CobraApplication.currentContext;

                activity.runOnUiThread(new Runnable()
                    {
                        public void run ()
                        {
                                    try
                                        {
                                            // The dialog is created once and then reused. Later
                                            // calls only change its message, even if a different
                                            // activity is current by then.
                                            if (progressDialog == null)
                                                {
                                                    progressDialog = new ProgressDialog (CobraApplication.currentContext);
                                                    progressDialogContext = CobraApplication.currentContext;
                                                    progressDialog.setCancelable (true);
                                                }

                                            progressDialog.setMessage (msg);
                                            // show() runs only when the dialog is hidden, so
                                            // repeated calls just replace the text.
                                            if (!progressDialog.isShowing()) progressDialog.show ();
                                        }
                                    catch (WindowManager.BadTokenException inE)
                                        {
                                           // activity window is no longer valid, nothing to show
                                        }
                    }
                });

                // A zero or negative delay becomes 30 s, so every HUD hides on its own; for
                // example, 0 becomes 30000 ms. The value is truncated to whole milliseconds.
                if (inAutoHideDelayInMs <= 0) inAutoHideDelayInMs = 30000;

                if (inAutoHideDelayInMs > 0)
                    {
                        delay ((int) inAutoHideDelayInMs, new CompletionCallback()
                            {
                                @Override
                                public void onCompletion (boolean inSuccess, Object inResult)
                                {
                                    super.onCompletion (inSuccess, inResult);
                                    // This hides whichever HUD is current when the timer fires,
                                    // not only the one this call returned.
                                    hideActivityHUD ();
                                }
                            });
                    }

                return progressDialogID;
            }

        /**
         * Dismisses immediately on the calling thread. The navigation helpers call it on the UI
         * thread before finishing or launching.
         */
        public static void cancelActivityHUD()
            {
                // cannot do anything with a null context
                if (CobraApplication.currentContext == null) return;

                // cannot do anything with the application context (cannot show a Dialog with just that context) (or any non-Activity context, for that matter ...?)
                if (CobraApplication.currentContext == CobraApplication.appContext) return;

                // cannot do anything with non-Activity context's (cannot show a Dialog with just that context) (or non-application context, for that matter ...?)
                if (!(CobraApplication.currentContext instanceof Activity)) return;

                if (progressDialog == null) return;

                boolean isShowing;

                try
                {
                    // isShowing can throw IllegalArgumentException once the dialog's window is
                    // gone. The reference is then dropped, so the next show builds a new dialog.
                    isShowing = progressDialog.isShowing ();
                }
                catch (IllegalArgumentException inE)
                {
                    progressDialog = null;
                    progressDialogID = -1;
                    return;
                }

                // A dialog that is not showing is kept, and so is its token.
                if (!isShowing) return;

                try
                {
                    progressDialog.cancel ();
                    progressDialog.dismiss ();
                }
                catch (IllegalArgumentException inE)
                {
                    // may be a case where dialog was shown in one activity, then hidden in another?
                }

                // The reference and token are cleared even if the dismissal threw, so the next
                // show starts fresh.
                progressDialog = null;
                progressDialogID = -1;
            }

        /**
         * Hides the current HUD, whatever its token is.
         */
        public static void hideActivityHUD()
            {
                hideActivityHUD (AppHelper.progressDialogID);
            }

        /**
         * Schedules the dismissal 100 ms later instead of hiding now. A token of -1 makes this a
         * no-op.
         */
        public static void hideActivityHUD (final long inProgressDialogID)
            {
                // cannot do anything with a null context
                if (CobraApplication.currentContext == null) return;

                // cannot do anything with the application context (cannot show a Dialog with just that context) (or any non-Activity context, for that matter ...?)
                if (CobraApplication.currentContext == CobraApplication.appContext) return;

                // cannot do anything with non-Activity context's (cannot show a Dialog with just that context) (or non-application context, for that matter ...?)
                if (!(CobraApplication.currentContext instanceof Activity)) return;

                // waiting/delaying this execution for any period of time, allows thread processing in calling function to continue/finish (for at least as long as the delay period)

                if (progressDialog == null) return;

                if (!progressDialog.isShowing ()) return;

                if (inProgressDialogID == -1) return;

                // Clear the token now. If showActivityHUD runs within the next 100 ms it assigns a
                // new token, and the UI-thread check below then keeps the dialog up.
                progressDialogID = -1;

                // delay binds to the calling thread's Looper, so this method must be called from a
                // thread that has one.
                AppHelper.delay(100, new CompletionCallback()
                    {
                        @Override
                        public void onCompletion (boolean inSuccess, Object inResult)
                        {
                            super.onCompletion (inSuccess, inResult);

                            // cannot do anything with a null context
                            if (CobraApplication.currentContext == null) return;

                            // cannot do anything with the application context (cannot show a Dialog with just that context) (or any non-Activity context, for that matter ...?)
                            if (CobraApplication.currentContext == CobraApplication.appContext) return;

                            // cannot do anything with non-Activity context's (cannot show a Dialog with just that context) (or non-application context, for that matter ...?)
                            if (!(CobraApplication.currentContext instanceof Activity)) return;

                            // only dismiss from the activity that showed the dialog
                            if (CobraApplication.currentContext != progressDialogContext) return;

                            Activity activity = (Activity) CobraApplication.currentContext;

                            activity.runOnUiThread(new Runnable()
                                {
                                    public void run ()
                                    {
                                        if (progressDialog == null) return;
                                        if (!progressDialog.isShowing()) return;
                                        // a new hud was shown in the meantime
                                        if (progressDialogID != -1) return;

                                        try
                                        {
                                            progressDialog.dismiss ();
                                        }
                                        catch (IllegalArgumentException inE)
                                        {
                                        }

                                        progressDialog = null;
                                    }
                                });
                        }
                    });
            }

        //=========================================//
        //---------- miscellaneous helpers --------//
        //=========================================//

        public static void hideKeyboard ()
            {
                // cannot do anything with a null context
                if (CobraApplication.currentContext == null) return;

                // cannot do anything with the application context (cannot show a Dialog with just that context) (or any non-Activity context, for that matter ...?)
                if (CobraApplication.currentContext == CobraApplication.appContext) return;

                // cannot do anything with non-Activity context's (cannot show a Dialog with just that context) (or non-application context, for that matter ...?)
                if (!(CobraApplication.currentContext instanceof Activity)) return;

                Activity activity = (Activity) CobraApplication.currentContext;
                InputMethodManager inputManager = (InputMethodManager) CobraApplication.currentContext.getSystemService (Context.INPUT_METHOD_SERVICE);
                View currentFocus  = activity.getCurrentFocus ();
                // With no focused view there is no window token to hide the keyboard from.
                if (currentFocus == null) return;
                // HIDE_NOT_ALWAYS leaves the keyboard on screen if it was opened with SHOW_FORCED.
                inputManager.hideSoftInputFromWindow (currentFocus.getWindowToken (), InputMethodManager.HIDE_NOT_ALWAYS);
                currentFocus.clearFocus ();
            }

        /**
         * Writes app, OS and device build details at info level, one log line per field.
         */
        public static void logApplicationInformation ()
            {
                Logger.i (TAG, "App Name: " + getAppName());
                Logger.i (TAG, "Bundle Name: " + getBundleName());
                Logger.i (TAG, "App Version: " + getAppVersion ());
                Logger.i (TAG, "Build Version: " + getBuildVersion());

                // android build info
                Logger.i (TAG, "SDK: " + android.os.Build.VERSION.RELEASE);
                Logger.i (TAG, "SDK Codename: " + android.os.Build.VERSION.CODENAME);
                Logger.i (TAG, "SDK Incremental: " + android.os.Build.VERSION.INCREMENTAL);
                Logger.i (TAG, "SDK Version: " + android.os.Build.VERSION.SDK_INT);

                // device build info
                Logger.i (TAG, "Device Name: " + android.os.Build.DEVICE);
                Logger.i (TAG, "Device Display: " + android.os.Build.DISPLAY);
                Logger.i (TAG, "Device Hardware: " + android.os.Build.HARDWARE);
                Logger.i (TAG, "Device Model: " + android.os.Build.MODEL);
                Logger.i (TAG, "Device Manufacturer: " + android.os.Build.MANUFACTURER);
                Logger.i (TAG, "Device Brand: " + android.os.Build.BRAND);
                Logger.i (TAG, "Device Serial: " + android.os.Build.SERIAL);
                Logger.i (TAG, "Device ID: " + android.os.Build.ID);
                Logger.i (TAG, "Device Fingerprint: " + android.os.Build.FINGERPRINT);
                Logger.i (TAG, "Device User: " + android.os.Build.USER);
                Logger.i (TAG, "Device Host: " + android.os.Build.HOST);
                Logger.i (TAG, "Device Product: " + android.os.Build.PRODUCT);
                Logger.i (TAG, "Device CPU_ABI: " + android.os.Build.CPU_ABI);
                Logger.i (TAG, "Device CPU_ABI2: " + android.os.Build.CPU_ABI2);
                Logger.i (TAG, "Device Bootloader: " + android.os.Build.BOOTLOADER);
                Logger.i (TAG, "Device Board: " + android.os.Build.BOARD);

                Logger.i (TAG, "Device Radio: " + android.os.Build.getRadioVersion());

                Logger.i (TAG, "Build Tags: " + android.os.Build.TAGS);
                Logger.i (TAG, "Build Type: " + android.os.Build.TYPE);
                // Build.TIME is the build timestamp in milliseconds since the epoch.
                Logger.i (TAG, "Time: " + android.os.Build.TIME);

                Logger.i (TAG, "OS Name: " + java.lang.System.getProperty ("os.name"));
                Logger.i (TAG, "OS Version: " + java.lang.System.getProperty ("os.version"));
            }

        public static String getAppName()
            {
                // labelRes is 0 when the manifest label is a literal string rather than a
                // resource, and getString(0) then throws Resources.NotFoundException.
                int appNameInt = CobraApplication.appContext.getApplicationInfo().labelRes;
                return CobraApplication.appContext.getString (appNameInt);
            }

        public static String getBundleName()
            {
                return CobraApplication.appContext.getPackageName();
            }

        public static String getAppVersion()
            {
                // Stays null when the package info cannot be read, because every Throwable is
                // swallowed.
                String version = null;

                try
                    {
                        String packageName = CobraApplication.appContext.getPackageName ();
                        PackageInfo pInfo = CobraApplication.appContext.getPackageManager ().getPackageInfo (packageName, 0);
                        version = pInfo.versionName;
                    }
                catch (Throwable throwable)
                    {
                    }

                return version;
            }

        public static String getUserAgent ()
            {
                // The format is package name, a slash, then the version code. For example, version
                // code 42 gives "<package>/42", and the suffix is "/-1" when the code cannot be
                // read.
                return getBundleName () + "/" + getBuildVersion ();
            }

        public static int getBuildVersion()
            {
                // Stays -1 when the package info cannot be read.
                int version = -1;

                try
                    {
                        String packageName = CobraApplication.appContext.getPackageName ();
                        PackageInfo pInfo = CobraApplication.appContext.getPackageManager ().getPackageInfo (packageName, 0);
                        version = pInfo.versionCode;
                    }
                catch (Throwable throwable)
                    {
                    }

                return version;
            }

        public static String getUniqueID()
            {
                // Returns a new random UUID on every call: 36 characters including hyphens, not
                // stable across calls.
                return UUID.randomUUID().toString();
            }

        public static Intent appavailable(){
            // Returns null when that package is not installed or has no launcher activity.
            // Otherwise it returns an intent that launches it.
            return CobraApplication.getAppContext().getPackageManager().getLaunchIntentForPackage("com.cedarelectronics.smartsight");
        }

        /**
         * Runs the callback once after the delay, always with (true, null). The handler binds to
         * the calling thread's Looper, so the caller needs one, and the callback runs on that same
         * thread.
         */
        public static void delay (final int inTimeInMilliseconds, final CompletionCallback inCallback)
            {
                Handler delayHandler = new Handler ();

                delayHandler.postDelayed(new Runnable ()
                    {
                        @Override
                        public void run()
                            {
                                // A null callback is allowed, and the delay then has no effect.
                                if (inCallback != null) inCallback.onCompletion (true, null);
                            }
                    }, inTimeInMilliseconds);
            }

        //----------- notifications -----------

        public static void playNotificationRingtone ()
            {
                // cannot do anything with a null context
                if (CobraApplication.currentContext == null) return;

                // cannot do anything with the application context (cannot show a Dialog with just that context) (or any non-Activity context, for that matter ...?)
                if (CobraApplication.currentContext == CobraApplication.appContext) return;

                // cannot do anything with non-Activity context's (cannot show a Dialog with just that context) (or non-application context, for that matter ...?)
                if (!(CobraApplication.currentContext instanceof Activity)) return;

                Activity activity = (Activity) CobraApplication.currentContext;

                 // Only the lookup and the posting are inside this try. play() runs later on the
                 // UI thread, outside it.
                 try
                    {
                        // Uses the default notification sound. It plays once and is not stopped
                        // here.
                        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        final Ringtone ringtone = RingtoneManager.getRingtone(CobraApplication.currentContext, notification);

                         activity.runOnUiThread(new Runnable()
                            {
                                public void run ()
                                    {
                                        ringtone.play();
                                    }
                            });
                    }
                catch (Exception inE)
                    {
                        Logger.e (TAG, "Exception occurred - " + inE);
                        inE.printStackTrace();
                    }
            }

        //----------- vibration -----------

        public static void vibrate (final int inMilliseconds)
            {
                // cannot do anything with a null context
                if (CobraApplication.currentContext == null) return;

                // cannot do anything with the application context (cannot show a Dialog with just that context) (or any non-Activity context, for that matter ...?)
                if (CobraApplication.currentContext == CobraApplication.appContext) return;

                // cannot do anything with non-Activity context's (cannot show a Dialog with just that context) (or non-application context, for that matter ...?)
                if (!(CobraApplication.currentContext instanceof Activity)) return;

                Activity activity = (Activity) CobraApplication.currentContext;
                // The VIBRATE permission is required, and without it the vibrate call throws
                // SecurityException.
                final Vibrator vibrator = (Vibrator) CobraApplication.currentContext.getSystemService (Context.VIBRATOR_SERVICE);
                // On devices without a vibrator this is a silent no-op.
                if(!vibrator.hasVibrator()) return;

                activity.runOnUiThread(new Runnable()
                    {
                        public void run ()
                            {
                                vibrator.vibrate (inMilliseconds);
                            }
                    });
            }

        public static void vibrate (final boolean inRepeat)
            {
                // Timings in ms: wait 0, on 200, off 100, on 300, off 400, so one pass lasts 1000
                // ms.
                long pattern[] = {0, 200, 100, 300, 400};
                vibrate (pattern, inRepeat);
            }

        /**
         * With inRepeat set, the pattern keeps looping until cancelVibrate is called.
         */
        public static void vibrate (final long[] inPattern, final boolean inRepeat)
            {
                // cannot do anything with a null context
                if (CobraApplication.currentContext == null) return;

                // cannot do anything with the application context (cannot show a Dialog with just that context) (or any non-Activity context, for that matter ...?)
                if (CobraApplication.currentContext == CobraApplication.appContext) return;

                // cannot do anything with non-Activity context's (cannot show a Dialog with just that context) (or non-application context, for that matter ...?)
                if (!(CobraApplication.currentContext instanceof Activity)) return;

                Activity activity = (Activity) CobraApplication.currentContext;
                final Vibrator vibrator = (Vibrator) CobraApplication.currentContext.getSystemService (Context.VIBRATOR_SERVICE);
                if(!vibrator.hasVibrator()) return;

                activity.runOnUiThread(new Runnable()
                {
                    public void run ()
                    {
                        // repeat from the start of the pattern, or play it once
                        vibrator.vibrate (inPattern, inRepeat ? 0 : -1);
                    }
                });
            }

        /**
         * Stops this app's vibration, including a repeating pattern.
         */
        public static void cancelVibrate ()
            {
                // cannot do anything with a null context
                if (CobraApplication.currentContext == null) return;

                // cannot do anything with the application context (cannot show a Dialog with just that context) (or any non-Activity context, for that matter ...?)
                if (CobraApplication.currentContext == CobraApplication.appContext) return;

                // cannot do anything with non-Activity context's (cannot show a Dialog with just that context) (or non-application context, for that matter ...?)
                if (!(CobraApplication.currentContext instanceof Activity)) return;

                Activity activity = (Activity) CobraApplication.currentContext;
                final Vibrator vibrator = (Vibrator) CobraApplication.currentContext.getSystemService (Context.VIBRATOR_SERVICE);
                if (!vibrator.hasVibrator()) return;

                activity.runOnUiThread(new Runnable()
                {
                    public void run ()
                    {
                        vibrator.cancel ();
                    }
                });
            }
        //--------- toast ----------
        public static void showtoast(Context inContext,String s_message){
            // Always uses the long toast duration.
            ShowLogToast.ShowToast(inContext,s_message, Toast.LENGTH_LONG);
        }
    }
