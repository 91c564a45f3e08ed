/*
 * Sends the detector an alert-mode update about once a second for the radar zone the car is in. It
 * runs while Bluetooth is connected, the detector reports display capability and the task is not
 * cancelled. doInBackground owns the loop and passes each tick to sendUpdateMessage. That method
 * reads the zone from RadarZoneData, builds the packet with PacketProcessing and writes it through
 * BTManager. A tick is skipped while a radar or LBA alert screen is up, or when
 * LBAThreatDetectorRecord sent a packet in the last second.
 */
package com.dorneRa.bluetooth.protocol;

import android.location.Location;
import android.os.AsyncTask;
import android.os.SystemClock;

import com.dorneRa.CobraApplication;
import com.dorneRa.GPS.CobraLocationManager;
import com.dorneRa.R;
import com.dorneRa.ThreatManager.RadarZoneData;
import com.dorneRa.ThreatManager.ThreatGrid;
import com.dorneRa.ThreatManager.ThreatObject;
import com.dorneRa.alertDisplayManager.AlertDisplayScreenSelector;
import com.dorneRa.bluetooth.BTData;
import com.dorneRa.bluetooth.BTManager;
import com.dorneRa.bluetooth.CommunicationProtocol;
import com.dorneRa.detector.DetectorData;
import com.dorneRa.ps.PersistentStoreHelper;
import com.dorneRa.utils.Logger;

public class SendThreatPeriodicUpdatesAsyncTask extends AsyncTask<Void, Void, Void> {
    private static final String TAG = "SendThreatPeriodicUpdatesAsyncTask";
    /**
     * True until the first packet of this run is built; only that packet carries a nonzero voice
     * prompt byte, and every later one sends 0.
     */
    private boolean firstTimeSendingMessage;
    CobraApplication mainApp = (CobraApplication) CobraApplication.getAppContext();

    @Override
    protected Void doInBackground(Void... params) {
        Thread.currentThread().setName("SendThreatPeriodicUpdatesAsyncTask");
        firstTimeSendingMessage = true;
        Logger.i(TAG, "SendThreatPeriodicUpdatesAsyncTask Started");
        while (BTData.isDeviceConnected() && DetectorData.getDisplayCapability() && !this.isCancelled()) {
            // Holds off while LBAThreatDetectorRecord stamped a send within the last 1000 ms: a
            // last send at 5000 ms with now at 5800 gives 800 and the tick is skipped, while now
            // at 6300 gives 1300 and an update goes out.
            if (Math.abs(SystemClock.elapsedRealtime() - LBAThreatDetectorRecord.lastBTSendDate.get()) > 1000) {
                if (!AlertDisplayScreenSelector.getInstance().isRadarOrLbaAlertDisplayUp()){
                    sendUpdateMessage();
                }
            }
            try {
                // When cancel(true) interrupts this sleep, the exception is only logged; the loop
                // then ends because isCancelled() is checked at the top.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                Logger.i(TAG, "doInBackground thread interrupted, stopping periodic updates.");
            }
        }
        return null;
    }

    private void sendUpdateMessage() {
        int threatType = RadarZoneData.getCurrentRadarZoneType();
        int nonNoneThreatType = RadarZoneData.getCurrentNonNoneRadarZoneType();
        if (nonNoneThreatType == 0){
            Logger.i(TAG, "THREAT_NONE threat type");
        }
        int nonNoneThreatQualifier1 = RadarZoneData.getCurrentNonNoneQualifier1();
        long nonNonThreatAge = RadarZoneData.getCurrentNonNoneAge();
        ThreatObject threat = RadarZoneData.getCurrentRadarZoneThreatObject();

        // zone depends on threat type
        byte data;
        // Maps the zone type to the zone byte: 66, 67 and 68 give 2, 1 and 3, and any other type
        // gives 0.
        switch (threatType) {
            case 66:
                data = 2;
                break;
            case 67:
                data = 1;

                // No LBA display updates for CDR or CB radio models
                if (DetectorData.isCDRModel() || DetectorData.isCBRadioModel()){
                    // Returning here sends nothing and leaves firstTimeSendingMessage set, so the
                    // prompt waits for the next packet that goes out.
                    return;
                }

                break;
            case 68:
                data = 3;
                break;
            default:
                data = 0;
                break;
        }

        byte alertInfo2 = 0;

        if (firstTimeSendingMessage) {
            firstTimeSendingMessage = false;

            // Both the app voice setting and the detector voice-mode value must match to pick
            // 0x56; any other combination picks 0x43, the same numbers (86 and 67) that
            // LBAThreatDetectorRecord sends as voice prompts.
            if ((PersistentStoreHelper.getVoiceModeSetting().equals(CobraApplication.getAppContext().getString(R.string.voice_auto))) &&
                    (int) PersistentStoreHelper.getDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VOICE_MODE.name()) == 118) {
                alertInfo2 = 0x56;
            } else {
                alertInfo2 = 0x43;
            }
        }

        // distance
        int distance = 0;
        if (threat != null) {
            // Distance runs from the threat vector's start point and is only measured for types
            // below 0x42 (66); zone types 66 to 68 and a missing threat object send 0.
            if (threatType < 0x42 && threatType != 999) {
                //distance to threat
                Location curLoc = CobraLocationManager.getInstance().getCurrentLocation();
                double lengthOfThreat = ThreatGrid.calculateDistance(threat.m_ThreatVector.startLatitude, threat.m_ThreatVector.startLongitude, curLoc.getLatitude(), curLoc.getLongitude());
                distance = (int) lengthOfThreat;
            }
        }

        // send data to detector
        byte[] out = PacketProcessing.constructAlertModePacket(65,
                nonNoneThreatType,
                nonNoneThreatQualifier1,
                threat != null ? threat.m_ThreatQualifier2 : 0,
                data,
                alertInfo2,
                0,
                0,
                distance,
                nonNonThreatAge);

        Logger.d(TAG,"CL: Send update LBA alert" );
        BTManager.getInstance().write(out);

        // A zone byte of 0 still goes out once, then the task cancels itself so the loop stops
        // before the next tick.
        if (data == 0){
            this.cancel(true);
        }
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        Logger.i(TAG, "onProgressUpdate");
    }
}
