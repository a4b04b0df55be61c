package com.cyvaren.app.server.model.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A school calendar event spanning start_date to end_date, both as "yyyy-MM-dd".
 */
public class GetCalendarEventsResponse implements Serializable {

    @SerializedName("title")
    public String title;
    /**
     * Kept as text; in that format, text order is also date order.
     */
    @SerializedName("start_date")
    public String startDate;
    @SerializedName("end_date")
    public String endDate;

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }
}
