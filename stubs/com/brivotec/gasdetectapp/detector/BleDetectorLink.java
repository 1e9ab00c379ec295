/*
 * STAND-IN for the detector's Bluetooth LE radio, on Robolectric's Bluetooth shadows: it
 * advertises the detector for a scan, accepts the connection, offers the UART service with its
 * RX, TX and CCCD, and answers every frame the app writes to RX with a TX notification that
 * GasDetectorStandIn computes. Pairing is played by PairingBluetoothDeviceShadow.
 */
package com.brivotec.gasdetectapp.detector;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.brivotec.gasdetectapp.ble.TaorminaGattAttributes;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

public class BleDetectorLink {

    private static final String BATTERY_SERVICE = "0000180f-0000-1000-8000-00805f9b34fb";
    private final GasDetectorStandIn mDetector;
    private final BluetoothDevice mDevice;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final List<byte[]> mReceived = Collections.synchronizedList(new ArrayList<byte[]>());
    private BluetoothGatt mGatt;
    private BluetoothGattCallback mAppCallback;
    private BluetoothGattCharacteristic mTx;
    private boolean mUartOffered = true;

    private BleDetectorLink(GasDetectorStandIn detector, BluetoothDevice device) {
        mDetector = detector;
        mDevice = device;
    }

    /**
     * Switches the host's Bluetooth on and lets the detector advertise under the given address
     * (upper-case hex) and name.
     */
    public static BleDetectorLink advertise(Context context, GasDetectorStandIn detector, String address, String name) {
        // The host binds the app's own BluetoothLeService, as Android does
        System.setProperty("robolectric.bindRealServices", "true");
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(address);
        ShadowBluetoothDevice shadowDevice = shadowOf(device);
        shadowDevice.setName(name);
        final BleDetectorLink link = new BleDetectorLink(detector, device);
        shadowDevice.setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
            @Override
            public void onNewGattConnection(BluetoothGatt gatt) {
                link.attach(gatt);
            }
        });
        ScanResult advertisement = new ScanResult(device, null, -50, SystemClock.elapsedRealtimeNanos());
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(advertisement);
        // A scan already running hears the advertisement too
        for (ScanCallback scan : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, advertisement);
        }
        return link;
    }

    public BluetoothDevice getDevice() {
        return mDevice;
    }

    /** Every frame the app wrote, in order. */
    public List<byte[]> received() {
        synchronized (mReceived) {
            return new ArrayList<>(mReceived);
        }
    }

    /** Makes the device one that offers a battery service and no UART service, as other BLE devices do. */
    public BleDetectorLink withoutUartService() {
        mUartOffered = false;
        return this;
    }

    /** The detector drops the link, as when it goes out of range. */
    public void dropConnection() {
        shadowOf(mGatt).notifyDisconnection(mDevice.getAddress());
    }

    /** Sends a frame on TX as if the detector had sent it by itself. */
    public void notifyFrame(final byte[] frame) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mTx.setValue(frame);
                mAppCallback.onCharacteristicChanged(mGatt, mTx);
            }
        });
    }

    private void attach(final BluetoothGatt gatt) {
        mGatt = gatt;
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(TaorminaGattAttributes.UART_SERVICE),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic rx = new BluetoothGattCharacteristic(UUID.fromString(TaorminaGattAttributes.UART_RX_CHARACTERISTIC),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        mTx = new BluetoothGattCharacteristic(UUID.fromString(TaorminaGattAttributes.UART_TX_CHARACTERISTIC),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE,
                BluetoothGattCharacteristic.PERMISSION_READ);
        mTx.addDescriptor(new BluetoothGattDescriptor(UUID.fromString(TaorminaGattAttributes.UART_TX_CCCD_ID),
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(rx);
        service.addCharacteristic(mTx);

        ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
        shadowGatt.addDiscoverableService(mUartOffered ? service : new BluetoothGattService(UUID.fromString(BATTERY_SERVICE),
                BluetoothGattService.SERVICE_TYPE_PRIMARY));
        shadowGatt.allowCharacteristicNotification(mTx);
        mAppCallback = shadowGatt.getGattCallback();
        shadowGatt.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                mAppCallback.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                mAppCallback.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                mAppCallback.onDescriptorWrite(g, descriptor, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
                mAppCallback.onCharacteristicWrite(g, characteristic, status);
                byte[] frame = Arrays.copyOf(characteristic.getValue(), characteristic.getValue().length);
                mReceived.add(frame);
                byte[] answer = mDetector.handle(frame);
                if (answer != null) {
                    notifyFrame(answer);
                }
            }
        });
        // The detector accepts the connection once connectGatt has returned
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                shadowOf(gatt).notifyConnection(mDevice.getAddress());
            }
        });
    }
}
