/*
 * Runs the output-test screen for a connected detector. A master switch turns test mode on; after
 * that, the user can set the buzzer and LED colour, and on MGS450 devices three relays and the
 * analog output. Each user change is stored in the shared ModbusDataManager singleton and then
 * sent through the BleInteractionListener. updateView works the other way, copying the singleton's
 * state back onto the widgets. It runs when the view is created and, once the fragment registers
 * with MainActivity as a FragmentDataListener, on data updates. A fault code from
 * Utils.isFaultState other than 0, 7, 8 or 9 blocks the test: widgets are reset and disabled, and
 * a toast appears once until the fault clears or the view is recreated.
 */
package com.brivotec.gasdetectapp.ui.MainScreen.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.brivotec.gasdetectapp.R;
import com.brivotec.gasdetectapp.modbus.ModbusDataManager;
import com.brivotec.gasdetectapp.ui.MainScreen.MainActivity;
import com.brivotec.gasdetectapp.ui.base.BaseFragment;
import com.brivotec.gasdetectapp.ui.custom.SegmentedGroup;
import com.brivotec.gasdetectapp.ui.custom.SwitchButton;
import com.brivotec.gasdetectapp.ui.listeners.BleInteractionListener;
import com.brivotec.gasdetectapp.ui.listeners.FragmentDataListener;
import com.brivotec.gasdetectapp.ui.listeners.MenuBarClickListener;
import com.brivotec.gasdetectapp.ui.models.Limit;
import com.brivotec.gasdetectapp.utility.AppController;
import com.brivotec.gasdetectapp.utility.Logger;
import com.brivotec.gasdetectapp.utility.Utils;

/**
 * The fragment keeps no device state of its own. Every switch and radio button mirrors a field of
 * ModbusDataManager, and the fragment writes to the device only when that singleton reports test
 * enable as 1.
 */
public class TestFragment extends BaseFragment implements FragmentDataListener{

    private static final String TAG = "TestFragment";
    /**
     * Static, so the flag is shared by every instance and outlives a single fragment. It is
     * cleared again in onViewCreated and whenever updateView finds the fault gone, which lets the
     * blocking toast reappear after each new fault.
     */
    private static boolean hasDisplayedError = false;

    /**
     * Both listeners come from the attached context in onAttach. They stay null if the context
     * does not implement the interfaces, and every use checks for null first.
     */
    private MenuBarClickListener mMenuBarClickListener;
    private BleInteractionListener mBleInteractionListener;

    /**
     * Analog output limits derived from the device's analog output range. They are refreshed in
     * updateView and initializeView and may be null. When null, the seekbar hints keep their old
     * text, the dialog hint has no unit, and invalid input gets the generic error message.
     */
    private Limit limitValues;

    // Views
    @BindView(R.id.menu_icon)
    ImageView mMenuIcon;

    @BindView(R.id.buzzerState)
    SwitchButton buzzerState;

    @BindView(R.id.outputTestEnabled)
    SwitchButton outputTestEnabled;

    @BindView(R.id.relayOne)
    SwitchButton relayOne;

    @BindView(R.id.relayTwo)
    SwitchButton relayTwo;

    @BindView(R.id.relayThree)
    SwitchButton relayThree;

    @BindView(R.id.rb_off)
    RadioButton mOffSelection;

    @BindView(R.id.rb_green)
    RadioButton mGreenSelection;

    @BindView(R.id.rb_red)
    RadioButton mRedSelection;

    @BindView(R.id.rb_orange)
    RadioButton mOrangeSelection;

    @BindView(R.id.analog_section)
    SegmentedGroup mAnalogOutputSelectionGroup;

    @BindView(R.id.rb_manual)
    RadioButton mManualSelection;

    @BindView(R.id.rb_fault)
    RadioButton mFaultSelection;

    @BindView(R.id.rb_call)
    RadioButton mCallSelection;

    @BindView(R.id.seekbar)
    SeekBar mAnalogValue;

    @BindView(R.id.tv_seek_left)
    TextView mAnalogHintLeft;

    @BindView(R.id.tv_seek_right)
    TextView mAnalogHintRight;

    @BindView(R.id.led_section)
    SegmentedGroup mLedSelectionGroup;

    /**
     * This container holds the relays and analog controls. initializeView hides it when the device
     * is not an MGS450.
     */
    @BindView(R.id.mgs450_options)
    RelativeLayout mMGS450View;

    @BindView(R.id.manual_output_layout)
    RelativeLayout mManualAnalogOutputView;

    /**
     * Shows the current analog output in the device's units. Local ints in updateView and the
     * seekbar listener share this name, so those places reach the field through this or
     * TestFragment.this.
     */
    @BindView(R.id.tv_seekbar)
    TextView analogValue;

    //Listeners
    private RadioGroup.OnCheckedChangeListener mAnalogOutputSelectionChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
            // The radio id maps to analog output state 0 (manual), 1 (fault) or 2 (call), the same
            // numbering updateView reads back. The state is stored only while test enable is 1,
            // but the manual value panel is shown or hidden either way.
            switch (checkedId) {
                case R.id.rb_manual:
                    if (ModbusDataManager.getInstance().getOutputTestEnable() == 1) {
                        ModbusDataManager.getInstance().setAnalogOutputValueState(0);
                    }
                    showManualOutputView();
                    break;
                case R.id.rb_fault:
                    if (ModbusDataManager.getInstance().getOutputTestEnable() == 1) {
                        ModbusDataManager.getInstance().setAnalogOutputValueState(1);
                    }
                    hideManualOutputView();
                    break;
                case R.id.rb_call:
                    if (ModbusDataManager.getInstance().getOutputTestEnable() == 1) {
                        ModbusDataManager.getInstance().setAnalogOutputValueState(2);
                    }
                    hideManualOutputView();
                    break;
                default:
            }

            // Sends whatever state the singleton now holds, not the checked id. If the id matched
            // no case, the earlier stored state is sent again.
            if (mBleInteractionListener != null && ModbusDataManager.getInstance().getOutputTestEnable() == 1) {
                mBleInteractionListener.setAnalogOutputState(ModbusDataManager.getInstance().getAnalogOutputValueState());
            }
        }
    };

    /**
     * Turns one LED choice into two on/off values: off is 0/0, green is green 1 red 0, red is red
     * 1 green 0, and orange is both 1. updateView uses the reverse mapping to pick the radio
     * button.
     */
    private RadioGroup.OnCheckedChangeListener mLedSelectionChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, @IdRes int checkedId) {
            int outputStatus = ModbusDataManager.getInstance().getOutputTestEnable();
            if (outputStatus == 1) {
                switch (checkedId) {
                    case R.id.rb_off:
                        ModbusDataManager.getInstance().setRedLedState(0);
                        ModbusDataManager.getInstance().setGreenLedState(0);
                        break;
                    case R.id.rb_green:
                        ModbusDataManager.getInstance().setGreenLedState(1);
                        ModbusDataManager.getInstance().setRedLedState(0);
                        break;
                    case R.id.rb_red:
                        ModbusDataManager.getInstance().setRedLedState(1);
                        ModbusDataManager.getInstance().setGreenLedState(0);
                        break;
                    case R.id.rb_orange:
                        ModbusDataManager.getInstance().setRedLedState(1);
                        ModbusDataManager.getInstance().setGreenLedState(1);
                        break;
                }
            }
            // Both LEDs are always sent together, so one radio change leads to two BLE writes,
            // green first.
            if (mBleInteractionListener != null && ModbusDataManager.getInstance().getOutputTestEnable() == 1) {
                mBleInteractionListener.setGreenLed(ModbusDataManager.getInstance().getGreenLedState() == 1);
                mBleInteractionListener.setRedLed(ModbusDataManager.getInstance().getRedLedState() == 1);
            }
        }
    };

    public static TestFragment newInstance() {
        return new TestFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_test, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new view may show the fault toast again, once.
        hasDisplayedError = false;
        // The order matters. The first reset and refresh run before initializeView attaches any
        // listeners, so the setChecked calls they make cannot trigger BLE writes.
        disableWidgets();
        updateView();
        initializeView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If a cast fails, the remaining statements are skipped and the exception is swallowed. A
        // context that lacks BleInteractionListener therefore leaves that field null and the
        // fragment unregistered for data updates.
        try {
            mMenuBarClickListener = (MenuBarClickListener) context;
            mBleInteractionListener = (BleInteractionListener) context;
            ((MainActivity) getActivity()).registerDataUpdateListener(this);
        }catch (ClassCastException ex){

        }
    }

    /**
     * Undoes the registration made in onAttach, so MainActivity stops delivering data updates to
     * this fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ((MainActivity) getActivity()).unregisterDataUpdateListener(this);
    }

    void showManualOutputView(){
        mManualAnalogOutputView.setVisibility(View.VISIBLE);
    }

    void hideManualOutputView(){
        mManualAnalogOutputView.setVisibility(View.GONE);
    }

    @OnClick(R.id.menu_icon)
    void showMenu() {
        if (mMenuBarClickListener != null) mMenuBarClickListener.OnMenuClick();
    }

    @Override
    public void updateView() {
        try{
            // The same fault test is repeated in the master switch listener and in
            // changeAnalogValue, so a change to the accepted codes must be made in all three
            // places.
            int fault = Utils.isFaultState();
            Log.d("STRATUP FLAG faulCode", fault+"");
            // fault codes 0, 7, 8 and 9 do not block the output test
            boolean isFaultActive = !((fault == 0x00) || (fault == 0x09) || (fault == 0x07) || (fault == 0x08));
            // The full refresh runs only when there is no blocking fault and test enable is
            // non-zero. For example, fault 0x09 with test enable 1 enters this branch, while fault
            // 0x03 or test enable 0 goes to the else branch.
            if (!isFaultActive && (ModbusDataManager.getInstance().getOutputTestEnable() != 0)) {
                Log.d("STRATUP FLAG ", "else");
                // hasDisplayedError set means the fault branch ran last. The widgets are returned
                // to defaults once before the device state is applied again.
                if (hasDisplayedError) {
                    hasDisplayedError = false;
                    resetUIstatus();
                }
                if (!outputTestEnabled.isEnabled()) {
                    outputTestEnabled.setEnabled(true);
                }
                enableWidgets();
                // This refresh only ever checks switches whose device value is 1 and never
                // unchecks them. A switch the user checked stays checked even if the device
                // reports 0, except where resetUIstatus clears it.
                if (!outputTestEnabled.isChecked()) {
                    outputTestEnabled.setChecked(true);
                }

                int buzzerStatus = ModbusDataManager.getInstance().getBuzzerState();
                if (buzzerStatus == 1 && !buzzerState.isChecked()) {
                    buzzerState.setChecked(true);
                }

                // Relay and analog values are mirrored only for MGS450 devices, matching
                // initializeView, which hides that section otherwise.
                if(ModbusDataManager.getInstance().isMgs450()) {
                    int relay1 = ModbusDataManager.getInstance().getRelay1State();
                    if (relay1 == 1 && !relayOne.isChecked()) {
                        relayOne.setChecked(true);
                    }

                    int relay2 = ModbusDataManager.getInstance().getRelay2State();
                    if (relay2 == 1 && !relayTwo.isChecked()) {
                        relayTwo.setChecked(true);
                    }

                    int relay3 = ModbusDataManager.getInstance().getRelay3State();
                    if (relay3 == 1 && !relayThree.isChecked()) {
                        relayThree.setChecked(true);
                    }

                    // Any state outside 0 to 2 falls back to manual with the value panel visible,
                    // the same as state 0.
                    int analogState = ModbusDataManager.getInstance().getAnalogOutputValueState();
                    switch (analogState) {
                        case 0:
                            if (!mManualSelection.isChecked()) {
                                mManualSelection.setChecked(true);
                            }
                            showManualOutputView();
                            break;
                        case 1:
                            if (!mFaultSelection.isChecked()) {
                                mFaultSelection.setChecked(true);
                            }
                            hideManualOutputView();
                            break;
                        case 2:
                            if (!mCallSelection.isChecked()) {
                                mCallSelection.setChecked(true);
                            }
                            hideManualOutputView();
                            break;
                        default:
                            if (!mManualSelection.isChecked()) {
                                mManualSelection.setChecked(true);
                            }
                            showManualOutputView();
                    }

                    // The limits are recomputed on each refresh, so a change in the device's
                    // analog range updates the seekbar end labels.
                    limitValues = Utils.analogLimitValues(ModbusDataManager.getInstance().getAnalogOutputRange());
                    if (limitValues != null) {
                        mAnalogHintLeft.setText(limitValues.getLowWithUnit());
                        mAnalogHintRight.setText(limitValues.getHighWithUnit());
                    }

                    // The raw value goes straight into the seekbar's progress. The dialog path
                    // only stores values whose percentage lies between 0 and 100, matching those
                    // bounds.
                    int analogValue = ModbusDataManager.getInstance().getAnalogOutputValue();
                    mAnalogValue.setProgress(analogValue);

                    this.analogValue.setText(Utils.convertAnalogValue(ModbusDataManager.getInstance().getAnalogOutputRange(), ModbusDataManager.getInstance().getAnalogOutputValue()));
                }

                // Both LED values of 1 select orange, green only selects green, and red only
                // selects red. Any other pair, including values other than 0 and 1, selects off.
                int green = ModbusDataManager.getInstance().getGreenLedState();
                int red = ModbusDataManager.getInstance().getRedLedState();
                if (green == 1 && red == 1) {
                    if (!mOrangeSelection.isChecked()) {
                        mOrangeSelection.setChecked(true);
                    }
                } else if (green == 1 && red == 0) {
                    if (!mGreenSelection.isChecked()) {
                        mGreenSelection.setChecked(true);
                    }
                } else if (green == 0 && red == 1) {
                    if (!mRedSelection.isChecked()) {
                        mRedSelection.setChecked(true);
                    }
                } else {
                    if (!mOffSelection.isChecked()) {
                        mOffSelection.setChecked(true);
                    }
                }
            } else {
                Log.d("STRATUP FLAG ", "fault or testEnable 0");
                // The master switch is greyed out only while a blocking fault is active. With no
                // fault but test enable 0, it stays usable so the user can start the test.
                if (isFaultActive && outputTestEnabled.isEnabled()) {
                    Log.d("STRATUP FLAG ", "outputTest.isEnabled");
                    outputTestEnabled.setEnabled(false);
                } else if (!isFaultActive && !outputTestEnabled.isEnabled()) {
                    outputTestEnabled.setEnabled(true);
                }

                // disableWidgets also calls resetUIstatus, so every refresh in this branch puts
                // the controls back to their defaults.
                disableWidgets();

                // The toast appears on the first blocked refresh only. The static flag suppresses
                // it on later refreshes until the fault clears or a new view is created.
                if (mBleInteractionListener != null && isFaultActive && !hasDisplayedError) {
                    Log.d("STRATUP FLAG ", "fault !dispalyedError");
                    mBleInteractionListener.showToast(AppController.getInstance().getStringRef().getString(R.string.test_enable_error));
                    hasDisplayedError = true;
                }

                // Unchecks the master switch to match the device. Once initializeView has attached
                // its listener, this uncheck can run that listener too.
                if (ModbusDataManager.getInstance().getOutputTestEnable() == 0 && outputTestEnabled.isChecked()) {
                    Log.d("STRATUP FLAG ", "testEnable==0 and isChecked");
                    outputTestEnabled.setChecked(false);
                }
            }
        } catch (Exception ex) {
            Logger.error(TAG, ex.getLocalizedMessage());
        }
    }

    /**
     * Resets the controls to their defaults: LEDs off, relays and buzzer off, seekbar at 0, and
     * manual analog mode. The label shows the converted value for 0. It does not write to
     * ModbusDataManager itself, but changing checked states can reach the attached listeners,
     * which write only while test enable is 1.
     */
    public void resetUIstatus() {
        try {
            if (!mOffSelection.isChecked()) {
                mOffSelection.setChecked(true);
            }
            if(relayOne.isChecked()) {
                relayOne.setChecked(false);
            }
            if(relayTwo.isChecked()) {
                relayTwo.setChecked(false);
            }
            if(relayThree.isChecked()) {
                relayThree.setChecked(false);
            }
            if (buzzerState.isChecked()) {
                buzzerState.setChecked(false);
            }
            // setProgress here never sends a value, because the seekbar listener acts only on
            // changes made by the user.
            if (mAnalogValue.getProgress() != 0) {
                mAnalogValue.setProgress(0);
            }
            if(!mManualSelection.isChecked()){
                mManualSelection.setChecked(true);
            }
            analogValue.setText(Utils.convertAnalogValue(ModbusDataManager.getInstance().getAnalogOutputRange(), 0));
        }catch(Exception ex){
            Logger.error(TAG, ex.getLocalizedMessage());
        }
    }

    private void initializeView() {
        try {
            outputTestEnabled.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                    // The master switch rechecks the fault code at toggle time rather than
                    // trusting the last refresh.
                    int fault = Utils.isFaultState();
                    boolean isFaultActive = !((fault == 0x00) || (fault == 0x09) || (fault == 0x07) || (fault == 0x08));
                    // Turning the test on enables and resets the controls before the enable flag
                    // is stored below. Callbacks caused by that reset still see the previous flag,
                    // so they do not write to the device.
                    if (isChecked && !isFaultActive) {
                        enableWidgets();
                        resetUIstatus();
                    } else {
                        disableWidgets();
                    }

                    // During a blocking fault, the toggle changes only the local widgets. Neither
                    // the stored flag nor the device is updated, and the next updateView puts the
                    // switch back to the device's value.
                    if (mBleInteractionListener != null && !isFaultActive) {
                        ModbusDataManager.getInstance().setOutputTestEnable(isChecked ? 1 : 0);
                        mBleInteractionListener.setOutputTestEnabled(isChecked);
                    }
                }
            });

            // Like the relay switches below, the buzzer switch only takes effect while test enable
            // is 1. Otherwise the change stays visual until the next refresh or reset.
            buzzerState.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                    if (mBleInteractionListener != null && ModbusDataManager.getInstance().getOutputTestEnable() == 1) {
                        ModbusDataManager.getInstance().setBuzzerState(isChecked ? 1 : 0);
                        mBleInteractionListener.setBuzzer(isChecked);
                    }
                }
            });

            mLedSelectionGroup.setOnCheckedChangeListener(mLedSelectionChangeListener);

            // Only MGS450 devices get relay, analog mode and seekbar listeners. On other devices
            // those widgets stay hidden and unwired.
            if (ModbusDataManager.getInstance().isMgs450()) {

                relayOne.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                        if (mBleInteractionListener != null && ModbusDataManager.getInstance().getOutputTestEnable() == 1) {
                            ModbusDataManager.getInstance().setRelay1State(isChecked ? 1 : 0);
                            mBleInteractionListener.setRelay1(isChecked);
                        }
                    }
                });

                relayTwo.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                        if (mBleInteractionListener != null && ModbusDataManager.getInstance().getOutputTestEnable() == 1) {
                            ModbusDataManager.getInstance().setRelay2State(isChecked ? 1 : 0);
                            mBleInteractionListener.setRelay2(isChecked);
                        }
                    }
                });

                relayThree.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                        if (mBleInteractionListener != null && ModbusDataManager.getInstance().getOutputTestEnable() == 1) {
                            ModbusDataManager.getInstance().setRelay3State(isChecked ? 1 : 0);
                            mBleInteractionListener.setRelay3(isChecked);
                        }
                    }
                });

                mAnalogOutputSelectionGroup.setOnCheckedChangeListener(mAnalogOutputSelectionChangeListener);

                limitValues = Utils.analogLimitValues(ModbusDataManager.getInstance().getAnalogOutputRange());
                if (limitValues != null) {
                    mAnalogHintLeft.setText(limitValues.getLowWithUnit());
                    mAnalogHintRight.setText(limitValues.getHighWithUnit());
                }

                mAnalogValue.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // fromUser filters out setProgress calls from updateView, resetUIstatus
                        // and processText, so only drags and taps on the seekbar send a value.
                        // Each progress step while dragging sends its own write.
                        if (mBleInteractionListener != null && fromUser && ModbusDataManager.getInstance().getOutputTestEnable() == 1) {
                            TestFragment.this.analogValue.setText(Utils.convertAnalogValue(ModbusDataManager.getInstance().getAnalogOutputRange(), progress));
                            ModbusDataManager.getInstance().setAnalogOutputValue(progress);
                            mBleInteractionListener.setAnalogOutputValue(progress);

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
                mMGS450View.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            Logger.error(TAG, ex.getLocalizedMessage());
        }
    }

    /**
     * Resets and then disables every test control except the master switch, whose enabled state
     * updateView manages separately.
     */
    private void disableWidgets() {
        try {
            resetUIstatus();
            buzzerState.setEnabled(false);
            relayOne.setEnabled(false);
            relayTwo.setEnabled(false);
            relayThree.setEnabled(false);
            mOffSelection.setEnabled(false);
            mGreenSelection.setEnabled(false);
            mRedSelection.setEnabled(false);
            mOrangeSelection.setEnabled(false);
            mManualSelection.setEnabled(false);
            mFaultSelection.setEnabled(false);
            mCallSelection.setEnabled(false);
            mAnalogValue.setEnabled(false);
        } catch (Exception ex) {
            Logger.debug(TAG, ex.getLocalizedMessage());
        }
    }

    /**
     * Does not reset anything, unlike disableWidgets. Callers that want defaults call
     * resetUIstatus themselves.
     */
    private void enableWidgets() {
        try {
            buzzerState.setEnabled(true);
            relayOne.setEnabled(true);
            relayTwo.setEnabled(true);
            relayThree.setEnabled(true);
            mOffSelection.setEnabled(true);
            mGreenSelection.setEnabled(true);
            mRedSelection.setEnabled(true);
            mOrangeSelection.setEnabled(true);
            mManualSelection.setEnabled(true);
            mFaultSelection.setEnabled(true);
            mCallSelection.setEnabled(true);
            mAnalogValue.setEnabled(true);
        } catch (Exception ex) {
            Logger.debug(TAG, ex.getLocalizedMessage());
        }
    }

    @OnClick(R.id.analog_value_change)
    void changeAnalogValue() {

        // Opening the dialog is silently ignored during a blocking fault or when test enable is
        // not 1.
        int fault = Utils.isFaultState();
        boolean isFaultActive = !((fault == 0x00) || (fault == 0x09) || (fault == 0x07) || (fault == 0x08));
        Log.d("STARTUP FLAG", fault+" CHANGE ANA:LAOG");
        if(!isFaultActive && (ModbusDataManager.getInstance().getOutputTestEnable() == 1)) {
            Log.d("STARTUP FLAG", " CHANGE ANA:LAOG");
            try {
                // The dialog is prefilled with the current value converted to display units. If
                // the conversion returns null, the field starts empty and the hint animation stays
                // on.
                final String dataText = Utils.convertAnalogValue(ModbusDataManager.getInstance().getAnalogOutputRange(), ModbusDataManager.getInstance().getAnalogOutputValue());
                final TextInputEditText inputView;
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                View dialogView = inflater.inflate(R.layout.prompt_unlock_parameter, null);
                TextView promptTitle = dialogView.findViewById(R.id.prompt_title);
                promptTitle.setText(AppController.getInstance().getStringRef().getString(R.string.change_analog_value));
                TextView promptDetails = dialogView.findViewById(R.id.prompt_details);
                promptDetails.setText("");
                inputView = dialogView.findViewById(R.id.prompt_input);
                String hint = "";
                try {
                    hint = String.format(AppController.getInstance().getStringRef().getString(R.string.ph_analog_value), limitValues != null ? limitValues.getUnit() : "");
                } catch (Exception ex) {

                }
                inputView.setHint(hint);
                inputView.setInputType(InputType.TYPE_CLASS_TEXT);
                // The 8-character limit matches the length check in isValidText.
                inputView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
                inputView.setText(dataText != null ? dataText : "");
                TextInputLayout inputLayout = dialogView.findViewById(R.id.prompt_input_layout);
                inputLayout.setHint(hint);
                inputLayout.setHintAnimationEnabled(dataText == null);

                // Clears any validation error as soon as the field is touched. Returning false
                // lets the normal touch handling continue.
                inputView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        inputView.setError(null);
                        return false;
                    }
                });
                builder.setView(dialogView);
                // A null listener here, replaced on the button after show, stops the dialog from
                // closing by itself. Invalid input then keeps the dialog open with an error.
                // getButton returns the button only once the dialog is shown, so the order must
                // stay.
                builder.setPositiveButton(android.R.string.ok, null);
                builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                final AlertDialog dialog = builder.create();
                // Not cancelable, so only the two buttons can close the dialog.
                dialog.setCancelable(false);
                dialog.show();
                final Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String text = inputView.getText().toString().trim();
                        if (isValidText(text)) {
                            processText(text);
                            dialog.dismiss();
                        } else {
                            // With known limits, the error quotes the valid range; otherwise a
                            // generic invalid-value message is shown.
                            if (limitValues != null) {
                                try {
                                    inputView.setError(String.format(AppController.getInstance().getStringRef().getString(R.string.invalid_range), limitValues != null ? limitValues.getRange() : ""));
                                } catch (Exception ex) {
                                }
                            } else {
                                inputView.setError(AppController.getInstance().getStringRef().getString(R.string.invalid_value));
                            }
                        }
                    }
                });
            } catch (Exception ex) {
                Logger.error(TAG, ex.getLocalizedMessage());
            }
        }
    }

    @Override
    public void errorWhileWrite() {

    }

    @Override
    public void updateConnectionStatus(String status) {

    }

    @Override
    public void calibrationData() {

    }

    @Override
    public void showPasswordDialog() {

    }

    /**
     * Accepts text only if, after unit removal, it parses as a number and converts to a percentage
     * from 0 to 100 for the current analog range. Empty, null, over-long or non-numeric input
     * returns false.
     */
    boolean isValidText(final String input) {
        boolean flag = true;
        if (input == null || input.isEmpty()) return false;
        if (input.length() > 8) return false;
        // Strips every "ma" and "v" after lowercasing, so "12 mA" becomes "12" and "5V" becomes
        // "5". The parse below then rejects anything left that is not a number.
        final String text = input.toLowerCase().replace("ma", "").replace("v", "").trim();
        //condition to check the number
        try {
            // The parse result is discarded. It serves only to throw on non-numeric text, which
            // the catch turns into false.
            Double.parseDouble(text);
            int analogValue = Utils.convertAnalogValueToPercentage(ModbusDataManager.getInstance().getAnalogOutputRange(), text);
            if (analogValue < 0 || analogValue > 100) return false;
        }catch (Exception ex){
            Logger.error(TAG, ex.getLocalizedMessage());
            return false;
        }
        return flag;
    }

    /**
     * Must only receive text that isValidText accepted, since it repeats the same unit stripping
     * and conversion without a range check.
     */
    void processText(final String text) {
        String input = text.toLowerCase().replace("ma", "").replace("v", "").trim();
        try {
            int analogValue = Utils.convertAnalogValueToPercentage(ModbusDataManager.getInstance().getAnalogOutputRange(), input);
            // The percentage drives the seekbar, the label and the stored value. Because
            // setProgress here is not from the user, the seekbar listener does not send a second
            // time; the single write is the explicit call below.
            mAnalogValue.setProgress(analogValue);
            this.analogValue.setText(Utils.convertAnalogValue(ModbusDataManager.getInstance().getAnalogOutputRange(), analogValue));
            ModbusDataManager.getInstance().setAnalogOutputValue(analogValue);
            if(mBleInteractionListener!=null)
                mBleInteractionListener.setAnalogOutputValue(analogValue);
        }catch(Exception ex){
            Logger.error(TAG, ex.getLocalizedMessage());
        }
    }
}
