/*
 * Shows the subscription screen: it reports whether a stored subscription is active and when it
 * expires, offers a monthly or annual purchase through the in-app billing helper, and can redeem a
 * scanned QR code with the server. Which panel is visible comes from the subscription types saved
 * in shared preferences, and it is recomputed on start and whenever a local broadcast reports new
 * subscription data. The QR flow runs in steps joined by broadcasts: the scanner result starts a
 * validate request, its reply leads to a subscribe call, a later broadcast triggers the redeem
 * request, and the redeem reply shows the outcome dialog. The fields qrCodeVal and progressDoalog
 * carry the scanned code and the spinner across these steps. The billing connection is closed, and
 * both receivers are unregistered, in onDestroy.
 */
package com.dorneRa.screens;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorneRa.CobraApplication;
import com.dorneRa.Helper.TypefaceManager;
import com.dorneRa.R;
import com.dorneRa.SubscriptionManager.AndroidSubscriptionModule.SubscriptionManager;
import com.dorneRa.SubscriptionManager.GoogleInAppPurchaseV3Module.InAppPurchaseHelper;
import com.dorneRa.ThreatManager.TLTServerHelper;
import com.dorneRa.bluetooth.BTData;
import com.dorneRa.powerManager.WakeLockManager;
import com.dorneRa.ps.PersistentStoreHelper;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.Logger;
import com.dorneRa.utils.Utility;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class SpeedLimitActivity extends AppCompatActivity {

    /**
     * Log tag for general activity events; TAG1 tags the QR-code steps so that flow can be
     * filtered separately.
     */
    public static final String TAG = "InAppActivity";
    public static final String TAG1 = "QRCODE ";
    private TextView tvstore;

    @Override
    public void onCreate(Bundle savedInstance) {
        Typeface font = TypefaceManager.typeface_roboto_regular(this);
        // The factory must be installed before super.onCreate, because an inflater accepts only
        // one factory and AppCompat installs its own during onCreate; setting it later throws
        // IllegalStateException.
        getLayoutInflater().setFactory(new LayoutInflater.Factory() {
            @Override
            public View onCreateView(String name, Context context, AttributeSet attrs) {
                // If tryInflate returns null, the inflater falls back to its own view creation and
                // that view gets no font; only views that come back as Button get the Roboto
                // regular typeface.
                View v = Utility.tryInflate(name, context, attrs);
                if (v instanceof Button) {
                    ((Button) v).setTypeface(font);
                }
                return v;
            }
        });
        super.onCreate(savedInstance);
        Logger.d(TAG, "CL: onCreate ");
        // mHasSubscription is filled by its field initializer when the instance is built, so it
        // already holds the billing state here and is not refreshed later in this class.
        if (mHasSubscription) { //only if we had a subscription let's try to pick up days
            getRemainingDaysFromIntent();
        }

        setContentView(R.layout.activity_subscription);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View customNav = inflater.inflate(R.layout.qrscantoolbar, null);
        TextView titleToolbar = customNav.findViewById(R.id.toolbar);
        titleToolbar.setText(getString(R.string.subscription));
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(customNav);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        final View Nnavbar = getSupportActionBar().getCustomView();
        View iv = Nnavbar.findViewById(R.id.settings_back_icon);
        iv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        llsubscribe = findViewById(R.id.llsubscribe);
        qrscanner = findViewById(R.id.qrscanner);
        qrscanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CobraApplication.getAppContext(), BarcodeScanner.class);
                // The result comes back to onActivityResult under request code QRACT (300), which
                // separates it from the billing helper's own results.
                startActivityForResult(intent, QRACT);
            }
        });
        llsubscribedinapp = findViewById(R.id.llsubscribedinapp);
        llsubscribeddetector = findViewById(R.id.llsubscribeddetector);
        btSubscribe = findViewById(R.id.btSubscribe);
        rgsubscribe = findViewById(R.id.rgsubscribe);
        tvexpirydate = findViewById(R.id.tvexpirydate);
        tvstore = findViewById(R.id.tvstore);
        rbMonthly = findViewById(R.id.rbMonthly);
        rbYearly = findViewById(R.id.rbYearly);
        // updateTheUI runs after every view field above is bound, since it changes the labels and
        // visibility of those views.
        updateTheUI();
        InAppPurchaseHelper.getInstance().storeProductPrice();


        btSubscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When no radio button is checked the id is -1, neither case matches, and no
                // purchase starts.
                switch(rgsubscribe.getCheckedRadioButtonId()){
                    case R.id.rbMonthly:
                        handleSubscriptionNew("cobra.threatcenter.monthly.subscription");
                        break;
                    case R.id.rbYearly:
                        handleSubscriptionNew("cobra.threatcenter.annual.subscription");
                        break;
                }
            }
        });
        // Colours the first "Store" in the text, plus the one character before it. For example, in
        // "Visit our Store" the match spans 10..15, so the span covers 9..15: the space and the
        // word.
        Pattern mPatternMember = Pattern.compile("Store");
        Matcher MatcherMember = mPatternMember.matcher(getString(R.string.inapp_text5));
        if (MatcherMember.find()) {
            SpannableStringBuilder str = new SpannableStringBuilder(getString(R.string.inapp_text5));
            str.setSpan(new ForegroundColorSpan(ContextCompat.getColor(CobraApplication.getAppContext(), R.color.text_color_red)), MatcherMember.start() - 1, MatcherMember.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvstore.setText(str);
        }else {
            tvstore.setText(getString(R.string.inapp_text5));
        }
        tvstore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setClass(CobraApplication.getAppContext(), StoreInfoActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.rightto, R.anim.left);
            }
        });

        // Registers mReceiver for the Bluetooth, subscription and QR actions; the receiver on the
        // next lines handles only the speed-limit update action.
        registerReceiver();

        InAppPurchaseHelper.getInstance();

        IntentFilter localFilter = new IntentFilter(ConstantCodes.CobraInternalMessages.SPEED_LIMIT_UPDATE.name());

        LocalBroadcastManager.getInstance(mainApp).registerReceiver(broadcastReceiver, localFilter);


    }
    /**
     * Only logs the action it receives; it is unregistered in onDestroy together with mReceiver.
     */
    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.d(TAG, "onRecieve " + intent.getAction());

        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every return to the foreground, so the panel and mState are recomputed from
        // current pairing and subscription data.
        checkState();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mainApp != null) {
            // The auto-lock override and the foreground flag are applied only while mainApp is
            // set, and onResume restores them under the same condition.
            WakeLockManager.getInstance().unRegisterDisableAutoLock();
            mainApp.setAppInBackground();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mainApp != null) {
            WakeLockManager.getInstance().registerDisableAutoLock();
            mainApp.setAppInForeground();
        }
        //force an update of subscriptions on resume
        TLTServerHelper.getInstance().SubscriptionCheckNew();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both receivers must be removed here, since LocalBroadcastManager keeps them registered
        // after the activity is gone.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mReceiver);
        LocalBroadcastManager.getInstance(mainApp).unregisterReceiver(broadcastReceiver);
        InAppPurchaseHelper.getInstance().closeBillingConnection();
        System.gc();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Logger.d(TAG, "CL: onSaveInstanceState ");
    }

    /**
     * Each listed SKU goes to the same purchase call with this activity as host, and an SKU not
     * listed is ignored without any message. The button above only sends the monthly and annual
     * SKUs; actionBtn1Month can send any of them through a view tag.
     */
    private void handleSubscriptionNew(String sub) {
        switch(sub){
            case "com.escort.androidui.root.elyear002":
                InAppPurchaseHelper.getInstance().PurchaseSubscriptionFromGoogleServerNew(this, sub);
                break;
            case "cobra.threatcenter.annual.subscription":
                InAppPurchaseHelper.getInstance().PurchaseSubscriptionFromGoogleServerNew(this, sub);
                break;
            case "escort.item.virtualdetector.monthly.test":
                InAppPurchaseHelper.getInstance().PurchaseSubscriptionFromGoogleServerNew(this, sub);
                break;
            case "com.escort.androidui.root.elmon002":
                InAppPurchaseHelper.getInstance().PurchaseSubscriptionFromGoogleServerNew(this, sub);
                break;
            case "escort.item.speedlimit.monthly.test":
                Logger.d(TAG, "CL: Call InAppPurchaseHelper for Monthly now");
                InAppPurchaseHelper.getInstance().PurchaseSubscriptionFromGoogleServerNew(this, sub);
                break;
            case "cobra.threatcenter.monthly.subscription":
                InAppPurchaseHelper.getInstance().PurchaseSubscriptionFromGoogleServerNew(this, sub);
                break;
            case "escort.item.speedlimit.yearly.test":
                InAppPurchaseHelper.getInstance().PurchaseSubscriptionFromGoogleServerNew(this, sub);
                break;
            case "escort.item.virtualdetector.yearly.test":
                InAppPurchaseHelper.getInstance().PurchaseSubscriptionFromGoogleServerNew(this, sub);
                break;
        }

    }

    /**
     * Tittle is a string resource id, while msg is shown as given. The dialog cannot be cancelled
     * with back or an outside tap, so the close control is the only way to dismiss it.
     */
    public void dialog(Context context, int Tittle, String msg) {
        final Dialog dialog;
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.qr_code_response_dialog);
        dialog.setCancelable(false);
        TextView close = dialog.findViewById(R.id.btn_close);
        TextView tittle = dialog.findViewById(R.id.tvDialogTitle);
        TextView details = dialog.findViewById(R.id.tvDialogDetails);
        tittle.setText(Tittle);
        details.setText(msg);
        dialog.show();
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    // Handles the QR scanner result and passes everything else to the billing helper
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try{
            // Only a successful scan starts validation; a cancelled scan under QRACT falls through
            // to the billing helper check below.
            if (requestCode==QRACT && resultCode==RESULT_OK) {
                //Getting the passed result
                progressDoalog = new ProgressDialog(SpeedLimitActivity.this, R.style.AppCompatAlertDialogStyle);
                progressDoalog.setMessage(getResources().getString(R.string.qr_server_validation));
                progressDoalog.setTitle(getResources().getString(R.string.qr_code));
                progressDoalog.setCancelable(false);
                progressDoalog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                // The scanned text is kept in qrCodeVal because the later subscribe and redeem
                // requests need the same code after the validate reply arrives.
                qrCodeVal = data.getExtras().getString("Scannedval");
                progressDoalog.show();
                Logger.d(TAG1, "QrScanvalue "+ " " + qrCodeVal);
                // The spinner stays up until the reply comes back as a QR_VALIDATE broadcast and
                // QrResult decides what to show.
                TLTServerHelper.getInstance().QrValidate(PersistentStoreHelper.getSubmittedEmail(), qrCodeVal, "dsat",0);
            } else if (!InAppPurchaseHelper.getInstance().HandleActivityResult(requestCode, resultCode, data)) {
                //not handled by IABUtil, pass back up
                super.onActivityResult(requestCode, resultCode, data);
            } else {
                Logger.d(TAG, "onActivityResult handled by IABUtil.");
            }
        }catch (Exception e){
        }
    }

    public void actionBtn1Month(View view) {
        // The tag must be a String SKU; a tag matching none of handleSubscriptionNew's cases does
        // nothing, and a tag of another type throws ClassCastException.
        String targetSKU = (String) view.getTag(); //the tag indicates what we want
        handleSubscriptionNew(targetSKU);
    }

    public void actionBtnBack(View view) {
        onBackPressed();
    }


    private void updateTheUI() {
        // The plan labels are read from default preferences keyed by SKU, and the bundled 1-month
        // and 12-month strings are used when no value is stored.
        rbMonthly.setText(PreferenceManager.getDefaultSharedPreferences(CobraApplication.getAppContext()).getString("com.escort.androidui.root.elmon002", CobraApplication.getAppContext().getString(R.string.inapp_1month)));
        rbYearly.setText(PreferenceManager.getDefaultSharedPreferences(CobraApplication.getAppContext()).getString("com.escort.androidui.root.elyear002", CobraApplication.getAppContext().getString(R.string.inapp_12months)));

        Set<String> Subtype=null;
        SharedPreferences subcprefs=CobraApplication.getAppContext().getSharedPreferences(ConstantCodes.SUBSCRIPTION_NEW, Context.MODE_PRIVATE);
        Subtype=subcprefs.getStringSet(ConstantCodes.SUBSCRIPTION_TYPE,null);
        SimpleDateFormat formatter;
        try {
            // The pattern gives a short month name, a two-digit day, a dot and a four-digit year.
            // If building the formatter throws, the method returns with the labels set but the
            // panel visibility unchanged.
            formatter = new SimpleDateFormat("MMM dd.yyyy");
        } catch (Exception e) {
            return;
        }
        try {
            // When no type set is saved, Subtype is null and contains throws, and the catch at the
            // end shows the purchase panel. The detector type combined with any speed-limit or QR
            // type takes priority over the per-type loop.
            if (Subtype.contains("monthlyDET") && (Subtype.contains("monthlySLVD") || Subtype.contains("annualSLVD") || Subtype.contains("QRsubscription"))) {
                llsubscribedinapp.setVisibility(View.VISIBLE);
                llsubscribe.setVisibility(View.GONE);
                llsubscribeddetector.setVisibility(View.GONE);
                String Expirydate= subcprefs.getString("monthlyDET", "");
                // The stored value is parsed with the Date(String) constructor, so it must be in a
                // form that constructor accepts; otherwise it throws, and the catch shows the
                // purchase panel.
                Date date = new Date(Expirydate);
                tvexpirydate.setText(getString(R.string.inapp_textSubscribed2).replace("MMM DD.YYYY", formatter.format(date)));
            }else {
                // Each entry overwrites the visibility and the expiry text, so with several types
                // the last one visited decides the result. An empty set changes nothing and leaves
                // the layout defaults.
                for (String str : Subtype) {
                    switch (str) {
                        case "monthlySLVD":
                            llsubscribedinapp.setVisibility(View.VISIBLE);
                            llsubscribe.setVisibility(View.GONE);
                            llsubscribeddetector.setVisibility(View.GONE);
                            // Here the stored expiry string is shown as saved, after the label and
                            // a newline, without going through the formatter.
                            tvexpirydate.setText(getString(R.string.inappexpire) +"\n"+ SubscriptionExpirydate("monthlySLVD"));
                            break;
                        case "annualSLVD":
                            llsubscribedinapp.setVisibility(View.VISIBLE);
                            llsubscribe.setVisibility(View.GONE);
                            llsubscribeddetector.setVisibility(View.GONE);
                            tvexpirydate.setText(getString(R.string.inappexpire) +"\n"+ SubscriptionExpirydate("annualSLVD"));
                            break;
                        case "monthlyDET":
                            llsubscribedinapp.setVisibility(View.VISIBLE);
                            llsubscribe.setVisibility(View.GONE);
                            llsubscribeddetector.setVisibility(View.GONE);
                            tvexpirydate.setText(getString(R.string.inappexpire) + "\n" + SubscriptionExpirydate("monthlyDET"));
                            break;
                        case "QRsubscription":
                            llsubscribedinapp.setVisibility(View.VISIBLE);
                            llsubscribe.setVisibility(View.GONE);
                            llsubscribeddetector.setVisibility(View.GONE);
                            tvexpirydate.setText(getString(R.string.inappexpire) +"\n"+ SubscriptionExpirydate("QRsubscription"));
                            break;
                        // An unrecognised type switches back to the purchase panel, but a known
                        // type visited later in the loop can still override it.
                        default:
                            llsubscribedinapp.setVisibility(View.GONE);
                            llsubscribe.setVisibility(View.VISIBLE);
                            llsubscribeddetector.setVisibility(View.GONE);
                            break;
                    }
                }
            }

        }catch (Exception e){
            Logger.e(TAG, "updateTheUI: " + e.getMessage());
            llsubscribedinapp.setVisibility(View.GONE);
            llsubscribe.setVisibility(View.VISIBLE);
            llsubscribeddetector.setVisibility(View.GONE);
        }

    }
    /**
     * Returns the string stored under the type key, "" when the key is absent, or null if reading
     * the preferences throws.
     */
    private String SubscriptionExpirydate(String SubscriptionType) {
        String strExpiryDate = null;
        try {
            SharedPreferences subcprefs = CobraApplication.getAppContext().getSharedPreferences(ConstantCodes.SUBSCRIPTION_NEW, Context.MODE_PRIVATE);
            strExpiryDate = subcprefs.getString(SubscriptionType, "");
        } catch (Exception e) {
        }
        return strExpiryDate;
    }

    /**
     * If no scan has created the spinner yet, progressDoalog is null; the failing dismiss is
     * caught and nothing else happens.
     */
    private void dissmissdialog(){
        try{
            progressDoalog.dismiss();
        }catch (Exception e){}
    }
    /**
     * Request_Code is QRVALIDATE or QRREDEEM, not an activity request code. The redeem spinner is
     * dismissed at once, while the validate spinner stays until the reply is known to have failed
     * or its outcome is handled.
     */
    private void QrResult(Intent Qrresponse,int Request_Code) {
        if (Request_Code == QRREDEEM) {
            dissmissdialog();
        }
        String Result = null;
        if (Qrresponse.hasExtra("result")) {
            Result = Qrresponse.getStringExtra("result");
        }
        Logger.d(TAG1, "API RESPONSE " + " " + Request_Code + " " + Result);
        if (Result != null) {
            Logger.d("QRResponse", Result);
            // An empty body dismisses a validation spinner and shows the network-error toast.
            if (!Result.equals("")) {
                try {
                    String Message = null;
                    JSONObject childJSONObject;
                    String MainFlag = null;
                    int resultcode = 0;
                    // Expected reply shape: a "result" flag, an optional "subscriptions" object
                    // and an optional "message". For example,
                    // {"result":"0","subscriptions":{"dsat":12}} passes status "0" and package
                    // code 12 on to processQrscannerresult.
                    JSONObject mainobject = new JSONObject(Result);
                    if (mainobject.has("result"))  MainFlag = mainobject.getString("result");
                    if (mainobject.has("subscriptions"))  childJSONObject = mainobject.getJSONObject("subscriptions");
                    else childJSONObject = null;
                    if (mainobject.has("message"))  Message = mainobject.getString("message");
                    if (MainFlag.equals("0"))  resultcode = childJSONObject.getInt("dsat");
                    if (MainFlag != null){
                        processQrscannerresult(MainFlag,resultcode,Message,Request_Code);
                    }
                } catch (Exception e) {
                    if (Request_Code == QRVALIDATE) {
                        dissmissdialog();
                    }
                    networkErrortoast();
                }
            } else {
                if (Request_Code == QRVALIDATE) {
                    dissmissdialog();
                }
                networkErrortoast();
            }
        } else {
            if (Request_Code == QRVALIDATE) {
                dissmissdialog();
            }
            if (Result == null) {
                networkErrortoast();
            }
        }
    }

    /**
     * Sends the redeem request for the code kept from the scan; it runs only when a
     * QR_REDEEMPTION_CALL broadcast arrives, and its reply comes back as QR_REDEEM.
     */
    private void QrRedeemcall(){
        TLTServerHelper.getInstance().QrRedeem(PersistentStoreHelper.getSubmittedEmail(), qrCodeVal, "dsat",0);
    }
    /**
     * Status "0" after validation subscribes with the package code and leaves the spinner showing
     * for the redeem step. Status "0" after redeem shows the success dialog with the code filled
     * into its text.
     */
    void processQrscannerresult(String status, int Packagecode,String message, int request_Code){
        if (request_Code == QRREDEEM) {
            progressDoalog.cancel();
        }
        switch (status){
            case "0":
                if (request_Code==QRVALIDATE) {
                    TLTServerHelper.getInstance().Subscribe("QRsubscription", Packagecode, qrCodeVal);
                }else if (request_Code==QRREDEEM){
                    // getString with an argument already substitutes Packagecode into the resource
                    // text, so for code 12 the text includes 12.
                    String tittle = String.format(getString(R.string.qr_server_success, Packagecode));
                    dialog(getApplicationContext(), R.string.qr_server_success_title, tittle);
                }
                break;
            // Each non-zero status hides the spinner and shows the server's message; only "-2"
            // uses the already-redeemed title, and every other failure uses the subscription-error
            // title.
            case "-1":
                dissmissdialog();
                dialog(getApplicationContext(), R.string.qr_server_subscription_Error, message);
                break;
            case "-2":
                dissmissdialog();
                dialog(getApplicationContext(), R.string.qr_server_redeemed_title, message);
                break;
            case "-3":
                dissmissdialog();
                dialog(getApplicationContext(), R.string.qr_server_subscription_Error, message);
                break;
            default:
                dissmissdialog();
                dialog(getApplicationContext(), R.string.qr_server_subscription_Error, message);
                break;
        }

    }

    //===========================Common for speed limit and Detector
    public enum EmailDialogId {MONTHLY, ANNUAL, ACTIVATE}

    /**
     * Set only by checkState and read here only for logging; it starts as UNKNOWN and keeps its
     * old value when none of checkState's cases match.
     */
    private SpeedLimitActivity.State mState = SpeedLimitActivity.State.UNKNOWN;
    private CobraApplication mainApp=null;
    String qrCodeVal = null;
    /**
     * QRACT (300) is the activity request code for the scanner. QRVALIDATE (0) and QRREDEEM (1)
     * are only passed into QrResult to mark which server step a reply belongs to.
     */
    private int QRACT =300;
    private int QRVALIDATE =0;
    private int QRREDEEM =1;
    RadioGroup rgsubscribe;
private Button btSubscribe;
    LinearLayout llsubscribe;
LinearLayout qrscanner;
    LinearLayout llsubscribedinapp;
    LinearLayout llsubscribeddetector;
    private TextView tvexpirydate;
    /**
     * Evaluated once when the activity instance is created.
     */
    private boolean mHasSubscription = SubscriptionManager.isPaidSubscriptionActiveFromGoogleServer();
    RadioButton rbMonthly, rbYearly;
    ProgressDialog progressDoalog;


    private void registerReceiver() {
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                String action = intent.getAction();
                // Bluetooth connection and device-info changes only recompute the state, and that
                // also refreshes the panel.
                if (action.equals(ConstantCodes.CobraInternalMessages.BT_RADAR_CONNECTED.name()) ||
                        action.equals(ConstantCodes.CobraInternalMessages.BT_RADAR_DISCONNECTED.name()) ||
                        action.equals(ConstantCodes.CobraInternalMessages.BT_DEVICE_INFO_UPDATE.name())) { //info has been updated
                    checkState(); //make UI change if need
                } else if (action.equals(ConstantCodes.CobraInternalMessages.SUBSCRIPTION_REMAINING_DAYS_RCVD.name())) {
                    getDaysFromIntent(intent);
                    checkState();
                    updateTheUI();
                } else if (action.equals(ConstantCodes.CobraInternalMessages.SUBSCRIPTION_RESPONSE_RECEIVED.name())) {
                    updateTheUI();
                } else if (action.equals(ConstantCodes.CobraInternalMessages.QR_VALIDATE.name())) {
                    QrResult(intent,QRVALIDATE);

                } else if (action.equals(ConstantCodes.CobraInternalMessages.QR_REDEEM.name())) {
                    QrResult(intent,QRREDEEM);

                } else if (action.equals(ConstantCodes.CobraInternalMessages.NETWORK_ERROR.name())) {
                    dissmissdialog();
                    networkErrortoast();
                }else if (action.equals(ConstantCodes.CobraInternalMessages.QR_REDEEMPTION_CALL.name())) {
                    QrRedeemcall();
                }


            }
        };

        // Every action handled in onReceive must be added here, or the receiver will never get it.
        IntentFilter filter = new IntentFilter(ConstantCodes.CobraInternalMessages.BT_RADAR_CONNECTED.name());
        filter.addAction(ConstantCodes.CobraInternalMessages.BT_RADAR_DISCONNECTED.name());
        filter.addAction(ConstantCodes.CobraInternalMessages.BT_DEVICE_INFO_UPDATE.name());
        filter.addAction(ConstantCodes.CobraInternalMessages.SUBSCRIPTION_REMAINING_DAYS_RCVD.name());
        filter.addAction(ConstantCodes.CobraInternalMessages.SUBSCRIPTION_RESPONSE_RECEIVED.name());
        filter.addAction(ConstantCodes.CobraInternalMessages.QR_VALIDATE.name());
        filter.addAction(ConstantCodes.CobraInternalMessages.QR_REDEEM.name());
        filter.addAction(ConstantCodes.CobraInternalMessages.QR_REDEEMPTION_CALL.name());
        filter.addAction(ConstantCodes.CobraInternalMessages.NETWORK_ERROR.name());
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(
                mReceiver, filter);
    }

    private BroadcastReceiver mReceiver;

    /**
     * The catch keeps a failure while showing the toast from escaping the receiver or the QR flow.
     */
    private void networkErrortoast(){
        try {
            Logger.d(TAG1, "networkErrortoast");
            Toast toast = Toast.makeText(this, getResources().getString(R.string.no_network_error_1), Toast.LENGTH_LONG);
            toast.show();
        }catch (Exception e){
        }
    }


    /**
     * Priority order: a connected device with automatic subscription gives IS_PAIRED; else a
     * subscription whose state has not expired gives HAS_SUBSCRIPTION; else a device never paired
     * (zero connect timestamp) with an expired state gives NO_SUBSCRIPTION.
     */
    private void checkState() {
        boolean wasEverPaired = (PersistentStoreHelper.getBTConnectTimeStamp()!= 0);

        boolean isUnknownSubscription = SubscriptionManager.isPaidSubscriptionGoogleStateExpired();

        boolean isPaired = BTData.isDeviceWithAutomaticSubscriptionConnected();
        if (isPaired) {
            mState = State.IS_PAIRED;
        } else if (mHasSubscription && !isUnknownSubscription) {
            mState = State.HAS_SUBSCRIPTION;
        } else if (!wasEverPaired && isUnknownSubscription) {
            mState = State.NO_SUBSCRIPTION;
        }
        Logger.d(TAG, "CL: isPaired (with device with auto-subscription) = " + isPaired);
        // isPaired is reused here to log whether any device is connected, which can differ from
        // the auto-subscription check used for mState.
        isPaired = BTData.isDeviceConnected();
        Logger.d(TAG, "CL: isPaired = " + isPaired);
        Logger.d(TAG, "CL: hasSubscription = " + mHasSubscription);
        Logger.d(TAG, "CL: wasEverPaired = " + wasEverPaired);
        // These log lines call the subscription queries again, so they can differ from the values
        // used in the decision above.
        Logger.d(TAG, "CL: isUnknownSubscription = " + SubscriptionManager.isPaidSubscriptionGoogleUnknown());
        Logger.d(TAG, "CL: isNoneSubscription = " + SubscriptionManager.isPaidSubscriptionGoogleNone());
        Logger.d(TAG, "CL: mState = " + mState);
        updateTheUI();
    }

    private void getDaysFromIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }
    }

    private void getRemainingDaysFromIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }
    }
    /**
     * Of these values, checkState assigns only IS_PAIRED, HAS_SUBSCRIPTION and NO_SUBSCRIPTION,
     * and UNKNOWN is the initial value.
     */
    public enum State {IS_PAIRED, HAS_SUBSCRIPTION, CONNECTED_UNDER_30, CONNECTED_OVER_30, NO_SUBSCRIPTION, OVER_30_USERS_REPORT, UNDER_30_USERS_REPORT, UNKNOWN}
}
