/*
 * Lazily created singleton that looks up string resources through the Context captured on the
 * first getInstance call.
 */
package com.brivotec.gasdetectapp.utility;

import android.content.Context;

public class StringValuesRef {

    private static StringValuesRef mStringValuesRef;
    private static Context mContext;

    private StringValuesRef() {
    }

    /**
     * Only the first caller's context is stored; contexts passed on later calls are ignored.
     */
    public static StringValuesRef getInstance(Context context) {
        if (mStringValuesRef == null) {
            mContext = context;
            mStringValuesRef = new StringValuesRef();
        }
        return mStringValuesRef;
    }

    /**
     * Any lookup failure, such as an unknown id, yields "" instead of an exception.
     */
    public String getString(int resourceId) {
        String str = "";
        try {
            str = mContext.getString(resourceId);
        } catch (Exception e) {
            // unknown resource id: fall back to an empty string
        }
        return str;
    }
}
