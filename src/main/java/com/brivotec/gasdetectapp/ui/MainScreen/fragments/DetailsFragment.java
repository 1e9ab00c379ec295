/*
 * Shows a read-only list of device parameters taken from the shared ModbusDataManager singleton,
 * and lets the user view or clear the last recorded fault. onCreateView binds the views and builds
 * an empty list backed by the adapter. onViewCreated hides the bottom navigation and fills the
 * list through updateView. updateView is also the FragmentDataListener callback that the fragment
 * registers with MainActivity in onAttach and removes in onDestroy. Tapping the last-fault row
 * opens a dialog whose Clear button asks the BLE listener to clear the fault and then refreshes
 * the list.
 */
package com.brivotec.gasdetectapp.ui.MainScreen.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.brivotec.gasdetectapp.R;
import com.brivotec.gasdetectapp.modbus.Faults;
import com.brivotec.gasdetectapp.modbus.ModbusDataManager;
import com.brivotec.gasdetectapp.ui.MainScreen.MainActivity;
import com.brivotec.gasdetectapp.ui.adapters.DeviceDetailsListAdapter;
import com.brivotec.gasdetectapp.ui.base.BaseFragment;
import com.brivotec.gasdetectapp.ui.listeners.BleInteractionListener;
import com.brivotec.gasdetectapp.ui.listeners.BottomNavigationMenuListener;
import com.brivotec.gasdetectapp.ui.listeners.FragmentDataListener;
import com.brivotec.gasdetectapp.ui.models.DeviceDetail;
import com.brivotec.gasdetectapp.utility.AppController;
import com.brivotec.gasdetectapp.utility.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DetailsFragment extends BaseFragment implements FragmentDataListener{

  private final static String TAG = "DetailsFragment";

  @BindView(R.id.details_list)
  RecyclerView mRecyclerView;
  @BindView(R.id.back_button_layout)
  RelativeLayout mBackButtonLayout;
  @BindView(R.id.last_fault_layout)
  RelativeLayout mFaultLayout;
  @BindView(R.id.last_fault)
  TextView mLastFault;

  /**
   * Every value shown comes from this singleton, which is fetched in onCreate before any view
   * exists.
   */
  private ModbusDataManager mModbusDataManager;
  /**
   * updateView clears and refills this same instance instead of replacing it, then notifies the
   * adapter that was built around it.
   */
  private List<DeviceDetail> mDeviceDetails;
  /**
   * Labels come from the device_details_list array; the index of each label decides which value
   * updateView pairs with it.
   */
  private List<String> mDeviceDetailLabels;
  private DeviceDetailsListAdapter mAdapter;
  /**
   * Both listeners are the hosting activity, cast in onAttach; they stay null if that cast fails.
   */
  private BottomNavigationMenuListener mBottomNavigationMenuListener;
  private BleInteractionListener mBleInteractionListener;

  public static DetailsFragment newInstance() {
    return new DetailsFragment();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mModbusDataManager = ModbusDataManager.getInstance();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View mView = inflater.inflate(R.layout.fragment_details, container, false);
    ButterKnife.bind(this, mView);
    mDeviceDetailLabels = Arrays.asList(getResources().getStringArray(R.array.device_details_list));
    mDeviceDetails = new ArrayList<DeviceDetail>();
    mAdapter = new DeviceDetailsListAdapter(getActivity(), mDeviceDetails);
    mRecyclerView.setAdapter(mAdapter);
    mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
    mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    return mView;
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // The bottom navigation is hidden while this screen has its own back row; HomeFragment shows
    // it again when its view is created.
    mBottomNavigationMenuListener.show(false);
    updateView();
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    try {
      // The casts run in order, so if the activity lacks one interface, the later assignments and
      // the listener registration are skipped and the exception is swallowed.
      mBottomNavigationMenuListener = (BottomNavigationMenuListener) context;
      mBleInteractionListener = (BleInteractionListener) context;
      ((MainActivity) getActivity()).registerDataUpdateListener(this);
    } catch (ClassCastException ce) {
      // Fragment not implementing listener.
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    ((MainActivity) getActivity()).unregisterDataUpdateListener(this);
  }

  @OnClick(R.id.back_button_layout)
  void goBack(){
    // Pops only when an entry exists, such as the "details" entry added by HomeFragment; with an
    // empty stack the tap does nothing.
    if (this.getFragmentManager().getBackStackEntryCount() > 0) {
      this.getFragmentManager().popBackStack();
    }
  }

  @OnClick(R.id.last_fault_layout)
  void showDialog(){
    // The dialog opens only while the fragment is attached and only when Faults returns a
    // non-empty description for the last fault code.
    if (mModbusDataManager != null && mModbusDataManager.getFaultCode() != null) {
      String faultDesc = Faults.getInstance(getActivity()).getFaultList(mModbusDataManager.getLastFaultCode());
      if (getActivity() != null && faultDesc != null && !faultDesc.isEmpty()) {
        dialog(AppController.getInstance().getStringRef().
                getString(R.string.fault_detected), faultDesc);
      }
    }
  }

  /**
   * These are FragmentDataListener callbacks that this screen ignores; only updateView reacts to
   * new data.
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

  @Override
  public void updateView() {
    // Any exception, for example from a null display unit, ends the update silently.
    try {
      // Appending "" yields a String, so a numeric code goes to the CharSequence overload of
      // setText and not to the one taking a resource id.
      if (this.mLastFault != null) {
        this.mLastFault.setText(mModbusDataManager.getLastFaultCode() + "");
      }
      // Hours left before calibration is due. With an interval of 720 and 500 burning hours, the
      // row shows 220 followed by the hours unit; the value goes negative once the burning hours
      // exceed the interval.
      long interval =  mModbusDataManager.getCalibrationIntervalInHours()-
              mModbusDataManager.getSensorBurningHours();
      Logger.error("TL-Calibrate","IntInHours"+ mModbusDataManager.getCalibrationIntervalInHours());
      Logger.error("TL-Calibrate","SensorBurningtime"+mModbusDataManager.getSensorBurningHours());
      // The list is rebuilt only when the views exist and exactly thirteen labels are present. Row
      // i uses label i, so adding a row needs a matching array entry and a new size check.
      if (mDeviceDetails != null &&
              mAdapter != null &&
              mDeviceDetailLabels != null &&
              mDeviceDetailLabels.size() == 13) {
        mDeviceDetails.clear();
        mDeviceDetails.add(new DeviceDetail(mDeviceDetailLabels.get(0), mModbusDataManager.getAliasText()));
        mDeviceDetails.add(new DeviceDetail(mDeviceDetailLabels.get(1), mModbusDataManager.getSensorControllerUID()));
        mDeviceDetails.add(new DeviceDetail(mDeviceDetailLabels.get(2), mModbusDataManager.getFirmwareVersion()));
        // Rows for alarm set points, range and squelch take the device's display unit code as
        // suffix; interval, ppm-hours and temperature use fixed string resources.
        mDeviceDetails.add(new DeviceDetail(mDeviceDetailLabels.get(3), getFormattedText(mModbusDataManager.getSensorLowAlarmSetPoint(), mModbusDataManager.getDisplayUnit().getCode())));
        mDeviceDetails.add(new DeviceDetail(mDeviceDetailLabels.get(4), getFormattedText(mModbusDataManager.getSensorHighAlarmSetPoint(), mModbusDataManager.getDisplayUnit().getCode())));
        mDeviceDetails.add(new DeviceDetail(mDeviceDetailLabels.get(5), getFormattedText(interval, AppController.getInstance().getStringRef().getString(R.string.unit_hours))));
        mDeviceDetails.add(new DeviceDetail(mDeviceDetailLabels.get(6), mModbusDataManager.getSensorModuleSID()));
        mDeviceDetails.add(new DeviceDetail(mDeviceDetailLabels.get(7), mModbusDataManager.getGasType()));
        mDeviceDetails.add(new DeviceDetail(mDeviceDetailLabels.get(8), getFormattedText(mModbusDataManager.getSensorRange(), mModbusDataManager.getDisplayUnit().getCode())));
        mDeviceDetails.add(new DeviceDetail(mDeviceDetailLabels.get(9), getFormattedText(mModbusDataManager.getPpmHours(), AppController.getInstance().getStringRef().getString(R.string.unit_ppm_hours))));
        mDeviceDetails.add(new DeviceDetail(mDeviceDetailLabels.get(10), getFormattedText(mModbusDataManager.getSensorTemperature(), AppController.getInstance().getStringRef().getString(R.string.unit_temp))));
        mDeviceDetails.add(new DeviceDetail(mDeviceDetailLabels.get(11), getFormattedText(mModbusDataManager.getSensorSquelch(), mModbusDataManager.getDisplayUnit().getCode())));
        mDeviceDetails.add(new DeviceDetail(mDeviceDetailLabels.get(12),  mModbusDataManager.getLowAlarmBehaviour().getCode()));
        mAdapter.notifyDataSetChanged();
      }
    } catch (Exception e) {
      // Update failures are ignored.
    }
  }

  /**
   * Formats a value as "value unit"; for example, 50 and "ppm" give "50 ppm", and a null unit
   * gives just "50". The %d conversion uses the default locale's digits.
   */
  private String getFormattedText(int value, String unit) {
    if (unit != null)
      return String.format("%d %s", value, unit);
    else
      return String.format("%d", value);
  }

  /**
   * This long overload lets the hour difference from updateView be formatted at its full range.
   */
  private String getFormattedText(long value, String unit) {
    if (unit != null)
      return String.format("%d %s", value, unit);
    else
      return String.format("%d", value);
  }

  /**
   * Builds and shows an alert with OK and Clear buttons. It is only attempted while the fragment
   * is attached, and any failure is logged instead of thrown.
   */
  public void dialog(final String title, final String message) {
    try {

      if (getActivity() != null) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(AppController.getInstance().getStringRef().getString(R.string.ok_string), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();

          }
        });
        // Clear sends the clear-last-fault request through the BLE listener and then calls
        // updateView to re-read the manager; with no listener the button only closes the dialog.
        builder.setNeutralButton(AppController.getInstance().getStringRef().getString(R.string.clear), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            if(mBleInteractionListener != null){
              mBleInteractionListener.clearLastFault();
              try {
                updateView();
              }catch (Exception e){
              }
            }
          }
        });
        builder.create().show();
      }

    } catch (Exception e) {
      Logger.error(TAG, e.getLocalizedMessage());
    }
  }

}
