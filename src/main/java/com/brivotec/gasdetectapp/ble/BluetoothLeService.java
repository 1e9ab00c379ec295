/*
 * Runs an Android bound service that talks Modbus to a Bluetooth LE gas detector over a UART-style
 * GATT service. Callers write request frames to the RX characteristic through
 * writeCustomCharacteristic, which also records a request tag. The device answers with indications
 * on the TX characteristic, which flow through the GATT callback, a CRC check and
 * Modbus_parse_frame. processData decodes each answer by that recorded tag into the
 * ModbusDataManager singleton, then announces it with an intent broadcast. The GATT handle,
 * adapter, address, tag, connection state and identification progress are static, so the static
 * helpers and every service instance share one connection. The expected order is initialize (from
 * onCreate), connect, then discoverServices after ACTION_GATT_CONNECTED, and only then requests.
 */
package com.brivotec.gasdetectapp.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import com.brivotec.gasdetectapp.R;
import com.brivotec.gasdetectapp.modbus.AnalogOutput;
import com.brivotec.gasdetectapp.modbus.CRC;
import com.brivotec.gasdetectapp.modbus.DisplayUnit;
import com.brivotec.gasdetectapp.modbus.LowAlarmBehavior;
import com.brivotec.gasdetectapp.modbus.ModbusConstants;
import com.brivotec.gasdetectapp.modbus.ModbusCommunicationManager;
import com.brivotec.gasdetectapp.modbus.ModbusDataManager;
import com.brivotec.gasdetectapp.modbus.Parity;
import com.brivotec.gasdetectapp.utility.AppController;
import com.brivotec.gasdetectapp.utility.BLEUtils;
import com.brivotec.gasdetectapp.utility.Logger;

import java.util.Arrays;
import java.util.UUID;

/**
 * Service for managing connection and data communication with a GATT server hosted on a
 * given Bluetooth LE device.
 */
public class BluetoothLeService extends Service {

    /**
     * Obtained lazily in initialize and kept per instance, unlike the static Bluetooth fields
     * below.
     */
    private BluetoothManager mBluetoothManager;

    /**
     * Every request path and the discovery handler check for this service UUID before touching the
     * UART characteristics.
     */
    private final static UUID UART_SERVICE = UUID.fromString(TaorminaGattAttributes.UART_SERVICE );
    /**
     * The characteristic the app writes Modbus request frames to.
     */
    private final static UUID UART_RX_CHARACTERISTIC = UUID.fromString(TaorminaGattAttributes.UART_RX_CHARACTERISTIC);
    /**
     * The characteristic the device sends responses on; processCharacteristicData ignores values
     * from any other characteristic.
     */
    private final static UUID UART_TX_CHARACTERISTIC = UUID.fromString(TaorminaGattAttributes.UART_TX_CHARACTERISTIC);
    /**
     * Client configuration descriptor of the TX characteristic; writing the indication value to it
     * makes the device start sending responses.
     */
    private final static UUID CCCD_ID = UUID.fromString(TaorminaGattAttributes.UART_TX_CCCD_ID);

    /**
     * Cached from the latest successful service discovery and shared by all instances because it
     * is static.
     */
    private static BluetoothGattCharacteristic tx;
    private static BluetoothGattCharacteristic rx;

    /**
     * These are static so that the static helpers (bondDevice, discoverServices,
     * writeCustomCharacteristic, close) can reach the connection without a service instance.
     */
    private static BluetoothAdapter mBluetoothAdapter;
    private static BluetoothGatt mBluetoothGatt;
    /**
     * The address of the last device passed to connect; it is kept after close and disconnect, and
     * the bonding helpers depend on it being set.
     */
    private static String mBluetoothDeviceAddress;

    private final static String TAG = BluetoothLeService.class.getSimpleName();

    /**
     * Actions for connection-state broadcasts, sent with no extras from onConnectionStateChange
     * and onServicesDiscovered.
     */
    public final static String ACTION_GATT_CONNECTING =
            "com.brivotec.gasdetectapp.ble.ACTION_GATT_CONNECTING";
    public final static String ACTION_GATT_DISCONNECTING =
            "com.brivotec.gasdetectapp.ble.ACTION_GATT_DISCONNECTING";
    public final static String ACTION_GATT_CONNECTED =
            "com.brivotec.gasdetectapp.ble.ACTION_GATT_CONNECTED";
    public final static String ACTION_GATT_DISCONNECTED =
            "com.brivotec.gasdetectapp.ble.ACTION_GATT_DISCONNECTED";
    public final static String ACTION_GATT_SERVICES_DISCOVERED =
            "com.brivotec.gasdetectapp.ble.ACTION_GATT_SERVICES_DISCOVERED";
    public final static String ACTION_GATT_SERVICE_DISCOVERY_UNSUCCESSFUL =
            "com.brivotec.gasdetectapp.ble.ACTION_GATT_SERVICE_DISCOVERY_UNSUCCESSFUL";


    /**
     * Actions for decoded-response broadcasts; processData picks one from the current request tag,
     * and each one carries the raw frame.
     */
    public final static String ACTION_DATA_AVAILABLE =
            "com.brivotec.gasdetectapp.ble.ACTION_DATA_AVAILABLE";
    public final static String ACTION_PASSKEY_AVAILABLE =
            "com.brivotec.gasdetectapp.ble.ACTION_PASSKEY_AVAILABLE";
    public final static String ACTION_USER_TASK_DATA_AVAILABLE =
            "com.brivotec.gasdetectapp.ble.ACTION_USER_TASK_DATA_AVAILABLE";
    public final static String ACTION_DYNAMIC_SENSOR_DATA_AVAILABLE =
            "com.brivotec.gasdetectapp.ble.ACTION_DYNAMIC_SENSOR_DATA_AVAILABLE";
    public final static String ACTION_STATIC_SENSOR_DATA_AVAILABLE =
            "com.brivotec.gasdetectapp.ble.ACTION_STATIC_SENSOR_DATA_AVAILABLE";
    public final static String ACTION_STATIC_SYSTEM_DATA_AVAILABLE =
            "com.brivotec.gasdetectapp.ble.ACTION_STATIC_SYSTEM_DATA_AVAILABLE";
    public final static String ACTION_SYSTEM_DATA_AVAILABLE =
            "com.brivotec.gasdetectapp.ble.ACTION_SYSTEM_DATA_AVAILABLE";
    public final static String ACTION_DEBUG_DATA_AVAILABLE =
            "com.brivotec.gasdetectapp.ble.ACTION_DEBUG_DATA_AVAILABLE";

    public final static String ACTION_CALIB_DATA_AVAILABLE =
            "com.brivotec.gasdetectapp.ble.ACTION_CALIB_DATA_AVAILABLE";

    public final static String ACTION_CALIB_INTERVAL_DATA_AVAILABLE =
            "com.brivotec.gasdetectapp.ble.ACTION_CALIB_INTERVAL_DATA_AVAILABLE";

    public final static String ACTION_UNLOCK_REQUESTED =
            "com.brivotec.gasdetectapp.ble.ACTION_UNLOCK_REQUESTED";

    public final static String ACTION_POST_CALIB_DATA_AVAILABLE =
            "com.brivotec.gasdetectapp.ble.ACTION_POST_CALIB_DATA_AVAILABLE";

    /**
     * String extra: the localized text for ACTION_MODBUS_ERROR, and the fixed "NA" on broadcasts
     * that carry bytes.
     */
    public final static String EXTRA_DATA =
            "com.brivotec.gasdetectapp.ble.EXTRA_DATA";
    /**
     * Sent when a TX value fails the CRC check; the bad bytes travel under EXTRA_BYTE_VALUE.
     */
    public final static String ACTION_DATA_CORRUPTED =
            "com.brivotec.gasdetectapp.ble.ACTION_DATA_CORRUPTED";
    public final static String ACTION_MODBUS_ERROR =
            "com.brivotec.gasdetectapp.ble.ACTION_MODBUS_ERROR";
    /**
     * Byte-array extra that holds the whole received frame, including address, function code and
     * CRC, not just the payload.
     */
    public final static String EXTRA_BYTE_VALUE =
            "com.brivotec.gasdetectapp.ble.EXTRA_BYTE_VALUE";

    /**
     * Request tags passed to writeCustomCharacteristic; processData matches them without regard to
     * case to decide how to decode the next response.
     */
    public final static String REQUEST_BASIC_INFO = "basic_info";
    public final static String REQUEST_ACK_INFO = "ack_data";
    public final static String REQUEST_DEBUG_INFO = "debug_data";
    public final static String REQUEST_USER_TASK_INFO = "user_task_data";
    public final static String REQUEST_STATIC_SENSOR_INFO = "static_sensor_data";
    public final static String REQUEST_RUNTIME_INFO = "runtime_data";
    public final static String REQUEST_STATIC_SYSTEM_INFO = "static_system_data";
    public final static String REQUEST_CALIBRATION_INFO = "calibration_data";
    public final static String REQUEST_CALIBRATION_INTERVAL_INFO = "REQUEST_CALIBRATION_INTERVAL_INFO";
    public final static String REQUEST_PASSKEY = "pass_key";
    public final static String REQUEST_WRITE_DATA = "write_data";
    public final static String REQUEST_WRITE_UNLOCK = "param_unlock_request";

    public final static String REQUEST_POST_CALIBRATION_SC_INFO = "post_calibration_sc_data";
    public final static String REQUEST_POST_CALIBRATION_IR_INFO = "post_calibration_ir_data";
    public final static String REQUEST_POST_CALIBRATION_EC_INFO = "post_calibration_ec_data";
    public final static String REQUEST_POST_CALIBRATION_CT_INFO = "post_calibration_ct_data";
    /**
     * Tag of the most recent write, and the only thing that tells a response's layout apart. If a
     * second write happens before the first answer arrives, that answer is decoded with the second
     * tag.
     */
    private static String REQUEST_TAG = REQUEST_BASIC_INFO;

    /**
     * Byte positions in a received frame: slave address at 0, function code at 1, and byte count
     * at 2 for ordinary responses. For 0x2B responses the object length sits at 9, as in the
     * standard Modbus device identification layout.
     */
    private final static int MODBUS_FRAME_OFFSET_ADDRESS = 0;
    private final static int MODBUS_FRAME_OFFSET_FUNCTION = 1;
    private final static int MODBUS_FRAME_OFFSET_RESPONSE_DATA_COUNT = 2;
    private final static int MODBUS_FRAME_OFFSET_SUB_FUNCTION_RESPONSE_DATA_COUNT = 9;

    /**
     * Modbus exception codes; in an error frame they occupy the byte that holds the count in a
     * normal response.
     */
    private final static int MODBUS_ERROR_TYPE_FUNCTION_NOT_SUPPORTED = 1;
    private final static int MODBUS_ERROR_TYPE_REQUEST_QUANTITY_NOT_IN_RANGE = 2;
    private final static int MODBUS_ERROR_TYPE_END_ADDRESS_NOT_IN_RANGE = 3;
    private final static int MODBUS_ERROR_TYPE_COULD_NOT_READ = 4;

    /**
     * Standard Modbus function codes that mark a successful response.
     */
    private final static int MODBUS_FUNCTION_READ_COIL_FLAGS = 1;
    private final static int MODBUS_FUNCTION_READ_DISCRETE_INPUT_FLAGS = 2 ;
    private final static int MODBUS_FUNCTION_READ_HOLDING_REGISTERS = 3 ;
    private final static int MODBUS_FUNCTION_READ_INPUT_REGISTERS = 4 ;
    private final static int MODBUS_FUNCTION_WRITE_SINGLE_COIL = 5 ;
    private final static int MODBUS_FUNCTION_WRITE_SINGLE_REGISTER = 6 ;
    /**
     * 0x2B is 43, the encapsulated-interface function used for device identification.
     */
    private final static int MODBUS_FUNCTION_SUB_FUNCTION_REGISTERS= 0X2B;

    // Error function codes as signed bytes (0x81..0x86, 0xAB)
    private final static int MODBUS_ERROR_READ_COIL_FLAGS = -127;
    private final static int MODBUS_ERROR_READ_DISCRETE_INPUT_FLAGS = -126;
    private final static int MODBUS_ERROR_READ_HOLDING_REGISTERS = -125;
    private final static int MODBUS_ERROR_READ_INPUT_REGISTERS = -124;
    private final static int MODBUS_ERROR_WRITE_COIL = -123;
    private final static int MODBUS_ERROR_WRITE_REGISTERS = -122;
    private final static int MODBUS_ERROR_SUB_FUNCTION = -85;


    /**
     * Progress of the three-object identification sequence in processSubFunctionData: 0 means
     * idle, or waiting for the first object. Discovery, connect, disconnect and close all set it
     * back to 0.
     */
    private static int lastObjectId = 0;

    /**
     * Internal connection states; isConnected compares only against STATE_CONNECTED.
     */
    private final static int STATE_DISCONNECTED = 0;
    private final static int STATE_CONNECTING = 1;
    private final static int STATE_CONNECTED = 2;
    private final static int STATE_DISCONNECTING = 4;
    /**
     * Written under a lock on mGattCallback in the callback and read under the same lock in
     * isConnected.
     */
    private static int mConnectionState = STATE_DISCONNECTED;

    /**
     * Returns true only if the last address given to connect is bonded to this phone; it needs
     * initialize and connect to have set the adapter and address first.
     */
    public static boolean getBondedState() {
        BluetoothDevice btDevice = mBluetoothAdapter.getRemoteDevice(mBluetoothDeviceAddress);
        return btDevice.getBondState() == BluetoothDevice.BOND_BONDED;
    }

    /**
     * Starts pairing with the last connected address; the discovery and read callbacks call it
     * when the device reports insufficient authentication or encryption.
     */
    public static void bondDevice() {
        // The outcome arrives as ACTION_BOND_STATE_CHANGED broadcasts
        mBluetoothAdapter.getRemoteDevice(mBluetoothDeviceAddress).createBond();
    }

    public static void unBondDevice() {
    }

    // Implements callback methods for GATT events that the app cares about.  For example,
    // connection change and services discovered.
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        // Maps each profile state to the internal state and an action broadcast. status is only
        // logged, so a failed connection shows up to receivers only as a disconnect. The two if
        // chains cannot both fire, because newState holds a single value.
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            Logger.info(TAG, "onConnectionStateChange ----> status =" + status);
            if (newState == BluetoothProfile.STATE_CONNECTED) {

                // The lock matches the one in isConnected, so callers on other threads see the new
                // state.
                synchronized (mGattCallback) {
                    mConnectionState = STATE_CONNECTED;
                }

                // Service discovery does not start here; it begins only when discoverServices() is
                // called, typically by a receiver of this broadcast.
                broadcastUpdate(ACTION_GATT_CONNECTED);
                Logger.info(TAG, "Connected to GATT server at " + mBluetoothDeviceAddress);

            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                synchronized (mGattCallback) {
                    mConnectionState = STATE_DISCONNECTED;
                }

                broadcastUpdate(ACTION_GATT_DISCONNECTED);
                Logger.info(TAG, "Disconnected from GATT server at " + mBluetoothDeviceAddress);
            }

            // Transitional states get their own broadcasts, so the UI can show progress between
            // connected and disconnected.
            if (newState == BluetoothProfile.STATE_CONNECTING) {
                synchronized (mGattCallback) {
                    mConnectionState = STATE_CONNECTING;
                }

                broadcastUpdate(ACTION_GATT_CONNECTING);
                Logger.info(TAG, "Connecting to GATT server at " + mBluetoothDeviceAddress);
            } else if (newState == BluetoothProfile.STATE_DISCONNECTING) {
                synchronized (mGattCallback) {
                    mConnectionState = STATE_DISCONNECTING;
                }

                broadcastUpdate(ACTION_GATT_DISCONNECTING);
                Logger.info(TAG, "Disconnecting from GATT server at " + mBluetoothDeviceAddress);
            }
        }

        // Confirms discovery, then turns on indications from the TX characteristic so responses
        // can arrive.
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            Logger.info(TAG, "onServicesDiscovered received ----> status = " + status);
            // A fresh discovery starts the identification sequence over, whatever state an earlier
            // connection left it in.
            lastObjectId = 0;
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Receivers hear about discovery before the UART characteristics are looked up and
                // before the descriptor write is issued below.
                broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
                Logger.error(TAG, "GATT Services discovered");
            } else if (status == BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION ||
                    status == BluetoothGatt.GATT_INSUFFICIENT_ENCRYPTION) {
                Logger.error(TAG, "GATT Sever requires authentication");
                // Services are discovered again once the bond is made
                bondDevice();
                // No broadcast goes out here; after bonding, services are discovered again.
                return;
            } else {
                Logger.error(TAG, "GATT Services not discovered");
                // Receivers learn the outcome either way: success from the branch above, failure
                // from this one.
                broadcastUpdate(ACTION_GATT_SERVICE_DISCOVERY_UNSUCCESSFUL);
                return;
            }

            // Start Defining UART characteristics; a device without the UART service is no detector
            if (gatt.getService(UART_SERVICE) == null) {
                Logger.error(TAG, "UART service not found");
                broadcastUpdate(ACTION_GATT_SERVICE_DISCOVERY_UNSUCCESSFUL);
                return;
            }
            // Both characteristics come from the same service; tx is the one that receives
            // indications.
            tx = gatt.getService(UART_SERVICE).getCharacteristic(UART_TX_CHARACTERISTIC);
            rx = gatt.getService(UART_SERVICE).getCharacteristic(UART_RX_CHARACTERISTIC);

            // This only tells the local stack to pass changes to onCharacteristicChanged; the
            // device starts sending only after the descriptor write below.
            if (gatt.setCharacteristicNotification(tx, true)) {
                Logger.debug(TAG, "Set notifications for TX characteristic!");
            } else {
                Logger.warn(TAG, "Couldn't set notifications for TX characteristic!");
                return;
            }

            // Enable CCCD for indication to be enabled
            BluetoothGattDescriptor descriptor = tx.getDescriptor(CCCD_ID);
            // Without the configuration descriptor, indications cannot be enabled and no responses
            // will arrive.
            if (descriptor == null) {
                Logger.warn(TAG, "TX characteristic has no client descriptor.!");
                return;
            }
            // Indications are confirmed by the receiving side, unlike notifications; each one
            // arrives in onCharacteristicChanged.
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);

            // Android runs one GATT operation at a time, so this write is refused if another
            // operation is still pending. In that case only a warning is logged, and responses
            // will not arrive.
            if (!gatt.writeDescriptor(descriptor)) {
                Logger.warn(TAG, "client descriptor could not be written.");
            }
        }

        // Handles results of explicit reads; this class issues no characteristic reads itself, but
        // decodes any successful one the same way as an indication.
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic
                characteristic, int status) {
            Logger.info(TAG, "onCharacteristicRead ----> status = " + status);

            if (status == BluetoothGatt.GATT_SUCCESS) {
                processCharacteristicData(characteristic);
            } else if (status == BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION ||
                    status == BluetoothGatt.GATT_INSUFFICIENT_ENCRYPTION) {
                Logger.info(TAG, "Requires authentication");
                // An authentication error here starts bonding rather than retrying the read.
                bondDevice();
            }
        }

        // Every indication from the device lands here and goes through the same CRC check and
        // parse path as a read result.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            Logger.info(TAG, "onCharacteristicChanged");
            processCharacteristicData(characteristic);
        }
    };

    /**
     * Accepts only TX values. Null or empty values are dropped silently. Values that fail the CRC
     * check are broadcast as corrupted, and the rest are parsed as Modbus frames.
     */
    private void processCharacteristicData(BluetoothGattCharacteristic characteristic) {
        if (UART_TX_CHARACTERISTIC.equals(characteristic.getUuid())) {
            byte[] data = characteristic.getValue();
            Logger.info(TAG, "Value read : " + BLEUtils.byteArraytoHexString(data));
            // An empty indication causes no broadcast at all, so a waiting screen gets neither
            // data nor an error.
            if (data != null && data.length > 0) {
                Logger.debug(TAG, String.format("- CRC Validation check-"));

                //to enable the crc validation part
                if (CRC.isDataValid(data)) {
                    Logger.debug(TAG, String.format("- MODBUS FRAME PARSE -"));
                    Modbus_parse_frame(data);
                } else {
                    Logger.debug(TAG, String.format("- CRC In-Valid -"));
                    // The corrupted bytes are still delivered, so receivers can show or log them.
                    broadcastUpdate(ACTION_DATA_CORRUPTED, data);

                }
            }
        }
    }

    /**
     * Plain broadcast with no extras, sent to every receiver registered for the action.
     */
    private void broadcastUpdate(final String action) {
        final Intent intent = new Intent(action);
        sendBroadcast(intent);
    }

    /**
     * Puts the whole frame under EXTRA_BYTE_VALUE through a Bundle, and puts "NA" under EXTRA_DATA
     * so string lookups by receivers are not null.
     */
    private void broadcastUpdate(final String action, byte[] data) {
        final Intent intent = new Intent(action);
        Bundle b = new Bundle();
        b.putByteArray(EXTRA_BYTE_VALUE, data);
        intent.putExtra(EXTRA_DATA, "NA");
        intent.putExtras(b);
        sendBroadcast(intent);
    }

    /**
     * Error broadcast: a localized message under EXTRA_DATA and no frame bytes.
     */
    private void broadcastErrorUpdate(final String action, String strError) {
        final Intent intent = new Intent(action);
        intent.putExtra(EXTRA_DATA, strError);
        Logger.warn(TAG, "Sending error broadcast");
        sendBroadcast(intent);
    }

    /**
     * True only after the stack has reported STATE_CONNECTED; connect sets only STATE_CONNECTING.
     */
    public boolean isConnected() {
        synchronized (mGattCallback) {
            return mConnectionState == STATE_CONNECTED;
        }
    }

    /**
     * The same binder goes to every client, so all bound clients get this one service instance.
     */
    private final IBinder mBinder = new LocalBinder();

    public BluetoothLeService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Ends the connection when the last client unbinds. disconnect asks the link to drop before
     * close releases the GATT client, and both reset the identification sequence. The super result
     * decides whether onRebind is called later.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        // After using a given device, BluetoothGatt.close() is called here
        // such that resources are cleaned up properly.
        Logger.debug(TAG, "<-- Unbind service -->");
        disconnect();
        close();
        return super.onUnbind(intent);
    }

    /**
     * Local binder for clients in the same process; getService hands back this instance directly,
     * so clients call its methods without IPC.
     */
    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    /**
     * Starts asynchronous discovery, whose outcome comes through onServicesDiscovered. It does
     * nothing when no connection has been created, and a false return from the stack is only
     * logged.
     */
    public static void discoverServices() {
        Logger.debug(TAG, "Discover services called");
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            return;
        }
        boolean status = mBluetoothGatt.discoverServices();
        Logger.debug(TAG, "Attempting to start service discovery:" + status);
    }

    /**
     * Sends a validated frame to its handler by function code. The meaning of a successful
     * register or coil response comes from REQUEST_TAG rather than from the function code itself.
     */
    public void Modbus_parse_frame(byte[] data) {
        // Only frames from slave address 1 are handled
        if (data[MODBUS_FRAME_OFFSET_ADDRESS] == ModbusConstants.MODBUS_ADDRESS) {
            // The byte widens to a signed int, so an exception code with the high bit set compares
            // as negative. For example, 0x83 (131) is matched by -125, and 0xAB (171) by -85.
            switch (data[MODBUS_FRAME_OFFSET_FUNCTION]) {
                // Every successful read or write code goes to processData, because frames with the
                // same function code can hold very different layouts.
                case MODBUS_FUNCTION_READ_COIL_FLAGS:
                case MODBUS_FUNCTION_READ_DISCRETE_INPUT_FLAGS:
                case MODBUS_FUNCTION_READ_HOLDING_REGISTERS:
                case MODBUS_FUNCTION_READ_INPUT_REGISTERS:
                case MODBUS_FUNCTION_WRITE_SINGLE_COIL:
                case MODBUS_FUNCTION_WRITE_SINGLE_REGISTER:
                    Logger.debug(TAG, String.format("Success Function Code : " + data[MODBUS_FRAME_OFFSET_FUNCTION]));
                    processData(data);
                    break;
                case MODBUS_FUNCTION_SUB_FUNCTION_REGISTERS:
                    //Request device data info
                    Logger.debug(TAG, String.format("Function: (2B) SUB_FUNCTION_REGISTERS"));
                    // A 0x2B response carries one device-identification object and drives the next
                    // step of the sequence.
                    processSubFunctionData(data);
                    break;
                case MODBUS_ERROR_READ_COIL_FLAGS:
                case MODBUS_ERROR_READ_DISCRETE_INPUT_FLAGS:
                case MODBUS_ERROR_READ_HOLDING_REGISTERS:
                case MODBUS_ERROR_READ_INPUT_REGISTERS:
                case MODBUS_ERROR_WRITE_COIL:
                case MODBUS_ERROR_WRITE_REGISTERS:
                case MODBUS_ERROR_SUB_FUNCTION:
                    Logger.debug(TAG, String.format("Error Function Code : " + data[MODBUS_FRAME_OFFSET_FUNCTION]));
                    // An exception response has its function code with 0x80 added; the exception
                    // code byte that follows chooses the message.
                    processError(data);
                    break;
                // Unknown function codes are dropped without a broadcast, so any screen waiting on
                // the request gets no answer.
                default:
                    Logger.debug(TAG, String.format("UNKNOWN FUNCTION!"));
                    break;
            }
        }
    }

    /**
     * Turns the exception code in an error frame into a localized message and broadcasts it as
     * ACTION_MODBUS_ERROR. The address is checked again, so an error frame from another slave
     * produces nothing, while every matching frame produces exactly one broadcast.
     */
    private void processError(byte[] data) {
        String strBroadcastErrorString = "";

        if (data[MODBUS_FRAME_OFFSET_ADDRESS] == ModbusConstants.MODBUS_ADDRESS) {
            switch (data[MODBUS_FRAME_OFFSET_RESPONSE_DATA_COUNT]) {
                case MODBUS_ERROR_TYPE_FUNCTION_NOT_SUPPORTED:
                    strBroadcastErrorString = AppController.getInstance().getStringRef().getString(R.string.modbus_error_function);
                    Logger.debug(TAG, String.format("Error Type: (0" + MODBUS_ERROR_TYPE_FUNCTION_NOT_SUPPORTED + ") FUNCTION_NOT_SUPPORTED"));
                    break;
                case MODBUS_ERROR_TYPE_REQUEST_QUANTITY_NOT_IN_RANGE:
                    strBroadcastErrorString = AppController.getInstance().getStringRef().getString(R.string.modbus_error_reg_range);
                    Logger.debug(TAG, String.format("Error Type: (0" + MODBUS_ERROR_TYPE_REQUEST_QUANTITY_NOT_IN_RANGE + ") REQUEST_QUANTITY_NOT_IN_RANGE"));
                    break;
                case MODBUS_ERROR_TYPE_END_ADDRESS_NOT_IN_RANGE:
                    strBroadcastErrorString = AppController.getInstance().getStringRef().getString(R.string.modbus_error_no_reg);
                    Logger.debug(TAG, String.format("Error Type: (0" + MODBUS_ERROR_TYPE_END_ADDRESS_NOT_IN_RANGE + ") END_ADDRESS_NOT_IN_RANGE"));
                    break;
                case MODBUS_ERROR_TYPE_COULD_NOT_READ:
                    strBroadcastErrorString = AppController.getInstance().getStringRef().getString(R.string.modbus_error_read_write);
                    Logger.debug(TAG, String.format("Error Type: (0" + MODBUS_ERROR_TYPE_COULD_NOT_READ
                            + ") COULD_NOT_READ_WRITE_REGISTER"));
                    break;
                // Code 0 and codes from 5 up all share the generic unknown-error message.
                default:
                    strBroadcastErrorString = AppController.getInstance().getStringRef().getString(R.string.modbus_error_unknown);
                    Logger.debug(TAG, String.format("UNKNOWN ERROR!"));
                    break;
            }
            broadcastErrorUpdate(BluetoothLeService.ACTION_MODBUS_ERROR, strBroadcastErrorString);
        }
    }
    /**
     * Returns the payload that follows the count byte, with its end clamped to the frame. For 01
     * 03 04 AA BB CC DD plus two CRC bytes and countOffset 2, from is 3 and to is 7, giving AA BB
     * CC DD. A frame no longer than the offset gives an empty array.
     */
    private static byte[] getResponseData(byte[] data, int countOffset) {
        if (data.length <= countOffset) {
            return new byte[0];
        }
        int from = countOffset + 1;
        // The mask reads the count as unsigned, so 0xC8 gives 200 rather than -56. If the count
        // overstates the frame, the slice stops at the frame end and so takes in the CRC bytes.
        int to = Math.min(from + (data[countOffset] & 0xFF), data.length);
        return Arrays.copyOfRange(data, from, to);
    }

    /**
     * Decodes a successful response by REQUEST_TAG into ModbusDataManager at fixed byte offsets.
     * Each branch swallows any exception and then broadcasts anyway, so receivers always get the
     * action even if some fields were not updated. Arrays.copyOfRange pads with zeros when the
     * payload is shorter than an end offset, so short payloads give zero-valued fields instead of
     * an exception.
     */
    private void processData(byte[] data) {
        byte[] RESPONSE_DATA = getResponseData(data, MODBUS_FRAME_OFFSET_RESPONSE_DATA_COUNT);
        if (REQUEST_TAG.equalsIgnoreCase(REQUEST_PASSKEY)) {
            try {
                // The payload bytes are turned into a hex string and then parsed as an unsigned
                // number for the passkey.
                int key = BLEUtils.hexToUInt(BLEUtils.byteArraytoHexString(RESPONSE_DATA));
                ModbusDataManager.getInstance().setBlePassKey(key);
            } catch (Exception ex) {

            }
            broadcastUpdate(ACTION_PASSKEY_AVAILABLE, data);
        } else if (REQUEST_TAG.equalsIgnoreCase(REQUEST_STATIC_SENSOR_INFO)) {
            try {
                ModbusDataManager.getInstance().setSensorTypeCode(BLEUtils.byteArrayToInt(Arrays.copyOfRange(RESPONSE_DATA, 0, 2)));
                // The display unit is stored before anything else, because every VOL/LEL check
                // below reads it back from the manager.
                ModbusDataManager.getInstance().setDisplayUnit(DisplayUnit.getType(BLEUtils.byteArrayToInt((Arrays.copyOfRange(RESPONSE_DATA, 2, 4)))));


                // Read through a hex string as unsigned, so 0xFFFF gives 65535 rather than -1. For
                // VOL or LEL units the device sends tenths: a raw 1005 is stored as 100, since
                // integer division drops the remainder.
                long sensorRange = BLEUtils.hexToUnsignedInt(BLEUtils.byteArraytoHexString(Arrays.copyOfRange(RESPONSE_DATA, 4, 6)));
                if ((ModbusDataManager.getInstance().getDisplayUnit() != DisplayUnit.VOL) && (ModbusDataManager.getInstance().getDisplayUnit() != DisplayUnit.LEL)) {
                    ModbusDataManager.getInstance().setSensorRange(sensorRange);
                } else {
                    ModbusDataManager.getInstance().setSensorRange(sensorRange / 10L);
                }

                // The same variable is reused: bytes 6-7 give the low alarm set point and bytes
                // 8-9 the high one, both scaled like the range.
                sensorRange = BLEUtils.hexToUnsignedInt(BLEUtils.byteArraytoHexString(Arrays.copyOfRange(RESPONSE_DATA, 6, 8)));
                long sensorhrange = BLEUtils.hexToUnsignedInt(BLEUtils.byteArraytoHexString(Arrays.copyOfRange(RESPONSE_DATA, 8, 10)));
                if ((ModbusDataManager.getInstance().getDisplayUnit() != DisplayUnit.VOL) && (ModbusDataManager.getInstance().getDisplayUnit() != DisplayUnit.LEL)) {
                    ModbusDataManager.getInstance().setSensorLowAlarmSetPoint(sensorRange);
                    ModbusDataManager.getInstance().setSensorHighAlarmSetPoint(sensorhrange);
                } else {
                    ModbusDataManager.getInstance().setSensorLowAlarmSetPoint(sensorRange / 10L);
                    ModbusDataManager.getInstance().setSensorHighAlarmSetPoint(sensorhrange / 10L);
                }
                // Calibration gas concentration, squelch and low-alarm behaviour are stored
                // unscaled, whatever the unit.
                ModbusDataManager.getInstance().setCalibrationGasConcentration(BLEUtils.byteArrayToInt(Arrays.copyOfRange(RESPONSE_DATA, 10, 12)));
                ModbusDataManager.getInstance().setSensorSquelch(BLEUtils.byteArrayToInt(Arrays.copyOfRange(RESPONSE_DATA, 12, 14)));
                ModbusDataManager.getInstance().setLowAlarmBehaviour(LowAlarmBehavior.getType(BLEUtils.byteArrayToInt(Arrays.copyOfRange(RESPONSE_DATA, 14, 16))));

                sensorRange = BLEUtils.hexToUnsignedInt(BLEUtils.byteArraytoHexString(Arrays.copyOfRange(RESPONSE_DATA, 16, 18)));
                sensorhrange = BLEUtils.hexToUnsignedInt(BLEUtils.byteArraytoHexString(Arrays.copyOfRange(RESPONSE_DATA, 18, 20)));
                if ((ModbusDataManager.getInstance().getDisplayUnit() != DisplayUnit.VOL) && (ModbusDataManager.getInstance().getDisplayUnit() != DisplayUnit.LEL)) {
                    // The low-alarm limit at bytes 20-21 goes through the same tenths rule as the
                    // calibration gas limits at 16-19.
                    ModbusDataManager.getInstance().setSensorLowAlarmLimit(BLEUtils.byteArrayToInt(Arrays.copyOfRange(RESPONSE_DATA, 20, 22)));
                    ModbusDataManager.getInstance().setSensorCalGasLowerLimit(sensorRange);
                    ModbusDataManager.getInstance().setSensorCalGasUpperLimit(sensorhrange);
                } else {
                    ModbusDataManager.getInstance().setSensorLowAlarmLimit(BLEUtils.byteArrayToInt(Arrays.copyOfRange(RESPONSE_DATA, 20, 22)) / 10);
                    ModbusDataManager.getInstance().setSensorCalGasLowerLimit(sensorRange / 10L);
                    ModbusDataManager.getInstance().setSensorCalGasUpperLimit(sensorhrange / 10L);
                }

                // The conversion factor at 22-23 is stored as sent, with no unit scaling.
                ModbusDataManager.getInstance().setLelToPpmConversionFactor(BLEUtils.byteArrayToInt(Arrays.copyOfRange(RESPONSE_DATA, 22, 24)));
                Logger.error(TAG, "CONV FACTOR " + ModbusDataManager.getInstance().getLelToPpmConversionFactor());

                // Fixed-width ASCII fields: gas type is 10 bytes, the module and controller IDs
                // are 8 bytes each, and the alias is 16 bytes.
                String strData = BLEUtils.hexToAscii(Arrays.copyOfRange(RESPONSE_DATA, 24, 34));
                ModbusDataManager.getInstance().setGasType(strData);

                strData = BLEUtils.hexToAscii(Arrays.copyOfRange(RESPONSE_DATA, 34, 42));
                ModbusDataManager.getInstance().setSensorModuleSID(strData);

                strData = BLEUtils.hexToAscii(Arrays.copyOfRange(RESPONSE_DATA, 42, 50));
                ModbusDataManager.getInstance().setSensorControllerUID(strData);

                strData = BLEUtils.hexToAscii(Arrays.copyOfRange(RESPONSE_DATA, 50, 66));
                ModbusDataManager.getInstance().setAliasText(strData);

                // Three 16-bit words joined with dots; the values 1, 4 and 2 give "1.4.2".
                String firmwareVersion = BLEUtils.byteArrayToInt(Arrays.copyOfRange(RESPONSE_DATA, 66, 68)) + "." +
                        BLEUtils.byteArrayToInt(Arrays.copyOfRange(RESPONSE_DATA, 68, 70)) + "." +
                        BLEUtils.byteArrayToInt(Arrays.copyOfRange(RESPONSE_DATA, 70, 72));

                ModbusDataManager.getInstance().setFirmwareVersion(firmwareVersion);
            } catch (Exception ex) {
            }
            broadcastUpdate(ACTION_STATIC_SENSOR_DATA_AVAILABLE, data);
        } else if (REQUEST_TAG.equalsIgnoreCase(REQUEST_RUNTIME_INFO)) {
            try {
                // Raw concentration is a 32-bit value at bytes 0-3. Bytes 4-7, 10-13 and 16-19 of
                // the runtime block are not decoded.
                int sensorValue = BLEUtils.byteArrayToInt32(Arrays.copyOfRange(RESPONSE_DATA, 0, 4));
                ModbusDataManager.getInstance().setRawGasConcentration(sensorValue);

                sensorValue = BLEUtils.byteArrayToInt(Arrays.copyOfRange(RESPONSE_DATA, 8, 10));
                ModbusDataManager.getInstance().setSensorUptime(sensorValue);

                // The displayed concentration is the unsigned 16-bit value at bytes 14-15.
                long longSensorValue = BLEUtils.hexToUnsignedInt(BLEUtils.byteArraytoHexString(Arrays.copyOfRange(RESPONSE_DATA, 14, 16)));


                // For VOL or LEL, both the displayed and the raw concentration are divided by ten.
                // The raw value is read back from the manager, so it has to be stored first, as it
                // is above. A raw 2345 becomes 234.
                if ((ModbusDataManager.getInstance().getDisplayUnit() != DisplayUnit.VOL) && (ModbusDataManager.getInstance().getDisplayUnit() != DisplayUnit.LEL)) {
                    ModbusDataManager.getInstance().setConcentration(longSensorValue);
                } else {
                    ModbusDataManager.getInstance().setConcentration(longSensorValue / 10L);
                    ModbusDataManager.getInstance().setRawGasConcentration(ModbusDataManager.getInstance().getRawGasConcentration() / 10);
                }

                //actual burn in hrs
                long burnhours =  BLEUtils.hexToUnsignedInt(BLEUtils.byteArraytoHexString(Arrays.copyOfRange(RESPONSE_DATA, 20, 22)));
                // Burn-in hours are read as unsigned from bytes 20-21.
                ModbusDataManager.getInstance().setSensorBurningHours(burnhours);

                // Gas exposure hours are a 32-bit value at bytes 22-25.
                sensorValue = BLEUtils.byteArrayToInt32(Arrays.copyOfRange(RESPONSE_DATA, 22, 26));
                ModbusDataManager.getInstance().setPpmHours(sensorValue);

                sensorValue = BLEUtils.byteArrayToInt(Arrays.copyOfRange(RESPONSE_DATA, 26, 28));
                ModbusDataManager.getInstance().setSensorTemperature(sensorValue);


                // Fault codes are kept as hex text of four bytes each, current at 28-31 and last
                // at 32-35, not as numbers.
                String strData = BLEUtils.byteArraytoHexString(Arrays.copyOfRange(RESPONSE_DATA, 28, 32));
                ModbusDataManager.getInstance().setFaultCode(strData);

                strData = BLEUtils.byteArraytoHexString(Arrays.copyOfRange(RESPONSE_DATA, 32, 36));
                ModbusDataManager.getInstance().setLastFaultCode(strData);

                // Bytes 36 to 59 are twelve 16-bit status and counter words, stored unscaled.
                sensorValue = BLEUtils.byteArrayToInt(Arrays.copyOfRange(RESPONSE_DATA, 36, 38));
                ModbusDataManager.getInstance().setCalibrationDue(sensorValue);

                sensorValue = BLEUtils.byteArrayToInt(Arrays.copyOfRange(RESPONSE_DATA, 38, 40));
                ModbusDataManager.getInstance().setSensorStartup(sensorValue);

                sensorValue = BLEUtils.byteArrayToInt(Arrays.copyOfRange(RESPONSE_DATA, 40, 42));
                ModbusDataManager.getInstance().setLowAlarm(sensorValue);

                sensorValue = BLEUtils.byteArrayToInt(Arrays.copyOfRange(RESPONSE_DATA, 42, 44));
                ModbusDataManager.getInstance().setHighAlarm(sensorValue);

                sensorValue = BLEUtils.byteArrayToInt(Arrays.copyOfRange(RESPONSE_DATA, 44, 46));
                ModbusDataManager.getInstance().setSensorFault(sensorValue);

                sensorValue = BLEUtils.byteArrayToInt(Arrays.copyOfRange(RESPONSE_DATA, 46, 48));
                ModbusDataManager.getInstance().setSensorSaturation(sensorValue);

                sensorValue = BLEUtils.byteArrayToInt(Arrays.copyOfRange(RESPONSE_DATA, 48, 50));
                ModbusDataManager.getInstance().setSensorUnderflow(sensorValue);


                sensorValue = BLEUtils.byteArrayToInt(Arrays.copyOfRange(RESPONSE_DATA, 50, 52));
                ModbusDataManager.getInstance().setAutoCalZeroTimeRemaining(sensorValue);

                sensorValue = BLEUtils.byteArrayToInt(Arrays.copyOfRange(RESPONSE_DATA, 52, 54));
                ModbusDataManager.getInstance().setAutoCalSpanTimeRemaining(sensorValue);

                sensorValue = BLEUtils.byteArrayToInt(Arrays.copyOfRange(RESPONSE_DATA, 54, 56));
                ModbusDataManager.getInstance().setAutoCalRecoveryTimeRemaining(sensorValue);

                sensorValue = BLEUtils.byteArrayToInt(Arrays.copyOfRange(RESPONSE_DATA, 56, 58));
                ModbusDataManager.getInstance().setMaximumTemperature(sensorValue);

                sensorValue = BLEUtils.byteArrayToInt(Arrays.copyOfRange(RESPONSE_DATA, 58, 60));
                ModbusDataManager.getInstance().setMaximumGasConcentration(sensorValue);


                Logger.error("Sensorburn", ModbusDataManager.getInstance().getSensorBurningHours() + "");
            } catch (Exception ex) {
            }
            broadcastUpdate(ACTION_DYNAMIC_SENSOR_DATA_AVAILABLE, data);
        } else if (REQUEST_TAG.equalsIgnoreCase(REQUEST_STATIC_SYSTEM_INFO)) {
            // The static system block holds 16-bit settings at 0-29, alias text at 30-45, an
            // unlock code at 46-47 and a 32-bit passkey at 48-51.
            try {
                int systemValue = BLEUtils.byteArrayToInt(Arrays.copyOfRange(RESPONSE_DATA, 0, 2));
                ModbusDataManager.getInstance().setParametersUnlocked(systemValue);

                systemValue = BLEUtils.byteArrayToInt(Arrays.copyOfRange(RESPONSE_DATA, 2, 4));
                ModbusDataManager.getInstance().setModbusAddress(systemValue);

                systemValue = BLEUtils.byteArrayToInt(Arrays.copyOfRange(RESPONSE_DATA, 4, 6));
                ModbusDataManager.getInstance().setModbusBaudRate(systemValue);

                systemValue = BLEUtils.byteArrayToInt(Arrays.copyOfRange(RESPONSE_DATA, 6, 8));
                ModbusDataManager.getInstance().setModbusStopBits(systemValue);

                systemValue = BLEUtils.byteArrayToInt(Arrays.copyOfRange(RESPONSE_DATA, 8, 10));
                ModbusDataManager.getInstance().setModbusParity(Parity.getType(systemValue));

                systemValue = BLEUtils.byteArrayToInt(Arrays.copyOfRange(RESPONSE_DATA, 10, 12));
                ModbusDataManager.getInstance().setModbusEnable120ohmTermination(systemValue);


                // The alarm thresholds at 12-15 follow the same tenths rule for VOL/LEL as the
                // sensor block; it uses whichever display unit was last decoded.
                long longSensorValue = BLEUtils.hexToUnsignedInt(BLEUtils.byteArraytoHexString(Arrays.copyOfRange(RESPONSE_DATA, 12, 14)));
                long longSensorhValue = BLEUtils.hexToUnsignedInt(BLEUtils.byteArraytoHexString(Arrays.copyOfRange(RESPONSE_DATA, 14, 16)));
                if ((ModbusDataManager.getInstance().getDisplayUnit() != DisplayUnit.VOL) && (ModbusDataManager.getInstance().getDisplayUnit() != DisplayUnit.LEL)) {
                    ModbusDataManager.getInstance().setSensorLowAlarm(longSensorValue);
                    ModbusDataManager.getInstance().setSensorHighAlarm(longSensorhValue);
                } else {
                    ModbusDataManager.getInstance().setSensorLowAlarm(longSensorValue / 10L);
                    ModbusDataManager.getInstance().setSensorHighAlarm(longSensorhValue / 10L);
                }
                systemValue = BLEUtils.byteArrayToInt(Arrays.copyOfRange(RESPONSE_DATA, 16, 18));
                ModbusDataManager.getInstance().setAnalogOutputRange(AnalogOutput.getType(systemValue));

                systemValue = BLEUtils.byteArrayToInt(Arrays.copyOfRange(RESPONSE_DATA, 18, 20));
                ModbusDataManager.getInstance().setAnalogOutputZeroAdjust(systemValue);

                systemValue = BLEUtils.byteArrayToInt(Arrays.copyOfRange(RESPONSE_DATA, 20, 22));
                ModbusDataManager.getInstance().setAnalogOutputSpanAdjust(systemValue);

                systemValue = BLEUtils.byteArrayToInt(Arrays.copyOfRange(RESPONSE_DATA, 22, 24));
                ModbusDataManager.getInstance().setBuzzerDisable(systemValue);

                systemValue = BLEUtils.byteArrayToInt(Arrays.copyOfRange(RESPONSE_DATA, 24, 26));
                ModbusDataManager.getInstance().setRelayFailsafe(systemValue);


                systemValue = BLEUtils.byteArrayToInt(Arrays.copyOfRange(RESPONSE_DATA, 26, 28));
                ModbusDataManager.getInstance().setAlarmLatchingBehavior(systemValue);

                systemValue = BLEUtils.byteArrayToInt(Arrays.copyOfRange(RESPONSE_DATA, 28, 30));
                ModbusDataManager.getInstance().setAlarmOnDelay(systemValue);

                // A 16-byte ASCII alias, the same width as the sensor alias.
                String strData = BLEUtils.hexToAscii(Arrays.copyOfRange(RESPONSE_DATA, 30, 46));
                ModbusDataManager.getInstance().setSystemAliasText(strData);

                systemValue = BLEUtils.byteArrayToInt(Arrays.copyOfRange(RESPONSE_DATA, 46, 48));
                ModbusDataManager.getInstance().setUnlockCode(systemValue);

                // Sets the same passkey field that the passkey request fills, so whichever
                // response arrives later wins.
                systemValue = BLEUtils.byteArrayToInt32(Arrays.copyOfRange(RESPONSE_DATA, 48, 52));
                ModbusDataManager.getInstance().setBlePassKey(systemValue);

            } catch (Exception ex) {

            }
            broadcastUpdate(ACTION_STATIC_SYSTEM_DATA_AVAILABLE, data);
        } else if (REQUEST_TAG.equalsIgnoreCase(REQUEST_USER_TASK_INFO)) {
            // The coil response packs one coil per bit, least significant bit first, as in
            // standard Modbus. Byte 0 holds coils 0-7 and byte 1 holds coils 8-12. An empty
            // payload throws here, which is caught, and the broadcast is still sent.
            try {
                int boolData = BLEUtils.getCoilValue(RESPONSE_DATA[0], 0);
                ModbusDataManager.getInstance().setRestart(boolData);

                boolData = BLEUtils.getCoilValue(RESPONSE_DATA[0], 1);
                ModbusDataManager.getInstance().setFactoryReset(boolData);

                boolData = BLEUtils.getCoilValue(RESPONSE_DATA[0], 2);
                ModbusDataManager.getInstance().setClearLastFault(boolData);

                boolData = BLEUtils.getCoilValue(RESPONSE_DATA[0], 3);
                ModbusDataManager.getInstance().setAcknowledgeAlarmsFault(boolData);

                boolData = BLEUtils.getCoilValue(RESPONSE_DATA[0], 4);
                ModbusDataManager.getInstance().setMuteBuzzer(boolData);

                boolData = BLEUtils.getCoilValue(RESPONSE_DATA[0], 5);
                ModbusDataManager.getInstance().setImmZeroCalibration(boolData);

                boolData = BLEUtils.getCoilValue(RESPONSE_DATA[0], 6);
                ModbusDataManager.getInstance().setImmSpanCalibration(boolData);

                boolData = BLEUtils.getCoilValue(RESPONSE_DATA[0], 7);
                ModbusDataManager.getInstance().setAutoZeroCalibration(boolData);

                boolData = BLEUtils.getCoilValue(RESPONSE_DATA[1], 0);
                ModbusDataManager.getInstance().setAutoSpanCalibration(boolData);

                boolData = BLEUtils.getCoilValue(RESPONSE_DATA[1], 1);
                ModbusDataManager.getInstance().setClearCalibrationExpiredFlag(boolData);

                boolData = BLEUtils.getCoilValue(RESPONSE_DATA[1], 2);
                ModbusDataManager.getInstance().setClearMaximumTemperature(boolData);

                boolData = BLEUtils.getCoilValue(RESPONSE_DATA[1], 3);
                ModbusDataManager.getInstance().setClearMaximumGasConcentration(boolData);

                boolData = BLEUtils.getCoilValue(RESPONSE_DATA[1], 4);
                ModbusDataManager.getInstance().setBluetoothEnable(boolData);
            } catch (Exception ex) {

            }
            broadcastUpdate(ACTION_USER_TASK_DATA_AVAILABLE, data);
        } else if (REQUEST_TAG.equalsIgnoreCase(REQUEST_DEBUG_INFO)) {
            // Ten consecutive 16-bit registers for the test mode and output states, stored as
            // sent.
            try {
                int debugValue = BLEUtils.byteArrayToInt(Arrays.copyOfRange(RESPONSE_DATA, 0, 2));
                ModbusDataManager.getInstance().setOfflineMode(debugValue);

                debugValue = BLEUtils.byteArrayToInt(Arrays.copyOfRange(RESPONSE_DATA, 2, 4));
                ModbusDataManager.getInstance().setOutputTestEnable(debugValue);

                debugValue = BLEUtils.byteArrayToInt(Arrays.copyOfRange(RESPONSE_DATA, 4, 6));
                ModbusDataManager.getInstance().setRelay1State(debugValue);

                debugValue = BLEUtils.byteArrayToInt(Arrays.copyOfRange(RESPONSE_DATA, 6, 8));
                ModbusDataManager.getInstance().setRelay2State(debugValue);

                debugValue = BLEUtils.byteArrayToInt(Arrays.copyOfRange(RESPONSE_DATA, 8, 10));
                ModbusDataManager.getInstance().setRelay3State(debugValue);

                debugValue = BLEUtils.byteArrayToInt(Arrays.copyOfRange(RESPONSE_DATA, 10, 12));
                ModbusDataManager.getInstance().setBuzzerState(debugValue);

                debugValue = BLEUtils.byteArrayToInt(Arrays.copyOfRange(RESPONSE_DATA, 12, 14));
                ModbusDataManager.getInstance().setGreenLedState(debugValue);

                debugValue = BLEUtils.byteArrayToInt(Arrays.copyOfRange(RESPONSE_DATA, 14, 16));
                ModbusDataManager.getInstance().setRedLedState(debugValue);

                debugValue = BLEUtils.byteArrayToInt(Arrays.copyOfRange(RESPONSE_DATA, 16, 18));
                ModbusDataManager.getInstance().setAnalogOutputValue(debugValue);

                debugValue = BLEUtils.byteArrayToInt(Arrays.copyOfRange(RESPONSE_DATA, 18, 20));
                ModbusDataManager.getInstance().setAnalogOutputValueState(debugValue);
            } catch (Exception ex) {

            }
            broadcastUpdate(ACTION_DEBUG_DATA_AVAILABLE, data);
        } else if (REQUEST_TAG.equalsIgnoreCase(REQUEST_CALIBRATION_INFO)) {
            try {
                // Calibration gas lower and upper limits, read as unsigned and then divided by ten
                // for VOL or LEL units.
                long sensorValue = BLEUtils.hexToUnsignedInt(BLEUtils.byteArraytoHexString(Arrays.copyOfRange(RESPONSE_DATA, 0, 2)));
                long sensorhValue = BLEUtils.hexToUnsignedInt(BLEUtils.byteArraytoHexString(Arrays.copyOfRange(RESPONSE_DATA, 2, 4)));
                if ((ModbusDataManager.getInstance().getDisplayUnit() != DisplayUnit.VOL) && (ModbusDataManager.getInstance().getDisplayUnit() != DisplayUnit.LEL)) {
                    ModbusDataManager.getInstance().setCalGasLowerLimit(sensorValue);
                    ModbusDataManager.getInstance().setCalGasUpperLimit(sensorhValue);
                } else {
                    ModbusDataManager.getInstance().setCalGasLowerLimit(sensorValue / 10L);
                    ModbusDataManager.getInstance().setCalGasUpperLimit(sensorhValue / 10L);
                }
            } catch (Exception ex) {

            }
            broadcastUpdate(ACTION_CALIB_DATA_AVAILABLE, data);
        } else if (REQUEST_TAG.equalsIgnoreCase(REQUEST_CALIBRATION_INTERVAL_INFO)) {
            try {
                // The interval is an unsigned 16-bit value stored as sent, with no unit scaling.
                long calibInterval = BLEUtils.hexToUnsignedInt(BLEUtils.byteArraytoHexString(Arrays.copyOfRange(RESPONSE_DATA, 0, 2)));
                ModbusDataManager.getInstance().setCalibrationIntervalInHours(calibInterval);
            } catch (Exception ex) {

            }
            broadcastUpdate(ACTION_CALIB_INTERVAL_DATA_AVAILABLE, data);
        } else if (REQUEST_TAG.equalsIgnoreCase(REQUEST_POST_CALIBRATION_SC_INFO)) {
            try {

                // Two 32-bit values at 0-7 and two 32-bit floats at 16-23; bytes 8-15 are not
                // decoded.
                ModbusDataManager.getInstance().setScResistanceAtSpan(BLEUtils.byteArrayToInt32(Arrays.copyOfRange(RESPONSE_DATA, 0, 4)));
                ModbusDataManager.getInstance().setScResistanceAtZero(BLEUtils.byteArrayToInt32(Arrays.copyOfRange(RESPONSE_DATA, 4, 8)));
                ModbusDataManager.getInstance().setScZeroOffset(BLEUtils.byteArrayToFloat32(Arrays.copyOfRange(RESPONSE_DATA, 16, 20)));
                ModbusDataManager.getInstance().setScScaleFactor(BLEUtils.byteArrayToFloat32(Arrays.copyOfRange(RESPONSE_DATA, 20, 24)));
            } catch (Exception ex) {

            }
            // All four post-calibration branches send the same action, so a receiver can tell the
            // sensor families apart only by the request it sent.
            broadcastUpdate(ACTION_POST_CALIB_DATA_AVAILABLE, data);
        } else if (REQUEST_TAG.equalsIgnoreCase(REQUEST_POST_CALIBRATION_IR_INFO)) {
            try {
                ModbusDataManager.getInstance().setIrZeroOffset(BLEUtils.byteArrayToFloat32(Arrays.copyOfRange(RESPONSE_DATA, 0, 4)));
                ModbusDataManager.getInstance().setIrScaleFactor(BLEUtils.byteArrayToFloat32(Arrays.copyOfRange(RESPONSE_DATA, 4, 8)));
            } catch (Exception ex) {

            }
            broadcastUpdate(ACTION_POST_CALIB_DATA_AVAILABLE, data);
        } else if (REQUEST_TAG.equalsIgnoreCase(REQUEST_POST_CALIBRATION_EC_INFO)) {
            try {
                ModbusDataManager.getInstance().setEcZeroOffset(BLEUtils.byteArrayToFloat32(Arrays.copyOfRange(RESPONSE_DATA, 0, 4)));
                ModbusDataManager.getInstance().setEcScaleFactor(BLEUtils.byteArrayToFloat32(Arrays.copyOfRange(RESPONSE_DATA, 4, 8)));
            } catch (Exception ex) {

            }
            broadcastUpdate(ACTION_POST_CALIB_DATA_AVAILABLE, data);
        } else if (REQUEST_TAG.equalsIgnoreCase(REQUEST_POST_CALIBRATION_CT_INFO)) {
            try {
                // The layouts here are mixed: a 16-bit zero offset followed by a 32-bit float at
                // bytes 2-5.
                ModbusDataManager.getInstance().setCtZeroOffset(BLEUtils.byteArrayToInt(Arrays.copyOfRange(RESPONSE_DATA, 0, 2)));
                ModbusDataManager.getInstance().setCtSensitivity(BLEUtils.byteArrayToFloat32(Arrays.copyOfRange(RESPONSE_DATA, 2, 6)));
            } catch (Exception ex) {
            }
            broadcastUpdate(ACTION_POST_CALIB_DATA_AVAILABLE, data);
        } else if (REQUEST_TAG.equalsIgnoreCase(REQUEST_WRITE_UNLOCK)) {
            Logger.debug("Unlock", "Unlock response recieved");
            // Nothing is stored for an unlock reply, and the broadcast carries no frame bytes.
            broadcastUpdate(ACTION_UNLOCK_REQUESTED);
        } else {
            // Tags with no branch here, such as basic, acknowledge and write requests, get the
            // generic data action with the raw frame.
            broadcastUpdate(ACTION_DATA_AVAILABLE, data);
        }
    }

    /**
     * Writes one request frame to the RX characteristic. It returns true once the stack accepts
     * the write, not when the device answers. The answer comes later as an indication and is
     * decoded by the tag set here.
     */
    public static boolean writeCustomCharacteristic(String strRequest, byte[] value) {
        // The tag is recorded before any check, so it changes even when the write is refused and
        // false is returned.
        REQUEST_TAG = strRequest;
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Logger.warn(TAG, "BluetoothAdapter not initialized");
            return false;
        }
        // check if the service is available on the device
        BluetoothGattService mCustomService = mBluetoothGatt.getService(UART_SERVICE);
        // This fails until service discovery has completed on the current connection.
        if (mCustomService == null) {
            Logger.warn(TAG, "Custom BLE Service not found 1 ");
            return false;
        }
        Logger.info(TAG, BLEUtils.byteArraytoHexString(value));
        /*get the write (RX) characteristic from the service*/
        BluetoothGattCharacteristic mWriteCharacteristic = mCustomService.getCharacteristic(UART_RX_CHARACTERISTIC);
        // The value is set on the shared characteristic object and then queued, using whatever
        // write type that characteristic already has.
        mWriteCharacteristic.setValue(value);
        // Android allows one pending GATT operation, so this returns false while another write or
        // the descriptor write is still in progress.
        if (!mBluetoothGatt.writeCharacteristic(mWriteCharacteristic)) {
            Logger.debug(TAG, "Failed to write characteristic");
            return false;
        }
        Logger.debug(TAG, "Success in write characteristic");
        return true;
    }

    /**
     * Runs the device identification sequence, one object per 0x2B response. The caller sends the
     * first request; this method then asks for object 1, then object 2, storing vendor name,
     * product code and firmware revision in turn. After the third response it broadcasts
     * ACTION_SYSTEM_DATA_AVAILABLE and resets to idle.
     */
    private void processSubFunctionData(byte[] data) {

        if (lastObjectId == 0) {
            lastObjectId = 1;
            // The next request goes out before the current frame is decoded, and it sets
            // REQUEST_TAG to the basic-info tag.
            byte request[] = ModbusCommunicationManager.getInstance().getDeviceBasicDetailsRequestFrame(1);
            writeCustomCharacteristic(REQUEST_BASIC_INFO, request);
        } else if (lastObjectId == 1) {
            lastObjectId = 2;
            byte request[] = ModbusCommunicationManager.getInstance().getDeviceBasicDetailsRequestFrame(2);
            writeCustomCharacteristic(REQUEST_BASIC_INFO, request);
        } else {
            // From step 2 on, the counter moves to 3 without sending anything more, which marks
            // the last object.
            lastObjectId = 3;
        }

        // Extract the payload and update the manager

        byte[] RESPONSE_DATA = getResponseData(data, MODBUS_FRAME_OFFSET_SUB_FUNCTION_RESPONSE_DATA_COUNT);
        try {
            String strBasicInfo = BLEUtils.hexToAscii(RESPONSE_DATA);
            // One less than the updated counter is the object this frame holds: 0 for vendor name,
            // 1 for product code and 2 for firmware revision.
            switch (lastObjectId - 1) {
                case 0:
                    ModbusDataManager.getInstance().setVendorName(strBasicInfo);
                    break;
                case 1:
                    ModbusDataManager.getInstance().setProductCode(strBasicInfo);
                    break;
                case 2:
                    ModbusDataManager.getInstance().setFirmwareRevision(strBasicInfo);
                    break;
            }
        } catch (Exception ex) {
            Logger.error(TAG, ex.getLocalizedMessage());
        }
        // Only after the last object is stored does the combined broadcast go out, carrying the
        // final frame.
        if (lastObjectId == 3) {
            broadcastUpdate(ACTION_SYSTEM_DATA_AVAILABLE, data);
            lastObjectId = 0;
        }
    }

    /**
     * Releases the GATT client and clears the static handle, so the next connect builds a new one.
     * The stored address and connection state are left unchanged.
     */
    public static void close() {
        Logger.debug(TAG, "<-- Release the device -->");
        if (mBluetoothGatt == null) {
            return;
        }
        mBluetoothGatt.close();
        mBluetoothGatt = null;
        lastObjectId = 0;
    }

    /**
     * Called from onCreate. The manager is fetched once, while the adapter is fetched again on
     * every call. If it returns false, later calls fail at their adapter or connection null
     * checks.
     */
    public boolean initialize() {
        // For API level 18 and above, get a reference to BluetoothAdapter through
        // BluetoothManager.
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                Logger.error(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }

        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Logger.error(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }

        return true;
    }

    /**
     * Starts an asynchronous connection and returns true as soon as the attempt is under way. The
     * result arrives through onConnectionStateChange. The identification sequence is reset first,
     * so a new link never continues an old one.
     */
    public boolean connect(final String address) {
        lastObjectId = 0;
        if (mBluetoothAdapter == null || address == null) {
            Logger.warn(TAG, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }

        // Previously connected device.  Try to reconnect.
        if (mBluetoothDeviceAddress != null && address.equals(mBluetoothDeviceAddress)
                && mBluetoothGatt != null) {
            Logger.debug(TAG, "Trying to use an existing mBluetoothGatt for connection.");
            // Reuses the existing GATT client for the same address instead of opening a second
            // one. The state becomes connecting, but no broadcast is sent until the stack reports.
            if (mBluetoothGatt.connect()) {
                mConnectionState = STATE_CONNECTING;
                return true;
            } else {
                return false;
            }
        }

        // The platform rejects an address that is not well formed by throwing, so the null check
        // only covers a null return.
        final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            Logger.warn(TAG, "Device not found.  Unable to connect.");
            return false;
        }
        // We want to directly connect to the device, so we are setting the autoConnect
        // parameter to false.
        mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
        Logger.debug(TAG,"Seems like Connected");
        Logger.debug(TAG,"Seems like Connected" + mBluetoothGatt.toString());
        Logger.debug(TAG, "Trying to create a new connection.");
        // Recorded only once a new client exists; the reuse path above and the bonding helpers
        // depend on it.
        mBluetoothDeviceAddress = address;
        // Set directly, without the lock used elsewhere, until the callback reports the real
        // state.
        mConnectionState = STATE_CONNECTING;
        return true;
    }

    /**
     * True only when the current connection has finished discovery and exposes the UART service;
     * before discovery the service lookup finds nothing. Every discovered service UUID is logged
     * along the way.
     */
    public boolean isCustomServiceAvailable() {
        if (null == mBluetoothGatt) {
            Logger.warn(TAG, "2-Custom BLE Service not found 2");
            return false;
        }

        BluetoothGattService mCustomService = mBluetoothGatt.getService(UART_SERVICE);
        Logger.warn("SERVICES", String.valueOf(mBluetoothGatt.getServices()));
        for (BluetoothGattService gattService : mBluetoothGatt.getServices()) {
            Logger.warn("SERVICE", gattService.getUuid().toString());
        }
        if (null == mCustomService) {
            Logger.warn(TAG, "1- Custom BLE Service is null");
            return false;
        }
        return true;
    }

    /**
     * Asks the link to drop, with the disconnected broadcast coming later through the callback.
     * The GATT client is kept, so connect can reuse it for the same address until close is called.
     */
    public void disconnect() {
        Logger.debug(TAG, "<-- Disconnect from device connection -->");
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Logger.warn(TAG, "BluetoothAdapter not initialized");
            return;
        }
        mBluetoothGatt.disconnect();
        lastObjectId = 0;
    }

    /**
     * A failed initialize is only logged: the service still starts, and connect reports the
     * failure by returning false while the adapter is null.
     */
    @Override
    public void onCreate() {
        // Initialize bluetooth adapter.
        if (!initialize()) {
            Logger.info(TAG, "Service not initialized");
        }
    }
}
