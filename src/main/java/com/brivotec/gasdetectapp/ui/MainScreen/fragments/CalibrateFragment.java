/*
 * Runs the calibration screen for a connected gas sensor: it shows live status and alarm rows,
 * validates the zero and span gas forms, starts a zero or span calibration through
 * BleInteractionListener and follows its progress. onAttach registers the fragment with
 * MainActivity as a FragmentDataListener, whose callbacks updateView, errorWhileWrite and
 * calibrationData drive the flow. updateView calls updateProgressDialog, which reads the span,
 * zero and recovery countdowns from ModbusDataManager and sets back static phase flags that
 * enableCalibration cleared. On success it requests post-calibration data; calibrationData then
 * passes the storage permission checks to writeToFile, which saves a log, clears both forms and
 * closes the progress dialog.
 */
package com.brivotec.gasdetectapp.ui.MainScreen.fragments;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.brivotec.gasdetectapp.R;
import com.brivotec.gasdetectapp.modbus.DisplayUnit;
import com.brivotec.gasdetectapp.modbus.Faults;
import com.brivotec.gasdetectapp.modbus.ModbusDataManager;
import com.brivotec.gasdetectapp.ui.MainScreen.MainActivity;
import com.brivotec.gasdetectapp.ui.adapters.DeviceDetailsListAdapter;
import com.brivotec.gasdetectapp.ui.base.BaseFragment;
import com.brivotec.gasdetectapp.ui.custom.SwitchButton;
import com.brivotec.gasdetectapp.ui.listeners.BleInteractionListener;
import com.brivotec.gasdetectapp.ui.listeners.BottomNavigationMenuListener;
import com.brivotec.gasdetectapp.ui.listeners.FragmentDataListener;
import com.brivotec.gasdetectapp.ui.models.DeviceDetail;
import com.brivotec.gasdetectapp.ui.models.Log;
import com.brivotec.gasdetectapp.utility.AppController;
import com.brivotec.gasdetectapp.utility.FileReaderWriter;
import com.brivotec.gasdetectapp.utility.LogParser;
import com.brivotec.gasdetectapp.utility.Logger;
import com.brivotec.gasdetectapp.utility.UnitConversion;
import com.brivotec.gasdetectapp.utility.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

public class CalibrateFragment extends BaseFragment implements FragmentDataListener {

    private static final String TAG = "CalibrateFragment";
    /**
     * The device readings, calibration limits and countdowns on this screen are read from this
     * singleton.
     */
    ModbusDataManager mModbusDataManager = ModbusDataManager.getInstance();

    /**
     * Format strings for the progress dialog, loaded once when the class loads and read again in
     * onViewCreated so they follow the current string resources.
     */
    private static String PROGRESS_STRING = AppController.getInstance().getStringRef().getString(R.string.cal_msg_progress);
    private static String NOMINAL_STRING = AppController.getInstance().getStringRef().getString(R.string.cal_msg_nominal);
    private static String CURRENT_STRING = AppController.getInstance().getStringRef().getString(R.string.cal_msg_raw_conc);

    private static boolean hasDisplayedError = false;

    /**
     * Armed by showProgressDialog for each run; errorWhileWrite only reacts while it is set and
     * then clears it, so a run counts at most one write error.
     */
    private static boolean requestSend = false;
    private static boolean mErrorOccured = false;
    /**
     * Selects which sensor-specific values writeToFile logs. updateProgressDialog sets it from the
     * sensor type code, and it keeps its last value when the code falls outside the four ranges
     * checked there.
     */
    private static int sensorType = 0;

    /**
     * Which form the scanner result fills on return: true for zero, false for span. Being static,
     * it outlives this instance while ScannerFragment is on screen.
     */
    private static boolean mScanZero = false;
    /**
     * Phase flags for the running calibration. enableCalibration sets the phases a run must pass
     * through to false (span and recovery for a span run, zero for a zero run) and the rest to
     * true. updateProgressDialog sets each back to true once its countdown is seen above zero;
     * completion and the 20-second start timer both test them.
     */
    private static boolean executedRecovery = true;
    private static boolean executedZero = true;
    private static boolean executedSpan = true;
    /**
     * Set when post-calibration data is requested. writeToFile clears it before writing, so the
     * several permission paths that reach writeToFile write at most once per request.
     */
    private static boolean fileToWrite = false;
    /**
     * True from showProgressDialog until the countdowns finish or a write error arrives; the
     * cancel confirmation only sends the disable command while it is set.
     */
    private static boolean mCalInprogress = false;
    /**
     * Chooses span or zero for the dialog titles, countdowns, cancel command, log content and file
     * name.
     */
    private static boolean mSpanCalInProgress = false;
    /**
     * Set by the cancel confirmation; at completion it turns the outcome into failure.
     */
    private static boolean mCalCancelled = false;
    /**
     * Set while the device reports a span or zero calibration fault; it blocks cancelling and
     * turns the outcome into failure.
     */
    private static boolean mFaultOccured = false;
    /**
     * False from a detected calibration fault until the user presses OK on the acknowledge dialog;
     * completion waits for it to be true again.
     */
    private static boolean mFaultAck = true;
    /**
     * Set on the first successful completion pass so the success toast and the post-calibration
     * request happen once, even though later updates still see every countdown at zero.
     */
    private static boolean sendPostCalibrationRequest = false;

    /**
     * Holds the 20-second start timer; dismissProgressDialog clears everything posted here. It is
     * bound to the looper of the thread that creates the fragment.
     */
    private Handler calibrationProgressCheckHandler = new Handler();
    /**
     * Request codes for the app settings screen and the runtime storage permission request;
     * onActivityResult and onRequestPermissionsResult match on them.
     */
    private static final int REQUEST_PERMISSION_SETTING = 101;
    private static final int STORAGE_PERMISSION_CONSTANT = 100;
    /**
     * Set once the user has been sent to the app settings screen; from then on initiateFileWrite
     * only checks the permission and stops asking.
     */
    private boolean sentToSettings = false;

    private BleInteractionListener mBleInteractionListener;
    private BottomNavigationMenuListener mBottomNavigationMenuListener;

    @BindView(R.id.toolbar)
    RelativeLayout mBackButtonLayout;

    @BindView(R.id.bump_section)
    RadioButton mBumpTestSelection;

    @BindView(R.id.calibrate_section)
    RadioButton mCalibrationTestSelection;

    @BindView(R.id.bump_layout)
    ScrollView mBumpTestView;

    @BindView(R.id.calibrate_layout)
    ScrollView mCalibrationTestView;

    @BindView(R.id.switch_button)
    SwitchButton mGoToOffline;

    @BindView(R.id.status_value)
    TextView mStatus;

    @BindView(R.id.calibrated_value)
    TextView mGasConcentration;

    @BindView(R.id.id_value)
    TextView mGasType;

    @BindView(R.id.unit_value)
    TextView mGasUnit;

    @BindView(R.id.zero_gas_value)
    EditText mZeroGasValue;

    @BindView(R.id.zero_nominal_value)
    EditText mZeroNominalValue;

    @BindView(R.id.zero_analysed_value)
    EditText mZeroAnalysedValue;

    @BindView(R.id.zero_tolerance_value)
    EditText mZeroToleranceValue;

    @BindView(R.id.zero_batch_value)
    EditText mZeroBatchValue;

    @BindView(R.id.zero_exp_date_value)
    EditText mZeroExpDate;

    @BindView(R.id.span_gas_value)
    EditText mSpanGasValue;

    @BindView(R.id.span_nominal_value)
    EditText mSpanNominalValue;

    @BindView(R.id.span_analysed_value)
    EditText mSpanAnalysedValue;

    @BindView(R.id.span_tolerance_value)
    EditText mSpanToleranceValue;

    @BindView(R.id.span_batch_value)
    EditText mSpanBatchValue;

    @BindView(R.id.span_exp_date_value)
    EditText mSpanExpDate;

    @BindView(R.id.uid_value)
    TextView mUidText;

    @BindView(R.id.scan_zero_details_layout)
    RelativeLayout mScanZeroDetails;

    @BindView(R.id.scan_span_details_layout)
    RelativeLayout mScanSpanDetails;

    @BindView(R.id.start_span_test)
    Button mStartSpanTest;

    @BindView(R.id.start_zero_test)
    Button mStartZeroTest;
    /**
     * Found through mBumpTestView in onCreateView rather than bound by ButterKnife.
     */
    private RecyclerView mBumpTestList;
    private DeviceDetailsListAdapter mAdapter;

    /**
     * Backing list handed to mAdapter; changeDataSet clears and refills this same list so the
     * adapter sees the new rows after notifyDataSetChanged.
     */
    private List<DeviceDetail> mDeviceDetails;
    private List<String> mDeviceDetailLabels;
    /**
     * Built once in onCreateView and reused for every run; all three are non-cancelable, so only
     * their buttons close them.
     */
    private AlertDialog dialog, cancelDialog, ackDialog;
    /**
     * Views inside the progress dialog layout, found in prepareProgressDialog and rewritten on
     * each update while the dialog shows.
     */
    private TextView promptTitle, progressRemaining, currentConcentration, nominalValue;

    @BindView(R.id.circular_layout)
    RelativeLayout mCircularRelativeLayout;

    public static CalibrateFragment newInstance() {
        return new CalibrateFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_calibrate, container, false);
        ButterKnife.bind(this, view);
        // The first three labels name the bump test rows, in the order changeDataSet fills them.
        mDeviceDetailLabels = Arrays.asList(getResources().getStringArray(R.array.state_lists));
        try {
            mBumpTestList = mBumpTestView.findViewById(R.id.bump_values_list);
            mDeviceDetails = new ArrayList<>();
            // If the label array holds fewer than three entries, get throws and the rows after it
            // are left out while setup continues.
            try {
                mDeviceDetails.add(new DeviceDetail(mDeviceDetailLabels.get(0), AppController.getInstance().getStringRef().getString(R.string.off_text)));
                mDeviceDetails.add(new DeviceDetail(mDeviceDetailLabels.get(1), AppController.getInstance().getStringRef().getString(R.string.off_text)));
                mDeviceDetails.add(new DeviceDetail(mDeviceDetailLabels.get(2), AppController.getInstance().getStringRef().getString(R.string.off_text)));
            } catch (Exception e) {
            }
            mAdapter = new DeviceDetailsListAdapter(getActivity(), mDeviceDetails);
            mBumpTestList.setAdapter(mAdapter);
            // setFocusable(false) keeps the list itself from taking focus inside the bump test
            // view.
            mBumpTestList.setFocusable(false);
            mBumpTestList.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
            mBumpTestList.setLayoutManager(new LinearLayoutManager(getActivity()));
            mBottomNavigationMenuListener.show(false);

            // If the uid_text resource cannot be applied as a format string, String.format throws
            // and a plain "UID: " prefix is used instead; updateView repeats the same fallback.
            String uidText = "";
            try {
                uidText = String.format(AppController.getInstance().getStringRef().getString(R.string.uid_text), mModbusDataManager.getSensorControllerUID());
            } catch (Exception e) {
                uidText = "UID: " + mModbusDataManager.getSensorControllerUID();
            }
            mUidText.setText(uidText);
            // Expiry date fields get the automatic slash; each of the twelve form fields clears
            // its error when tapped.
            addDateListener(mZeroExpDate);
            addDateListener(mSpanExpDate);
            addErrorClearListener(mZeroGasValue);
            addErrorClearListener(mZeroNominalValue);
            addErrorClearListener(mZeroBatchValue);
            addErrorClearListener(mZeroExpDate);
            addErrorClearListener(mZeroAnalysedValue);
            addErrorClearListener(mZeroToleranceValue);

            addErrorClearListener(mSpanGasValue);
            addErrorClearListener(mSpanNominalValue);
            addErrorClearListener(mSpanBatchValue);
            addErrorClearListener(mSpanExpDate);
            addErrorClearListener(mSpanAnalysedValue);
            addErrorClearListener(mSpanToleranceValue);
            // The cancel, acknowledge and progress dialogs are created here once; later code only
            // shows, updates and dismisses them.
            prepareCancelDialog();
            prepareAckDialog();
            prepareProgressDialog();
            // The switch is set from the manager before its listener is attached, so this initial
            // state change sends nothing to the device.
            mGoToOffline.setChecked(mModbusDataManager.getOfflineMode() == 1 ? true : false);
            mGoToOffline.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                    // Acts only when the new switch state differs from the manager's offline mode:
                    // unchecking while the mode is 1 goes online, checking while it is not 1 goes
                    // offline. The setChecked calls in updateView always match the manager, so
                    // they trigger no command.
                    if ((mModbusDataManager.getOfflineMode() == 1) && !isChecked) {
                        if (mBleInteractionListener != null) {
                            mBleInteractionListener.setOffline(false);
                            mModbusDataManager.setOfflineMode(0);
                        }
                    } else if ((mModbusDataManager.getOfflineMode() != 1) && isChecked) {
                        if (mBleInteractionListener != null) {
                            mBleInteractionListener.setOffline(true);
                            mModbusDataManager.setOfflineMode(1);
                        }
                    }
                }
            });
        } catch (Exception ex) {
            Logger.error(TAG, ex.getLocalizedMessage());
        }

        return view;
    }


    /**
     * Rebuilds the three bump-test rows from the current alarm and fault state and notifies the
     * adapter.
     */
    private void changeDataSet() {
        mDeviceDetails.clear();


        // Only a return of 0 counts as inactive; any other value turns the related rows on.
        int isHighAlarm = Utils.isHighAlarmState();
        int isLowAlarm = Utils.isLowAlarmState();
        int isSaturatedAlarm = Utils.isSaturationAlarmState();


        // Shown when no alarm is active
        String off = AppController.getInstance().getStringRef().getString(R.string.off_text);
        // Shown when an alarm is active
        String on = AppController.getInstance().getStringRef().getString(R.string.on_text);
        try {
            // Row 0 is on if any of the low, high or saturation alarms is active, row 1 if high or
            // saturation is active, row 2 if getSensorFault is non-zero. For example a high alarm
            // alone turns rows 0 and 1 on and leaves row 2 off.
            mDeviceDetails.add(new DeviceDetail(mDeviceDetailLabels.get(0), (isLowAlarm == 0 && (isHighAlarm == 0 && isSaturatedAlarm == 0)) ? off : on));

            mDeviceDetails.add(new DeviceDetail(mDeviceDetailLabels.get(1), (isHighAlarm == 0 && isSaturatedAlarm == 0) ? off : on));
            mDeviceDetails.add(new DeviceDetail(mDeviceDetailLabels.get(2), mModbusDataManager.getSensorFault() != 0 ? on : off));
            mAdapter.notifyDataSetChanged();
        } catch (Exception ex) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Unregisters from MainActivity so no further updates reach this fragment, and drops
            // any scanned gas details onResume did not consume.
            dismisKeyboard();
            ((MainActivity) getActivity()).unregisterDataUpdateListener(this);
            AppController.getInstance().nullifyCalGasDetails();
        } catch (Exception ex) {
            Logger.error(TAG, ex.getLocalizedMessage());
        }
    }

    /**
     * Hides the soft keyboard from the window of the focused view; nothing happens when no view
     * has focus.
     */
    private void dismisKeyboard() {
        try {
            View view = getActivity().getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception ex) {
            Logger.error(TAG, ex.getLocalizedMessage());
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mBottomNavigationMenuListener.show(false);
        // Reloaded for each new view so the dialog texts come from the current resources rather
        // than those read when the class was first loaded.
        PROGRESS_STRING = AppController.getInstance().getStringRef().getString(R.string.cal_msg_progress);
        NOMINAL_STRING = AppController.getInstance().getStringRef().getString(R.string.cal_msg_nominal);
        CURRENT_STRING = AppController.getInstance().getStringRef().getString(R.string.cal_msg_raw_conc);
        hasDisplayedError = false;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            // The hosting activity must implement both listener interfaces. A failed cast is
            // swallowed, which leaves the listener fields null and also skips the registration
            // that starts the data callbacks.
            mBottomNavigationMenuListener = (BottomNavigationMenuListener) activity;
            mBleInteractionListener = (BleInteractionListener) activity;
            ((MainActivity) getActivity()).registerDataUpdateListener(this);
        } catch (ClassCastException e) {
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // ScannerFragment leaves its result in AppController. It is only used with exactly seven
        // entries, goes into the form chosen by mScanZero, and is then cleared so a later resume
        // does not apply it again.
        String[] details = AppController.getInstance().getCalGasDetails();
        if ((details != null) && (details.length == 7)) {
            if (mScanZero)
                updateZeroTexts(details);
            else
                updateSpanTexts(details);
            AppController.getInstance().nullifyCalGasDetails();
        }
    }

    @OnClick(R.id.calibrate_section)
    void showCalibrationTestView() {
        dismisKeyboard();
        mBumpTestView.setVisibility(View.GONE);
        mCalibrationTestView.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.bump_section)
    void showBumpTestView() {
        dismisKeyboard();
        mCalibrationTestView.setVisibility(View.GONE);
        mBumpTestView.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.toolbar)
    void goBack() {

        // Pops only when the back stack has an entry; otherwise the tap does nothing.
        if (getFragmentManager().getBackStackEntryCount() > 0)
            getFragmentManager().popBackStack();
    }

    @OnClick({R.id.scan_zero_details_layout, R.id.scan_span_details_layout})
    void scanGasDetails(View v) {
        // Defaults to the zero form and switches to span only for the span scan layout.
        mScanZero = true;
        dismisKeyboard();
        resetErrors();
        if (v.getId() == R.id.scan_span_details_layout)
            mScanZero = false;
        ScannerFragment scannerFragment = new ScannerFragment();
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        // The scanner replaces the main container and goes on the back stack, so returning pops
        // back here and onResume picks up the scanned details. commitAllowingStateLoss lets the
        // commit run even after the activity state has been saved.
        transaction.replace(R.id.main, scannerFragment, "scanner");
        transaction.addToBackStack("scanner");
        transaction.commitAllowingStateLoss();

    }

    @OnClick(R.id.start_span_test)
    void onSartSpanTest() {
        // Starting is only allowed for fault states 0, 4, 8 and 9, the same set updateView shows
        // at full opacity; any other state shows an alert instead of validating.
        int faultStatus = Utils.isFaultState();
        if ((faultStatus == 0) || (faultStatus == 9) || (faultStatus == 8)||(faultStatus==4)) {
            dismisKeyboard();
            validateSpanTexts();
        } else {
            // A new alert is built only when none is showing, so repeated taps do not stack
            // dialogs.
            if ((alertDialog == null) || ((alertDialog != null) && !alertDialog.isShowing())) {
                showAlertMessage(getActivity().getString(R.string.alert), getActivity().getString(R.string.calibration_cannot_be_performed));
            }
        }
    }

    @OnClick(R.id.start_zero_test)
    void onSartZeroTest() {
        int faultStatus = Utils.isFaultState();
        if ((faultStatus == 0) || (faultStatus == 9) || (faultStatus == 8)||(faultStatus==4)) {
            dismisKeyboard();
            validateZeroTexts();
        } else {
            if ((alertDialog == null) || ((alertDialog != null) && !alertDialog.isShowing())) {
                showAlertMessage(getActivity().getString(R.string.alert), getActivity().getString(R.string.calibration_cannot_be_performed));
            }
        }
    }

    @Override
    public void updateConnectionStatus(String status) {
    }

    @Override
    public void showPasswordDialog() {
    }

    @Override
    public void updateView() {
        try {
            // updateProgressDialog runs first and does nothing while the progress dialog is
            // hidden.
            updateProgressDialog();
            String uidText = "";
            try {
                uidText = String.format(AppController.getInstance().getStringRef().getString(R.string.uid_text), mModbusDataManager.getSensorControllerUID());
            } catch (Exception e) {
                uidText = "UID: " + mModbusDataManager.getSensorControllerUID();
            }
            mUidText.setText(uidText);
            mGasConcentration.setText("" + mModbusDataManager.getRawGasConcentration());
            mGasType.setText(mModbusDataManager.getGasType());
            mGasUnit.setText(mModbusDataManager.getDisplayUnit().getCode());

            // Fault state picks the circle colour and status text: 7 green start-up, 1 orange
            // fault, 8 orange calibration, 5 red high, 6 yellow low, 2 green recovery with seconds
            // left, 3 orange overflow, 4 orange underflow; any other value shows green with the OK
            // or offline text by offline mode.
            int faultStatus = Utils.isFaultState();
            if (faultStatus == 7) {
                mCircularRelativeLayout.setBackground((ContextCompat.getDrawable(getActivity(), R.drawable.ic_circle_green)));
                mStatus.setText(AppController.getInstance().getStringRef().getString(R.string.sensor_start_up));

            } else if (faultStatus == 1) {
                mCircularRelativeLayout.setBackground((ContextCompat.getDrawable(getActivity(), R.drawable.ic_circle_orange)));
                mStatus.setText(AppController.getInstance().getStringRef().getString(R.string.sensor_fault));
            } else if (faultStatus == 8) {
                mCircularRelativeLayout.setBackground((ContextCompat.getDrawable(getActivity(), R.drawable.ic_circle_orange)));
                mStatus.setText((AppController.getInstance().getStringRef().getString(R.string.sensor_calib)));
            } else if (faultStatus == 5) {
                mCircularRelativeLayout.setBackground((ContextCompat.getDrawable(getActivity(), R.drawable.ic_circle_red)));
                mStatus.setText((AppController.getInstance().getStringRef().getString(R.string.sensor_high)));
            } else if (faultStatus == 6) {
                mCircularRelativeLayout.setBackground((ContextCompat.getDrawable(getActivity(), R.drawable.ic_circle_yellow)));
                mStatus.setText((AppController.getInstance().getStringRef().getString(R.string.sensor_low)));
            } else if (faultStatus == 2) {
                mCircularRelativeLayout.setBackground((ContextCompat.getDrawable(getActivity(), R.drawable.ic_circle_green)));
                String statusString = "";
                try {
                    // If the recovery text cannot be formatted, the status is left empty.
                    statusString = String.format(AppController.getInstance().getStringRef().getString(R.string.sensor_recovery), mModbusDataManager.getAutoCalRecoveryTimeRemaining());
                } catch (Exception ex) {

                }
                mStatus.setText(statusString);
            } else if (faultStatus == 3) {
                mCircularRelativeLayout.setBackground((ContextCompat.getDrawable(getActivity(), R.drawable.ic_circle_orange)));
                mStatus.setText(AppController.getInstance().getStringRef().getString(R.string.sensor_overflow));
            } else if (faultStatus == 4) {
                mCircularRelativeLayout.setBackground((ContextCompat.getDrawable(getActivity(), R.drawable.ic_circle_orange)));
                mStatus.setText((AppController.getInstance().getStringRef().getString(R.string.sensor_underflow)));
            } else {
                mCircularRelativeLayout.setBackground((ContextCompat.getDrawable(getActivity(), R.drawable.ic_circle_green)));
                mStatus.setText(mModbusDataManager.getOfflineMode() == 0 ? AppController.getInstance().getStringRef().getString(R.string.sensor_ok) : AppController.getInstance().getStringRef().getString(R.string.sensor_offline));
            }

            // Brings the switch in line with the manager's offline mode; the switch listener then
            // sees no difference and sends nothing.
            if ((mModbusDataManager.getOfflineMode() == 1) && (mGoToOffline.isChecked() == false)) {
                mGoToOffline.setChecked(true);
            } else if ((mModbusDataManager.getOfflineMode() == 0) && (mGoToOffline.isChecked() == true)) {
                mGoToOffline.setChecked(false);
            }
            changeDataSet();

            // Both start buttons stay enabled in either branch and only their opacity changes,
            // which is why the click handlers re-check the fault state. The offline switch is
            // disabled while calibration is blocked.
            if ((faultStatus == 0) || (faultStatus == 9) || (faultStatus == 8)||(faultStatus==4)) {
                mGoToOffline.setEnabled(true);
                mStartSpanTest.setEnabled(true);
                mStartZeroTest.setEnabled(true);
                mStartSpanTest.setAlpha(1);
                mStartZeroTest.setAlpha(1);
                hasDisplayedError = false;
            } else {
                mGoToOffline.setEnabled(false);
                mStartSpanTest.setEnabled(true);
                mStartZeroTest.setEnabled(true);
                mStartSpanTest.setAlpha(0.5f);
                mStartZeroTest.setAlpha(0.5f);
                hasDisplayedError = true;
            }
        } catch (Exception ex) {
            Logger.error(TAG, ex.getLocalizedMessage());
        }
    }


    @Override
    public void errorWhileWrite() {
        // Only the first write error after showProgressDialog counts. The run is marked failed;
        // the progress dialog closes at once only if the running type's countdown is already zero,
        // otherwise it stays until updateProgressDialog reaches completion and shows the failure
        // toast, or the start timer closes it.
        if (requestSend) {
            requestSend = false;
            mErrorOccured = true;
            mCalInprogress = false;
            int timeRemaining = mSpanCalInProgress ? ModbusDataManager.getInstance().getAutoCalSpanTimeRemaining() : ModbusDataManager.getInstance().getAutoCalZeroTimeRemaining();
            if (timeRemaining == 0) {
                dismissProgressDialog();
            }

        }
    }

    @Override
    public void calibrationData() {
        // Arrives after getPostCalData; the log is written only once the permission checks pass
        // and fileToWrite is still set.
        initiateFileWrite();
    }

    private void updateZeroTexts(String[] details) {
        try {
            // Scanner result layout: index 1 gas name, 2 analysed value, 3 batch, 4 expiry date, 5
            // nominal, 6 tolerance; index 0 is not read by these forms. Null entries become empty
            // text.
            mZeroGasValue.setText(details[1] != null ? details[1] : "");
            mZeroNominalValue.setText(details[5] != null ? details[5] : "");
            mZeroBatchValue.setText(details[3] != null ? details[3] : "");
            mZeroExpDate.setText(details[4] != null ? details[4] : "");
            mZeroAnalysedValue.setText(details[2] != null ? details[2] : "");
            mZeroToleranceValue.setText(details[6] != null ? details[6] : "");
        } catch (Exception e) {
            Logger.error(TAG, e.getLocalizedMessage());
        }
    }

    private void updateSpanTexts(String[] details) {
        try {
            mSpanGasValue.setText(details[1] != null ? details[1] : "");
            mSpanNominalValue.setText(details[5] != null ? details[5] : "");
            mSpanBatchValue.setText(details[3] != null ? details[3] : "");
            mSpanExpDate.setText(details[4] != null ? details[4] : "");
            mSpanAnalysedValue.setText(details[2] != null ? details[2] : "");
            mSpanToleranceValue.setText(details[6] != null ? details[6] : "");
        } catch (Exception e) {
            Logger.error(TAG, e.getLocalizedMessage());
        }
    }

    /**
     * Compares case-insensitively with the three localized zero gas names, so a different letter
     * case of any of them passes.
     */
    private boolean isValidZeroGasName(String gasname) {
        String zeroAir = AppController.getInstance().getStringRef().getString(R.string.zero_air);
        String syntheticAir = AppController.getInstance().getStringRef().getString(R.string.synthetic_air);
        String nitrogen = AppController.getInstance().getStringRef().getString(R.string.nitrogen);
        return gasname.equalsIgnoreCase(zeroAir) || gasname.equalsIgnoreCase(syntheticAir) || gasname.equalsIgnoreCase(nitrogen);
    }

    /**
     * A zero run requires a zero gas (zero air, synthetic air or nitrogen) and a nominal of 99.9 to
     * 100 %. It sends no calibration value to the device.
     */
    private void validateZeroTexts() {
        // Old errors are cleared first; each failed check below sets an error on one field,
        // focuses it and stops, so only the first problem is shown.
        resetErrors();
        String gasName = null, nominalValue = null;
        try {
            gasName = mZeroGasValue.getText().toString().trim();
            if ((gasName == null) || isTextViewEmpty(gasName)) {
                mZeroGasValue.setError(AppController.getInstance().getStringRef().getString(R.string.empty_cal_gas_name));
                mZeroGasValue.requestFocus();
                return;
            } else if (!isValidZeroGasName(gasName)) {
                mZeroGasValue.setError(AppController.getInstance().getStringRef().getString(R.string.invalid_value));
                mZeroGasValue.requestFocus();
                return;
            }
        } catch (Exception ex) {
            Logger.error(TAG, ex.getLocalizedMessage());
            return;
        }


        try {
            nominalValue = mZeroNominalValue.getText().toString().trim();
            if (isTextViewEmpty(nominalValue)) {
                mZeroNominalValue.setError(AppController.getInstance().getStringRef().getString(R.string.empty_cal_gas_nominal));
                mZeroNominalValue.requestFocus();
                return;
            } else if (!isValidZeroGasConcentration(nominalValue) || !isZeroGasConcentrationWithinLimits(nominalValue)) {
                mZeroNominalValue.setError(AppController.getInstance().getStringRef().getString(R.string.invalid_value));
                mZeroNominalValue.requestFocus();
                return;
            }
        } catch (Exception ex) {
            Logger.error(TAG, ex.getLocalizedMessage());
            return;
        }


        // Expiry date, tolerance and batch are checked last, after the gas name and nominal.
        if (!areGasDetailsValid(mZeroExpDate, mZeroToleranceValue, mZeroBatchValue)) {
            return;
        }
        try {
            enableCalibration(false, 0);
        } catch (Exception ex) {
            Logger.error(TAG, ex.getLocalizedMessage());
        }
    }

    private void validateSpanTexts() {
        resetErrors();
        String nominalValue = null, analysedValue = null;
        try {
            nominalValue = mSpanNominalValue.getText().toString().trim();
            if (isTextViewEmpty(nominalValue)) {
                mSpanNominalValue.setError(AppController.getInstance().getStringRef().getString(R.string.empty_cal_gas_nominal));
                mSpanNominalValue.requestFocus();
                return;
            } else if (!isValidGasConcentration(nominalValue)) {
                mSpanNominalValue.setError(AppController.getInstance().getStringRef().getString(R.string.nominal_limit_message) + " " + ModbusDataManager.getInstance().
                        getCalGasLowerLimit() + " - " + ModbusDataManager.getInstance().
                        getCalGasUpperLimit() + " " + ModbusDataManager.getInstance().getDisplayUnit().getCode());
                mSpanNominalValue.requestFocus();
                return;
            } else if (!isGasConcentrationWithinLimits(nominalValue)) {
                mSpanNominalValue.setError(AppController.getInstance().getStringRef().getString(R.string.nominal_limit_message) + " " + ModbusDataManager.getInstance().
                        getCalGasLowerLimit() + " - " + ModbusDataManager.getInstance().
                        getCalGasUpperLimit() + " " + ModbusDataManager.getInstance().getDisplayUnit().getCode());
                mSpanNominalValue.requestFocus();
                return;
            }
        } catch (Exception ex) {
            Logger.error(TAG, ex.getLocalizedMessage());
            return;
        }

        try {
            // The analysed value is checked for format only, not against the calibration limits.
            analysedValue = mSpanAnalysedValue.getText().toString().trim();
            if (isTextViewEmpty(analysedValue)) {
                mSpanAnalysedValue.setError(AppController.getInstance().getStringRef().getString(R.string.empty_cal_gas_analyzed));
                mSpanAnalysedValue.requestFocus();
                return;
            }
            if (!isValidGasConcentration(analysedValue)) {
                mSpanAnalysedValue.setError(AppController.getInstance().getStringRef().getString(R.string.invalid_cal_gas_analyzed));
                mSpanAnalysedValue.requestFocus();
                return;
            }
        } catch (Exception ex) {
            Logger.error(TAG, ex.getLocalizedMessage());
            return;
        }
        if (!areGasDetailsValid(mSpanExpDate, mSpanToleranceValue, mSpanBatchValue)) {
            return;
        }
        try {

            // The nominal is converted with the LEL-to-ppm factor and the display unit id before
            // being sent; isGasConcentrationWithinLimits applies the same conversion for the range
            // check.
            ModbusDataManager modbusDataManager = ModbusDataManager.getInstance();
            int value = UnitConversion.getConvertedValue(mSpanNominalValue.getText().toString().trim(), modbusDataManager.getLelToPpmConversionFactor(),
                    modbusDataManager.getDisplayUnit().getId());
            enableCalibration(true, value);
        } catch (Exception ex) {
            Logger.error(TAG, ex.getLocalizedMessage());
        }
    }


    /**
     * Checks the expiry date, tolerance and batch of one gas-details form; the first invalid one
     * shows the error.
     */
    private boolean areGasDetailsValid(EditText expDate, EditText tolerance, EditText batch) {
        // Order decides which error shows: expiry date first, then tolerance, then batch.
        EditText invalid = !isExpDateValid(expDate.getText().toString().trim()) ? expDate
                : !isToleranceValid(tolerance.getText().toString().trim()) ? tolerance
                : !isBatchNumberValid(batch.getText().toString().trim()) ? batch : null;
        if (invalid != null) {
            invalid.setError(AppController.getInstance().getStringRef().getString(R.string.invalid_value));
            invalid.requestFocus();
        }
        return invalid == null;
    }

    private void enableCalibration(boolean span, int calVal) {
        // Without a BleInteractionListener nothing happens, not even the progress dialog.
        if (mBleInteractionListener != null) {
            try {
                // For a span run the value goes to the device and to the manager before the span
                // test is enabled. The flags then mark which phases the run must still observe:
                // span and recovery for span, zero for zero.
                if (span) {
                    mBleInteractionListener.setCalGasValue(calVal);
                    ModbusDataManager.getInstance().setCalibrationGasConcentration(calVal);
                    mBleInteractionListener.enableSpanTest(true);
                    executedRecovery = false;
                    executedSpan = false;
                    executedZero = true;
                } else {
                    mBleInteractionListener.enableZeroTest(true);
                    executedRecovery = true;
                    executedSpan = true;
                    executedZero = false;
                }
                // showProgressDialog resets the per-run state and starts the 20-second start
                // timer.
                showProgressDialog(span);
            } catch (Exception ex) {
                Logger.error(TAG, ex.getLocalizedMessage());
            }
        }

    }

    /**
     * Inserts a slash after a four-digit year so the field reads YYYY/MM, the form isExpDateValid
     * expects.
     */
    private void addDateListener(final EditText et) {
        try {
            et.addTextChangedListener(new TextWatcher() {
                // Length before the current edit, recorded in beforeTextChanged.
                int pos = 0;

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Typing the fourth digit (length 3 to 4) appends "/" and moves the cursor to
                    // position 5. Deleting the slash (length 5 to 4) leaves pos at 5, so it is not
                    // put back. The setText here re-enters the watcher with length 5, where
                    // nothing happens.
                    if (et.getText().length() == 4 && pos != 5) {
                        et.setText(et.getText().toString() + "/");
                        et.setSelection(5);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    pos = et.getText().length();
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        } catch (Exception ex) {
            Logger.error(TAG, ex.getLocalizedMessage());
        }
    }

    private void prepareCancelDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(AppController.getInstance().getStringRef().getString(R.string.cancel_text));
            builder.setMessage(AppController.getInstance().getStringRef().getString(R.string.cancel_cal_progress));
            // The Yes button gets its real listener in showProgressDialog after the dialog is
            // shown, which also stops a press from closing it automatically; that listener
            // dismisses the dialog itself.
            builder.setPositiveButton(android.R.string.yes, null);
            builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                }
            });
            cancelDialog = builder.create();
            cancelDialog.setCancelable(false);
        } catch (Exception ex) {
            Logger.error(TAG, ex.getLocalizedMessage());
        }
    }

    private void prepareAckDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(AppController.getInstance().getStringRef().getString(R.string.error_text));
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Calls acknowledgeErrorFault and sets mFaultAck so the completion check in
                    // updateProgressDialog can pass again.
                    if (mBleInteractionListener != null)
                        mBleInteractionListener.acknowledgeErrorFault();
                    mFaultAck = true;
                    dialog.dismiss();
                }
            });
            ackDialog = builder.create();
            ackDialog.setCancelable(false);
        } catch (Exception ex) {
            Logger.error(TAG, ex.getLocalizedMessage());
        }
    }

    private void prepareProgressDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // Inflated with no parent because the dialog supplies the container.
            final View view = LayoutInflater.from(getActivity()).inflate(R.layout.prompt_test_progress, null);
            promptTitle = view.findViewById(R.id.prompt_title);
            progressRemaining = view.findViewById(R.id.prompt_details);
            currentConcentration = view.findViewById(R.id.current_value);
            nominalValue = view.findViewById(R.id.nominal_value);
            builder.setView(view);
            // The Cancel button's listener is replaced after show in showProgressDialog, so
            // pressing it never closes this dialog by itself.
            builder.setPositiveButton(android.R.string.cancel, null);
            dialog = builder.create();
            dialog.setCancelable(false);
        } catch (Exception ex) {
            Logger.error(TAG, ex.getLocalizedMessage());
        }
    }

    private void dismissProgressDialog() {
        try {
            // Pending progress-check callbacks, the 20-second start timer among them, are cleared
            // together with the dialog.
            calibrationProgressCheckHandler.removeCallbacksAndMessages(null);
            dialog.dismiss();
        } catch (Exception ex) {
            Logger.error(TAG, ex.getLocalizedMessage());
        }
    }

    private void showProgressDialog(boolean span) {
        try {
            // Resets every per-run flag so nothing from an earlier run carries over; requestSend
            // arms errorWhileWrite for this run.
            mSpanCalInProgress = span;
            mCalInprogress = true;
            mFaultOccured = false;
            mCalCancelled = false;
            mFaultAck = true;
            requestSend = true;
            mErrorOccured = false;
            fileToWrite = false;
            sendPostCalibrationRequest = false;
            promptTitle.setText(mSpanCalInProgress ? AppController.getInstance().getStringRef().getString(R.string.span_calib) : AppController.getInstance().getStringRef().getString(R.string.zero_calib));
            // The nominal line is only shown for span runs, filled from the span form.
            nominalValue.setVisibility(mSpanCalInProgress ? View.VISIBLE : View.GONE);
            // The countdown may still read zero if the device has not started yet;
            // updateProgressDialog refreshes it on each update.
            progressRemaining.setText(String.format(PROGRESS_STRING, (mSpanCalInProgress ? mModbusDataManager.getAutoCalSpanTimeRemaining() : mModbusDataManager.getAutoCalZeroTimeRemaining())));
            String nominal = "";
            try {
                if (mSpanCalInProgress)
                    nominal = mSpanNominalValue.getText().toString().trim();
            } catch (Exception ex) {
                Logger.error(TAG, ex.getLocalizedMessage());
            }
            nominalValue.setText(String.format(NOMINAL_STRING, nominal));
            currentConcentration.setText(String.format(CURRENT_STRING, mModbusDataManager.getRawGasConcentration()));


            dialog.show();
            // getButton returns the button only after show, so its listener is set here; a press
            // now runs this code instead of closing the progress dialog.
            Button button = (Button) dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancelling is only offered while no fault is pending and no recovery is running
                    try {
                        // If a fault is pending while no recovery runs, the press does nothing.
                        if (!mFaultOccured && ((mModbusDataManager.getAutoCalRecoveryTimeRemaining()) == 0)) {
                            cancelDialog.show();
                            Button button = (Button) cancelDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Confirming marks the run cancelled and, while it is in
                                    // progress, sends the disable command for the running type. A
                                    // zero run closes the progress dialog at once; a span run
                                    // keeps it open until updateProgressDialog sees the countdowns
                                    // at zero and shows the failure toast.
                                    cancelDialog.dismiss();
                                    mCalCancelled = true;
                                    if ((mBleInteractionListener != null) && mCalInprogress) {
                                        Logger.info(TAG, "sending cancel command to modbus");
                                        if (mSpanCalInProgress)
                                            mBleInteractionListener.enableSpanTest(false);
                                        else
                                            mBleInteractionListener.enableZeroTest(false);
                                    }
                                    if (!mSpanCalInProgress)
                                        dismissProgressDialog();
                                }
                            });

                        } else if ((mModbusDataManager.getAutoCalRecoveryTimeRemaining()) > 0)
                            showToast(AppController.getInstance().getStringRef().getString(R.string.cancel_recovery), Toast.LENGTH_SHORT);

                    } catch (Exception ex) {
                        Logger.error(TAG, ex.getLocalizedMessage());
                    }
                }
            });
            // The timer runs on calibrationProgressCheckHandler, so closing the dialog cancels it.
            calibrationProgressCheckHandler.postDelayed(
                    new Runnable() {
                        public void run() {
                            // Give up if the device has not started the calibration by now
                            if (!executedSpan || !executedZero) {
                                dismissProgressDialog();
                                showToast(AppController.getInstance().getStringRef().getString(R.string.cal_start_failed), Toast.LENGTH_SHORT);
                            }
                        }
                    },
                    20000);


        } catch (Exception ex) {
            Logger.error(TAG, ex.getLocalizedMessage());
        }
    }

    private void updateProgressDialog() {
        try {
            String span = AppController.getInstance().getStringRef().getString(R.string.span_calib);
            String zero = AppController.getInstance().getStringRef().getString(R.string.zero_calib);
            String message = "";
            // Nothing here runs while the progress dialog is hidden, so the phase flags only
            // change during a run.
            if (dialog.isShowing()) {
                int spanSeconds = ModbusDataManager.getInstance().getAutoCalSpanTimeRemaining();
                int zeroSeconds = ModbusDataManager.getInstance().getAutoCalZeroTimeRemaining();
                int recoverySeconds = ModbusDataManager.getInstance().getAutoCalRecoveryTimeRemaining();
                // For a span run, once the span countdown has ended and a recovery countdown runs,
                // the dialog switches to the recovery title and time; otherwise it shows the
                // running type's own countdown.
                if (mSpanCalInProgress && spanSeconds == 0 && recoverySeconds > 0) {
                    promptTitle.setText(AppController.getInstance().getStringRef().getString(R.string.recover_calib));
                    progressRemaining.setText(String.format(PROGRESS_STRING, recoverySeconds));
                } else {
                    promptTitle.setText(mSpanCalInProgress ? AppController.getInstance().getStringRef().getString(R.string.span_calib) : AppController.getInstance().getStringRef().getString(R.string.zero_calib));
                    progressRemaining.setText(String.format(PROGRESS_STRING, (mSpanCalInProgress ? spanSeconds : zeroSeconds)));
                }
                currentConcentration.setText(String.format(CURRENT_STRING, mModbusDataManager.getRawGasConcentration()));
                // While the device reports a span or zero calibration fault, each update sets
                // mFaultOccured and clears mFaultAck, showing the acknowledge dialog if it is not
                // already up. If the fault is still reported after OK, the next update clears
                // mFaultAck again.
                String errorCode = ModbusDataManager.getInstance().getFaultCode();
                Faults fMessages = Faults.getInstance(getActivity());
                boolean isCalibrationError = fMessages.isSpanOrZeroCalFault(errorCode);
                if (isCalibrationError) {
                    mFaultOccured = true;
                    mFaultAck = false;
                    if ((ackDialog != null) && !ackDialog.isShowing()) {
                        String errorMessage = "";
                        try {
                            errorMessage = String.format(AppController.getInstance().getStringRef().getString(R.string.cal_error), (mSpanCalInProgress ? span : zero));
                        } catch (Exception e) {

                        }
                        ackDialog.setMessage(errorMessage);
                        ackDialog.show();
                    }
                }
                // Recovery counts only after the span phase has been seen, and executedSpan is set
                // below, so recovery needs a later update than the first one with span time. Span
                // run example: span 30 sets executedSpan; later span 0 with recovery 60 sets
                // executedRecovery; later all zero completes.
                if (executedSpan && (recoverySeconds > 0))
                    executedRecovery = true;
                if (spanSeconds > 0)
                    executedSpan = true;
                if (zeroSeconds > 0)
                    executedZero = true;

                // Completion needs every phase seen, all three countdowns at zero and no
                // unacknowledged fault; it is tested again on each update while the dialog stays
                // open.
                if (executedZero && executedSpan && executedRecovery && (mModbusDataManager.getAutoCalRecoveryTimeRemaining() == 0) && (mModbusDataManager.getAutoCalZeroTimeRemaining() == 0) && (mModbusDataManager.getAutoCalSpanTimeRemaining() == 0) && mFaultAck) {
                    mCalInprogress = false;

                    // A fault, write error or cancel ends with the failure toast after the dialog
                    // closes.
                    if (mFaultOccured || mErrorOccured || mCalCancelled) {
                        String calName = "";
                        dismissProgressDialog();
                        try {
                            calName = String.format(AppController.getInstance().getStringRef().getString(R.string.cal_failed), (mSpanCalInProgress ? span : zero));
                        } catch (Exception ex) {

                        }
                        showToast(calName, Toast.LENGTH_SHORT);
                    } else {

                        try {
                            message = String.format(AppController.getInstance().getStringRef().getString(R.string.cal_success), (mSpanCalInProgress ? span : zero));
                        } catch (Exception ex) {

                        }
                        // Shown once a run: the countdowns stay at zero over later updates
                        if (!sendPostCalibrationRequest)
                            showToast(message, Toast.LENGTH_SHORT);
                        // Type code ranges pick sensorType: 4000 to 4999 gives 0, 8000 to 8999
                        // gives 1, 12000 to 12999 gives 2, 16000 to 16999 gives 3. For example
                        // code 8123 gives 1, which makes writeToFile log the Ir values.
                        int sensorTypeCode = mModbusDataManager.getSensorTypeCode();
                        if ((sensorTypeCode >= 4000) && (sensorTypeCode < 5000)) {
                            sensorType = 0;
                        } else if ((sensorTypeCode >= 8000) && (sensorTypeCode < 9000)) {
                            sensorType = 1;
                        } else if ((sensorTypeCode >= 12000) && (sensorTypeCode < 13000)) {
                            sensorType = 2;
                        } else if ((sensorTypeCode >= 16000) && (sensorTypeCode < 17000)) {
                            sensorType = 3;
                        }
                        // The progress dialog stays open here; it closes in writeToFile or in a
                        // permission failure path after calibrationData arrives.
                        if ((mBleInteractionListener != null) && !sendPostCalibrationRequest) {
                            fileToWrite = true;
                            sendPostCalibrationRequest = true;
                            mBleInteractionListener.getPostCalData(sensorType);
                        }

                    }
                }
            }
        } catch (Exception ex) {
            Logger.error(TAG, ex.getLocalizedMessage());
        }

    }

    /**
     * When sentToSettings is set, the app does not ask again. It writes only if the permission is
     * now granted; otherwise the user is told and the progress dialog closes.
     */
    private void initiateFileWrite() {
        if (sentToSettings) {
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                if (fileToWrite)
                    writeToFile();
            } else {
                showToast(AppController.getInstance().getStringRef().getString(R.string.permission_issue), Toast.LENGTH_LONG);
                dismissProgressDialog();
            }
        } else {
            // On the first write checkPermission either writes at once or requests the permission
            // or opens settings; writing then continues in onRequestPermissionsResult or
            // onActivityResult.
            checkPermission();
        }
    }

    private void writeToFile() {
        // Cleared before the delayed write so another grant or callback arriving before it runs
        // does not schedule a second write.
        fileToWrite = false;
        // Posted on a new Handler rather than calibrationProgressCheckHandler, so
        // dismissProgressDialog does not cancel it; it runs after 500 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                long timestamp = System.currentTimeMillis();

                // The form of the running type is logged with status "pass" and the current time
                // in milliseconds.
                String calType = mSpanCalInProgress ? AppController.getInstance().getStringRef().getString(R.string.span_text) : AppController.getInstance().getStringRef().getString(R.string.zero_text);
                String logo = Utils.encodeImageToString(FileReaderWriter.getLogoBitmap());
                String gasName = null, nominal = null, batchNumber = null, expDate = null, analysedValue = null, tolerance = null;
                try {
                    if (mSpanCalInProgress) {
                        gasName = "" + mSpanGasValue.getText().toString().trim();
                        nominal = "" + mSpanNominalValue.getText().toString().trim();
                        batchNumber = "" + mSpanBatchValue.getText().toString().trim();
                        expDate = "" + mSpanExpDate.getText().toString().trim();
                        analysedValue = "" + mSpanAnalysedValue.getText().toString().trim();
                        tolerance = "" + mSpanToleranceValue.getText().toString().trim();
                    } else {
                        gasName = "" + mZeroGasValue.getText().toString().trim();
                        nominal = "" + mZeroNominalValue.getText().toString().trim();
                        batchNumber = "" + mZeroBatchValue.getText().toString().trim();
                        expDate = "" + mZeroExpDate.getText().toString().trim();
                        analysedValue = "" + mZeroAnalysedValue.getText().toString().trim();
                        tolerance = "" + mZeroToleranceValue.getText().toString().trim();
                    }
                } catch (Exception ex) {
                    Logger.error(TAG, ex.getLocalizedMessage());
                }
                String sensorResistanceSpan = null;
                String sensorResistanceZero = null;
                String scaleFactor = null;
                String sensitivity = null;
                String zeroOffset = null;

                // sensorType chooses the device values logged: 0 gives the Sc scale factor, a ppm
                // zero offset and resistances at span and zero with the ohm sign; 1 the Ir scale
                // factor and ppm offset; 2 the Ec sensitivity in nA/ppm and offset in nA; 3 the Ct
                // sensitivity in ADU/ppm and offset in ADU. Fields not set stay null.
                if (sensorType == 0) {
                    scaleFactor = "" + mModbusDataManager.getScScaleFactor();
                    zeroOffset = "" + mModbusDataManager.getScZeroOffset() + "ppm";
                    sensorResistanceSpan = "" + mModbusDataManager.getScResistanceAtSpan() + "\u2126";
                    sensorResistanceZero = "" + mModbusDataManager.getScResistanceAtZero() + "\u2126";
                } else if (sensorType == 1) {
                    scaleFactor = "" + mModbusDataManager.getIrScaleFactor();
                    zeroOffset = "" + mModbusDataManager.getIrZeroOffset() + "ppm";
                } else if (sensorType == 2) {
                    sensitivity = "" + mModbusDataManager.getEcScaleFactor() + "nA/ppm";
                    zeroOffset = "" + mModbusDataManager.getEcZeroOffset() + "nA";
                } else if (sensorType == 3) {
                    sensitivity = "" + mModbusDataManager.getCtSensitivity() + "ADU/ppm";
                    zeroOffset = "" + mModbusDataManager.getCtZeroOffset() + "ADU";
                }
                String logStr = LogParser.getLogString(new Log("pass", timestamp + "", AppController.getInstance().getPref().getOperatorName(), logo,
                        AppController.getInstance().getPref().getOperatorAddress(), AppController.getInstance().getPref().getCustomerName(),
                        AppController.getInstance().getPref().getCustomerAddress(), calType, mModbusDataManager.getAliasText(), mModbusDataManager.getSensorControllerUID(),
                        mModbusDataManager.getFirmwareVersion(), mModbusDataManager.getSensorModuleSID(), "" + mModbusDataManager.getSensorBurningHours(),
                        "" + mModbusDataManager.getPpmHours(), "" + mModbusDataManager.getSensorTemperature(), sensorResistanceSpan,
                        sensorResistanceZero, scaleFactor, sensitivity, zeroOffset, null, "" + sensorType, "" + mModbusDataManager.getSensorTypeCode(),
                        gasName, nominal, batchNumber, expDate, analysedValue, tolerance));
                // Name is the run type, the controller UID and the same millisecond timestamp, for
                // example UID ABC gives span_ABC_ followed by the timestamp.
                String filename = (mSpanCalInProgress ? "span" : "zero") + "_" + ModbusDataManager.getInstance().getSensorControllerUID() + "_" + timestamp;
                // If LogParser returns null or saving throws, no file is saved, but the forms are
                // still cleared and the dialog closed.
                if (logStr != null) {
                    try {
                        FileReaderWriter.saveToFile(filename, logStr);
                    } catch (Exception e) {
                        Logger.error(TAG, e.getLocalizedMessage());
                    }
                }
                clearTextFeilds();
                dismissProgressDialog();
            }
        }, 500);
    }

    /**
     * Tapping a field removes its validation error.
     */
    private void addErrorClearListener(final EditText et) {
        try {
            et.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    et.setError(null);
                }
            });
        } catch (Exception ex) {
            Logger.error(TAG, ex.getLocalizedMessage());
        }
    }

    /**
     * Both forms are emptied after a write, whichever type ran.
     */
    private void clearTextFeilds() {
        mSpanGasValue.setText("");
        mSpanNominalValue.setText("");
        mSpanBatchValue.setText("");
        mSpanExpDate.setText("");
        mSpanAnalysedValue.setText("");
        mSpanToleranceValue.setText("");
        mZeroGasValue.setText("");
        mZeroNominalValue.setText("");
        mZeroBatchValue.setText("");
        mZeroExpDate.setText("");
        mZeroAnalysedValue.setText("");
        mZeroToleranceValue.setText("");
    }

    /**
     * Clears errors and focus on all twelve fields; validation and scanning call it first.
     */
    private void resetErrors() {
        try {
            mSpanGasValue.setError(null);
            mSpanGasValue.clearFocus();
            mSpanNominalValue.setError(null);
            mSpanNominalValue.clearFocus();
            mSpanBatchValue.setError(null);
            mSpanBatchValue.clearFocus();
            mSpanExpDate.setError(null);
            mSpanExpDate.clearFocus();
            mSpanAnalysedValue.setError(null);
            mSpanAnalysedValue.clearFocus();
            mSpanToleranceValue.setError(null);
            mSpanToleranceValue.clearFocus();
            mZeroGasValue.setError(null);
            mZeroGasValue.clearFocus();
            mZeroNominalValue.setError(null);
            mZeroNominalValue.clearFocus();
            mZeroBatchValue.setError(null);
            mZeroBatchValue.clearFocus();
            mZeroExpDate.setError(null);
            mZeroExpDate.clearFocus();
            mZeroAnalysedValue.setError(null);
            mZeroAnalysedValue.clearFocus();
            mZeroToleranceValue.setError(null);
            mZeroToleranceValue.clearFocus();
        } catch (Exception ex) {
            Logger.error(TAG, ex.getLocalizedMessage());
        }
    }

    /**
     * Callers pass trimmed text, so a field of only spaces counts as empty.
     */
    private boolean isTextViewEmpty(String content) {
        return (content.isEmpty() || (content.length() == 0));
    }

    private boolean isExpDateValid(String content) {
        try {
            // Accepts YYYY/MM only. Calendar.MONTH counts from 0, so month + 1 is the current
            // month in the entered numbering: in the current year, with today in April (MONTH 3),
            // 04 passes and 03 fails; any later year passes with a month from 00 to 12.
            if (Pattern.matches("\\d{4}/\\d{2}", content)) {
                Date today = new Date();
                Calendar cal = Calendar.getInstance();
                cal.setTime(today);
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH);
                String[] array = content.split("/");
                if (array != null && array.length == 2) {
                    int expiryYear = Integer.parseInt(array[0]);
                    int expiryMonth = Integer.parseInt(array[1]);
                    if (expiryYear >= year && expiryMonth >= 0 && expiryMonth <= 12 && (expiryYear != year || expiryMonth >= month + 1)) {
                        Logger.info(TAG, "This month/year is " + month + "/" + year + " & entered month/year is " + expiryMonth + "/" + expiryYear);
                        return true;
                    } else return false;
                } else return false;
            } else return false;
        } catch (Exception ex) {
            Logger.error(TAG, ex.getLocalizedMessage());
            return false;
        }
    }

    private boolean isToleranceValid(String tol) {
        try {
            // Up to four digits, an optional decimal part and an optional percent sign, then 0 to
            // 100 after removing the sign: "5%" gives 5.0 and passes, "150" fails the range.
            if (Pattern.matches("\\d{1,4}((\\.|,)\\d+)?%?", tol)) {
                float value = Float.parseFloat((tol.split("%"))[0]);
                if (value < 0 || value > 100)
                    return false;
                else
                    return true;
            } else return false;
        } catch (Exception ex) {
            Logger.error(TAG, ex.getLocalizedMessage());
            return false;
        }
    }

    private boolean isBatchNumberValid(String batch) {
        try {
            // Two digit groups joined by a slash, such as 123/45; any other character fails.
            if (Pattern.matches("\\d+/\\d+", batch)) {
                return true;
            } else {
                return false;
            }
        } catch (Exception ex) {
            Logger.error(TAG, ex.getLocalizedMessage());
            return false;
        }
    }

    private boolean isValidZeroGasConcentration(String concentration) {
        try {
            // After lower-casing, digits with an optional decimal part must end in "%" or " %":
            // "99.9%" and "100 %" match, "99.9 ppm" does not.
            if (Pattern.matches("\\d+((\\.|,)\\d+)?(%| %)", concentration.toLowerCase())) {
                if (concentration.contains("ppm|%lel|lel|% lel")) {
                    return false;
                } else
                    return true;
            } else
                return false;
        } catch (Exception ex) {
            Logger.error(TAG, ex.getLocalizedMessage());
        }
        return false;
    }

    private boolean isValidGasConcentration(String concentration) {
        try {
            // After lower-casing, an optional number followed directly by %, ppm, %lel or % lel:
            // "50ppm", "2.5%" and "20%LEL" match, "20 ppm" with a space does not.
            if (Pattern.matches("\\d*((\\.|,)\\d+)?(%|ppm|%lel|% lel)", concentration.toLowerCase())) {
                return true;
            } else
                return false;
        } catch (Exception ex) {
            Logger.error(TAG, ex.getLocalizedMessage());
        }
        return false;
    }

    private boolean isZeroGasConcentrationWithinLimits(String concentration) {
        try {
            // Takes the text before the first %, so "99.9%" gives 99.9, which times 100 is 9990
            // and just meets the lower bound; "100 %" gives 10000, the upper bound. Text
            // Float.parseFloat cannot read returns false.
            float value = Float.parseFloat((concentration.toLowerCase().split("%"))[0]);
            value = value * 100;
            if (!((value >= 9990) && (value <= 10000)))
                return false;
        } catch (Exception e) {
            Logger.error(TAG, e.getLocalizedMessage());
            return false;
        }
        return true;
    }

    private boolean isGasConcentrationWithinLimits(String concentration) {

        try {

            long min = 0, max = 0;
            ModbusDataManager modbusDataManager = ModbusDataManager.getInstance();
            // For LEL and VOL display units the limits are multiplied by ten before comparing with
            // the converted value; other units compare directly. For example limits 5 and 100 in
            // LEL become 50 and 1000, both bounds inclusive.
            if (modbusDataManager.getDisplayUnit() == DisplayUnit.LEL || modbusDataManager.getDisplayUnit() == DisplayUnit.VOL) {
                min = 10 * modbusDataManager.getCalGasLowerLimit();
                max = 10 * modbusDataManager.getCalGasUpperLimit();
            } else {
                min = modbusDataManager.getCalGasLowerLimit();
                max = modbusDataManager.getCalGasUpperLimit();
            }
            int value = UnitConversion.getConvertedValue(concentration, modbusDataManager.getLelToPpmConversionFactor(),
                    modbusDataManager.getDisplayUnit().getId());
            if ((value < min) || (value > max)) {
                return false;
            }
        } catch (Exception e) {
            Logger.error(TAG, e.getLocalizedMessage());
            return false;
        }
        return true;
    }


    void checkPermission() {
        try {
            // Not granted: request again when a rationale should be shown, open settings when the
            // preference records an earlier request, otherwise request for the first time; the
            // preference is marked in each not-granted case. Granted: write at once if a log is
            // pending.
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_PERMISSION_CONSTANT);
                } else if (AppController.getInstance().getPref().isStorageWritePermissionAvailable()) {
                    // Permission was asked before and denied permanently, so open the app settings
                    sentToSettings = true;
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                    intent.setData(uri);
                    startActivityForResult(intent, REQUEST_PERMISSION_SETTING);
                } else {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_PERMISSION_CONSTANT);
                }
                AppController.getInstance().getPref().setKeyStorageWritePermission(true);
            } else {
                if (fileToWrite)
                    writeToFile();
            }
        } catch (Exception e) {
            Logger.error(TAG, e.getLocalizedMessage());
        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Granted: write if a log is pending. Denied with a rationale available: ask again. Denied
        // for good: tell the user and close the progress dialog, leaving the log unwritten.
        if (requestCode == STORAGE_PERMISSION_CONSTANT) {
            try {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (fileToWrite)
                        writeToFile();
                } else {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_PERMISSION_CONSTANT);
                    } else {
                        showToast(AppController.getInstance().getStringRef().getString(R.string.permission_issue), Toast.LENGTH_LONG);
                        dismissProgressDialog();
                    }
                }
            } catch (Exception e) {
                Logger.error(TAG, e.getLocalizedMessage());
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Back from the settings screen: write if the permission is now granted, otherwise tell
        // the user and close the progress dialog.
        if (requestCode == REQUEST_PERMISSION_SETTING) {
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                //Got Permission
                if (fileToWrite)
                    writeToFile();
            } else {
                showToast(AppController.getInstance().getStringRef().getString(R.string.permission_issue), Toast.LENGTH_LONG);
                dismissProgressDialog();
            }
        }
    }

    /**
     * The most recent simple alert; the start handlers check it to avoid showing a second one over
     * it.
     */
    AlertDialog alertDialog = null;
    AlertDialog.Builder builder = null;

    /**
     * Builds a new alert each time; its OK button only closes it.
     */
    private void showAlertMessage(String title, String alertMsg) {
        builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(alertMsg);
        builder.setPositiveButton(R.string.ok_string, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        alertDialog = builder.create();
        alertDialog.show();
    }


}
