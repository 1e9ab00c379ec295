/*
 * Connects SettingsActivity's annotated views to the inflated layout. The constructor looks up the
 * title text and back button, assigns them to the activity's fields and routes back-button clicks
 * to goBack, and unbind undoes all of it. The one-argument constructor searches from the window's
 * decor view, so it only works after setContentView.
 */
package com.brivotec.gasdetectapp.ui.SettingsScreen;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brivotec.gasdetectapp.R;

public class SettingsActivity_ViewBinding implements Unbinder {
  private SettingsActivity target;

  private View backButtonView;

  @UiThread
  public SettingsActivity_ViewBinding(SettingsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingsActivity_ViewBinding(final SettingsActivity target, View source) {
    this.target = target;

    View view;
    // The description string names the field and method in the error raised when the view is not
    // in the layout.
    view = Utils.findRequiredView(source, R.id.back_button_layout, "field 'mBackButtonLayout' and method 'goBack'");
    target.mBackButtonLayout = Utils.castView(view, R.id.back_button_layout, "field 'mBackButtonLayout'", RelativeLayout.class);
    backButtonView = view;
    // DebouncingOnClickListener drops repeated clicks delivered before the first one is handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goBack();
      }
    });
    target.mTitleText = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'mTitleText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingsActivity target = this.target;
    // A second unbind throws, because the first one already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBackButtonLayout = null;
    target.mTitleText = null;

    backButtonView.setOnClickListener(null);
    backButtonView = null;
  }
}
