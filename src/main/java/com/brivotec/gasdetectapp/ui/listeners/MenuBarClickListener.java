package com.brivotec.gasdetectapp.ui.listeners;

/**
 * The menu icon of a screen asks its host to open the drawer.
 */
public interface MenuBarClickListener {

    void OnMenuClick();
}
