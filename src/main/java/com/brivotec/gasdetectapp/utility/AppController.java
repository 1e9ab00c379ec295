package com.brivotec.gasdetectapp.utility;

import android.app.Application;

import com.brivotec.gasdetectapp.modbus.Faults;

import java.util.Arrays;

/**
 * AppController class which handles application level functionalities and
 * methods.
 */

public class AppController extends Application {
    public static final String TAG = "AppController";

    /**
     * declared private instance for getting instance in activities
     */
    private static AppController mInstance;
    private static String[] calGasDetails;

    private static AppPreferenceManager mPref;
    private static StringValuesRef mStringValuesRef;

    /**
     * Method for getting instance of AppController class to access instance
     * functionalities.
     *
     * @return : Instance of AppController class
     */
    public static synchronized AppController getInstance() {
        return mInstance;
    }

    /**
     * Returns the stored array itself, so a caller that changes an element changes the shared
     * state; null until set or after nullifyCalGasDetails.
     */
    public static String[] getCalGasDetails() {
        return calGasDetails;
    }
    public static void setCalGasDetails(String[] details) {
        // Stores a copy so later changes to the caller's array do not leak in; a null argument
        // leaves the previous value in place rather than clearing it.
        if(details!=null) AppController.calGasDetails = Arrays.copyOfRange(details, 0, details.length);
    }

    public static void nullifyCalGasDetails() {
        AppController.calGasDetails = null;
    }

    /**
     * On Application create method for initialize values.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Set before Faults is initialised so getInstance() is non-null for anything that runs
        // from here on.
        mInstance = this;
        Faults.getInstance(this);
    }

    public AppPreferenceManager getPref() {
        // Lazily created and held in a static field, so every AppController call shares one
        // manager.
        if(mPref == null) {
            mPref = new AppPreferenceManager(this);
        }
        return mPref;
    }

    public StringValuesRef getStringRef() {
        if(mStringValuesRef == null) {
            mStringValuesRef = StringValuesRef.getInstance(this);
        }
        return mStringValuesRef;
    }
}
