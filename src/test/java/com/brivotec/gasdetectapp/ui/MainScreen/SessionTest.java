/*
 * Exercises MainActivity against a detector through DetectorSession. The tests cover bonding,
 * reading the vendor, product code and pass key, the Home readings and status colour, the unlock
 * dialog, exception and corrupt Modbus frames, disconnecting, and reconnecting after a lost link.
 * DetectorSession exposes the activity, the frames the link received and the detector's registers,
 * and it waits with runUntil or runLooperUntil. Each session is kept in mSession so that close()
 * in @After releases it, even when an assertion fails.
 */
package com.brivotec.gasdetectapp.ui.MainScreen;

import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.brivotec.gasdetectapp.DetectorSession;
import com.brivotec.gasdetectapp.R;
import com.brivotec.gasdetectapp.ble.BluetoothLeService;
import com.brivotec.gasdetectapp.detector.BleDetectorLink;
import com.brivotec.gasdetectapp.detector.GasDetectorStandIn;
import com.brivotec.gasdetectapp.modbus.CRC;
import com.brivotec.gasdetectapp.modbus.ModbusDataManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    private DetectorSession mSession;

    @After
    public void close() {
        // mSession is null when a test builds its activity by hand, as the UART-service test does.
        if (mSession != null) mSession.close();
    }

    /**
     * Returns the resource the status circle's background was created from, which shows the colour
     * Home picked.
     */
    private int circle() {
        return shadowOf(mSession.activity.findViewById(R.id.circular_layout).getBackground()).getCreatedFromResId();
    }

    @Test
    public void connectsPairsIdentifiesAndShowsHome() {
        mSession = DetectorSession.home();
        assertEquals(BluetoothDevice.BOND_BONDED, mSession.link.getDevice().getBondState());
        ModbusDataManager data = ModbusDataManager.getInstance();
        assertEquals("Brivotec", data.getVendorName());
        assertEquals("MGS-450", data.getProductCode());
        assertEquals(123456, data.getBlePassKey());
        // The detector identifies itself as MGS-450, and isMgs450 reports true for it.
        assertTrue(data.isMgs450());
        assertEquals("Boiler room", mSession.text(R.id.device_name));
        assertEquals("UID: A1B2C3D4", mSession.text(R.id.uid_value));
        assertEquals("12", mSession.text(R.id.calibrated_value));
        assertEquals("ppm", mSession.text(R.id.unit_value));
        assertEquals("CO", mSession.text(R.id.id_value));
        assertEquals("OK", mSession.text(R.id.status_value));
        // A reading of 12 ppm with no fault gives the status OK and the green circle.
        assertEquals(R.drawable.ic_circle_green, circle());
    }

    @Test
    public void anotherProductCodeFailsAndClosesTheScreen() {
        // A setting string changes the detector before connecting. With an unexpected product
        // code, the session must fail and the activity must finish.
        mSession = DetectorSession.started("product_code=GX-100");
        mSession.runUntil(() -> mSession.activity.isFinishing());
        assertEquals(mSession.activity.getString(R.string.ble_msg_failed), mSession.text(R.id.connection_status));
        assertFalse(ModbusDataManager.getInstance().isLoggedIn());
    }

    @Test
    public void aDeviceWithoutTheUartServiceIsReported() {
        Application app = RuntimeEnvironment.getApplication();
        // Without the UART service there is no DetectorSession, so MainActivity is built with the
        // same extras that ConnectionActivity sends.
        BleDetectorLink.advertise(app, new GasDetectorStandIn(), DetectorSession.ADDRESS, "Speaker").withoutUartService();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)
                .putExtra("DEVICE_NAME", "Speaker").putExtra("DEVICE_ADDRESS", DetectorSession.ADDRESS)).setup();
        // The no-services text is formatted with the advertised name, "Speaker".
        String noService = String.format(app.getString(R.string.ble_msg_no_services), "Speaker");
        DetectorSession.runLooperUntil(() -> {
            TextView status = controller.get().findViewById(R.id.connection_status);
            return status != null && noService.equals(status.getText().toString());
        });
        // This is torn down by hand, including closing BluetoothLeService, because @After has no
        // session to close here.
        controller.pause().stop().destroy();
        BluetoothLeService.close();
    }

    @Test
    public void homeFollowsTheDetectorsReadings() {
        // The start time is taken before home(), so the waits below count from the beginning of
        // the session.
        final long began = System.currentTimeMillis();
        mSession = DetectorSession.home();
        mSession.detector.set("concentration", "120");
        mSession.refresh();
        assertEquals("120", mSession.text(R.id.calibrated_value));
        // 120 shows as Low alarm with a yellow circle, and 250 as High alarm with a red one.
        assertEquals("Low alarm", mSession.text(R.id.status_value));
        assertEquals(R.drawable.ic_circle_yellow, circle());

        mSession.detector.set("concentration", "250");
        mSession.refresh();
        assertEquals("High alarm", mSession.text(R.id.status_value));
        assertEquals(R.drawable.ic_circle_red, circle());

        // With the concentration still at 250, the sensor fault wins: the status reads Sensor
        // fault, the circle turns orange and the fault view appears.
        mSession.detector.set("sensor_fault", "1");
        mSession.refresh();
        assertEquals("Sensor fault", mSession.text(R.id.status_value));
        assertEquals(R.drawable.ic_circle_orange, circle());
        assertEquals(View.VISIBLE, mSession.activity.findViewById(R.id.fault).getVisibility());

        // The detector's settings are asked for again every 20 s of the app's timer, not at each tick
        final List<String> statuses = Collections.synchronizedList(new ArrayList<String>());
        // The listener may add statuses while the test thread reads them, so the list is
        // synchronized and copied before counting.
        mSession.activity.registerDataUpdateListener(new StatusRecorder(statuses));
        String asked = mSession.activity.getString(R.string.ble_msg_sys_data);
        // First the test waits until 14 s after start, then for the next settings request, then 7
        // s more. Exactly one request is expected, so two requests must be more than 7 s apart; a
        // request at every tick would count more than one.
        DetectorSession.runLooperUntil(() -> System.currentTimeMillis() - began > 14000);
        DetectorSession.runLooperUntil(() -> statuses.contains(asked));
        final long first = System.currentTimeMillis();
        DetectorSession.runLooperUntil(() -> System.currentTimeMillis() - first > 7000);
        assertEquals(1, Collections.frequency(new ArrayList<>(statuses), asked));
    }

    @Test
    public void lockedParametersAskForTheUnlockCode() throws InterruptedException {
        mSession = DetectorSession.home();
        // Cancelled while its code is being checked, the dialog stays closed and Home refreshes
        mSession.activity.display(R.id.action_configure);
        AlertDialog first = mSession.dialog();
        ((TextInputEditText) first.findViewById(R.id.prompt_input)).setText("9999");
        first.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        while (!unlockWritten()) Thread.sleep(5);
        first.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        mSession.detector.set("concentration", "77");
        mSession.runUntil(() -> "77".equals(mSession.text(R.id.calibrated_value)));
        assertFalse(mSession.dialog().isShowing());

        mSession.activity.display(R.id.action_configure);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // enter returns the input's error text. A two-digit code is refused before anything is
        // written.
        assertEquals(mSession.activity.getString(R.string.invalid_unlock_length), mSession.enter("12"));
        mSession.enter("9999");
        String wrong = mSession.activity.getString(R.string.invalid_unlock);
        TextInputEditText input = dialog.findViewById(R.id.prompt_input);
        mSession.runUntil(() -> input.getError() != null && wrong.equals(input.getError().toString()));
        // 2100 is register 0x0834, the one unlockWritten looks for. The wrong code leaves it at 0.
        assertEquals(0, mSession.detector.holding(2100));
        // The right code leaves no error, the dialog closes, and the detector sets 2100 to 1.
        assertEquals(null, mSession.enter("1234"));
        mSession.runUntil(() -> !dialog.isShowing());
        assertEquals(1, mSession.detector.holding(2100));
        assertEquals(1, ModbusDataManager.getInstance().isParametersUnlocked());
    }

    /**
     * Looks among the frames the detector received for a function 06 write to register 0x0834.
     */
    private boolean unlockWritten() {
        for (byte[] frame : mSession.link.received()) if (frame[1] == 6 && frame[2] == 0x08 && frame[3] == 0x34) return true;
        return false;
    }

    @Test
    public void anExceptionFrameShowsItsErrorTextAndACorruptOneNothing() {
        mSession = DetectorSession.home();
        // 0x84 is function 04 with the exception bit set, carrying code 4. Changing byte 2 after
        // the CRC was added makes the CRC fail, so the frame is dropped and no toast appears.
        byte[] corrupted = CRC.getDataWithCRC(new byte[]{1, (byte) 0x84, 4});
        corrupted[2] = 3;
        mSession.link.notifyFrame(corrupted);
        mSession.refresh();
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        // A detector whose firmware lacks a register of the runtime block
        mSession.detector.remove(1123);
        // After register 1123 is removed, the next read of that block ends in the
        // modbus_error_no_reg toast.
        mSession.runUntil(() -> mSession.activity.getString(R.string.modbus_error_no_reg).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void disconnectEndsTheSession() {
        mSession = DetectorSession.home();
        mSession.activity.findViewById(R.id.disconnect).performClick();
        assertTrue(mSession.activity.isFinishing());
        // Disconnecting also clears the identification, so the product code is empty.
        assertEquals("", ModbusDataManager.getInstance().getProductCode());
    }

    @Test
    public void aLostConnectionIsReportedAndRestored() {
        mSession = DetectorSession.home();
        final List<String> statuses = new ArrayList<>();
        mSession.activity.registerDataUpdateListener(new StatusRecorder(statuses));
        // Frames received before the drop are counted, so the check below looks only at the first
        // frame sent after it.
        int framesBefore = mSession.link.received().size();
        mSession.link.dropConnection();
        mSession.runUntil(() -> statuses.contains(mSession.activity.getString(R.string.ble_disconnected)));
        // Connected again, the app identifies the detector anew
        mSession.runUntil(() -> mSession.link.received().size() > framesBefore && mSession.link.received().get(framesBefore)[1] == 0x2B);
        // Readings resume after the reconnect, and the activity stays open.
        mSession.detector.set("concentration", "77");
        mSession.runUntil(() -> "77".equals(mSession.text(R.id.calibrated_value)));
        assertFalse(mSession.activity.isFinishing());
    }

    /**
     * Records only connection statuses; the other FragmentDataListener callbacks do nothing.
     */
    private static class StatusRecorder implements com.brivotec.gasdetectapp.ui.listeners.FragmentDataListener {
        private final List<String> mStatuses;

        StatusRecorder(List<String> statuses) {
            mStatuses = statuses;
        }

        @Override
        public void updateConnectionStatus(String status) {
            mStatuses.add(status);
        }

        @Override
        public void showPasswordDialog() {
        }

        @Override
        public void errorWhileWrite() {
        }

        @Override
        public void calibrationData() {
        }

        @Override
        public void updateView() {
        }
    }
}
