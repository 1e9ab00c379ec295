/*
 * Maps the Modbus parity setting 0, 1 or 2 to none, odd or even with a localized label; getType
 * treats any other id as none.
 */
package com.brivotec.gasdetectapp.modbus;

import com.brivotec.gasdetectapp.R;
import com.brivotec.gasdetectapp.utility.AppController;

public enum Parity {

    /**
     * Labels come from AppController's string resources once, when the enum class initializes, so
     * AppController must be ready by first use.
     */
    NONE(0, AppController.getInstance().getStringRef().getString(R.string.none_text)),
    ODD(1,AppController.getInstance().getStringRef().getString(R.string.odd_text)),
    EVEN(2,AppController.getInstance().getStringRef().getString(R.string.even_text));

    Parity(int id, String code) {
        this.id = id;
        this.code = code;
    }

    int id;
    String code;

    public static Parity getType(int id) {
        switch (id) {
            case 1:
                return ODD;
            case 2:
                return EVEN;
            default:
                return NONE;
        }
    }

    public int getId() {
        return id;
    }

    public String getCode() {
        return code;
    }
}
