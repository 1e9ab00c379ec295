/*
 * STAND-IN for the detector's side of pairing: when the app asks to bond, the bond state goes
 * BONDING then BONDED with the ACTION_BOND_STATE_CHANGED broadcasts Android sends. Registered for
 * every Robolectric run in robolectric.properties.
 */
package com.brivotec.gasdetectapp.detector;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothDevice;

@Implements(BluetoothDevice.class)
public class PairingBluetoothDeviceShadow extends ShadowBluetoothDevice {

    @RealObject
    private BluetoothDevice mDevice;

    @Implementation
    @Override
    protected boolean createBond() {
        setBondState(BluetoothDevice.BOND_BONDING);
        broadcast(BluetoothDevice.BOND_BONDING, BluetoothDevice.BOND_NONE);
        setBondState(BluetoothDevice.BOND_BONDED);
        broadcast(BluetoothDevice.BOND_BONDED, BluetoothDevice.BOND_BONDING);
        return true;
    }

    private void broadcast(int state, int previous) {
        Intent intent = new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        intent.putExtra(BluetoothDevice.EXTRA_DEVICE, mDevice);
        intent.putExtra(BluetoothDevice.EXTRA_BOND_STATE, state);
        intent.putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, previous);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
    }
}
