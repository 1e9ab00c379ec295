/*
 * Robolectric tests of the output-test fragment on DetectorSession's simulated detector.
 * outputTest opens the fragment behind the 1234 code. Clicks and seek-bar changes follow, and
 * runUntil waits for the holding registers, read through holding, to take the expected values. The
 * second test sets the detector's sensor_fault value and follows the enable switch and the toasts.
 */
package com.brivotec.gasdetectapp.ui.MainScreen.fragments;

import android.widget.SeekBar;

import com.brivotec.gasdetectapp.DetectorSession;
import com.brivotec.gasdetectapp.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TestFragmentTest {

    private DetectorSession mSession;

    @After
    public void close() {
        if (mSession != null) mSession.close();
    }

    private TestFragment outputTest() {
        mSession = DetectorSession.home();
        mSession.activity.display(R.id.action_test);
        mSession.enter("1234");
        // The code is entered in a dialog, and the fragment is taken only after that dialog has
        // closed.
        mSession.runUntil(() -> !mSession.dialog().isShowing());
        return (TestFragment) mSession.shown();
    }

    private int holding(int address) {
        return mSession.detector.holding(address);
    }

    @Test
    public void outputsAreDrivenWhileTheTestIsOn() {
        outputTest();
        mSession.click(R.id.outputTestEnabled);
        mSession.click(R.id.buzzerState);
        mSession.click(R.id.relayOne);
        mSession.click(R.id.relayThree);
        mSession.click(R.id.rb_orange);
        mSession.click(R.id.rb_fault);
        // 2809 belongs to the last click, rb_fault. The assertions after it read the other
        // registers once, without waiting.
        mSession.runUntil(() -> holding(2809) == 1);
        assertEquals(1, holding(2801));
        assertEquals(1, holding(2805));
        assertEquals("1,0,1", holding(2802) + "," + holding(2803) + "," + holding(2804));
        assertEquals("1,1", holding(2806) + "," + holding(2807));

        mSession.click(R.id.rb_manual);
        mSession.click(R.id.rb_green);
        SeekBar seekBar = mSession.activity.findViewById(R.id.seekbar);
        // The listener is called directly with fromUser true, as a drag would report it; progress
        // 25 is awaited unchanged in 2808.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 25, true);
        mSession.runUntil(() -> holding(2808) == 25);
        assertEquals("1,0", holding(2806) + "," + holding(2807));
        assertEquals(0, holding(2809));

        // The value dialog takes the output's unit (1-5 V here) and checks its range
        mSession.click(R.id.tv_seekbar);
        // In a 1-5 V range, 3 V is (3 - 1) / (5 - 1) = 50 %, the value awaited in 2808. For 6 V,
        // enter returns the range error instead.
        assertEquals("Enter a value in 1 - 5 V", mSession.enter("6 V"));
        mSession.enter("3 V");
        mSession.runUntil(() -> holding(2808) == 50);

        mSession.click(R.id.outputTestEnabled);
        mSession.runUntil(() -> holding(2801) == 0);
        // GasDetectorStandIn clears 2802-2809 itself when 2801 is written 0, so this sum is 0 once
        // 2801 reads 0.
        assertEquals(0, holding(2805) + holding(2802) + holding(2804) + holding(2806) + holding(2808));
    }

    @Test
    public void aBlockingFaultDisablesTheTest() {
        outputTest();
        mSession.detector.set("sensor_fault", "1");
        // GasDetectorStandIn keeps sensor_fault in input register 1116; the switch goes disabled
        // once the app has read it.
        mSession.runUntil(() -> !mSession.activity.findViewById(R.id.outputTestEnabled).isEnabled());
        assertEquals(mSession.activity.getString(R.string.test_enable_error), ShadowToast.getTextOfLatestToast());
        assertFalse(mSession.activity.findViewById(R.id.buzzerState).isEnabled());
        ShadowToast.reset();
        // A refresh while the fault persists must not toast again.
        mSession.refresh();
        assertEquals(null, ShadowToast.getTextOfLatestToast());

        // Once the fault clears the test can be started again
        mSession.detector.set("sensor_fault", "0");
        mSession.runUntil(() -> mSession.activity.findViewById(R.id.outputTestEnabled).isEnabled());
    }
}
