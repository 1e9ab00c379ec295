/*
 * Attaches ScannerFragment's views from an inflated layout: it looks up cancelPreview and
 * cameraPreview, stores them in the fragment's fields, and routes cancelPreview clicks to
 * closeView. unbind reverses this by clearing the fields and the click listener.
 */
package com.brivotec.gasdetectapp.ui.MainScreen.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brivotec.gasdetectapp.R;

public class ScannerFragment_ViewBinding implements Unbinder {
  private ScannerFragment target;

  /**
   * Keeps the clickable view so unbind can remove its listener after the fragment's fields are
   * nulled.
   */
  private View view2131296356;

  @UiThread
  public ScannerFragment_ViewBinding(final ScannerFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.cancelPreview, "field 'mCancelImagePreview' and method 'closeView'");
    target.mCancelImagePreview = Utils.castView(view, R.id.cancelPreview, "field 'mCancelImagePreview'", ImageView.class);
    view2131296356 = view;
    // DebouncingOnClickListener filters rapid repeat clicks before calling closeView.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeView();
      }
    });
    target.mCameraPreview = Utils.findRequiredViewAsType(source, R.id.cameraPreview, "field 'mCameraPreview'", ViewGroup.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ScannerFragment target = this.target;
    // target is nulled on the first unbind, so a second call throws instead of touching the
    // fragment again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCancelImagePreview = null;
    target.mCameraPreview = null;

    view2131296356.setOnClickListener(null);
    view2131296356 = null;
  }
}
