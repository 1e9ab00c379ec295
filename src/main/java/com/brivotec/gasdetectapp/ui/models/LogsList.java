package com.brivotec.gasdetectapp.ui.models;

/**
 * One calibration record of the logs list: its title and date text, the file it is read from
 * and its time stamp.
 */
public class LogsList {

    private String name;
    private String value;
    private String filePath;
    private long timestamp;

    public LogsList(String name, String value, String filePath, String fileName, long timestamp) {
        this.name = name;
        this.value = value;
        this.filePath = filePath;
        this.timestamp = timestamp;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
