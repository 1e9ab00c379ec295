/*
 * Robolectric tests of the home screen's controls: fault display and acknowledge, the drawer with
 * its details and calibrate entries, and restart. Each test sets values on the simulated detector
 * or clicks a view. It then waits with runUntil, or idles the main looper, until the screen or the
 * detector's coils and registers change.
 */
package com.brivotec.gasdetectapp.ui.MainScreen.fragments;

import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.brivotec.gasdetectapp.DetectorSession;
import com.brivotec.gasdetectapp.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActionsTest {

    private DetectorSession mSession;

    @After
    public void close() {
        if (mSession != null) mSession.close();
    }

    private int visibility(int id) {
        return mSession.activity.findViewById(id).getVisibility();
    }

    @Test
    public void faultAndAcknowledgeFollowTheDetector() {
        mSession = DetectorSession.home();
        // Two faults are raised together, and the fault dialog lists one line for each: a relay
        // fault and a general sensor fault.
        mSession.detector.set("fault_code", "00100001");
        mSession.detector.set("sensor_fault", "1");
        mSession.runUntil(() -> visibility(R.id.acknowledge) == View.VISIBLE);
        assertEquals(View.VISIBLE, visibility(R.id.fault));

        mSession.click(R.id.fault);
        AlertDialog dialog = mSession.dialog();
        assertEquals("Relay fault\nGeneral sensor fault", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.dismiss();

        mSession.click(R.id.acknowledge);
        // Acknowledge clears coil 4103. The button then turns INVISIBLE, keeping its space, while
        // the fault icon stays visible.
        mSession.runUntil(() -> !mSession.detector.coil(4103));
        mSession.runUntil(() -> visibility(R.id.acknowledge) == View.INVISIBLE);
        assertEquals(View.VISIBLE, visibility(R.id.fault));
    }

    @Test
    public void menuDetailsAndCalibrateOpenTheirScreens() {
        mSession = DetectorSession.home();
        mSession.click(R.id.menu_icon);
        DrawerLayout drawer = mSession.activity.findViewById(R.id.drawer_layout);
        // Nothing draws here, so the slide is moved on as each frame would
        mSession.runUntil(() -> {
            drawer.computeScroll();
            return drawer.isDrawerOpen(Gravity.START);
        });
        mSession.activity.openDrawer(false);

        mSession.click(R.id.details);
        assertTrue(mSession.shown() instanceof DetailsFragment);
        mSession.activity.onBackPressed();
        // Idles the main looper so that posted fragment changes run before the shown fragment is
        // checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(mSession.shown() instanceof HomeFragment);

        // The screen is unlocked and the home tab shown again before calibrate is tapped.
        mSession.unlock();
        mSession.activity.display(R.id.action_home);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        mSession.click(R.id.calibrate);
        assertTrue(mSession.shown() instanceof CalibrateFragment);
    }

    @Test
    public void restartResetsTheDetectorAndLeaves() {
        mSession = DetectorSession.home();
        mSession.refresh();
        mSession.click(R.id.restart);
        // Restart finishes the activity at once, while the detector's reset shows up later as
        // input 1098 dropping to 0; coil 4100 is then off.
        assertTrue(mSession.activity.isFinishing());
        mSession.runUntil(() -> mSession.detector.input(1098) == 0);
        assertFalse(mSession.detector.coil(4100));
    }
}
