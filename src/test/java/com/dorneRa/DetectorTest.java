package com.dorneRa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorneRa.bluetooth.BTData;
import com.dorneRa.bluetooth.CommunicationProtocol;
import com.dorneRa.detector.DetectorData;
import com.dorneRa.ps.PersistentStoreHelper;
import com.dorneRa.screens.DashboardActivity;
import com.dorneRa.screens.RadarAlertSettings;
import com.dorneRa.screens.UnitInfoScreen;
import com.dorneRa.stubs.detector.DetectorStandIn;
import com.dorneRa.utils.ConstantCodes.AlertParameters;
import com.dorneRa.utils.ConstantCodes.CobraInternalMessages;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DetectorTest {
    private static final byte[] SETTINGS = {0x43, 0x41, 0x56, 0x53, 0, 0x6F, 0x6F, 0x6F, 0x6F, 0x66};

    @Before
    public void start() throws Exception {
        AppHost.startApplication();
    }

    @Test
    public void pairedDetectorIsListedConnectedAndIdentifiedAndItsAlertsReachTheApp() throws Exception {
        DashboardActivity dashboard = openDashboard();
        DetectorStandIn detector = new DetectorStandIn("D8:76:0A:00:00:01", "iRadar", "iRad 900", "1.02.003", SETTINGS);
        AppHost.pair(detector.device());
        dashboard.onSlideMenuItemClick(R.id.item_devices);
        Activity list = AppHost.next();
        await(() -> DetectorData.getModelNum().equals("iRad 900"));
        assertEquals("iRadar", rowText(list, R.id.paired_devices, 0, R.id.txtdevicename));
        assertEquals("connected", rowText(list, R.id.paired_devices, 0, R.id.txtDeviceStatus));

        dashboard.onSlideMenuItemClick(R.id.item_settings);
        AppHost.next().findViewById(R.id.iradar_unitinfo_button).performClick();
        Activity unitInfo = AppHost.next();
        assertTrue(unitInfo instanceof UnitInfoScreen);
        assertTrue(text(unitInfo, R.id.txtModel).endsWith("iRad 900"));
        assertTrue(text(unitInfo, R.id.txtFirmware).endsWith("1.02.003"));

        List<Intent> heard = listen(CobraInternalMessages.RADAR_ALERT, CobraInternalMessages.FINISH_RADAR_ALERT_DISPLAY, CobraInternalMessages.MUTE_ALERT_RCVD);
        detector.sendAlert('K', 4, 24150);
        await(() -> heard.size() == 1);
        assertEquals('K', heard.get(0).getIntExtra(AlertParameters.RADAR_ALERT_TYPE.name(), 0));
        assertEquals(4, heard.get(0).getIntExtra(AlertParameters.RADAR_ALERT_STRENGTH.name(), 0));
        assertEquals(24150f, heard.get(0).getFloatExtra(AlertParameters.RADAR_ALERT_FREQUENCY.name(), 0), 0);
        detector.sendAlertEnd();
        detector.pressMute();
        await(() -> heard.size() == 3);
        assertEquals(CobraInternalMessages.FINISH_RADAR_ALERT_DISPLAY.name(), heard.get(1).getAction());
        assertEquals(CobraInternalMessages.MUTE_ALERT_RCVD.name(), heard.get(2).getAction());
    }

    @Test
    public void tappingAnotherPairedDetectorMovesTheLinkToIt() throws Exception {
        DashboardActivity dashboard = openDashboard();
        DetectorStandIn first = connect(dashboard, new DetectorStandIn("D8:76:0A:00:00:02", "iRadar", "iRad 900", "1.02.003", SETTINGS));
        DetectorStandIn second = new DetectorStandIn("D8:76:0A:00:00:03", "iRadar 2", "iRad 950", "2.00.001", SETTINGS);
        AppHost.pair(second.device());
        dashboard.onSlideMenuItemClick(R.id.item_devices);
        Activity list = AppHost.next();
        assertEquals("iRadar 2", rowText(list, R.id.paired_devices, 1, R.id.txtdevicename));
        assertEquals("Disconnected", rowText(list, R.id.paired_devices, 1, R.id.txtDeviceStatus));

        shadowOf((ListView) list.findViewById(R.id.paired_devices)).performItemClick(1);
        await(() -> DetectorData.getModelNum().equals("iRad 950"));
        assertFalse(first.isConnected());
        assertEquals("Disconnected", rowText(list, R.id.paired_devices, 0, R.id.txtDeviceStatus));
        assertEquals("connected", rowText(list, R.id.paired_devices, 1, R.id.txtDeviceStatus));
    }

    @Test
    public void detectorFoundNearbyIsBondedWhenTappedThenConnected() throws Exception {
        DashboardActivity dashboard = openDashboard();
        dashboard.onSlideMenuItemClick(R.id.item_devices);
        Activity list = AppHost.next();
        DetectorStandIn detector = new DetectorStandIn("D8:76:0A:00:00:04", "SmartRadar", "iRad 900", "1.02.003", SETTINGS);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, detector.device()));
        AppHost.idle();
        assertEquals("SmartRadar", rowText(list, R.id.Other_devices, 0, R.id.txtdevicename));

        shadowOf((ListView) list.findViewById(R.id.Other_devices)).performItemClick(0);
        assertFalse(detector.isConnected());
        AppHost.pair(detector.device());
        await(() -> DetectorData.getModelNum().equals("iRad 900"));
        assertEquals("connected", rowText(list, R.id.paired_devices, 0, R.id.txtDeviceStatus));
    }

    @Test
    public void restoringDefaultsResetsTheDetectorAndReadsItsSettingsAgain() throws Exception {
        DashboardActivity dashboard = openDashboard();
        DetectorStandIn detector = connect(dashboard, new DetectorStandIn("D8:76:0A:00:00:05", "iRadar", "iRad 900", "1.02.003", SETTINGS));
        String cityMode = CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name();
        await(() -> PersistentStoreHelper.getDetectorSetting(cityMode) == SETTINGS[0]);
        Activity unitInfo = AppHost.open(new Intent(RuntimeEnvironment.getApplication(), UnitInfoScreen.class));
        int requests = detector.received('C', 'S').size();

        unitInfo.findViewById(R.id.restoreSettingsLayout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> !detector.received('M', 'F').isEmpty());
        assertEquals('r', detector.received('M', 'F').get(0)[6]);
        await(() -> PersistentStoreHelper.getDetectorSetting(cityMode) == 120);
        await(() -> PersistentStoreHelper.getDetectorSetting(cityMode) == SETTINGS[0]);
        assertTrue(detector.received('C', 'S').size() > requests);

        // restored again, and the screen left before the settings are read: no reads after it
        unitInfo.findViewById(R.id.restoreSettingsLayout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        unitInfo.findViewById(R.id.btnUserSettings).performClick();
        AppHost.next();
        int left = detector.received('C', 'S').size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        Thread.sleep(3000);
        assertEquals(left, detector.received('C', 'S').size());
    }

    @Test
    public void speedBasedMuteSwitchedOnWhileDrivingOverTheMuteSpeedMutesTheDetectorOnlyOnceTheCarStops() throws Exception {
        DashboardActivity dashboard = openDashboard();
        DetectorStandIn detector = connect(dashboard, new DetectorStandIn("D8:76:0A:00:00:07", "iRadar", "iRAD 500", "1.00.001", SETTINGS), "iRAD 500");
        dashboard.onSlideMenuItemClick(R.id.item_settings);
        AppHost.next().findViewById(R.id.iradar_alertsetting_button).performClick();
        Activity alertSettings = AppHost.next();

        AppHost.gps(40.0, -75.0, 15, 90); // 15 m/s, 33 mph: over the 20 mph mute speed
        alertSettings.findViewById(R.id.tgbSpeedBasedMute).performClick();
        Thread.sleep(500);
        assertTrue(detector.received('C', 109).isEmpty());
        await(() -> detector.received('C', 109).size() == 1); // no fix for 3 s: stopped
    }

    @Test
    public void bluetoothOffDropsTheLinkAndTheAppConnectsAgainWhenItIsBackOn() throws Exception {
        DetectorStandIn detector = connect(openDashboard(), new DetectorStandIn("D8:76:0A:00:00:06", "iRadar", "iRad 900", "1.02.003", SETTINGS));
        AppHost.bluetooth(false);
        await(() -> !detector.isConnected() && !BTData.isDeviceConnected());
        AppHost.bluetooth(true);
        await(() -> detector.isConnected() && DetectorData.getModelNum().equals("iRad 900"));
    }

    @Test
    public void detectorSwitchedOffIsReportedDisconnected() throws Exception {
        DetectorStandIn detector = connect(openDashboard(), new DetectorStandIn("D8:76:0A:00:00:08", "iRadar", "iRad 900", "1.02.003", SETTINGS));
        List<Intent> heard = listen(CobraInternalMessages.BT_RADAR_DISCONNECTED);
        detector.switchOff();
        await(() -> heard.size() == 1 && !BTData.isDeviceConnected());
    }

    @Test
    public void infoButtonOfASettingOpensItsHelpPage() {
        Activity settings = AppHost.open(new Intent(RuntimeEnvironment.getApplication(), RadarAlertSettings.class));
        settings.findViewById(R.id.iradar_xband_infobutton).performClick();
        Activity help = AppHost.next();
        assertEquals(help.getString(R.string.x_band_settings), text(help, R.id.tvUnitInfoTitle));
        assertEquals(help.getString(R.string.x_band_unit_information), text(help, R.id.text_unit_information));
        help.findViewById(R.id.done_unit_information).performClick();
        assertTrue(help.isFinishing());
    }

    /** Bluetooth off ends any link, so the next test starts without one. */
    @After
    public void bluetoothOff() {
        AppHost.bluetooth(false);
    }

    /** The detector paired, then found and connected by the app when the device list opens. */
    private static DetectorStandIn connect(DashboardActivity dashboard, DetectorStandIn detector) throws Exception {
        return connect(dashboard, detector, "iRad 900");
    }

    private static DetectorStandIn connect(DashboardActivity dashboard, DetectorStandIn detector, String model) throws Exception {
        AppHost.pair(detector.device());
        dashboard.onSlideMenuItemClick(R.id.item_devices);
        AppHost.next();
        await(() -> DetectorData.getModelNum().equals(model));
        return detector;
    }

    /** Bluetooth on, past the first screens, the app up with its services. */
    private static DashboardActivity openDashboard() throws Exception {
        AppHost.bluetooth(true);
        RuntimeEnvironment.getApplication().getSharedPreferences("FirstBootup", Context.MODE_PRIVATE).edit()
                .putInt("isthisfirstlaunch", 1).putInt("isskipped", 1).commit();
        AppHost.launch();
        DashboardActivity dashboard = (DashboardActivity) AppHost.next();
        while (AppHost.nextService() != null) {
        }
        return dashboard;
    }

    /** Lets the app's threads and the detector run, with the app's clock moving on, until the condition holds. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(condition.getAsBoolean());
    }

    private static List<Intent> listen(CobraInternalMessages... actions) {
        List<Intent> heard = new CopyOnWriteArrayList<>();
        IntentFilter filter = new IntentFilter();
        for (CobraInternalMessages action : actions) {
            filter.addAction(action.name());
        }
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent);
            }
        }, filter);
        return heard;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String rowText(Activity activity, int list, int row, int id) {
        ListView view = activity.findViewById(list);
        return ((TextView) view.getAdapter().getView(row, null, view).findViewById(id)).getText().toString();
    }
}
