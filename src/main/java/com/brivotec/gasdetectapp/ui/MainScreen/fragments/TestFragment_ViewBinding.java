/*
 * Connects TestFragment's fields to the views of its inflated layout and wires two click handlers:
 * menu_icon calls showMenu and tv_seekbar calls changeAnalogValue. Each lookup requires the id to
 * be present and of the stated type. A layout change that drops or retypes a view therefore fails
 * at bind time, with the field name in the message. unbind nulls every field and detaches both
 * listeners, and may be called only once.
 */
package com.brivotec.gasdetectapp.ui.MainScreen.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brivotec.gasdetectapp.R;
import com.brivotec.gasdetectapp.ui.custom.SegmentedGroup;
import com.brivotec.gasdetectapp.ui.custom.SwitchButton;

public class TestFragment_ViewBinding implements Unbinder {
  private TestFragment target;

  /**
   * Hold the two clickable views so unbind can remove their listeners without going through the
   * fragment's fields.
   */
  private View view2131296481;

  private View view2131296673;

  /**
   * Must run on the UI thread. All lookups happen eagerly in this constructor, so the fragment's
   * fields are set as soon as it returns.
   */
  @UiThread
  public TestFragment_ViewBinding(final TestFragment target, View source) {
    this.target = target;

    View view;
    // The quoted field names are used only in error messages when a view is missing or has the
    // wrong type.
    target.mManualAnalogOutputView = Utils.findRequiredViewAsType(source, R.id.manual_output_layout, "field 'mManualAnalogOutputView'", RelativeLayout.class);
    target.mMGS450View = Utils.findRequiredViewAsType(source, R.id.mgs450_options, "field 'mMGS450View'", RelativeLayout.class);
    target.mManualSelection = Utils.findRequiredViewAsType(source, R.id.rb_manual, "field 'mManualSelection'", RadioButton.class);
    target.mFaultSelection = Utils.findRequiredViewAsType(source, R.id.rb_fault, "field 'mFaultSelection'", RadioButton.class);
    target.mOffSelection = Utils.findRequiredViewAsType(source, R.id.rb_off, "field 'mOffSelection'", RadioButton.class);
    target.mGreenSelection = Utils.findRequiredViewAsType(source, R.id.rb_green, "field 'mGreenSelection'", RadioButton.class);
    target.mRedSelection = Utils.findRequiredViewAsType(source, R.id.rb_red, "field 'mRedSelection'", RadioButton.class);
    target.mOrangeSelection = Utils.findRequiredViewAsType(source, R.id.rb_orange, "field 'mOrangeSelection'", RadioButton.class);
    target.mCallSelection = Utils.findRequiredViewAsType(source, R.id.rb_call, "field 'mCallSelection'", RadioButton.class);
    // The class given here is checked against the view, so the layout must declare these ids with
    // the SegmentedGroup type.
    target.mLedSelectionGroup = Utils.findRequiredViewAsType(source, R.id.led_section, "field 'mLedSelectionGroup'", SegmentedGroup.class);
    target.mAnalogOutputSelectionGroup = Utils.findRequiredViewAsType(source, R.id.analog_section, "field 'mAnalogOutputSelectionGroup'", SegmentedGroup.class);
    // menu_icon is looked up once and serves both as the mMenuIcon field and as the source of
    // showMenu clicks.
    view = Utils.findRequiredView(source, R.id.menu_icon, "field 'mMenuIcon' and method 'showMenu'");
    target.mMenuIcon = Utils.castView(view, R.id.menu_icon, "field 'mMenuIcon'", ImageView.class);
    view2131296481 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showMenu();
      }
    });
    // The five SwitchButton fields bind one-to-one to ids of the same names.
    target.outputTestEnabled = Utils.findRequiredViewAsType(source, R.id.outputTestEnabled, "field 'outputTestEnabled'", SwitchButton.class);
    target.buzzerState = Utils.findRequiredViewAsType(source, R.id.buzzerState, "field 'buzzerState'", SwitchButton.class);
    target.relayOne = Utils.findRequiredViewAsType(source, R.id.relayOne, "field 'relayOne'", SwitchButton.class);
    target.relayTwo = Utils.findRequiredViewAsType(source, R.id.relayTwo, "field 'relayTwo'", SwitchButton.class);
    target.relayThree = Utils.findRequiredViewAsType(source, R.id.relayThree, "field 'relayThree'", SwitchButton.class);
    // tv_seekbar is bound to analogValue and its clicks call changeAnalogValue. The SeekBar is a
    // separate view, bound below as mAnalogValue.
    view = Utils.findRequiredView(source, R.id.tv_seekbar, "field 'analogValue' and method 'changeAnalogValue'");
    target.analogValue = Utils.castView(view, R.id.tv_seekbar, "field 'analogValue'", TextView.class);
    view2131296673 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeAnalogValue();
      }
    });
    // analogValue (a TextView) and mAnalogValue (the SeekBar) are different fields despite their
    // similar names.
    target.mAnalogHintLeft = Utils.findRequiredViewAsType(source, R.id.tv_seek_left, "field 'mAnalogHintLeft'", TextView.class);
    target.mAnalogHintRight = Utils.findRequiredViewAsType(source, R.id.tv_seek_right, "field 'mAnalogHintRight'", TextView.class);
    target.mAnalogValue = Utils.findRequiredViewAsType(source, R.id.seekbar, "field 'mAnalogValue'", SeekBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TestFragment target = this.target;
    // Guards against a double unbind: target is nulled on the first call, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears each field so the fragment holds no view references after its layout is gone.
    target.mManualAnalogOutputView = null;
    target.mMGS450View = null;
    target.mManualSelection = null;
    target.mFaultSelection = null;
    target.mOffSelection = null;
    target.mGreenSelection = null;
    target.mRedSelection = null;
    target.mOrangeSelection = null;
    target.mCallSelection = null;
    target.mLedSelectionGroup = null;
    target.mAnalogOutputSelectionGroup = null;
    target.mMenuIcon = null;
    target.outputTestEnabled = null;
    target.buzzerState = null;
    target.relayOne = null;
    target.relayTwo = null;
    target.relayThree = null;
    target.analogValue = null;
    target.mAnalogHintLeft = null;
    target.mAnalogHintRight = null;
    target.mAnalogValue = null;

    // Listeners are removed through the saved views, because the matching fragment fields were
    // nulled above.
    view2131296481.setOnClickListener(null);
    view2131296481 = null;
    view2131296673.setOnClickListener(null);
    view2131296673 = null;
  }
}
