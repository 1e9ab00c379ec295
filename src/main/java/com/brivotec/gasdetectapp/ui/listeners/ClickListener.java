package com.brivotec.gasdetectapp.ui.listeners;

/**
 * A tap on a list row.
 */
public interface ClickListener {

    void OnClick();
}
