/*
 * Empty AppCompatActivity subclass that activities can extend for shared behaviour.
 */
package com.brivotec.gasdetectapp.ui.base;

import android.support.v7.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {

}
