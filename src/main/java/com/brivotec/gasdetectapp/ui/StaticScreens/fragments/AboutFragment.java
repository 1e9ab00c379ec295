/*
 * Shows the about screen. onCreateView inflates the layout and binds its views, onViewCreated
 * fills in the upper-cased title and a version line, and the back button asks the host activity to
 * go back.
 */
package com.brivotec.gasdetectapp.ui.StaticScreens.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.brivotec.gasdetectapp.R;
import com.brivotec.gasdetectapp.ui.base.BaseFragment;
import com.brivotec.gasdetectapp.utility.AppController;
import com.brivotec.gasdetectapp.utility.Logger;
import com.brivotec.gasdetectapp.utility.Utils;

public class AboutFragment extends BaseFragment {

    private static final String TAG = "AboutFragment";

    @BindView(R.id.title_text)
    TextView mTitleText;
    @BindView(R.id.app_version)
    TextView mAppVersion;
    @BindView(R.id.back_button_layout)
    RelativeLayout mBackButtonLayout;

    /**
     * Takes no arguments, so the fragment carries no state from its caller.
     */
    public static AboutFragment newInstance() {
        AboutFragment fragment = new AboutFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        // Binding here, before onViewCreated, is what makes the TextViews usable there.
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Any failure while filling the texts is swallowed, leaving the layout's own text in
        // place.
        try {
            mTitleText.setText(AppController.getInstance().getStringRef().getString(R.string.nav_about).toUpperCase());
            // The app_version string resource is used as a format pattern, and the value from
            // Utils.getAppVersion fills its placeholder.
            String app_version = String.format(AppController.getInstance().getStringRef().getString(R.string.app_version), Utils.getAppVersion(getActivity()));
            mAppVersion.setText(app_version);
        } catch (Exception e) {

        }
    }

    @OnClick(R.id.back_button_layout)
    void goBack() {
        try {
            // getActivity is null once the fragment is detached; the resulting exception is caught
            // and logged instead of crashing.
            getActivity().onBackPressed();
        } catch (Exception e) {
            Logger.error(TAG, e.getLocalizedMessage());
        }
    }
}
