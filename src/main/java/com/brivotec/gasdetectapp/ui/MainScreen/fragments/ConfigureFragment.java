/*
 * Shows and edits a gas detector's settings, grouped into Modbus, output and alarm sections, using
 * the ModbusDataManager singleton as the local copy of device values. updateView reads every value
 * from that manager into the labels. Each tappable row opens either a text prompt (getInput) or a
 * single-choice list (selectOption), tagged with an integer view id. The prompt calls back into
 * isValidText and processText, and the list calls processSelectedOption. Those handlers update the
 * label, send the value through the host activity's BleInteractionListener and store it in the
 * manager.
 */
package com.brivotec.gasdetectapp.ui.MainScreen.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.brivotec.gasdetectapp.R;
import com.brivotec.gasdetectapp.modbus.AnalogOutput;
import com.brivotec.gasdetectapp.modbus.DisplayUnit;
import com.brivotec.gasdetectapp.modbus.ModbusDataManager;
import com.brivotec.gasdetectapp.modbus.Parity;
import com.brivotec.gasdetectapp.ui.MainScreen.MainActivity;
import com.brivotec.gasdetectapp.ui.base.BaseFragment;
import com.brivotec.gasdetectapp.ui.listeners.BleInteractionListener;
import com.brivotec.gasdetectapp.ui.listeners.FragmentDataListener;
import com.brivotec.gasdetectapp.ui.listeners.MenuBarClickListener;
import com.brivotec.gasdetectapp.ui.listeners.PropertyChangeListener;
import com.brivotec.gasdetectapp.utility.AppController;
import com.brivotec.gasdetectapp.utility.Logger;
import com.brivotec.gasdetectapp.utility.Utils;

import java.text.DecimalFormat;

public class ConfigureFragment extends BaseFragment implements FragmentDataListener, PropertyChangeListener {

    private static final String TAG = "ConfigureFragment";
    /**
     * SPAN_TEXT and ZERO_TEXT hold the same pattern: %s takes the number and %% prints a literal
     * percent sign, so formatting 75 gives "75 %". Either works for the span and zero labels.
     */
    private static final String SPAN_TEXT = "%s %%";
    private static final String ZERO_TEXT = "%s %%";
    /**
     * Index 0 is the disable text and index 1 the enable text, so a stored 0 reads as disable and
     * 1 as enable. It is shared by alarm latching, termination and relay failsafe.
     */
    private static final String[] mEnableList = new String[]{AppController.getInstance().getStringRef().getString(R.string.disable_text), AppController.getInstance().getStringRef().getString(R.string.enable_text)};
    /**
     * Reversed order for the buzzer, whose stored value is a disable flag: 0 shows the enable text
     * and 1 the disable text.
     */
    private static final String[] mDisableList = new String[]{AppController.getInstance().getStringRef().getString(R.string.enable_text), AppController.getInstance().getStringRef().getString(R.string.disable_text)};
    /**
     * Position equals the Parity id: updateView indexes by getModbusParity().getId(), and
     * processSelectedOption maps the chosen row back with Parity.getType.
     */
    private static final String[] mParityList = new String[]{AppController.getInstance().getStringRef().getString(R.string.none_text), AppController.getInstance().getStringRef().getString(R.string.odd_text), AppController.getInstance().getStringRef().getString(R.string.even_text)};
    /**
     * Stop bits are stored as 1 or 2, so lookups subtract one to get the index and selections add
     * one back.
     */
    private static final String[] mStopBitList = new String[]{"1", "2"};
    /**
     * The stored baud value is an index into this list, not the rate itself: 0 for 9600 and 1 for
     * 19200.
     */
    private static final String[] mBaudRateList = new String[]{"9600", "19200"};
    /**
     * Order must match the AnalogOutput ids, since the label lookup and the selection both use the
     * id as the index.
     */
    private static final String[] mOutputRange = new String[]{"1-5V", "0-5V", "0-10V", "4-20mA", "2-10V"};
    /**
     * Entry i holds the text of address i + 1, giving "1" to "247". It is filled in onViewCreated,
     * so entries are null before the first view is created.
     */
    private static final String[] mAddressList = new String[247];
    /**
     * Static so the address picked in the list dialog is still available when the confirmation
     * dialog's Yes handler reads it.
     */
    private static int mSelectedModbusAddress = 1;
    /**
     * Shows at most one decimal place and drops a trailing zero, so 2.5 becomes "2.5" and 3.0
     * becomes "3".
     */
    DecimalFormat decimalFormat = new DecimalFormat("##.#");
    /**
     * ButterKnife fills these view fields in onCreateView; they are null before that call.
     */
    @BindView(R.id.menu_icon)
    ImageView mMenuIcon;
    @BindView(R.id.modbus_layout)
    RelativeLayout mModbusView;
    @BindView(R.id.modbus_unlock_layout)
    RelativeLayout mModbusUnlockLayout;
    @BindView(R.id.ble_passcode_layout)
    RelativeLayout mBlePasscodeLayout;
    @BindView(R.id.low_alarm_layout)
    RelativeLayout mLowAlarmSetpointLayout;
    @BindView(R.id.high_alarm_layout)
    RelativeLayout mHighAlarmSetpointLayout;
    @BindView(R.id.alarm_latching_layout)
    RelativeLayout mAlarmLatchingLayout;
    @BindView(R.id.address_layout)
    RelativeLayout mAddressLayout;
    @BindView(R.id.baud_rate_layout)
    RelativeLayout mBaudRateLayout;
    @BindView(R.id.stop_bit_layout)
    RelativeLayout mStopBitLayout;
    @BindView(R.id.parity_layout)
    RelativeLayout mParityLayout;
    @BindView(R.id.enable_termination_layout)
    RelativeLayout mTerminationLayout;
    @BindView(R.id.alias_layout)
    RelativeLayout mAliasLayout;
    @BindView(R.id.output_layout)
    RelativeLayout mOutputView;
    @BindView(R.id.analog_output_range_layout)
    RelativeLayout mAnalogOutputLayout;
    @BindView(R.id.relay_failsafe_text)
    TextView mFailsafeText;
    @BindView(R.id.relay_failsafe_layout)
    RelativeLayout mFailsafeLayout;
    @BindView(R.id.buzzer_text)
    TextView mBuzzerText;
    @BindView(R.id.buzzer_layout)
    RelativeLayout mBuzzerLayout;
    @BindView(R.id.alarms_layout)
    RelativeLayout mAlarmsView;
    @BindView(R.id.alarm_delay_text)
    TextView mAlarmDelayText;
    @BindView(R.id.alarm_delay_layout)
    RelativeLayout mAlarmDelayLayout;
    @BindView(R.id.alias_text)
    TextView mAliasText;
    @BindView(R.id.reset_layout)
    RelativeLayout mResetLayout;
    @BindView(R.id.analog_zero_layout)
    RelativeLayout mAnalogZeroLayout;
    @BindView(R.id.analog_zero_seekbar)
    SeekBar mAnalogZeroSeekbar;
    @BindView(R.id.analog_span_layout)
    RelativeLayout mAnalogSpanLayout;
    @BindView(R.id.span_adjust_text_lay)
    LinearLayout mSpanLayout;
    @BindView(R.id.et_span_adjust)
    TextView mSpanRangeValue;
    @BindView(R.id.span_range_seekbar)
    SeekBar mSpanRangeSeekbar;
    @BindView(R.id.zero_adjust_text_lay)
    LinearLayout mZeroLayout;
    @BindView(R.id.et_zero_adjust)
    TextView mZeroAdjustValue;
    @BindView(R.id.modbus_unlock_text)
    TextView mModbusUnlockText;
    @BindView(R.id.ble_passcode_text)
    TextView mBlePasscodeText;
    @BindView(R.id.low_alarm_text)
    TextView mLowAlarmSetpointText;
    @BindView(R.id.high_alarm_text)
    TextView mHighAlarmSetpointText;
    @BindView(R.id.alarm_latching_text)
    TextView mAlarmLatchingText;
    @BindView(R.id.address_text)
    TextView mAddressText;
    @BindView(R.id.baud_rate_text)
    TextView mBaudRateText;
    @BindView(R.id.stop_bit_text)
    TextView mStopBitText;
    @BindView(R.id.parity_text)
    TextView mParityText;
    @BindView(R.id.enable_termination_text)
    TextView mTerminationText;
    @BindView(R.id.analog_output_range_text)
    TextView mAnalogOutputText;
    @BindView(R.id.modbus_section)
    RadioButton mModbusSelection;
    @BindView(R.id.output_section)
    RadioButton mOutputSelection;
    @BindView(R.id.alarms_section)
    RadioButton mAlarmsSelection;
    /**
     * Both come from the host activity in onAttach and stay null if it does not implement the
     * interfaces. Most edit handlers then change nothing.
     */
    private MenuBarClickListener mMenuBarClickListener;
    private BleInteractionListener mBleInteractionListener;
    /**
     * Display unit code, refreshed by updateView and appended to the alarm setpoint labels when
     * they are rewritten in processText.
     */
    private String mUnit = "";

    /**
     * Creates the fragment with no arguments; every shown value is read from the ModbusDataManager
     * singleton instead.
     */
    public static ConfigureFragment newInstance() {
        ConfigureFragment fragment = new ConfigureFragment();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_configure, container, false);
        // Must run before any bound view field is touched, because onViewCreated's updateView
        // writes into them.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // updateView fills the labels before initView attaches the seekbar listeners, so its
        // setProgress calls on this first pass reach no listener and send nothing.
        updateView();
        initView();

        // Filled after updateView, which reads the address straight from the data manager rather
        // than from this list.
        for (int i = 0; i < 247; i++) mAddressList[i] = "" + (i + 1);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A ClassCastException from either cast is swallowed, leaving the remaining listener
        // fields null and skipping registration with the activity. Registration adds this fragment
        // to MainActivity's data update listeners and is paired with the unregister call in
        // onDestroy.
        try {
            mMenuBarClickListener = (MenuBarClickListener) context;
            mBleInteractionListener = (BleInteractionListener) context;

            ((MainActivity) getActivity()).registerDataUpdateListener(this);
        } catch (ClassCastException ex) {

        }
    }

    /**
     * Undoes the registration made in onAttach.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ((MainActivity) getActivity()).unregisterDataUpdateListener(this);
    }


    /**
     * Asks for confirmation before a factory reset. On Yes it calls factoryReset through the BLE
     * listener, if one is attached, and then finishes the host activity.
     */
    @OnClick(R.id.reset_layout)
    void resetToFactorySetting() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(AppController.getInstance().getStringRef().getString(R.string.factory_reset_text));
        builder.setMessage(AppController.getInstance().getStringRef().getString(R.string.factory_reset_confirm));
        builder.setNegativeButton(AppController.getInstance().getStringRef().getString(R.string.no_string), null);
        builder.setPositiveButton(AppController.getInstance().getStringRef().getString(R.string.yes_string), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (mBleInteractionListener != null) {
                    mBleInteractionListener.factoryReset();
                }
                // dismiss and finish are wrapped because getActivity() returns null once the
                // fragment is detached, which would throw; any exception is only logged.
                try {
                    dialog.dismiss();
                    getActivity().finish();
                } catch (Exception ex) {
                    Logger.error(TAG, ex.getLocalizedMessage());
                }
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();

    }

    /**
     * Text prompt with view id 0, prefilled with the current alias and capped at 16 characters by
     * the length filter.
     */
    @OnClick(R.id.alias_layout)
    void changeAliasText() {
        getInput(AppController.getInstance().getStringRef().getString(R.string.change_alias_text),
                AppController.getInstance().getStringRef().getString(R.string.change_ble_passcode_hint),
                AppController.getInstance().getStringRef().getString(R.string.alias_text),
                ModbusDataManager.getInstance().getAliasText(),
                AppController.getInstance().getStringRef().getString(R.string.change_alias_text_valid),
                InputType.TYPE_CLASS_TEXT,
                16,
                0,
                this);
    }

    /**
     * View id 1 uses the number keypad with a 4-character filter; validateUnlockCode also requires
     * exactly 4 characters.
     */
    @OnClick(R.id.modbus_unlock_layout)
    void changeUnlockCode() {

        getInput(AppController.getInstance().getStringRef().getString(R.string.change_unlock_code),
                "",
                AppController.getInstance().getStringRef().getString(R.string.unlock_code),
                ModbusDataManager.getInstance().getUnlockCode() + "",
                AppController.getInstance().getStringRef().getString(R.string.invalid_unlock_length),
                InputType.TYPE_CLASS_NUMBER,
                4,
                1,
                this);
    }

    /**
     * View id 2 has a 6-character filter, and validateBlePasscode requires exactly 6.
     */
    @OnClick(R.id.ble_passcode_layout)
    void changeBlePasscode() {

        getInput(AppController.getInstance().getStringRef().getString(R.string.change_ble_passcode),
                AppController.getInstance().getStringRef().getString(R.string.change_ble_passcode_hint),
                AppController.getInstance().getStringRef().getString(R.string.bluetooth_passcode),
                "" + ModbusDataManager.getInstance().getBlePassKey(),
                AppController.getInstance().getStringRef().getString(R.string.change_ble_passcode_valid),
                InputType.TYPE_CLASS_NUMBER,
                6,
                2,
                this);
    }


    /**
     * View id 3. The error text shows the accepted range, low alarm + 1 up to the sensor range.
     * For example, low 20 and range 100 give 21 to 100, the same bounds validateHighAlarm checks.
     */
    @OnClick(R.id.high_alarm_layout)
    void changeHighAlarmSetPoint() {

        String errorMessage = "";
        // If the resource's format specifiers do not match the arguments, the exception is ignored
        // and the prompt shows an empty error text rather than failing to open.
        try {
            errorMessage = String.format(AppController.getInstance().getStringRef().getString(R.string.change_alarm_value_valid),
                    ModbusDataManager.getInstance().getSensorLowAlarm() + 1L, ModbusDataManager.getInstance().getSensorRange());
        } catch (Exception ex) {
        }
        getInput(AppController.getInstance().getStringRef().getString(R.string.change_high_alarm),
                "",
                AppController.getInstance().getStringRef().getString(R.string.high_alarm_setpoint_text),
                ModbusDataManager.getInstance().getSensorHighAlarm() + "",
                errorMessage,
                InputType.TYPE_CLASS_NUMBER,
                5,
                3,
                this);
    }

    /**
     * View id 4. The error text shows the low alarm limit up to high alarm − 1. For example, limit
     * 5 and high 50 give 5 to 49, matching validateLowAlarm.
     */
    @OnClick(R.id.low_alarm_layout)
    void changeLowAlarmSetPoint() {
        String errorMessage = "";
        try {
            errorMessage = String.format(AppController.getInstance().getStringRef().getString(R.string.change_alarm_value_valid),
                    ModbusDataManager.getInstance().getSensorLowAlarmLimit(), ModbusDataManager.getInstance().getSensorHighAlarm() - 1L);
        } catch (Exception ex) {
        }
        getInput(AppController.getInstance().getStringRef().getString(R.string.change_low_alarm),
                "",
                AppController.getInstance().getStringRef().getString(R.string.low_alarm_setpoint_text),
                ModbusDataManager.getInstance().getSensorLowAlarm() + "",
                errorMessage,
                InputType.TYPE_CLASS_NUMBER,
                5,
                4,
                this);
    }

    /**
     * Selection id 5; the stored latching value preselects its row in mEnableList.
     */
    @OnClick(R.id.alarm_latching_layout)
    void enableAlarmLatching() {
        selectOption(AppController.getInstance().getStringRef().getString(R.string.enable_latching),
                ModbusDataManager.getInstance().getAlarmLatchingBehavior(),
                mEnableList,
                5,
                this);
    }

    /**
     * Selection id 6. Rows are 0-based, so the stored address is reduced by one to preselect;
     * address 1 is row 0.
     */
    @OnClick(R.id.address_layout)
    void changeModbusAddress() {
        selectOption(AppController.getInstance().getStringRef().getString(R.string.change_modbus),
                ModbusDataManager.getInstance().getModbusAddress() - 1,
                mAddressList,
                6,
                this);
    }

    /**
     * Selection id 7; the stored baud index is the preselected row.
     */
    @OnClick(R.id.baud_rate_layout)
    void changeBaudRate() {
        selectOption(AppController.getInstance().getStringRef().getString(R.string.change_baudrate),
                ModbusDataManager.getInstance().getModbusBaudRate(),
                mBaudRateList,
                7,
                this);
    }

    /**
     * Selection id 8; stored stop bits minus one gives the row.
     */
    @OnClick(R.id.stop_bit_layout)
    void changeStopBit() {
        selectOption(AppController.getInstance().getStringRef().getString(R.string.change_stopbit),
                ModbusDataManager.getInstance().getModbusStopBits() - 1,
                mStopBitList,
                8,
                this);
    }

    /**
     * Selection id 9; the parity id is the preselected row.
     */
    @OnClick(R.id.parity_layout)
    void changeParity() {
        selectOption(AppController.getInstance().getStringRef().getString(R.string.change_parity),
                ModbusDataManager.getInstance().getModbusParity().getId(),
                mParityList,
                9,
                this);
    }

    /**
     * Selection id 10 for the termination on or off choice.
     */
    @OnClick(R.id.enable_termination_layout)
    void changeTermination() {
        selectOption(AppController.getInstance().getStringRef().getString(R.string.enable_termination),
                ModbusDataManager.getInstance().getModbusEnable120ohmTermination(),
                mEnableList,
                10,
                this);
    }

    /**
     * Selection id 11; the output range id is the preselected row.
     */
    @OnClick(R.id.analog_output_range_layout)
    void changeOutputRange() {
        selectOption(AppController.getInstance().getStringRef().getString(R.string.change_analog_output),
                ModbusDataManager.getInstance().getAnalogOutputRange().getId(),
                mOutputRange,
                11,
                this);
    }

    /**
     * Selection id 12; it uses mDisableList, so a stored 0 preselects the enable row.
     */
    @OnClick(R.id.buzzer_layout)
    void enableBuzzer() {
        selectOption(AppController.getInstance().getStringRef().getString(R.string.enable_buzzer),
                ModbusDataManager.getInstance().getBuzzerDisable(),
                mDisableList,
                12,
                this);
    }

    /**
     * Selection id 13 for relay failsafe, using mEnableList.
     */
    @OnClick(R.id.relay_failsafe_layout)
    void enableRelayFailsafe() {
        selectOption(AppController.getInstance().getStringRef().getString(R.string.enable_relay_fail),
                ModbusDataManager.getInstance().getRelayFailsafe(),
                mEnableList,
                13,
                this);
    }

    /**
     * View id 14 allows at most two digits. validateAlarmDelay accepts 0 to 15, and the label adds
     * "min".
     */
    @OnClick(R.id.alarm_delay_layout)
    void changeAlarmDelay() {
        getInput(AppController.getInstance().getStringRef().getString(R.string.change_alarm_delay),
                "",
                AppController.getInstance().getStringRef().getString(R.string.ang_out_delay),
                ModbusDataManager.getInstance().getAlarmOnDelay() + "",
                AppController.getInstance().getStringRef().getString(R.string.change_alarm_valid),
                InputType.TYPE_CLASS_NUMBER,
                2,
                14,
                this);
    }

    /**
     * View id 15 is prefilled with the label text, including " %". The input type is text so the
     * percent sign can stay; both the validator and processText strip it. Five characters fit "100
     * %".
     */
    @OnClick(R.id.span_adjust_text_lay)
    void changeSpanValue() {
        try {
            String spanValue = mSpanRangeValue.getText().toString().trim();
            getInput(AppController.getInstance().getStringRef().getString(R.string.change_analog_span),
                    "",
                    AppController.getInstance().getStringRef().getString(R.string.change_analog_span_hint),
                    spanValue,
                    AppController.getInstance().getStringRef().getString(R.string.change_analog_span_valid),
                    InputType.TYPE_CLASS_TEXT,
                    5,
                    15,
                    this);
        } catch (Exception ex) {
        }
    }

    /**
     * View id 16 accepts up to six characters of text, because the value is a decimal that is
     * parsed as a double.
     */
    @OnClick(R.id.zero_adjust_text_lay)
    void changeZeroValue() {
        try {
            String zeroAdjustVal = mZeroAdjustValue.getText().toString().trim();
            getInput(AppController.getInstance().getStringRef().getString(R.string.change_analog_zero),
                    "",
                    AppController.getInstance().getStringRef().getString(R.string.change_analog_zero_hint),
                    zeroAdjustVal,
                    AppController.getInstance().getStringRef().getString(R.string.change_analog_zero_valid),
                    InputType.TYPE_CLASS_TEXT,
                    6,
                    16,
                    this);
        } catch (Exception ex) {
        }

    }

    /**
     * The three section containers behave like tabs: each show method makes one visible and hides
     * the other two.
     */
    @OnClick(R.id.alarms_layout)
    void showAlarmsView() {
        mModbusView.setVisibility(View.GONE);
        mOutputView.setVisibility(View.GONE);
        mAlarmsView.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.modbus_layout)
    void showModbusView() {
        mModbusView.setVisibility(View.VISIBLE);
        mOutputView.setVisibility(View.GONE);
        mAlarmsView.setVisibility(View.GONE);

    }

    @OnClick(R.id.output_layout)
    void showOutputView() {
        mModbusView.setVisibility(View.GONE);
        mOutputView.setVisibility(View.VISIBLE);
        mAlarmsView.setVisibility(View.GONE);
    }

    @OnClick(R.id.menu_icon)
    void showMenu() {
        if (mMenuBarClickListener != null)
            mMenuBarClickListener.OnMenuClick();
    }

    /**
     * This callback, showPasswordDialog, errorWhileWrite and calibrationData are accepted but do
     * nothing in this fragment.
     */
    @Override
    public void updateConnectionStatus(String connectionStatus) {

    }

    /**
     * Rereads every setting from the ModbusDataManager singleton and rewrites the labels. It runs
     * from onViewCreated and through the data update listener, so it may run many times.
     */
    @Override
    public void updateView() {
        try {
            mUnit = ModbusDataManager.getInstance().getDisplayUnit().getCode();
            mAliasText.setText(ModbusDataManager.getInstance().getAliasText());
            // While parameters are locked, both codes are masked with as many asterisks as their
            // required length: four for the unlock code and six for the passcode.
            if (ModbusDataManager.getInstance().isParametersUnlocked() == 0)
                mModbusUnlockText.setText("****");
            else
                mModbusUnlockText.setText("" + ModbusDataManager.getInstance().getUnlockCode());

            if (ModbusDataManager.getInstance().isParametersUnlocked() == 0)
                mBlePasscodeText.setText("******");
            else
                mBlePasscodeText.setText("" + ModbusDataManager.getInstance().getBlePassKey());

            mLowAlarmSetpointText.setText(appendUnit(ModbusDataManager.getInstance().getSensorLowAlarm(), mUnit));

            mHighAlarmSetpointText.setText(appendUnit(ModbusDataManager.getInstance().getSensorHighAlarm(), mUnit));
            // Stored values are used directly as array indexes. An out-of-range value throws, the
            // outer catch logs it, and every label after that point keeps its old text.
            mAlarmLatchingText.setText(mEnableList[ModbusDataManager.getInstance().getAlarmLatchingBehavior()]);
            mAddressText.setText("" + ModbusDataManager.getInstance().getModbusAddress());
            mBaudRateText.setText(mBaudRateList[ModbusDataManager.getInstance().getModbusBaudRate()]);
            mStopBitText.setText(mStopBitList[ModbusDataManager.getInstance().getModbusStopBits() - 1]);
            mParityText.setText(mParityList[ModbusDataManager.getInstance().getModbusParity().getId()]);
            mTerminationText.setText(mEnableList[ModbusDataManager.getInstance().getModbusEnable120ohmTermination()]);
            mBuzzerText.setText(mDisableList[ModbusDataManager.getInstance().getBuzzerDisable()]);
            mAlarmDelayText.setText(appendUnit(ModbusDataManager.getInstance().getAlarmOnDelay(), "min"));
            // Relay failsafe and analog output values are only shown when isMgs450() is true;
            // otherwise initView hides those rows.
            if (ModbusDataManager.getInstance().isMgs450()) {
                mFailsafeText.setText(mEnableList[ModbusDataManager.getInstance().getRelayFailsafe()]);
                mAnalogOutputText.setText(mOutputRange[ModbusDataManager.getInstance().getAnalogOutputRange().getId()]);
                int zeroAdjustVal = ModbusDataManager.getInstance().getAnalogOutputZeroAdjust();
                try {
                    // Seekbar progress is the stored zero value converted by Utils and truncated
                    // to int, while the label shows a separate one-decimal conversion of the same
                    // stored value.
                    int seekValue = (int) Utils.convert400RangeTo0100(zeroAdjustVal);
                    mAnalogZeroSeekbar.setProgress(seekValue);
                    mZeroAdjustValue.setText(String.format(SPAN_TEXT, decimalFormat.format(Utils.convert400RangeTo10(zeroAdjustVal))));
                } catch (Exception ex) {
                    Logger.error(TAG, ex.getLocalizedMessage());
                }
                int spanAdjustVal = ModbusDataManager.getInstance().getAnalogOutputSpanAdjust();
                // Each adjustment has its own try block, so a failure while showing zero still
                // lets span refresh.
                try {
                    // The label is set after setProgress. Once listeners are attached, the text
                    // therefore comes from the stored value rather than from the listener's
                    // conversion of progress.
                    mSpanRangeSeekbar.setProgress(Utils.convert20100RangeTo0100(spanAdjustVal));
                    mSpanRangeValue.setText(String.format(ZERO_TEXT, spanAdjustVal));
                } catch (Exception ex) {
                    Logger.error(TAG, ex.getLocalizedMessage());
                }
            }
        } catch (Exception ex) {
            Logger.error(TAG, ex.getLocalizedMessage());
        }
    }

    @Override
    public void showPasswordDialog() {

    }

    @Override
    public void errorWhileWrite() {

    }

    /**
     * Called once from onViewCreated. It attaches the two seekbar listeners only when isMgs450()
     * is true, and otherwise hides the four output-related rows.
     */
    public void initView() {
        if (ModbusDataManager.getInstance().isMgs450()) {
            mAnalogZeroSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // The fromUser check skips setProgress calls made by updateView and
                    // processText, so redisplaying a value never writes it to the device again.
                    if (mBleInteractionListener != null && fromUser) {
                        // The progress is converted to the stored scale, saved in the data manager
                        // and sent over BLE. The label then shows the same value converted back
                        // with one decimal.
                        int value = Utils.convert0100RangeTo400(progress);
                        ModbusDataManager.getInstance().setAnalogOutputZeroAdjust(value);
                        mBleInteractionListener.setAnalogOutputZeroAdjust(value);
                        try {
                            mZeroAdjustValue.setText(String.format(SPAN_TEXT, decimalFormat.format(Utils.convert400RangeTo10(value))));
                        } catch (Exception ex) {
                            Logger.error(TAG, ex.getLocalizedMessage());
                        }
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
            mSpanRangeSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Unlike the zero bar, the label is rewritten on every progress change,
                    // including programmatic ones; only the store and BLE write are limited to
                    // user drags.
                    int value = Utils.convert0100RangeTo20100(progress);
                    if (mBleInteractionListener != null && fromUser) {
                        ModbusDataManager.getInstance().setAnalogOutputSpanAdjust(value);
                        mBleInteractionListener.setAnalogOutputSpanAdjust(value);
                    }
                    try {
                        mSpanRangeValue.setText(String.format(ZERO_TEXT, Utils.convert0100RangeTo20100(progress)));
                    } catch (Exception ex) {
                        Logger.error(TAG, ex.getLocalizedMessage());
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        } else {
            mAnalogOutputLayout.setVisibility(View.GONE);
            mFailsafeLayout.setVisibility(View.GONE);
            mAnalogZeroLayout.setVisibility(View.GONE);
            mAnalogSpanLayout.setVisibility(View.GONE);
        }

    }

    /**
     * The int and long overloads behave the same: they log and return the value, a space and the
     * unit, so 5 and "min" give "5 min".
     */
    private String appendUnit(int value, String unit) {
        Logger.info(TAG, value + " " + unit);
        return value + " " + unit;
    }

    private String appendUnit(long value, String unit) {
        Logger.info(TAG, value + " " + unit);
        return value + " " + unit;
    }

    /**
     * Sends prompt input to the validator for its view id. Ids without a case, such as the
     * selection ids 5 to 13, return false, so getInput keeps the dialog open and shows its error
     * text.
     */
    @Override
    public boolean isValidText(int viewId, String input) {
        switch (viewId) {
            case 0:
                return validateAliasText(input);
            case 1:
                return validateUnlockCode(input);
            case 2:
                return validateBlePasscode(input);
            case 3:
                return validateHighAlarm(input);
            case 4:
                return validateLowAlarm(input);
            case 14:
                return validateAlarmDelay(input);
            case 15:
                return validateSpanRange(input);
            case 16:
                return validateZeroAdjust(input);
        }
        return false;
    }

    /**
     * Runs only after isValidText has accepted the input. Numeric input is parsed first. Each case
     * then updates its label, sends the value over BLE and stores it in the data manager.
     */
    @Override
    public void processText(int viewId, String input, boolean isNumberInput) {

        // Stays −1 for the alias, id 0, because that text input is not numeric and not parsed.
        int value = -1;
        try {

            // Span and zero use text input, so they are listed here to be parsed anyway. The
            // percent sign is stripped first, so "80 %" becomes 80.
            if (isNumberInput || viewId == 15 || viewId == 16) {
                String valueFromInput = input.replace("%", "").trim();
                if (viewId != 16) {
                    value = Integer.parseInt(valueFromInput);
                } else {
                    // Zero adjust accepts decimals, so it is parsed as a double and converted by
                    // Utils to the integer scale the device and data manager use.
                    value = Utils.convert10RangeTo400(Double.parseDouble(valueFromInput));
                }
                Logger.error("TestsIn1", "Value of span/zero -> " + value);
            }

            switch (viewId) {
                case 0:
                    // Cases 0 to 14 act only when mBleInteractionListener is set; without it,
                    // neither the label nor the stored value changes.
                    if (mBleInteractionListener != null) {
                        mAliasText.setText(input);
                        mBleInteractionListener.setAliasText(input);
                        ModbusDataManager.getInstance().setAliasText(input);
                    }
                    break;
                case 1:
                    if (mBleInteractionListener != null) {
                        // The label shows the typed text while the device gets the parsed int, so
                        // "0042" is displayed as "0042" but sent as 42.
                        mModbusUnlockText.setText(input);
                        mBleInteractionListener.setUnlockCode(value);
                        ModbusDataManager.getInstance().setUnlockCode(value);
                    }
                    break;
                case 2:
                    if (mBleInteractionListener != null) {
                        mBlePasscodeText.setText(input);
                        mBleInteractionListener.setBlePasscode(value);
                        ModbusDataManager.getInstance().setBlePassKey(value);
                    }
                    break;
                case 3:
                    if (mBleInteractionListener != null) {
                        mHighAlarmSetpointText.setText(appendUnit(value, mUnit));
                        // For VOL and LEL units the value sent to the device is multiplied by ten,
                        // so 25 is sent as 250. The label and the data manager keep 25.
                        if (ModbusDataManager.getInstance().getDisplayUnit() == DisplayUnit.VOL
                                || ModbusDataManager.getInstance().getDisplayUnit() == DisplayUnit.LEL)
                            mBleInteractionListener.setHighAlarm(value * 10);
                        else mBleInteractionListener.setHighAlarm(value);
                        ModbusDataManager.getInstance().setSensorHighAlarm(value);
                    }
                    break;
                case 4:
                    if (mBleInteractionListener != null) {
                        mLowAlarmSetpointText.setText(appendUnit(value, mUnit));
                        // Same scaling as the high alarm: VOL and LEL values are sent ten times
                        // larger, and the unscaled value is stored.
                        if (ModbusDataManager.getInstance().getDisplayUnit() == DisplayUnit.VOL
                                || ModbusDataManager.getInstance().getDisplayUnit() == DisplayUnit.LEL)
                            mBleInteractionListener.setLowAlarm(value * 10);
                        else mBleInteractionListener.setLowAlarm(value);
                        ModbusDataManager.getInstance().setSensorLowAlarm(value);
                    }
                    break;
                case 14:
                    if (mBleInteractionListener != null) {
                        mAlarmDelayText.setText(appendUnit(value, "min"));
                        mBleInteractionListener.setAlarmDelay(value);
                        ModbusDataManager.getInstance().setAlarmOnDelay(value);
                    }
                    break;
                // Unlike the earlier cases, span and zero move the seekbar and store the value
                // even without a BLE listener; only the device write is skipped.
                case 15:
                    try {
                        int percentVal = Utils.convert20100RangeTo0100(value);
                        // setProgress can fire the span listener, which rewrites the label from
                        // the converted progress. Setting the text afterwards keeps the exact
                        // entered value on screen.
                        mSpanRangeSeekbar.setProgress(percentVal);
                        ModbusDataManager.getInstance().setAnalogOutputSpanAdjust(value);
                        if (mBleInteractionListener != null)
                            mBleInteractionListener.setAnalogOutputSpanAdjust(value);
                        mSpanRangeValue.setText(String.format(SPAN_TEXT, value));
                    } catch (Exception ex) {
                        Logger.error(TAG, ex.getLocalizedMessage());
                    }
                    break;
                case 16:
                    try {
                        // The zero seekbar gets the truncated converted value, and the label shows
                        // the stored value converted back with one decimal.
                        int percentVal = (int) Utils.convert400RangeTo0100(value);
                        mAnalogZeroSeekbar.setProgress(percentVal);
                        ModbusDataManager.getInstance().setAnalogOutputZeroAdjust(value);
                        if (mBleInteractionListener != null)
                            mBleInteractionListener.setAnalogOutputZeroAdjust(value);
                        mZeroAdjustValue.setText(String.format(ZERO_TEXT, decimalFormat.format(Utils.convert400RangeTo10(value))));
                    } catch (Exception ex) {
                        Logger.error(TAG, ex.getLocalizedMessage());
                    }
                    break;
            }
        } catch (Exception ex) {
            Logger.error(TAG + "In updating view/modbus", ex.getLocalizedMessage());
        }
    }

    /**
     * Handles a tap in any selection list; index is the tapped row, and each case maps it to the
     * device and stored form.
     */
    @Override
    public void processSelectedOption(int viewId, int index) {
        try {
            switch (viewId) {
                case 5:
                    if (mBleInteractionListener != null) {
                        String text = mEnableList[index];
                        mAlarmLatchingText.setText(text);
                        // The device gets true for row 1, the enable entry; the data manager
                        // stores the raw row index.
                        mBleInteractionListener.setAlarmLatching(index == 1);
                        ModbusDataManager.getInstance().setAlarmLatchingBehavior(index);
                    }
                    break;
                case 6:
                    // Rows are 0-based and addresses start at 1, so row 9 becomes address 10. The
                    // result is kept in the static field for the confirmation handler below.
                    mSelectedModbusAddress = index + 1;
                    if (mBleInteractionListener != null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle(AppController.getInstance().getStringRef().getString(R.string.change_modbus));
                        builder.setMessage(AppController.getInstance().getStringRef().getString(R.string.change_modbus_confirm));
                        builder.setNegativeButton(AppController.getInstance().getStringRef().getString(R.string.no_string), null);
                        builder.setPositiveButton(AppController.getInstance().getStringRef().getString(R.string.yes_string), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // Writes only when the address actually changes, so confirming
                                    // the current address just closes the dialog.
                                    if (mSelectedModbusAddress != ModbusDataManager.getInstance().getModbusAddress()) {
                                        if (mBleInteractionListener != null)
                                            mBleInteractionListener.setModbusAddress(mSelectedModbusAddress);
                                        mAddressText.setText(mAddressList[mSelectedModbusAddress - 1]);
                                        ModbusDataManager.getInstance().setModbusAddress(mSelectedModbusAddress);
                                    }
                                    dialog.dismiss();
                                } catch (Exception ex) {
                                    Logger.error(TAG, ex.getLocalizedMessage());
                                }

                            }
                        });
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    }
                    break;
                case 7:
                    if (mBleInteractionListener != null) {
                        mBaudRateText.setText(mBaudRateList[index]);
                        // The device gets true for row 1 (19200) and false for row 0 (9600); the
                        // data manager keeps the row index.
                        mBleInteractionListener.setBaudRate(index == 1);
                        ModbusDataManager.getInstance().setModbusBaudRate(index);
                    }
                    break;
                case 8:
                    if (mBleInteractionListener != null) {
                        mStopBitText.setText(mStopBitList[index]);
                        // Row 0 means one stop bit and row 1 means two, both on the device and in
                        // the data manager.
                        mBleInteractionListener.setStopBit(index + 1);
                        ModbusDataManager.getInstance().setModbusStopBits(index + 1);
                    }
                    break;
                case 9:
                    if (mBleInteractionListener != null) {
                        // Choosing any parity except the first row, None, also sets one stop bit
                        // on the device and in the data manager before parity is written.
                        if (index != 0) {
                            mBleInteractionListener.setStopBit(1);
                            ModbusDataManager.getInstance().setModbusStopBits(1);
                        }
                        mParityText.setText(mParityList[index]);
                        mBleInteractionListener.setParity(index);
                        ModbusDataManager.getInstance().setModbusParity(Parity.getType(index));
                    }
                    break;
                case 10:
                    if (mBleInteractionListener != null) {
                        mTerminationText.setText(mEnableList[index]);
                        mBleInteractionListener.setEnableTermination(index == 1);
                        ModbusDataManager.getInstance().setModbusEnable120ohmTermination(index);
                    }
                    break;
                case 11:
                    if (mBleInteractionListener != null) {
                        mAnalogOutputText.setText(mOutputRange[index]);
                        mBleInteractionListener.setAnalogOutputRange(index);
                        ModbusDataManager.getInstance().setAnalogOutputRange(AnalogOutput.getType(index));
                    }
                    break;
                case 12:
                    if (mBleInteractionListener != null) {
                        mBuzzerText.setText(mDisableList[index]);
                        // In mDisableList row 1 is the disable entry. The device receives index ==
                        // 1, and the data manager stores the row as the buzzer-disable value.
                        mBleInteractionListener.setEnableBuzzer(index == 1);
                        ModbusDataManager.getInstance().setBuzzerDisable(index);
                    }
                    break;
                case 13:
                    if (mBleInteractionListener != null) {
                        mFailsafeText.setText(mEnableList[index]);
                        mBleInteractionListener.setEnableFailsafe(index == 1);
                        ModbusDataManager.getInstance().setRelayFailsafe(index);
                    }
                    break;
            }
        } catch (Exception ex) {
            Logger.error(TAG, ex.getLocalizedMessage());
        }
    }

    /**
     * Accepts 1 to 16 characters, the same limit as the prompt's length filter.
     */
    boolean validateAliasText(String input) {
        if (input == null || input.isEmpty())
            return false;
        return input.length() <= 16;
    }

    /**
     * Requires exactly four characters that parse to a non-negative int. "-123" has four
     * characters but is rejected by the sign check.
     */
    boolean validateUnlockCode(String input) {
        if (input == null || input.isEmpty())
            return false;
        else if (input.length() != 4)
            return false;
        else
            try {
                int value = Integer.parseInt(input);
                return value >= 0;
            } catch (Exception ex) {
                Logger.error(TAG, ex.getLocalizedMessage());
                return false;
            }

    }

    /**
     * Same rule as the unlock code with six characters: for example, "012345" passes and is later
     * sent as 12345.
     */
    boolean validateBlePasscode(String input) {
        if (input == null || input.isEmpty())
            return false;
        else if (input.length() != 6)
            return false;
        else
            try {
                int value = Integer.parseInt(input);
                return value >= 0;
            } catch (Exception ex) {
                Logger.error(TAG, ex.getLocalizedMessage());
                return false;
            }

    }

    /**
     * The value must be strictly below the high alarm and at or above the low alarm limit, so the
     * two setpoints can never be equal.
     */
    boolean validateLowAlarm(String input) {
        if (input == null || input.isEmpty())
            return false;
        else if (input.length() > 5)
            return false;
        else
            try {
                int value = Integer.parseInt(input);
                return (value < ModbusDataManager.getInstance().getSensorHighAlarm())
                        && (value >= ModbusDataManager.getInstance().getSensorLowAlarmLimit());
            } catch (Exception ex) {
                Logger.error(TAG, ex.getLocalizedMessage());
                return false;
            }


    }

    /**
     * The value is parsed as an int and widened to long for the comparisons. It must exceed the
     * low alarm and must not exceed the sensor range.
     */
    boolean validateHighAlarm(String input) {
        if (input == null || input.isEmpty())
            return false;
        else if (input.length() > 5)
            return false;
        else
            try {
                long value = Integer.parseInt(input);
                return value > ModbusDataManager.getInstance().getSensorLowAlarm()
                        && value <= ModbusDataManager.getInstance().getSensorRange();
            } catch (Exception ex) {
                Logger.error(TAG, ex.getLocalizedMessage());
                return false;
            }

    }

    /**
     * Accepts 0 to 15 minutes; "20" passes the length check but fails the range check.
     */
    boolean validateAlarmDelay(String input) {
        if (input == null || input.isEmpty())
            return false;
        else if (input.length() > 2)
            return false;
        else
            try {
                int value = Integer.parseInt(input);
                return value >= 0 && value <= 15;
            } catch (Exception ex) {
                Logger.error(TAG, ex.getLocalizedMessage());
                return false;
            }

    }

    /**
     * Accepts whole percentages from 20 to 100 after stripping "%". A decimal such as "50.5" fails
     * parseInt and is rejected.
     */
    boolean validateSpanRange(String input) {
        if (input == null || input.isEmpty())
            return false;
        else if (input.length() > 5)
            return false;
        else
            try {
                String valueFromInput = input.replace("%", "").trim();
                int value = Integer.parseInt(valueFromInput);
                return value >= 20 && value <= 100;
            } catch (Exception ex) {
                Logger.error(TAG, ex.getLocalizedMessage());
                return false;
            }

    }

    /**
     * The value is parsed as a double and converted by Utils. It is accepted when the converted
     * value lies between −400 and 400; a parse failure is logged and rejected.
     */
    boolean validateZeroAdjust(String input) {
        if (input == null || input.isEmpty())
            return false;
        else if (input.length() > 6)
            return false;
        else {
            String valueFromInput = input.replace("%", "").trim();
            int value;
            try {
                value = Utils.convert10RangeTo400(Double.parseDouble(valueFromInput));
            } catch (Exception ex) {
                Logger.error(TAG, ex.getLocalizedMessage());
                return false;
            }
            return value >= -400 && value <= 400;
        }
    }

    /**
     * Builds one shared prompt for all text settings. viewId is handed back to the listener so a
     * single callback can tell which setting is being edited, and length caps the characters
     * through a LengthFilter.
     */
    void getInput(String title, String details, String hint, String value, String errorText, int inputType, int length, final int viewId, final PropertyChangeListener listener) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            View dialogView = LayoutInflater.from(getActivity())
                    .inflate(R.layout.prompt_unlock_parameter, null);
            TextView titleView = (TextView) dialogView.findViewById(R.id.prompt_title);
            titleView.setText(title);
            TextView detailsView = (TextView) dialogView.findViewById(R.id.prompt_details);
            detailsView.setText(details);
            final TextInputEditText inputView = (TextInputEditText) dialogView.findViewById(R.id.prompt_input);
            inputView.setHint(hint);
            inputView.setInputType(inputType);
            inputView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
            inputView.setText(value == null ? "" : value);
            final TextInputLayout viewParent = (TextInputLayout) dialogView.findViewById(R.id.prompt_input_layout);

            viewParent.setHint(hint);
            // The hint animation is off when a prefill value is given, so the floating label
            // starts above the existing text.
            viewParent.setHintAnimationEnabled(value == null);

            // Touching the field clears any error shown by a failed OK press. Returning false lets
            // the touch continue to normal focus and cursor handling.
            inputView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    inputView.setError(null);
                    return false;
                }
            });
            builder.setView(dialogView);
            // No listener is given here. The real handler is attached after show(), because
            // getButton returns null before the dialog is shown. This replaces AlertDialog's
            // automatic dismiss, so invalid input keeps the dialog open.
            builder.setPositiveButton(android.R.string.ok, null);
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            final AlertDialog dialog = builder.create();
            // Not cancelable, so back or an outside tap cannot close it; only Cancel or a valid OK
            // does.
            dialog.setCancelable(false);
            dialog.show();

            Button okButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Input is trimmed before validation so surrounding spaces do not break length
                    // checks. Numeric parsing in processText is chosen when the input type is
                    // TYPE_CLASS_NUMBER.
                    String input = inputView.getText().toString().trim();
                    if (listener != null && listener.isValidText(viewId, input)) {
                        if (listener != null)
                            listener.processText(viewId, input, inputType == InputType.TYPE_CLASS_NUMBER);
                        dialog.dismiss();
                    } else inputView.setError(errorText);
                }
            });

        } catch (Exception ex) {
            Logger.error(TAG, ex.getLocalizedMessage());
        }
    }

    /**
     * Shows a list with the current value preselected. A tap applies the row immediately through
     * processSelectedOption and closes the dialog, so there is no OK button.
     */
    void selectOption(String title, int currentIndex, final String[] options, final int viewId, final PropertyChangeListener listener) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setTitle(title);
            builder.setSingleChoiceItems(options, currentIndex, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null)
                        listener.processSelectedOption(viewId, which);
                    dialog.dismiss();
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } catch (Exception ex) {
            Logger.error(TAG, ex.getLocalizedMessage());
        }
    }


    /**
     * Empty callback, like the other unused listener methods above.
     */
    @Override
    public void calibrationData() {

    }

}
