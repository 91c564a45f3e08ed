/*
 * Displays stored alert history as one vertical list, grouped by day, behind a subscription check,
 * with a slide menu for moving to other screens or logging out. onCreate first calls
 * deletesevendaysdata on the history store and then queries it. It shows the list, a "no history"
 * text or a locked image with a subscription dialog. Any rows are then turned into models by
 * fetchdata, and initview binds them to the adapter and sets up the toolbar and menu. The prevdate
 * field carries the last day seen across rows, so header rows are inserted only where the day
 * changes.
 */
package com.dorneRa.screens;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorneRa.CobraApplication;
import com.dorneRa.Helper.AlertHistoryDb;
import com.dorneRa.R;
import com.dorneRa.adapter.AlertHistoryAdapter;
import com.dorneRa.alertDisplayManager.NotificationsManager;
import com.dorneRa.custom.CustomTextviewRobotoMedium;
import com.dorneRa.custom.LeftSlideMenu;
import com.dorneRa.custom.SlideMenuInterface;
import com.dorneRa.detector.DetectorData;
import com.dorneRa.map.MapViewActivity;
import com.dorneRa.model.AlertHistoryModel;
import com.dorneRa.ps.PersistentStoreHelper;
import com.dorneRa.settings.Preferences;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.timeHelper;

import java.util.ArrayList;

public class AlertHistory extends AppCompatActivity implements SlideMenuInterface.OnSlideMenuItemClickListener {

    /**
     * Type tags stored on each model, so day header rows (0) and alert rows (1) can be told apart
     * in the one list.
     */
    public int TYPE_HEADER = 0;
    public int TYPE_ITEM = 1;
    private RecyclerView rv_alert_history;
    private LeftSlideMenu leftSlideMenu = null;
    private TextView nohistorydata;
    private ImageView imgalerthistorywithoutsub;
    private ArrayList<AlertHistoryModel> alerthistorydata = new ArrayList<>();
    /**
     * Day label of the last header added by fetchdata. A first row whose formatted day differs
     * from this starting text gets a header. The field is never reset, so a second fetchdata call
     * would continue from the last day of the first.
     */
    private String prevdate = "Na";

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert_history);

        rv_alert_history = findViewById(R.id.rv_alert_history);
        imgalerthistorywithoutsub = findViewById(R.id.imgalerthistorywithoutsub);
        nohistorydata = findViewById(R.id.nohistorydata);
        SubscriptionCondition subscriptionCondition = new SubscriptionCondition();

        // deletesevendaysdata runs before dataavailable, so the cursor reflects the store after
        // that call.
        AlertHistoryDb alertHistoryDb = new AlertHistoryDb();
        alertHistoryDb.deletesevendaysdata();

        Cursor cursor = alertHistoryDb.dataavailable();
        if(subscriptionCondition.subscriptionConditions()) {
            imgalerthistorywithoutsub.setVisibility(View.GONE);
            rv_alert_history.setVisibility(View.VISIBLE);
            // An empty result swaps the list for the "no history" text, but only in the subscribed
            // branch; otherwise the locked image covers the screen.
            if(cursor != null && cursor.getCount() == 0){
                rv_alert_history.setVisibility(View.GONE);
                nohistorydata.setVisibility(View.VISIBLE);
            }
        } else {
            dialog(AlertHistory.this, R.string.txtAlertHistory, getString(R.string.feature_notavailable));
            imgalerthistorywithoutsub.setVisibility(View.VISIBLE);
            rv_alert_history.setVisibility(View.GONE);
        }

        // Rows are loaded whether or not the subscription check passed; without it the list is
        // filled but stays hidden. fetchdata must run before initview: the adapter is built over
        // this same list and is never notified of later changes.
        if (cursor.getCount() > 0) {
            fetchdata(cursor);
        }
        initview();
    }


    @Override
    public void onSlideMenuItemClick(int itemId) {
        // One shared Intent serves the map, settings and about cases; each sets its own target
        // class.
        Intent intent = new Intent();
        switch (itemId) {
            case R.id.item_get_direction: {
                // Sends a local broadcast named after START_ADDRESS_SEARCH and stays on this
                // screen; whatever listens for it handles the search.
                Intent intent1 = new Intent(ConstantCodes.CobraInternalMessages.START_ADDRESS_SEARCH.name());
                LocalBroadcastManager.getInstance(CobraApplication.getAppContext()).sendBroadcast(intent1);
                break;
            }

            case R.id.item_map: {
                finish();
                intent.setClass(CobraApplication.getAppContext(), MapViewActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.rightto, R.anim.left);
                break;
            }

            case R.id.item_settings: {
                finish();
                intent.setClass(CobraApplication.getAppContext(), Preferences.class);
                startActivity(intent);
                overridePendingTransition(R.anim.rightto, R.anim.left);
                break;
            }

            // Clears the stored login, email, password and Flurry user, and resets the FirstBootup
            // flags islogin and isskipped to 0. commit() writes synchronously before the intro
            // screen starts. The clear-task flags drop the existing task, so back cannot return
            // here.
            case R.id.item_logout:
                PersistentStoreHelper.setLoginDataSubmitted(false);
                PersistentStoreHelper.setSubmittedEmail("");
                PersistentStoreHelper.setLoginSubmittedPassword("");
                PersistentStoreHelper.setFlurryUser("");
                SharedPreferences pref = getSharedPreferences("FirstBootup", MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putInt("islogin", 0);
                editor.putInt("isskipped", 0);
                editor.commit();
                finish();
                Intent i = new Intent(AlertHistory.this, IntroScreenActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                break;

            case R.id.item_about: {
                finish();
                intent.setClass(CobraApplication.getAppContext(), AboutActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.rightto, R.anim.left);
                break;
            }

        }
    }


    public void initview() {

        // Adapter and layout manager are attached here, after fetchdata has filled
        // alerthistorydata.
        LinearLayoutManager llm = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        rv_alert_history.setLayoutManager(llm);
        AlertHistoryAdapter adapter = new AlertHistoryAdapter(alerthistorydata, this);
        rv_alert_history.setAdapter(adapter);


        Toolbar toolbar = findViewById(R.id.toolbardevice);
        final CustomTextviewRobotoMedium deviceName = toolbar.findViewById(R.id.toolbar_title);
        ImageView toolbarBackButton = toolbar.findViewById(R.id.toolbarBack);

        toolbarBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });



        deviceName.setText(getResources().getString(R.string.txtAlertHistory));
        setSupportActionBar(toolbar);
        // The default action bar title and home button are hidden because the toolbar's own title
        // view shows the screen name.
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);

        // Opening this screen cancels any alert notification through NotificationsManager.
        NotificationsManager.cancelNotification(this);

        leftSlideMenu = findViewById(R.id.btLeftSlideMenu);
        leftSlideMenu.init(AlertHistory.this, R.menu.slidemain, this, 333);
        leftSlideMenu.setHeaderImage(CobraApplication.getAppContext().getResources().getDrawable(R.drawable.logo_iradar_2x));
        leftSlideMenu.setHeaderText(DetectorData.getConnectionText());

    }


    //treat slide event
    public void onSlide(View view) {
        leftSlideMenu.setHeaderText(DetectorData.getConnectionText());
        if (!leftSlideMenu.menuIsShown) {
            leftSlideMenu.show(true,AlertHistory.this, 333, 3);
        }
    }


    /**
     * Walks the cursor from its current position and appends models in cursor order. Whenever the
     * formatted day of column 14 differs from prevdate, a header model is added first. Rows with
     * days A, A, B give header A, item, item, header B, item: five entries. This relies on rows of
     * the same day being adjacent in the query result.
     */
    public void fetchdata(Cursor cursor){
        while (cursor.moveToNext()) {

            String changeddate = timeHelper.convertSimpleDayFormat(cursor.getString(14));
            if (prevdate.equals(changeddate) == false) {

                AlertHistoryModel alertHistoryModel = new AlertHistoryModel();
                alertHistoryModel.setDate(changeddate);
                alertHistoryModel.setType(TYPE_HEADER);
                alerthistorydata.add(alertHistoryModel);
                prevdate = changeddate;
            }

            // Columns are read by fixed index 0 to 20, so the query's column order must match this
            // mapping exactly. Column 14 feeds both the grouping day and setThreatLevelDecayTime.
            AlertHistoryModel alertHistoryModel = new AlertHistoryModel();
            alertHistoryModel.setPrimaryId(cursor.getInt(0));
            alertHistoryModel.setThreatid(cursor.getInt(1));
            alertHistoryModel.setThreat_type(cursor.getInt(2));
            alertHistoryModel.setThreat_name(cursor.getString(3));
            alertHistoryModel.setC1(cursor.getInt(4));
            alertHistoryModel.setThreat_qualifier1(cursor.getInt(5));
            alertHistoryModel.setThreat_qualifier2(cursor.getInt(6));
            alertHistoryModel.setFrequency(cursor.getInt(7));
            alertHistoryModel.setSignalStrength(cursor.getInt(8));
            alertHistoryModel.setThreatLat(cursor.getDouble(9));
            alertHistoryModel.setThreatLng(cursor.getDouble(10));
            alertHistoryModel.setBearing(cursor.getDouble(11));
            alertHistoryModel.setStreetname(cursor.getString(12));
            alertHistoryModel.setDate_time(cursor.getString(13));
            alertHistoryModel.setThreatLevelDecayTime(cursor.getString(14));
            alertHistoryModel.setUsername(cursor.getString(15));
            alertHistoryModel.setGmapthumbnail(cursor.getString(16));
            alertHistoryModel.setVerificationtype(cursor.getInt(17));
            alertHistoryModel.setVerificationsubtype(cursor.getInt(18));
            alertHistoryModel.setModelname(cursor.getString(19));
            alertHistoryModel.setSerialnumber(cursor.getString(20));
            alertHistoryModel.setDate(changeddate);
            alertHistoryModel.setType(TYPE_ITEM);
            alerthistorydata.add(alertHistoryModel);

        }
    }

    /**
     * Shows the shared response dialog with a transparent background and no window title. Its
     * close button is relabelled as manage subscription. Tapping it finishes this screen and opens
     * SpeedLimitActivity, so the dialog itself is never dismissed first.
     */
    public void dialog( Context context, int title,String details) {
        Dialog dialog = new Dialog(AlertHistory.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.qr_code_response_dialog);

        TextView btdialog_cancel = dialog.findViewById(R.id.btn_close);
        btdialog_cancel.setText(R.string.manage_subscription);
        btdialog_cancel.setGravity(Gravity.CENTER);

        TextView tvDialogTitle = dialog.findViewById(R.id.tvDialogTitle);
        tvDialogTitle.setGravity(Gravity.CENTER);

        TextView tvDialogDetails = dialog.findViewById(R.id.tvDialogDetails);
        tvDialogTitle.setText(title);
        tvDialogDetails.setText(details);
        dialog.show();

        btdialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                startActivity(new Intent(CobraApplication.getAppContext(), SpeedLimitActivity.class));
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

}
