/*
 * Connects DrawerFragmentActivity's three view fields to views looked up by id and later clears
 * them again. The one-argument constructor searches the activity's decor view, so setContentView
 * must already have run. Each lookup throws if the id is missing or the view has another type.
 */
package com.brivotec.gasdetectapp.ui.base;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brivotec.gasdetectapp.R;

public class DrawerFragmentActivity_ViewBinding implements Unbinder {
    private DrawerFragmentActivity target;

    @UiThread
    public DrawerFragmentActivity_ViewBinding(DrawerFragmentActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public DrawerFragmentActivity_ViewBinding(DrawerFragmentActivity target, View source) {
        this.target = target;

        target.mNavigationView = Utils.findRequiredViewAsType(source, R.id.nav_view, "field 'mNavigationView'", NavigationView.class);
        target.mDrawer = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'mDrawer'", DrawerLayout.class);
        target.mBottomNavigationView = Utils.findRequiredViewAsType(source, R.id.navigation, "field 'mBottomNavigationView'", BottomNavigationView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        DrawerFragmentActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // target is cleared first, so a second unbind call hits the check above and throws. The
        // activity's fields are then set to null.
        this.target = null;

        target.mNavigationView = null;
        target.mDrawer = null;
        target.mBottomNavigationView = null;
    }
}
