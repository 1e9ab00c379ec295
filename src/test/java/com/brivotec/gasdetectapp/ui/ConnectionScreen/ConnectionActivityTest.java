/*
 * Drives ConnectionActivity through a scan. A detector advertised through BleDetectorLink appears
 * as a row showing its name and address. A second detector advertised later is appended below it.
 * Tapping the first row starts MainActivity, passing that device's address and name as extras.
 * Selecting a name with a null address shows a toast instead of starting anything.
 */
package com.brivotec.gasdetectapp.ui.ConnectionScreen;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.brivotec.gasdetectapp.R;
import com.brivotec.gasdetectapp.detector.BleDetectorLink;
import com.brivotec.gasdetectapp.detector.GasDetectorStandIn;
import com.brivotec.gasdetectapp.ui.MainScreen.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConnectionActivityTest {

    @Test
    public void scannedDetectorIsListedAndATapOpensMainActivityForIt() {
        Application app = RuntimeEnvironment.getApplication();
        // Permissions are granted before the activity is set up, because the list is expected to
        // hold the detector right after setup.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        BleDetectorLink.advertise(app, new GasDetectorStandIn(), "00:11:22:AA:BB:CC", "Detector 7");

        ConnectionActivity activity = Robolectric.setupActivity(ConnectionActivity.class);
        // Idling the main looper runs the posted work that delivers scan results to the adapter
        // before the list is read.
        shadowOf(getMainLooper()).idle();

        // The navigation bar stays hidden on this screen.
        assertEquals(View.GONE, activity.findViewById(R.id.navigation).getVisibility());
        RecyclerView list = activity.findViewById(R.id.ble_device_list);
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Detector 7", ((TextView) row.findViewById(R.id.ble_name)).getText().toString());
        assertEquals("00:11:22:AA:BB:CC", ((TextView) row.findViewById(R.id.ble_address)).getText().toString());
        // A detector that starts advertising during the scan is inserted below the first
        final List<Integer> inserted = new ArrayList<>();
        // Only ranges reported as insertions are recorded, so the assertion below needs an insert
        // at position 1, not a full data-set change.
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted.add(positionStart);
            }
        });
        BleDetectorLink.advertise(app, new GasDetectorStandIn(), "00:11:22:AA:BB:DD", "Detector 8");
        shadowOf(getMainLooper()).idle();
        assertEquals(Arrays.asList(1), inserted);
        assertEquals("Detector 8", ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ble_name)).getText().toString());

        // The first row is still bound to Detector 7, so clicking it must send that detector's
        // address and name.
        row.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("00:11:22:AA:BB:CC", started.getStringExtra("DEVICE_ADDRESS"));
        assertEquals("Detector 7", started.getStringExtra("DEVICE_NAME"));

        activity.OnSelect("Detector 7", null);
        // Idling lets the posted toast show before its text is read.
        shadowOf(getMainLooper()).idle();
        assertEquals(app.getString(R.string.invalid_mac_address), ShadowToast.getTextOfLatestToast());
    }
}
