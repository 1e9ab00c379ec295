/*
 * Checks that BluetoothLeService.Modbus_parse_frame turns detector answers into data manager
 * values and broadcasts, and that RequestQueue orders its work. Each exchange builds a request
 * with ModbusCommunicationManager, lets GasDetectorStandIn answer it, parses the answer in a
 * service started by Robolectric and returns the newest broadcast. Values are then read from the
 * ModbusDataManager singleton, which tearDown resets so that no test sees another test's data.
 */
package com.brivotec.gasdetectapp.ble;

import android.content.Intent;

import com.brivotec.gasdetectapp.R;
import com.brivotec.gasdetectapp.detector.GasDetectorStandIn;
import com.brivotec.gasdetectapp.modbus.CRC;
import com.brivotec.gasdetectapp.modbus.DisplayUnit;
import com.brivotec.gasdetectapp.modbus.ModbusCommunicationManager;
import com.brivotec.gasdetectapp.modbus.ModbusDataManager;
import com.brivotec.gasdetectapp.modbus.Parity;
import com.brivotec.gasdetectapp.utility.RequestQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * BluetoothLeService's parsing of the answers the detector stand-in computes for the app's
 * requests.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothLeServiceParsingTest {

    private final ModbusCommunicationManager mFrames = ModbusCommunicationManager.getInstance();
    private final ModbusDataManager mData = ModbusDataManager.getInstance();
    /**
     * A new detector is made for each test, so settings made with set() start from its defaults
     * each time.
     */
    private GasDetectorStandIn mDetector;
    private BluetoothLeService mService;

    @Before
    public void setUp() {
        mDetector = new GasDetectorStandIn();
        mService = Robolectric.setupService(BluetoothLeService.class);
    }

    @After
    public void tearDown() {
        mData.reset();
    }

    /** Sends the request as the app does (its tag), feeds the detector's answer to the parser. */
    private Intent exchange(String tag, byte[] request) {
        BluetoothLeService.writeCustomCharacteristic(tag, request);
        mService.Modbus_parse_frame(mDetector.handle(request));
        // Robolectric keeps every broadcast the application sent, so the last one is taken as this
        // answer's.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    @Test
    public void staticSensorBlockLandsInTheDataManager() {
        // With no settings the detector's defaults are read: the PPM unit leaves the range of 1000
        // and the low alarm of 50 undivided.
        assertEquals(BluetoothLeService.ACTION_STATIC_SENSOR_DATA_AVAILABLE, exchange("static_sensor_data", mFrames.getStaticSensorDataRequestFrame()).getAction());
        assertEquals(DisplayUnit.PPM, mData.getDisplayUnit());
        assertEquals(1000, mData.getSensorRange());
        assertEquals(50, mData.getSensorLowAlarmSetPoint());
        assertEquals("CO", mData.getGasType());
        assertEquals("S0012345", mData.getSensorModuleSID());
        assertEquals("A1B2C3D4", mData.getSensorControllerUID());
        assertEquals("Boiler room", mData.getAliasText());
        assertEquals("1.4.2", mData.getFirmwareVersion());
    }

    @Test
    public void volAndLelValuesAreDividedByTen() {
        mDetector.set("display_unit", "4");
        mDetector.set("concentration", "255");
        mDetector.set("low_alarm", "100");
        // The static sensor block goes first so the data manager knows the unit is LEL before the
        // runtime and system blocks are scaled.
        exchange("static_sensor_data", mFrames.getStaticSensorDataRequestFrame());
        exchange("runtime_data", mFrames.getDynamicSensorDataRequestFrame());
        exchange("static_system_data", mFrames.getSystemDataRequestFrame());
        assertEquals(DisplayUnit.LEL, mData.getDisplayUnit());
        assertEquals(100, mData.getSensorRange());
        assertEquals(10, mData.getSensorLowAlarmSetPoint());
        // Integer division drops the fraction: 255 / 10 = 25 and 100 / 10 = 10, and the range
        // reads 100 where PPM gave 1000.
        assertEquals(25, mData.getConcentration());
        assertEquals(10, mData.getSensorLowAlarm());
        assertEquals(10, mData.getCalGasLowerLimit());
    }

    @Test
    public void runtimeSystemDebugAndTaskBlocksLandInTheDataManager() {
        mDetector.set("fault_code", "40000001");
        // A negative temperature checks that the register is read as signed.
        mDetector.set("temperature", "-5");
        mDetector.set("underflow", "1");
        assertEquals(BluetoothLeService.ACTION_DYNAMIC_SENSOR_DATA_AVAILABLE, exchange("runtime_data", mFrames.getDynamicSensorDataRequestFrame()).getAction());
        assertEquals(12, mData.getConcentration());
        assertEquals(2500, mData.getPpmHours());
        assertEquals(-5, mData.getSensorTemperature());
        assertEquals("40000001", mData.getFaultCode());
        assertEquals(1, mData.getSensorUnderflow());

        // Parity is compared through Parity.getType, so the raw value 2 must map to the same
        // constant.
        mDetector.set("parity", "2");
        exchange("static_system_data", mFrames.getSystemDataRequestFrame());
        assertEquals(Parity.getType(2), mData.getModbusParity());
        assertEquals(1234, mData.getUnlockCode());
        assertEquals(123456, mData.getBlePassKey());
        assertEquals("Boiler room", mData.getSystemAliasText());

        // The output-test switch is set by sending its request straight to the detector, unparsed,
        // so only the debug block read can show it.
        mDetector.handle(mFrames.getOutputTestEnableRequestFrame(true));
        exchange("debug_data", mFrames.getDebugDataRequestFrame());
        assertEquals(1, mData.getOutputTestEnable());

        // These are two Modbus write-single-coil requests (function 5, value 0xFF00 meaning on) at
        // 0x1008 and 0x100C. The user task block then reports mute buzzer and auto span
        // calibration as 1, while factory reset stays 0.
        mDetector.handle(CRC.getDataWithCRC(new byte[]{1, 5, 0x10, 0x08, (byte) 0xFF, 0}));
        mDetector.handle(CRC.getDataWithCRC(new byte[]{1, 5, 0x10, 0x0C, (byte) 0xFF, 0}));
        assertEquals(BluetoothLeService.ACTION_USER_TASK_DATA_AVAILABLE, exchange("user_task_data", mFrames.getUserTaskDataRequestFrame()).getAction());
        assertEquals(1, mData.getMuteBuzzer());
        assertEquals(1, mData.getAutoSpanCalibration());
        assertEquals(0, mData.getFactoryReset());
    }

    @Test
    public void identificationIsReadObjectByObject() {
        // Each answer makes the service ask for the next object; the last one is announced
        mService.Modbus_parse_frame(mDetector.handle(mFrames.getDeviceBasicDetailsRequestFrame(0)));
        // Only the answer to object 2 goes through exchange, since that is the one whose broadcast
        // is checked.
        mService.Modbus_parse_frame(mDetector.handle(mFrames.getDeviceBasicDetailsRequestFrame(1)));
        Intent last = exchange("basic_info", mFrames.getDeviceBasicDetailsRequestFrame(2));
        assertEquals(BluetoothLeService.ACTION_SYSTEM_DATA_AVAILABLE, last.getAction());
        assertEquals("Brivotec", mData.getVendorName());
        assertEquals("MGS-450", mData.getProductCode());
    }

    @Test
    public void exceptionFramesBroadcastTheirErrorText() {
        // Codes 1 to 4 each have their own text; 9, which is outside that range, must give the
        // unknown-error text.
        int[] codes = {1, 2, 3, 4, 9};
        int[] texts = {R.string.modbus_error_function, R.string.modbus_error_reg_range, R.string.modbus_error_no_reg,
                R.string.modbus_error_read_write, R.string.modbus_error_unknown};
        for (int i = 0; i < codes.length; i++) {
            // 0x83 is read function 3 with the exception bit 0x80 set, and the exception code
            // follows it.
            mService.Modbus_parse_frame(CRC.getDataWithCRC(new byte[]{1, (byte) 0x83, (byte) codes[i]}));
            List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
            Intent error = sent.get(sent.size() - 1);
            assertEquals(BluetoothLeService.ACTION_MODBUS_ERROR, error.getAction());
            assertEquals(RuntimeEnvironment.getApplication().getString(texts[i]), error.getStringExtra(BluetoothLeService.EXTRA_DATA));
        }
        // The stand-in refuses a read past its registers with code 3
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.modbus_error_no_reg),
                exchange("runtime_data", mFrames.getFrame(4, 1150, 20)).getStringExtra(BluetoothLeService.EXTRA_DATA));
    }

    @Test
    public void framesFromAnotherSlaveOrFunctionAreIgnored() {
        int before = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size();
        // Slave address 2 instead of 1, then the unknown function 0x11: neither frame may
        // broadcast anything.
        mService.Modbus_parse_frame(CRC.getDataWithCRC(new byte[]{2, 3, 2, 0, 1}));
        mService.Modbus_parse_frame(CRC.getDataWithCRC(new byte[]{1, 0x11, 0}));
        assertEquals(before, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());
    }

    @Test
    public void requestQueueRunsOneAtATimeAndQueuesRepeatedReadsOnce() throws Exception {
        // The list is synchronized because the queued runnables run on another thread; the sleeps
        // give them time to run.
        final List<String> ran = java.util.Collections.synchronizedList(new ArrayList<String>());
        RequestQueue queue = new RequestQueue();
        for (String key : new String[]{"runtime_data", "write_data", "write_data", "runtime_data", "debug_data"}) {
            final String k = key;
            queue.queueRunnable(key, () -> ran.add(k));
        }
        Thread.sleep(100);
        // Only the first runnable runs on its own; each later one waits for a call to issue().
        assertEquals(1, ran.size());
        for (int i = 0; i < 4; i++) {
            queue.issue();
            Thread.sleep(100);
        }
        // Five entries were queued and four ran. The second runtime_data was dropped as a repeat,
        // while both write_data entries ran. The fourth issue found nothing left to run.
        assertEquals("[runtime_data, write_data, write_data, debug_data]", ran.toString());

        // A connection check put at the head runs at once; after it the read it interrupted runs
        // again, and that read is still queued once
        ran.clear();
        queue.queueRunnable("runtime_data", () -> ran.add("runtime_data"));
        queue.addToFirst("connection_check", () -> ran.add("connection_check"));
        Thread.sleep(100);
        queue.issue();
        queue.queueRunnable("runtime_data", () -> ran.add("runtime_data again"));
        Thread.sleep(100);
        queue.issue();
        Thread.sleep(100);
        // Three runs in all: the read, the check and the read once more; queuing runtime_data
        // while it is still queued adds no fourth.
        assertEquals(3, ran.size());
    }
}
