/*
 * Shows stored calibration log files as a selectable list and lets the user open, email or delete
 * them. onCreateView binds the views and builds the adapter over two lists it shares with the
 * adapter: all parsed logs and the current selection. It then fills the list from file names
 * through updateLogList and asks for storage permission. A tap opens a log in a report dialog
 * unless selection mode is on; a long press starts selection mode, which the delete and mail
 * buttons act on. Permission answers, returning from the settings screen and confirmed deletions
 * each reload the list.
 */
package com.brivotec.gasdetectapp.ui.MainScreen.fragments;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.brivotec.gasdetectapp.R;
import com.brivotec.gasdetectapp.modbus.ModbusDataManager;
import com.brivotec.gasdetectapp.ui.adapters.LogDetailsListAdapter;
import com.brivotec.gasdetectapp.ui.base.BaseFragment;
import com.brivotec.gasdetectapp.ui.listeners.MenuBarClickListener;
import com.brivotec.gasdetectapp.ui.models.LogsList;
import com.brivotec.gasdetectapp.utility.AppController;
import com.brivotec.gasdetectapp.utility.FileReaderWriter;
import com.brivotec.gasdetectapp.utility.Logger;
import com.brivotec.gasdetectapp.utility.RecyclerItemClickListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class LogsFragment extends BaseFragment {

    /**
     * Bundle key under which newInstance stores the view-all flag and onCreate reads it back.
     */
    private static final String ARG_VIEW_ALL = "param1";
    private static final String TAG = "LogsFragment";
    /**
     * Request code for the runtime storage permission request; onRequestPermissionsResult reacts
     * only to this code.
     */
    private static final int STORAGE_PERMISSION_CONSTANT = 100;
    /**
     * Request code for the app settings screen; onActivityResult reloads the list only when this
     * code comes back.
     */
    private static final int REQUEST_PERMISSION_SETTING = 101;

    /**
     * Set from this instance's own argument; a LogsFragment created without arguments lists only
     * the connected detector's records.
     */
    private boolean viewAll;

    @BindView(R.id.menu_icon)
    ImageView mMenuIcon;

    @BindView(R.id.logs_list)
    RecyclerView mRecyclerView;

    @BindView(R.id.clear_logs)
    Button mClearButton;

    @BindView(R.id.back_button_layout)
    RelativeLayout mBackButtonLayout;

    @BindView(R.id.title_text)
    TextView mTitleView;

    @BindView(R.id.mail_icon)
    ImageView mMailIcon;

    /**
     * Every log parsed from the logs folder, newest first; the adapter holds this same list
     * object, so updateLogList clears and refills it in place before notifying.
     */
    private List<LogsList> mLogDetails;
    /**
     * Logs picked in selection mode; a non-empty selection turns the clear button into
     * delete-selected, and it is what sendMail emails.
     */
    private List<LogsList> mSelectedLogDetails;

    private LogDetailsListAdapter mAdapter;
    private MenuBarClickListener mMenuBarClickListener;
    /**
     * True once a long press starts selection mode; taps then toggle items instead of opening
     * them, and it drops back to false when the selection empties.
     */
    boolean isMultiSelect = false;
    /**
     * Set when checkPermission sends the user to app settings; a rebuilt view then loads the list
     * only if read permission is already granted, instead of asking again.
     */
    private boolean sentToSettings = false;

    /**
     * Formats a log's millisecond timestamp for display: 24-hour time without a leading zero on
     * the hour, then month abbreviation, day and year.
     */
    private SimpleDateFormat dateFormat;

    public LogsFragment() {
        // Required empty public constructor
        dateFormat = new SimpleDateFormat("H:mm MMM dd yyyy");
    }

    /**
     * Passing true shows logs of every detector with back button and title; false shows only the
     * connected detector's logs with the menu icon.
     */
    public static LogsFragment newInstance(boolean isViewAll) {
        LogsFragment fragment = new LogsFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_VIEW_ALL, isViewAll);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments viewAll keeps its default of false.
        if (getArguments() != null) {
            viewAll = getArguments().getBoolean(ARG_VIEW_ALL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_logs, container, false);
        ButterKnife.bind(this, view);
        mTitleView.setText(AppController.getInstance().getStringRef().getString(R.string.logs_text));

        // The adapter receives these same two list objects, so later changes to their contents
        // appear after notifyDataSetChanged.
        mLogDetails = new ArrayList<>();
        mSelectedLogDetails = new ArrayList<>();
        mAdapter = new LogDetailsListAdapter(getActivity(), mLogDetails, mSelectedLogDetails);
        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), mRecyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // In selection mode a tap toggles the item; otherwise the log's full path is
                // resolved and opened in a view dialog, and any failure, such as a stale position,
                // is only logged.
                if (isMultiSelect)
                    multi_select(position);
                else {
                    try {
                        String sPath = FileReaderWriter.getFullLogPath(mLogDetails.get(position).getFilePath());
                        OnLogSelect(sPath);
                    } catch (Exception ex) {
                        Logger.error(TAG, ex.getLocalizedMessage());
                    }
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
                // The first long press starts selection mode with a fresh, empty selection list,
                // which refreshAdapter later hands to the adapter; every long press, including the
                // first, toggles the pressed item.
                if (!isMultiSelect) {
                    mSelectedLogDetails = new ArrayList<>();
                    isMultiSelect = true;
                }
                multi_select(position);
            }
        }));

        // After returning from the settings screen the list loads only if read permission is now
        // granted; otherwise it loads what it can, and checkPermission may prompt for write
        // permission and reload once granted.
        if (sentToSettings) {
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                updateLogList();
            }
        } else {
            updateLogList();
            checkPermission();
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The back button and title show only in view-all mode; the menu icon shows only outside
        // it.
        mBackButtonLayout.setVisibility(viewAll ? View.VISIBLE : View.GONE);
        mTitleView.setVisibility(viewAll ? View.VISIBLE : View.GONE);
        mMenuIcon.setVisibility(viewAll ? View.GONE : View.VISIBLE);
    }

    /**
     * Toggles the log at position in the selection using an equality lookup; removing the last
     * selected item ends selection mode, then the adapter is refreshed with both lists.
     */
    public void multi_select(int position) {
        if (mSelectedLogDetails.contains(mLogDetails.get(position)))
            mSelectedLogDetails.remove(mLogDetails.get(position));

        else mSelectedLogDetails.add(mLogDetails.get(position));
        if (mSelectedLogDetails.size() == 0)
            isMultiSelect = false;
        refreshAdapter();
    }

    public void refreshAdapter() {
        // Reassigns the adapter's list references because onItemLongClick may have replaced
        // mSelectedLogDetails with a new list object.
        mAdapter.mSelectedLogsDetails = mSelectedLogDetails;
        mAdapter.mLogsDetails = mLogDetails;
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds mLogDetails from the file names. Each name is cut to its last path segment, the
     * .json part is removed, and the rest is split on underscores; only names with exactly three
     * parts and a numeric third part become entries. For example "span_A1_1000.json" gives type
     * SPAN, title the span label plus " : A1" and timestamp 1000. Any type other than span gets
     * the zero label. A name that fails parsing is logged and skipped, and the rest are kept.
     */
    private void updateLogList() {
        try {
            mLogDetails.clear();
            String sData = null;
            String sTitle = null;
            String sType = null;
            String sFilePath = null;
            long iDateTimeMilliStamp = 0;
            String[] nameSplit1, nameSplit2;
            String[] fileList = FileReaderWriter.getFileList();
            // File names are expected as <type>_<uid>_<timestamp>.json
            for (String sFileName : fileList) {
                nameSplit1 = sFileName.split("/");
                if (nameSplit1.length > 0) {
                    nameSplit2 = nameSplit1[nameSplit1.length - 1].split(".json");
                    if (nameSplit2.length > 0) {
                        nameSplit1 = nameSplit2[0].split("_");
                        if (nameSplit1.length == 3) {
                            try {
                                iDateTimeMilliStamp = Long.parseLong(nameSplit1[2]);

                                sType = nameSplit1[0].toUpperCase();
                                sTitle = sType.equalsIgnoreCase("span") ? AppController.getInstance().getStringRef().getString(R.string.span_text) : AppController.getInstance().getStringRef().getString(R.string.zero_text);

                                sTitle += " : " + nameSplit1[1];
                                sData = dateFormat.format(new Date(iDateTimeMilliStamp));
                                // The file's name is its path inside the logs folder
                                sFilePath = sFileName;

                                if (viewAll)
                                    mLogDetails.add(new LogsList(sTitle, sData, sFilePath, sFileName, iDateTimeMilliStamp));
                                else {
                                    // Outside view-all mode, keeps only logs whose middle part
                                    // matches the connected controller's UID, ignoring case.
                                    if (nameSplit1[1].equalsIgnoreCase(ModbusDataManager.getInstance().getSensorControllerUID()))
                                        mLogDetails.add(new LogsList(sTitle, sData, sFilePath, sFileName, iDateTimeMilliStamp));
                                }
                            } catch (Exception ex) {
                                Logger.error(TAG, ex.getLocalizedMessage());
                            }
                        }
                    }
                }
            }

            // Sorts newest first before notifying, so list positions match the mLogDetails indices
            // that the click handlers use.
            Collections.sort(mLogDetails, comparator);
            mAdapter.notifyDataSetChanged();
        } catch (Exception ex) {
            Logger.error(TAG, ex.getLocalizedMessage());
        }
    }

    /**
     * Orders logs by descending timestamp: it returns 1 when log2 is newer, so newer logs come
     * first; equal timestamps compare as 0.
     */
    private static Comparator comparator = new Comparator<LogsList>() {
        @Override
        public int compare(LogsList log1, LogsList log2) {
            if (log2.getTimestamp() > log1.getTimestamp()) {
                return 1;
            } else if (log1.getTimestamp() > log2.getTimestamp()) {
                return -1;
            } else {
                return 0;
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity is used as the menu listener only if it implements
        // MenuBarClickListener; otherwise the field stays null and showMenu does nothing.
        try {
            mMenuBarClickListener = (MenuBarClickListener) context;
        } catch (ClassCastException ignored) {
        }
    }

    @OnClick(R.id.menu_icon)
    void showMenu() {
        if (mMenuBarClickListener != null)
            mMenuBarClickListener.OnMenuClick();
    }

    @OnClick(R.id.back_button_layout)
    void goBack() {
        try {
            getActivity().onBackPressed();
        } catch (Exception ex) {
            Logger.error(TAG, ex.getLocalizedMessage());
        }
    }

    /**
     * With a selection, offers to delete just those files; with none, offers to delete all files,
     * and does nothing when the list is empty. Both paths ask for confirmation first.
     */
    @OnClick(R.id.clear_logs)
    public void clearAllLogs() {
        if (mSelectedLogDetails.size() > 0)
            deleteSelectedLogs();
        else {
            if (mLogDetails.size() > 0)
                deleteAllLogs();
        }
    }

    @OnClick(R.id.mail_icon)
    public void sendMail() {
        // Emailing needs exactly one selected log: its content is read and passed to an email
        // report dialog, then selection mode ends. Unreadable content returns early and keeps the
        // selection; zero or several selected logs show a hint toast instead.
        if (mSelectedLogDetails.size() == 1) {
            String sPath = mSelectedLogDetails.get(0).getFilePath();
            String sContent = FileReaderWriter.readFile(FileReaderWriter.getFullLogPath(sPath));

            if (sContent == null)
                return;

            FragmentManager fm = getActivity().getSupportFragmentManager();
            LogReportsDialog alertDialog = LogReportsDialog.newInstance(LogReportsDialog.EMAIL_REPORT, sContent);
            if (alertDialog != null)
                alertDialog.show(fm, "view");
            mSelectedLogDetails.clear();
            isMultiSelect = false;
            refreshAdapter();
        } else if (mSelectedLogDetails.size() > 1)
            showToast(AppController.getInstance().getStringRef().getString(R.string.select_file_invalid), Toast.LENGTH_SHORT);
        else
            showToast(AppController.getInstance().getStringRef().getString(R.string.select_file), Toast.LENGTH_SHORT);
    }

    private void deleteAllLogs() {
        // "No" just closes the dialog; "Yes" deletes every log file and reloads the list, and
        // errors are logged, not shown.
        try {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
            alertDialog.setTitle(AppController.getInstance().getStringRef().getString(R.string.delete_text));
            String sMsg = AppController.getInstance().getStringRef().getString(R.string.delete_all_files);
            alertDialog.setMessage(sMsg);
            alertDialog.setNegativeButton(AppController.getInstance().getStringRef().getString(R.string.no_string), null);
            alertDialog.setPositiveButton(AppController.getInstance().getStringRef().getString(R.string.yes_string), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        FileReaderWriter.deleteAllFiles();
                        updateLogList();
                    } catch (Exception ex) {
                        Logger.error(TAG, ex.getLocalizedMessage());
                    }
                }
            });
            alertDialog.create().show();
        } catch (Exception ex) {
            Logger.error(TAG, ex.getLocalizedMessage());
        }
    }

    private void deleteSelectedLogs() {
        try {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
            alertDialog.setTitle(AppController.getInstance().getStringRef().getString(R.string.delete_text));
            String sMsg = "";
            try {
                // If the message text cannot be formatted with the selection count, the dialog
                // shows an empty message rather than failing.
                sMsg = String.format(AppController.getInstance().getStringRef().getString(R.string.delete_selected_files), mSelectedLogDetails.size());
            } catch (Exception ex) {
            }
            alertDialog.setMessage(sMsg);
            alertDialog.setNegativeButton(AppController.getInstance().getStringRef().getString(R.string.no_string), null);
            alertDialog.setPositiveButton(AppController.getInstance().getStringRef().getString(R.string.yes_string), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // Deletes each selected file and reloads the list, then clears the
                        // selection and leaves selection mode so the adapter shows no stale
                        // checks.
                        for (LogsList log : mSelectedLogDetails) {
                            FileReaderWriter.deleteFile(FileReaderWriter.getFullLogPath(log.getFilePath()));
                        }
                        updateLogList();
                        mSelectedLogDetails.clear();
                        isMultiSelect = false;
                        refreshAdapter();
                    } catch (Exception ex) {
                        Logger.error(TAG, ex.getLocalizedMessage());
                    }
                }
            });
            alertDialog.create().show();
        } catch (Exception ex) {
            Logger.error(TAG, ex.getLocalizedMessage());
        }
    }

    //------------------------------------------------------------------- permission
    void checkPermission() {
        // When write permission is missing there are three cases: if a rationale should be shown,
        // request it again; else if the stored flag says it was asked before, open the settings
        // screen; else request it for the first time. The flag is set after any of these. With
        // permission already held, the list simply reloads.
        try {
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_PERMISSION_CONSTANT);
                } else if (AppController.getInstance().getPref().isStorageWritePermissionAvailable()) {
                    // Asked before: send the user to the app settings screen
                    sentToSettings = true;
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                    intent.setData(uri);
                    startActivityForResult(intent, REQUEST_PERMISSION_SETTING);
                } else { //just request the permission
                    ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_PERMISSION_CONSTANT);
                }
                AppController.getInstance().getPref().setKeyStorageWritePermission(true);
            } else {
                updateLogList();
            }
        } catch (Exception ex) {
            Logger.error(TAG, ex.getLocalizedMessage());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the storage request code is handled, and a grant reloads the list. On denial, read
        // permission is requested when a rationale applies; otherwise a toast explains the
        // problem.
        if (requestCode == STORAGE_PERMISSION_CONSTANT) {
            try {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    updateLogList();
                } else {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE))
                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, STORAGE_PERMISSION_CONSTANT);
                    else
                        showToast(AppController.getInstance().getStringRef().getString(R.string.permission_issue), Toast.LENGTH_LONG);
                }
            } catch (Exception ex) {
                Logger.error(TAG, ex.getLocalizedMessage());
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On return from the settings screen, reloads only if read permission is now granted.
        if (requestCode == REQUEST_PERMISSION_SETTING) {
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                updateLogList();
            }
        }
    }

    /**
     * Reads the file at the full path and shows it in a view report dialog; a null path or
     * unreadable content does nothing, and other errors are logged.
     */
    public void OnLogSelect(String sPath) {
        if (sPath == null)
            return;
        try {
            String sContent = FileReaderWriter.readFile(sPath);
            if (sContent == null)
                return;
            FragmentManager fm = getActivity().getSupportFragmentManager();
            LogReportsDialog alertDialog = LogReportsDialog.newInstance(LogReportsDialog.VIEW_REPORT, sContent);
            if (alertDialog != null)
                alertDialog.show(fm, "view");
        } catch (Exception ex) {
            Logger.error(TAG, ex.getLocalizedMessage());
        }
    }
}
