/*
 * Turns one log record into an HTML report and, depending on the dialog type, shows it as a PDF,
 * sends it to the system print service or emails it as a PDF attachment. onCreateDialog parses the
 * log text from the arguments, inflates the layout, picks a time-stamped report name and loads the
 * HTML into a WebView. After that the WebView's onPageFinished callback drives each type. The view
 * and email types write the page to a PDF under that name. The email type then waits for the send
 * button, and prepareMail polls on the handler until the PDF callback sets isReportGenerated,
 * after which sendMail builds the share intent.
 */
package com.brivotec.gasdetectapp.ui.MainScreen.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.print.PDFPrint;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivotec.gasdetectapp.R;
import com.brivotec.gasdetectapp.ui.SettingsScreen.SettingsActivity;
import com.brivotec.gasdetectapp.ui.models.Log;
import com.brivotec.gasdetectapp.utility.AppController;
import com.brivotec.gasdetectapp.utility.FileReaderWriter;
import com.brivotec.gasdetectapp.utility.HTMLContentGenerator;
import com.brivotec.gasdetectapp.utility.LogParser;
import com.brivotec.gasdetectapp.utility.Logger;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class LogReportsDialog extends DialogFragment {


    /**
     * The three values chosen by the caller in newInstance; onCreateDialog, onStart,
     * findViewElements and onPageFinished each branch on them.
     */
    public final static int VIEW_REPORT = 0;
    public final static int PRINT_REPORT = 1;
    public final static int EMAIL_REPORT = 2;
    private static final String IS_DIALOG_TYPE = "DIALOG_TYPE";
    private static final String LOG_DATA = "LOG_DATA";
    /**
     * Runs the delayed steps openReport, checkReportGeneration and sendReport on the looper of the
     * thread that created the dialog.
     */
    @NonNull
    private final Handler handler = new Handler();
    private int dialogType;
    private WebView webView;
    private String reportName;
    /**
     * isMailInProgress stops sendMail from running a second time once the progress view is up;
     * isReportGenerated starts false and is set only by the PDF completion callback.
     */
    boolean isMailInProgress = false, isReportGenerated = false;
    private LinearLayout emailLayout, progressLayout;
    private EditText email1;
    /**
     * One-element array filled by isValid and passed as the email recipients extra.
     */
    private String[] emails;
    private Log log;
    private TextView tvMsg;

    AlertDialog.Builder builder;
    Button positiveButton, negativeButton;
    @NonNull
    private Runnable openReport = new Runnable() {
        @Override
        public void run() {
            Logger.info("Info","in runnable open");
            openReport();
        }
    };

    @NonNull
    public static LogReportsDialog newInstance(int dialogType, String logData) {

        LogReportsDialog dialog = new LogReportsDialog();
        // Non-cancelable, so back or an outside touch cannot close it; every path ends with an
        // explicit dismiss or the cancel button.
        dialog.setCancelable(false);
        Bundle args = new Bundle();
        args.putInt(IS_DIALOG_TYPE, dialogType);
        args.putString(LOG_DATA, logData);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("SimpleDateFormat")
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // With no arguments at all, parsing is skipped, log stays null and the type stays
        // VIEW_REPORT.
        if (getArguments() != null) {
            dialogType = getArguments().getInt(IS_DIALOG_TYPE, VIEW_REPORT);
            String logData = getArguments().getString(LOG_DATA, "");

            // An empty or unparseable log gives no report: the user is told and the dialog closes.
            if (logData == null || logData.equalsIgnoreCase("")) {
                return unreadableLog();
            }
            try {
                log = LogParser.getLog(logData);
                if (log == null) {
                    return unreadableLog();
                }
            } catch (Exception e) {
                return unreadableLog();
            }

        }

        builder = new AlertDialog.Builder(getActivity());
        // Only the email type gets a title and buttons. Their listeners are null here and are
        // replaced in onStart, so a click does not close the dialog on its own.
        if (dialogType == EMAIL_REPORT) {
            builder.setTitle(AppController.getInstance().getStringRef().getString(R.string.report_email_id));
            builder.setPositiveButton(AppController.getInstance().getStringRef().getString(R.string.send_mail), null);
            builder.setNegativeButton(AppController.getInstance().getStringRef().getString(R.string.cancel_text), null);
        }
        LayoutInflater inflater = getActivity().getLayoutInflater();
        @SuppressLint("InflateParams") final View v = inflater.inflate(R.layout.dialog_fragment_reports, null);
        findViewElements(v);

        // Day, month, two-digit year, hour, minute and second give a 12-digit stamp, so two
        // reports made in the same second share a file name.
        reportName = "report-" + new SimpleDateFormat("ddMMyyHHmmss").format(new Date());

        setupWebView();
        populateContents();

        builder.setView(v);

        return builder.create();
    }

    /**
     * onCreateDialog must return a dialog, so after the toast and dismiss an empty one is returned
     * in place of the report.
     */
    private Dialog unreadableLog() {
        Toast.makeText(getActivity(), AppController.getInstance().getStringRef().getString(R.string.file_failed_open), Toast.LENGTH_LONG).show();
        dismiss();
        return new AlertDialog.Builder(getActivity()).create();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The AlertDialog's buttons exist only once it has been created and shown, which has
        // happened by onStart, so they are looked up here rather than in onCreateDialog.
        if (dialogType == EMAIL_REPORT) {
            AlertDialog d = (AlertDialog) getDialog();
            if (d != null) {
                positiveButton = d.getButton(Dialog.BUTTON_POSITIVE);
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onPositiveClick();
                    }
                });

                negativeButton = d.getButton(Dialog.BUTTON_NEGATIVE);
                negativeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A send still waiting for the report is dropped with the dialog
                        handler.removeCallbacks(checkReportGeneration);
                        dismiss();
                    }
                });

            }
        }
    }

    /**
     * A bad address leaves the dialog open with an error on the field, so the user can correct it
     * and press send again.
     */
    private void onPositiveClick() {
        if (isValid())
            prepareMail();
        else {
            email1.setError(AppController.getInstance().getStringRef().getString(R.string.invalid_email_address));
            email1.requestFocus();
        }
    }

    /**
     * Until the PDF callback has run, this re-posts itself through checkReportGeneration every 300
     * ms. For example, if the PDF finishes at 450 ms after the click, the poll at 300 ms re-posts
     * and the one at 600 ms goes on to send.
     */
    private void prepareMail() {
        if (!isReportGenerated) {
            handler.postDelayed(checkReportGeneration, 300);
            return;
        }
        // Clears any other queued poll so only this pass continues.
        handler.removeCallbacks(checkReportGeneration);
        getDialog().setTitle("");
        AlertDialog d = (AlertDialog) getDialog();
        d.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.GONE);
        d.getButton(AlertDialog.BUTTON_NEGATIVE).setVisibility(View.GONE);
        emailLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);

        tvMsg.setText(AppController.getInstance().getStringRef().getString(R.string.email_generating));

        // A second entry, such as from another click that queued its own poll, only refreshes the
        // progress view and does not send again.
        if (isMailInProgress)
            return;

        isMailInProgress = true;
        sendMail();
    }

    /**
     * Subject and body come from saved preferences, and the attachment is the PDF named by
     * reportName in the reports directory.
     */
    private void sendMail() {

        String subject, body;
        subject = AppController.getInstance().getPref().getDefaultEmailSubject();
        body = AppController.getInstance().getPref().getDefaultEmailContent();

        File file = new File(FileReaderWriter.REPORTS_DIRECTORY_PATH + reportName + ".pdf");
        Intent intent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);


            intent.setType("text/html");
            intent.putExtra(android.content.Intent.EXTRA_EMAIL, emails);
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(android.content.Intent.EXTRA_TEXT, body);
            ArrayList<Uri> uris = new ArrayList<>();
            Uri uri = FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName() + ".provider", file);

            uris.add(uri);
            intent.putExtra(android.content.Intent.EXTRA_STREAM, uris);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {

            intent.setType("text/html");
            intent.putExtra(android.content.Intent.EXTRA_EMAIL, emails);
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(android.content.Intent.EXTRA_TEXT, body);
            ArrayList<Uri> uris = new ArrayList<>();
            // Below API 24 the file URI is attached only if the PDF exists; otherwise the intent
            // carries an empty attachment list.
            if (file.exists()) {
                Uri u = Uri.fromFile(file);
                intent.putExtra(Intent.EXTRA_STREAM, u);
                uris.add(u);
            }
            intent.putParcelableArrayListExtra(android.content.Intent.EXTRA_STREAM, uris);
        }
        startActivity(Intent.createChooser(intent, AppController.getInstance().getStringRef().getString(R.string.select_email_client)));

        // The dialog closes as soon as the chooser is started, whatever the user picks.
        dismiss();
    }

    private void findViewElements(@NonNull View view) {
        progressLayout = view.findViewById(R.id.progress);

        emailLayout = view.findViewById(R.id.emailLayout);
        webView = view.findViewById(R.id.webView);
        email1 = view.findViewById(R.id.email1);
        tvMsg = view.findViewById(R.id.tvMsg);
        // The email type starts on the address field; the other types show the progress view at
        // once, since their work starts without input.
        if (dialogType == EMAIL_REPORT) {
            emailLayout.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.GONE);
        } else {
            emailLayout.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        // Enables file access, DOM storage and JavaScript for content that is loaded from a string
        // with no base URL.
        webView.getSettings().setAllowFileAccessFromFileURLs(true);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(false);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                switch (dialogType) {
                    case VIEW_REPORT: {
                        // The PDF is opened after a fixed 1000 ms; isReportGenerated is not read
                        // on this path.
                        createWebPrintJob(webView, reportName);
                        handler.postDelayed(openReport, 1000);
                        break;
                    }
                    case PRINT_REPORT: {
                        createPrintJob(webView);
                        // The print dialog belongs to the system print service, so this dialog is
                        // dismissed right after the job is handed over.
                        dismiss();
                        break;
                    }
                    case EMAIL_REPORT: {
                        // Only writes the PDF; sending waits for the user to press the send
                        // button.
                        createWebPrintJob(webView, reportName);
                        break;
                    }
                }
            }

            @Override
            public void onReceivedError(@NonNull WebView view, WebResourceRequest request, @NonNull WebResourceError error) {
                super.onReceivedError(view, request, error);

            }
        });
    }

    private void populateContents() {

        String content;

        try {
            HTMLContentGenerator htmlContentGenerator = new HTMLContentGenerator(getActivity(), log);
            content = htmlContentGenerator.getGeneratedContent();

            webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
        } catch (Exception e) {
            // If the HTML cannot be built or loaded, the dialog is dismissed and no page load will
            // trigger onPageFinished.
            dismiss();
        }

        try {
            // Pre-fills the saved default address; a NullPointerException from preferences leaves
            // the field empty.
            String defaultMail = AppController.getInstance().getPref().getDefaultEmail();
            email1.setText(defaultMail);
        } catch (NullPointerException e) {
            email1.setText("");
        }

    }

    private void createWebPrintJob(@NonNull WebView webView, final String printedName) {
        // A4 at 600 by 600 dpi with no margins.
        PrintAttributes printAttrs = new PrintAttributes.Builder().setMediaSize(PrintAttributes.MediaSize.ISO_A4).
                setResolution(new PrintAttributes.Resolution("pdf", "pdf", 600, 600)).
                setMinMargins(PrintAttributes.Margins.NO_MARGINS).build();
        String dest = FileReaderWriter.REPORTS_DIRECTORY_PATH;

        File file = new File(dest);
        if (!file.exists()) {
            //noinspection ResultOfMethodCallIgnored
            file.mkdirs();
        }

        // Old reports are cleared before the new file is written into the same directory.
        FileReaderWriter.deleteOldReports();

        PDFPrint pdfPrint = new PDFPrint(printAttrs);
        PrintDocumentAdapter adapter = webView.createPrintDocumentAdapter();
        pdfPrint.print(adapter, file, reportName + ".pdf", new Runnable() {
            @Override
            public void run() {
                // The flag is set once the PDF has been written, so a send never attaches a
                // partial file.
                if (printedName.contentEquals(reportName))
                    isReportGenerated = true;
            }
        });

        webView.getContentHeight();

        if (printedName.contentEquals("emailit"))
            handler.postDelayed(sendReport, 300);
    }

    private void createPrintJob(@NonNull WebView webView) {
        PrintManager printManager = (PrintManager) getActivity().getSystemService(Context.PRINT_SERVICE);
        PrintDocumentAdapter adapter = webView.createPrintDocumentAdapter();
        try {
            // The job is named after the app with " Document" appended and uses default print
            // attributes; a failure is only printed to the log.
            printManager.print(getString(R.string.app_name) + " Document", adapter, new PrintAttributes.Builder().build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private boolean isValid() {

        // Surrounding spaces are trimmed before validation, and an invalid address is stored as an
        // empty string in emails.
        String email = email1.getText().toString().trim();

        boolean status = SettingsActivity.isValidEmail(email);
        emails = new String[1];

        emails[0] = !status ? "" : email;

        return status;

    }

    /**
     * Runs sendMail with a guard: any exception dismisses the dialog rather than leaving it open.
     */
    private Runnable sendReport = new Runnable() {
        @Override
        public void run() {
            try {
                sendMail();
            } catch (Exception e) {
                e.printStackTrace();
                dismiss();
            }
        }
    };

    /**
     * The polling step for prepareMail, posted by it every 300 ms while isReportGenerated is false
     * and removed by the cancel button.
     */
    private Runnable checkReportGeneration = new Runnable() {
        @Override
        public void run() {
            prepareMail();
        }
    };

    private void openReport() {
        try {
           Logger.info("Info","in open report");
            File file = new File(FileReaderWriter.REPORTS_DIRECTORY_PATH + reportName + ".pdf");
            // The dialog is dismissed only after openFile returns; if it throws, the exception is
            // printed and the dialog stays up.
            FileReaderWriter.openFile(getActivity(), file);
            dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private long mLastClickTime = 0;
}
