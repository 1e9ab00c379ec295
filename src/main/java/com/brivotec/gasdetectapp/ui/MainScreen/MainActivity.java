/*
 * Connects to one gas detector over Bluetooth LE and keeps its data fresh by sending Modbus
 * request frames through one shared RequestQueue. The device address comes from the launch intent,
 * and the bound BluetoothLeService performs the writes. Every broadcast the service sends back
 * lands in mGattUpdateReceiver, which chains the next request and informs registered fragments
 * through updateUI. A Timer ticking every 3 s measures how long the device has been silent and
 * re-requests basic info, system data, dynamic data and the calibration interval. Entering an
 * unlock code flushes the queue, stops the timer and holds back the 1 s polling until the device's
 * answer has been checked.
 */
package com.brivotec.gasdetectapp.ui.MainScreen;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.brivotec.gasdetectapp.R;
import com.brivotec.gasdetectapp.ble.BluetoothLeService;
import com.brivotec.gasdetectapp.modbus.ModbusCommunicationManager;
import com.brivotec.gasdetectapp.modbus.ModbusDataManager;
import com.brivotec.gasdetectapp.ui.MainScreen.fragments.ConnectTaorminaFragment;
import com.brivotec.gasdetectapp.ui.MainScreen.fragments.HomeFragment;
import com.brivotec.gasdetectapp.ui.base.BaseFragment;
import com.brivotec.gasdetectapp.ui.base.DrawerFragmentActivity;
import com.brivotec.gasdetectapp.ui.listeners.BleInteractionListener;
import com.brivotec.gasdetectapp.ui.listeners.FragmentDataListener;
import com.brivotec.gasdetectapp.ui.listeners.UnlockListener;
import com.brivotec.gasdetectapp.utility.AppController;
import com.brivotec.gasdetectapp.utility.BLEUtils;
import com.brivotec.gasdetectapp.utility.Logger;
import com.brivotec.gasdetectapp.utility.RequestQueue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The MainActivity is the main screen of the application.
 * New Fragments are added in this activity.
 *
 */
public class MainActivity extends DrawerFragmentActivity implements BleInteractionListener, UnlockListener {

    /**
     * Log tag for this class; the unlock and bond paths log under their own literal tags instead.
     */
    private final static String TAG = "MainActivity";
    /**
     * Intent extra keys read in onCreate. The name is used only to fill status messages. The
     * address is passed to BluetoothLeService.connect on start-up, on every reconnect attempt and
     * in onResume.
     */
    public static final String EXTRAS_DEVICE_NAME = "DEVICE_NAME";
    public static final String EXTRAS_DEVICE_ADDRESS = "DEVICE_ADDRESS";
    /**
     * Interval after which system data is requested again.
     */
    private static final int REFRESH_ALL_TIMEOUT = 20000;

    /**
     * Delay before the next user task and dynamic data request.
     */
    private static final int REFRESH_TIMEOUT = 1000;

    /**
     * 25,000 ms (1000 × 25) allowed for each connect attempt. If nothing clears
     * mConnectionEstablishmentHandler before then, the posted runnable marks the activity
     * disconnected and finishes it.
     */
    private static final int CONNECTING_TIMEOUT = 1000 * 25;
    /**
     * The Device name.
     */
    private String mDeviceName;
    /**
     * The Device address.
     */
    private String mDeviceAddress;
    /**
     * The Ble service.
     */
    private BluetoothLeService mBluetoothLeService;
    /**
     * Remaining reconnection attempts.
     */
    private int mConnectionRetryAttempt = 3;
    /**
     * Queue of pending BLE requests.
     */
    private RequestQueue mQueue = new RequestQueue();

    /**
     * Created while the activity is constructed on the main thread, so its posts (fragment swaps,
     * the delayed basic-info request) run on the main looper. onDestroy drops whatever is still
     * pending.
     */
    private Handler mHandler = new Handler();

    /**
     * Holds two kinds of posts: the connect timeout and the 1 s refresh of user task and dynamic
     * data. removeCallbacksAndMessages(null) clears both, so clearing the timeout also cancels a
     * pending refresh, and scheduling a refresh drops the timeout.
     */
    private Handler mConnectionEstablishmentHandler = new Handler();

    /**
     * Set true on ACTION_GATT_CONNECTED and false on disconnect or connect timeout. The timer
     * polls only while it is true, and disconnect() finishes the activity only while it is false.
     */
    private boolean mConnected = false;

    /**
     * Becomes true at the first dynamic sensor data received while connected, so the home fragment
     * replaces the connection screen once and later data only refreshes the views.
     */
    private boolean mNavigatedToHome = false;

    /**
     * Tag given to HomeFragment when it replaces the R.id.main container.
     */
    private static final String TAG_HOME = "home";

    /**
     * Tag given to ConnectTaorminaFragment, the screen shown from onCreate until dynamic data
     * first arrives.
     */
    private static final String TAG_VERIFY = "verify";

    /**
     * Time of the last broadcast of any action from the service. The timer measures silence from
     * it, counting from construction until the first broadcast arrives.
     */
    private long mLastResponse = System.currentTimeMillis();

    /**
     * Time system data was last requested by the timer, or services were last discovered. The
     * timer asks again once this is more than 20,000 ms old.
     */
    private long mLastRequest = System.currentTimeMillis();
    /**
     * The Timer.
     */
    private Timer timer;

    /**
     * 1,800,000 ms (1000 × 60 × 30). If no broadcast arrives for longer than this while connected
     * and logged in, the timer finishes the activity.
     */
    private static final int DISCONNECT_TIMEOUT = 1000 * 60 * 30;

    /**
     * 60,000 ms. Once the last calibration interval response is older than this, every 3 s timer
     * tick queues another request until a response refreshes mLastCalibrationIntervalResponse.
     */
    private static final int REFRESH_CALIBRATION_INTERVAL_TIMEOUT = 1000 * 60;

    /**
     * Refreshed only by ACTION_CALIB_INTERVAL_DATA_AVAILABLE, not by sending the request, so an
     * unanswered request keeps being repeated.
     */
    private long mLastCalibrationIntervalResponse = System.currentTimeMillis();

    /**
     * The List of fragments interested in updates to the same.
     */
    private List<FragmentDataListener> mFragmentDataListener;

    /**
     * Code to manage Service lifecycle.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            // Every queued write later goes through this reference, and each runnable checks it
            // for null when it runs.
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
            if (!mBluetoothLeService.initialize()) {
                Logger.error( TAG,"Unable to initialize Bluetooth");
                finish();
            }
            // Attempts a connection to the device upon successful start-up
            // initialization.
            if (mBluetoothLeService.connect(mDeviceAddress)) {
                // On a successful connection request, give up and finish
                // if the connection is not established within CONNECTING_TIMEOUT.
                mConnectionEstablishmentHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing mConnected first is needed because disconnect() does nothing
                        // while it is true. Without it, a link that connected but never got past
                        // discovery within 25 s would not end the activity.
                        setConnected(false);
                        disconnect(AppController.getInstance().getStringRef().getString(R.string.ble_could_not_connect));
                    }
                }, CONNECTING_TIMEOUT);
            } else {
                // The connect request itself was refused. The reference is dropped, and because
                // mConnected is still false here, disconnect() shows the message and finishes the
                // activity.
                Logger.debug(TAG,"Connection to the device failed");
                mBluetoothLeService = null;
                disconnect(AppController.getInstance().getStringRef().getString(R.string.ble_could_not_connect));
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Queued runnables check this field when they run, so after the service goes away they
            // write nothing.
            mBluetoothLeService = null;
        }
    };

    /**
     * Set on ACTION_GATT_SERVICES_DISCOVERED and never cleared here. The timer's basic-info retry
     * runs only after it is set.
     */
    private boolean serviceDiscovered = false;
    /**
     * Handles various events fired by the Service.
     * ACTION_GATT_CONNECTED: connected to a GATT server.
     * ACTION_GATT_DISCONNECTED: disconnected from a GATT server.
     * ACTION_GATT_SERVICES_DISCOVERED: discovered GATT services.
     * ACTION_DATA_AVAILABLE: received data from the device.  This can be a result of read
     * or notification operations.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // if we are receiving any action, it signifies there is a valid transaction, so the timer is reset.
            mLastResponse = System.currentTimeMillis();

            // issue() is called for every broadcast, before the action is examined, so even status
            // events such as bond changes reach the queue.
            try {
                // trigger next frame
                mQueue.issue();
            } catch (Exception e) {
                Logger.error( TAG,e.getLocalizedMessage());
            }
            final String action = intent.getAction();
            // If the device is not bonded, pairing starts and service discovery waits for the
            // BONDING→BONDED change handled below. A bonded device starts discovery at once. In
            // both cases, requests queued before the link came up are then flushed.
            if (BluetoothLeService.ACTION_GATT_CONNECTED.equals(action)) {
                setConnected(true);
                if (mBluetoothLeService != null && !mBluetoothLeService.getBondedState()) {
                    // if device is not paired, trigger pairing
                    Logger.warn( TAG,"Not bonded. Request pairing");
                    // Initiate bonding
                    mBluetoothLeService.bondDevice();
                    // The message stays empty if formatting throws. An empty status is still
                    // passed to the listeners; the same pattern repeats below.
                    String message = "";
                    try {
                        message = String.format(AppController.getInstance().getStringRef().getString(R.string.ble_msg_pairing), mDeviceName);
                    } catch (Exception exc) {
                    }
                    updateDeviceStatus(message);
                } else if (mBluetoothLeService != null) {
                    mBluetoothLeService.discoverServices();
                }
                try {
                    mQueue.flush();
                } catch (Exception e) {
                    Logger.error( TAG,e.getLocalizedMessage());
                }

            } else if (BluetoothLeService.ACTION_GATT_DISCONNECTED.equals(action)) {
                // The queue is emptied and reconnectAttempt decides what follows. With the counter
                // at its initial 3, each of the first three disconnects reconnects and shows
                // "connecting". The fourth disconnects and closes the service instead.
                setConnected(false);
                updateDeviceStatus(AppController.getInstance().getStringRef().getString(R.string.ble_disconnected));
                try {
                    mQueue.flush();
                } catch (Exception e) {
                    Logger.error( TAG,e.getLocalizedMessage());
                }
                // If no reconnection attempts are left, disconnect and close the service.
                if (!reconnectAttempt()) {
                    if (mBluetoothLeService != null) {
                        mBluetoothLeService.disconnect();
                        mBluetoothLeService.close();
                    }
                } else {
                    updateDeviceStatus(getString(R.string.connecting));
                }
            } else if (BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {
                // The connect timeout is cleared, together with any pending refresh on that
                // handler. Basic info is requested after a 500 ms delay, and mLastRequest is reset
                // so the 20 s system-data refresh counts from now.
                serviceDiscovered = true;
                removeConnectionCallRequest();
                // get the basic info to identify model.
                getBasicInfo();
                mLastRequest = System.currentTimeMillis();
                String message = "";
                try {
                    message = String.format(AppController.getInstance().getStringRef().getString(R.string.ble_msg_connected), mDeviceName);
                } catch (Exception exc) {
                }
                updateDeviceStatus(message);
            } else if (BluetoothLeService.ACTION_GATT_SERVICE_DISCOVERY_UNSUCCESSFUL.equals(action)) {
                // Only a status message is shown. The pending connect timeout is left in place.
                String message = "";
                try {
                    message = String.format(AppController.getInstance().getStringRef().getString(R.string.ble_msg_no_services), mDeviceName);
                } catch (Exception exc) {
                }
                updateDeviceStatus(message);
            }  else if (BluetoothLeService.ACTION_MODBUS_ERROR.equals(action)) {

                // The error text from the extra is shown as a toast, and listeners get
                // errorWhileWrite through updateUI code 3.
                Logger.warn( TAG,"Last request was error");
                // To show error message to user.
                showToast(intent.getStringExtra(BluetoothLeService.EXTRA_DATA).toString());
                updateUI(3,"");
            } else if (BluetoothLeService.ACTION_DATA_AVAILABLE.equals(action)) {
                // Generic data is only logged, as text and as hex; no request is chained from it.
                Logger.info( TAG,intent.getStringExtra(BluetoothLeService.EXTRA_DATA).toString());
                Logger.info( TAG,BLEUtils.byteArraytoHexString(intent.getByteArrayExtra(BluetoothLeService.EXTRA_BYTE_VALUE)));
            } else if (BluetoothLeService.ACTION_PASSKEY_AVAILABLE.equals(action)) {
                // Listeners are asked to show the password dialog through updateUI code 1.
                Logger.info( TAG,BLEUtils.byteArraytoHexString(intent.getByteArrayExtra(BluetoothLeService.EXTRA_BYTE_VALUE)));
                updateUI(1,"");
            } else if (BluetoothLeService.ACTION_SYSTEM_DATA_AVAILABLE.equals(action)) {
                // Clears the connect timeout and marks basic info as received, which stops the
                // timer's basic-info retry. It then queues the passkey and user task requests at
                // the tail.
                Logger.info( TAG,"Got basic info");
                removeConnectionCallRequest();
                ModbusDataManager.getInstance().setBasicInfoReceived(true);
                Logger.info( TAG,BLEUtils.byteArraytoHexString(intent.getByteArrayExtra(BluetoothLeService.EXTRA_BYTE_VALUE)));
                getPasskey();
                getUserTaskData();
            } else if (BluetoothLeService.ACTION_CALIB_DATA_AVAILABLE.equals(action)) {
                // nothing to do for calibration data here
            } else if (BluetoothLeService.ACTION_CALIB_INTERVAL_DATA_AVAILABLE.equals(action)) {
                mLastCalibrationIntervalResponse = System.currentTimeMillis();
            } else if (BluetoothLeService.ACTION_STATIC_SENSOR_DATA_AVAILABLE.equals(action)) {
                // request the next frame
                getDebugData();
            } else if (BluetoothLeService.ACTION_STATIC_SYSTEM_DATA_AVAILABLE.equals(action)) {
                // request the next frame, or continue the unlock flow
                if (unlockRequested) {
                    // Static system data serves two flows. During an unlock it is the device's
                    // reply to the code, so the dialog checks the result. Otherwise the chain
                    // continues with static sensor data, then debug data, then dynamic data.
                    Logger.debug("Unlock", "When unlock requested");
                    showUnlockDialog();
                } else {
                    Logger.debug("Unlock", "When unlock not requested");
                    getStaticData();
                }
            } else if (BluetoothLeService.ACTION_DEBUG_DATA_AVAILABLE.equals(action)) {
                // Debug data leads to a dynamic data request appended at the tail, not put at the
                // front.
                getDynamicData(false);
            } else if (BluetoothLeService.ACTION_USER_TASK_DATA_AVAILABLE.equals(action)) {
                // User task data is only logged here; listeners are refreshed on dynamic data
                // instead.
                Logger.debug(TAG, "Got user task data....");
            } else if (BluetoothLeService.ACTION_POST_CALIB_DATA_AVAILABLE.equals(action)) {
                // Post-calibration data goes to listeners as calibrationData through updateUI code
                // 4.
                updateUI(4,"");
            } else if (BluetoothLeService.ACTION_DYNAMIC_SENSOR_DATA_AVAILABLE.equals(action)) {
                // check if home fragment already loaded
                if (mConnected && !mNavigatedToHome) {
                    // start the calibration interval as soon as the device is connected
                    getCalibrationInterval();
                    // Runs once per activity: the calibration interval request is queued before
                    // the home fragment is loaded.
                    goToMainScreen();
                }
                // Every dynamic data response refreshes the listeners' views through updateUI code
                // 2.
                updateUI(2,"");
                // Schedule the next user task and dynamic data requests, replacing any pending ones.
                if (mConnectionEstablishmentHandler != null) {
                    // Removing everything before posting keeps at most one refresh pending. Each
                    // dynamic response schedules the next user-task and dynamic poll 1000 ms
                    // later, and this also drops the connect timeout.
                    mConnectionEstablishmentHandler.removeCallbacksAndMessages(null);
                    mConnectionEstablishmentHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // While a code is being checked, the poll is skipped and the 1 s loop
                            // stops. It restarts only when another dynamic data response arrives,
                            // for example one requested by the timer after the unlock ends.
                            if (unlockRequested) {
                                Logger.debug("unlock", "Not getting usertask and dynamic as unlock requested");
                            } else {
                                getUserTaskData();
                                getDynamicData(false);
                            }
                        }
                    }, REFRESH_TIMEOUT);
                }
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {

                // Read the new and the previous bond state.
                int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, Integer.MIN_VALUE);
                // The Integer.MIN_VALUE default means a missing extra matches none of the bond
                // states compared below.
                int previousBondState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, Integer.MIN_VALUE);

                Logger.debug( TAG,"Bond state changed " + String.valueOf(bondState) + " " + previousBondState);
                // checking if the bond state is bonded and previous state is bonding, then trigger service discovery
                if (bondState == BluetoothDevice.BOND_BONDED && previousBondState == BluetoothDevice.BOND_BONDING) {

                    // This is the discovery that ACTION_GATT_CONNECTED held back for a device that
                    // was not yet bonded.
                    Logger.debug("BOND", "BONDING->BONDED");
                    if (mBluetoothLeService != null) {
                        mBluetoothLeService.discoverServices();
                        String message = "";
                        try {

                            message = String.format(AppController.getInstance().getStringRef().getString(R.string.ble_search_service), mDeviceName);
                        } catch (Exception exc) {
                        }
                        updateDeviceStatus(message);

                    }
                } else if (bondState == BluetoothDevice.BOND_NONE && previousBondState == BluetoothDevice.BOND_BONDED) {

                    // The bond was removed, so pairing is requested again; discovery then follows
                    // the BONDING→BONDED change.
                    Logger.debug("BOND", "BONDED->NONE");
                    if (mBluetoothLeService != null) {
                        mBluetoothLeService.bondDevice();

                    }
                }
                // Logged for every bond change, whichever branch ran.
                Logger.debug("BOND", "none of bond");
            }
        else if (BluetoothLeService.ACTION_UNLOCK_REQUESTED.equals(action)) {
                // The result is read only while the unlock dialog still waits for it
                if (unlockRequested)
                    getCurrentSystemData();
            }
        }
    };

/** Class implementations for methods defined in listeners (BleInteractionListener , UnlockListener)  */


    @Override
    public void getSystemData() {
        // Shows the status and appends a static system info request. The timer calls this about
        // every 20 s; it uses the same request type that getCurrentSystemData writes during an
        // unlock.
        updateDeviceStatus(AppController.getInstance().getStringRef().getString(R.string.ble_msg_sys_data));
        addToQueue(BluetoothLeService.REQUEST_STATIC_SYSTEM_INFO, ModbusCommunicationManager.getInstance().getSystemDataRequestFrame());
    }


    public void getDynamicData(boolean isAutoRefresh) {
        // The status is shown in both modes. The timer's refresh (isAutoRefresh true) jumps ahead
        // of waiting requests and writes directly from its runnable. Every other caller appends at
        // the tail. The "connection_check" key is also used by the unlock write.
        updateDeviceStatus(AppController.getInstance().getStringRef().getString(R.string.ble_msg_dy_data));
        if (isAutoRefresh && mQueue != null) {
            mQueue.addToFirst("connection_check", new Runnable() {
                @Override
                public void run() {
                    if (mBluetoothLeService != null) {
                        mBluetoothLeService.writeCustomCharacteristic(BluetoothLeService.REQUEST_RUNTIME_INFO, ModbusCommunicationManager.getInstance().getDynamicSensorDataRequestFrame());
                    }
                }
            });
        } else {
            addToQueue(BluetoothLeService.REQUEST_RUNTIME_INFO, ModbusCommunicationManager.getInstance().getDynamicSensorDataRequestFrame());
        }
    }

    @Override
    public void goToMainScreen() {
        // The flag is set before the fragment swap is posted, so dynamic data arriving before the
        // post runs does not load home a second time.
        mNavigatedToHome = true;
        loadHomeFragment(false);
    }

    @Override
    public void acknowledgeErrorFault() {
        // Acknowledge and soft reset share the REQUEST_ACK_INFO request type and differ only in
        // the frame.
        addToQueue(BluetoothLeService.REQUEST_ACK_INFO,
                ModbusCommunicationManager.getInstance().getAcknowledgeDataRequestFrame());
    }

    @Override
    public void resetDevice() {
        addToQueue(BluetoothLeService.REQUEST_ACK_INFO,
                ModbusCommunicationManager.getInstance().getSoftResetRequestFrame());
    }

    @Override
    public void setOutputTestEnabled(boolean enable) {
        // Like the other one-frame setters below, this only appends a write; it is sent when the
        // queue reaches it, after requests already waiting.
        addToQueue(BluetoothLeService.REQUEST_WRITE_DATA,
                ModbusCommunicationManager.getInstance().getOutputTestEnableRequestFrame(enable));
    }


    @Override
    public void setBuzzer(boolean enable) {
        addToQueue(BluetoothLeService.REQUEST_WRITE_DATA,
                ModbusCommunicationManager.getInstance().getSetBuzzerRequestFrame(enable));
    }

    @Override
    public void setOffline(boolean enable) {
        addToQueue(BluetoothLeService.REQUEST_WRITE_DATA,
                ModbusCommunicationManager.getInstance().getOfflineEnableRequestFrame(enable));
    }

    @Override
    public void setRelay1(boolean enable) {
        addToQueue(BluetoothLeService.REQUEST_WRITE_DATA,
                ModbusCommunicationManager.getInstance().getSetRelay1RequestFrame(enable));
    }

    @Override
    public void setRelay2(boolean enable) {
        addToQueue(BluetoothLeService.REQUEST_WRITE_DATA,
                ModbusCommunicationManager.getInstance().getSetRelay2RequestFrame(enable));
    }

    @Override
    public void setRelay3(boolean enable) {
        addToQueue(BluetoothLeService.REQUEST_WRITE_DATA,
                ModbusCommunicationManager.getInstance().getSetRelay3RequestFrame(enable));
    }

    @Override
    public void setGreenLed(boolean enable) {
        addToQueue(BluetoothLeService.REQUEST_WRITE_DATA,
                ModbusCommunicationManager.getInstance().getSetGreenLedRequestFrame(enable));
    }

    @Override
    public void setRedLed(boolean enable) {
        addToQueue(BluetoothLeService.REQUEST_WRITE_DATA,
                ModbusCommunicationManager.getInstance().getSetRedLedRequestFrame(enable));
    }

    @Override
    public void setAnalogOutputState(int state) {
        addToQueue(BluetoothLeService.REQUEST_WRITE_DATA,
                ModbusCommunicationManager.getInstance().getSetAnalogOutputStateRequestFrame(state));
    }

    @Override
    public void setAnalogOutputValue(int value) {
        addToQueue(BluetoothLeService.REQUEST_WRITE_DATA,
                ModbusCommunicationManager.getInstance().getSetAnalogOutputValueRequestFrame(value));
    }

    @Override
    public void showToast(String message) {
        // Null or empty messages show nothing, so a missing error text is silently skipped.
        try {
            if (message != null && !message.isEmpty()) {
                super.toast(message);
            }
        } catch (Exception e) {
            Logger.error( TAG,e.getLocalizedMessage());
        }
    }

    @Override
    public void factoryReset() {
        addToQueue(BluetoothLeService.REQUEST_WRITE_DATA,
                ModbusCommunicationManager.getInstance().getFactoryResetRequestFrame());
    }

    @Override
    public void setAliasText(String text) {
        try {
            // The value is padded with zeros to 16 bytes. For example, "Gas1" gives 4 bytes, bytes
            // 4–15 become 0x00, and the frames carry [G,a], [s,1], then six zero pairs. Text of 16
            // bytes or more is cut to its first 16. getBytes uses the platform default charset, so
            // one character may take several bytes. A null text throws and is only logged, with
            // nothing queued.
            byte[] result = new byte[16];
            byte[] bytes = text.getBytes();
            if (bytes.length < 16) {
                for (int i = 0; i < bytes.length; i++) {
                    result[i] = bytes[i];
                }
                for (int i = bytes.length; i < 16; i++) {
                    result[i] = 0x00;
                }
            } else {
                for (int i = 0; i < 16; i++) {
                    result[i] = bytes[i];
                }
            }
            // Eight frames of two bytes each, built by eight different frame methods, are appended
            // one after another in byte order.
            addToQueue(BluetoothLeService.REQUEST_WRITE_DATA,
                    ModbusCommunicationManager.getInstance().getAliasTextRequestFrame1(Arrays.copyOfRange(result, 0, 2)));
            addToQueue(BluetoothLeService.REQUEST_WRITE_DATA,
                    ModbusCommunicationManager.getInstance().getAliasTextRequestFrame2(Arrays.copyOfRange(result, 2, 4)));
            addToQueue(BluetoothLeService.REQUEST_WRITE_DATA,
                    ModbusCommunicationManager.getInstance().getAliasTextRequestFrame3(Arrays.copyOfRange(result, 4, 6)));
            addToQueue(BluetoothLeService.REQUEST_WRITE_DATA,
                    ModbusCommunicationManager.getInstance().getAliasTextRequestFrame4(Arrays.copyOfRange(result, 6, 8)));
            addToQueue(BluetoothLeService.REQUEST_WRITE_DATA,
                    ModbusCommunicationManager.getInstance().getAliasTextRequestFrame5(Arrays.copyOfRange(result, 8, 10)));
            addToQueue(BluetoothLeService.REQUEST_WRITE_DATA,
                    ModbusCommunicationManager.getInstance().getAliasTextRequestFrame6(Arrays.copyOfRange(result, 10, 12)));
            addToQueue(BluetoothLeService.REQUEST_WRITE_DATA,
                    ModbusCommunicationManager.getInstance().getAliasTextRequestFrame7(Arrays.copyOfRange(result, 12, 14)));
            addToQueue(BluetoothLeService.REQUEST_WRITE_DATA,
                    ModbusCommunicationManager.getInstance().getAliasTextRequestFrame8(Arrays.copyOfRange(result, 14, 16)));
        } catch (Exception e) {
            Logger.error( TAG,e.getLocalizedMessage());
        }
    }

    @Override
    public void setUnlockCode(int unlockCode) {
        addToQueue(BluetoothLeService.REQUEST_WRITE_DATA,
                ModbusCommunicationManager.getInstance().getUnlockCodeChangeRequestFrame(unlockCode));
    }

    @Override
    public void setBlePasscode(int blePasscode) {
        // Both frames are built from the same passcode value and appended in order.
        addToQueue(BluetoothLeService.REQUEST_WRITE_DATA,
                ModbusCommunicationManager.getInstance().getBluetoothPasscodeChangeRequestFrame1(blePasscode));
        addToQueue(BluetoothLeService.REQUEST_WRITE_DATA,
                ModbusCommunicationManager.getInstance().getBluetoothPasscodeChangeRequestFrame2(blePasscode));
    }

    @Override
    public void setHighAlarm(int alarmVal) {
        addToQueue(BluetoothLeService.REQUEST_WRITE_DATA,
                ModbusCommunicationManager.getInstance().getHighAlarmsRequestFrame(alarmVal));
    }

    @Override
    public void setLowAlarm(int alarmVal) {
        addToQueue(BluetoothLeService.REQUEST_WRITE_DATA,
                ModbusCommunicationManager.getInstance().getLowAlarmsRequestFrame(alarmVal));
    }

    @Override
    public void setAlarmLatching(boolean enable) {
        addToQueue(BluetoothLeService.REQUEST_WRITE_DATA,
                ModbusCommunicationManager.getInstance().getAlarmLatchingRequestFrame(enable));
    }

    @Override
    public void setModbusAddress(int address) {
        addToQueue(BluetoothLeService.REQUEST_WRITE_DATA,
                ModbusCommunicationManager.getInstance().getModbusAddressRequestFrame(address));
    }

    @Override
    public void setBaudRate(boolean isBaudRate19200) {
        addToQueue(BluetoothLeService.REQUEST_WRITE_DATA,
                ModbusCommunicationManager.getInstance().getBaudRateRequestFrame(isBaudRate19200));
    }

    @Override
    public void setStopBit(int stopBit) {
        addToQueue(BluetoothLeService.REQUEST_WRITE_DATA,
                ModbusCommunicationManager.getInstance().getStopBitRequestFrame(stopBit));
    }

    @Override
    public void setParity(int parity) {
        addToQueue(BluetoothLeService.REQUEST_WRITE_DATA,
                ModbusCommunicationManager.getInstance().getParityRequestFrame(parity));
    }

    @Override
    public void setEnableTermination(boolean enable) {
        addToQueue(BluetoothLeService.REQUEST_WRITE_DATA,
                ModbusCommunicationManager.getInstance().getTerminationRequestFrame(enable));
    }

    @Override
    public void setAlarmDelay(int val) {
        addToQueue(BluetoothLeService.REQUEST_WRITE_DATA,
                ModbusCommunicationManager.getInstance().getAlarmDelayRequestFrame(val));
    }

    @Override
    public void setAnalogOutputRange(int val) {
        addToQueue(BluetoothLeService.REQUEST_WRITE_DATA,
                ModbusCommunicationManager.getInstance().getOutputRangeRequestFrame(val));
    }

    @Override
    public void setEnableBuzzer(boolean enable) {
        addToQueue(BluetoothLeService.REQUEST_WRITE_DATA,
                ModbusCommunicationManager.getInstance().getBuzzerDisableRequestFrame(enable));
    }

    @Override
    public void setEnableFailsafe(boolean enable) {
        addToQueue(BluetoothLeService.REQUEST_WRITE_DATA,
                ModbusCommunicationManager.getInstance().getFailsafeRequestFrame(enable));
    }

    @Override
    public void setAnalogOutputZeroAdjust(int value) {
        addToQueue(BluetoothLeService.REQUEST_WRITE_DATA,
                ModbusCommunicationManager.getInstance().getZeroAdjustRequestFrame(value));
    }

    @Override
    public void setAnalogOutputSpanAdjust(int value) {
        addToQueue(BluetoothLeService.REQUEST_WRITE_DATA,
                ModbusCommunicationManager.getInstance().getSpanAdjustRequestFrame(value));
    }

    @Override
    public void setCalGasValue(int val) {
        addToQueue(BluetoothLeService.REQUEST_WRITE_DATA,
                ModbusCommunicationManager.getInstance().getCalGasSetRequestFram(val));
    }

    @Override
    public void enableZeroTest(boolean enable) {
        addToQueue(BluetoothLeService.REQUEST_WRITE_DATA,
                ModbusCommunicationManager.getInstance().getZeroCalibrationRequestFrame(enable));
    }

    @Override
    public void enableSpanTest(boolean enable) {
        addToQueue(BluetoothLeService.REQUEST_WRITE_DATA,
                ModbusCommunicationManager.getInstance().getSpanCalibrationRequestFrame(enable));
    }

    @Override
    public void clearLastFault() {
        addToQueue(BluetoothLeService.REQUEST_WRITE_DATA,
                ModbusCommunicationManager.getInstance().getClearLastFaulteDataRequestFrame());
    }

    @Override
    public void getPostCalData(int state) {
        // The state picks one of four post-calibration reads: 0 SC, 1 IR, 2 EC, 3 CT. For example,
        // 2 appends the EC request. Any other value queues nothing.
        switch (state) {
            case 0:
                addToQueue(BluetoothLeService.REQUEST_POST_CALIBRATION_SC_INFO,
                        ModbusCommunicationManager.getInstance().getPostCalibrationScDataRequestFrame());
                break;
            case 1:
                addToQueue(BluetoothLeService.REQUEST_POST_CALIBRATION_IR_INFO,
                        ModbusCommunicationManager.getInstance().getPostCalibrationIrDataRequestFrame());
                break;
            case 2:
                addToQueue(BluetoothLeService.REQUEST_POST_CALIBRATION_EC_INFO,
                        ModbusCommunicationManager.getInstance().getPostCalibrationEcDataRequestFrame());
                break;
            case 3:
                addToQueue(BluetoothLeService.REQUEST_POST_CALIBRATION_CT_INFO,
                        ModbusCommunicationManager.getInstance().getPostCalibrationCtDataRequestFrame());
                break;
        }
    }

    @Override
    public void showDialog(String title, String message) {
        // Nothing is shown unless both the title and the message are non-null.
        if (title != null && message != null) {
            try {
                dialog(title, message);
            } catch (Exception e) {
                Logger.error( TAG,e.getLocalizedMessage());
            }
        }
    }
    /**
     * Remove connection call request.
     */
    private void removeConnectionCallRequest() {
        // Clears every pending post on this handler, meaning the connect timeout and the 1 s
        // refresh alike.
        if (mConnectionEstablishmentHandler != null) {
            mConnectionEstablishmentHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Reconnect attempt boolean.
     *
     * @return true if a reconnection attempt was made
     */
    private boolean reconnectAttempt() {
        // The counter drops on every call that finds attempts left, even if the service is gone or
        // refuses to connect, so a failed attempt still uses one of the three. A refused connect
        // drops the service, and later attempts then only count down. The result is true whenever
        // a count was left, even if nothing was sent.
        if (mConnectionRetryAttempt > 0) {
            removeConnectionCallRequest();
            if (mBluetoothLeService != null) {
                if (mBluetoothLeService.connect(mDeviceAddress)) {
                    // Each accepted reconnect gets a fresh 25 s timeout of its own.
                    mConnectionEstablishmentHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setConnected(false);
                            disconnect(AppController.getInstance().getStringRef().getString(R.string.ble_could_not_connect));
                        }
                    }, CONNECTING_TIMEOUT);
                } else {
                    Logger.debug(TAG,"Connection to the device failed");
                    mBluetoothLeService = null;
                }
            }
            mConnectionRetryAttempt--;
            return true;

        }
        return false;
    }

    /**
     * Make gatt update intent filter intent filter.
     *
     * @return the intent filter
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        // Lists every action onReceive handles, including the platform's bond-state broadcast. An
        // action missing here never reaches the receiver.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothLeService.ACTION_GATT_CONNECTED);
        intentFilter.addAction(BluetoothLeService.ACTION_GATT_DISCONNECTED);
        intentFilter.addAction(BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED);
        intentFilter.addAction(BluetoothLeService.ACTION_GATT_SERVICE_DISCOVERY_UNSUCCESSFUL);
        intentFilter.addAction(BluetoothLeService.ACTION_DATA_AVAILABLE);
        intentFilter.addAction(BluetoothLeService.ACTION_PASSKEY_AVAILABLE);
        intentFilter.addAction(BluetoothLeService.ACTION_SYSTEM_DATA_AVAILABLE);
        intentFilter.addAction(BluetoothLeService.ACTION_MODBUS_ERROR);

        intentFilter.addAction(BluetoothLeService.ACTION_STATIC_SENSOR_DATA_AVAILABLE);
        intentFilter.addAction(BluetoothLeService.ACTION_STATIC_SYSTEM_DATA_AVAILABLE);
        intentFilter.addAction(BluetoothLeService.ACTION_DEBUG_DATA_AVAILABLE);
        intentFilter.addAction(BluetoothLeService.ACTION_USER_TASK_DATA_AVAILABLE);
        intentFilter.addAction(BluetoothLeService.ACTION_DYNAMIC_SENSOR_DATA_AVAILABLE);
        intentFilter.addAction(BluetoothLeService.ACTION_CALIB_DATA_AVAILABLE);
        intentFilter.addAction(BluetoothLeService.ACTION_CALIB_INTERVAL_DATA_AVAILABLE);
        intentFilter.addAction(BluetoothLeService.ACTION_POST_CALIB_DATA_AVAILABLE);
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        intentFilter.addAction(BluetoothLeService.ACTION_UNLOCK_REQUESTED);
        return intentFilter;
    }

    /**
     * Load home fragment.
     *
     * @param discFailed true to show the connection screen, false to show the home screen
     */
    private void loadHomeFragment(final boolean discFailed) {
        // discFailed true builds ConnectTaorminaFragment tagged "verify"; false builds
        // HomeFragment tagged "home". The swap replaces R.id.main without adding to the back
        // stack, so back presses never return to the previous screen.
        Runnable pendingRunnable = new Runnable() {
            @Override
            public void run() {

                BaseFragment fragment;
                fragment = (discFailed) ? (ConnectTaorminaFragment.newInstance()) : (HomeFragment.newInstance());
                String TAG_FRAGMENT = TAG_VERIFY;
                if (!discFailed) {
                    TAG_FRAGMENT = TAG_HOME;
                }
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(android.R.anim.fade_in,
                        android.R.anim.fade_out);
                fragmentTransaction.replace(R.id.main, fragment, TAG_FRAGMENT);


                // commitAllowingStateLoss does not throw when the post runs after the activity's
                // state has been saved.
                fragmentTransaction.commitAllowingStateLoss();
            }
        };

        if (mHandler != null) {
            // Posting puts the transaction on the main looper after the current callback. Posts
            // still pending at onDestroy are removed.
            mHandler.post(pendingRunnable);
        }

    }

    /**
     * Register data update listener.
     *
     * @param listener the listener
     */
    public synchronized void registerDataUpdateListener(FragmentDataListener listener) {
        // ArrayList keeps duplicates, so a listener added twice gets each update twice, and one
        // unregister removes only one copy. These methods lock the same object as updateUI.
        try {
            if (mFragmentDataListener != null) {
                mFragmentDataListener.add(listener);
            } else {
                mFragmentDataListener = new ArrayList<>();
                mFragmentDataListener.add(listener);
            }
        } catch (Exception e) {
            Logger.error( TAG,e.getLocalizedMessage());
        }
    }

    /**
     * Unregister data update listener.
     *
     * @param listener the listener
     */
    public synchronized void unregisterDataUpdateListener(FragmentDataListener listener) {
        try {
            if (mFragmentDataListener != null) {
                mFragmentDataListener.remove(listener);
            }
        } catch (Exception e) {
            Logger.error( TAG,e.getLocalizedMessage());
        }
    }

    /**
     * Update ui.
     *
     * @param callFrom      the call from
     * @param connectionMsg the connection msg
     */
    public void updateUI(int callFrom, String connectionMsg) {
        // Codes: 0 is a connection status carrying the message, 1 the password dialog, 2 a view
        // refresh, 3 a write error and 4 calibration data; any other code also refreshes the view.
        // Listeners run on the caller's thread, the main thread for broadcasts or the Timer thread
        // for timer-driven requests.
        synchronized (this) {
            for (FragmentDataListener listener : mFragmentDataListener) {
                switch (callFrom) {
                    case 1:
                        listener.showPasswordDialog();
                        break;
                    case 3:
                        listener.errorWhileWrite();
                        break;
                    case 4:
                        listener.calibrationData();
                        break;
                    case 2:
                        listener.updateView();
                        break;
                    case 0:
                        listener.updateConnectionStatus(connectionMsg);
                        break;

                    default:
                        listener.updateView();
                        break;
                }


            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This event fires 1st, before creation of fragments or any other views.
        final Intent intent = getIntent();
        // The address and the listener list are set before binding and before the receiver is
        // registered, because onServiceConnected uses the address and every broadcast ends in
        // updateUI.
        mDeviceName = intent.getStringExtra(EXTRAS_DEVICE_NAME);
        mDeviceAddress = intent.getStringExtra(EXTRAS_DEVICE_ADDRESS);
        mFragmentDataListener = new ArrayList<>();
        Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
        bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);

        // initially, a connection status screen is shown and hence it is true
        loadHomeFragment(true);
        // Registered after the connection screen is posted. onDestroy unregisters it first, before
        // any other teardown.
        registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
        startTimer();

    }

    /**
     * Start timer.
     */
    private void startTimer() {
        // A cancelled java.util.Timer cannot be scheduled again, so each call creates a new one.
        // It first ticks after 3000 ms, then every 3000 ms on the timer's own background thread.
        try {
            // A timer still running is replaced, so only one polls
            if (timer != null) {
                timer.cancel();
            }
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Example: logged in, with the last broadcast 12 s ago, 12000 > 10000, so a
                    // dynamic read is put at the front. After 31 min of silence the activity
                    // finishes instead, with no refresh.
                    long timeSinceConnection = System.currentTimeMillis() - mLastResponse;
                    if (mConnected && ModbusDataManager.getInstance().isLoggedIn()) {
                        long timeSinceSystem = System.currentTimeMillis() - mLastRequest;
                        long timeSinceCalibrationInterval = System.currentTimeMillis() - mLastCalibrationIntervalResponse;
                        if (timeSinceConnection > DISCONNECT_TIMEOUT) {
                            try {
                                finish();
                            } catch (Exception e) {
                                Logger.error( TAG,e.getLocalizedMessage());
                            }
                        } else if (timeSinceConnection > REFRESH_ALL_TIMEOUT / 2) {
                            getDynamicData(true);
                        }
                        // mLastRequest is reset only here and on service discovery. With 3 s
                        // ticks, system data is therefore queued about every 21 s.
                        if (timeSinceSystem > REFRESH_ALL_TIMEOUT) {
                            getSystemData();
                            mLastRequest = System.currentTimeMillis();
                        }
                        if (timeSinceCalibrationInterval > REFRESH_CALIBRATION_INTERVAL_TIMEOUT) {
                            getCalibrationInterval();
                        }
                    } else if (mConnected && serviceDiscovered && !ModbusDataManager.getInstance().isBasicInfoReceived() && timeSinceConnection > 3000) {
                        try {
                            mQueue.flush();
                            Logger.debug("BASIC", "requesting basic info within timer");
                            getBasicInfo();
                            mQueue.issue();
                        } catch (Exception e) {
                            Logger.error( TAG,e.getLocalizedMessage());
                        }


                    }

                }
            }, 3000, 3000);
        } catch (Exception e) {
            Logger.error( TAG,e.getLocalizedMessage());
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reconnects a dropped link when returning to the screen. This neither uses the retry
        // counter nor posts a connect timeout.
        if (mBluetoothLeService != null && !mBluetoothLeService.isConnected()) {
            mBluetoothLeService.connect(mDeviceAddress);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The receiver goes first so no broadcast reaches torn-down state. Nulling the queue turns
        // later addToQueue calls into no-ops. unbindService has its own try so it runs even if the
        // earlier steps throw. Then pending handler posts and the timer are stopped.
        super.onDestroy();
        Logger.info( TAG,"On Destroy is called");
        try {
            unregisterReceiver(mGattUpdateReceiver);
            ModbusDataManager.getInstance().reset();
            mBluetoothLeService = null;
            mQueue.flush();
            mQueue = null;
        } catch (Exception e) {
            Logger.error( TAG,e.getLocalizedMessage());
        }
        try {
            unbindService(mServiceConnection);
        } catch (Exception e) {
            Logger.error( TAG,e.getLocalizedMessage());
        }

        removeConnectionCallRequest();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // Only fragments added to the back stack are popped. Otherwise the device data is
            // reset and the activity finishes.
            int cnt = getSupportFragmentManager().getBackStackEntryCount();
            if (cnt > 0) {
                getSupportFragmentManager().popBackStack();
            } else {
                ModbusDataManager.getInstance().reset();
                finish();
            }
        } catch (Exception e) {
            Logger.error( TAG,e.getLocalizedMessage());
        }
    }

    /**
     * Kept so that the second showUnlockDialog call, made when the device answers, finds the
     * dialog showing and checks the result instead of building a new one.
     */
    private AlertDialog unlockDialog = null;
    /**
     * True from pressing OK with a four-character code until the answer is checked or Cancel is
     * pressed. While it is set, an unlock broadcast triggers a system-data read, static system
     * data is routed to the dialog, and the 1 s poll is skipped.
     */
    private boolean unlockRequested = false;

    @Override
    public void showUnlockDialog() {

        if (unlockDialog != null && unlockDialog.isShowing()) {
            Logger.debug("unlock", "dialog showing already");
            Logger.debug("unlock", "requested?:" + String.valueOf(unlockRequested) + "  paraUnlocked?: " + ModbusDataManager.getInstance().isParametersUnlocked());

            // A value of 0 means the code was rejected: the field is re-enabled with an error. Any
            // other value dismisses the dialog. Both paths clear the flag and restart the timer.
            if (unlockRequested && ModbusDataManager.getInstance().isParametersUnlocked() == 0) {
                final TextInputEditText inputView = unlockDialog.findViewById(R.id.prompt_input);
                inputView.setEnabled(true);
                inputView.setError(AppController.getInstance().getStringRef().getString(R.string.invalid_unlock));
                unlockRequested = false;
                startTimer();
            } else {
                // if parameters unlocked properly, dismiss dialog
                unlockDialog.dismiss();
                unlockRequested = false;
                startTimer();
            }
        } else {
            try {
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                View layout = LayoutInflater.from(this).inflate(R.layout.prompt_unlock_parameter, null);
                final TextInputEditText inputView = layout.findViewById(R.id.prompt_input);
                // Returning false lets the field still handle the touch normally after its error
                // is cleared.
                inputView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        inputView.setError(null);
                        return false;
                    }
                });
                builder.setView(layout);
                // A null listener followed by setting the button's listener after show() keeps
                // AlertDialog from dismissing on click. getButton returns the button only once the
                // dialog is shown.
                builder.setPositiveButton(android.R.string.ok, null);
                builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A code being checked is no longer waited for, and the polling goes on
                        unlockRequested = false;
                        startTimer();
                        dialog.dismiss();
                        display(R.id.action_home);
                    }
                });
                unlockDialog = builder.create();
                // Back presses and outside touches do nothing; only Cancel or an accepted code
                // closes the dialog.
                unlockDialog.setCancelable(false);
                unlockDialog.show();

                unlockDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        String enteredValue = inputView.getText().toString().trim();
                        // Exactly four characters after trimming are required. For example, "0042"
                        // parses to 42 and is sent, while "123" shows the length error and sends
                        // nothing.
                        if (enteredValue.length() == 4) {
                            final int unlockCodeNum = Integer.parseInt(enteredValue);
                            inputView.setEnabled(false);
                            Logger.debug("unlock", "-------------------------- writing unlock code ------------------------------");
                            // Pending requests are dropped and the timer stopped so no poll
                            // competes with the unlock write. The handler then sleeps one second
                            // before marking the unlock as requested.
                            mQueue.flush();
                            timer.cancel();
                            timer.purge();
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            unlockRequested = true;

                            // Placed at the front, the runnable flushes again, writes the unlock
                            // frame directly with REQUEST_WRITE_UNLOCK, and then issues.
                            mQueue.addToFirst("connection_check", new Runnable() {
                                @Override
                                public void run() {
                                    if (mBluetoothLeService != null) {
                                        unlockRequested = true;
                                        Logger.debug("UnlockCode", "written");
                                        mQueue.flush();
                                        mBluetoothLeService.writeCustomCharacteristic(BluetoothLeService.REQUEST_WRITE_UNLOCK,
                                                ModbusCommunicationManager.getInstance().getUnlockRequestFrame(unlockCodeNum));
                                        mQueue.issue();
                                    }
                                }
                            });

                        } else {
                            inputView.setError(AppController.getInstance().getStringRef().getString(R.string.invalid_unlock_length));
                        }

                    }
                });
            } catch (Exception exc) {
                Logger.error(TAG,exc.getLocalizedMessage());
            }
        }
    }


    public void setConnected(boolean mConnected) {
        // Called from the receiver and the timeout runnables, and read by the Timer thread.
        this.mConnected = mConnected;
    }

    /**
     * Gets basic info.
     */
    public void getBasicInfo() {

        // Queues nothing if the service is not bound yet. Otherwise the basic-info request, built
        // with argument 0, is appended 500 ms later on mHandler.
        if (mBluetoothLeService != null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    addToQueue(BluetoothLeService.REQUEST_BASIC_INFO, ModbusCommunicationManager.getInstance().getDeviceBasicDetailsRequestFrame(0));
                }
            }, 500);
        }

    }

    /**
     * Gets current system data.
     */
    public void getCurrentSystemData() {

        // Used during an unlock. The queue is emptied and a static system info read goes to the
        // front; its runnable flushes again, writes directly and issues, so this read comes before
        // anything queued meanwhile.
        if (mBluetoothLeService != null) {
            mQueue.flush();
            mQueue.addToFirst("static_info", new Runnable() {
                @Override
                public void run() {
                    if (mBluetoothLeService != null) {
                        unlockRequested = true;
                        mQueue.flush();
                        mBluetoothLeService.writeCustomCharacteristic(BluetoothLeService.REQUEST_STATIC_SYSTEM_INFO, ModbusCommunicationManager.getInstance().getSystemDataRequestFrame());
                        mQueue.issue();

                    }
                }
            });
        }

    }

    /**
     * Gets passkey.
     */
    public void getPasskey() {
        // Appended at the tail after system data arrives; a passkey broadcast then opens the
        // password dialog through the listeners.
        addToQueue(BluetoothLeService.REQUEST_PASSKEY, ModbusCommunicationManager.getInstance().getPassKeyValidationRequestFrame());
    }

    /**
     * Disconnect.
     *
     * @param errorMsg the error msg
     */
    public void disconnect(String errorMsg) {
        try {
            // The activity finishes only when a message is given and the link is not marked
            // connected. The timeout paths clear mConnected first so this check passes.
            if (errorMsg != null && !mConnected) {
                showToast(errorMsg);
                finish();
            }
        } catch (Exception e) {
            Logger.error( TAG,e.getLocalizedMessage());
        }
    }

    /**
     * Update device status.
     *
     * @param message the message
     */
    public void updateDeviceStatus(String message) {

        // Status goes to every listener through updateUI code 0 and is also logged.
        updateUI(0, message);
        Logger.debug( TAG,message);

    }


    /**
     * Add to queue.
     *
     * @param requestType the request type
     * @param data        the data
     */
    public void addToQueue(final String requestType, final byte[] data) {
        try {
            // After onDestroy the queue is null and requests are dropped silently.
            if (mQueue == null) {
                return;
            }
            mQueue.queueRunnable(requestType, new Runnable() {
                @Override
                public void run() {
                    // The service is checked when the runnable runs, not when it is queued, so a
                    // request queued while the service is gone is consumed without a write.
                    if (mBluetoothLeService != null) {
                        Logger.debug( TAG,"Wtiting chara  " + requestType + data);
                        mBluetoothLeService.writeCustomCharacteristic(requestType, data);
                    }
                }
            });
        } catch (Exception e) {
            Logger.error( TAG,e.getLocalizedMessage());
        }

    }


    /**
     * Unlock parameters.
     *
     * @param unLockCode the un lock code
     */
    public void unlockParameters(int unLockCode) {
        // Unlike the dialog's unlock path, this appends an ordinary REQUEST_WRITE_DATA write at
        // the tail and does not set unlockRequested, so no answer check follows.
        addToQueue(BluetoothLeService.REQUEST_WRITE_DATA, ModbusCommunicationManager.getInstance().getUnlockRequestFrame(unLockCode));
    }

    /**
     * Gets static data.
     */
    public void getStaticData() {

        updateDeviceStatus(AppController.getInstance().getStringRef().getString(R.string.ble_msg_static_data));
        // Reached from static system data outside an unlock; its broadcast then leads to
        // getDebugData.
        addToQueue(BluetoothLeService.REQUEST_STATIC_SENSOR_INFO, ModbusCommunicationManager.getInstance().getStaticSensorDataRequestFrame());
    }

    /**
     * Gets calibration interval.
     */
    public void getCalibrationInterval() {
        if (mQueue != null) {
            // Requested on the first dynamic data and by the timer whenever the last response is
            // over 60 s old.
            addToQueue(BluetoothLeService.REQUEST_CALIBRATION_INTERVAL_INFO, ModbusCommunicationManager.getInstance().getCalibrationIntervalRequestFrame());
        }

    }

    /**
     * Gets debug data.
     */
    public void getDebugData() {

        updateDeviceStatus(AppController.getInstance().getStringRef().getString(R.string.ble_msg_debug_data));
        // Reached from static sensor data; its broadcast then leads to a dynamic data request.
        addToQueue(BluetoothLeService.REQUEST_DEBUG_INFO, ModbusCommunicationManager.getInstance().getDebugDataRequestFrame());
    }

    /**
     * Gets user task data.
     */
    public void getUserTaskData() {
        updateDeviceStatus(AppController.getInstance().getStringRef().getString(R.string.ble_msg_task_data));
        // Called after system data arrives and by the 1 s refresh just before each dynamic data
        // request.
        addToQueue(BluetoothLeService.REQUEST_USER_TASK_INFO, ModbusCommunicationManager.getInstance().getUserTaskDataRequestFrame());
    }

}
