/*
 * Checks how Faults turns an eight-digit hex fault code into messages joined by newlines, and how
 * it flags calibration faults, with expected texts read from the Robolectric application's string
 * resources.
 */
package com.brivotec.gasdetectapp.modbus;

import com.brivotec.gasdetectapp.R;
import com.brivotec.gasdetectapp.utility.AppController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FaultsTest {

    private final Faults mFaults = Faults.getInstance(RuntimeEnvironment.getApplication());

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void eachSetBitOfEachDigitGivesItsMessage() {
        // C = 8 + 4 in the first digit, 1 in the last
        assertEquals("Span calibration fault\nZero calibration fault\nGeneral sensor fault", mFaults.getFaultList("C0000001"));
        // The third digit's value 1 gives the relay message on its own, with no trailing newline.
        assertEquals("Relay fault", mFaults.getFaultList("00100000"));
    }

    @Test
    public void noFaultUnknownAndUndecodableCodes() {
        // All zeros gives its own text, while null and a code that is not hex fall back to two
        // different resource texts.
        assertEquals("No fault", mFaults.getFaultList("00000000"));
        assertEquals(text(R.string.unknown_fault), mFaults.getFaultList(null));
        assertEquals(text(R.string.invalid_fault_code), mFaults.getFaultList("zz"));
    }

    @Test
    public void calibrationFaultsAreTheFirstDigitsFourAndEight() {
        assertTrue(mFaults.isSpanOrZeroCalFault("40000000"));
        // Only the first digit counts: 8 passes even though a later digit is also set, and 2 in
        // that digit does not.
        assertTrue(mFaults.isSpanOrZeroCalFault("80000100"));
        assertFalse(mFaults.isSpanOrZeroCalFault("20000000"));
        assertFalse(mFaults.isSpanOrZeroCalFault(null));
    }
}
