/*
 * Collects a subject and message from the user and hands them to an e-mail app, addressed to the
 * help address from resources. onCreateView inflates and binds the layout and loads that address
 * into SUPPORT_EMAIL. A submit click hides the keyboard and validates both fields; only if both
 * are non-blank does it build a send Intent and show a chooser. The back button also hides the
 * keyboard before asking the host activity to go back.
 */
package com.brivotec.gasdetectapp.ui.StaticScreens.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.brivotec.gasdetectapp.R;
import com.brivotec.gasdetectapp.ui.base.BaseFragment;
import com.brivotec.gasdetectapp.utility.AppController;
import com.brivotec.gasdetectapp.utility.Logger;

public class FeedbackFragment extends BaseFragment {

    private static final String TAG = "FeedbackFragment";

    @BindView(R.id.title_text)
    TextView mTitleText;
    @BindView(R.id.back_button_layout)
    RelativeLayout mBackButtonLayout;
    @BindView(R.id.bSubmit)
    Button mSubmit;

    @BindView(R.id.subject)
    EditText subject;
    @BindView(R.id.content)
    EditText content;

    /**
     * Static, so every instance shares it; each view creation overwrites it from
     * R.string.help_email, and that value is the one used when sending.
     */
    private static String SUPPORT_EMAIL = "help@support.example";

    public static FeedbackFragment newInstance() {
        FeedbackFragment fragment = new FeedbackFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_feedback, container, false);
        ButterKnife.bind(this, view);

        // Runs when the view is created, before its submit button can be clicked, so openMailApp
        // reads the resource value rather than the initial one.
        SUPPORT_EMAIL = AppController.getInstance().getStringRef().getString(R.string.help_email);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        try {
            mTitleText.setText(AppController.getInstance().getStringRef().getString(R.string.nav_feedback).toUpperCase());
        } catch (Exception e) {

        }
    }

    /**
     * Hides the soft keyboard for whichever view in the host activity has focus and does nothing
     * if none does. Errors, such as from a detached fragment, are only logged.
     */
    private void dismisKeyboard() {
        try {
            View view = getActivity().getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception e) {
            Logger.error(TAG, e.getLocalizedMessage());
        }
    }

    @OnClick(R.id.back_button_layout)
    void goBack() {
        try {
            // The keyboard is closed before leaving so it does not stay open over the previous
            // screen.
            dismisKeyboard();
            getActivity().onBackPressed();
        } catch (Exception e) {
            Logger.error(TAG, e.getLocalizedMessage());
        }
    }

    /**
     * Subject is checked before content, and only the first blank one is flagged and focused. For
     * example, a subject of only spaces trims to empty, gets the invalid_email_subject error and
     * focus, and content is not checked.
     */
    private boolean validatedAllFields() {
        if (subject.getText().toString().trim().equals("")) {
            try {
                subject.setError(AppController.getInstance().getStringRef().getString(R.string.invalid_email_subject));
            } catch (Exception e) {

            }
            subject.requestFocus();
            return false;
        } else if (content.getText().toString().trim().equals("")) {
            try {
                content.setError(AppController.getInstance().getStringRef().getString(R.string.invalid_email_body));
            } catch (Exception e) {

            }
            content.requestFocus();
            return false;
        }

        return true;
    }

    @OnClick(R.id.bSubmit)
    void openMailApp() {
        dismisKeyboard();
        if (validatedAllFields()) {
            String eMail = null;
            try {
                // Address, subject and body are trimmed copies. Each extraction failure falls back
                // to null or an empty string instead of aborting the send.
                eMail = SUPPORT_EMAIL.toString().trim();
            } catch (Exception e) {

            }
            String sub = "";
            try {
                sub = subject.getText().toString().trim();
            } catch (Exception e) {

            }
            String body = "";
            try {
                body = content.getText().toString().trim();
            } catch (Exception e) {

            }
            try {
                // The send Intent uses a text/html type, carries the recipient as a one-element
                // array under EXTRA_EMAIL, and puts subject and body in their own extras.
                Intent i = new Intent(Intent.ACTION_SEND);

                // On Android N and later the Intent also gets NEW_TASK and CLEAR_TOP flags and a
                // read-URI grant; the extras are the same on both branches.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.setType("text/html");
                    i.putExtra(Intent.EXTRA_EMAIL, new String[]{eMail});
                    i.putExtra(Intent.EXTRA_SUBJECT, sub);
                    i.putExtra(Intent.EXTRA_TEXT, body);
                    i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    i.setType("text/html");
                    i.putExtra(Intent.EXTRA_EMAIL, new String[]{eMail});
                    i.putExtra(Intent.EXTRA_SUBJECT, sub);
                    i.putExtra(Intent.EXTRA_TEXT, body);
                }

                // Any exception from building or starting the chooser is reported with the
                // email_sending_failed toast.
                startActivity(Intent.createChooser(i, AppController.getInstance().getStringRef().getString(R.string.select_email_client)));
            } catch (Exception e) {
                showToast(AppController.getInstance().getStringRef().getString(R.string.email_sending_failed), 0);
            }
        }
    }
}
