/*
 * Turns an eight-digit hexadecimal fault code from the device into newline-separated fault texts,
 * and tells whether a code is a zero or span calibration fault. On the first getInstance call a
 * singleton loads two parallel string arrays, fault_bit holding single-bit codes and fault_sensor
 * the text at the same index, and keeps that call's Context for later string lookups. getFaultList
 * splits each hex digit into its set bits, rebuilds a code with only that bit in that digit's
 * place and looks the code up.
 */
package com.brivotec.gasdetectapp.modbus;

import android.content.Context;

import com.brivotec.gasdetectapp.R;
import com.brivotec.gasdetectapp.utility.BLEUtils;
import com.brivotec.gasdetectapp.utility.Logger;

import java.util.Arrays;
import java.util.List;

public class Faults {
    private static Faults faults = null;

    private static List<String> faultSensors;
    private static List<String> faultBits;
    private static  final String TAG = "Faults";
    private static final String ZERO_FAULT = "40000000";
    private static final String NO_FAULT = "00000000";
    private static final String SPAN_FAULT = "80000000";
    private static Context mContext;
    private Faults() {

    }
    /**
     * Later calls ignore their Context and return the first instance together with the arrays it
     * loaded.
     */
    public static Faults getInstance(Context context){
        if (faults == null) {
            mContext = context;
            faults = new Faults();
            faultBits = Arrays.asList(context.getResources().getStringArray(R.array.fault_bit));
            faultSensors = Arrays.asList(context.getResources().getStringArray(R.array.fault_sensor));
        }
        return faults;
    }

    /**
     * Relies on fault_bit and fault_sensor having the same order and length; a code missing from
     * fault_bit gives null.
     */
    private String faultMessage (String faultBit) {
        int position = faultBits.indexOf(faultBit);
        if (position >= 0) {
            return faultSensors.get(position);
        }
        return null;
    }

    public String getFaultList(String faultCode){
        StringBuilder faults = new StringBuilder();
        if (faultCode != null) {
            // An all-zero code skips bit decoding and returns the text mapped to "00000000", or
            // null when that code is not in fault_bit.
            if (faultCode.equalsIgnoreCase(NO_FAULT)) {
                return faultMessage(faultCode);
            } else {
                // Each character is decoded with its index as the digit position;
                // getBitFaultCodeMessage returns null for indexes past 7, so characters beyond the
                // eighth add nothing.
                for (int i =0; i < faultCode.length(); i++) {
                    String faultFrame = null;
                    try {
                        faultFrame = getBitFaultCodeMessage(faultCode.charAt(i), i);
                        if (faultFrame != null && !faultFrame.isEmpty()) {
                            faults.append(faultFrame);
                            faults.append("\n");
                        }
                    } catch (Exception e) {
                        Logger.error(TAG, e.getLocalizedMessage());
                    }
                }
            }
            // When no digit produced a known text, for example when every set bit is missing from
            // fault_bit, the invalid-code message is returned instead.
            if (faults.toString().trim().isEmpty()) {
                try {
                    faults.append(mContext.getString(R.string.invalid_fault_code));
                } catch (Exception e) {
                    Logger.error(TAG, e.getLocalizedMessage());
                }
            }

        } else {
            try {
                faults.append(mContext.getString(R.string.unknown_fault));
            } catch (Exception e) {
                Logger.error(TAG, e.getLocalizedMessage());
            }
        }

        return faults.toString().trim();
    }

    /**
     * Builds an eight-character code with hex at position bitNumber and zeros elsewhere, e.g.
     * ('4', 0) gives "40000000" and ('2', 3) gives "00020000".
     */
    private String getBitFaultCode(char hex, int bitNumber) {
        if (bitNumber < 0 || bitNumber > 7) {
            return null;
        } else {
            StringBuilder faultFrame = new StringBuilder();
            for (int i = 0; i < 8; i++ ) {
                if (i == bitNumber) {
                    faultFrame.append(hex);
                } else {
                    faultFrame.append("0");
                }
            }
            return faultFrame.toString().trim();
        }
    }

    private String getBitFaultMessage(String bitFaultCode) {
        if (bitFaultCode != null && !bitFaultCode.isEmpty() && !bitFaultCode.equalsIgnoreCase(NO_FAULT)) {
            String result = faultMessage(bitFaultCode);
            if (result != null && !result.isEmpty()) {
                return result;
            }
        }
        return "";
    }

    private String getBitFaultCodeMessage(char hex, int bitNumber) {
        if (bitNumber < 0 || bitNumber > 7) {
            return null;
        } else {
            char bitFaultCode = '0';
            StringBuilder faults = new StringBuilder();
            String binary = BLEUtils.hexToBinary("" + hex);
            // Each '1' at position 0 to 3 of the binary text becomes the single-bit digit 8, 4, 2
            // or 1, placed back at bitNumber and looked up, so one digit can yield up to four
            // texts; later positions give '0', which builds the no-fault code and adds nothing.
            for (int b = 0; b < binary.length(); b++){
                char c = binary.charAt(b);
                if (c == '1') {
                    switch (b) {
                        case 0:
                            bitFaultCode = '8';
                            break;
                        case 1:
                            bitFaultCode = '4';
                            break;
                        case 2:
                            bitFaultCode = '2';
                            break;
                        case 3:
                            bitFaultCode = '1';
                            break;
                        default:
                            bitFaultCode = '0';
                    }
                    String bitFaultMessage = getBitFaultMessage(getBitFaultCode(bitFaultCode, bitNumber));
                    if (bitFaultMessage != null && !bitFaultMessage.isEmpty()) {
                        faults.append(bitFaultMessage);
                        faults.append("\n");
                    }
                }
            }
            return faults.toString().trim();
        }
    }

    /**
     * True for an exact ZERO_FAULT or SPAN_FAULT, or when the first digit alone is '4' or '8',
     * e.g. "4000A000"; a first digit with both bits set, such as 'C', gives false. Null or empty
     * input throws inside the try and yields false.
     */
    public boolean isSpanOrZeroCalFault(String faultCode) {
        try {
            if (faultCode.equalsIgnoreCase(ZERO_FAULT) || faultCode.equalsIgnoreCase(SPAN_FAULT)) {
                return true;
            }
            String firstByte = getBitFaultCode(faultCode.charAt(0), 0);
            if (firstByte.equalsIgnoreCase(ZERO_FAULT) || firstByte.equalsIgnoreCase(SPAN_FAULT)) {
                return true;
            }
        } catch (Exception e) {

        }
        return false;
    }
}
