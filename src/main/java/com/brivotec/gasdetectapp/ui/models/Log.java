/*
 * Carries one log record as 29 text values, set all at once through the constructor and then read
 * or replaced one at a time through matching getters and setters. No value is parsed, checked or
 * derived: numbers, dates and addresses stay exactly as the caller gave them, and null is stored
 * and returned unchanged. The fields have package access, so other classes in this package can
 * read them directly as well as through the accessors.
 */
package com.brivotec.gasdetectapp.ui.models;

public class Log {
    /**
     * Status and timestamp are plain strings, so sorting or comparing records by time depends on
     * how the caller formatted the timestamp.
     */
    String status;
    String timestamp;
    /**
     * Operator and customer details are kept as separate name and address strings for each party,
     * with operator_logo stored as text alongside them.
     */
    String operator_name;
    String operator_logo;
    String operator_address;
    String customer_name;
    String customer_address;
    String calibration_type;
    /**
     * Device identity fields are free text with no uniqueness check, so two records may carry the
     * same device_uid.
     */
    String device_alias;
    String device_uid;
    String firmware;
    String sensor_sid;
    /**
     * The sensor_ readings are held as strings even where they are measurements, so callers that
     * compute with them must parse them first and handle text that is not a number.
     */
    String sensor_uptime;
    String sensor_ppm;
    String sensor_temperature;
    String sensor_resistance_span;
    String sensor_resistance_zero;
    String sensor_scale;
    String sensor_sensitivity;
    String sensor_zero_offset;
    String power_supply;
    String sensor_type;
    String sensor_code;
    /**
     * The cal_gas_ fields are text too; cal_gas_exp_date is never compared with any date here.
     */
    String cal_gas_type;
    String cal_gas_nominal;
    String cal_gas_batch;
    String cal_gas_exp_date;
    String cal_gas_analyzed;
    String cal_gas_tolerance;


    /**
     * Arguments are positional and all of type String, so the compiler cannot catch two swapped
     * values; they must follow the field order exactly, status first and cal_gas_tolerance last,
     * 29 in total.
     */
    public Log(String status,
               String timestamp,
               String operator_name,
               String operator_logo,
               String operator_address,
               String customer_name,
               String customer_address,
               String calibration_type,
               String device_alias,
               String device_uid,
               String firmware,
               String sensor_sid,
               String sensor_uptime,
               String sensor_ppm,
               String sensor_temperature,
               String sensor_resistance_span,
               String sensor_resistance_zero,
               String sensor_scale,
               String sensor_sensitivity,
               String sensor_zero_offset,
               String power_supply,
               String sensor_type,
               String sensor_code,
               String cal_gas_type,
               String cal_gas_nominal,
               String cal_gas_batch,
               String cal_gas_exp_date,
               String cal_gas_analyzed,
               String cal_gas_tolerance) {
        // Each assignment keeps the reference as given, with no trimming and no replacement of
        // null.
        this.status = status;
        this.timestamp = timestamp;
        this.operator_name = operator_name;
        this.operator_logo = operator_logo;
        this.operator_address = operator_address;
        this.customer_name = customer_name;
        this.customer_address = customer_address;
        this.calibration_type = calibration_type;
        this.device_alias = device_alias;
        this.device_uid = device_uid;
        this.firmware = firmware;
        this.sensor_sid = sensor_sid;
        this.sensor_uptime = sensor_uptime;
        this.sensor_ppm = sensor_ppm;
        this.sensor_temperature = sensor_temperature;
        this.sensor_resistance_span = sensor_resistance_span;
        this.sensor_resistance_zero = sensor_resistance_zero;
        this.sensor_scale = sensor_scale;
        this.sensor_sensitivity = sensor_sensitivity;
        this.sensor_zero_offset = sensor_zero_offset;
        this.power_supply = power_supply;
        this.sensor_type = sensor_type;
        this.sensor_code = sensor_code;
        this.cal_gas_type = cal_gas_type;
        this.cal_gas_nominal = cal_gas_nominal;
        this.cal_gas_batch = cal_gas_batch;
        this.cal_gas_exp_date = cal_gas_exp_date;
        this.cal_gas_analyzed = cal_gas_analyzed;
        this.cal_gas_tolerance = cal_gas_tolerance;
    }


    /**
     * Accessor names copy the field names, underscores included, so getOperator_name pairs with
     * operator_name; every getter returns the stored reference and every setter overwrites it
     * without checks.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getOperator_name() {
        return operator_name;
    }

    public void setOperator_name(String operator_name) {
        this.operator_name = operator_name;
    }

    public String getOperator_logo() {
        return operator_logo;
    }

    public void setOperator_logo(String operator_logo) {
        this.operator_logo = operator_logo;
    }

    public String getOperator_address() {
        return operator_address;
    }

    public void setOperator_address(String operator_address) {
        this.operator_address = operator_address;
    }

    public String getCustomer_name() {
        return customer_name;
    }

    public void setCustomer_name(String customer_name) {
        this.customer_name = customer_name;
    }

    public String getCustomer_address() {
        return customer_address;
    }

    public void setCustomer_address(String customer_address) {
        this.customer_address = customer_address;
    }

    public String getCalibration_type() {
        return calibration_type;
    }

    public void setCalibration_type(String calibration_type) {
        this.calibration_type = calibration_type;
    }

    public String getDevice_alias() {
        return device_alias;
    }

    public void setDevice_alias(String device_alias) {
        this.device_alias = device_alias;
    }

    public String getDevice_uid() {
        return device_uid;
    }

    public void setDevice_uid(String device_uid) {
        this.device_uid = device_uid;
    }

    public String getFirmware() {
        return firmware;
    }

    public void setFirmware(String firmware) {
        this.firmware = firmware;
    }

    public String getSensor_sid() {
        return sensor_sid;
    }

    public void setSensor_sid(String sensor_sid) {
        this.sensor_sid = sensor_sid;
    }

    public String getSensor_uptime() {
        return sensor_uptime;
    }

    public void setSensor_uptime(String sensor_uptime) {
        this.sensor_uptime = sensor_uptime;
    }

    /**
     * Returns the stored text; a caller needing the number parses it, for example "12.5" with
     * Double.parseDouble, and must handle non-numeric or null text.
     */
    public String getSensor_ppm() {
        return sensor_ppm;
    }

    public void setSensor_ppm(String sensor_ppm) {
        this.sensor_ppm = sensor_ppm;
    }

    public String getSensor_temperature() {
        return sensor_temperature;
    }

    public void setSensor_temperature(String sensor_temperature) {
        this.sensor_temperature = sensor_temperature;
    }

    public String getSensor_resistance_span() {
        return sensor_resistance_span;
    }

    public void setSensor_resistance_span(String sensor_resistance_span) {
        this.sensor_resistance_span = sensor_resistance_span;
    }

    public String getSensor_resistance_zero() {
        return sensor_resistance_zero;
    }

    public void setSensor_resistance_zero(String sensor_resistance_zero) {
        this.sensor_resistance_zero = sensor_resistance_zero;
    }

    public String getSensor_scale() {
        return sensor_scale;
    }

    public void setSensor_scale(String sensor_scale) {
        this.sensor_scale = sensor_scale;
    }

    public String getSensor_sensitivity() {
        return sensor_sensitivity;
    }

    public void setSensor_sensitivity(String sensor_sensitivity) {
        this.sensor_sensitivity = sensor_sensitivity;
    }

    public String getSensor_zero_offset() {
        return sensor_zero_offset;
    }

    public void setSensor_zero_offset(String sensor_zero_offset) {
        this.sensor_zero_offset = sensor_zero_offset;
    }

    public String getPower_supply() {
        return power_supply;
    }

    public void setPower_supply(String power_supply) {
        this.power_supply = power_supply;
    }

    public String getSensor_type() {
        return sensor_type;
    }

    public void setSensor_type(String sensor_type) {
        this.sensor_type = sensor_type;
    }

    public String getSensor_code() {
        return sensor_code;
    }

    public void setSensor_code(String sensor_code) {
        this.sensor_code = sensor_code;
    }

    public String getCal_gas_type() {
        return cal_gas_type;
    }

    public void setCal_gas_type(String cal_gas_type) {
        this.cal_gas_type = cal_gas_type;
    }

    public String getCal_gas_nominal() {
        return cal_gas_nominal;
    }

    public void setCal_gas_nominal(String cal_gas_nominal) {
        this.cal_gas_nominal = cal_gas_nominal;
    }

    public String getCal_gas_batch() {
        return cal_gas_batch;
    }

    public void setCal_gas_batch(String cal_gas_batch) {
        this.cal_gas_batch = cal_gas_batch;
    }

    /**
     * No date format is enforced, so comparing two of these strings orders them correctly only if
     * every caller used the same sortable format.
     */
    public String getCal_gas_exp_date() {
        return cal_gas_exp_date;
    }

    public void setCal_gas_exp_date(String cal_gas_exp_date) {
        this.cal_gas_exp_date = cal_gas_exp_date;
    }

    public String getCal_gas_analyzed() {
        return cal_gas_analyzed;
    }

    public void setCal_gas_analyzed(String cal_gas_analyzed) {
        this.cal_gas_analyzed = cal_gas_analyzed;
    }

    public String getCal_gas_tolerance() {
        return cal_gas_tolerance;
    }

    public void setCal_gas_tolerance(String cal_gas_tolerance) {
        this.cal_gas_tolerance = cal_gas_tolerance;
    }
}
