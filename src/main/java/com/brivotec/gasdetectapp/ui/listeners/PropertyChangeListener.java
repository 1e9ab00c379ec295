package com.brivotec.gasdetectapp.ui.listeners;

/**
 * Checks and applies a value entered or picked in a settings dialog; viewId names the setting.
 */
public interface PropertyChangeListener {

    boolean isValidText(int viewId, String input);

    void processText(int viewId, String input, boolean isNumberInput);

    void processSelectedOption(int viewId, int index);
}
