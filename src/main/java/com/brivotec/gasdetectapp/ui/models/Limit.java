/*
 * Holds an integer low/high pair with a unit and renders them as text; nothing checks that low is
 * at most high.
 */
package com.brivotec.gasdetectapp.ui.models;

public class Limit {

    private int low = 0;
    private int high = 0;
    private String unit = "";

    public Limit(int low, int high, String unit) {
        this.low = low;
        this.high = high;
        this.unit = unit;
    }

    public int getLow() {
        return low;
    }

    public String getLowWithUnit() {
        return low + unit;
    }

    public void setLow(int low) {
        this.low = low;
    }

    public int getHigh() {
        return high;
    }

    public String getHighWithUnit() {
        return high + unit;
    }

    public void setHigh(int high) {
        this.high = high;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    /**
     * Low 10, high 50 and unit "ppm" give "10 - 50 ppm"; the WithUnit getters add no space, so the
     * same low gives "10ppm".
     */
    public String getRange() {
        return low + " - " + high + " " + unit;
    }
}
