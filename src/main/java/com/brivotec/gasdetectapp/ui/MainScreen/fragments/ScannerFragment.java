/*
 * Shows a live camera barcode scanner inside the cameraPreview container, asks for the camera
 * permission first, and hands a decoded text of exactly seven lines to AppController before
 * closing itself. onCreateView builds the ZXingScannerView. onResume either runs the permission
 * flow in checkPermission or, after a trip to the system settings screen, only rechecks the grant.
 * Every path that ends with the permission granted goes through proceedAfterPermission, which
 * registers this fragment as the result handler and starts the camera, so handleResult is called
 * for each decode. onPause and onDestroy stop the preview and the camera, and almost every step
 * catches and logs exceptions instead of letting them escape.
 */
package com.brivotec.gasdetectapp.ui.MainScreen.fragments;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.brivotec.gasdetectapp.R;
import com.brivotec.gasdetectapp.ui.base.BaseFragment;
import com.brivotec.gasdetectapp.utility.AppController;
import com.brivotec.gasdetectapp.utility.Logger;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.ArrayList;
import java.util.List;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class ScannerFragment extends BaseFragment implements ZXingScannerView.ResultHandler {

    private static final String TAG = "ScannerFragment";

    @BindView(R.id.cancelPreview)
    ImageView mCancelImagePreview;
    @BindView(R.id.cameraPreview)
    ViewGroup mCameraPreview;

    private ZXingScannerView mScannerView;

    /**
     * Request codes that tie the permission dialog to onRequestPermissionsResult and the settings
     * screen to onActivityResult.
     */
    private static final int CAMERA_PERMISSION_CONSTANT = 100;
    private static final int REQUEST_PERMISSION_SETTING = 101;

    /**
     * Set to true once the user is sent to the app settings screen and never cleared here. From
     * then on each onResume only starts the camera if the permission is granted, and never prompts
     * again.
     */
    private boolean sentToSettings = false;

    public ScannerFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scanner, container, false);
        ButterKnife.bind(this, view);
        // If the constructor throws, mScannerView stays null; the later calls on it then throw and
        // are caught and logged by their own try blocks.
        try {
            mScannerView = new ZXingScannerView(getActivity().getApplicationContext());
            mCameraPreview.addView(mScannerView);
        } catch (Exception e) {
            Logger.error(TAG, e.getLocalizedMessage());
        }
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            if (sentToSettings) {
                // Coming back from settings: the camera starts only if the user granted the
                // permission there, otherwise the scanner stays idle.
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    proceedAfterPermission();
                }
            } else {
                checkPermission();
            }
        } catch (Exception e) {
            Logger.error(TAG, e.getLocalizedMessage());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // The preview is stopped before the camera is released, so the next onResume can start
            // it again through the permission flow.
            mScannerView.stopCameraPreview();
            mScannerView.stopCamera();
        } catch (Exception e) {
            Logger.error(TAG, e.getLocalizedMessage());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            mScannerView.stopCameraPreview();
            mScannerView.stopCamera();
        } catch (Exception e) {
            Logger.error(TAG, e.getLocalizedMessage());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for any other request code are ignored here.
        if (requestCode == CAMERA_PERMISSION_CONSTANT) {
            try {
                // An empty grantResults array, which Android delivers when the request is
                // cancelled, is treated as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    proceedAfterPermission();

                } else {
                    // While the rationale flag is true the request is issued again at once, so
                    // each denial reopens the prompt. Once no rationale may be shown, only a toast
                    // appears.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA)) {
                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_CONSTANT);
                    } else {
                        showToast(AppController.getInstance().getStringRef().getString(R.string.permission_issue), Toast.LENGTH_LONG);
                    }
                }
            } catch (Exception e) {
                Logger.error(TAG, e.getLocalizedMessage());
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Return from the settings screen opened by checkPermission. The grant is read again
        // because the result code says nothing about the permission.
        if (requestCode == REQUEST_PERMISSION_SETTING) {
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                proceedAfterPermission();
            }
        }
    }

    @Override
    public void handleResult(Result rawResult) {
        try {
            // trim() removes leading and trailing whitespace, so a trailing newline does not add
            // an empty last line.
            String content = rawResult.getText().trim();
            Logger.debug(TAG, "Contents = " + content +
                    ", Format = " + rawResult.getBarcodeFormat().toString());

            // Collapses runs of two or more line feeds into one so blank lines are not counted,
            // e.g. "A\n\nB" becomes "A\nB" and splits into ["A","B"].
            content = content.replaceAll("\\n{2,}", "\n");
            // The \r\n alternative is tried first, so a Windows line ending counts as one
            // separator rather than two.
            String splitValue[] = content.split("\\r\\n|\\n|\\r|\\n\\r");

            Logger.debug("Scanner", "Total length" + splitValue.length);

            // Only a payload of exactly seven lines is passed to setCalGasDetails and closes the
            // scanner. Any other count resumes the preview so the user can scan again.
            if (splitValue != null && splitValue.length == 7) {
                AppController.getInstance().setCalGasDetails(splitValue);
                closeView();
            } else {
                // If you would like to resume scanning, call this method below:
                mScannerView.resumeCameraPreview(this);
            }
        } catch (Exception e) {
            Logger.error(TAG, e.getLocalizedMessage());
            // A failure while parsing still resumes the preview; otherwise the scanner would stay
            // paused after this decode.
            try {
                mScannerView.resumeCameraPreview(this);
            } catch (Exception ex) {
                Logger.error(TAG, ex.getLocalizedMessage());
            }
        }
    }

    @OnClick(R.id.cancelPreview)
    void closeView() {
        // Pops only when the back stack has an entry. With an empty stack, a tap or a successful
        // scan leaves the fragment on screen.
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        }
    }

    /**
     * Restricts the scanner view to the QR_CODE, DATA_MATRIX and CODABAR formats.
     */
    public void setupFormats() {
        List<BarcodeFormat> formats = new ArrayList<BarcodeFormat>();
        formats.add(BarcodeFormat.QR_CODE);
        formats.add(BarcodeFormat.QR_CODE);
        formats.add(BarcodeFormat.DATA_MATRIX);
        formats.add(BarcodeFormat.DATA_MATRIX);
        formats.add(BarcodeFormat.CODABAR);
        formats.add(BarcodeFormat.CODABAR);
        mScannerView.setFormats(formats);
        if (mScannerView != null) {
            mScannerView.setFormats(formats);
        }
    }

    void checkPermission() {
        try {
            // The prefs flag records that the permission was requested before. It separates a
            // first request from a permanent denial, because shouldShowRequestPermissionRationale
            // returns false in both cases.
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA)) {
                    // The user declined before, ask again
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_CONSTANT);

                } else if (AppController.getInstance().getPref().isCameraPermission()) {
                    // Asked before and no rationale may be shown, send the user to the app settings
                    sentToSettings = true;
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                    intent.setData(uri);
                    startActivityForResult(intent, REQUEST_PERMISSION_SETTING);
                } else {
                    //just request the permission
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_CONSTANT);
                }
                // Set after every branch here, so the next call without a rationale opens the
                // settings screen instead of a new prompt.
                AppController.getInstance().getPref().setKeyCameraPermission(true);

            } else {
                // You already have the permission, just go ahead.
                proceedAfterPermission();
            }
        } catch (Exception e) {
            Logger.error(TAG, e.getLocalizedMessage());
        }
    }

    private void proceedAfterPermission() {
        try {
            // The handler must be set before startCamera so that every decode reaches
            // handleResult.
            mScannerView.setResultHandler(this);
            mScannerView.startCamera();
        } catch (Exception e) {
            Logger.error(TAG, e.getLocalizedMessage());
        }
    }
}
