/*
 * Robolectric tests of the calibration-log screens and the file helpers behind them. Before each
 * test, storage permissions are granted, app storage is pinned, and the log folder is emptied.
 * Three calibration records for two detector UIDs are then written, plus one unrelated file. The
 * tests open the logs tab or the view-logs StaticActivity (SCREEN_ID 4), read row titles from the
 * RecyclerView, and touch rows to select or open them. They check deletion, PDF report generation,
 * the mail intent and the HTML report text. Report work finishes on later looper turns, so most
 * checks come after an idle or a runLooperUntil wait.
 */
package com.brivotec.gasdetectapp.ui.MainScreen.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brivotec.gasdetectapp.DetectorSession;
import com.brivotec.gasdetectapp.R;
import com.brivotec.gasdetectapp.ui.StaticScreens.StaticActivity;
import com.brivotec.gasdetectapp.utility.AppController;
import com.brivotec.gasdetectapp.utility.FileReaderWriter;
import com.brivotec.gasdetectapp.utility.HTMLContentGenerator;
import com.brivotec.gasdetectapp.utility.LogParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LogsFragmentTest {

    private DetectorSession mSession;

    /** A calibration record as the calibration job writes it. */
    static void record(String type, String uid, long millis) {
        // Saved under type_uid_millis, which later appears on disk with a .json suffix. Span
        // records carry CO and a span resistance; zero records carry Nitrogen and no resistance.
        FileReaderWriter.saveToFile(type + "_" + uid + "_" + millis, "{\"status\":\"pass\",\"timestamp\":\"" + millis
                + "\",\"operator_name\":\"Ann\",\"calibration_type\":\"" + type + "\",\"device_uid\":\"" + uid
                + "\",\"cal_gas_type\":\"" + ("span".equals(type) ? "CO" : "Nitrogen") + "\",\"cal_gas_batch\":\"12/345\""
                + ("span".equals(type) ? ",\"sensor_resistance_span\":\"15000\"" : "") + "}");
    }

    @Before
    public void records() {
        // Permissions and storage are set up before the folder is emptied, so each test starts
        // with exactly four files, the count that fileListingAndDeletion checks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE);
        DetectorSession.pinAppStorage();
        FileReaderWriter.deleteAllFiles();
        // The timestamps give a newest-first order of zero A1B2C3D4 (…300000), then span FFFF0000
        // (…200000), then span A1B2C3D4 (…000000).
        record("span", "A1B2C3D4", 1000000000000L);
        record("zero", "A1B2C3D4", 1000000300000L);
        record("span", "FFFF0000", 1000000200000L);
        // A file that is not a calibration record: getFileList counts it, but no screen lists it
        // as a row.
        FileReaderWriter.saveToFile("readme", "{}");
    }

    @After
    public void close() {
        if (mSession != null) mSession.close();
    }

    private static RecyclerView list(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.logs_list);
        // The list is measured and laid out at 1000 by 2000 px so that its rows have view holders
        // and real positions to touch.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    private static List<String> titles(Activity activity) {
        RecyclerView list = list(activity);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            titles.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.title_text)).getText().toString());
        }
        return titles;
    }

    /** Touches a row as a finger would: a tap, or a press held past the long-press time. */
    private static void touch(Activity activity, int position, boolean hold) {
        RecyclerView list = list(activity);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // The touch lands 10 px inside the row's top-left corner, in the list's coordinates.
        float x = row.getLeft() + 10, y = row.getTop() + 10;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advancing the looper clock by 1000 ms passes the long-press timeout, so the later UP
        // ends a long press instead of a tap.
        if (hold) shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        list.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // Idles the looper so that the click or long-click work posted on UP runs before the
        // caller checks anything.
        shadowOf(getMainLooper()).idle();
    }

    private static int background(Activity activity, int position) {
        // The cast expects each row background to be a plain colour, and selection is read through
        // that colour.
        return ((ColorDrawable) list(activity).findViewHolderForAdapterPosition(position).itemView.getBackground()).getColor();
    }

    @Test
    public void theLogsTabListsTheDetectorsRecordsNewestFirstAndDeletesTheSelected() {
        mSession = DetectorSession.home();
        // The tab lists only this detector's records, for UID A1B2C3D4, newest first.
        mSession.activity.display(R.id.action_view_logs);
        shadowOf(getMainLooper()).idle();
        assertEquals(Arrays.asList("Zero : A1B2C3D4", "Span : A1B2C3D4"), titles(mSession.activity));
        // Drawer -> View logs lists every record; back on the tab, a reload still lists this detector's only
        ((NavigationView) mSession.activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_view_logs, 0);
        // The started StaticActivity is run through to destroy, as leaving it would.
        Robolectric.buildActivity(StaticActivity.class, shadowOf(mSession.activity).getNextStartedActivity()).setup().pause().stop().destroy();

        // A long press selects row 1, shown by its light grey background. The tap that follows
        // also selects row 0, and with two rows selected the mail icon refuses.
        touch(mSession.activity, 1, true);
        assertEquals(ContextCompat.getColor(mSession.activity, R.color.lightgray), background(mSession.activity, 1));
        touch(mSession.activity, 0, false);
        mSession.click(R.id.mail_icon);
        assertEquals(mSession.activity.getString(R.string.select_file_invalid), ShadowToast.getTextOfLatestToast());
        // A second tap on row 0 deselects it, leaving only row 1, the older span record, selected.
        touch(mSession.activity, 0, false);

        mSession.click(R.id.clear_logs);
        AlertDialog ask = mSession.dialog();
        // The confirmation names a count of one file.
        assertEquals(mSession.activity.getString(R.string.delete_selected_files, 1), ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(new File(FileReaderWriter.getFullLogPath("span_A1B2C3D4_1000000000000.json")).exists());
        assertTrue(new File(FileReaderWriter.getFullLogPath("zero_A1B2C3D4_1000000300000.json")).exists());
        assertEquals(Arrays.asList("Zero : A1B2C3D4"), titles(mSession.activity));

        // With nothing left selected, the mail icon asks for a selection.
        mSession.click(R.id.mail_icon);
        assertEquals(mSession.activity.getString(R.string.select_file), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void viewLogsListsEveryRecordAndATapOpensItsPdfReport() {
        // SCREEN_ID 4 opens the view-logs screen, which lists the records of every UID.
        StaticActivity activity = Robolectric.buildActivity(StaticActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StaticActivity.class).putExtra("SCREEN_ID", 4)).setup().get();
        shadowOf(getMainLooper()).idle();
        assertEquals(Arrays.asList("Zero : A1B2C3D4", "Span : FFFF0000", "Span : A1B2C3D4"), titles(activity));

        // Tapping the oldest record starts a PDF report. The loop advances the looper 200 ms at a
        // time until an ACTION_VIEW intent is recorded.
        touch(activity, 2, false);
        DetectorSession.runLooperUntil(() -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
            Intent next = shadowOf(activity).peekNextStartedActivity();
            return next != null && Intent.ACTION_VIEW.equals(next.getAction());
        });
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/pdf", view.getType());
        // The PDF is handed over as a content URI, not a file path.
        assertEquals("content", view.getData().getScheme());
        File[] reports = new File(FileReaderWriter.REPORTS_DIRECTORY_PATH).listFiles();
        assertEquals(1, reports.length);
        assertTrue(reports[0].getName().matches("report-\\d{12}\\.pdf"));
        String pdf = FileReaderWriter.readFile(reports[0].getPath());
        // The PDF is read as text to find its header and the fields taken from the span record.
        assertTrue(pdf.startsWith("%PDF") && pdf.contains("Gas: CO") && pdf.contains("Resistance at span: 15000"));

        // Without a PDF viewer
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        FileReaderWriter.openFile(activity, reports[0]);
        assertEquals(activity.getString(R.string.no_pdf_viewer), ShadowToast.getTextOfLatestToast());

        // A record left empty by a cut-off save cannot be opened, and the list stays usable
        FileReaderWriter.saveToFile("zero_A1B2C3D4_1000000400000", "");
        StaticActivity again = Robolectric.buildActivity(StaticActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StaticActivity.class).putExtra("SCREEN_ID", 4)).setup().get();
        shadowOf(getMainLooper()).idle();
        touch(again, 0, false);
        assertEquals(activity.getString(R.string.file_failed_open), ShadowToast.getTextOfLatestToast());
        // After the failure, no fragment tagged "view" has been added.
        assertNull(again.getSupportFragmentManager().findFragmentByTag("view"));
    }

    @Test
    public void theMailIconSendsTheSelectedRecordsReport() {
        // The default subject and body are stored before the screen is built, and the mail intent
        // picks them up.
        AppController.getInstance().getPref().setDefaultEmailSubject("Calibration report");
        AppController.getInstance().getPref().setDefaultEmailContent("Please find the report attached.");
        StaticActivity activity = Robolectric.buildActivity(StaticActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StaticActivity.class).putExtra("SCREEN_ID", 4)).setup().get();
        shadowOf(getMainLooper()).idle();
        // A long press selects row 0, the newest record.
        touch(activity, 0, true);
        activity.findViewById(R.id.mail_icon).performClick();
        shadowOf(getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText email = dialog.findViewById(R.id.email1);
        email.setText("not-an-address");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A malformed address sets an error on the field and leaves the dialog open.
        assertEquals(activity.getString(R.string.invalid_email_address), email.getError().toString());
        // Sent while the report is still being written, then cancelled: nothing is mailed
        email.setText("qa@example.com");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // 2000 ms is well past the report work, so the absence of a started activity shows that
        // the cancel took effect.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertNull(shadowOf(activity).peekNextStartedActivity());

        touch(activity, 0, true);
        activity.findViewById(R.id.mail_icon).performClick();
        shadowOf(getMainLooper()).idle();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.email1)).setText("qa@example.com");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The recorded start is a chooser that wraps the mail intent in EXTRA_INTENT.
        DetectorSession.runLooperUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // The mail waits for the whole report
        File[] reports = new File(FileReaderWriter.REPORTS_DIRECTORY_PATH).listFiles();
        assertTrue(FileReaderWriter.readFile(reports[0].getPath()).startsWith("%PDF"));
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertEquals("qa@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Calibration report", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Please find the report attached.", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertNotNull(mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0));
    }

    @Test
    public void reportSectionsFollowTheRecord() {
        // The HTML is built straight from parsed records, without any screen.
        String span = new HTMLContentGenerator(RuntimeEnvironment.getApplication(), LogParser.getLog(
                FileReaderWriter.readFile(FileReaderWriter.getFullLogPath("span_A1B2C3D4_1000000000000.json")))).getGeneratedContent();
        String zero = new HTMLContentGenerator(RuntimeEnvironment.getApplication(), LogParser.getLog(
                "{\"status\":\"fail\",\"timestamp\":\"x\",\"customer_name\":\"Plant <2>\",\"cal_gas_type\":\"Nitrogen\"}")).getGeneratedContent();
        assertTrue(span.contains("<h1>PASS</h1>") && span.contains("Resistance at span: 15000") && span.contains("Operator: Ann"));
        // The span record has no customer name and no customer-details block; the zero record has
        // both.
        assertFalse(span.contains("id=\"wrapperCustomerDetails\""));
        assertTrue(zero.contains("<h1>FAIL</h1>") && zero.contains("Gas: Nitrogen") && zero.contains("id=\"wrapperCustomerDetails\""));
        // The literal text "Plant <2>" does not appear, and the non-numeric timestamp produces no
        // Date line.
        assertFalse(zero.contains("Resistance at span") || zero.contains("Plant <2>") || zero.contains("Date:"));
    }

    @Test
    public void fileListingAndDeletion() {
        List<String> names = Arrays.asList(FileReaderWriter.getFileList());
        // Three records and the readme file.
        assertEquals(4, names.size());
        assertTrue(names.contains("readme.json"));
        // Deleting a list that includes a missing name still removes the file that exists.
        FileReaderWriter.deleteFiles(new String[]{"readme.json", "missing.json"});
        assertEquals(3, FileReaderWriter.getFileList().length);
        // deleteFile returns false for a file that does not exist.
        assertFalse(FileReaderWriter.deleteFile(FileReaderWriter.getFullLogPath("missing.json")));
        // deleteAllFiles returns true and leaves the folder empty.
        assertTrue(FileReaderWriter.deleteAllFiles());
        assertEquals(0, FileReaderWriter.getFileList().length);
    }
}
