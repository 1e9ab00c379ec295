/*
 * Each test starts from ConnectionActivity, created in launch after storage and location
 * permissions are granted and DetectorSession.pinAppStorage has run. open fires a drawer item,
 * checks that the started Intent names the expected activity, and builds that activity from the
 * same Intent. The licences and back-press tests instead read the launcher's own Intent or dialog.
 * The main looper is idled after steps that may post work, so toasts, dialogs and stored values
 * are in place before they are asserted.
 */
package com.brivotec.gasdetectapp.ui.StaticScreens;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.brivotec.gasdetectapp.DetectorSession;
import com.brivotec.gasdetectapp.R;
import com.brivotec.gasdetectapp.ui.ConnectionScreen.ConnectionActivity;
import com.brivotec.gasdetectapp.ui.SettingsScreen.SettingsActivity;
import com.brivotec.gasdetectapp.utility.AppController;
import com.brivotec.gasdetectapp.utility.FileReaderWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The drawer's screens, reached from the launch screen as a person would. */
@RunWith(RobolectricTestRunner.class)
public class DrawerScreensTest {

    private ConnectionActivity mLauncher;

    @Before
    public void launch() {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before setupActivity, so they are already in place when the launcher's onCreate
        // runs.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        DetectorSession.pinAppStorage();
        mLauncher = Robolectric.setupActivity(ConnectionActivity.class);
        // Runs what the launcher posted during setup, so each test starts from a settled screen.
        shadowOf(getMainLooper()).idle();
    }

    /** Picks a drawer item and starts the activity it asks for. */
    private Activity open(int item, Class<? extends Activity> type) {
        ((NavigationView) mLauncher.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // Robolectric records a started activity without creating it. The Intent is handed to
        // buildActivity, so the new activity sees exactly what the drawer sent.
        Intent intent = shadowOf(mLauncher).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume and makes the activity visible, so its views can be
        // read at once.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * values must hold at least seven entries in the order of ids. Extra entries, such as the two
     * result columns of the cases below, are ignored.
     */
    private static void fill(Activity activity, String... values) {
        int[] ids = {R.id.customer_name, R.id.customer_address, R.id.operator_name, R.id.operator_address,
                R.id.default_email, R.id.default_subject, R.id.default_content};
        for (int i = 0; i < ids.length; i++) ((EditText) activity.findViewById(ids[i])).setText(values[i]);
    }

    @Test
    public void settingsCheckEachFieldStoreThemAndTheChosenLogo() {
        AppController.getInstance().getPref().setOperatorName("Ann");
        Activity settings = open(R.id.nav_settings, SettingsActivity.class);
        // The operator name stored before opening appears in the form, so the screen is filled
        // from the preferences.
        assertEquals("Ann", text(settings, R.id.operator_name));

        // The first invalid field, top to bottom, shows its error
        String[][] cases = {
                {"", "Street 1", "Ann", "Road 2", "a@b.com", "S", "B", "customer_name", "invalid_name"},
                {"Plant", "", "Ann", "Road 2", "a@b.com", "S", "B", "customer_address", "invalid_address"},
                {"Plant", "Street 1", "Ann", "Road 2", "a@b", "S", "B", "default_email", "invalid_email_address"},
                {"Plant", "Street 1", "Ann", "Road 2", "a@b.com", " ", "B", "default_subject", "invalid_email_subject"},
                {"Plant", "Street 1", "Ann", "Road 2", "a@b.com", "S", "", "default_content", "invalid_email_body"}};
        // Each case makes one field invalid and keeps the fields above it valid; 'a@b' is refused
        // as an email and a single space is refused as a subject. c[7] and c[8] are resource names
        // turned into ids by getIdentifier, and c[7] also labels the failing case.
        for (String[] c : cases) {
            fill(settings, c);
            settings.findViewById(R.id.bSave).performClick();
            EditText field = settings.findViewById(settings.getResources().getIdentifier(c[7], "id", settings.getPackageName()));
            assertEquals(c[7], settings.getString(settings.getResources().getIdentifier(c[8], "string", settings.getPackageName())),
                    field.getError().toString());
        }

        // A picture chosen in the gallery becomes the logo; an item that is no picture is refused
        settings.findViewById(R.id.bSelectLogo).performClick();
        Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // With invalid image data disallowed, Robolectric's BitmapFactory gives no bitmap for the
        // 'notes' bytes, and the activity answers with the file_failed_open toast.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        Uri text = Uri.parse("content://media/external/file/2");
        shadowOf(settings.getContentResolver()).registerInputStream(text, new ByteArrayInputStream("notes".getBytes()));
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(text));
        assertEquals(settings.getString(R.string.file_failed_open), ShadowToast.getTextOfLatestToast());
        // A 300 x 200 PNG in solid red, so the centre pixel of the saved logo must be red; the
        // saved width must equal logoView's width.
        Bitmap picture = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/1");
        shadowOf(settings.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));

        fill(settings, "Plant", "Street 1", "Bob", "Road 2", "qa@example.com", "Report", "Attached.");
        settings.findViewById(R.id.bSave).performClick();
        // Idled so that work posted by saving has run before the latest dialog and the preferences
        // are read.
        shadowOf(getMainLooper()).idle();
        assertEquals(settings.getString(R.string.settings_saved_message),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // The preferences hold the values saved just now: Bob replaces the Ann set at the start.
        assertEquals("Bob", AppController.getInstance().getPref().getOperatorName());
        assertEquals("qa@example.com", AppController.getInstance().getPref().getDefaultEmail());
        Bitmap logo = FileReaderWriter.getLogoBitmap();
        assertEquals(Color.RED, logo.getPixel(logo.getWidth() / 2, logo.getHeight() / 2));
        assertEquals(settings.findViewById(R.id.logoView).getWidth(), logo.getWidth());
    }

    @Test
    public void aboutShowsTheVersion() {
        Activity about = open(R.id.nav_about, StaticActivity.class);
        // The same StaticActivity serves feedback; here the drawer item makes it show ABOUT and
        // the version text.
        assertEquals("ABOUT", text(about, R.id.title_text));
        assertEquals("Version 1.0", text(about, R.id.app_version));
    }

    @Test
    public void feedbackNeedsSubjectAndBodyThenMailsSupport() {
        Activity feedback = open(R.id.nav_feedback, StaticActivity.class);
        // With both fields empty, only the subject is flagged; the body error appears once a
        // subject is set.
        feedback.findViewById(R.id.bSubmit).performClick();
        assertEquals(feedback.getString(R.string.invalid_email_subject), ((EditText) feedback.findViewById(R.id.subject)).getError().toString());
        shadowOf(getMainLooper()).idle();
        ((EditText) feedback.findViewById(R.id.subject)).setText("Display");
        feedback.findViewById(R.id.bSubmit).performClick();
        assertEquals(feedback.getString(R.string.invalid_email_body), ((EditText) feedback.findViewById(R.id.content)).getError().toString());
        shadowOf(getMainLooper()).idle();
        ((EditText) feedback.findViewById(R.id.content)).setText("The display flickers.");
        feedback.findViewById(R.id.bSubmit).performClick();
        // The started Intent wraps the mail in EXTRA_INTENT, as Intent.createChooser does; the
        // recipient is the help_email string.
        Intent mail = shadowOf(feedback).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(feedback.getString(R.string.help_email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Display", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("The display flickers.", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void licencesCopyTheEulaOnceAndOpenIt() {
        File eula = new File(FileReaderWriter.DATA_DIRECTORY_PATH + FileReaderWriter.EULA_FILE_NAME);
        // Deleted first, so the menu action has to copy the PDF. The later checkEULAFile call must
        // find the file and leave lastModified unchanged, so no second copy is made.
        eula.delete();
        ((NavigationView) mLauncher.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_licenses, 0);
        Intent view = shadowOf(mLauncher).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // A PDF file begins with %PDF, so the copy holds the document itself.
        assertTrue(FileReaderWriter.readFile(eula.getPath()).startsWith("%PDF"));
        long copied = eula.lastModified();
        assertTrue(FileReaderWriter.checkEULAFile(mLauncher));
        assertEquals(copied, eula.lastModified());
    }

    @Test
    public void backOnTheLaunchScreenAsksBeforeLeaving() {
        mLauncher.onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(mLauncher.getString(R.string.exit_app_message), ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        // The negative button leaves the launcher running. A second back press asks again, and its
        // positive button finishes the launcher.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(mLauncher.isFinishing());
        mLauncher.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(mLauncher.isFinishing());
    }
}
