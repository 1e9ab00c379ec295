/*
 * Wires FeedbackFragment's annotated views to the inflated feedback layout. The back and submit
 * buttons are found, assigned, and given listeners that call goBack and openMailApp. The title
 * text and both input fields are assigned by id. Each click target is also kept in its own field
 * so unbind can remove its listener after clearing the fragment's references.
 */
package com.brivotec.gasdetectapp.ui.StaticScreens.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brivotec.gasdetectapp.R;

public class FeedbackFragment_ViewBinding implements Unbinder {
  private FeedbackFragment target;

  /**
   * Kept so unbind can detach the goBack listener after the fragment field is nulled.
   */
  private View backButtonView;

  /**
   * Plays the same role for the submit button and its openMailApp listener.
   */
  private View submitButtonView;

  @UiThread
  public FeedbackFragment_ViewBinding(final FeedbackFragment target, View source) {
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
    // view is reused for the second clickable lookup; its earlier value is already saved in
    // backButtonView.
    view = Utils.findRequiredView(source, R.id.bSubmit, "field 'mSubmit' and method 'openMailApp'");
    target.mSubmit = Utils.castView(view, R.id.bSubmit, "field 'mSubmit'", Button.class);
    submitButtonView = view;
    // The debouncing listener drops a repeated tap delivered before the first is handled, so a
    // quick double tap calls openMailApp once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openMailApp();
      }
    });
    target.subject = Utils.findRequiredViewAsType(source, R.id.subject, "field 'subject'", EditText.class);
    target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FeedbackFragment target = this.target;
    // A second unbind throws, because the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBackButtonLayout = null;
    target.mTitleText = null;
    target.mSubmit = null;
    target.subject = null;
    target.content = null;

    backButtonView.setOnClickListener(null);
    backButtonView = null;
    submitButtonView.setOnClickListener(null);
    submitButtonView = null;
  }
}
