/*
 * Keeps small user settings in one private SharedPreferences file: four permission flags, and text
 * fields for operator, customer and default email details. Each value has a getter that reads with
 * a fixed default (false for flags, the empty string for text). Each value also has a setter that
 * writes through one editor created in the constructor and commits at once. AppController.getPref
 * builds a single instance lazily and keeps it in a static field, so every caller going through it
 * shares the same editor.
 */
package com.brivotec.gasdetectapp.utility;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Application Preference Manager class for manage application level persistence
 * data.
 */

public class AppPreferenceManager {

    /**
     * Initialize the application preference file name.
     */
    private static final String PREF_NAME = "GasDetectApp";

    /**
     * Creates and Initialize the application preference keys.
     */
    private static final String  KEY_LOCATION_PERMISSION= "isLocationAccessable";

    /**
     * Instance field, unlike the static keys; the constructor reads it once to open the file.
     */
    int PRIVATE_MODE = Context.MODE_PRIVATE;

    private static final String  KEY_WRITE_STORAGE_PERMISSION= "isWriteStorageAccessable";
    private static final String  KEY_READ_STORAGE_PERMISSION= "isReadStorageAccessable";
    private static final String  KEY_CAMERA_PERMISSION= "isCameraAccessable";

    /**
     * These keys are public, unlike the private permission keys above, so other classes can name
     * these entries directly.
     */
    public static final String KEY_OPERATOR_NAME = "operatorName";
    public static final String KEY_OPERATOR_ADDRESS = "operatorAddress";
    public static final String KEY_CUSTOMER_NAME = "customerName";
    public static final String KEY_CUSTOMER_ADDRESS = "customerAddress";

    public static final String KEY_DEFAULT_EMAIL = "defaultEmail";
    public static final String KEY_DEFAULT_SUBJECT = "defaultSubject";
    public static final String KEY_DEFAULT_CONTENT = "defaultContent";

    /**
     * Default key value defined false as default
     */
    private static final boolean DEFAULT_VALUE = false;

    /**
     * Variable defined for the application context.
     */
    Context mContext;

    /**
     * Variable declared for shared preference for app level storing data.
     */
    SharedPreferences mPref;
    /**
     * Variable declared for the shared preference editor.
     */
    SharedPreferences.Editor mEditor;

    /**
     * AppPreferenceManager Constructor for initializing the
     * required variables.
     *
     * @param context
     *            : Application Context
     */
    public AppPreferenceManager(Context context) {
        this.mContext = context;
        // Private mode makes the preference file readable only by this app.
        mPref = this.mContext.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        // One editor is kept for the object's lifetime; every setter puts a single value and
        // commits it, so no writes are left pending between calls.
        mEditor = mPref.edit();
    }



    /**
     * Returns false until setKeyLocationPermission(true) has been committed.
     */
    public boolean isLocationPermissionAvailable() {
        return mPref.getBoolean(KEY_LOCATION_PERMISSION,DEFAULT_VALUE);
    }
    public void setKeyLocationPermission(boolean toCheck) {
        mEditor.putBoolean(KEY_LOCATION_PERMISSION, toCheck);
                // commit() writes synchronously on the calling thread; its boolean result is not
                // checked.
                mEditor.commit();
    }

    public boolean isStorageWritePermissionAvailable() {
        return mPref.getBoolean(KEY_WRITE_STORAGE_PERMISSION,DEFAULT_VALUE);
    }
    /**
     * Writes the read-storage key, the one isStorageReadPermissionAvailable reads; the
     * write-storage setter follows below.
     */
    public void setKeyStorageReadPermission(boolean toCheck) {
        mEditor.putBoolean(KEY_READ_STORAGE_PERMISSION, toCheck);
                mEditor.commit();
    }

    public boolean isStorageReadPermissionAvailable() {
        return mPref.getBoolean(KEY_READ_STORAGE_PERMISSION,DEFAULT_VALUE);
    }
    /**
     * Writes the key read by isStorageWritePermissionAvailable.
     */
    public void setKeyStorageWritePermission(boolean toCheck) {
        mEditor.putBoolean(KEY_WRITE_STORAGE_PERMISSION, toCheck);
                mEditor.commit();
    }

    public boolean isCameraPermission() {
        return mPref.getBoolean(KEY_CAMERA_PERMISSION,DEFAULT_VALUE);
    }
    public void setKeyCameraPermission(boolean toCheck) {
        mEditor.putBoolean(KEY_CAMERA_PERMISSION, toCheck);
                mEditor.commit();
    }

    public String getOperatorName() {
        // Gives the empty string when the key has never been stored.
        return mPref.getString(KEY_OPERATOR_NAME,"");
    }
    public void setOperatorName(String name) {
        // Under SharedPreferences rules, passing null removes the key, and the getter then returns
        // the empty string again; the other string setters behave the same way.
        mEditor.putString(KEY_OPERATOR_NAME, name);
                mEditor.commit();
    }

    public String getOperatorAddress() {
        return mPref.getString(KEY_OPERATOR_ADDRESS,"");
    }
    public void setOperatorAddress(String address) {
        mEditor.putString(KEY_OPERATOR_ADDRESS, address);
                mEditor.commit();
    }

    public String getCustomerName() {
        return mPref.getString(KEY_CUSTOMER_NAME,"");
    }
    public void setCustomerName(String custName) {
        mEditor.putString(KEY_CUSTOMER_NAME, custName);
                mEditor.commit();
    }

    public String getCustomerAddress() {
        return mPref.getString(KEY_CUSTOMER_ADDRESS,"");
    }
    public void setCustomerAddress(String custAddress) {
        mEditor.putString(KEY_CUSTOMER_ADDRESS, custAddress);
                mEditor.commit();
    }

    /**
     * The email subject and body getters below use the same empty-string default.
     */
    public String getDefaultEmail() {
        return mPref.getString(KEY_DEFAULT_EMAIL,"");
    }
    public void setDefaultEmail(String email) {
        mEditor.putString(KEY_DEFAULT_EMAIL, email);
                mEditor.commit();
    }

    public String getDefaultEmailSubject() {
        return mPref.getString(KEY_DEFAULT_SUBJECT,"");
    }
    public void setDefaultEmailSubject(String subject) {
        mEditor.putString(KEY_DEFAULT_SUBJECT, subject);
                mEditor.commit();
    }

    public String getDefaultEmailContent() {
        return mPref.getString(KEY_DEFAULT_CONTENT,"");
    }
    public void setDefaultEmailContent(String content) {
        mEditor.putString(KEY_DEFAULT_CONTENT, content);
                mEditor.commit();
    }


}
