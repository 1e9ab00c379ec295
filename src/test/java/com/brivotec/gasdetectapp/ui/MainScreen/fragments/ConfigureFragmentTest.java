/*
 * Robolectric tests that drive the configuration screen through a DetectorSession and check what
 * reaches the simulated detector. Each test opens the home screen, unlocks it to reach
 * ConfigureFragment, and acts on it with clicks, text entries and list choices. It then waits with
 * runUntil until the detector's holding registers carry the written values, because the writes
 * land on later looper turns. Register numbers are compared as plain integers, so a change to the
 * register map has to be made here too. The session lives in a field so that the @After method can
 * close it whichever test created it.
 */
package com.brivotec.gasdetectapp.ui.MainScreen.fragments;

import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.SeekBar;

import com.brivotec.gasdetectapp.DetectorSession;
import com.brivotec.gasdetectapp.R;
import com.brivotec.gasdetectapp.modbus.ModbusDataManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConfigureFragmentTest {

    /**
     * Null until a test creates a session, which is why close() checks it before closing.
     */
    private DetectorSession mSession;

    @After
    public void close() {
        if (mSession != null) mSession.close();
    }

    /**
     * Looks the view up in the session's current activity, so the id must belong to the layout
     * that is shown at the time of the call.
     */
    private int visibility(int id) {
        return mSession.activity.findViewById(id).getVisibility();
    }

    /**
     * Order matters: the session is unlocked before shown() is read, and the cast fails if any
     * fragment other than the configuration one is showing.
     */
    private ConfigureFragment configure() {
        mSession = DetectorSession.home();
        mSession.unlock();
        return (ConfigureFragment) mSession.shown();
    }

    @Test
    public void textRowsCheckTheirInputAndWriteTheDetector() {
        configure();
        mSession.click(R.id.alias_layout);
        // enter returns null when the text is accepted, and otherwise returns the error message
        // the screen shows.
        assertEquals(null, mSession.enter("Tank 3"));
        mSession.click(R.id.modbus_unlock_layout);
        // A two-digit unlock code is rejected, and the next entry answers the same row again with
        // a valid four-digit code.
        assertEquals(mSession.activity.getString(R.string.invalid_unlock_length), mSession.enter("12"));
        mSession.enter("4321");
        mSession.click(R.id.ble_passcode_layout);
        mSession.enter("654321");
        mSession.click(R.id.low_alarm_layout);
        // The low alarm allows 10 to 199, because the high alarm starts at 200; 300 is above that
        // range, and the dialog stays open for another try.
        assertEquals("Enter a value from 10 to 199", mSession.enter("300"));
        assertTrue(mSession.dialog().isShowing());
        mSession.enter("80");
        mSession.click(R.id.high_alarm_layout);
        // 400 is accepted for the high alarm because it is above the new low alarm of 80 and
        // within the sensor range of 1000.
        mSession.enter("400");
        mSession.click(R.id.alarm_delay_layout);
        // A delay of 20 is outside the allowed 0 to 15, so this entry is refused.
        assertEquals(mSession.activity.getString(R.string.change_alarm_valid), mSession.enter("20"));
        mSession.enter("5");

        // The test waits for the last value entered, the alarm delay in 2114, and only then reads
        // the registers written before it.
        mSession.runUntil(() -> mSession.detector.holding(2114) == 5);
        assertEquals("Tank 3", mSession.detector.alias());
        assertEquals(4321, mSession.detector.holding(2123));
        // A six-digit passcode does not fit in one 16-bit register, so it is split into a high
        // word in 2124 and a low word in 2125: 654321 is 9 << 16 | 64497.
        assertEquals(654321, (mSession.detector.holding(2124) << 16) | mSession.detector.holding(2125));
        assertEquals(80, mSession.detector.holding(2106));
        assertEquals(400, mSession.detector.holding(2107));
        // refresh reads the detector again, so the rows show the written values with their units.
        mSession.refresh();
        assertEquals("Tank 3", mSession.text(R.id.alias_text));
        assertEquals("80 ppm", mSession.text(R.id.low_alarm_text));
        assertEquals("400 ppm", mSession.text(R.id.high_alarm_text));
        assertEquals("5 min", mSession.text(R.id.alarm_delay_text));
    }

    @Test
    public void sectionsSwitchAndChoiceRowsWriteTheDetector() {
        configure();
        // Opening the Modbus section shows its rows and hides the alarms section.
        mSession.click(R.id.modbus_section);
        assertEquals(View.VISIBLE, visibility(R.id.modbus_layout));
        assertEquals(View.GONE, visibility(R.id.alarms_layout));
        mSession.click(R.id.address_layout);
        // Only the address choice is confirmed with the positive button; the other choice rows are
        // applied by choose alone. Choice index 9 ends up as address 10 in 2101.
        mSession.choose(9);
        mSession.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        mSession.click(R.id.baud_rate_layout);
        mSession.choose(1);
        mSession.click(R.id.stop_bit_layout);
        mSession.choose(1);
        mSession.click(R.id.parity_layout);
        mSession.choose(2);
        mSession.click(R.id.enable_termination_layout);
        mSession.choose(1);

        mSession.click(R.id.output_section);
        assertEquals(View.VISIBLE, visibility(R.id.output_layout));
        assertEquals(View.VISIBLE, visibility(R.id.analog_zero_layout));
        mSession.click(R.id.analog_output_range_layout);
        mSession.choose(3);
        mSession.click(R.id.buzzer_layout);
        mSession.choose(1);
        mSession.click(R.id.relay_failsafe_layout);
        mSession.choose(1);
        SeekBar zero = mSession.activity.findViewById(R.id.analog_zero_seekbar);
        // The seekbar listeners are called directly with fromUser set to true, as a drag by the
        // user would call them.
        shadowOf(zero).getOnSeekBarChangeListener().onProgressChanged(zero, 75, true);
        SeekBar span = mSession.activity.findViewById(R.id.span_range_seekbar);
        shadowOf(span).getOnSeekBarChangeListener().onProgressChanged(span, 50, true);

        mSession.click(R.id.alarms_section);
        mSession.click(R.id.alarm_latching_layout);
        mSession.choose(1);

        // Latching is the last write made, so waiting on 2113 lets the test read the earlier
        // registers.
        mSession.runUntil(() -> mSession.detector.holding(2113) == 1);
        assertEquals(10, mSession.detector.holding(2101));
        assertEquals(1, mSession.detector.holding(2102));
        // Parity other than none goes with one stop bit
        assertEquals(1, mSession.detector.holding(2103));
        assertEquals(2, mSession.detector.holding(2104));
        assertEquals(1, mSession.detector.holding(2105));
        assertEquals(3, mSession.detector.holding(2108));
        assertEquals(200, mSession.detector.holding(2109));
        assertEquals(60, mSession.detector.holding(2110));
        assertEquals(1, mSession.detector.holding(2111));
        assertEquals(1, mSession.detector.holding(2112));
        // Parity choice 2 shows as Even, and output range choice 3 shows as 4-20mA.
        assertEquals("Even", mSession.text(R.id.parity_text));
        assertEquals("4-20mA", mSession.text(R.id.analog_output_range_text));
    }

    @Test
    public void factoryResetAsksThenResetsTheDetectorAndCloses() {
        configure();
        mSession.click(R.id.low_alarm_layout);
        mSession.enter("70");
        // The test waits for the changed low alarm, so the reset is seen to undo a real write.
        mSession.runUntil(() -> mSession.detector.holding(2106) == 70);
        mSession.click(R.id.reset_layout);
        // Confirming the reset finishes the activity, and the detector's low alarm then goes back
        // to 50.
        mSession.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        mSession.runUntil(() -> mSession.activity.isFinishing());
        mSession.runUntil(() -> mSession.detector.holding(2106) == 50);
    }

    @Test
    public void inputChecksFollowTheDetectorsLimits() {
        // isValidText takes a row index and the typed text; the comments below tie the indexes to
        // their rows.
        ConfigureFragment fragment = configure();
        // alias 1-16 characters, unlock code 4 digits, passcode 6 digits
        assertTrue(fragment.isValidText(0, "1234567890123456"));
        assertFalse(fragment.isValidText(0, "12345678901234567"));
        assertFalse(fragment.isValidText(0, ""));
        assertFalse(fragment.isValidText(1, "12a4"));
        assertFalse(fragment.isValidText(2, "12345"));
        // A leading zero still counts toward the six digits of the passcode.
        assertTrue(fragment.isValidText(2, "012345"));
        // high alarm above the low one (50) up to the range (1000); low from its limit (10) below the high one (200)
        assertFalse(fragment.isValidText(3, "50"));
        assertTrue(fragment.isValidText(3, "1000"));
        assertFalse(fragment.isValidText(3, "1001"));
        assertTrue(fragment.isValidText(4, "10"));
        assertFalse(fragment.isValidText(4, "9"));
        assertFalse(fragment.isValidText(4, "200"));
        // alarm delay 0-15, span 20-100 %, zero -10..10
        assertTrue(fragment.isValidText(14, "15"));
        assertFalse(fragment.isValidText(14, "16"));
        // A span value typed with a trailing percent sign is still accepted.
        assertTrue(fragment.isValidText(15, "20 %"));
        assertFalse(fragment.isValidText(15, "101"));
        assertTrue(fragment.isValidText(16, "-10"));
        // Zero offsets must be whole numbers, so a decimal is refused even inside the range.
        assertFalse(fragment.isValidText(16, "10.5"));
        assertFalse(fragment.isValidText(5, "1"));
    }

    @Test
    public void volAndLelAlarmsAreWrittenInTenths() {
        ConfigureFragment fragment = configure();
        // With the display unit set to VOL, the typed high alarm of 30 is stored as 300 in 2107.
        ModbusDataManager.getInstance().setDisplayUnit(com.brivotec.gasdetectapp.modbus.DisplayUnit.VOL);
        fragment.processText(3, "30", true);
        fragment.processText(16, "5", false);
        mSession.runUntil(() -> mSession.detector.holding(2107) == 300);
        mSession.runUntil(() -> mSession.detector.holding(2109) == 200);
    }

    @Test
    public void analogRowsShowOnlyForMgs450() {
        mSession = DetectorSession.home();
        // The flag is set between home() and unlock(), so the configuration screen is built with
        // setMgs450 false and hides these four rows.
        ModbusDataManager.getInstance().setMgs450(false);
        mSession.unlock();
        for (int id : new int[]{R.id.analog_output_range_layout, R.id.relay_failsafe_layout, R.id.analog_zero_layout, R.id.analog_span_layout}) {
            assertEquals(View.GONE, visibility(id));
        }
    }
}
