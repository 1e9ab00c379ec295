/*
 * Connects LogsFragment to its layout. The constructor finds each required view by id, casts it
 * into the fragment's field, and attaches click listeners that call showMenu, sendMail,
 * clearAllLogs and goBack. DebouncingOnClickListener ignores rapid repeat clicks. unbind clears
 * the fragment's fields and the listeners and may succeed only once.
 */
package com.brivotec.gasdetectapp.ui.MainScreen.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brivotec.gasdetectapp.R;

public class LogsFragment_ViewBinding implements Unbinder {
  private LogsFragment target;

  /**
   * These four fields hold the clickable views so unbind can remove their listeners after the
   * fragment's fields are nulled.
   */
  private View view2131296481;

  private View view2131296476;

  private View view2131296364;

  private View view2131296324;

  @UiThread
  public LogsFragment_ViewBinding(final LogsFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing from the layout; the description string names
    // the field and method in that error.
    view = Utils.findRequiredView(source, R.id.menu_icon, "field 'mMenuIcon' and method 'showMenu'");
    target.mMenuIcon = Utils.castView(view, R.id.menu_icon, "field 'mMenuIcon'", ImageView.class);
    view2131296481 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showMenu();
      }
    });
    view = Utils.findRequiredView(source, R.id.mail_icon, "field 'mMailIcon' and method 'sendMail'");
    target.mMailIcon = Utils.castView(view, R.id.mail_icon, "field 'mMailIcon'", ImageView.class);
    view2131296476 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendMail();
      }
    });
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.logs_list, "field 'mRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.clear_logs, "field 'mClearButton' and method 'clearAllLogs'");
    target.mClearButton = Utils.castView(view, R.id.clear_logs, "field 'mClearButton'", Button.class);
    view2131296364 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clearAllLogs();
      }
    });
    view = Utils.findRequiredView(source, R.id.back_button_layout, "field 'mBackButtonLayout' and method 'goBack'");
    target.mBackButtonLayout = Utils.castView(view, R.id.back_button_layout, "field 'mBackButtonLayout'", RelativeLayout.class);
    view2131296324 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goBack();
      }
    });
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'mTitleView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LogsFragment target = this.target;
    // A second unbind throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMenuIcon = null;
    target.mMailIcon = null;
    target.mRecyclerView = null;
    target.mClearButton = null;
    target.mBackButtonLayout = null;
    target.mTitleView = null;

    // Clearing the listeners stops the click handlers from holding the fragment through the views.
    view2131296481.setOnClickListener(null);
    view2131296481 = null;
    view2131296476.setOnClickListener(null);
    view2131296476 = null;
    view2131296364.setOnClickListener(null);
    view2131296364 = null;
    view2131296324.setOnClickListener(null);
    view2131296324 = null;
  }
}
