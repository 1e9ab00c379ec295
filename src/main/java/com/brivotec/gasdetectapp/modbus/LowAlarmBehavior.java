/*
 * Maps a low-alarm field value to a direction flag and a localized label: 0 selects the
 * above-level constant with flag false, and any other value selects the below-level one with flag
 * true.
 */
package com.brivotec.gasdetectapp.modbus;

import com.brivotec.gasdetectapp.R;
import com.brivotec.gasdetectapp.utility.AppController;

public enum LowAlarmBehavior {

    /**
     * Labels are fetched from AppController when the enum is first used, so it must be available
     * by then; they stay fixed afterwards.
     */
    ABOVE_ALARM_LEVEL(false, AppController.getInstance().getStringRef().getString(R.string.low_alarm_above)),
    BELOW_ALARM_LEVEL(true, AppController.getInstance().getStringRef().getString(R.string.low_alarm_below));

    boolean flag;
    String code;
    LowAlarmBehavior(boolean flag, String code) {
        this.flag = flag;
        this.code = code;
    }

    public boolean getFlag() {
        return flag;
    }

    public String getCode() {
        return code;
    }

    public static LowAlarmBehavior getType(int field) {
        if (field == 0) {
            return ABOVE_ALARM_LEVEL;
        } else {
            return BELOW_ALARM_LEVEL;
        }
    }
}
