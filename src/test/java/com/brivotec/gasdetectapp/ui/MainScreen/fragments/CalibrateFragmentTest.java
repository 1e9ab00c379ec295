/*
 * Exercises CalibrateFragment on an unlocked detector reached from Home. The tests check form
 * validation for the zero and span gases. They follow the run itself: the start coil, the gas
 * value written to register 2200, the countdown and recovery titles, and the success, failure and
 * cancel paths. A run that succeeds stores a JSON record, which record() looks up by calibration
 * type and detector UID. The tests also cover the storage-permission path, the bump view and
 * offline switch, and the QR scanner that fills either form. Each test starts through calibrate(),
 * which deletes stored files first so that lookups see only files this run wrote.
 */
package com.brivotec.gasdetectapp.ui.MainScreen.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brivotec.gasdetectapp.DetectorSession;
import com.brivotec.gasdetectapp.R;
import com.brivotec.gasdetectapp.utility.AppController;
import com.brivotec.gasdetectapp.utility.FileReaderWriter;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CalibrateFragmentTest {

    /**
     * Valid zero-gas values, in the order that ZERO_FIELDS and SPAN_FIELDS share: gas, nominal,
     * analysed, tolerance, batch and expiry.
     */
    private static final String[] ZERO_FORM = {"Nitrogen", "100 %", "99.9 %", "2%", "12/345", "2099/12"};
    private static final int[] ZERO_FIELDS = {R.id.zero_gas_value, R.id.zero_nominal_value, R.id.zero_analysed_value,
            R.id.zero_tolerance_value, R.id.zero_batch_value, R.id.zero_exp_date_value};
    private static final int[] SPAN_FIELDS = {R.id.span_gas_value, R.id.span_nominal_value, R.id.span_analysed_value,
            R.id.span_tolerance_value, R.id.span_batch_value, R.id.span_exp_date_value};

    private DetectorSession mSession;

    @After
    public void close() {
        if (mSession != null) mSession.close();
    }

    /** Unlocked, Calibrate opened from Home, the refresh running. */
    private void calibrate(String... settings) {
        // Settings are "name=value" strings passed to the detector, such as "sensor_type=12100".
        mSession = DetectorSession.home(settings);
        FileReaderWriter.deleteAllFiles();
        mSession.unlock();
        mSession.activity.display(R.id.action_home);
        mSession.refresh();
        mSession.click(R.id.calibrate);
        assertTrue(mSession.shown() instanceof CalibrateFragment);
        // The refresh runs before any test reads fields or clicks.
        mSession.awaitRefresh();
    }

    private EditText field(int id) {
        return mSession.activity.findViewById(id);
    }

    /**
     * values must have at least as many entries as fields, or the loop throws.
     */
    private void fill(int[] fields, String... values) {
        for (int i = 0; i < fields.length; i++) field(fields[i]).setText(values[i]);
    }

    /**
     * Null means the field shows no error.
     */
    private String error(int id) {
        return field(id).getError() == null ? null : field(id).getError().toString();
    }

    private void awaitToast(int id, String name) {
        // The expected toast is the resource formatted with the calibration's name.
        String text = mSession.activity.getString(id, name);
        mSession.runUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Finds the stored JSON record of one calibration type for UID A1B2C3D4. Returns null when no
     * file matches or the directory list is null.
     */
    private File record(String type) {
        String[] files = FileReaderWriter.getFileList();
        if (files != null) {
            for (String name : files) {
                if (name.startsWith(type + "_A1B2C3D4_") && name.endsWith(".json")) return new File(FileReaderWriter.FILE_DIRECTORY_PATH, name);
            }
        }
        return null;
    }

    @Test
    public void zeroCalibrationChecksTheFormRunsAndSavesItsRecord() {
        calibrate();
        fill(ZERO_FIELDS, "", "100 %", "99.9 %", "2%", "12/345", "2099/12");
        mSession.click(R.id.start_zero_test);
        // With an empty gas name, the run does not start and the gas field carries
        // empty_cal_gas_name.
        assertEquals(mSession.activity.getString(R.string.empty_cal_gas_name), error(R.id.zero_gas_value));
        // Only a zero gas, at 99.9 to 100 %
        String[][] refused = {{"Methane", "100 %", "zero_gas_value"}, {"Nitrogen", "abc", "zero_nominal_value"}, {"Nitrogen", "98 %", "zero_nominal_value"}};
        // Methane is refused as a zero gas, "abc" as a nominal that is not a number, and 98 % as
        // below 99.9 %. The failing value names the assertion.
        for (String[] c : refused) {
            fill(ZERO_FIELDS, c[0], c[1], "99.9 %", "2%", "12/345", "2099/12");
            mSession.click(R.id.start_zero_test);
            int id = mSession.activity.getResources().getIdentifier(c[2], "id", mSession.activity.getPackageName());
            assertEquals(c[1], mSession.activity.getString(R.string.invalid_value), error(id));
        }
        fill(ZERO_FIELDS, ZERO_FORM);
        field(R.id.zero_exp_date_value).setText("2001/01");
        mSession.click(R.id.start_zero_test);
        // An expiry in the past is refused, so coil 4107, which the valid run below turns on,
        // stays off.
        assertEquals(mSession.activity.getString(R.string.invalid_value), error(R.id.zero_exp_date_value));
        assertFalse(mSession.detector.coil(4107));

        field(R.id.zero_exp_date_value).setText("2099/12");
        mSession.click(R.id.start_zero_test);
        assertTrue(mSession.detector.coil(4107));
        AlertDialog progress = mSession.dialog();
        assertEquals(mSession.activity.getString(R.string.zero_calib), ((TextView) progress.findViewById(R.id.prompt_title)).getText().toString());
        // The progress dialog is titled zero_calib and counts down as "Time remaining: N s", with
        // N from 1 to 5.
        mSession.runUntil(() -> ((TextView) progress.findViewById(R.id.prompt_details)).getText().toString().matches("Time remaining: [1-5] s"));

        awaitToast(R.string.cal_success, mSession.activity.getString(R.string.zero_calib));
        // After the success toast, the record is saved with the gas name, the batch and 0.75, and
        // then the form is cleared.
        mSession.runUntil(() -> record("zero") != null);
        String json = FileReaderWriter.readFile(record("zero").getPath());
        assertTrue(json, json.contains("Nitrogen") && json.contains("12/345") && json.contains("0.75"));
        mSession.runUntil(() -> !progress.isShowing());
        assertEquals("", field(R.id.zero_gas_value).getText().toString());
    }

    @Test
    public void spanCalibrationWritesItsGasRunsThroughRecoveryAndReadsItsSensorFamily() {
        // An electrochemical sensor (type codes 12000-12999)
        calibrate("sensor_type=12100");
        fill(SPAN_FIELDS, "CO", "2000ppm", "500ppm", "2%", "12/345", "2099/12");
        mSession.click(R.id.start_span_test);
        // 2000 ppm lies outside 100 - 900 ppm, so the error starts with nominal_limit_message
        // followed by that range.
        assertTrue(error(R.id.span_nominal_value).startsWith(mSession.activity.getString(R.string.nominal_limit_message) + " 100 - 900 ppm"));
        field(R.id.span_nominal_value).setText("500ppm");
        mSession.click(R.id.start_span_test);
        // The accepted 500 ppm is written to holding register 2200.
        mSession.runUntil(() -> mSession.detector.holding(2200) == 500);
        AlertDialog progress = mSession.dialog();
        TextView title = progress.findViewById(R.id.prompt_title);
        // After the run, the title switches to recover_calib before the success toast.
        mSession.runUntil(() -> mSession.activity.getString(R.string.recover_calib).equals(title.getText().toString()));
        awaitToast(R.string.cal_success, mSession.activity.getString(R.string.span_calib));
        mSession.runUntil(() -> record("span") != null);
        assertTrue(FileReaderWriter.readFile(record("span").getPath()).contains("0.5nA/ppm"));
        boolean readEc = false;
        // Some function 03 read of register 0x09C7 must be among the frames received, alongside
        // the 0.5nA/ppm written into the record.
        for (byte[] frame : mSession.link.received()) readEc |= frame[1] == 3 && frame[2] == 0x09 && frame[3] == (byte) 0xC7;
        assertTrue(readEc);
    }

    @Test
    public void aCalibrationFaultMustBeAcknowledgedAndTheRunFails() {
        calibrate("calibration_fault=1");
        fill(ZERO_FIELDS, ZERO_FORM);
        mSession.click(R.id.start_zero_test);
        // With calibration_fault=1, the run raises an error dialog that must be acknowledged
        // before the failure toast.
        mSession.runUntil(() -> mSession.dialog().isShowing()
                && mSession.activity.getString(R.string.error_text).equals(((TextView) mSession.dialog().findViewById(R.id.alertTitle)).getText().toString()));
        mSession.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitToast(R.string.cal_failed, mSession.activity.getString(R.string.zero_calib));
        // Input register 1108 stays 0, and no record is written.
        assertEquals(0, mSession.detector.input(1108));
        assertEquals(null, record("zero"));
    }

    @Test
    public void aRecordThatStorageRefusesIsReportedAndTheRunCloses() {
        calibrate();
        // Storage is denied, and the preference marks an earlier lasting refusal.
        shadowOf(mSession.activity.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Refused for good before: the first run sends the user to the app's settings
        AppController.getInstance().getPref().setKeyStorageWritePermission(true);
        fill(ZERO_FIELDS, ZERO_FORM);
        mSession.click(R.id.start_zero_test);
        // The first run then opens the app's details settings with startActivityForResult.
        mSession.runUntil(() -> shadowOf(mSession.activity).peekNextStartedActivityForResult() != null);
        Intent settings = shadowOf(mSession.activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // ... and comes back without granting it
        shadowOf(mSession.activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertFalse(mSession.dialog().isShowing());

        // The reset makes the next toast read come only from this second run.
        ShadowToast.reset();
        fill(ZERO_FIELDS, ZERO_FORM);
        mSession.click(R.id.start_zero_test);
        AlertDialog progress = mSession.dialog();
        // This run reaches its end, the record cannot be written, and the permission_issue toast
        // is shown.
        mSession.runUntil(() -> !progress.isShowing());
        assertEquals(mSession.activity.getString(R.string.permission_issue), ShadowToast.getTextOfLatestToast());
        assertEquals(null, record("zero"));
    }

    @Test
    public void cancelAsksThenStopsTheRun() {
        calibrate();
        fill(ZERO_FIELDS, ZERO_FORM);
        mSession.click(R.id.start_zero_test);
        AlertDialog progress = mSession.dialog();
        // The progress dialog's positive button asks for confirmation first. Confirming closes it,
        // turns coil 4107 off and leaves input 1119 at 0.
        progress.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AlertDialog ask = mSession.dialog();
        assertEquals(mSession.activity.getString(R.string.cancel_cal_progress), ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(progress.isShowing());
        mSession.runUntil(() -> !mSession.detector.coil(4107));
        mSession.refresh();
        assertEquals(0, mSession.detector.input(1119));
        assertEquals(null, record("zero"));
    }

    @Test
    public void aRunThatNeverStartsIsReported() {
        // With zero_duration=0 the run never starts, so cal_start_failed is shown and no dialog
        // stays open.
        calibrate("zero_duration=0");
        fill(ZERO_FIELDS, ZERO_FORM);
        mSession.click(R.id.start_zero_test);
        mSession.runUntil(() -> mSession.activity.getString(R.string.cal_start_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(mSession.dialog().isShowing());
    }

    @Test
    public void gasDetailsChecksFollowUnitsAndLimits() {
        // VOL with limits 100 and 900 gives an accepted nominal of 10.0 - 90.0 %.
        calibrate("display_unit=3", "cal_gas_lower_limit=100", "cal_gas_upper_limit=900");
        // VOL: limits and the written gas in tenths of % (10.0 - 90.0 %)
        String[][] cases = {
                {"5", "", "span_nominal_value"}, {"50 %", "", "span_nominal_value"}, {"95%", "", "span_nominal_value"},
                {"50%", "", "span_analysed_value"}, {"50%", "abc", "span_analysed_value"}, {"50%", "49%", "span_exp_date_value"}};
        // Each case gives a nominal, an analysed value and the id of the field that must show an
        // error. Month 13 in the expiry is invalid, so the last case, whose other values pass,
        // fails on the expiry.
        for (String[] c : cases) {
            fill(SPAN_FIELDS, "CH4", c[0], c[1], "2%", "12/345", "2099/13");
            mSession.click(R.id.start_span_test);
            int id = mSession.activity.getResources().getIdentifier(c[2], "id", mSession.activity.getPackageName());
            assertTrue(c[0] + "/" + c[1], error(id) != null);
        }
        // A tolerance of 101 % is refused, and so is a batch without a slash.
        fill(SPAN_FIELDS, "CH4", "50%", "49%", "101%", "12/345", "2099/12");
        mSession.click(R.id.start_span_test);
        assertTrue(error(R.id.span_tolerance_value) != null);
        fill(SPAN_FIELDS, "CH4", "50%", "49%", "2.5%", "12345", "2099/12");
        mSession.click(R.id.start_span_test);
        assertTrue(error(R.id.span_batch_value) != null);
        fill(SPAN_FIELDS, "CH4", "50%", "49%", "2.5%", "12/345", "2099/12");
        mSession.click(R.id.start_span_test);
        // 50 % is written as 500 tenths of a percent to register 2200.
        mSession.runUntil(() -> mSession.detector.holding(2200) == 500);
    }

    @Test
    public void bumpViewAndOfflineSwitchFollowTheDetector() {
        calibrate();
        mSession.click(R.id.bump_section);
        assertEquals(View.VISIBLE, mSession.activity.findViewById(R.id.bump_layout).getVisibility());
        mSession.detector.set("concentration", "250");
        mSession.refresh();
        RecyclerView list = mSession.activity.findViewById(R.id.bump_values_list);
        // Explicit measure and layout make the RecyclerView bind rows, so view holders exist for
        // positions 0 to 2.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            rows.append(((TextView) row.findViewById(R.id.title_text)).getText()).append("=").append(((TextView) row.findViewById(R.id.value_text)).getText()).append(" ");
        }
        // At 250, both alarms are on and the fault is off.
        assertEquals("Alarm 1=ON Alarm 2=ON Fault=OFF ", rows.toString());

        // The offline switch writes 1 to holding register 2800.
        mSession.click(R.id.switch_button);
        mSession.runUntil(() -> mSession.detector.holding(2800) == 1);
    }

    @Test
    public void scannedGasDetailsFillTheFormThatAskedForThem() {
        calibrate();
        mSession.click(R.id.scan_zero_details_layout);
        // The scan is fed straight to handleResult.
        ScannerFragment scanner = (ScannerFragment) mSession.shown();
        // A payload of another line count keeps scanning
        scanner.handleResult(new Result("Nitrogen\n99.9 %", null, null, BarcodeFormat.QR_CODE));
        mSession.refresh();
        // After a refresh, the two-line payload still leaves the scanner shown.
        assertTrue(mSession.shown() instanceof ScannerFragment);
        // A blank line inside the payload is dropped
        scanner.handleResult(new Result("CAL GAS\nNitrogen\n\n99.9 %\n12/345\n2099/12\n100 %\n2%", null, null, BarcodeFormat.QR_CODE));
        // With the blank line gone, the seven lines are the header, gas, analysed, batch, expiry,
        // nominal and tolerance, and they fill the zero form only.
        mSession.runUntil(() -> mSession.shown() instanceof CalibrateFragment && "Nitrogen".equals(field(R.id.zero_gas_value).getText().toString()));
        assertEquals("99.9 %|12/345|2099/12|100 %|2%", field(R.id.zero_analysed_value).getText() + "|" + field(R.id.zero_batch_value).getText()
                + "|" + field(R.id.zero_exp_date_value).getText() + "|" + field(R.id.zero_nominal_value).getText() + "|" + field(R.id.zero_tolerance_value).getText());

        // The span form opens the scanner; its cancel icon closes it and the old scan is not applied again
        mSession.click(R.id.scan_span_details_layout);
        assertTrue(mSession.shown() instanceof ScannerFragment);
        // Cancelling returns to Calibrate with the span gas still empty, so the earlier zero scan
        // is not applied to it.
        mSession.click(R.id.cancelPreview);
        mSession.runUntil(() -> mSession.shown() instanceof CalibrateFragment);
        assertEquals("", field(R.id.span_gas_value).getText().toString());
    }
}
