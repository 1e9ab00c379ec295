/*
 * Connects a DetailsFragment to its layout. The constructor finds each required view in the given
 * root and stores it in the fragment's fields. It also routes clicks on the back row to goBack and
 * clicks on the last-fault row to showDialog. unbind undoes all of this.
 */
package com.brivotec.gasdetectapp.ui.MainScreen.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brivotec.gasdetectapp.R;

public class DetailsFragment_ViewBinding implements Unbinder {
  private DetailsFragment target;

  /**
   * The two clickable views are kept so that unbind can detach their listeners.
   */
  private View view2131296324;

  private View view2131296459;

  @UiThread
  public DetailsFragment_ViewBinding(final DetailsFragment target, View source) {
    this.target = target;

    View view;
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.details_list, "field 'mRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.back_button_layout, "field 'mBackButtonLayout' and method 'goBack'");
    target.mBackButtonLayout = Utils.castView(view, R.id.back_button_layout, "field 'mBackButtonLayout'", RelativeLayout.class);
    view2131296324 = view;
    // A debouncing listener is used, so a rapid double tap does not pop the back stack twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.goBack();
      }
    });
    // The description strings only name the field and method in the error raised when a required
    // view is absent.
    view = Utils.findRequiredView(source, R.id.last_fault_layout, "field 'mFaultLayout' and method 'showDialog'");
    target.mFaultLayout = Utils.castView(view, R.id.last_fault_layout, "field 'mFaultLayout'", RelativeLayout.class);
    view2131296459 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.showDialog();
      }
    });
    target.mLastFault = Utils.findRequiredViewAsType(source, R.id.last_fault, "field 'mLastFault'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DetailsFragment target = this.target;
    // Clearing target on the first call makes any second unbind throw here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mBackButtonLayout = null;
    target.mFaultLayout = null;
    target.mLastFault = null;

    // Removing the listeners drops the anonymous classes that hold the fragment, so the views no
    // longer reference it.
    view2131296324.setOnClickListener(null);
    view2131296324 = null;
    view2131296459.setOnClickListener(null);
    view2131296459 = null;
  }
}
