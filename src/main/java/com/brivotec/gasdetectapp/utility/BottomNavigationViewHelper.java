/*
 * Lays out a bottom navigation bar's items without shifting and with labels always visible. It
 * reaches the support library's private mShiftingMode field on the bar's first child by
 * reflection. If the field is absent or inaccessible, the error is logged and the item labels are
 * left unchanged.
 */
package com.brivotec.gasdetectapp.utility;

import android.support.design.bottomnavigation.LabelVisibilityMode;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;

import java.lang.reflect.Field;

public class BottomNavigationViewHelper {


    private static final String TAG = BottomNavigationViewHelper.class.getSimpleName();

    public static void disableShiftMode(BottomNavigationView view) {
        // The menu view must be the first child; any other child type fails this cast with a
        // ClassCastException, which is not caught here.
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) view.getChildAt(0);
        try {
            Field shiftingMode = menuView.getClass().getDeclaredField("mShiftingMode");
            shiftingMode.setAccessible(true);
            shiftingMode.setBoolean(menuView, false);
            shiftingMode.setAccessible(false);
            for (int i = 0; i < menuView.getChildCount(); i++) {
                BottomNavigationItemView item = (BottomNavigationItemView) menuView.getChildAt(i);
                // Labels are always shown.
                item.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
                // set once again checked value, so view will be updated
                item.setChecked(item.getItemData().isChecked());
            }
        } catch (NoSuchFieldException e) {
            Logger.error(TAG, "Unable to get shift mode field -> " + e);
        } catch (IllegalAccessException e) {
            Logger.error(TAG, "Unable to change value of shift mode -> " + e);
        }
    }
}
