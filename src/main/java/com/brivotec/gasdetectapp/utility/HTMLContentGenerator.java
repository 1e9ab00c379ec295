/*
 * Builds one HTML report page for a single calibration Log. getGeneratedContent joins seven
 * fragments in a fixed order: a document start holding the inline CSS, a header with logo and
 * pass/fail badge, then calibration, device, calibration gas and customer sections, and the
 * closing tags. The div ids written by each section match the selectors in that CSS. Labels come
 * from AppController's string lookup. Each list item appears only when its Log field is non-null,
 * and most Log text goes through encode before it is inserted.
 */
package com.brivotec.gasdetectapp.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.brivotec.gasdetectapp.R;
import com.brivotec.gasdetectapp.ui.models.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class HTMLContentGenerator {

    /**
     * Tag passed to Logger when loading the logo bitmap fails.
     */
    private static final String TAG = "HTMLContentGenerator";
    /**
     * Source of every value in the report; each section method reads it again, so the output
     * reflects the Log's state at the time getGeneratedContent is called.
     */
    private final Log log;
    private final Context context;
    /**
     * Month abbreviations follow the device's default locale, because no Locale is given.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd yyyy");

    public HTMLContentGenerator(Context context, Log log) {
        this.context = context;
        this.log = log;
    }

    /**
     * The order matters: the start fragment opens html, head and body, and only the end fragment
     * closes body and html. Each call rebuilds the whole string and reloads the logo.
     */
    @NonNull
    public String getGeneratedContent() {
        return getDocumentStartContent() +
                getHeaderContent() +
                getCalibrationContent() +
                getDeviceContent() +
                getCalibrationGasContent() +
                getCustomerContent() +
                getDocumentEndContent();
    }

    /**
     * Reuses the pass label as the page title. The ids styled here (wrapperHeader, header, status,
     * success, error, leftPortion, rightPortion, clear) are the ones the section methods emit.
     */
    private String getDocumentStartContent() {
        return "<html><head><title>" +
                AppController.getInstance().getStringRef().getString(R.string.pass_text) +
                "</title><style>" +
                "body {" +
                " background-size: 100% 100%;" +
                "width: 100vw;" +
                "height: 100vh;" +
                "box-sizing: border-box;" +
                "border: #000 3px solid;" +
                "padding: 0;" +
                "margin: 0;" +
                " }" +
                "div#wrapperHeader {" +
                " width:100%;" +
                " height: 180px;" +
                " text-align:center;" +
                " }" +
                "div#wrapperHeader div#header {" +
                " width:90%;" +
                " height:80px;" +
                " margin:20px auto;" +
                " }" +
                "div#wrapperHeader div#header h2," +
                " div#wrapperHeader div#header h3 {" +
                " position: relative;" +
                " left: 10px;" +
                " } " +
                "div#wrapperHeader div#header img {" +
                " width:;" +
                " height:80px;" +
                " /*float: left;*/" +
                " margin:0 auto;" +
                " }" +
                "div#wrapperHeader div#status div#success {" +
                " width: 150px;" +
                " height: 60px;" +
                " margin:10px auto;" +
                " background: #9ACD32;" +
                " }" +
                "div#wrapperHeader div#status div#error {" +
                " width: 150px;" +
                " height: 60px;" +
                " margin:10px auto;" +
                " background: #FF0000;" +
                " }" +
                "div#wrapperHeader div#status h1 {" +
                " text-align:center;" +
                " position: relative;" +
                " top: 20%;" +
                " color: #fff;" +
                " }" +
                "div#wrapperCalibrationDetails h2," +
                " div#wrapperDeviceDetails h2," +
                " div#wrapperGasDetails h2," +
                " div#wrapperCustomerDetails h2 {" +
                " color: #07A9E7;" +
                " margin: 10px 40px;" +
                " }" +
                "hr {" +
                " margin: 0 20px;" +
                " height: 1px;" +
                " }" +
                "div#leftPortion {" +
                " width: 40%;" +
                " float: left;" +
                " } " +
                "div#rightPortion {" +
                " width: 40%;" +
                " float: right;" +
                " }" +
                "div#clear{" +
                " clear:both;" +
                " }" +
                "</style></head><body>";
    }

    /**
     * Status matching ignores case, so null or "PASS" gives the green success badge. Any other
     * value, including "fail" or an empty string, gives the red error badge.
     */
    private String getHeaderContent() {

        // A null result leaves the header div empty, so the page has no logo.
        String img = getContractorImage();
        boolean success = log.getStatus() == null || log.getStatus().equalsIgnoreCase("pass");

        return "<div id=\"wrapperHeader\">" +
                "<div id=\"header\">" +
                (img == null ? "" : img) +
                "</div>" +
                "<div id=\"status\">" +
                (success ? "<div id=\"success\"><h1>" + AppController.getInstance().getStringRef().getString(R.string.pass_text).toUpperCase() + "</h1></div></div>"
                        : "<div id=\"error\"><h1>" + AppController.getInstance().getStringRef().getString(R.string.fail_text).toUpperCase() + "</h1></div></div>") +
                "</div>" +
                "<hr/>";
    }

    /**
     * There are three outcomes. With no timestamp, date stays "" and the date item is still
     * written with an empty value. A timestamp that parses prints a formatted date. A timestamp
     * that fails to parse leaves date null and drops the item.
     */
    private String getCalibrationContent() {
        String date = "";
        if (log.getTimestamp() != null) {
            // Reset to null first so that any parse failure below leaves the date item out.
            date = null;
            try {
                // The timestamp is read as epoch milliseconds. Text such as "abc" throws
                // NumberFormatException, which the catch swallows.
                long timestamp = Long.parseLong(log.getTimestamp());
                date = dateFormat.format(new Date(timestamp));
            } catch (Exception e) {
                // unparseable timestamp: the date line is left out
            }
        }
        // Calibration type is upper-cased before encoding. Each label is joined directly to its
        // value, with no separator added here.
        return "<div id=\"wrapperCalibrationDetails\">" +
                "<h2>" + AppController.getInstance().getStringRef().getString(R.string.html_data_cal) + "</h2>" +
                "<ul>" +
                (date != null ? "<li>" + AppController.getInstance().getStringRef().getString(R.string.date_text) + ": " + date + "</li>" : "") +
                (log.getCalibration_type() != null ? "<li>" + AppController.getInstance().getStringRef().getString(R.string.html_data_cal_type) + encode(log.getCalibration_type().toUpperCase()) + "</li>" : "") +
                (log.getOperator_name() != null ? "<li>" + AppController.getInstance().getStringRef().getString(R.string.html_data_opp_name) + encode(log.getOperator_name()) + "</li>" : "") +
                (log.getOperator_address() != null ? "<li>" + AppController.getInstance().getStringRef().getString(R.string.html_data_opp_add) + encode(log.getOperator_address()) + "</li>" : "") +
                "</ul>" +
                "</div>" +
                "<hr/>";
    }

    /**
     * Splits device fields into two floated 40% columns. The clear div ends the floats so the
     * following hr sits below both columns.
     */
    private String getDeviceContent() {

        return "<div id=\"wrapperDeviceDetails\">" +
                "<h2>" + AppController.getInstance().getStringRef().getString(R.string.html_data_device) + "</h2>" +
                "<div id=\"halfPortion\">" +
                "<div id=\"leftPortion\">" +
                getDeviceLeftContent() +
                "</div>" +
                "<div id=\"rightPortion\">" +
                getDeviceRightContent() +
                "</div>" +
                "</div>" +
                "<div id=\"clear\"></div>" +
                "</div>" +
                "<hr/>";
    }

    /**
     * Identity, firmware, sensor and power fields; each item is omitted when its getter returns
     * null.
     */
    private String getDeviceLeftContent() {
        return "<ul>" +
                (log.getDevice_alias() != null ? "<li>" + AppController.getInstance().getStringRef().getString(R.string.html_data_device_alias) + encode(log.getDevice_alias()) + "</li>" : "") +
                (log.getDevice_uid() != null ? "<li>" + AppController.getInstance().getStringRef().getString(R.string.html_data_device_uid) + encode(log.getDevice_uid()) + "</li>" : "") +
                (log.getFirmware() != null ? "<li>" + AppController.getInstance().getStringRef().getString(R.string.html_data_device_fw) + encode(log.getFirmware()) + "</li>" : "") +
                (log.getSensor_code() != null ? "<li>" + AppController.getInstance().getStringRef().getString(R.string.html_data_device_sensor) + encode(log.getSensor_code()) + "</li>" : "") +
                (log.getSensor_sid() != null ? "<li>" + AppController.getInstance().getStringRef().getString(R.string.html_data_device_sid) + encode(log.getSensor_sid()) + "</li>" : "") +
                (log.getSensor_scale() != null ? "<li>" + AppController.getInstance().getStringRef().getString(R.string.html_data_fs) + encode(log.getSensor_scale()) + "</li>" : "") +
                (log.getPower_supply() != null ? "<li>" + AppController.getInstance().getStringRef().getString(R.string.html_data_ps) + encode(log.getPower_supply()) + "</li>" : "") +
                "</ul>";
    }

    /**
     * Runtime sensor readings. The PPM item appends fixed English text after the value rather than
     * a resource string.
     */
    private String getDeviceRightContent() {
        return "<ul>" +
                (log.getSensor_uptime() != null ? "<li>" + AppController.getInstance().getStringRef().getString(R.string.html_data_last_cal) + encode(log.getSensor_uptime()) + "</li>" : "") +
                (log.getSensor_ppm() != null ? "<li>" + AppController.getInstance().getStringRef().getString(R.string.html_data_ec) + encode(log.getSensor_ppm()) + " sensor PPM Hour" + "</li>" : "") +
                (log.getSensor_temperature() != null ? "<li>" + AppController.getInstance().getStringRef().getString(R.string.html_data_st) + encode(log.getSensor_temperature()) + "</li>" : "") +
                (log.getSensor_resistance_zero() != null ? "<li>" + AppController.getInstance().getStringRef().getString(R.string.html_data_src) + encode(log.getSensor_resistance_zero()) + "</li>" : "") +
                (log.getSensor_resistance_span() != null ? "<li>" + AppController.getInstance().getStringRef().getString(R.string.html_data_srs) + encode(log.getSensor_resistance_span()) + "</li>" : "") +
                (log.getSensor_sensitivity() != null ? "<li>" + AppController.getInstance().getStringRef().getString(R.string.html_data_ss) + encode(log.getSensor_sensitivity()) + "</li>" : "") +
                (log.getSensor_zero_offset() != null ? "<li>" + AppController.getInstance().getStringRef().getString(R.string.html_data_szo) + encode(log.getSensor_zero_offset()) + "</li>" : "") +
                "</ul>";
    }

    /**
     * Fills only the left column. The clear div still ends the float before the rule.
     */
    private String getCalibrationGasContent() {

        return "<div id=\"wrapperGasDetails\">" +
                "<h2>" + AppController.getInstance().getStringRef().getString(R.string.html_data_cal_gas) + "</h2>" +
                "<div id=\"halfPortion\">" +
                "<div id=\"leftPortion\">" +
                getCalibrationGasDetails(log.getCalibration_type() != null ? log.getCalibration_type() : "") +
                "</div>" +
                "</div>" +
                "<div id=\"clear\"></div>" +
                "</div>" +
                "<hr/>";
    }

    /**
     * Produces up to six items. Null fields are skipped, so an empty list still yields
     * "<ul></ul>".
     */
    private String getCalibrationGasDetails(String calType) {
        String details = "<ul>" +
                (log.getCal_gas_type() != null ? "<li>" + AppController.getInstance().getStringRef().getString(R.string.html_data_gt) + encode(log.getCal_gas_type()) + "</li>" : "") +
                (log.getCal_gas_nominal() != null ? "<li>" + AppController.getInstance().getStringRef().getString(R.string.html_data_nc) + encode(log.getCal_gas_nominal()) + "</li>" : "") +
                (log.getCal_gas_batch() != null ? "<li>" + AppController.getInstance().getStringRef().getString(R.string.html_data_batch) + encode(log.getCal_gas_batch()) + "</li>" : "") +
                (log.getCal_gas_exp_date() != null ? "<li>" + AppController.getInstance().getStringRef().getString(R.string.html_data_ed) + encode(log.getCal_gas_exp_date()) + "</li>" : "") +
                (log.getCal_gas_analyzed() != null ? "<li>" + AppController.getInstance().getStringRef().getString(R.string.html_data_ac) + encode(log.getCal_gas_analyzed()) + "</li>" : "") +
                (log.getCal_gas_tolerance() != null ? "<li>" + AppController.getInstance().getStringRef().getString(R.string.html_data_tol) + encode(log.getCal_gas_tolerance()) + "</li>" : "");
        details += "</ul>";
        return details;
    }

    /**
     * Returns "" when both customer fields are null, so no heading or list is written. Unlike the
     * other sections, this one adds no trailing hr.
     */
    private String getCustomerContent() {
        if (log.getCustomer_name() == null && log.getCustomer_address() == null) {
            return "";
        }
        return "<div id=\"wrapperCustomerDetails\">" +
                "<h2>" + AppController.getInstance().getStringRef().getString(R.string.html_data_cust) + "</h2>" +
                "<ul>" +
                (log.getCustomer_name() != null ? "<li>" + AppController.getInstance().getStringRef().getString(R.string.html_data_cust_name) + encode(log.getCustomer_name()) + "</li>" : "") +
                (log.getCustomer_address() != null ? "<li>" + AppController.getInstance().getStringRef().getString(R.string.html_data_cust_add) + encode(log.getCustomer_address()) + "</li>" : "") +
                "</ul>" +
                "</div>";
    }

    /**
     * Logo priority: a non-empty operator_logo from the Log, then the saved or bundled bitmap,
     * then null. Base64 text contains none of the characters htmlEncode escapes, so it passes
     * through encode unchanged.
     */
    private String getContractorImage() {
        String logo = log.getOperator_logo();

        if (logo != null && !logo.contentEquals("")) {
            return "<img src=\"data:image/gif;base64," + encode(logo) + "\" alt=\"logo\" />";
        }

        // Reached only when the Log carries no logo or an empty one.
        logo = getContractorLogoFromFileSystem();

        // The loader returns "" when neither bitmap could be loaded; that is mapped to null so the
        // header shows no img tag.
        if (logo == null || logo.contentEquals("")) {
            return null;
        }

        return "<img src=\"data:image/gif;base64," + logo + "\" alt=\"logo\" />";
    }

    /**
     * Tries the logo saved through FileReaderWriter first, then the bundled drawable. Each failure
     * is logged rather than thrown, so report generation continues without a logo.
     */
    private String getContractorLogoFromFileSystem() {
        Bitmap bitmap = null;
        try {
            bitmap = FileReaderWriter.getLogoBitmap();
        } catch (Exception e) {
            Logger.error(TAG, e.getLocalizedMessage());
        }
        if (bitmap == null) {
            try {
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.brivotec_elipse);
            } catch (Exception e) {
                Logger.error(TAG, e.getLocalizedMessage());
            }
        }

        // The encoded string becomes the payload of the data URI in getContractorImage.
        return bitmap != null ? Utils.encodeImageToString(bitmap): "";
    }

    private String getDocumentEndContent() {
        return "</body>" +
                "</html>";
    }

    /**
     * htmlEncode escapes markup characters, so Log text such as "<b>" appears as literal text
     * instead of markup. String.valueOf would print "null", but every caller checks for null
     * before calling.
     */
    private static String encode(Object value) {
        return TextUtils.htmlEncode(String.valueOf(value));
    }
}
