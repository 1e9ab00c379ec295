/*
 * Main device screen: shows the connected sensor's name, UID, gas concentration, type and unit,
 * and colours a circle and a status text by measurement state. Values come from the
 * ModbusDataManager singleton. updateView reads them and is the FragmentDataListener callback that
 * the fragment registers with MainActivity in onAttach. Buttons either forward commands to the
 * hosting activity through its BLE, unlock and menu listeners, or put the calibration or details
 * screen in place of this one on the back stack. The bottom navigation is shown, with the home
 * item selected, whenever the view is created.
 */
package com.brivotec.gasdetectapp.ui.MainScreen.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.brivotec.gasdetectapp.R;
import com.brivotec.gasdetectapp.modbus.Faults;
import com.brivotec.gasdetectapp.modbus.ModbusDataManager;
import com.brivotec.gasdetectapp.ui.MainScreen.MainActivity;
import com.brivotec.gasdetectapp.ui.base.BaseFragment;
import com.brivotec.gasdetectapp.ui.listeners.BleInteractionListener;
import com.brivotec.gasdetectapp.ui.listeners.BottomNavigationMenuListener;
import com.brivotec.gasdetectapp.ui.listeners.FragmentDataListener;
import com.brivotec.gasdetectapp.ui.listeners.MenuBarClickListener;
import com.brivotec.gasdetectapp.ui.listeners.UnlockListener;
import com.brivotec.gasdetectapp.utility.AppController;
import com.brivotec.gasdetectapp.utility.Logger;
import com.brivotec.gasdetectapp.utility.Utils;

public class HomeFragment extends BaseFragment implements FragmentDataListener {

  private static final String TAG = "HomeFragment";

  @BindView(R.id.circular_layout)
  RelativeLayout mCircularRelativeLayout;
  @BindView(R.id.menu_icon)
  ImageView mMenuIcon;
  @BindView(R.id.device_name)
  TextView mDeviceName;
  @BindView(R.id.uid_value)
  TextView mDeviceUid;
  @BindView(R.id.status_value)
  TextView mStatus;
  @BindView(R.id.calibrated_value)
  TextView mGasConcentration;
  @BindView(R.id.id_value)
  TextView mGasType;
  @BindView(R.id.unit_value)
  TextView mGasUnit;
  @BindView(R.id.calibrate)
  Button mCalibrateButton;
  @BindView(R.id.details)
  Button mDetailsButton;
  @BindView(R.id.disconnect)
  Button mDisconnectButton;
  @BindView(R.id.fault)
  Button mFaultButton;
  @BindView(R.id.acknowledge)
  Button mAcknowledgeButton;
  @BindView(R.id.restart)
  Button mRestartButton;

  /**
   * All four listeners are the hosting activity, cast in onAttach. A failing cast is logged and
   * leaves that listener, and every one after it, null.
   */
  private MenuBarClickListener mMenuBarClickListener;
  private ModbusDataManager mModbusDataManager;
  private BottomNavigationMenuListener mBottomNavigationMenuListener;
  private BleInteractionListener mBleInteractionListener;
  private UnlockListener mUnlockListener;


  public static HomeFragment newInstance() {
    return new HomeFragment();
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    try {
      mMenuBarClickListener = (MenuBarClickListener) context;
      mBottomNavigationMenuListener = (BottomNavigationMenuListener) context;
      mBleInteractionListener = (BleInteractionListener) context;
      // Registration only runs when every cast succeeded; onDestroy removes it.
      mUnlockListener = (UnlockListener) context;
      ((MainActivity) getActivity()).registerDataUpdateListener(this);
    } catch (ClassCastException ce) {
      Logger.error(TAG, ce.getLocalizedMessage());
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mModbusDataManager = ModbusDataManager.getInstance();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View mView = inflater.inflate(R.layout.fragment_home, container, false);
    ButterKnife.bind(this, mView);
    return mView;
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // The bottom navigation is shown again here because DetailsFragment hides it while it is on
    // screen.
    mBottomNavigationMenuListener.show(true);
    mBottomNavigationMenuListener.selected(R.id.action_home);
    // Fills the views at once from current manager data instead of waiting for the next update.
    updateView();
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    ((MainActivity) getActivity()).unregisterDataUpdateListener(this);
  }

  @OnClick(R.id.disconnect)
  void goBack() {
    // Disconnect just delegates to the activity's back handling.
    getActivity().onBackPressed();
  }

  @OnClick(R.id.restart)
  void resetDevice() {
    // The reset request is sent first, then the screen is left the same way as on disconnect.
    if (mBleInteractionListener != null) {
      mBleInteractionListener.resetDevice();
    }
    getActivity().onBackPressed();
  }

  @OnClick(R.id.calibrate)
  void goToCalibrationScreen() {
    // When isParametersUnlocked returns 0, the unlock dialog is requested; the calibration screen
    // is pushed in either case.
    if (ModbusDataManager.getInstance().isParametersUnlocked() == 0) {
      mUnlockListener.showUnlockDialog();
    }
    CalibrateFragment mFragment = new CalibrateFragment();
    FragmentTransaction mFragmentTransaction = getActivity().getSupportFragmentManager()
        .beginTransaction();
    mFragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
    // Replacing the main container and adding the transaction to the back stack under the same tag
    // lets back navigation return here. commitAllowingStateLoss lets the commit go through even
    // after the activity has saved its state.
    mFragmentTransaction.replace(R.id.main, mFragment, "calib");
    mFragmentTransaction.addToBackStack("calib");
    mFragmentTransaction.commitAllowingStateLoss();
  }

  @OnClick(R.id.details)
  void goToDetailsScreen() {
    // Same pattern as calibration, under the "details" tag; DetailsFragment's back row pops this
    // entry.
    DetailsFragment mFragment = new DetailsFragment();
    FragmentTransaction mFragmentTransaction = getActivity().getSupportFragmentManager()
        .beginTransaction();
    mFragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
    mFragmentTransaction.replace(R.id.main, mFragment, "details");
    mFragmentTransaction.addToBackStack("details");
    mFragmentTransaction.commitAllowingStateLoss();
  }

  @OnClick(R.id.menu_icon)
  void showMenu() {
    if (mMenuBarClickListener != null) {
      mMenuBarClickListener.OnMenuClick();
    }
  }

  @OnClick(R.id.acknowledge)
  void acknowlwdgeFaults() {
    if (mBleInteractionListener != null) {
      // This only sends the acknowledgement; the button itself is hidden or shown only by
      // updateView.
      mBleInteractionListener.acknowledgeErrorFault();
    }
  }

  @OnClick(R.id.fault)
  void showFault() {
    // Uses the current fault code, whereas DetailsFragment uses the last one. The dialog is shown
    // through the activity's listener only when Faults has a non-empty description.
    if (mModbusDataManager != null && mModbusDataManager.getFaultCode() != null) {
      String faultDesc = Faults.getInstance(getActivity()).getFaultList(mModbusDataManager.getFaultCode());
      if (mBleInteractionListener != null && faultDesc != null && !faultDesc.isEmpty()) {
        mBleInteractionListener.showDialog(
                AppController.getInstance().getStringRef().
                        getString(R.string.fault_detected), faultDesc);
      }
    }
  }

  @Override
  public void updateView() {
    // Assumes the views are bound; it is called from onViewCreated and through the registered data
    // listener.
    mDeviceName.setText(mModbusDataManager.getAliasText());
    String uidText = "";
    try {
      // Formats the UID with the uid_text resource; if formatting throws, a plain "UID: " prefix
      // is used instead.
      uidText = String.format(AppController.getInstance().getStringRef().
              getString(R.string.uid_text), mModbusDataManager.getSensorControllerUID());
    } catch (Exception e) {
      uidText = "UID: "+mModbusDataManager.getSensorControllerUID();
    }
    mDeviceUid.setText(uidText);
    // Appending "" turns a numeric concentration into a String, so setText does not take it as a
    // resource id.
    mGasConcentration.setText(mModbusDataManager.getConcentration() + "");
    mGasType.setText(mModbusDataManager.getGasType());
    mGasUnit.setText(mModbusDataManager.getDisplayUnit().getCode());
    String status="";
    // Both buttons start hidden on every refresh, so a cleared fault or alarm hides them again;
    // the cases below only make them visible.
    mFaultButton.setVisibility(View.INVISIBLE);
    mAcknowledgeButton.setVisibility(View.INVISIBLE);
    // Measurement states: 1 fault, 2 recovery, 3 overflow, 4 underflow, 5 above high, 6 below low, 7 start-up, 8 calibration
    switch (Utils.isFaultState()) {
      case 1:
        // Acknowledge appears only in states 1, 5 and 6, and only when the manager's acknowledge
        // flag is 1; the fault button appears only in state 1.
        if (ModbusDataManager.getInstance().getAcknowledgeAlarmsFault() == 1) {
          mAcknowledgeButton.setVisibility(View.VISIBLE);
        }
        mFaultButton.setVisibility(View.VISIBLE);
        mCircularRelativeLayout.setBackground(ContextCompat.getDrawable(getActivity(),
            R.drawable.ic_circle_orange));
        mStatus.setText(AppController.getInstance().getStringRef().getString(R.string.sensor_fault));
        break;
      case 3:
        mCircularRelativeLayout.setBackground(ContextCompat.getDrawable(getActivity(),
            R.drawable.ic_circle_orange));
        mStatus.setText(AppController.getInstance().getStringRef().getString(R.string.sensor_overflow));
        break;
      case 4:
        mCircularRelativeLayout.setBackground(ContextCompat.getDrawable(getActivity(),
            R.drawable.ic_circle_orange));
        mStatus.setText(AppController.getInstance().getStringRef().getString(R.string.sensor_underflow));
        break;
      case 7:
        mCircularRelativeLayout.setBackground(ContextCompat.getDrawable(getActivity(),
            R.drawable.ic_circle_green));
        mStatus.setText(AppController.getInstance().getStringRef().getString(R.string.sensor_start_up));
        break;
      case 8:
        mCircularRelativeLayout.setBackground(ContextCompat.getDrawable(getActivity(),
            R.drawable.ic_circle_orange));
        mStatus.setText(AppController.getInstance().getStringRef().getString(R.string.sensor_calib));
        break;
      case 6:
        if (ModbusDataManager.getInstance().getAcknowledgeAlarmsFault() == 1) {
          mAcknowledgeButton.setVisibility(View.VISIBLE);
        }
        mCircularRelativeLayout.setBackground(ContextCompat.getDrawable(getActivity(),
            R.drawable.ic_circle_yellow));
        mStatus.setText(AppController.getInstance().getStringRef().getString(R.string.sensor_low));
        break;
      case 5:
        if (ModbusDataManager.getInstance().getAcknowledgeAlarmsFault() == 1) {
          mAcknowledgeButton.setVisibility(View.VISIBLE);
        }
        mCircularRelativeLayout.setBackground(ContextCompat.getDrawable(getActivity(),
            R.drawable.ic_circle_red));
        mStatus.setText(AppController.getInstance().getStringRef().getString(R.string.sensor_high));
        break;
      case 2:
        mCircularRelativeLayout.setBackground(ContextCompat.getDrawable(getActivity(),
            R.drawable.ic_circle_green));
          // If the recovery text cannot be formatted, status stays empty and the status view is
          // blanked.
          try {
              status = String.format(AppController.getInstance().getStringRef().getString(R.string.sensor_recovery), mModbusDataManager.getAutoCalRecoveryTimeRemaining());
          }catch (Exception e){
          }
        mStatus.setText(status);
        break;
      // Any other state, including 0, counts as normal: offline mode 0 shows the OK text, and any
      // other value shows the offline text.
      default:
        mCircularRelativeLayout.setBackground(ContextCompat.getDrawable(getActivity(),
            R.drawable.ic_circle_green));
        mStatus.setText(mModbusDataManager.getOfflineMode() == 0 ? AppController.getInstance().getStringRef().getString(R.string.sensor_ok)
            : AppController.getInstance().getStringRef().getString(R.string.sensor_offline));
        break;
    }
  }

  /**
   * These callbacks are ignored by this screen; only updateView reacts to data updates.
   */
  @Override
  public void calibrationData() {
    // Do nothing.
  }

  @Override
  public void errorWhileWrite() {
    // Do nothing.
  }

  @Override
  public void showPasswordDialog() {
    // Do nothing.
  }

  @Override
  public void updateConnectionStatus(String status) {
    // Do nothing.
  }
}
