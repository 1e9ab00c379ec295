/*
 * Shows scanned Bluetooth devices as a RecyclerView list and reports the name and address of a
 * tapped device to a BleSelectedListener. The adapter keeps the caller's list by reference, so
 * addDevice and clear change the same list the caller holds. After changing it, the caller must
 * tell the adapter, and notifyNewDeviceAdded exists for that.
 */
package com.brivotec.gasdetectapp.ui.adapters;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivotec.gasdetectapp.R;
import com.brivotec.gasdetectapp.ui.listeners.BleSelectedListener;
import com.brivotec.gasdetectapp.ui.listeners.ClickListener;
import com.brivotec.gasdetectapp.ui.viewholders.BleDeviceViewHolder;
import com.brivotec.gasdetectapp.utility.Logger;

import java.util.List;

public class BleDeviceListAdapter extends RecyclerView.Adapter<BleDeviceViewHolder> {

    private List<BluetoothDevice> mDeviceList;
    private Context mContext;
    private BleSelectedListener mListener;
    private static final String TAG = BleDeviceListAdapter.class.getSimpleName();

    /**
     * The list is stored as given, not copied. getItemCount tolerates null, but addDevice,
     * getDevice and clear expect a non-null list.
     */
    public BleDeviceListAdapter(Context context, List<BluetoothDevice> items, BleSelectedListener listener) {
        mContext = context;
        mDeviceList = items;
        mListener = listener;
    }

    @Override
    public BleDeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listitem_ble_device, parent, false);
        return new BleDeviceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BleDeviceViewHolder holder, int position) {
        final BluetoothDevice bluetoothDevice = mDeviceList.get(position);
        holder.bind(bluetoothDevice);
        // A fresh listener is set on every bind because holders are reused for other positions.
        // The closure captures this position's device, so a tap reports the device the row now
        // shows, and does nothing while no listener was supplied.
        holder.setListener(new ClickListener() {
            @Override
            public void OnClick() {
                if (mListener != null) {
                    mListener.OnSelect(bluetoothDevice.getName(), bluetoothDevice.getAddress());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDeviceList == null ? 0 : mDeviceList.size();
    }

    public void addDevice(BluetoothDevice device) {
        // contains relies on BluetoothDevice.equals, which compares hardware addresses, so a
        // device reported again during a scan is not listed twice.
        if (!mDeviceList.contains(device))
            mDeviceList.add(device);
    }

    public BluetoothDevice getDevice(int position) {
        return mDeviceList.get(position);
    }

    public void clear() {
        mDeviceList.clear();
    }

    public void notifyNewDeviceAdded() {
        try {
            notifyItemInserted(getItemCount() - 1);
        } catch (Exception ex) {
            Logger.error(TAG, ex.getLocalizedMessage());
        }
    }
}
