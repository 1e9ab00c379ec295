/*
 * Maps a numeric analog output range setting to one of five labelled ranges and back, through
 * getType and getId.
 */
package com.brivotec.gasdetectapp.modbus;

public enum AnalogOutput {

    ZERO(0, "1-5V"),
    ONE(1, "0-5V"),
    TWO(2, "0-10V"),
    THREE(3, "4-20mA"),
    FOUR(4, "2-10V");

    AnalogOutput(int id, String code) {
        this.id = id;
        this.code = code;
    }

    int id;
    String code;

    /**
     * Ids 1 to 4 select their own constant; 0 and any other value fall back to ZERO, so getType(9)
     * yields the 1-5V range.
     */
    public static AnalogOutput getType(int id) {
        switch (id) {
            case 1:
                return ONE;
            case 2:
                return TWO;
            case 3:
                return THREE;
            case 4:
                return FOUR;
            default:
                return ZERO;
        }
    }

    public int getId() {
        return id;
    }

    public String getCode() {
        return code;
    }
}
