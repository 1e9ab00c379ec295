/*
 * Lets the user edit customer, operator and default e-mail details plus a logo image. The texts
 * are kept in the AppPreferenceManager taken from AppController, and the image is written through
 * FileReaderWriter. onCreate inflates the layout, binds the views, fills the fields from stored
 * preferences and loads the logo. Picking a new logo goes through the system picker and returns in
 * onActivityResult, which only changes the in-memory logoBitmap. Nothing is stored until
 * savePressed validates every field in a fixed order and then writes the texts and the current
 * logo.
 */
package com.brivotec.gasdetectapp.ui.SettingsScreen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.brivotec.gasdetectapp.R;
import com.brivotec.gasdetectapp.ui.base.BaseActivity;
import com.brivotec.gasdetectapp.utility.AppController;
import com.brivotec.gasdetectapp.utility.AppPreferenceManager;
import com.brivotec.gasdetectapp.utility.FileReaderWriter;
import com.brivotec.gasdetectapp.utility.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class SettingsActivity extends BaseActivity {

    private static final String TAG = SettingsActivity.class.getSimpleName();

    /**
     * Request code passed to startActivityForResult in openGallery; onActivityResult ignores any
     * result whose code differs.
     */
    private static final int RESULT_LOAD_IMG = 50102;
    AppPreferenceManager appPreferenceManager;

    @BindView(R.id.title_text)
    TextView mTitleText;
    @BindView(R.id.back_button_layout)
    RelativeLayout mBackButtonLayout;

    Button bSave, bSelectLogo;
    ImageView logoView;
    EditText customer_name, customer_address, operator_name, operator_address, default_email, default_subject, default_content;

    /**
     * Logo currently shown and written on save. setLogo sets it at start, a picked image replaces
     * it, and it is null if loading the stored or default logo threw.
     */
    private Bitmap logoBitmap = null;

    public SettingsActivity() {
        // The preference manager comes from the AppController singleton when the activity object
        // is constructed, before onCreate runs, so every method below can use it.
        appPreferenceManager = AppController.getInstance().getPref();
    }

    /**
     * Returns false for null and otherwise requires the whole text to match
     * Patterns.EMAIL_ADDRESS, so an empty string or one with surrounding spaces fails.
     */
    public static final boolean isValidEmail(CharSequence target) {
        if (target == null)
            return false;

        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);

        // Binding must follow setContentView because it looks up title_text and back_button_layout
        // in the inflated layout.
        ButterKnife.bind(this);
        // initUiElements assigns the view fields that getStoredData and setLogo write to, so it
        // has to run before them or they would hit null fields.
        initUiElements();
        getStoredData();
        setLogo();
    }

    private void setLogo() {
        try {
            // Prefers the logo saved earlier; when none comes back, the bundled drawable is
            // decoded, shown and handed to saveImageFile.
            logoBitmap = FileReaderWriter.getLogoBitmap();
            if (logoBitmap != null) {
                logoView.setImageBitmap(logoBitmap);
            } else {
                logoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.brivotec_elipse);
                logoView.setImageBitmap(logoBitmap);

                FileReaderWriter.saveImageFile(logoBitmap);
            }
        } catch (Exception e) {
            // Any failure here leaves logoBitmap null and the ImageView showing whatever it
            // already had.
            logoBitmap = null;
        }
    }

    private void getStoredData() {
        // Copies each stored preference into its field unchanged; these are the values savePressed
        // wrote last.
        customer_name.setText(appPreferenceManager.getCustomerName());
        customer_address.setText(appPreferenceManager.getCustomerAddress());
        operator_name.setText(appPreferenceManager.getOperatorName());
        operator_address.setText(appPreferenceManager.getOperatorAddress());
        default_email.setText(appPreferenceManager.getDefaultEmail());
        default_subject.setText(appPreferenceManager.getDefaultEmailSubject());
        default_content.setText(appPreferenceManager.getDefaultEmailContent());
    }

    private void initUiElements() {
        // The title comes from a string resource, upper-cased with the default locale.
        mTitleText.setText(AppController.getInstance().getStringRef().getString(R.string.nav_settings).toUpperCase());

        bSave = (Button) findViewById(R.id.bSave);
        bSelectLogo = (Button) findViewById(R.id.bSelectLogo);
        customer_name = (EditText) findViewById(R.id.customer_name);
        customer_address = (EditText) findViewById(R.id.customer_address);
        operator_name = (EditText) findViewById(R.id.operator_name);
        operator_address = (EditText) findViewById(R.id.operator_address);
        default_email = (EditText) findViewById(R.id.default_email);
        default_subject = (EditText) findViewById(R.id.default_subject);
        default_content = (EditText) findViewById(R.id.default_content);
        logoView = (ImageView) findViewById(R.id.logoView);
    }

    public void selectLogoPressed(View v) {
        openGallery();
    }

    /**
     * The View argument is not used.
     */
    public void savePressed(View v) {
        try {
            // Hides the soft keyboard only when some view holds focus; a failure here is logged
            // and does not stop the save.
            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception e) {
            Logger.error(TAG, e.getLocalizedMessage());
        }

        // Clears an earlier e-mail error before validation, which may set it again.
        default_email.setError(null);
        if (validatedAllFields()) {
            // The stored values are the raw field texts, so leading and trailing spaces are kept
            // even though validation trims them.
            appPreferenceManager.setCustomerName(customer_name.getText().toString());
            appPreferenceManager.setCustomerAddress(customer_address.getText().toString());
            appPreferenceManager.setOperatorName(operator_name.getText().toString());
            appPreferenceManager.setOperatorAddress(operator_address.getText().toString());
            appPreferenceManager.setDefaultEmail(default_email.getText().toString());
            appPreferenceManager.setDefaultEmailSubject(default_subject.getText().toString());
            appPreferenceManager.setDefaultEmailContent(default_content.getText().toString());

            // Writes the current logoBitmap, which is either the one loaded at start or the last
            // picked image.
            FileReaderWriter.saveImageFile(logoBitmap);

            showAlertDialog(AppController.getInstance().getStringRef().getString(R.string.success), AppController.getInstance().getStringRef().getString(R.string.settings_saved_message));
        }
    }

    /**
     * Checks the fields top to bottom, stops at the first failure and marks only that field. For
     * example, a customer name of three spaces trims to empty, gets the invalid_name error, and
     * the remaining fields are not checked. The e-mail field is tested untrimmed with isValidEmail
     * instead of an emptiness check.
     */
    private boolean validatedAllFields() {
        if (customer_name.getText().toString().trim().equals("")) {
            customer_name.setError(AppController.getInstance().getStringRef().getString(R.string.invalid_name));
            return false;
        } else if (customer_address.getText().toString().trim().equals("")) {
            customer_address.setError(AppController.getInstance().getStringRef().getString(R.string.invalid_address));
            return false;
        } else if (operator_name.getText().toString().trim().equals("")) {
            operator_name.setError(AppController.getInstance().getStringRef().getString(R.string.invalid_name));
            return false;
        } else if (operator_address.getText().toString().trim().equals("")) {
            operator_address.setError(AppController.getInstance().getStringRef().getString(R.string.invalid_address));
            return false;
        } else if (!isValidEmail(default_email.getText().toString())) {
            default_email.setError(AppController.getInstance().getStringRef().getString(R.string.invalid_email_address));
            return false;
        } else if (default_subject.getText().toString().trim().equals("")) {
            default_subject.setError(AppController.getInstance().getStringRef().getString(R.string.invalid_email_subject));
            return false;
        } else if (default_content.getText().toString().trim().equals("")) {
            default_content.setError(AppController.getInstance().getStringRef().getString(R.string.invalid_email_body));
            return false;
        }
        return true;
    }

    @OnClick(R.id.back_button_layout)
    void goBack() {
        onBackPressed();
    }

    private void openGallery() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, RESULT_LOAD_IMG);
    }

    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        // A cancelled pick or a result for another request code is ignored, leaving the current
        // logo in place.
        if (reqCode == RESULT_LOAD_IMG && resultCode == Activity.RESULT_OK) {
            try {
                final Uri imageUri = data.getData();

                Logger.debug("URI", imageUri.toString());

                final InputStream imageStream = getContentResolver().openInputStream(imageUri);

                // Decode at half resolution, then scale to the logo view's size
                BitmapFactory.Options options = new BitmapFactory.Options();
                // inSampleSize 2 halves each dimension while decoding, so a 2000x1000 photo is
                // decoded at 1000x500 before scaling.
                options.inSampleSize = 2;

                Bitmap myBitmap = BitmapFactory.decodeStream(imageStream, null, options);
                imageStream.close();
                // An item that is no picture decodes to null and leaves the current logo in place
                if (myBitmap == null) {
                    Toast.makeText(SettingsActivity.this, AppController.getInstance().getStringRef().getString(R.string.file_failed_open), Toast.LENGTH_LONG).show();
                    return;
                }
                // The bitmap is stretched to the logo view's current width and height without
                // keeping its aspect ratio; filter false skips smoothing.
                myBitmap = Bitmap.createScaledBitmap(myBitmap, logoView.getWidth(), logoView.getHeight(), false);

                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // The scaled bitmap is encoded as PNG, which is lossless so the quality value has
                // no effect, and decoded again; the decoded copy becomes logoBitmap.
                myBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                logoBitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(out.toByteArray()));

                logoView.setImageBitmap(logoBitmap);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Toast.makeText(SettingsActivity.this, AppController.getInstance().getStringRef().getString(R.string.file_not_found), Toast.LENGTH_LONG).show();
            } catch (IOException e) {
                Logger.error(TAG, e.getLocalizedMessage());
            }
        }
    }

    /**
     * Shows a dialog with one OK button whose listener does nothing; AlertDialog closes itself
     * when the button is clicked.
     */
    private void showAlertDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);

        builder.setPositiveButton(AppController.getInstance().getStringRef().getString(R.string.ok_string), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }
}
