/*
 * Connects a CalibrateFragment's view fields to views found by id under a source view, and routes
 * clicks on seven of those views to the fragment's methods. The constructor does all lookups and
 * listener wiring in one pass, so the fragment's fields are filled once it returns. A lookup for
 * an id that is missing or has another type fails at once instead of leaving a null field. The
 * clickable views are also kept here so that unbind, which may run only once per binding, can
 * detach their listeners and clear every field it set.
 */
package com.brivotec.gasdetectapp.ui.MainScreen.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brivotec.gasdetectapp.R;
import com.brivotec.gasdetectapp.ui.custom.SwitchButton;

public class CalibrateFragment_ViewBinding implements Unbinder {
  /**
   * The fragment being bound; unbind sets it to null, and that null is how a second unbind is
   * detected.
   */
  private CalibrateFragment target;

  /**
   * The seven view fields below hold only the views that got a click listener, so unbind can
   * remove those listeners without looking the views up again.
   */
  private View backButtonLayoutView;

  private View bumpSectionView;

  private View calibrateSectionView;

  private View scanSpanDetailsView;

  private View scanZeroDetailsView;

  private View startZeroTestView;

  private View startSpanTestView;

  /**
   * Must run on the UI thread, after the fragment's layout is inflated into source, because every
   * id below is required to exist there.
   */
  @UiThread
  public CalibrateFragment_ViewBinding(final CalibrateFragment target, View source) {
    this.target = target;

    View view;
    // The description string is used in the failure message, naming both the field and the click
    // method that depend on this id.
    view = Utils.findRequiredView(source, R.id.toolbar, "field 'mBackButtonLayout' and method 'goBack'");
    target.mBackButtonLayout = Utils.castView(view, R.id.toolbar, "field 'mBackButtonLayout'", RelativeLayout.class);
    backButtonLayoutView = view;
    // DebouncingOnClickListener drops a rapid repeat click, so a double tap calls goBack once
    // rather than twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goBack();
      }
    });
    // These two scroll views are only stored; the radio buttons bound next call showBumpTestView
    // or showCalibrationTestView, which decide which of them is shown.
    target.mBumpTestView = Utils.findRequiredViewAsType(source, R.id.bump_layout, "field 'mBumpTestView'", ScrollView.class);
    target.mCalibrationTestView = Utils.findRequiredViewAsType(source, R.id.calibrate_layout, "field 'mCalibrationTestView'", ScrollView.class);
    view = Utils.findRequiredView(source, R.id.bump_section, "field 'mBumpTestSelection' and method 'showBumpTestView'");
    target.mBumpTestSelection = Utils.castView(view, R.id.bump_section, "field 'mBumpTestSelection'", RadioButton.class);
    bumpSectionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showBumpTestView();
      }
    });
    view = Utils.findRequiredView(source, R.id.calibrate_section, "field 'mCalibrationTestSelection' and method 'showCalibrationTestView'");
    target.mCalibrationTestSelection = Utils.castView(view, R.id.calibrate_section, "field 'mCalibrationTestSelection'", RadioButton.class);
    calibrateSectionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showCalibrationTestView();
      }
    });
    // The span and zero scan layouts share one handler, scanGasDetails, and pass the clicked view
    // p0. For example, a tap on scan_zero_details_layout calls scanGasDetails with that layout, so
    // the method can compare the view against mScanZeroDetails or mScanSpanDetails to see which
    // gas section started the scan.
    view = Utils.findRequiredView(source, R.id.scan_span_details_layout, "field 'mScanSpanDetails' and method 'scanGasDetails'");
    target.mScanSpanDetails = Utils.castView(view, R.id.scan_span_details_layout, "field 'mScanSpanDetails'", RelativeLayout.class);
    scanSpanDetailsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.scanGasDetails(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.scan_zero_details_layout, "field 'mScanZeroDetails' and method 'scanGasDetails'");
    target.mScanZeroDetails = Utils.castView(view, R.id.scan_zero_details_layout, "field 'mScanZeroDetails'", RelativeLayout.class);
    scanZeroDetailsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.scanGasDetails(p0);
      }
    });
    // The text fields from here on get no listener, so they are neither kept in this class nor
    // touched by unbind except to null the fragment's field.
    target.mUidText = Utils.findRequiredViewAsType(source, R.id.uid_value, "field 'mUidText'", TextView.class);
    target.mZeroGasValue = Utils.findRequiredViewAsType(source, R.id.zero_gas_value, "field 'mZeroGasValue'", EditText.class);
    target.mZeroNominalValue = Utils.findRequiredViewAsType(source, R.id.zero_nominal_value, "field 'mZeroNominalValue'", EditText.class);
    target.mZeroBatchValue = Utils.findRequiredViewAsType(source, R.id.zero_batch_value, "field 'mZeroBatchValue'", EditText.class);
    target.mZeroExpDate = Utils.findRequiredViewAsType(source, R.id.zero_exp_date_value, "field 'mZeroExpDate'", EditText.class);
    target.mZeroAnalysedValue = Utils.findRequiredViewAsType(source, R.id.zero_analysed_value, "field 'mZeroAnalysedValue'", EditText.class);
    target.mZeroToleranceValue = Utils.findRequiredViewAsType(source, R.id.zero_tolerance_value, "field 'mZeroToleranceValue'", EditText.class);
    target.mSpanGasValue = Utils.findRequiredViewAsType(source, R.id.span_gas_value, "field 'mSpanGasValue'", EditText.class);
    target.mSpanNominalValue = Utils.findRequiredViewAsType(source, R.id.span_nominal_value, "field 'mSpanNominalValue'", EditText.class);
    target.mSpanBatchValue = Utils.findRequiredViewAsType(source, R.id.span_batch_value, "field 'mSpanBatchValue'", EditText.class);
    target.mSpanExpDate = Utils.findRequiredViewAsType(source, R.id.span_exp_date_value, "field 'mSpanExpDate'", EditText.class);
    target.mSpanAnalysedValue = Utils.findRequiredViewAsType(source, R.id.span_analysed_value, "field 'mSpanAnalysedValue'", EditText.class);
    target.mSpanToleranceValue = Utils.findRequiredViewAsType(source, R.id.span_tolerance_value, "field 'mSpanToleranceValue'", EditText.class);
    // The start buttons call onSartZeroTest and onSartSpanTest with no argument, unlike the scan
    // layouts, so each button maps to exactly one method.
    view = Utils.findRequiredView(source, R.id.start_zero_test, "field 'mStartZeroTest' and method 'onSartZeroTest'");
    target.mStartZeroTest = Utils.castView(view, R.id.start_zero_test, "field 'mStartZeroTest'", Button.class);
    startZeroTestView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSartZeroTest();
      }
    });
    view = Utils.findRequiredView(source, R.id.start_span_test, "field 'mStartSpanTest' and method 'onSartSpanTest'");
    target.mStartSpanTest = Utils.castView(view, R.id.start_span_test, "field 'mStartSpanTest'", Button.class);
    startSpanTestView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSartSpanTest();
      }
    });
    target.mCircularRelativeLayout = Utils.findRequiredViewAsType(source, R.id.circular_layout, "field 'mCircularRelativeLayout'", RelativeLayout.class);
    target.mGasType = Utils.findRequiredViewAsType(source, R.id.id_value, "field 'mGasType'", TextView.class);
    target.mGasUnit = Utils.findRequiredViewAsType(source, R.id.unit_value, "field 'mGasUnit'", TextView.class);
    target.mGasConcentration = Utils.findRequiredViewAsType(source, R.id.calibrated_value, "field 'mGasConcentration'", TextView.class);
    target.mStatus = Utils.findRequiredViewAsType(source, R.id.status_value, "field 'mStatus'", TextView.class);
    // mGoToOffline is bound as the app's own SwitchButton type; the cast fails if the layout holds
    // any other view class at switch_button.
    target.mGoToOffline = Utils.findRequiredViewAsType(source, R.id.switch_button, "field 'mGoToOffline'", SwitchButton.class);
  }

  /**
   * Subclasses overriding unbind must call super, or the fragment's fields and the click listeners
   * stay in place.
   */
  @Override
  @CallSuper
  public void unbind() {
    CalibrateFragment target = this.target;
    // A second call reaches this check with target already null and throws, so unbind is single
    // use per binding object.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so even if a later step throws, a repeat call still
    // fails this check instead of running again.
    this.target = null;

    // Nulling the fragment's fields drops its references to views that belong to a layout that may
    // be destroyed, so later use of them fails fast with a NullPointerException.
    target.mBackButtonLayout = null;
    target.mBumpTestView = null;
    target.mCalibrationTestView = null;
    target.mBumpTestSelection = null;
    target.mCalibrationTestSelection = null;
    target.mScanSpanDetails = null;
    target.mScanZeroDetails = null;
    target.mUidText = null;
    target.mZeroGasValue = null;
    target.mZeroNominalValue = null;
    target.mZeroBatchValue = null;
    target.mZeroExpDate = null;
    target.mZeroAnalysedValue = null;
    target.mZeroToleranceValue = null;
    target.mSpanGasValue = null;
    target.mSpanNominalValue = null;
    target.mSpanBatchValue = null;
    target.mSpanExpDate = null;
    target.mSpanAnalysedValue = null;
    target.mSpanToleranceValue = null;
    target.mStartZeroTest = null;
    target.mStartSpanTest = null;
    target.mCircularRelativeLayout = null;
    target.mGasType = null;
    target.mGasUnit = null;
    target.mGasConcentration = null;
    target.mStatus = null;
    target.mGoToOffline = null;

    // Removing each listener breaks the link from the view back to this binding and the fragment;
    // without it a kept view could still call goBack or another handler on a fragment that has
    // been unbound.
    backButtonLayoutView.setOnClickListener(null);
    backButtonLayoutView = null;
    bumpSectionView.setOnClickListener(null);
    bumpSectionView = null;
    calibrateSectionView.setOnClickListener(null);
    calibrateSectionView = null;
    scanSpanDetailsView.setOnClickListener(null);
    scanSpanDetailsView = null;
    scanZeroDetailsView.setOnClickListener(null);
    scanZeroDetailsView = null;
    startZeroTestView.setOnClickListener(null);
    startZeroTestView = null;
    startSpanTestView.setOnClickListener(null);
    startSpanTestView = null;
  }
}
