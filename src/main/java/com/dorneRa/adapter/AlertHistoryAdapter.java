/*
 * Shows a list of alert history entries in a RecyclerView, mixing date header rows and alert rows
 * chosen by each model's type field. Binding an alert row fills its texts, icon and badges,
 * switches between a shared-alert and a live-alert layout, and then attaches click listeners. Each
 * clickable view carries a tag map holding the row position and database primary key, which the
 * listeners read back to find the model. The two vote buttons check the network and a 24-hour
 * window from the model's decay time, update the local database and report to the server, and a
 * "not there" vote also queues the row for removal three seconds later. A dialog method hosts a
 * map that onMapReady centres on threatLat/threatLong and marks with threatIcon.
 */
package com.dorneRa.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dorneRa.GPS.CobraLocationManager;
import com.dorneRa.Helper.AlertHistoryDb;
import com.dorneRa.Helper.AlertIcons;
import com.dorneRa.Helper.ObjectWrapperForBinder;
import com.dorneRa.Helper.ReusedMethod;
import com.dorneRa.Helper.alertHistoryCmd;
import com.dorneRa.R;
import com.dorneRa.ThreatManager.TLTServerHelper;
import com.dorneRa.model.AlertHistoryModel;
import com.dorneRa.screens.AlertGpsHelper;
import com.dorneRa.screens.AlertactivitysubActivity;
import com.dorneRa.screens.ButtonTags;
import com.dorneRa.screens.LiveAlertHelper;
import com.dorneRa.utils.Logger;
import com.dorneRa.utils.NetworkHelper;
import com.dorneRa.utils.ShowLogToast;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter over a static list of AlertHistoryModel entries. The list and context are static and
 * reassigned by every constructor, so all instances share whatever the most recent construction
 * supplied.
 */
public class AlertHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements OnMapReadyCallback {
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_ITEM = 1;
    /**
     * Shared by every instance and overwritten by each constructor; used for strings, colours,
     * drawables, toasts and starting activities.
     */
    static Context context;
    public static int alerthistoryalertScreen = 1;
    /**
     * Passed to AlertIcons.getAlertIcons when the row is user reported.
     */
    public static int alerthistoryalertMap = 2;
    public static int prevthreattype;
    public static AlertHistoryModel reportedmodel;
    public static boolean livepolicespotted;
    protected static final float ZINDEX_1 = 1.0f;
    public static final float INITIAL_ZOOM = 16f;
    private Drawable threatIcon;
    private double threatLat = 0, threatLong = 0;
    /**
     * These match the values of View.VISIBLE (0) and View.GONE (8), so "invisible" rows take no
     * space.
     */
    int visible = 0, invisible = 8;
    /**
     * Delay in milliseconds, 3 * 1000 = 3000, before queued "not there" rows are taken out of the
     * list.
     */
    long Threesecond = 3 * 1000;
    /**
     * Passed to AlertIcons.getAlertIcons for rows that are not user reported; as a static int it
     * starts at 0.
     */
    public static int AlertHistorylist;
    /**
     * Positions queued by "not there" votes, waiting for the delayed runnable to remove them; each
     * position is stored once.
     */
    List<Integer> deletedid = new ArrayList<>();
    private long lastdeletedtime = 0;
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms; an alert whose decay time is further than this from now
     * can no longer be voted on.
     */
    private long TWENTYFOURHOURSMILLIS = 86400000;
    /**
     * Key for the row position in each view's tag map.
     */
    private static final String POSITION = "POSITION";
    /**
     * Key for the database primary key in each view's tag map.
     */
    private static final String PRIMARYKEY = "PRIMARYKEY";

    private static String TAG = "Alert History Adapter";
    private static String TAG1 = "AlertHistory";

    /**
     * Static, so it points at the list given to the newest adapter.
     */
    private static ArrayList<AlertHistoryModel> alerthistorydata = new ArrayList<>();
    /**
     * Holds the most recently constructed adapter.
     */
    private static AlertHistoryAdapter available;


    /**
     * Keeps the caller's list reference, so rows removed by the delayed runnable also vanish from
     * the caller's list.
     */
    public AlertHistoryAdapter(ArrayList<AlertHistoryModel> alerthistorydata, Context c) {
        this.alerthistorydata = alerthistorydata;
        this.context = c;
        available = this;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {

            case TYPE_HEADER:
                ViewGroup groupHeader = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.alerthistory_header, parent, false);
                viewHolder = new alertHistoryHeader(groupHeader);
                break;
            case TYPE_ITEM:
                ViewGroup groupItem = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.alerthistory_row, parent, false);
                viewHolder = new alertHistoryRow(groupItem);
                break;

        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Switches on the model's own type, which getItemViewType also used, so the cast to the
        // matching holder class lines up; any exception is printed and the row keeps whatever the
        // recycled holder showed.
        try {
            final AlertHistoryModel Alert = alerthistorydata.get(position);
            switch (Alert.type) {
                case TYPE_HEADER:
                    ((alertHistoryHeader) holder).txtheader.setText(Alert.getDate());
                    break;
                case TYPE_ITEM:
                    alertHistoryRow((alertHistoryRow) holder, Alert, position);
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills a row in a fixed order: base texts first, then badges, icon, tags, shared or live
     * layout, the expiry colour and finally the listeners. The user-reported branch overwrites the
     * threat name that fillAlertHistoryRow set.
     */
    public void alertHistoryRow(final alertHistoryRow holder, AlertHistoryModel alertData, final int position) {

        fillAlertHistoryRow(holder, alertData);

        // Exactly one badge is shown: 0 shows the detector badge, 1 and 3 the shared badge, and 2
        // the user-verified badge, with feedback hidden in all four; any other value leaves the
        // recycled holder's previous visibility.
        switch (alertData.verificationtype) {
            case 0:
                holder.alertHistoryVerifiedDetector.setVisibility(visible);
                holder.alertHistorySharedAlert.setVisibility(invisible);
                holder.alertHistoryUserVerified.setVisibility(invisible);
                holder.alertHistoryFeedback.setVisibility(invisible);
                break;

            case 1:
                holder.alertHistorySharedAlert.setVisibility(visible);
                holder.alertHistoryVerifiedDetector.setVisibility(invisible);
                holder.alertHistoryUserVerified.setVisibility(invisible);
                holder.alertHistoryFeedback.setVisibility(invisible);
                break;

            case 2:
                holder.alertHistoryUserVerified.setVisibility(visible);
                holder.alertHistorySharedAlert.setVisibility(invisible);
                holder.alertHistoryVerifiedDetector.setVisibility(invisible);
                holder.alertHistoryFeedback.setVisibility(invisible);
                break;

            case 3:
                holder.alertHistorySharedAlert.setVisibility(visible);
                holder.alertHistoryVerifiedDetector.setVisibility(invisible);
                holder.alertHistoryUserVerified.setVisibility(invisible);
                holder.alertHistoryFeedback.setVisibility(invisible);
                break;
        }
        Drawable alertImage = null;
        // User-reported alerts take their display name from AlertGpsHelper and their icon through
        // the map mode; other alerts use liveAlertInfo.
        if(alertData.threat_name.equals(context.getResources().getString(R.string.User_Reported))){
            ButtonTags.GpsAlertInfo buttonGpsAlertInfo = AlertGpsHelper.getUserAlertData(alertData.threat_type, context, alertData.threat_qualifier1, alertData.threat_qualifier2, alertData.c1);
            holder.txtthreatname.setText((String) buttonGpsAlertInfo.first());
            alertImage = (Drawable) AlertIcons.getAlertIcons(alertData.threat_type, context, alertData.c1, alerthistoryalertMap, alertData.threat_qualifier1, alertData.threat_qualifier2).getDrawable();

        }else{
            alertImage = (Drawable) liveAlertInfo(alertData.threat_type, alertData.c1, alertData.threat_qualifier1, alertData.threat_qualifier2).getDrawable();

        }
        holder.ic_history_alert_image.setImageDrawable(alertImage);
        // A fresh map per bind, so a recycled holder's views carry the current position and key;
        // all four clickable views share the same map.
        Map<String, Integer> map = new HashMap<>();
        map.put(POSITION, position);
        map.put(PRIMARYKEY, alertData.primaryId);
        holder.llhistorynotethere.setTag(map);

        holder.llhistoryvoteup.setTag(map);
        holder.alertHistoryFeedback.setTag(map);
        holder.ic_history_alert_image.setTag(map);

        String AlertRadarDet = context.getString(R.string.radar_model);
        holder.txtdetectorname.setText(AlertRadarDet + " " + alertData.getModelname());
        holder.txtshareduser.setText(alertData.username);
        // Subtype 3 picks the shared layout, and every other value picks the live layout.
        if (alertData.verificationsubtype == 3) {
            sharedalert(holder, alertData);
        } else {
            livealert(holder, alertData);
        }

        // Math.abs means a decay time more than 24 hours in the future also counts as expired.
        // Example: now 100,000,000 and decay 10,000,000 gives 90,000,000 > 86,400,000, so both
        // vote labels turn map_btn.
        long _threatlevel_decaytime = Long.valueOf(alertData.ThreatLevelDecayTime);
        if (Math.abs(System.currentTimeMillis() - _threatlevel_decaytime) > TWENTYFOURHOURSMILLIS) {
            holder.tvduallivenotverify.setTextColor(context.getResources().getColor(R.color.map_btn));
            holder.tvveverifyalerthistory.setTextColor(context.getResources().getColor(R.color.map_btn));
        }

        // Listeners are reattached on every bind; they read the position from the view tag at
        // click time, not from this bind's arguments.
        handleclickevent(holder);

    }

    /**
     * Looks up the icon and info for a live alert using the AlertHistorylist mode value.
     */
    public ButtonTags.LiveAlertInfo liveAlertInfo(int threat_type, int c1, int threat_qualifier1, int threat_qualifier2) {
        return AlertIcons.getAlertIcons(threat_type, context, c1, AlertHistorylist, threat_qualifier1, threat_qualifier2);
    }

    /**
     * Wires the three clickable parts of a row: the icon opens a detail screen, "not there" votes
     * the alert down and queues its removal, and the vote-up button confirms it.
     */
    public void handleclickevent(final AlertHistoryAdapter.alertHistoryRow holder) {

        // Wraps the tapped model in an ObjectWrapperForBinder under "object_value", so the detail
        // activity receives the object itself through the bundle instead of a serialised copy.
        holder.ic_history_alert_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Integer> tagmap = (Map<String, Integer>) v.getTag();
                int position = tagmap.get(POSITION);
                AlertHistoryModel alertHistorydata = (AlertHistoryModel) alerthistorydata.get(position);
                Bundle mBundle = new Bundle();
                mBundle.putBinder("object_value", new ObjectWrapperForBinder(alertHistorydata));
                Intent alertintent = new Intent(context, AlertactivitysubActivity.class);
                alertintent.putExtras(mBundle);
                context.startActivity(alertintent);
            }
        });

        holder.llhistorynotethere.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked before anything else, so an offline tap changes neither the database nor
                // the list.
                if (!NetworkHelper.isNetworkAvailable()){
                networkErrortoast();
                return;
            }
                Map<String, Integer> tagmap = (Map<String, Integer>) v.getTag();
                int layoutPosition = tagmap.get(POSITION);
                int primaryKey = tagmap.get(PRIMARYKEY);
                Logger.d(TAG, "Not There " + layoutPosition);
                final Handler handler = new Handler();
                // The database row is deleted and its position queued only after the 24-hour check,
                // so a refused vote leaves both untouched.
                AlertHistoryModel alertHistorydata = (AlertHistoryModel) alerthistorydata.get(layoutPosition);
                long _threatlevel_decaytime = Long.valueOf(alertHistorydata.ThreatLevelDecayTime);

                if (Math.abs(System.currentTimeMillis() - _threatlevel_decaytime) > TWENTYFOURHOURSMILLIS) {
                    ShowLogToast.ShowToast(context, context.getString(R.string.twentyfourhours), Toast.LENGTH_SHORT);

                } else {
                    // Deletes the stored entry right away, while the on-screen row stays for three
                    // seconds.
                    new AlertHistoryDb().deletealerthistoryifvoted(primaryKey);
                    // Repeated taps on the same row before the runnable runs would otherwise queue
                    // the position twice and remove two rows.
                    if (!deletedid.contains(layoutPosition)) {
                        deletedid.add(layoutPosition);
                    }
                    // Shows the feedback badge at once, before the row is removed.
                    holder.alertHistoryFeedback.setVisibility(visible);

                    // Reports with copsSpotted 65 and votingType 0, using the model's stored
                    // coordinates, bearing, frequency and signal strength.
                    apicallalert(alertHistorydata.threatLat, alertHistorydata.threatLng, 65, alertHistorydata.threatid, 0,(int)alertHistorydata.bearing, alertHistorydata.frequency, alertHistorydata.signalStrength);
                    // Each accepted tap posts its own runnable; the first one to run empties
                    // deletedid, so the later ones find nothing to remove. The Handler is created
                    // on the click's thread, so the removal runs there too.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // remove from the highest position down so earlier indices stay valid
                            Collections.sort(deletedid);
                            Collections.reverse(deletedid);
                            for (int i = 0; i < deletedid.size(); i++) {


                                try {
                                    int position = deletedid.get(i);
                                    alerthistorydata.remove(position);
                                    notifyItemRemoved(position);
                                    // Rebinds every row from the removed position onward, so their
                                    // tag maps get their new, shifted positions.
                                    notifyItemRangeChanged(position, alerthistorydata.size());
                                } catch (Exception e) {
                                    // A position that is no longer in range is logged, and the
                                    // loop moves on to the rest.
                                    Logger.d("Error", e.toString());
                                }
                            }
                            deletedid.clear();
                        }
                    }, Threesecond);
                }
            }


        });

        // Confirms an alert. A shared alert (verificationtype 1) is stored as 0, and any other
        // type as 2; threatid, copsSpotted and cmdavailable may be changed before the report.
        holder.llhistoryvoteup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkHelper.isNetworkAvailable()){
                networkErrortoast();
                return;
            }
                Map<String, Integer> tagmap = (Map<String, Integer>) v.getTag();
                // The literal "POSITION" is the same key as the POSITION constant.
                int mposition = tagmap.get("POSITION");
                int primaryKey = tagmap.get(PRIMARYKEY);
                AlertHistoryModel alertdata = (AlertHistoryModel) alerthistorydata.get(mposition);
                // Report code sent to the server; it stays 65 unless the branch below switches it
                // to 68.
                int copsSpotted = 65;
                int votedType;
                boolean cmdavailable = false;
                int threatid = alertdata.threatid;
                int threatType = alertdata.threat_type;
                double threatlat = alertdata.threatLat;
                double threatlng = alertdata.threatLng;
                double heading = alertdata.bearing;
                float frequency = alertdata.frequency;
                long _threatlevel_decaytime = Long.valueOf(alertdata.ThreatLevelDecayTime);
                int signalStrength = alertdata.signalStrength ;

                String threat_name=alertdata.threat_name;

                int votetype=alertdata.verificationtype;
                AlertHistoryDb clearHistoryDb = new AlertHistoryDb();
                Logger.d(TAG, "Cop Spotted " + primaryKey);
                CobraLocationManager.getInstance().getCurrentLocation();
                // Only shared alerts look at the command queue. Example: votetype 1 leads to
                // votedType 0, while votetype 0 or 2 leads to votedType 2.
                if (votetype == 1) {

                    // With no threat id, TLTServerHelper decides whether a command exists for this
                    // type and qualifier; if so, one is queued with coordinates rounded by
                    // fourprecisionvalue, and the direct report below is skipped.
                    if (alertdata.threatid == 0) {
                         cmdavailable = TLTServerHelper.cmdavailable(alertdata.threat_type, alertdata.threat_qualifier1);
                        if (cmdavailable) {
                            Logger.d(TAG1, "Command Available in TLTqueue");
                            AlertHistoryDb.m_TLTCmdQueue.add(new alertHistoryCmd(AlertHistoryDb.fourprecisionvalue(threatlat), AlertHistoryDb.fourprecisionvalue(threatlng), alertdata.threat_type, threatid, 1, (int)heading, frequency, signalStrength,alertdata.threat_qualifier1, false));
                        } else {
                            Logger.d(TAG1, "Command not Available in TLTqueue");

                               // Without a queued command, the first qualifier is reported as the
                               // threat id, and threat type 66 changes the report code from 65 to
                               // 68.
                               threatid=alertdata.threat_qualifier1;
                               if (alertdata.threat_type==66){
                                   copsSpotted = 68;
                               }
                            }
                    } else {
                        Logger.d(TAG1, "ThreatId Available" + alertdata.threatid);
                    }
                    votedType = 0;
                } else {
                    votedType = 2;
                }

                // The same 24-hour rule as the "not there" vote; an expired alert only shows a
                // toast, and neither the database nor the model changes.
                if (Math.abs(System.currentTimeMillis() - _threatlevel_decaytime) > TWENTYFOURHOURSMILLIS) {
                    ShowLogToast.ShowToast(context, context.getString(R.string.twentyfourhours), Toast.LENGTH_SHORT);

                } else {
                    // a queued command is sent later, so report directly only when none was queued
                    if (cmdavailable == false) {
                        apicallalert(threatlat, threatlng, copsSpotted, threatid, 1, (int)heading, frequency, signalStrength);
                    }
                    // Saves to the database first, then updates the model, and then
                    // notifyDataSetChanged rebinds all rows so the badge switch in alertHistoryRow
                    // shows the new type.
                    clearHistoryDb.updatealerthistoryifvoted(primaryKey, votedType);
                    alertdata.setVerificationtype(votedType);
                    notifyDataSetChanged();


                }


            }
        });

    }

    /**
     * Sends one threat vector report, passing the same coordinates as both position pairs and
     * fixed values for the other fields.
     */
    public void apicallalert(double mlatitude, double mlongitude, int copsSpotted, int threatid, int votingType, int heading, float frequency, int signal_strength) {
        TLTServerHelper.getInstance().ThreatVectorReport(mlatitude, mlongitude, mlatitude, mlongitude, copsSpotted, threatid, votingType, 0, heading, 1, 2,frequency, signal_strength,"Android");
    }

    /**
     * Sets the base texts, the frequency label and the signal bars; alertHistoryRow later
     * overrides the name for user-reported alerts and sets visibility.
     */
    public void fillAlertHistoryRow(alertHistoryRow holder, AlertHistoryModel alert) {

        String alertleveltext = context.getString(R.string.live);
        holder.txtthreatname.setText(alert.threat_name);
        holder.txttime.setText(alert.date_time);
        holder.txtstreetname.setText(alert.streetname);
        // Only alerts with threatid 0 set the frequency text. Other rows have it cleared.
        if (alert.threatid == 0) {
            // The stored value is divided by 1000 and labelled GHz, shown with three decimals.
            // Example: 24150 gives "24.150 GHz". String.format uses the default locale, so the
            // decimal separator can be a comma.
            float afrequency = Float.valueOf(alert.frequency);
            afrequency = afrequency / 1000;
            String _frequency = String.format("%.3f", afrequency) + " GHz";

            holder.txtAlertFreq.setText(_frequency);
        } else {
            holder.txtAlertFreq.setText("");
        }

        // Replaces the plain name set above with the name plus the radar_detected suffix.
        String txtpoliceSpot = alert.threat_name + " " + context.getString(R.string.radar_detected);
        holder.txtthreatname.setText(txtpoliceSpot);

        int signalStrength = alert.signalStrength;
        // Scales 0 to 31 onto 0 to 5 bars, rounding up. Example: 16 / 31 ≈ 0.516, times 5 ≈ 2.58,
        // so 3 bars; 31 gives 5 and 0 gives 0.
        double div = ((double) signalStrength / 31.0);
        int volumeLevel = (int) Math.ceil( div * 5 );
        LiveAlertHelper.setVolumeUIAlertHistory( volumeLevel, holder.llVolumeData, context, false, 1, true);


    }

    /**
     * Opens an untitled dialog with a transparent background and a map view. The MapView's
     * lifecycle is driven by hand here (onCreate, then onResume), because a dialog does not
     * forward lifecycle calls; getMapAsync then calls this adapter's onMapReady.
     */
    public void dialog(Context c, String txtDisplayDispatchText) {
        final Dialog dialog = new Dialog(c);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.alerthistory_dialog);
        ImageView imgclose = dialog.findViewById(R.id.imgclose);
        dialog.show();
        MapView mapView = dialog.findViewById(R.id.mapViewalerthistory);
        // Called before the map view is used, so the Maps library is initialised for this context.
        MapsInitializer.initialize(c);

        mapView.onCreate(dialog.onSaveInstanceState());
        mapView.onResume();
        mapView.getMapAsync(this::onMapReady);
        imgclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });


    }

    @Override
    public int getItemCount() {
        return (alerthistorydata == null) ? 0 : alerthistorydata.size();
    }

    @Override
    public int getItemViewType(int position) {
        switch (alerthistorydata.get(position).type) {
            case TYPE_ITEM:
                return TYPE_ITEM;
            case TYPE_HEADER:
                return TYPE_HEADER;
        }
        return -1;
    }

    /**
     * Holds the single date text of a header row.
     */
    public static class alertHistoryHeader extends RecyclerView.ViewHolder {

        TextView txtheader;

        public alertHistoryHeader(View view) {
            super(view);
            txtheader = view.findViewById(R.id.txtheader);
        }
    }

    /**
     * Caches every view of an alert row so binding does no lookups; the two vote buttons, the icon
     * and the feedback badge are the ones given tag maps.
     */
    public  class alertHistoryRow extends RecyclerView.ViewHolder {

        TextView list_header;
        ImageView ic_history_alert_image;
        TextView txttime,  txtthreatname,  txtdetectorname, txtstreetname, txtAlertFreq,txtshareduser;
        LinearLayout llVolumeData;
        LinearLayout llhistorynotethere,llhistoryvoteup;
        ImageView ivlocationalerttopalerthistory;
        LinearLayout alertHistoryFeedback, alertHistorySharedAlert, alertHistoryUserVerified, alertHistoryVerifiedDetector;
        ImageView imgvoteupalerthistory;
        TextView tvveverifyalerthistory,tvduallivenotverify;
        LinearLayout llpolicespotted;
        TextView txtsharedfreq;

        public alertHistoryRow(View view) {
            super(view);
            ic_history_alert_image = view.findViewById(R.id.ic_history_alert_image);
            txtthreatname = view.findViewById(R.id.txtthreatname);
            txttime = view.findViewById(R.id.txttime);
            txtstreetname = view.findViewById(R.id.txtstreetname);
            txtAlertFreq = view.findViewById(R.id.txtfrequency);
            txtdetectorname = view.findViewById(R.id.txtdetectorname);
            llhistorynotethere = view.findViewById(R.id.llhistorynotethere);
            llhistoryvoteup = view.findViewById(R.id.llhistoryvoteup);
            alertHistoryFeedback = view.findViewById(R.id.alerthistoryfeedback);
            alertHistoryVerifiedDetector = view.findViewById(R.id.alerthistoryverifieddetector);
            alertHistorySharedAlert = view.findViewById(R.id.alerthistorysharedalert);
            alertHistoryUserVerified = view.findViewById(R.id.alerthistoryuserverified);
            llVolumeData = view.findViewById(R.id.llVolumeData);
            ivlocationalerttopalerthistory = view.findViewById(R.id.ivlocationalerttopalerthistory);
            txtshareduser = view.findViewById(R.id.txtshareduser);
            imgvoteupalerthistory = view.findViewById(R.id.imgvoteupalerthistory);
            tvveverifyalerthistory = view.findViewById(R.id.tvveverifyalerthistory);
            llpolicespotted = view.findViewById(R.id.llpolicespotted);
            tvduallivenotverify = view.findViewById(R.id.tvduallivenotverify);
            txtsharedfreq = view.findViewById(R.id.txtsharedfreq);
        }
    }

    /**
     * Shared layout: shows the location icon, the "not there" button and the shared frequency, and
     * hides the live frequency and the signal bars. The vote-up button weighs 1.5 against 0.5 for
     * the police-spotted area.
     */
    public void sharedalert(alertHistoryRow holder, AlertHistoryModel model) {

        holder.txtAlertFreq.setVisibility(invisible);
        holder.llVolumeData.setVisibility(invisible);
        holder.ivlocationalerttopalerthistory.setVisibility(visible);
        holder.llhistorynotethere.setVisibility(visible);
        holder.txtsharedfreq.setVisibility(visible);
        holder.tvveverifyalerthistory.setText(context.getString(R.string.alert_verify));
        holder.imgvoteupalerthistory.setImageDrawable(context.getDrawable(R.drawable.ic_dual_up));
        // The params objects are changed in place, so the new weights take effect at the row's
        // next layout pass.
        LinearLayout.LayoutParams layoutUpParams = (LinearLayout.LayoutParams) holder.llhistoryvoteup.getLayoutParams();
        layoutUpParams.weight = 1.5f;
        LinearLayout.LayoutParams layoutPoliceParams = (LinearLayout.LayoutParams) holder.llpolicespotted.getLayoutParams();
        layoutPoliceParams.weight = 0.5f;
        holder.llhistoryvoteup.setBackground(ContextCompat.getDrawable(context, R.drawable.rightfillhistory));
    }

    /**
     * Live layout: hides the "not there" button, widens vote-up to weight 3 with a right margin,
     * and shows the frequency and signal bars only when they mean something.
     */
    public void livealert(alertHistoryRow holder, AlertHistoryModel model) {
        holder.llhistorynotethere.setVisibility(invisible);
        holder.ivlocationalerttopalerthistory.setVisibility(invisible);
        holder.txtsharedfreq.setVisibility(invisible);
        LinearLayout.LayoutParams layoutUpParams = (LinearLayout.LayoutParams) holder.llhistoryvoteup.getLayoutParams();
        layoutUpParams.weight = 3f;
        layoutUpParams.rightMargin = (int) context.getResources().getDimension(R.dimen._4sdp);
        LinearLayout.LayoutParams layoutPoliceParams = (LinearLayout.LayoutParams) holder.llpolicespotted.getLayoutParams();
        layoutPoliceParams.weight = 0.5f;
        holder.llhistoryvoteup.setBackground(ContextCompat.getDrawable(context, R.drawable.fillhistory));
        // A laser alert, matched by name ignoring case, or a zero frequency hides both the bars
        // and the frequency text.
        if (model.threat_name.equalsIgnoreCase(context.getString(R.string.laser_alert)) || model.frequency == 0) {
            holder.llVolumeData.setVisibility(invisible);
            holder.txtAlertFreq.setVisibility(invisible);
        } else {
            holder.llVolumeData.setVisibility(visible);
            holder.txtAlertFreq.setVisibility(visible);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition
                (new CameraPosition.Builder().zoom(INITIAL_ZOOM).target
                        (new LatLng(threatLat, threatLong)).build()));
        addLBAToMap(googleMap);

    }

    /**
     * Converts threatIcon into a marker bitmap and places it at the threat point; any failure,
     * such as a missing drawable, is swallowed and the map is left without a marker.
     */
    private void addLBAToMap(GoogleMap googleMap) {
        try {
            BitmapDescriptor bitmapDescriptor = ReusedMethod.getMarkerIconFromDrawable(threatIcon);

            LatLng currentGPSLatLng = new LatLng(threatLat, threatLong);
            MarkerOptions bandMark = new MarkerOptions().icon(bitmapDescriptor).zIndex(ZINDEX_1).position(currentGPSLatLng);
            // Anchor (0.5, 1) puts the bottom centre of the icon on the coordinate.
            bandMark.anchor(0.5f, 1);
            googleMap.addMarker(bandMark);
        }catch (Exception e){

        }

    }

    /**
     * Shows a long toast using the shared static context; any exception while showing it is
     * swallowed.
     */
    private void networkErrortoast(){
        try{
            Toast.makeText(AlertHistoryAdapter.context, AlertHistoryAdapter.context.getString(R.string.no_network_error_1), Toast.LENGTH_LONG).show();

        }catch (Exception e){

        }
    }


}
