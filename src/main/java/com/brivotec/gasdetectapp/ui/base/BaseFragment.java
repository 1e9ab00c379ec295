/*
 * Support Fragment that the app's screens extend for shared behaviour.
 */
package com.brivotec.gasdetectapp.ui.base;

import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.brivotec.gasdetectapp.utility.Logger;

public class BaseFragment extends Fragment {

    private static final String TAG = BaseFragment.class.getSimpleName();

    /**
     * Shows a toast for the given Toast length; nothing happens once the fragment is detached.
     */
    public void showToast(String message, int duration) {
        try {
            if (getActivity() != null)
                Toast.makeText(getActivity().getApplicationContext(), message, duration).show();
        } catch (Exception ex) {
            Logger.error(TAG, ex.getLocalizedMessage());
        }
    }
}
