/*
 * Finds nearby BLE devices and lists them for the user to pick. Scanning starts in onResume once
 * fine location is granted, and stops in onPause; a stored flag makes the app ask for the
 * permission at most once, and each start clears the list first. Results arrive on mScanCallback,
 * which adds each new device to the adapter built over mDevices in onCreateView. The host activity
 * must implement BleSelectedListener, ConnectListener and BottomNavigationMenuListener; the three
 * references are taken in onAttach and dropped in onDetach.
 */
package com.brivotec.gasdetectapp.ui.ConnectionScreen.fragments;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.brivotec.gasdetectapp.R;
import com.brivotec.gasdetectapp.ui.adapters.BleDeviceListAdapter;
import com.brivotec.gasdetectapp.ui.base.BaseFragment;
import com.brivotec.gasdetectapp.ui.listeners.BleSelectedListener;
import com.brivotec.gasdetectapp.ui.listeners.BottomNavigationMenuListener;
import com.brivotec.gasdetectapp.ui.listeners.ConnectListener;
import com.brivotec.gasdetectapp.utility.AppController;
import com.brivotec.gasdetectapp.utility.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Launch screen content: scans for BLE devices while it is shown and lists each one; a tap on a
 * row hands its name and address to the host's BleSelectedListener.
 */
public class ConnectFragment extends BaseFragment {

    private static final String TAG = ConnectFragment.class.getSimpleName();
    /**
     * Request code matched in onRequestPermissionsResult; results for any other code are ignored
     * there.
     */
    private static final int LOCATION_PERMISSION_CONSTANT = 101;

    private BleSelectedListener mBleSelectedListener;
    private ConnectListener mConnectListener;
    private BottomNavigationMenuListener mBottomNavigationMenuListener;

    /**
     * The list the adapter is built on, also checked by the scan callback to skip devices already
     * shown.
     */
    private final List<BluetoothDevice> mDevices = new ArrayList<>();
    private BleDeviceListAdapter mAdapter;
    private BluetoothLeScanner mScanner;

    /**
     * onScanResult fires for every advertisement received, so one device is reported many times
     * while the scan runs.
     */
    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // mAdapter is null until onCreateView runs; the contains check uses BluetoothDevice
            // equality, which compares addresses, so each device gets one row.
            if (mAdapter != null && result != null && result.getDevice() != null && !mDevices.contains(result.getDevice())) {
                mAdapter.addDevice(result.getDevice());
                mAdapter.notifyNewDeviceAdded();
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            Logger.error(TAG, "BLE scan failed : " + errorCode);
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The casts run in order, so if the host lacks one interface the ClassCastException
            // leaves that listener and the ones after it null; the null checks in onViewCreated
            // and startScan then skip them.
            mBleSelectedListener = (BleSelectedListener) context;
            mConnectListener = (ConnectListener) context;
            mBottomNavigationMenuListener = (BottomNavigationMenuListener) context;
        } catch (ClassCastException e) {
            Logger.error(TAG, e.getLocalizedMessage());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_connect, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.ble_device_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter receives whatever mBleSelectedListener holds now, which is null if the first
        // cast in onAttach failed.
        mAdapter = new BleDeviceListAdapter(getActivity(), mDevices, mBleSelectedListener);
        recyclerView.setAdapter(mAdapter);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Hide bottom menu
        if (null != mBottomNavigationMenuListener) {
            mBottomNavigationMenuListener.show(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The permission is checked on every resume, so a grant made in system settings takes
        // effect the next time the screen returns.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            startScan();
        } else if (AppController.getInstance().getPref().isLocationPermissionAvailable()) {
            // Asked before and refused: scanning is not possible
            showToast(AppController.getInstance().getStringRef().getString(R.string.permission_issue), Toast.LENGTH_LONG);
        } else {
            // The flag is stored before the request so that, if the user refuses, the next resume
            // shows the toast instead of asking again.
            AppController.getInstance().getPref().setKeyLocationPermission(true);
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_CONSTANT);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Scanning stops whenever the screen leaves the foreground; the next onResume starts a
        // fresh scan.
        stopScan();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the host references keeps the detached fragment from holding on to the
        // activity.
        mBleSelectedListener = null;
        mConnectListener = null;
        mBottomNavigationMenuListener = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == LOCATION_PERMISSION_CONSTANT) {
            // An empty grantResults, as on a cancelled request, counts as refused.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startScan();
            } else {
                showToast(AppController.getInstance().getStringRef().getString(R.string.permission_issue), Toast.LENGTH_LONG);
            }
        }
    }

    private void startScan() {
        try {
            BluetoothManager manager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothAdapter adapter = manager != null ? manager.getAdapter() : null;
            mScanner = adapter != null ? adapter.getBluetoothLeScanner() : null;
            // Null when there is no Bluetooth service or adapter, or when Bluetooth is off, since
            // getBluetoothLeScanner then returns null; in that case nothing is cleared or scanned.
            if (mScanner == null) {
                Logger.error(TAG, "Bluetooth LE scanner not available");
                return;
            }
            if (mConnectListener != null) {
                mConnectListener.OnConnectClick();
            }
            // Clearing first means the list shows only devices seen in this scan, not those left
            // from an earlier resume.
            mAdapter.clear();
            mAdapter.notifyDataSetChanged();
            mScanner.startScan(mScanCallback);
        } catch (Exception ex) {
            Logger.error(TAG, ex.getLocalizedMessage());
        }
    }

    private void stopScan() {
        try {
            if (mScanner != null) {
                mScanner.stopScan(mScanCallback);
                // Setting mScanner to null makes a repeated stop do nothing.
                mScanner = null;
            }
        } catch (Exception ex) {
            Logger.error(TAG, ex.getLocalizedMessage());
        }
    }
}
