/*
 * Shows one Bluetooth device in a list row. ButterKnife fills the view fields in the constructor,
 * bind writes the name and address with fallbacks, and a tap on the container reaches
 * notifyClicked, which forwards it to the ClickListener that was set.
 */
package com.brivotec.gasdetectapp.ui.viewholders;

import android.bluetooth.BluetoothDevice;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.brivotec.gasdetectapp.R;
import com.brivotec.gasdetectapp.ui.listeners.ClickListener;
import com.brivotec.gasdetectapp.utility.AppController;

public class BleDeviceViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.ble_name)
    TextView mTitleText;

    @BindView(R.id.ble_address)
    TextView mAddressText;

    @BindView(R.id.ble_list_item_container)
    LinearLayout mLayout;

    /**
     * There is one listener per holder, and ClickListener.OnClick receives no arguments, so the
     * listener itself must know which row it belongs to.
     */
    private ClickListener mListener;

    public BleDeviceViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    public ClickListener getListener() {
        return mListener;
    }

    public void setListener(ClickListener listener) {
        mListener = listener;
    }

    /**
     * A null name or address falls back to the unknown_device or na_string resource. Any
     * exception, a null device included, is swallowed; if it is thrown before the setText calls,
     * both views keep their old text.
     */
    public void bind(BluetoothDevice data) {
        try {
            String deviceName = (data.getName() != null) ?
                    data.getName() : AppController.getInstance().getStringRef().getString(R.string.unknown_device);
            String deviceAddress = (data.getAddress() != null) ?
                    data.getAddress() : AppController.getInstance().getStringRef().getString(R.string.na_string);

            mTitleText.setText(deviceName);
            mAddressText.setText(deviceAddress);
        } catch (Exception e) {
            // Failures while reading the device are ignored
        }
    }

    @OnClick(R.id.ble_list_item_container)
    public void notifyClicked() {
        // Taps that arrive before setListener, or after a null listener is set, are dropped.
        if (mListener != null) {
            mListener.OnClick();
        }
    }

}
