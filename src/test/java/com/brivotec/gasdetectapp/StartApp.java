/*
 * Runs the launcher flow end to end as one Robolectric test and prints screen text instead of
 * asserting. ConnectionActivity lists the device that BleDetectorLink advertises, and a tap on the
 * first row yields an intent. MainActivity is then built from that intent and run until
 * HomeFragment is shown. Each screen is dumped by walking its view tree from the decor view.
 */
package com.brivotec.gasdetectapp;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivotec.gasdetectapp.detector.BleDetectorLink;
import com.brivotec.gasdetectapp.detector.GasDetectorStandIn;
import com.brivotec.gasdetectapp.ui.ConnectionScreen.ConnectionActivity;
import com.brivotec.gasdetectapp.ui.MainScreen.MainActivity;
import com.brivotec.gasdetectapp.ui.MainScreen.fragments.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app at its launcher under Robolectric, with the detector stand-in advertising, and
 * prints what the screens show: the device list, then, after the tap, the session with the
 * stand-in up to Home and its readings. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        // With fine location already granted, ConnectFragment's onResume starts scanning at once
        // instead of requesting the permission.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The device is advertised before the launcher starts, so the first scan can find it.
        BleDetectorLink.advertise(app, new GasDetectorStandIn(), "00:11:22:AA:BB:CC", "Gas detector");

        ConnectionActivity launcher = Robolectric.setupActivity(ConnectionActivity.class);
        shadowOf(getMainLooper()).idle();
        print("Launch screen", launcher);

        RecyclerView list = launcher.findViewById(R.id.ble_device_list);
        // This throws if row 0 is not laid out, that is, if no device was listed.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Robolectric records started activities instead of launching them, so the test builds
        // MainActivity from this intent itself.
        Intent started = shadowOf(launcher).getNextStartedActivity();
        System.out.println("== Tapped the first device: started " + started.getComponent().getShortClassName()
                + " for " + started.getStringExtra("DEVICE_NAME") + " at " + started.getStringExtra("DEVICE_ADDRESS"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        DetectorSession.runLooperUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.main) instanceof HomeFragment);
        print("Connected, identified, Home", main);
    }

    static void print(String title, Activity activity) {
        System.out.println("== " + title + " (" + activity.getClass().getSimpleName() + ")");
        print(activity.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        // Invisible and gone views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Indentation grows by two spaces only under a RecyclerView, so list rows stand out
            // while other nesting stays flat.
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + (view instanceof RecyclerView ? "  " : ""));
        }
    }
}
