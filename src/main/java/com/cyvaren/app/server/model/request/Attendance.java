/*
 * Holds one attendance record: status, timestamp, coordinates and message are set only through the
 * constructor. No getters are offered, and the coordinates are kept as text.
 */
package com.cyvaren.app.server.model.request;

public class Attendance {

    private String status;
    private String date_time;
    private String latitude;
    private String longitude;
    private String message;

    public Attendance(String status, String date_time, String latitude, String longitude, String message) {
        this.status = status;
        this.date_time = date_time;
        this.latitude = latitude;
        this.longitude = longitude;
        this.message = message;
    }
}
