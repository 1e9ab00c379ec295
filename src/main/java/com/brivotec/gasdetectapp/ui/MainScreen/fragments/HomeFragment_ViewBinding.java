/*
 * Binds the views of a HomeFragment layout to the fragment's fields and routes clicks on seven of
 * them to the fragment's handler methods. The constructor looks up each view by id in source,
 * checks its type and stores it in the target. For the seven clickable views it also keeps the
 * view in one of its own fields, so unbind can later remove their listeners and clear every field
 * it set. unbind may run only once after construction; a second call throws.
 */
package com.brivotec.gasdetectapp.ui.MainScreen.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brivotec.gasdetectapp.R;

public class HomeFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind treats null as the sign that bindings were
   * already cleared.
   */
  private HomeFragment target;

  /**
   * This field and the six like it hold the clickable views so unbind can detach their listeners;
   * the other seven bound views need no such field because they get no listener.
   */
  private View view2131296481;

  private View view2131296351;

  private View view2131296392;

  private View view2131296403;

  private View view2131296554;

  private View view2131296262;

  private View view2131296421;

  @UiThread
  public HomeFragment_ViewBinding(final HomeFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws IllegalStateException if the id is absent from source, and the
    // quoted description names the field and method in that error message.
    view = Utils.findRequiredView(source, R.id.menu_icon, "field 'mMenuIcon' and method 'showMenu'");
    // castView throws if the view found is not an ImageView, so a layout change to another widget
    // type fails here rather than later in the fragment.
    target.mMenuIcon = Utils.castView(view, R.id.menu_icon, "field 'mMenuIcon'", ImageView.class);
    view2131296481 = view;
    // ButterKnife's debouncing listener ignores further clicks until the current one has been
    // handled on the main thread, so a fast double tap calls showMenu once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showMenu();
      }
    });
    view = Utils.findRequiredView(source, R.id.calibrate, "field 'mCalibrateButton' and method 'goToCalibrationScreen'");
    target.mCalibrateButton = Utils.castView(view, R.id.calibrate, "field 'mCalibrateButton'", Button.class);
    view2131296351 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToCalibrationScreen();
      }
    });
    view = Utils.findRequiredView(source, R.id.details, "field 'mDetailsButton' and method 'goToDetailsScreen'");
    target.mDetailsButton = Utils.castView(view, R.id.details, "field 'mDetailsButton'", Button.class);
    view2131296392 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToDetailsScreen();
      }
    });
    view = Utils.findRequiredView(source, R.id.disconnect, "field 'mDisconnectButton' and method 'goBack'");
    target.mDisconnectButton = Utils.castView(view, R.id.disconnect, "field 'mDisconnectButton'", Button.class);
    view2131296403 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.restart, "field 'mRestartButton' and method 'resetDevice'");
    target.mRestartButton = Utils.castView(view, R.id.restart, "field 'mRestartButton'", Button.class);
    view2131296554 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.resetDevice();
      }
    });
    view = Utils.findRequiredView(source, R.id.acknowledge, "field 'mAcknowledgeButton' and method 'acknowlwdgeFaults'");
    target.mAcknowledgeButton = Utils.castView(view, R.id.acknowledge, "field 'mAcknowledgeButton'", Button.class);
    view2131296262 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.acknowlwdgeFaults();
      }
    });
    view = Utils.findRequiredView(source, R.id.fault, "field 'mFaultButton' and method 'showFault'");
    target.mFaultButton = Utils.castView(view, R.id.fault, "field 'mFaultButton'", Button.class);
    view2131296421 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showFault();
      }
    });
    // These seven views are display-only: they are bound to fields with a type check but get no
    // click listener.
    target.mDeviceName = Utils.findRequiredViewAsType(source, R.id.device_name, "field 'mDeviceName'", TextView.class);
    target.mDeviceUid = Utils.findRequiredViewAsType(source, R.id.uid_value, "field 'mDeviceUid'", TextView.class);
    target.mCircularRelativeLayout = Utils.findRequiredViewAsType(source, R.id.circular_layout, "field 'mCircularRelativeLayout'", RelativeLayout.class);
    target.mGasType = Utils.findRequiredViewAsType(source, R.id.id_value, "field 'mGasType'", TextView.class);
    target.mGasUnit = Utils.findRequiredViewAsType(source, R.id.unit_value, "field 'mGasUnit'", TextView.class);
    target.mGasConcentration = Utils.findRequiredViewAsType(source, R.id.calibrated_value, "field 'mGasConcentration'", TextView.class);
    target.mStatus = Utils.findRequiredViewAsType(source, R.id.status_value, "field 'mStatus'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeFragment target = this.target;
    // Reading target into a local first lets the instance field be nulled before the fragment's
    // fields are cleared, so a repeated call fails fast.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fragment's view fields drops its references to the old view tree once the
    // binding is released.
    target.mMenuIcon = null;
    target.mCalibrateButton = null;
    target.mDetailsButton = null;
    target.mDisconnectButton = null;
    target.mRestartButton = null;
    target.mAcknowledgeButton = null;
    target.mFaultButton = null;
    target.mDeviceName = null;
    target.mDeviceUid = null;
    target.mCircularRelativeLayout = null;
    target.mGasType = null;
    target.mGasUnit = null;
    target.mGasConcentration = null;
    target.mStatus = null;

    // Detaching the listener removes the anonymous listener's reference to the fragment from the
    // view before the field is dropped.
    view2131296481.setOnClickListener(null);
    view2131296481 = null;
    view2131296351.setOnClickListener(null);
    view2131296351 = null;
    view2131296392.setOnClickListener(null);
    view2131296392 = null;
    view2131296403.setOnClickListener(null);
    view2131296403 = null;
    view2131296554.setOnClickListener(null);
    view2131296554 = null;
    view2131296262.setOnClickListener(null);
    view2131296262 = null;
    view2131296421.setOnClickListener(null);
    view2131296421 = null;
  }
}
