/*
 * Binds ConfigureFragment's configuration screen: the constructor looks up each view by id in the
 * inflated layout, stores it in the fragment's fields, and attaches click listeners that call the
 * fragment's handler methods. Every view that gets a listener is also kept in a field of this
 * class, so that unbind() can detach exactly those listeners later. The constructor must run once
 * per inflated view, on the UI thread, before the fragment touches any bound field. unbind()
 * reverses the work: it nulls the fragment's fields, removes the listeners, and can only succeed
 * once.
 */
package com.brivotec.gasdetectapp.ui.MainScreen.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brivotec.gasdetectapp.R;

/**
 * Implements ButterKnife's Unbinder, so the caller holds this object between binding and the
 * matching unbind() call.
 */
public class ConfigureFragment_ViewBinding implements Unbinder {
  /**
   * The fragment being bound. unbind() sets it to null, and that null is the marker that blocks a
   * second unbind().
   */
  private ConfigureFragment target;

  /**
   * Each of these View fields holds a view that got a click listener in the constructor. It exists
   * only so unbind() can call setOnClickListener(null) on that same view.
   */
  private View view2131296300;

  private View view2131296487;

  private View view2131296519;

  private View view2131296481;

  private View view2131296303;

  private View view2131296489;

  private View view2131296336;

  private View view2131296552;

  private View view2131296473;

  private View view2131296435;

  private View view2131296297;

  private View view2131296289;

  private View view2131296327;

  private View view2131296625;

  private View view2131296524;

  private View view2131296410;

  private View view2131296309;

  private View view2131296348;

  private View view2131296549;

  private View view2131296293;

  private View view2131296688;

  private View view2131296602;

  /**
   * Runs on the UI thread. Every lookup is required: if an id is missing, or the view has the
   * wrong class, ButterKnife throws, and binding stops part way through.
   */
  @UiThread
  public ConfigureFragment_ViewBinding(final ConfigureFragment target, View source) {
    this.target = target;

    // One scratch variable reused for every view that needs both a typed field and a click
    // listener. Each use copies it into its own field before the variable is overwritten.
    View view;
    // The three panel containers get fields but no listeners. The radio buttons below switch
    // between them through the fragment's show methods.
    target.mAlarmsView = Utils.findRequiredViewAsType(source, R.id.alarms_layout, "field 'mAlarmsView'", RelativeLayout.class);
    target.mModbusView = Utils.findRequiredViewAsType(source, R.id.modbus_layout, "field 'mModbusView'", RelativeLayout.class);
    target.mOutputView = Utils.findRequiredViewAsType(source, R.id.output_layout, "field 'mOutputView'", RelativeLayout.class);
    // The description string only feeds the exception message when the view is missing. It names
    // both the field and the handler that depend on this id.
    view = Utils.findRequiredView(source, R.id.alarms_section, "field 'mAlarmsSelection' and method 'showAlarmsView'");
    // The view is found untyped first and then cast. One lookup then serves both the RadioButton
    // field and the listener below.
    target.mAlarmsSelection = Utils.castView(view, R.id.alarms_section, "field 'mAlarmsSelection'", RadioButton.class);
    view2131296300 = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so one tap triggers the handler once.
    // The anonymous listener captures the final target parameter, so it keeps a reference to the
    // fragment until unbind() removes it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showAlarmsView();
      }
    });
    view = Utils.findRequiredView(source, R.id.modbus_section, "field 'mModbusSelection' and method 'showModbusView'");
    target.mModbusSelection = Utils.castView(view, R.id.modbus_section, "field 'mModbusSelection'", RadioButton.class);
    view2131296487 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showModbusView();
      }
    });
    view = Utils.findRequiredView(source, R.id.output_section, "field 'mOutputSelection' and method 'showOutputView'");
    target.mOutputSelection = Utils.castView(view, R.id.output_section, "field 'mOutputSelection'", RadioButton.class);
    view2131296519 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showOutputView();
      }
    });
    // The menu icon follows the same find, cast, store and listen pattern as the section buttons.
    // Only its field type is ImageView.
    view = Utils.findRequiredView(source, R.id.menu_icon, "field 'mMenuIcon' and method 'showMenu'");
    target.mMenuIcon = Utils.castView(view, R.id.menu_icon, "field 'mMenuIcon'", ImageView.class);
    view2131296481 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showMenu();
      }
    });
    // From here on, a whole settings row is the click target. The text inside each row is bound
    // separately, further down, with no listener.
    view = Utils.findRequiredView(source, R.id.alias_layout, "field 'mAliasLayout' and method 'changeAliasText'");
    target.mAliasLayout = Utils.castView(view, R.id.alias_layout, "field 'mAliasLayout'", RelativeLayout.class);
    view2131296303 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeAliasText();
      }
    });
    view = Utils.findRequiredView(source, R.id.modbus_unlock_layout, "field 'mModbusUnlockLayout' and method 'changeUnlockCode'");
    target.mModbusUnlockLayout = Utils.castView(view, R.id.modbus_unlock_layout, "field 'mModbusUnlockLayout'", RelativeLayout.class);
    view2131296489 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeUnlockCode();
      }
    });
    view = Utils.findRequiredView(source, R.id.ble_passcode_layout, "field 'mBlePasscodeLayout' and method 'changeBlePasscode'");
    target.mBlePasscodeLayout = Utils.castView(view, R.id.ble_passcode_layout, "field 'mBlePasscodeLayout'", RelativeLayout.class);
    view2131296336 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeBlePasscode();
      }
    });
    // A click on the reset row calls resetToFactorySetting() directly. Nothing in this class asks
    // the user to confirm.
    view = Utils.findRequiredView(source, R.id.reset_layout, "field 'mResetLayout' and method 'resetToFactorySetting'");
    target.mResetLayout = Utils.castView(view, R.id.reset_layout, "field 'mResetLayout'", RelativeLayout.class);
    view2131296552 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.resetToFactorySetting();
      }
    });
    // The low and high alarm setpoint rows each go to their own handler. Their displayed values
    // come from mLowAlarmSetpointText and mHighAlarmSetpointText, bound later.
    view = Utils.findRequiredView(source, R.id.low_alarm_layout, "field 'mLowAlarmSetpointLayout' and method 'changeLowAlarmSetPoint'");
    target.mLowAlarmSetpointLayout = Utils.castView(view, R.id.low_alarm_layout, "field 'mLowAlarmSetpointLayout'", RelativeLayout.class);
    view2131296473 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeLowAlarmSetPoint();
      }
    });
    view = Utils.findRequiredView(source, R.id.high_alarm_layout, "field 'mHighAlarmSetpointLayout' and method 'changeHighAlarmSetPoint'");
    target.mHighAlarmSetpointLayout = Utils.castView(view, R.id.high_alarm_layout, "field 'mHighAlarmSetpointLayout'", RelativeLayout.class);
    view2131296435 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeHighAlarmSetPoint();
      }
    });
    view = Utils.findRequiredView(source, R.id.alarm_latching_layout, "field 'mAlarmLatchingLayout' and method 'enableAlarmLatching'");
    target.mAlarmLatchingLayout = Utils.castView(view, R.id.alarm_latching_layout, "field 'mAlarmLatchingLayout'", RelativeLayout.class);
    view2131296297 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.enableAlarmLatching();
      }
    });
    // The Modbus serial rows (address, baud rate, stop bit, parity, termination) each get a
    // separate handler.
    view = Utils.findRequiredView(source, R.id.address_layout, "field 'mAddressLayout' and method 'changeModbusAddress'");
    target.mAddressLayout = Utils.castView(view, R.id.address_layout, "field 'mAddressLayout'", RelativeLayout.class);
    view2131296289 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeModbusAddress();
      }
    });
    view = Utils.findRequiredView(source, R.id.baud_rate_layout, "field 'mBaudRateLayout' and method 'changeBaudRate'");
    target.mBaudRateLayout = Utils.castView(view, R.id.baud_rate_layout, "field 'mBaudRateLayout'", RelativeLayout.class);
    view2131296327 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeBaudRate();
      }
    });
    view = Utils.findRequiredView(source, R.id.stop_bit_layout, "field 'mStopBitLayout' and method 'changeStopBit'");
    target.mStopBitLayout = Utils.castView(view, R.id.stop_bit_layout, "field 'mStopBitLayout'", RelativeLayout.class);
    view2131296625 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeStopBit();
      }
    });
    view = Utils.findRequiredView(source, R.id.parity_layout, "field 'mParityLayout' and method 'changeParity'");
    target.mParityLayout = Utils.castView(view, R.id.parity_layout, "field 'mParityLayout'", RelativeLayout.class);
    view2131296524 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeParity();
      }
    });
    view = Utils.findRequiredView(source, R.id.enable_termination_layout, "field 'mTerminationLayout' and method 'changeTermination'");
    target.mTerminationLayout = Utils.castView(view, R.id.enable_termination_layout, "field 'mTerminationLayout'", RelativeLayout.class);
    view2131296410 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeTermination();
      }
    });
    // The analog output range row lives in the output panel, together with the zero and span
    // controls bound near the end.
    view = Utils.findRequiredView(source, R.id.analog_output_range_layout, "field 'mAnalogOutputLayout' and method 'changeOutputRange'");
    target.mAnalogOutputLayout = Utils.castView(view, R.id.analog_output_range_layout, "field 'mAnalogOutputLayout'", RelativeLayout.class);
    view2131296309 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeOutputRange();
      }
    });
    // The buzzer, relay failsafe and alarm delay rows are the last of the RelativeLayout rows that
    // take clicks.
    view = Utils.findRequiredView(source, R.id.buzzer_layout, "field 'mBuzzerLayout' and method 'enableBuzzer'");
    target.mBuzzerLayout = Utils.castView(view, R.id.buzzer_layout, "field 'mBuzzerLayout'", RelativeLayout.class);
    view2131296348 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.enableBuzzer();
      }
    });
    view = Utils.findRequiredView(source, R.id.relay_failsafe_layout, "field 'mFailsafeLayout' and method 'enableRelayFailsafe'");
    target.mFailsafeLayout = Utils.castView(view, R.id.relay_failsafe_layout, "field 'mFailsafeLayout'", RelativeLayout.class);
    view2131296549 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.enableRelayFailsafe();
      }
    });
    view = Utils.findRequiredView(source, R.id.alarm_delay_layout, "field 'mAlarmDelayLayout' and method 'changeAlarmDelay'");
    target.mAlarmDelayLayout = Utils.castView(view, R.id.alarm_delay_layout, "field 'mAlarmDelayLayout'", RelativeLayout.class);
    view2131296293 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeAlarmDelay();
      }
    });
    // The analog span and zero containers are bound without listeners. Their clickable parts are
    // the inner LinearLayouts bound at the end of the constructor.
    target.mAnalogSpanLayout = Utils.findRequiredViewAsType(source, R.id.analog_span_layout, "field 'mAnalogSpanLayout'", RelativeLayout.class);
    target.mAnalogZeroLayout = Utils.findRequiredViewAsType(source, R.id.analog_zero_layout, "field 'mAnalogZeroLayout'", RelativeLayout.class);
    // These TextViews show the current value inside each clickable row. They are only assigned, so
    // the fragment sets their text itself.
    target.mAliasText = Utils.findRequiredViewAsType(source, R.id.alias_text, "field 'mAliasText'", TextView.class);
    target.mModbusUnlockText = Utils.findRequiredViewAsType(source, R.id.modbus_unlock_text, "field 'mModbusUnlockText'", TextView.class);
    target.mLowAlarmSetpointText = Utils.findRequiredViewAsType(source, R.id.low_alarm_text, "field 'mLowAlarmSetpointText'", TextView.class);
    target.mBlePasscodeText = Utils.findRequiredViewAsType(source, R.id.ble_passcode_text, "field 'mBlePasscodeText'", TextView.class);
    target.mHighAlarmSetpointText = Utils.findRequiredViewAsType(source, R.id.high_alarm_text, "field 'mHighAlarmSetpointText'", TextView.class);
    target.mAlarmLatchingText = Utils.findRequiredViewAsType(source, R.id.alarm_latching_text, "field 'mAlarmLatchingText'", TextView.class);
    target.mAddressText = Utils.findRequiredViewAsType(source, R.id.address_text, "field 'mAddressText'", TextView.class);
    target.mBaudRateText = Utils.findRequiredViewAsType(source, R.id.baud_rate_text, "field 'mBaudRateText'", TextView.class);
    target.mStopBitText = Utils.findRequiredViewAsType(source, R.id.stop_bit_text, "field 'mStopBitText'", TextView.class);
    target.mParityText = Utils.findRequiredViewAsType(source, R.id.parity_text, "field 'mParityText'", TextView.class);
    target.mTerminationText = Utils.findRequiredViewAsType(source, R.id.enable_termination_text, "field 'mTerminationText'", TextView.class);
    target.mAnalogOutputText = Utils.findRequiredViewAsType(source, R.id.analog_output_range_text, "field 'mAnalogOutputText'", TextView.class);
    target.mBuzzerText = Utils.findRequiredViewAsType(source, R.id.buzzer_text, "field 'mBuzzerText'", TextView.class);
    target.mFailsafeText = Utils.findRequiredViewAsType(source, R.id.relay_failsafe_text, "field 'mFailsafeText'", TextView.class);
    target.mAlarmDelayText = Utils.findRequiredViewAsType(source, R.id.alarm_delay_text, "field 'mAlarmDelayText'", TextView.class);
    // The two SeekBars are bound with no listener attached here. This class gives them no
    // seek-change handling.
    target.mAnalogZeroSeekbar = Utils.findRequiredViewAsType(source, R.id.analog_zero_seekbar, "field 'mAnalogZeroSeekbar'", SeekBar.class);
    target.mSpanRangeSeekbar = Utils.findRequiredViewAsType(source, R.id.span_range_seekbar, "field 'mSpanRangeSeekbar'", SeekBar.class);
    // These value views are typed as TextView. Any view whose class extends TextView passes the
    // type check.
    target.mSpanRangeValue = Utils.findRequiredViewAsType(source, R.id.et_span_adjust, "field 'mSpanRangeValue'", TextView.class);
    target.mZeroAdjustValue = Utils.findRequiredViewAsType(source, R.id.et_zero_adjust, "field 'mZeroAdjustValue'", TextView.class);
    // Unlike the other clickable rows, the zero and span adjust targets are cast to LinearLayout.
    // A layout that used another container class for them would throw here.
    view = Utils.findRequiredView(source, R.id.zero_adjust_text_lay, "field 'mZeroLayout' and method 'changeZeroValue'");
    target.mZeroLayout = Utils.castView(view, R.id.zero_adjust_text_lay, "field 'mZeroLayout'", LinearLayout.class);
    view2131296688 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeZeroValue();
      }
    });
    view = Utils.findRequiredView(source, R.id.span_adjust_text_lay, "field 'mSpanLayout' and method 'changeSpanValue'");
    target.mSpanLayout = Utils.castView(view, R.id.span_adjust_text_lay, "field 'mSpanLayout'", LinearLayout.class);
    view2131296602 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeSpanValue();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Reads the target into a local first, so the field can be cleared before any view reference
    // is released.
    ConfigureFragment target = this.target;
    // A second call throws instead of silently doing nothing. Callers must therefore unbind
    // exactly once per binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target first means a failure in the steps below still leaves this binder marked
    // as cleared.
    this.target = null;

    // Nulling the fragment's fields lets the old view tree be collected after the fragment's view
    // is gone. Any fragment code that reads these fields after this point gets null.
    target.mAlarmsView = null;
    target.mModbusView = null;
    target.mOutputView = null;
    target.mAlarmsSelection = null;
    target.mModbusSelection = null;
    target.mOutputSelection = null;
    target.mMenuIcon = null;
    target.mAliasLayout = null;
    target.mModbusUnlockLayout = null;
    target.mBlePasscodeLayout = null;
    target.mResetLayout = null;
    target.mLowAlarmSetpointLayout = null;
    target.mHighAlarmSetpointLayout = null;
    target.mAlarmLatchingLayout = null;
    target.mAddressLayout = null;
    target.mBaudRateLayout = null;
    target.mStopBitLayout = null;
    target.mParityLayout = null;
    target.mTerminationLayout = null;
    target.mAnalogOutputLayout = null;
    target.mBuzzerLayout = null;
    target.mFailsafeLayout = null;
    target.mAlarmDelayLayout = null;
    target.mAnalogSpanLayout = null;
    target.mAnalogZeroLayout = null;
    target.mAliasText = null;
    target.mModbusUnlockText = null;
    target.mLowAlarmSetpointText = null;
    target.mBlePasscodeText = null;
    target.mHighAlarmSetpointText = null;
    target.mAlarmLatchingText = null;
    target.mAddressText = null;
    target.mBaudRateText = null;
    target.mStopBitText = null;
    target.mParityText = null;
    target.mTerminationText = null;
    target.mAnalogOutputText = null;
    target.mBuzzerText = null;
    target.mFailsafeText = null;
    target.mAlarmDelayText = null;
    target.mAnalogZeroSeekbar = null;
    target.mSpanRangeSeekbar = null;
    target.mSpanRangeValue = null;
    target.mZeroAdjustValue = null;
    target.mZeroLayout = null;
    target.mSpanLayout = null;

    // Removing each listener is required because every listener object holds the fragment. A view
    // that outlived the binding would otherwise keep the fragment reachable and could still call
    // its handlers.
    view2131296300.setOnClickListener(null);
    view2131296300 = null;
    view2131296487.setOnClickListener(null);
    view2131296487 = null;
    view2131296519.setOnClickListener(null);
    view2131296519 = null;
    view2131296481.setOnClickListener(null);
    view2131296481 = null;
    view2131296303.setOnClickListener(null);
    view2131296303 = null;
    view2131296489.setOnClickListener(null);
    view2131296489 = null;
    view2131296336.setOnClickListener(null);
    view2131296336 = null;
    view2131296552.setOnClickListener(null);
    view2131296552 = null;
    view2131296473.setOnClickListener(null);
    view2131296473 = null;
    view2131296435.setOnClickListener(null);
    view2131296435 = null;
    view2131296297.setOnClickListener(null);
    view2131296297 = null;
    view2131296289.setOnClickListener(null);
    view2131296289 = null;
    view2131296327.setOnClickListener(null);
    view2131296327 = null;
    view2131296625.setOnClickListener(null);
    view2131296625 = null;
    view2131296524.setOnClickListener(null);
    view2131296524 = null;
    view2131296410.setOnClickListener(null);
    view2131296410 = null;
    view2131296309.setOnClickListener(null);
    view2131296309 = null;
    view2131296348.setOnClickListener(null);
    view2131296348 = null;
    view2131296549.setOnClickListener(null);
    view2131296549 = null;
    view2131296293.setOnClickListener(null);
    view2131296293 = null;
    // The last two detached views are the zero and span LinearLayouts. Detaching them completes
    // the set of views that got listeners.
    view2131296688.setOnClickListener(null);
    view2131296688 = null;
    view2131296602.setOnClickListener(null);
    view2131296602 = null;
  }
}
