/*
 * Holds one school event from JSON and can tell whether it is still ahead. isUpcoming joins
 * eventDate and startTime with a space, parses the result with Constants.fullDateFormatPMAM, and
 * compares it to the current time. All fields otherwise stay raw strings.
 */
package com.cyvaren.app.server.model.response;

import com.cyvaren.app.Constants;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class GetSchoolEventResponse implements Serializable {

    @SerializedName("event_title")
    public String eventTitle;
    @SerializedName("event_image")
    public String eventImage;
    @SerializedName("event_venue")
    public String eventVenue;
    @SerializedName("event_date")
    public String eventDate;
    @SerializedName("start_time")
    public String startTime;
    @SerializedName("end_time")
    public String endTime;
    @SerializedName("event_description")
    public String eventDescription;
    @SerializedName("status")
    public String status;

    /**
     * Returns true only when the parsed start is strictly later than now. A parse failure is
     * printed and yields false, and so does an event starting at this very millisecond.
     */
    public boolean isUpcoming() {
        // This local shadows the eventDate field and holds the date text, a single space, then the
        // start time.
        String eventDate = this.eventDate + " " + startTime;
        Date eventDateTime = null;
        try {
            // The parse is done on every call, so the result can change as time passes for the
            // same object.
            eventDateTime = Constants.fullDateFormatPMAM.parse(eventDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The null check covers the failed-parse path, where eventDateTime was never assigned.
        return eventDateTime != null && eventDateTime.getTime() > Calendar.getInstance().getTimeInMillis();
    }
}
