/*
 * Converts the Log model to and from JSON with Gson. Both directions log any exception through
 * Logger and return null instead of throwing.
 */
package com.brivotec.gasdetectapp.utility;

import com.brivotec.gasdetectapp.ui.models.Log;
import com.google.gson.Gson;

public class LogParser {
    private static final String TAG = "LogParser";

    /**
     * Returns null when the input is null or Gson cannot parse it into a Log.
     */
    public static Log getLog(String LogString) {
        Log log =null;
        if ( LogString!=null){
            Gson gson = new Gson();
            try {
                log = gson.fromJson(LogString, Log.class);
            }
            catch (Exception e){
                Logger.error(TAG, e.getLocalizedMessage());
            }
        }
        return log;
    }

    /**
     * Returns null if Gson throws while serializing.
     */
    public static String getLogString(Log log) {
        Gson gson = new Gson();
        String logStr = null;
        try {
            logStr = gson.toJson(log);
        }
        catch (Exception e){
            Logger.error(TAG, e.getLocalizedMessage());
        }
        return logStr;
    }
}
