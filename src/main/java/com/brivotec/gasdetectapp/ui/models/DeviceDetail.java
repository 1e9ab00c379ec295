/*
 * Label and value for one row; both are set only by the constructor, and there are no setters.
 */
package com.brivotec.gasdetectapp.ui.models;

/**
 * One labelled value of a details list.
 */
public class DeviceDetail {

    private String name;
    private String value;

    public DeviceDetail(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
