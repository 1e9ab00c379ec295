/*
 * Empty FragmentActivity subclass, extended by the drawer activity.
 */
package com.brivotec.gasdetectapp.ui.base;

import android.support.v4.app.FragmentActivity;

public class BaseFragmentActivity extends FragmentActivity {

}
