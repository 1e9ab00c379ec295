/*
 * Connects a ConnectTaorminaFragment to its layout: the constructor finds the required
 * connection_status view in the given root and stores it in the fragment's tvConnectionStatus
 * field, and unbind clears that field again.
 */
package com.brivotec.gasdetectapp.ui.MainScreen.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brivotec.gasdetectapp.R;

public class ConnectTaorminaFragment_ViewBinding implements Unbinder {
  private ConnectTaorminaFragment target;

  @UiThread
  public ConnectTaorminaFragment_ViewBinding(ConnectTaorminaFragment target, View source) {
    this.target = target;

    target.tvConnectionStatus = Utils.findRequiredViewAsType(source, R.id.connection_status,
        "field 'tvConnectionStatus'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ConnectTaorminaFragment target = this.target;
    // Because target is cleared on the first call, a second unbind fails here instead of clearing
    // fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvConnectionStatus = null;
  }
}
