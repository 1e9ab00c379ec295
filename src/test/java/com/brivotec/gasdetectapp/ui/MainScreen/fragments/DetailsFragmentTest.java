/*
 * Robolectric test of the details screen. It puts a last-fault code on the simulated detector,
 * opens the details screen from home, and reads each list row as a title=value pair to compare
 * with the detector's data. It then clears the fault from its dialog and goes back to the home
 * fragment.
 */
package com.brivotec.gasdetectapp.ui.MainScreen.fragments;

import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.brivotec.gasdetectapp.DetectorSession;
import com.brivotec.gasdetectapp.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DetailsFragmentTest {

    private DetectorSession mSession;

    @After
    public void close() {
        if (mSession != null) mSession.close();
    }

    /**
     * The list is measured and laid out by hand at 1000 by 5000 px so that every row gets a view
     * holder now. With a shorter height, later positions would have no holder and
     * findViewHolderForAdapterPosition would return null.
     */
    private List<String> rows() {
        RecyclerView list = mSession.activity.findViewById(R.id.details_list);
        // Lays the rows out now, rather than at the next frame
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 5000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            TextView title = list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.title_text);
            TextView value = list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.value_text);
            // Each row becomes "title=value", which is the form the expected list string uses.
            rows.add(title.getText() + "=" + value.getText());
        }
        return rows;
    }

    private String lastFault() {
        return ((TextView) mSession.activity.findViewById(R.id.last_fault)).getText().toString();
    }

    @Test
    public void showsTheDetectorsDetailsAndClearsItsLastFault() {
        mSession = DetectorSession.home();
        mSession.detector.set("last_fault_code", "80000000");
        // The code is set before refresh so that the details screen reads it.
        mSession.refresh();
        mSession.click(R.id.details);
        // The last-fault text fills in after the screen loads, so the test waits for it instead of
        // reading it at once.
        mSession.runUntil(() -> "80000000".equals(lastFault()));
        assertEquals("[Alias=Boiler room, UID=A1B2C3D4, Firmware=1.4.2, Low alarm set point=50 ppm, "
                + "High alarm set point=200 ppm, Calibration due in=4280 h, Sensor SID=S0012345, Gas type=CO, "
                + "Sensor range=1000 ppm, ppm-hours=2500 ppm·h, Temperature=23 °C, Squelch=5 ppm, "
                + "Low alarm behaviour=Above alarm level]", rows().toString());

        mSession.click(R.id.last_fault_layout);
        AlertDialog dialog = mSession.dialog();
        assertEquals("Span calibration fault", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The neutral button clears the fault, and the detector then reports eight zeros.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        mSession.runUntil(() -> "00000000".equals(lastFault()));

        mSession.click(R.id.back_button_layout);
        assertTrue(mSession.shown() instanceof HomeFragment);
    }
}
