/*
 * Converts between 0–100 percentages and the physical ranges of analog outputs (4–20 mA, 0–10 V,
 * 2–10 V, 0–5 V, 1–5 V) and two signed ranges, formatting values as unit strings and parsing such
 * strings back. The AnalogOutput dispatchers choose the formatter, the parser and the limits from
 * the same constant. The alarm and fault helpers read the ModbusDataManager singleton: in offline
 * mode they compare the raw gas concentration with setpoints, otherwise they use the device's
 * flags. The remaining helpers look up the app version and Base64-encode a bitmap as PNG.
 */
package com.brivotec.gasdetectapp.utility;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.util.Base64;

import com.brivotec.gasdetectapp.R;
import com.brivotec.gasdetectapp.modbus.AnalogOutput;
import com.brivotec.gasdetectapp.modbus.ModbusDataManager;
import com.brivotec.gasdetectapp.ui.models.Limit;

import java.io.ByteArrayOutputStream;
import java.text.DecimalFormat;

public class Utils {

    private static final String TAG = Utils.class.getSimpleName();

    /**
     * Shared static formatter giving two decimals, used by the mA, 2–10 V, 0–5 V and 1–5 V
     * formatters; the 0–10 V formatter uses the one-decimal formatter below.
     */
    private static DecimalFormat format = new DecimalFormat("#0.00");

    private static DecimalFormat oneDecimalFormat = new DecimalFormat("#0.0");

    public static String getAppVersion(Activity act) {
        try {
            PackageInfo pInfo = act.getPackageManager().getPackageInfo(act.getPackageName(), 0);
            return pInfo.versionName;
        } catch (Exception e) {
            Logger.error(TAG, e.getLocalizedMessage());
        }
        // Reached only when the package lookup throws.
        return AppController.getInstance().getStringRef().getString(R.string.na_string);
    }

    public static String convert420MilliAmps(int value) {
        // Linear map of 0–100 onto 4–20 mA, for example 50 gives 0.5 × 16 + 4 = "12.00 mA".
        return format.format((value / 100d) * 16d + 4d) + " mA";
    }

    public static int convert420MilliAmpsToPercentage(String value) {
        double dValue = 0;
        try {
            // Lowercases the text and keeps what precedes "ma". A parse failure, or a null value,
            // leaves 0, which yields (0 − 4) / 16 × 100 = −25. The int cast truncates, so "11.90
            // mA" gives 49.375, which becomes 49.
            dValue = Double.parseDouble(value.toLowerCase().split("ma")[0].trim());
        } catch (Exception ignored) {
        }
        return (int) ((dValue - 4d) / 16d * 100d);
    }

    public static String convert010Volts(int value) {
        // One decimal, for example 37 gives 3.7 "V".
        return oneDecimalFormat.format((value / 100d) * 10d) + " V";
    }

    public static int convert010VoltsToPercentage(String value) {
        double dValue = 0;
        try {
            // Lowercasing turns the "V" suffix into "v" before the split. Unparseable input leaves
            // 0 and returns 0.
            dValue = Double.parseDouble(value.toLowerCase().split("v")[0].trim());
        } catch (Exception ignored) {
        }
        return (int) (dValue / 10d * 100d);
    }

    public static String convert210Volts(int value) {
        return format.format((value / 100d) * 8d + 2d) + " V";
    }

    public static int convert210VoltsToPercentage(String value) {
        double dValue = 0;
        try {
            dValue = Double.parseDouble(value.toLowerCase().split("v")[0].trim());
        } catch (Exception ignored) {
        }
        // For example "6.00 V" gives (6 − 2) / 8 × 100 = 50. Unparseable input gives −25.
        return (int) ((dValue - 2d) / 8d * 100d);
    }

    public static String convert05Volts(int value) {
        return format.format((value / 100d) * 5d) + " V";
    }

    public static int convert05VoltsToPercentage(String value) {
        double dValue = 0;
        try {
            dValue = Double.parseDouble(value.toLowerCase().split("v")[0].trim());
        } catch (Exception ignored) {
        }
        return (int) (dValue / 5d * 100d);
    }

    public static String convert15Volts(int value) {
        return format.format((value / 100d) * 4d + 1d) + " V";
    }

    public static int convert15VoltsToPercentage(String value) {
        double dValue = 0;
        try {
            dValue = Double.parseDouble(value.toLowerCase().split("v")[0].trim());
        } catch (Exception ignored) {
        }
        // For example "3.00 V" gives 50. Unparseable input gives (0 − 1) / 4 × 100 = −25.
        return (int) ((dValue - 1d) / 4d * 100d);
    }

    public static int convert0100RangeTo20100(int value) {
        // For example 50 gives 0.5 × 80 + 20 = 60. Fractions are truncated by the cast.
        return (int) ((value / 100d) * 80d + 20d);
    }

    public static String convert0100RangeTo20100String(int value) {
        return convert0100RangeTo20100(value) + " %";
    }

    public static int convert20100RangeTo0100(int value) {
        // Inverse of the method above, for example 60 gives 50. Inputs below 20 give negative
        // results.
        return (int) (((value - 20d) / 80d) * 100);
    }

    public static int convert20100RangeTo0100(String value) {
        double dValue = 0;
        try {
            dValue = Double.parseDouble(value.toLowerCase().split("%")[0].trim());
        } catch (Exception ignored) {
        }
        // The parsed value is cast to int before conversion, so "60.9 %" is treated as 60.
        return convert20100RangeTo0100((int) dValue);
    }

    public static double convert0100RangeTo10(int value) {
        // Maps 0–100 onto −10…10, for example 0 gives −10 and 50 gives 0.
        return ((value / 100d) * 20d - 10d);
    }

    public static double convert400RangeTo10(int value) {
        // Scales −400…400 down to −10…10, for example 400 gives 10.0.
        return value / 40d;
    }

    public static int convert0100RangeTo400(int value) {
        // For example 25 gives 0.25 × 800 − 400 = −200.
        return (int) ((value / 100d) * 800d - 400d);
    }

    public static double convert400RangeTo0100(int value) {
        // Shifts −400…400 to 0…800 before scaling, so −200 gives 200 / 800 × 100 = 25.0.
        value = value + 400;
        return (value / 800d) * 100d;
    }

    public static int convert400RangeTo0100(String value) {
        double dValue = 0;
        try {
            dValue = Double.parseDouble(value.toLowerCase().split("%")[0].trim());
        } catch (Exception ignored) {
        }
        // Keeps the fractional part of the parsed number until the final cast. Unparseable input
        // gives 50.
        return (int) ((dValue + 400d) / 800d * 100d);
    }

    public static String convertAnalogValue(AnalogOutput analogOutput, int value) {
        // ZERO selects 1–5 V, ONE 0–5 V, TWO 0–10 V and FOUR 2–10 V. Any other constant falls to
        // 4–20 mA, so this switch, the one below and analogLimitValues must keep the same mapping.
        switch (analogOutput) {
            case ZERO:
                return convert15Volts(value);
            case ONE:
                return convert05Volts(value);
            case TWO:
                return convert010Volts(value);
            case FOUR:
                return convert210Volts(value);
            default:
                return convert420MilliAmps(value);
        }
    }

    public static int convertAnalogValueToPercentage(AnalogOutput analogOutput, String value) {
        switch (analogOutput) {
            case ZERO:
                return convert15VoltsToPercentage(value);
            case ONE:
                return convert05VoltsToPercentage(value);
            case TWO:
                return convert010VoltsToPercentage(value);
            case FOUR:
                return convert210VoltsToPercentage(value);
            default:
                return convert420MilliAmpsToPercentage(value);
        }
    }

    /**
     * The numbers and unit for each constant match the endpoints used by that constant's
     * conversion methods.
     */
    public static Limit analogLimitValues(AnalogOutput analogOutput) {
        Limit limit;
        switch (analogOutput) {
            case ZERO:
                limit = new Limit(1, 5, "V");
                break;
            case ONE:
                limit = new Limit(0, 5, "V");
                break;
            case TWO:
                limit = new Limit(0, 10, "V");
                break;
            case FOUR:
                limit = new Limit(2, 10, "V");
                break;
            default:
                limit = new Limit(4, 20, "mA");
                break;
        }
        return limit;
    }

    public static int convert10RangeTo0100(double value) {
        // Inverse of convert0100RangeTo10, for example 0.0 gives 50. The result is truncated.
        return (int) ((value + 10d) / 20d * 100d);
    }

    public static int convert10RangeTo400(double value) {
        // Inverse of convert400RangeTo10, for example 2.5 gives 100. The result is truncated.
        return (int) (value * 40d);
    }

    public static int isLowAlarmState() {
        // Offline mode 1 requires a concentration strictly between the low and high setpoints.
        // Mode 0 uses the device flag, and any other mode value returns 0.
        if ((ModbusDataManager.getInstance().getOfflineMode() == 1 && ModbusDataManager.getInstance().getRawGasConcentration() > ModbusDataManager.getInstance().getSensorLowAlarmSetPoint() && ModbusDataManager.getInstance().getRawGasConcentration() < ModbusDataManager.getInstance().getSensorHighAlarmSetPoint())
                || (ModbusDataManager.getInstance().getOfflineMode() == 0 && ModbusDataManager.getInstance().getLowAlarm() == 1)) {
            return 1;
        }

        return 0;
    }

    public static int isHighAlarmState() {
        // The comparison is strict, so a concentration exactly at the high setpoint counts as
        // neither a low nor a high alarm.
        if ((ModbusDataManager.getInstance().getOfflineMode() == 1 && ModbusDataManager.getInstance().getRawGasConcentration() > ModbusDataManager.getInstance().getSensorHighAlarmSetPoint())
                || (ModbusDataManager.getInstance().getOfflineMode() == 0 && ModbusDataManager.getInstance().getHighAlarm() == 1)) {
            return 1;
        }

        return 0;
    }

    public static int isSaturationAlarmState() {
        // Saturation includes a concentration equal to the sensor range.
        if ((ModbusDataManager.getInstance().getOfflineMode() == 1 && ModbusDataManager.getInstance().getRawGasConcentration() >= ModbusDataManager.getInstance().getSensorRange())
                || (ModbusDataManager.getInstance().getOfflineMode() == 0 && ModbusDataManager.getInstance().getSensorSaturation() == 1)) {
            return 1;
        }

        return 0;
    }

    public static int isFaultState() {
        // Returns the first matching code in priority order, with 0 when none applies. For
        // example, a saturated reading above the high setpoint returns 3 rather than 5, and
        // offline mode with no other condition returns 9.
        if (ModbusDataManager.getInstance().getSensorFault() == 1) {
            return 1;
        } else if (ModbusDataManager.getInstance().getAutoCalRecoveryTimeRemaining() > 0) {
            return 2;
        } else if (isSaturationAlarmState() == 1) {
            return 3;
        } else if (ModbusDataManager.getInstance().getSensorUnderflow() == 1) {
            return 4;
        } else if (isHighAlarmState() == 1) {
            return 5;
        } else if (isLowAlarmState() == 1) {
            return 6;
        } else if (ModbusDataManager.getInstance().getSensorStartup() == 1) {
            return 7;
        } else if (ModbusDataManager.getInstance().getCalibrationDue() == 1) {
            return 8;
        } else if (ModbusDataManager.getInstance().getOfflineMode() == 1) {
            return 9;
        } else {
            return 0;
        }
    }

    public static String encodeImage(Bitmap bitmap, int percent) {
        // A null bitmap is logged and yields an empty string rather than an exception.
        if (bitmap == null) {
            Logger.error(TAG, "Bitmap was null");
            return "";
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument has no effect on the result.
        bitmap.compress(Bitmap.CompressFormat.PNG, percent, stream);

        byte[] byte_arr = stream.toByteArray();

        // Base64.DEFAULT wraps the output with line breaks, so callers receive multi-line text.
        return Base64.encodeToString(byte_arr, Base64.DEFAULT);
    }

    public static String encodeImageToString(@Nullable Bitmap bitmap) {
        // Fixed quality of 50.
        return encodeImage(bitmap, 50);
    }
}
