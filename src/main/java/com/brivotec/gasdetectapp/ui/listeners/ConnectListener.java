package com.brivotec.gasdetectapp.ui.listeners;

/**
 * Connect and disconnect actions of the device search screen.
 */
public interface ConnectListener {

    void OnConnectClick();

    void OnDisconnectClick();
}
