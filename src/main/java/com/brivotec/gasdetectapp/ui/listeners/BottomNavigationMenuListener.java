package com.brivotec.gasdetectapp.ui.listeners;

/**
 * Lets a fragment show or hide the bottom bar and mark its own tab.
 */
public interface BottomNavigationMenuListener {

    void show(boolean display);

    void selected(int itemId);
}
