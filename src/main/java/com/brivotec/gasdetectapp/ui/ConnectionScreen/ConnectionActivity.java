/*
 * Screen that shows the device connection fragment and, once a device is picked, starts the main
 * screen with that device's name and address. A Handler made in onCreate queues the fragment swap
 * on every onResume, and onDestroy clears whatever is still queued on it. Connect and disconnect
 * clicks are only logged.
 */
package com.brivotec.gasdetectapp.ui.ConnectionScreen;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.brivotec.gasdetectapp.R;
import com.brivotec.gasdetectapp.ui.ConnectionScreen.fragments.ConnectFragment;
import com.brivotec.gasdetectapp.ui.MainScreen.MainActivity;
import com.brivotec.gasdetectapp.ui.base.DrawerFragmentActivity;
import com.brivotec.gasdetectapp.ui.listeners.BleSelectedListener;
import com.brivotec.gasdetectapp.ui.listeners.ConnectListener;
import com.brivotec.gasdetectapp.utility.AppController;
import com.brivotec.gasdetectapp.utility.BLEUtils;
import com.brivotec.gasdetectapp.utility.Logger;

public class ConnectionActivity extends DrawerFragmentActivity implements BleSelectedListener, ConnectListener {

    private final static String TAG = "ConnectionActivity";
    private static final String TAG_HOME = "connect";

    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created on the main thread, so posted work runs on the main looper. It must exist before
        // onResume calls loadHomeFragment.
        mHandler = new Handler();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadHomeFragment();
        // Runs on every resume and logs, at error level, the float that
        // BLEUtils.byteArrayToFloat32 returns for a fixed four-byte input.
        test();
    }

    public void test(){
        //let's test the byte conversion
        byte[] data = new byte[]{(byte)0x01,(byte)0x00,(byte)0x00,(byte)0x00};
        double temp = BLEUtils.byteArrayToFloat32(data);
        Log.e(TAG, String.valueOf(temp));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            // Drops a still-pending fragment swap so it cannot run after the activity is gone.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    private void loadHomeFragment() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {

                ConnectFragment connectFragment = new ConnectFragment();

                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                transaction.replace(R.id.main, connectFragment, TAG_HOME);
                // Allowing state loss keeps the commit from throwing if it runs after the state
                // was saved. Because replace swaps out whatever sits in the container, each resume
                // puts in a new ConnectFragment.
                transaction.commitAllowingStateLoss();
            }
        };

        if (mHandler != null) {
            // Posting defers the swap to a later pass of the message loop instead of doing it
            // inside onResume.
            mHandler.post(runnable);
        }
    }

    /**
     * This is an interface to pass the device MAC address and name
     * between fragments
     *
     * @param name     Device name if found
     * @param address Device MAC address
     */
    @Override
    public void OnSelect(String name, String address) {
        // Only the address is required. A null name is logged as N/A but is still passed to
        // MainActivity as null.
        if (address != null) {
            Logger.debug(TAG, "BLE device " + (name != null ? name : "N/A") + " selected with address : " + address);

            //  call the main activity and do not forget to pass MAC address
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra(MainActivity.EXTRAS_DEVICE_NAME, name);
            intent.putExtra(MainActivity.EXTRAS_DEVICE_ADDRESS, address);
            startActivity(intent);

        } else {
            showToast(AppController.getInstance().getStringRef().getString(R.string.invalid_mac_address));
        }
    }

    @Override
    public void OnConnectClick() {
        Logger.debug(TAG, "Connect button clicked : Start searching for BLE devices");
    }

    @Override
    public void OnDisconnectClick() {
        Logger.debug(TAG, "Disconnect button clicked : disconnect from the BLE device");
    }

    public void showToast(String message) {
        super.toast(message);
    }
}
