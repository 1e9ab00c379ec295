package com.brivotec.gasdetectapp.ui.listeners;

/**
 * Passes the name and MAC address of the BLE device the user picked.
 */
public interface BleSelectedListener {

    void OnSelect(String name, String address);
}
