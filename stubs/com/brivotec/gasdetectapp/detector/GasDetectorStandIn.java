/*
 * STAND-IN for the gas detector (a device, not rebuilt here). It holds the detector's coils and
 * registers in memory, with start values from stubs/detector.properties, and answers Modbus RTU
 * frames for slave 1 from them. BleDetectorLink wires it to Robolectric's Bluetooth shadows.
 */
package com.brivotec.gasdetectapp.detector;

import android.os.SystemClock;

import com.brivotec.gasdetectapp.modbus.CRC;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class GasDetectorStandIn {

    private static final int SLAVE = 1;

    /** Holding registers (function 3 and 6) and input registers (function 4), 16 bits each. */
    private final Map<Integer, Integer> mHolding = new HashMap<>();
    private final Map<Integer, Integer> mInput = new HashMap<>();
    /** Coils 4100-4112 (functions 1 and 5). */
    private final boolean[] mCoils = new boolean[13];
    private static final int COIL_BASE = 4100;

    private final Properties mSettings = new Properties();
    private final String[] mIdentification = new String[3];

    public GasDetectorStandIn() {
        this("stubs/detector.properties");
    }

    public GasDetectorStandIn(String settingsFile) {
        try (InputStream in = new FileInputStream(settingsFile)) {
            mSettings.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("Detector settings not readable: " + settingsFile, e);
        }
        load();
    }

    /** Puts every register back to the settings file's values. */
    public synchronized void load() {
        mHolding.clear();
        mInput.clear();
        Arrays.fill(mCoils, false);
        for (String name : mSettings.stringPropertyNames()) {
            set(name, mSettings.getProperty(name));
        }
        // Static and runtime blocks are read whole; registers not named in the settings read 0.
        for (int a = 1094; a <= 1159; a++) mInput.putIfAbsent(a, 0);
        for (int a = 2100; a <= 2126; a++) mHolding.putIfAbsent(a, 0);
        for (int a = 2800; a <= 2809; a++) mHolding.putIfAbsent(a, 0);
        mHolding.putIfAbsent(2200, 0);
        mHolding.putIfAbsent(2328, 0);
        for (int a = 2400; a <= 2411; a++) mHolding.putIfAbsent(a, 0);
        for (int a = 2503; a <= 2506; a++) mHolding.putIfAbsent(a, 0);
        for (int a = 2600; a <= 2602; a++) mHolding.putIfAbsent(a, 0);
        for (int a = 2700; a <= 2703; a++) mHolding.putIfAbsent(a, 0);
    }

    /**
     * Sets a named value of the register map (the names of detector.properties), as the
     * detector's own firmware would.
     */
    public synchronized void set(String name, String value) {
        switch (name) {
            case "vendor": mIdentification[0] = value; return;
            case "product_code": mIdentification[1] = value; return;
            case "firmware_id": mIdentification[2] = value; return;
            case "gas_type": ascii(mInput, 1136, 5, value); return;
            case "sid": ascii(mInput, 1141, 4, value); return;
            case "uid": ascii(mInput, 1145, 4, value); return;
            case "alias": ascii(mHolding, 2115, 8, value); ascii(mInput, 1149, 8, value); return;
            case "raw_concentration": int32(mInput, 1094, Integer.parseInt(value)); return;
            case "ppm_hours": int32(mInput, 1105, Integer.parseInt(value)); return;
            case "fault_code": int32(mInput, 1108, (int) Long.parseLong(value, 16)); return;
            case "last_fault_code": int32(mInput, 1110, (int) Long.parseLong(value, 16)); return;
            case "passkey": int32(mHolding, 2124, Integer.parseInt(value)); return;
            case "low_alarm": setHolding(2106, Integer.parseInt(value)); return;
            case "high_alarm": setHolding(2107, Integer.parseInt(value)); return;
            case "zero_duration": mZeroSeconds = Integer.parseInt(value); return;
            case "span_duration": mSpanSeconds = Integer.parseInt(value); return;
            case "recovery_duration": mRecoverySeconds = Integer.parseInt(value); return;
            case "calibration_fault": mCalibrationFault = "1".equals(value); return;
            case "sc_resistance_span": int32(mHolding, 2400, Integer.parseInt(value)); return;
            case "sc_resistance_zero": int32(mHolding, 2402, Integer.parseInt(value)); return;
            case "sc_zero_offset": float32(2408, value); return;
            case "sc_scale_factor": float32(2410, value); return;
            case "ir_zero_offset": float32(2700, value); return;
            case "ir_scale_factor": float32(2702, value); return;
            case "ec_zero_offset": float32(2503, value); return;
            case "ec_sensitivity": float32(2505, value); return;
            case "ct_sensitivity": float32(2601, value); return;
        }
        Integer input = INPUTS.get(name);
        if (input != null) {
            mInput.put(input, Integer.parseInt(value) & 0xFFFF);
            return;
        }
        Integer holding = HOLDINGS.get(name);
        if (holding == null) throw new IllegalArgumentException("No detector value " + name);
        mHolding.put(holding, Integer.parseInt(value) & 0xFFFF);
    }

    private static final Map<String, Integer> INPUTS = new HashMap<>();
    private static final Map<String, Integer> HOLDINGS = new HashMap<>();

    static {
        String[] inputs = {"uptime:1098", "concentration:1101", "burning_hours:1104", "temperature:1107",
                "calibration_due:1112", "startup:1113",
                "sensor_fault:1116", "saturation:1117", "underflow:1118", "maximum_temperature:1122",
                "maximum_concentration:1123", "sensor_type:1124", "display_unit:1125", "sensor_range:1126",
                "cal_gas_concentration:1129", "squelch:1130", "low_alarm_behaviour:1131",
                "cal_gas_lower_limit:1132", "cal_gas_upper_limit:1133", "low_alarm_limit:1134",
                "lel_to_ppm_factor:1135", "firmware_major:1157", "firmware_minor:1158", "firmware_patch:1159"};
        String[] holdings = {"unlocked:2100", "modbus_address:2101", "baud_rate:2102", "stop_bits:2103",
                "parity:2104", "termination:2105", "analog_output_range:2108", "analog_zero_adjust:2109",
                "analog_span_adjust:2110", "buzzer_disable:2111", "relay_failsafe:2112", "alarm_latching:2113",
                "alarm_delay:2114", "unlock_code:2123", "bluetooth_enable:2126", "cal_gas_applied:2200",
                "calibration_interval:2328", "offline:2800", "output_test:2801", "ct_zero_offset:2600"};
        for (String s : inputs) INPUTS.put(s.split(":")[0], Integer.parseInt(s.split(":")[1]));
        for (String s : holdings) HOLDINGS.put(s.split(":")[0], Integer.parseInt(s.split(":")[1]));
    }

    /** A detector whose firmware lacks this input register. */
    public synchronized void remove(int inputAddress) {
        mInput.remove(inputAddress);
    }

    public synchronized int holding(int address) {
        return mHolding.containsKey(address) ? mHolding.get(address) : -1;
    }

    public synchronized int input(int address) {
        return mInput.containsKey(address) ? mInput.get(address) : -1;
    }

    public synchronized boolean coil(int address) {
        return mCoils[address - COIL_BASE];
    }

    /** The alias as the holding registers hold it. */
    public synchronized String alias() {
        StringBuilder sb = new StringBuilder();
        for (int a = 2115; a <= 2122; a++) {
            int v = mHolding.get(a);
            if ((v >> 8) != 0) sb.append((char) (v >> 8));
            if ((v & 0xFF) != 0) sb.append((char) (v & 0xFF));
        }
        return sb.toString();
    }

    /**
     * Answers one request frame; null where a detector stays silent (bad CRC, another slave).
     */
    public synchronized byte[] handle(byte[] frame) {
        // A broadcast frame (slave address 0) is dropped here, neither answered nor carried out,
        // whereas under Modbus RTU slaves carry out broadcast writes without answering.
        if (frame == null || frame.length < 4 || !CRC.isDataValid(frame) || frame[0] != SLAVE) {
            return null;
        }
        int function = frame[1] & 0xFF;
        switch (function) {
            case 0x01:
                return readCoils(u16(frame, 2), u16(frame, 4));
            case 0x03:
                return readRegisters(function, mHolding, u16(frame, 2), u16(frame, 4));
            case 0x04:
                return readRegisters(function, mInput, u16(frame, 2), u16(frame, 4));
            case 0x05:
                return writeCoil(frame);
            case 0x06:
                return writeRegister(frame);
            case 0x2B:
                return identification(frame);
            default:
                return error(function, 1);
        }
    }

    private byte[] readCoils(int start, int count) {
        // Here a quantity out of range answers exception 2 and an address out of range answers
        // exception 3, and readRegisters, writeCoil and writeRegister assign the codes the same
        // way. The Modbus specification gives 3 for a bad quantity or value and 2 for a bad
        // address.
        if (count < 1 || count > 2000) return error(0x01, 2);
        if (start < COIL_BASE || start + count > COIL_BASE + mCoils.length) return error(0x01, 3);
        byte[] out = new byte[3 + (count + 7) / 8];
        out[0] = SLAVE;
        out[1] = 0x01;
        out[2] = (byte) ((count + 7) / 8);
        for (int i = 0; i < count; i++) {
            if (mCoils[start - COIL_BASE + i]) out[3 + i / 8] |= (byte) (1 << (i % 8));
        }
        return CRC.getDataWithCRC(out);
    }

    private byte[] readRegisters(int function, Map<Integer, Integer> table, int start, int count) {
        if (count < 1 || count > 125) return error(function, 2);
        if (function == 0x04) {
            updateCalibration();
            updateAlarmFlags();
        }
        byte[] out = new byte[3 + 2 * count];
        out[0] = SLAVE;
        out[1] = (byte) function;
        out[2] = (byte) (2 * count);
        for (int i = 0; i < count; i++) {
            Integer v = table.get(start + i);
            if (v == null) return error(function, 3);
            out[3 + 2 * i] = (byte) (v >> 8);
            out[4 + 2 * i] = (byte) (int) v;
        }
        return CRC.getDataWithCRC(out);
    }

    private boolean mAlarmActive;

    /** Calibration runs, timed by the device clock (SystemClock, which Robolectric moves on). */
    private int mZeroSeconds, mSpanSeconds, mRecoverySeconds;
    private boolean mCalibrationFault;
    private long mZeroEnd, mSpanEnd, mRecoveryEnd;

    private static int remaining(long end) {
        long left = end - SystemClock.elapsedRealtime();
        return left > 0 ? (int) ((left + 999) / 1000) : 0;
    }

    private void updateCalibration() {
        if (mZeroEnd > 0 && remaining(mZeroEnd) == 0) {
            mZeroEnd = 0;
            mCoils[7] = false;
            if (mCalibrationFault) int32(mInput, 1108, 0x40000000);
        }
        if (mSpanEnd > 0 && remaining(mSpanEnd) == 0) {
            endSpan();
            if (mCalibrationFault) int32(mInput, 1108, 0x80000000);
        }
        mInput.put(1119, remaining(mZeroEnd));
        mInput.put(1120, remaining(mSpanEnd));
        mInput.put(1121, remaining(mRecoveryEnd));
    }

    /** A span run, ended or stopped, is followed by the sensor's recovery. */
    private void endSpan() {
        mSpanEnd = 0;
        mCoils[8] = false;
        mRecoveryEnd = SystemClock.elapsedRealtime() + mRecoverySeconds * 1000L;
    }

    /**
     * The runtime flags follow the concentration and the alarm set points; an alarm or fault that
     * begins sets the acknowledge coil (4103) until the app clears it.
     */
    private void updateAlarmFlags() {
        int concentration = mInput.get(1101);
        mInput.put(1114, concentration >= mHolding.get(2106) && concentration < mHolding.get(2107) ? 1 : 0);
        mInput.put(1115, concentration >= mHolding.get(2107) ? 1 : 0);
        boolean active = mInput.get(1114) == 1 || mInput.get(1115) == 1 || mInput.get(1116) == 1;
        if (active && !mAlarmActive) mCoils[3] = true;
        mAlarmActive = active;
    }

    private byte[] writeCoil(byte[] frame) {
        int address = u16(frame, 2);
        int value = u16(frame, 4);
        if (value != 0xFF00 && value != 0) return error(0x05, 2);
        if (address < COIL_BASE || address >= COIL_BASE + mCoils.length) return error(0x05, 3);
        mCoils[address - COIL_BASE] = value == 0xFF00;
        if (value == 0xFF00) {
            switch (address) {
                case 4100: // soft reset: the detector restarts
                    mInput.put(1098, 0);
                    mCoils[0] = false;
                    break;
                case 4101: // factory reset
                    load();
                    break;
                case 4102: // clear last fault
                    int32(mInput, 1110, 0);
                    mCoils[2] = false;
                    break;
                case 4107: // zero calibration
                    if (mZeroSeconds > 0) mZeroEnd = SystemClock.elapsedRealtime() + mZeroSeconds * 1000L;
                    else mCoils[7] = false;
                    break;
                case 4108: // span calibration with the gas of register 2200
                    if (mSpanSeconds > 0) mSpanEnd = SystemClock.elapsedRealtime() + mSpanSeconds * 1000L;
                    else mCoils[8] = false;
                    break;
            }
        } else if (address == 4107) {
            mZeroEnd = 0;
        } else if (address == 4108 && mSpanEnd > 0) {
            endSpan();
        } else if (address == 4103 && (mInput.get(1108) & 0xC000) != 0) {
            // Acknowledging clears a calibration fault
            int32(mInput, 1108, 0);
        }
        return echo(frame);
    }

    private byte[] writeRegister(byte[] frame) {
        int address = u16(frame, 2);
        int value = u16(frame, 4);
        if (!mHolding.containsKey(address)) return error(0x06, 3);
        if (address == 2100) {
            // Writing the held unlock code unlocks the parameters; any other value locks them
            value = value == mHolding.get(2123) ? 1 : 0;
        }
        setHolding(address, value);
        if (address == 2801 && value == 0) {
            // The output test ends: every output goes off
            for (int a = 2802; a <= 2809; a++) mHolding.put(a, 0);
        }
        return echo(frame);
    }

    private void setHolding(int address, int value) {
        mHolding.put(address, value & 0xFFFF);
        // Values the app reads from both the system and the static sensor block
        if (address == 2106) mInput.put(1127, value & 0xFFFF);
        if (address == 2107) mInput.put(1128, value & 0xFFFF);
        if (address >= 2115 && address <= 2122) mInput.put(address - 2115 + 1149, value & 0xFFFF);
    }

    private byte[] identification(byte[] frame) {
        int object = frame.length > 6 ? frame[4] & 0xFF : -1;
        if ((frame[2] & 0xFF) != 0x0E || object < 0 || object >= mIdentification.length) return error(0x2B, 2);
        byte[] value = mIdentification[object].getBytes(StandardCharsets.US_ASCII);
        byte[] out = new byte[10 + value.length];
        out[0] = SLAVE;
        out[1] = 0x2B;
        out[2] = 0x0E;
        out[3] = frame[3];
        out[4] = 0x01; // conformity level
        out[5] = 0x00; // no more objects follow
        out[6] = 0x00;
        // Each answer carries a single object and reports none to follow, whatever read device ID
        // code frame[3] holds. Under Modbus, a basic stream request (code 1) returns the basic
        // objects from the requested one onward.
        out[7] = 0x01; // one object in this answer
        out[8] = (byte) object;
        out[9] = (byte) value.length;
        System.arraycopy(value, 0, out, 10, value.length);
        return CRC.getDataWithCRC(out);
    }

    private static byte[] error(int function, int code) {
        return CRC.getDataWithCRC(new byte[]{SLAVE, (byte) (function | 0x80), (byte) code});
    }

    private static byte[] echo(byte[] frame) {
        return Arrays.copyOf(frame, frame.length);
    }

    private static int u16(byte[] b, int offset) {
        return ((b[offset] & 0xFF) << 8) | (b[offset + 1] & 0xFF);
    }

    private static void ascii(Map<Integer, Integer> table, int start, int registers, String text) {
        byte[] bytes = Arrays.copyOf(text.getBytes(StandardCharsets.US_ASCII), registers * 2);
        for (int i = 0; i < registers; i++) {
            table.put(start + i, ((bytes[2 * i] & 0xFF) << 8) | (bytes[2 * i + 1] & 0xFF));
        }
    }

    private void float32(int start, String value) {
        int32(mHolding, start, Float.floatToIntBits(Float.parseFloat(value)));
    }

    private static void int32(Map<Integer, Integer> table, int start, int value) {
        table.put(start, (value >>> 16) & 0xFFFF);
        table.put(start + 1, value & 0xFFFF);
    }
}
