/*
 * Checks the Utils and UnitConversion conversions with fixed values, and Utils.isFaultState with
 * values set on the ModbusDataManager singleton. That singleton outlives each test, so reset
 * clears it after every one and set points and flags do not carry over.
 */
package com.brivotec.gasdetectapp.utility;

import com.brivotec.gasdetectapp.modbus.AnalogOutput;
import com.brivotec.gasdetectapp.modbus.ModbusDataManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    private final ModbusDataManager mData = ModbusDataManager.getInstance();

    @After
    public void reset() {
        mData.reset();
    }

    @Test
    public void analogValuesConvertBothWaysForEachRange() {
        // The pairs fit linear ranges. ZERO is 1-5 V (50 % gives 3 V, 4 V gives 75), THREE is 4-20
        // mA (8 mA gives 25) and FOUR is 2-10 V (10 V gives 100). TWO prints one decimal.
        assertEquals("3.00 V", Utils.convertAnalogValue(AnalogOutput.ZERO, 50));
        assertEquals("2.50 V", Utils.convertAnalogValue(AnalogOutput.ONE, 50));
        assertEquals("5.0 V", Utils.convertAnalogValue(AnalogOutput.TWO, 50));
        assertEquals("12.00 mA", Utils.convertAnalogValue(AnalogOutput.THREE, 50));
        assertEquals("6.00 V", Utils.convertAnalogValue(AnalogOutput.FOUR, 50));
        assertEquals(75, Utils.convertAnalogValueToPercentage(AnalogOutput.ZERO, "4 V"));
        assertEquals(25, Utils.convertAnalogValueToPercentage(AnalogOutput.THREE, "8 mA"));
        assertEquals(100, Utils.convertAnalogValueToPercentage(AnalogOutput.FOUR, "10 V"));
        assertEquals("4-20", Utils.analogLimitValues(AnalogOutput.THREE).getLow() + "-" + Utils.analogLimitValues(AnalogOutput.THREE).getHigh());
        // The 400 pair fits 0-100 mapped onto -400 to 400 (50 gives 0, 200 gives 75). The 20100
        // pair maps 0-100 onto 20-100 %, so 50 gives 20 + 0.8 × 50 = 60.
        assertEquals(0, Utils.convert0100RangeTo400(50));
        assertEquals(75, Utils.convert400RangeTo0100("200 %"));
        assertEquals("60 %", Utils.convert0100RangeTo20100String(50));
        assertEquals(50, Utils.convert20100RangeTo0100("60 %"));
    }

    @Test
    public void faultStatesFollowTheirPriority() {
        mData.setSensorLowAlarmSetPoint(50);
        mData.setSensorHighAlarmSetPoint(200);
        mData.setSensorRange(1000);
        // Each step adds a condition and the lower code wins: offline 9, raw 100 between set
        // points 50 and 200 gives 6, raw 300 gives 5, raw 1000 (the range) gives 3, recovery gives
        // 2, sensor fault gives 1.
        assertEquals(0, Utils.isFaultState());
        mData.setOfflineMode(1);
        assertEquals(9, Utils.isFaultState());
        mData.setRawGasConcentration(100);
        // Offline, the raw concentration decides the alarm
        assertEquals(6, Utils.isFaultState());
        mData.setRawGasConcentration(300);
        assertEquals(5, Utils.isFaultState());
        mData.setRawGasConcentration(1000);
        assertEquals(3, Utils.isFaultState());
        mData.setAutoCalRecoveryTimeRemaining(30);
        assertEquals(2, Utils.isFaultState());
        mData.setSensorFault(1);
        assertEquals(1, Utils.isFaultState());
    }

    @Test
    public void onlineTheDetectorsFlagsDecide() {
        mData.setRawGasConcentration(1000);
        mData.setSensorHighAlarmSetPoint(200);
        // Online, a raw value far above the high set point still gives 0; only the flags move the
        // code.
        assertEquals(0, Utils.isFaultState());
        mData.setLowAlarm(1);
        assertEquals(6, Utils.isFaultState());
        mData.setHighAlarm(1);
        assertEquals(5, Utils.isFaultState());
        mData.setSensorUnderflow(1);
        assertEquals(4, Utils.isFaultState());
    }

    @Test
    public void gasValuesConvertToTheDetectorsUnit() {
        // Unit code 1 keeps ppm and code 2 multiplies by 1000. Text with no unit, unit code 7 and
        // a negative percentage give 0.
        assertEquals(500, UnitConversion.getConvertedValue("500 ppm", 100, 1));
        assertEquals(500000, UnitConversion.getConvertedValue("500 ppm", 100, 2));
        // VOL and LEL registers hold tenths
        assertEquals(50, UnitConversion.getConvertedValue("5 %", 100, 3));
        assertEquals(250, UnitConversion.getConvertedValue("25 %LEL", 100, 4));
        assertEquals(250, UnitConversion.getConvertedValue("25 % lel", 100, 4));
        assertEquals(0, UnitConversion.getConvertedValue("12", 100, 1));
        assertEquals(0, UnitConversion.getConvertedValue("500 ppm", 100, 7));
        assertEquals(0, UnitConversion.percentToPpm(-1f));
    }
}
