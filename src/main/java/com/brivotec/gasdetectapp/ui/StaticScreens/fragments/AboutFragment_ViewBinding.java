/*
 * Wires AboutFragment's fields to the view returned by onCreateView. The back button, title and
 * version text are found by id and assigned to the fragment, and back-button clicks are sent to
 * goBack. unbind clears those fields and the listener so the fragment stops pointing at a
 * discarded view.
 */
package com.brivotec.gasdetectapp.ui.StaticScreens.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brivotec.gasdetectapp.R;

public class AboutFragment_ViewBinding implements Unbinder {
  private AboutFragment target;

  private View backButtonView;

  /**
   * There is only a source-view constructor because a fragment has no window of its own; source is
   * the inflated fragment layout.
   */
  @UiThread
  public AboutFragment_ViewBinding(final AboutFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.back_button_layout, "field 'mBackButtonLayout' and method 'goBack'");
    target.mBackButtonLayout = Utils.castView(view, R.id.back_button_layout, "field 'mBackButtonLayout'", RelativeLayout.class);
    backButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goBack();
      }
    });
    target.mTitleText = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'mTitleText'", TextView.class);
    target.mAppVersion = Utils.findRequiredViewAsType(source, R.id.app_version, "field 'mAppVersion'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AboutFragment target = this.target;
    // Unbinding twice throws, since the first call nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBackButtonLayout = null;
    target.mTitleText = null;
    target.mAppVersion = null;

    backButtonView.setOnClickListener(null);
    backButtonView = null;
  }
}
