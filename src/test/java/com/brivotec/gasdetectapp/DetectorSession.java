package com.brivotec.gasdetectapp;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.brivotec.gasdetectapp.ble.BluetoothLeService;
import com.brivotec.gasdetectapp.detector.BleDetectorLink;
import com.brivotec.gasdetectapp.detector.GasDetectorStandIn;
import com.brivotec.gasdetectapp.modbus.ModbusDataManager;
import com.brivotec.gasdetectapp.ui.MainScreen.MainActivity;
import com.brivotec.gasdetectapp.ui.MainScreen.fragments.HomeFragment;
import com.brivotec.gasdetectapp.utility.FileReaderWriter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: a MainActivity session with the detector stand-in, started as ConnectionActivity
 * starts it, and run on the main looper until a condition holds.
 */
public final class DetectorSession {

    public static final String ADDRESS = "00:11:22:AA:BB:CC";

    public final GasDetectorStandIn detector = new GasDetectorStandIn();
    public final BleDetectorLink link;
    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;

    private DetectorSession(boolean untilHome, String... settings) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
        for (String setting : settings) detector.set(setting.split("=")[0], setting.split("=")[1]);
        link = BleDetectorLink.advertise(app, detector, ADDRESS, "Gas detector");
        Intent intent = new Intent(app, MainActivity.class)
                .putExtra("DEVICE_NAME", "Gas detector").putExtra("DEVICE_ADDRESS", ADDRESS);
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        if (untilHome) runUntil(() -> shown() instanceof HomeFragment);
    }

    /** Connected, identified and showing Home; settings ("name=value") change the stand-in's start values. */
    public static DetectorSession home(String... settings) {
        return new DetectorSession(true, settings);
    }

    /** Started but not yet run. */
    public static DetectorSession started(String... settings) {
        return new DetectorSession(false, settings);
    }

    /**
     * Points external storage at the folder FileReaderWriter's paths were made from (they are
     * fixed when its class loads, while Robolectric gives each test a new folder).
     */
    public static void pinAppStorage() {
        String logs = FileReaderWriter.FILE_DIRECTORY_PATH;
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(logs.substring(0, logs.indexOf("/data/Brivotec/"))));
    }

    /** Waits for the app's next read of the runtime block. */
    public void awaitRefresh() {
        final int reads = runtimeReads();
        runUntil(() -> runtimeReads() > reads);
    }

    private int runtimeReads() {
        int reads = 0;
        for (byte[] frame : link.received()) if (frame[1] == 4 && frame[2] == 0x04 && frame[3] == 0x46) reads++;
        return reads;
    }

    public Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main);
    }

    /**
     * Runs the main looper (its clock 100 ms a step) and the app's worker threads; the app's own
     * watchdog timer runs on real time, so this waits up to 15 s of that too.
     */
    public void runUntil(BooleanSupplier condition) {
        runLooperUntil(condition);
    }

    public static void runLooperUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        for (int i = 0; i < 600 || System.currentTimeMillis() < end; i++) {
            if (condition.getAsBoolean()) return;
            step();
        }
        fail("condition not reached");
    }

    /** Lets the next refreshes of the runtime block arrive. */
    public void refresh() {
        for (int i = 0; i < 25; i++) step();
    }

    private static void step() {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        try {
            Thread.sleep(3);
        } catch (InterruptedException ignored) {
        }
        shadowOf(getMainLooper()).idle();
    }

    /** Taps a view of the current screen. */
    public void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** The text a TextView of the current screen shows. */
    public String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Types into the open text-input dialog and presses OK; returns the error shown, if any. */
    public String enter(String text) {
        AlertDialog dialog = dialog();
        TextInputEditText input = dialog.findViewById(R.id.prompt_input);
        // Touching the field clears the last error
        input.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        input.setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        return input.getError() == null ? null : input.getError().toString();
    }

    /** Picks an entry of the open single-choice dialog. */
    public void choose(int index) {
        ListView list = dialog().getListView();
        list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
        shadowOf(getMainLooper()).idle();
    }

    /** Unlocks the parameters from the Configure tab with the stand-in's code. */
    public void unlock() {
        activity.display(R.id.action_configure);
        final AlertDialog dialog = dialog();
        enter("1234");
        runUntil(() -> !dialog.isShowing());
    }

    public void close() {
        // Runs what the last click posted (ButterKnife lets the next click through only then)
        shadowOf(getMainLooper()).idle();
        if (!activity.isDestroyed()) controller.pause().stop().destroy();
        BluetoothLeService.close();
        ModbusDataManager.getInstance().reset();
    }
}
