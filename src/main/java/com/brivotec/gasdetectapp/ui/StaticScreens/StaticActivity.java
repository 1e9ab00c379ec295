/*
 * Hosts one of several single-fragment screens, chosen by an int passed in the launching Intent
 * under EXTRAS_SCREEN_ID. onCreate reads that id, and loadScreen posts a task that builds the
 * matching fragment and swaps it into the main container with a fade.
 */
package com.brivotec.gasdetectapp.ui.StaticScreens;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;

import com.brivotec.gasdetectapp.R;
import com.brivotec.gasdetectapp.ui.MainScreen.fragments.LogsFragment;
import com.brivotec.gasdetectapp.ui.StaticScreens.fragments.AboutFragment;
import com.brivotec.gasdetectapp.ui.StaticScreens.fragments.FeedbackFragment;
import com.brivotec.gasdetectapp.ui.base.BaseFragment;
import com.brivotec.gasdetectapp.ui.base.BaseFragmentActivity;

public class StaticActivity extends BaseFragmentActivity {
    private static final String TAG = "StaticActivity";
    public static final String EXTRAS_SCREEN_ID = "SCREEN_ID";
    /**
     * A missing extra yields 0, which falls through to the about screen.
     */
    int screen_id = 0;

    /**
     * Created with the activity on the main thread, so posted tasks run on that thread's looper.
     */
    Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_static);

        screen_id = getIntent().getIntExtra(EXTRAS_SCREEN_ID, 0);
        loadScreen(screen_id);
    }

    private void loadScreen(final int id) {
        // The transaction is posted rather than run inline, so it executes after onCreate returns
        // and the current message finishes.
        Runnable loadTask = new Runnable() {
            @Override
            public void run() {
                // 4 = logs, 5 = feedback, anything else = about
                BaseFragment fragment;
                switch (id) {
                    case 4:
                        fragment = LogsFragment.newInstance(true);
                        break;
                    case 5:
                        fragment = FeedbackFragment.newInstance();
                        break;
                    default:
                        fragment = AboutFragment.newInstance();
                        break;
                }

                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                // Replacing whatever is in R.id.main means a later post swaps the screen instead
                // of stacking fragments.
                ft.replace(R.id.main, fragment, "");
                // commitAllowingStateLoss lets the commit go through even after the activity state
                // has been saved, though the change is then missing from that saved state.
                ft.commitAllowingStateLoss();
            }
        };

        if (mHandler != null)
            mHandler.post(loadTask);
    }
}
