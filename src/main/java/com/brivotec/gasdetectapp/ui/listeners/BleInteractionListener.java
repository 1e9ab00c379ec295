/*
 * Commands that fragments send to their host activity without knowing its class: reads of device
 * data, on/off switches for outputs and alarm behaviour, numeric settings such as alarm levels and
 * the Modbus address, and UI helpers such as showToast, showDialog and goToMainScreen. A boolean
 * parameter switches its feature on when true; what each int means is up to the implementing
 * activity.
 */
package com.brivotec.gasdetectapp.ui.listeners;

/**
 * Requests the fragments make of the activity that holds the BLE session: each call queues the
 * matching Modbus frame for the detector.
 */
public interface BleInteractionListener {

    void getSystemData();

    void goToMainScreen();

    void acknowledgeErrorFault();

    void resetDevice();

    void setOutputTestEnabled(boolean enable);

    void setBuzzer(boolean enable);

    void setOffline(boolean enable);

    void setRelay1(boolean enable);

    void setRelay2(boolean enable);

    void setRelay3(boolean enable);

    void setGreenLed(boolean enable);

    void setRedLed(boolean enable);

    void setAnalogOutputState(int state);

    void setAnalogOutputValue(int value);

    void showToast(String message);

    void factoryReset();

    void setAliasText(String text);

    void setUnlockCode(int unlockCode);

    void setBlePasscode(int blePasscode);

    void setHighAlarm(int alarmVal);

    void setLowAlarm(int alarmVal);

    void setAlarmLatching(boolean enable);

    void setModbusAddress(int address);

    /**
     * Takes a flag, not a rate: true selects 19200 baud.
     */
    void setBaudRate(boolean isBaudRate19200);

    void setStopBit(int stopBit);

    void setParity(int parity);

    void setEnableTermination(boolean enable);

    void setAlarmDelay(int val);

    void setAnalogOutputRange(int val);

    void setEnableBuzzer(boolean enable);

    void setEnableFailsafe(boolean enable);

    void setAnalogOutputZeroAdjust(int value);

    void setAnalogOutputSpanAdjust(int value);

    void setCalGasValue(int val);

    void enableZeroTest(boolean enable);

    void enableSpanTest(boolean enable);

    void clearLastFault();

    void getPostCalData(int state);

    void showDialog(String title, String message);
}
