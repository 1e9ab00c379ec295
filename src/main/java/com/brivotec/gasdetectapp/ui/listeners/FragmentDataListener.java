package com.brivotec.gasdetectapp.ui.listeners;

/**
 * Fragments registered with MainActivity get the session's events through this interface.
 */
public interface FragmentDataListener {

    void showPasswordDialog();

    void errorWhileWrite();

    void calibrationData();

    void updateView();

    void updateConnectionStatus(String connectionStatus);
}
