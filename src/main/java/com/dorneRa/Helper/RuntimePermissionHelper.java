/*
 * Drives the app's runtime-permission flow. A singleton bound to an Activity works out which
 * required permissions are missing: location, Bluetooth, Wi-Fi, network and, below Android 13,
 * storage. It then shows an OK/Cancel rationale alert, then a prominent-disclosure dialog, and
 * only after the user agrees calls requestPermissions. Static flags and dialog references are
 * shared across calls to keep dialogs from stacking and requests from repeating. A separate static
 * path handles background location with its own disclosure, followed by a request or a redirect to
 * app settings. Declining either main dialog finishes the activity.
 */
package com.dorneRa.Helper;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dorneRa.CobraApplication;
import com.dorneRa.R;
import com.dorneRa.utils.Logger;

import java.util.ArrayList;

public class RuntimePermissionHelper {

    /**
     * These mirror what getPermissionStatus returns: 0 means granted, 1 means denied but a
     * rationale should be shown, and 2 means denied with no rationale, which covers both never
     * asked and blocked.
     */
    public static final int GRANTED = 0;
    public static final int DENIED = 1;
    public static final int BLOCKED_OR_NEVER_ASKED = 2;
    /**
     * The target for every check and dialog on this instance; it is fixed by the first getInstance
     * call and replaced only through setActivity.
     */
    private Activity activity;
    public static RuntimePermissionHelper runtimePermissionHelper;
    private ArrayList<String> requiredPermissions;
    /**
     * Recomputed by requestPermissionsIfDenied() and read later by askPermissions when the user
     * taps OK, so the request uses the list from when the alert appeared.
     */
    private ArrayList<String> ungrantedPermissions = new ArrayList<>();
    public static String TAG = RuntimePermissionHelper.class.getSimpleName();
    /**
     * 0x0001 << 2 equals 4. Every request here, foreground and background, uses this one code.
     */
    public static final int START_PERMISSION_REQUEST_CODE = 0x0001 << 2;
    public static final String PERMISSION_CALL_PHONE = Manifest.permission.CALL_PHONE;
    public static final String PERMISSION_ACCESS_COARSE_LOCATION = Manifest.permission.ACCESS_COARSE_LOCATION;
    public static final String PERMISSION_ACCESS_FINE_LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;
    public static final String PERMISSION_BACKGROUND_LOCATION = Manifest.permission.ACCESS_BACKGROUND_LOCATION;
    public static final String PERMISSION_ACCESS_WIFI_STATE = Manifest.permission.ACCESS_WIFI_STATE;
    public static final String PERMISSION_BLUETOOTH_SCAN = Manifest.permission.BLUETOOTH_SCAN;
    public static final String PERMISSION_CHANGE_WIFI_STATE = Manifest.permission.CHANGE_WIFI_STATE;

    public static final String PERMISSION_ACCESS_NETWORK_STATE = Manifest.permission.ACCESS_NETWORK_STATE;
    public static final String PERMISSION_WRITE_EXTERNAL_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
     String PERMISSION_MESSAGE =
            "This application requires certain permissions to be granted.Core features will not work without permissions.Would you like to allow permissions ?";

    /**
     * Shared by both disclosure builders, and each call replaces the reference.
     * requestPermissionsIfDenied checks it so a second dialog never opens over a visible one.
     */
    public static Dialog prominentdialog;
    public static boolean dialogopen = false;
    /**
     * True after askPermissions fires a request; it blocks further requests until the rationale
     * alert's OK or the settings button resets it.
     */
    public static boolean askpermission = false;
    public static boolean showProminentDialog = false;
    /**
     * Set once the user taps OK on the disclosure. Together with a false rationale it switches the
     * disclosure to its settings-only layout.
     */
    private static boolean locationPermissionAsked = false;
    public static AlertDialog permissionalert;

    /**
     * Example: not granted with rationale false gives 2; not granted with rationale true gives 1;
     * granted gives 0 without checking the rationale.
     */
    public static int getPermissionStatus(Activity mContext, String androidPermissionName) {
        if (ContextCompat.checkSelfPermission(mContext, androidPermissionName) != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(mContext, androidPermissionName)) {
                return 2;
            }
            return 1;
        }
        return 0;
    }

    /**
     * Runs after the background disclosure. OK either requests background location again when the
     * system allows a rationale, or opens the app's details screen in Settings, where the user
     * must grant it by hand.
     */
    private static void askbackpermission(Activity mContext, boolean shouldShowRequestPermissionRationale) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, 5);
        AlertDialog alertDialog = builder.setTitle(R.string.locationnotgranted)
                .setMessage(R.string.permissionbackground)
                .setPositiveButton(
                        "OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();

                                try {

                                    // This flag was captured in askbackgroundpermission before any
                                    // dialog was shown.
                                    if (shouldShowRequestPermissionRationale) {
                                        ActivityCompat.requestPermissions(
                                                mContext,
                                                new String[]{PERMISSION_BACKGROUND_LOCATION},
                                                START_PERMISSION_REQUEST_CODE);

                                    } else {
                                        Intent settingsIntent = new Intent();
                                        settingsIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        settingsIntent.setData(Uri.fromParts("package", mContext.getPackageName(), null));
                                        mContext.startActivity(settingsIntent);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        })
                .create();
        alertDialog.show();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
               LinearLayout.LayoutParams.MATCH_PARENT,
               LinearLayout.LayoutParams.WRAP_CONTENT
        );
        // Stretches the shown dialog's positive button to full width, centered, at 20sp.
        params.weight = 1.0f;
        params.gravity = Gravity.CENTER;
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setLayoutParams(params);
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
    }

        private RuntimePermissionHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Only the first activity passed is stored. Later calls with another activity return the same
     * instance, still bound to the old one until setActivity is called.
     */
    public static synchronized RuntimePermissionHelper getInstance(Activity activity) {
        if (runtimePermissionHelper == null) {
            runtimePermissionHelper = new RuntimePermissionHelper(activity);
        }
        return runtimePermissionHelper;
    }

    /**
     * Shows the background disclosure only when ACCESS_BACKGROUND_LOCATION is not granted. The
     * rationale flag is read here, before any dialog, and carried through to askbackpermission.
     */
    public static void askbackgroundpermission(Activity mContext) {
        int permission = ActivityCompat.checkSelfPermission(mContext, RuntimePermissionHelper.PERMISSION_BACKGROUND_LOCATION);
        boolean shouldShowRequestPermissionRationale = mContext.shouldShowRequestPermissionRationale(RuntimePermissionHelper.PERMISSION_BACKGROUND_LOCATION);
        Logger.d("BackgroundPermission", " permisson " + permission + " Location Permission " + shouldShowRequestPermissionRationale);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            RuntimePermissionHelper.showProminentDialog = true;
            RuntimePermissionHelper.requestProminentrequestBeforeBackground(mContext, shouldShowRequestPermissionRationale);
        }
    }

    /**
     * Builds a fresh list on each call. BLUETOOTH_CONNECT and BLUETOOTH_SCAN are added only from
     * Android 12 (S), and the two storage permissions only below Android 13 (TIRAMISU).
     */
    private void initPermissions() {
        requiredPermissions = new ArrayList<>();
        requiredPermissions.add(PERMISSION_ACCESS_FINE_LOCATION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            requiredPermissions.add("android.permission.BLUETOOTH_CONNECT");
            requiredPermissions.add(PERMISSION_BLUETOOTH_SCAN);
        }
        requiredPermissions.add("android.permission.BLUETOOTH_ADMIN");

        requiredPermissions.add(PERMISSION_ACCESS_COARSE_LOCATION);
        requiredPermissions.add(PERMISSION_ACCESS_WIFI_STATE);
        requiredPermissions.add(PERMISSION_CHANGE_WIFI_STATE);
        requiredPermissions.add(PERMISSION_ACCESS_NETWORK_STATE);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            requiredPermissions.add(PERMISSION_WRITE_EXTERNAL_STORAGE);
            requiredPermissions.add("android.permission.READ_EXTERNAL_STORAGE");
        }
    }

    /**
     * Entry point of the foreground flow. The alert appears only when no permission alert or
     * disclosure is already visible and fine or coarse location is among the missing permissions.
     * If only other permissions are missing, nothing is shown even when
     * canShowPermissionRationaleDialog returned true. Any exception ends the call without a
     * dialog.
     */
    public void requestPermissionsIfDenied() {
        try {
            ungrantedPermissions = getUnGrantedPermissionsList();
            if (canShowPermissionRationaleDialog()) {
                if (permissionalert == null || !permissionalert.isShowing()) {
                    if (prominentdialog == null || !prominentdialog.isShowing()) {
                        boolean isLocationPermissionInUngranted = false;
                        if (ungrantedPermissions.size() > 0) {
                            if (ungrantedPermissions.contains(PERMISSION_ACCESS_FINE_LOCATION)
                                    || ungrantedPermissions.contains(PERMISSION_ACCESS_COARSE_LOCATION)) {
                                isLocationPermissionInUngranted = true;
                            }
                        }

                        if (isLocationPermissionInUngranted) {
                            showMessageOKCancel(PERMISSION_MESSAGE,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            // Clearing askpermission lets askPermissions issue a
                                            // new request once the disclosure's OK is tapped.
                                            askpermission = false;
                                            requestProminentrequest();
                                        }
                                    });

                        }
                        else{
                            return;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    public void requestProminentrequest() {
        try {
            // Read before the dialog is built. A false value after an earlier ask means the system
            // no longer offers a rationale.
            boolean shouldShowRequestPermissionRationalelocation = activity.shouldShowRequestPermissionRationale(RuntimePermissionHelper.PERMISSION_ACCESS_FINE_LOCATION);
            prominentdialog = new Dialog(activity);
            prominentdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            prominentdialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            prominentdialog.setContentView(R.layout.prominent_disclosure);
            Button cancel = prominentdialog.findViewById(R.id.prominentcancel);
            Button ok = prominentdialog.findViewById(R.id.prominentok);

            LinearLayout clickLayout = prominentdialog.findViewById(R.id.permissionclicks);
            LinearLayout settingsLayout = prominentdialog.findViewById(R.id.appsettings);
            Button setting = prominentdialog.findViewById(R.id.setting);
            // Example: on first use locationPermissionAsked is false, so the OK/Cancel layout is
            // shown. After the user has tapped OK once and the system then reports no rationale,
            // this branch shows only the Settings button.
            if (!shouldShowRequestPermissionRationalelocation && locationPermissionAsked) {
                settingsLayout.setVisibility(View.VISIBLE);
                clickLayout.setVisibility(View.GONE);

                setting.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (prominentdialog != null) {
                            prominentdialog.cancel();
                        }

                        if (permissionalert != null) {
                            permissionalert.cancel();
                        }

                        askpermission = false;
                        dialogopen = false;
                        Intent settingsIntent = new Intent();
                        settingsIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // The settings screen is launched from CobraApplication.currentContext,
                        // not from the bound activity.
                        settingsIntent.setData(Uri.fromParts("package", CobraApplication.currentContext.getPackageName(), null));
                        CobraApplication.currentContext.startActivity(settingsIntent);
                    }
                });

            } else {
                settingsLayout.setVisibility(View.GONE);
                clickLayout.setVisibility(View.VISIBLE);
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        prominentdialog.cancel();
                        dialogopen = false;
                        // Declining the disclosure closes the activity.
                        activity.finish();
                    }
                });

                ok.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        prominentdialog.cancel();
                        // Marked before the request, so the next disclosure can switch to the
                        // settings layout.
                        locationPermissionAsked = true;
                        askPermissions();
                    }
                });
            }

            prominentdialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Background-location disclosure built from the same layout as requestProminentrequest, but
     * with the cancel button hidden. OK is the only choice, it clears showProminentDialog, and it
     * leads to askbackpermission.
     */
    public static void requestProminentrequestBeforeBackground(Activity mContext, boolean shouldShowRequestPermissionRationale) {
        try {
            mContext.shouldShowRequestPermissionRationale(RuntimePermissionHelper.PERMISSION_ACCESS_FINE_LOCATION);
            prominentdialog = new Dialog(mContext);
            prominentdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            prominentdialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            prominentdialog.setContentView(R.layout.prominent_disclosure);
            Button cancel = prominentdialog.findViewById(R.id.prominentcancel);
            Button ok = prominentdialog.findViewById(R.id.prominentok);

            LinearLayout clickLayout = prominentdialog.findViewById(R.id.permissionclicks);
            LinearLayout settingsLayout = prominentdialog.findViewById(R.id.appsettings);
            Button setting = prominentdialog.findViewById(R.id.setting);
            settingsLayout.setVisibility(View.GONE);
            clickLayout.setVisibility(View.VISIBLE);
            // Hidden from the user, although its listener below is still attached.
            cancel.setVisibility(View.GONE);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showProminentDialog = false;
                    prominentdialog.cancel();
                }
            });

            ok.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    prominentdialog.cancel();
                    showProminentDialog = false;
                    askbackpermission(mContext, shouldShowRequestPermissionRationale);
                }
            });

            prominentdialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Single-permission variant: it shows the alert only when the system says a rationale should
     * be shown for that permission, then requests just that one.
     */
    public void requestPermissionsIfDenied(String androidPermissionName) {

        if (canShowPermissionRationaleDialog(androidPermissionName)) {
            showMessageOKCancel(PERMISSION_MESSAGE,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            askPermission(new String[]{androidPermissionName});
                        }
                    });
        }
    }

    public void setActivity(Activity parent) {
        activity = parent;
    }

    /**
     * True when any missing permission has a rationale, or when fine or coarse location is
     * missing. Example: missing [ACCESS_WIFI_STATE] with no rationale gives false, while missing
     * [ACCESS_COARSE_LOCATION] gives true. An empty list gives false.
     */
    private boolean canShowPermissionRationaleDialog() {
        boolean canShowRationale = false;
        for (String permission : ungrantedPermissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                canShowRationale = true;
            }
        }

        boolean isLocationPermissionInUngranted = false;
        if (ungrantedPermissions.size() > 0) {
            if (ungrantedPermissions.contains(PERMISSION_ACCESS_FINE_LOCATION)
                    || ungrantedPermissions.contains(PERMISSION_ACCESS_COARSE_LOCATION)) {
                isLocationPermissionInUngranted = true;
            }
        }
        return isLocationPermissionInUngranted || canShowRationale;
    }

    private boolean canShowPermissionRationaleDialog(String androidPermission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, androidPermission);
    }

    private void askPermissions() {
        try {
            Logger.d(TAG, "askPermissions()");
            // Nothing is requested when all permissions are granted or a request is already
            // outstanding. askpermission is set only after requestPermissions returns without
            // throwing.
            if (ungrantedPermissions.size() > 0 && !askpermission){
                ActivityCompat.requestPermissions(activity,
                        ungrantedPermissions.toArray(new String[ungrantedPermissions.size()]),
                        START_PERMISSION_REQUEST_CODE);
                askpermission = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Requests the given permissions directly, without the askpermission guard or the ungranted
     * list.
     */
    private void askPermission(String[] permissions) {
        Logger.d(TAG, "askPermission");

        ActivityCompat.requestPermissions(activity, permissions, START_PERMISSION_REQUEST_CODE);


    }

    /**
     * The alert cannot be dismissed by back or an outside tap, and Cancel shows a toast and
     * finishes the activity. It is kept in permissionalert so later calls can see it is showing;
     * dialogopen is set after show and cleared by Cancel.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        Logger.d(TAG, "showMessageOKCancel");
        permissionalert = new AlertDialog.Builder(activity)
                .setTitle("Permission")
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialogopen = false;
                        dialog.cancel();
                        Toast.makeText(activity, "Closing app hence not having required permission.", Toast.LENGTH_LONG).show();
                        activity.finish();
                    }
                })
                .create();
        permissionalert.show();
        dialogopen = true;


    }

    /**
     * Rebuilds the required list, then returns false at the first permission not granted; it
     * returns true only when every one is granted.
     */
    public boolean isAllPermissionAvailable() {
        initPermissions();

        for (String permission : requiredPermissions) {
            if (ContextCompat.checkSelfPermission(this.activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Builds the required list only if it does not exist yet, then collects the permissions not
     * granted, keeping the list's order.
     */
    private ArrayList<String> getUnGrantedPermissionsList() {
        ArrayList<String> unGrantedPermissionsList = new ArrayList<>();
        if (requiredPermissions == null) {
            initPermissions();
        }

        for (String permission : requiredPermissions) {
            if (ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                unGrantedPermissionsList.add(permission);
            }
        }
        return unGrantedPermissionsList;
    }

    public boolean isPermissionAvailable(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Below Android 12 this always returns true. From 12 on it returns false when either
     * BLUETOOTH_SCAN or BLUETOOTH_CONNECT checks as -1 (PERMISSION_DENIED) against the application
     * context.
     */
    public static boolean btPermissionCheck() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if ((ContextCompat.checkSelfPermission(CobraApplication.getAppContext(),
                    Manifest.permission.BLUETOOTH_SCAN) == -1 || ContextCompat.checkSelfPermission(CobraApplication.getAppContext(),
                    Manifest.permission.BLUETOOTH_CONNECT) == -1)) {
                return false;
            }
            return true;
        }
        return true;
    }

}
