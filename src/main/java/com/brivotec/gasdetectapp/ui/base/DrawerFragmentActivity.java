/*
 * Hosts the main screen: a side navigation drawer that opens other activities, and a bottom
 * navigation bar that swaps fragments into the R.id.main container. onCreate binds views, wires
 * both menus and then checks the write-storage permission. Once that permission is granted, either
 * at once or through onRequestPermissionsResult, a background task checks the EULA file. Fragments
 * reach the activity through the listener callbacks to open the drawer, show or hide the bottom
 * bar, and mark or select a tab. A back press closes the drawer first, then pops the fragment back
 * stack, and only then asks before exiting.
 */
package com.brivotec.gasdetectapp.ui.base;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brivotec.gasdetectapp.R;
import com.brivotec.gasdetectapp.modbus.ModbusDataManager;
import com.brivotec.gasdetectapp.ui.MainScreen.fragments.ConfigureFragment;
import com.brivotec.gasdetectapp.ui.MainScreen.fragments.HomeFragment;
import com.brivotec.gasdetectapp.ui.MainScreen.fragments.LogsFragment;
import com.brivotec.gasdetectapp.ui.MainScreen.fragments.TestFragment;
import com.brivotec.gasdetectapp.ui.SettingsScreen.SettingsActivity;
import com.brivotec.gasdetectapp.ui.StaticScreens.StaticActivity;
import com.brivotec.gasdetectapp.ui.listeners.BottomNavigationMenuListener;
import com.brivotec.gasdetectapp.ui.listeners.MenuBarClickListener;
import com.brivotec.gasdetectapp.utility.AppController;
import com.brivotec.gasdetectapp.utility.BottomNavigationViewHelper;
import com.brivotec.gasdetectapp.utility.FileReaderWriter;
import com.brivotec.gasdetectapp.utility.Logger;

public class DrawerFragmentActivity extends BaseFragmentActivity implements MenuBarClickListener, BottomNavigationMenuListener {

    private static final String TAG = DrawerFragmentActivity.class.getSimpleName();
    @BindView(R.id.nav_view)
    NavigationView mNavigationView;
    @BindView(R.id.drawer_layout)
    DrawerLayout mDrawer;

    //Bottom menu of the screen
    @BindView(R.id.navigation)
    BottomNavigationView mBottomNavigationView;

    /**
     * Every bottom-tab fragment is placed under this one tag, so the current tab is always found
     * as "home" whichever tab it is.
     */
    private static final String TAG_HOME = "home";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_drawer);
        // Binding must come before the setup calls below, because they use the drawer and bar
        // fields that ButterKnife fills in.
        ButterKnife.bind(this);

        setUpNavigationView();

        setUpBottomNavigationView();

        initializeSetup();
    }

    /**
     * Requests the storage permission if it is missing, otherwise starts the background setup
     */
    private void initializeSetup() {
        // If the permission is missing, the answer arrives later in onRequestPermissionsResult
        // with REQUEST_WRITE_STORAGE, and that method starts the same task; nothing here waits for
        // it.
        int permissionCheck = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        boolean hasPermission = (permissionCheck == PackageManager.PERMISSION_GRANTED);

        if (!hasPermission) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_STORAGE);
        } else {
            // start task to load the data in the background
            startExternalTaskToLoad();
        }
    }

    /**
     * Starts the background task that checks the EULA file
     */
    private void startExternalTaskToLoad() {
        // A new AsyncTask instance is created on each call because an AsyncTask can be executed
        // only once; execute runs doInBackground off the UI thread.
        InitializeSetup task = new InitializeSetup();
        task.execute();
    }

    private void setUpBottomNavigationView() {
        BottomNavigationViewHelper.disableShiftMode(mBottomNavigationView);
        mBottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // fragment stays null for an unknown item id, and the method then returns false so
                // the bar does not mark that item as selected.
                BaseFragment fragment = null;
                switch (item.getItemId()) {
                    case R.id.action_home:
                        fragment = HomeFragment.newInstance();
                        break;
                    case R.id.action_configure:
                        // A result of 0 means the parameters are locked. The unlock dialog is
                        // requested, but control still falls through, so the Configure fragment is
                        // shown either way.
                        if (ModbusDataManager.getInstance().isParametersUnlocked() == 0) {
                            //Parameters are locked
                            showUnlockDialog();
                        }
                        fragment = ConfigureFragment.newInstance();
                        break;
                    case R.id.action_test:
                        if (ModbusDataManager.getInstance().isParametersUnlocked() == 0) {
                            //Parameters are locked
                            showUnlockDialog();
                        }
                        fragment = TestFragment.newInstance();
                        break;
                    case R.id.action_view_logs:
                        fragment = LogsFragment.newInstance(false);
                        break;
                }

                if (fragment != null) {
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    // replace keeps exactly one tab fragment in R.id.main. The transaction is not
                    // added to the back stack, so a tab switch is not undone by the back button.
                    transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                    transaction.replace(R.id.main, fragment, TAG_HOME);
                    // commitAllowingStateLoss lets the switch go through even after the activity
                    // state is saved, where commit would throw IllegalStateException; this change
                    // may then be lost if the activity is restored.
                    transaction.commitAllowingStateLoss();
                } else {
                    return false;
                }
                return true;
            }
        });
    }

    public void showUnlockDialog() {

    }

    private void setUpNavigationView() {
        mNavigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                int id = item.getItemId();

                switch (id) {
                    case R.id.nav_settings:
                        startActivity(new Intent(DrawerFragmentActivity.this, SettingsActivity.class));
                        break;
                    case R.id.nav_view_logs:
                        // StaticActivity serves this item, about and feedback, which are told apart
                        // only by the integer SCREEN_ID extra: 4 here, 3 for about, 5 for feedback.
                        Intent intent = new Intent(DrawerFragmentActivity.this, StaticActivity.class);
                        intent.putExtra(StaticActivity.EXTRAS_SCREEN_ID, 4);
                        startActivity(intent);
                        break;
                    case R.id.nav_about:
                        Intent intent1 = new Intent(DrawerFragmentActivity.this, StaticActivity.class);
                        intent1.putExtra(StaticActivity.EXTRAS_SCREEN_ID, 3);
                        startActivity(intent1);
                        break;
                    case R.id.nav_feedback:
                        startActivity(new Intent(DrawerFragmentActivity.this, StaticActivity.class).putExtra(StaticActivity.EXTRAS_SCREEN_ID, 5));
                        break;
                    case R.id.nav_licenses:
                        try {
                            // Runs the permission check again before opening the file, which
                            // either asks for storage access or starts the EULA task. Any
                            // exception is logged and shown to the user as a short toast.
                            initializeSetup();
                            FileReaderWriter.openEULAFile(DrawerFragmentActivity.this);
                        } catch (Exception ex) {
                            Logger.error(TAG, ex.getLocalizedMessage());
                            Toast.makeText(DrawerFragmentActivity.this, AppController.getInstance().getStringRef().getString(R.string.file_failed_open), Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
                // Close the navigation drawer when an item is selected.
                mDrawer.closeDrawers();
                // Returning false keeps the drawer from showing the tapped item as selected.
                return false;
            }
        });
    }

    /**
     * true opens the drawer. false closes it only if the start-side drawer is open, so an already
     * closed drawer is left alone. Exceptions are logged and swallowed.
     */
    public void openDrawer(boolean openDrawer) {
        try {
            if (openDrawer) {
                mDrawer.openDrawer(mNavigationView);
            } else {
                if (mDrawer.isDrawerOpen(Gravity.START)) {
                    // Close the navigation drawer if it is open
                    mDrawer.closeDrawers();
                }
            }
        } catch (Exception ex) {
            Logger.error(TAG, ex.getLocalizedMessage());
        }
    }

    /**
     * An open drawer is closed first. Otherwise the fragment back stack is popped, and the exit
     * prompt appears only when the stack is empty. Tab switches are never put on the back stack,
     * so only transactions added to it explicitly are popped here.
     */
    @Override
    public void onBackPressed() {
        try {
            if (mDrawer.isDrawerOpen(Gravity.START)) {
                // Close the navigation drawer if it is open
                mDrawer.closeDrawers();
            } else {
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getSupportFragmentManager().popBackStack();
                } else {
                    confirmAppExit();
                }
            }

        } catch (Exception ex) {
            Logger.error(TAG, ex.getLocalizedMessage());
        }
    }

    /**
     * Request code shared by requestPermissions and onRequestPermissionsResult to recognise this
     * activity's storage request.
     */
    private static final int REQUEST_WRITE_STORAGE = 1;

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_WRITE_STORAGE) {
            // grantResults can be empty when the request is interrupted, hence the length check.
            // Only the first entry is read because one permission was requested. A denial leaves
            // the EULA task unstarted and shows a long toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startExternalTaskToLoad();
            } else {
                Toast.makeText(this, AppController.getInstance().getStringRef().getString(R.string.permission_issue), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Checks the EULA file in a background thread
     */
    private class InitializeSetup extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Runs on a worker thread so the file check does not block the UI. It returns null
            // because the task produces no result.
            FileReaderWriter.checkEULAFile(getApplicationContext());
            return null;
        }
    }

    /**
     * This function confirms the user wants to exit
     */
    private void confirmAppExit() {
        try {
            //Prompt user for the confirmation
            AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
            mBuilder.setTitle(AppController.getInstance().getStringRef().getString(R.string.exit_app));
            mBuilder.setMessage(AppController.getInstance().getStringRef().getString(R.string.exit_app_message));
            mBuilder.setPositiveButton(AppController.getInstance().getStringRef().getString(R.string.yes_string), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Calls the superclass onBackPressed directly, skipping this class's override,
                    // so the default back handling runs instead of this dialog opening again.
                    DrawerFragmentActivity.super.onBackPressed();
                }
            });
            // No only dismisses the dialog and leaves the activity as it is.
            mBuilder.setNegativeButton(AppController.getInstance().getStringRef().getString(R.string.no_string), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            AlertDialog mAlertDialog = mBuilder.create();
            mAlertDialog.show();
        } catch (Exception ex) {
            Logger.error(TAG, ex.getLocalizedMessage());
        }
    }

    @Override
    public void show(boolean display) {
        try {
            if (mBottomNavigationView != null) {
                mBottomNavigationView.setVisibility(display ? View.VISIBLE : View.GONE);
            }
        } catch (Exception ex) {
            Logger.error(TAG, ex.getLocalizedMessage());
        }
    }

    @Override
    public void selected(int itemId) {
        // Only marks the item as checked. Unlike display, it does not fire the selection listener,
        // so the fragment in R.id.main stays. Ids not in the menu are ignored.
        try {
            if (mBottomNavigationView != null) {
                Menu mMenu = mBottomNavigationView.getMenu();
                if (mMenu != null && mMenu.findItem(itemId) != null)
                    mMenu.findItem(itemId).setChecked(true);
            }
        } catch (Exception ex) {
            Logger.error(TAG, ex.getLocalizedMessage());
        }
    }

    /**
     * setSelectedItemId goes through the bar's selection listener, so this both checks the tab and
     * replaces the fragment as if the user had tapped it. Ids not in the menu are ignored.
     */
    public void display(int itemId) {
        try {

            if (mBottomNavigationView != null) {
                Menu mMenu = mBottomNavigationView.getMenu();
                if (mMenu != null && mMenu.findItem(itemId) != null) {
                    mBottomNavigationView.setSelectedItemId(itemId);
                }
            }
        } catch (Exception ex) {
            Logger.error(TAG, ex.getLocalizedMessage());
        }
    }

    @Override
    public void OnMenuClick() {
        openDrawer(true);
    }

    public void toast(String message) {
        // Uses the application context, so the toast does not depend on this activity's window.
        try {
            if (getApplicationContext() != null)
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        } catch (Exception ex) {
            Logger.error(TAG, ex.getLocalizedMessage());
        }
    }

    /**
     * Shows a one-button information dialog with the given title and message; OK only dismisses
     * it.
     */
    public void dialog(String title, String message) {
        try {
            AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
            mBuilder.setTitle(title);
            mBuilder.setMessage(message);
            mBuilder.setPositiveButton(AppController.getInstance().getStringRef().getString(R.string.ok_string), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            AlertDialog mAlertDialog = mBuilder.create();
            mAlertDialog.show();
        } catch (Exception ex) {
            Logger.error(TAG, ex.getLocalizedMessage());
        }
    }

}
