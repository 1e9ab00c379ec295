/*
 * Shows connection progress while the app checks which product a connected device is. It hides the
 * bottom menu and registers with the hosting MainActivity for data callbacks, and it ignores every
 * callback except showPasswordDialog(). In that callback it reads the product code from
 * ModbusDataManager. On a match it marks the session as logged in and asks for system data; on a
 * mismatch it shows a failure message and finishes the activity half a second later.
 */
package com.brivotec.gasdetectapp.ui.MainScreen.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brivotec.gasdetectapp.R;
import com.brivotec.gasdetectapp.modbus.ModbusDataManager;
import com.brivotec.gasdetectapp.ui.MainScreen.MainActivity;
import com.brivotec.gasdetectapp.ui.base.BaseFragment;
import com.brivotec.gasdetectapp.ui.listeners.BleInteractionListener;
import com.brivotec.gasdetectapp.ui.listeners.BottomNavigationMenuListener;
import com.brivotec.gasdetectapp.ui.listeners.FragmentDataListener;
import com.brivotec.gasdetectapp.utility.AppController;
import com.brivotec.gasdetectapp.utility.Logger;

public class ConnectTaorminaFragment extends BaseFragment implements FragmentDataListener {

    private static final String TAG = "ConnectTaorminaFragment";

    /**
     * Stays null until onCreateView binds it, so updateConnectionStatus() checks it before use.
     */
    @BindView(R.id.connection_status) TextView tvConnectionStatus;

    private BottomNavigationMenuListener mBottomNavigationMenuListener;
    private BleInteractionListener mBleInteractionListener;

    public static ConnectTaorminaFragment newInstance() {
        return new ConnectTaorminaFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_connect_taormina, container, false);
        ButterKnife.bind(this, view);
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

    /**
     * These FragmentDataListener callbacks are left empty: only the product check in
     * showPasswordDialog() matters on this screen.
     */
    @Override
    public void updateView() {
        // Do nothing
    }

    @Override
    public void errorWhileWrite() {
        // Do nothing
    }

    @Override
    public void calibrationData() {
        // Do nothing
    }

    /**
     * The casts run in order. If the context is not a BottomNavigationMenuListener, the BLE
     * listener is never assigned and the fragment never registers with MainActivity.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mBottomNavigationMenuListener = (BottomNavigationMenuListener) context;
            mBleInteractionListener = (BleInteractionListener) context;
            ((MainActivity) getActivity()).registerDataUpdateListener(this);
        } catch (ClassCastException e) {
            Logger.error(TAG, e.getLocalizedMessage());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listeners are dropped here so that later callbacks find them null and skip.
        mBottomNavigationMenuListener = null;
        mBleInteractionListener = null;
        ((MainActivity) getActivity()).unregisterDataUpdateListener(this);
    }

    @Override
    public void showPasswordDialog() {
        // A null product code becomes "", and an empty code skips both branches, so nothing
        // happens.
        String deviceName = (ModbusDataManager.getInstance().getProductCode() != null) ?
                ModbusDataManager.getInstance().getProductCode() : "";
        if (!deviceName.isEmpty()) {
            String deviceName450 = AppController.getInstance().getStringRef().getString(R.string.brivotec_450);
            String deviceName450Alt = AppController.getInstance().getStringRef().getString(R.string.brivotec_450_alt);
            // Hyphens and spaces are removed before a case-insensitive compare. For example,
            // "ab-12 C" becomes "ab12C" and matches a resource "AB12C".
            deviceName = deviceName.replace("-", "").replace(" ", "");
            // Both accepted names set the same flag and connect in the same way.
            if (deviceName.equalsIgnoreCase(deviceName450)) {
                ModbusDataManager.getInstance().setMgs450(true);
                connectToDevice();
            } else if (deviceName.equalsIgnoreCase(deviceName450Alt)) {
                ModbusDataManager.getInstance().setMgs450(true);
                connectToDevice();
            } else {
                Logger.error(TAG, "Device name is : " + deviceName);
                // The failure text is set and shown for 500 ms before finish(). Any exception here
                // is ignored.
                try {
                    updateConnectionStatus(AppController.getInstance().getStringRef().getString(R.string.ble_msg_failed));
                    final Activity activity = getActivity();
                    // The Handler posts to the current thread's Looper. The activity is captured
                    // before the delay because getActivity() returns null once the fragment is
                    // detached.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            activity.finish();
                        }
                    }, 500);
                } catch (Exception e) {
                    // Ignore
                }
            }
        }
    }

    /**
     * The order of steps matters: show the success text, mark the session logged in, then ask the
     * host for system data.
     */
    private void connectToDevice() {
        try {
            updateConnectionStatus(AppController.getInstance().getStringRef().getString(R.string.ble_msg_success));
            ModbusDataManager.getInstance().setLoggedIn(true);
            if (null != mBleInteractionListener) {
                mBleInteractionListener.getSystemData();
            }
        } catch (Exception e) {
            // Ignore
        }
    }

    @Override
    public void updateConnectionStatus(String text) {
        // The view is null before onCreateView and a null text is skipped, so both calls are
        // no-ops.
        if (null != tvConnectionStatus && null != text) {
            try {
                tvConnectionStatus.setText(text);
            } catch (Exception e) {
                // Ignore
            }
        }
    }
}
