package com.brivotec.gasdetectapp.ui.listeners;

/**
 * Asks the host to prompt for the unlock code of the detector's parameters.
 */
public interface UnlockListener {

    void showUnlockDialog();
}
