/*
 * Gson fills one bus route entry: each field comes from the JSON key in its SerializedName and
 * stays null when that key is missing. The getters return the fields unchanged. Being
 * Serializable, it can go whole into an Intent extra or a Bundle.
 */
package com.cyvaren.app.server.model.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A school bus route with its driver and the pick-up and drop-off time windows.
 */
public class GetBusRoutesResponse implements Serializable {

    @SerializedName("main_route")
    public String mainRoute;
    @SerializedName("route")
    public String route;
    @SerializedName("driver_name")
    public String driverName;
    @SerializedName("driver_mobile")
    public String driverMobile;
    /**
     * driverPic has no getter, so it is read through the public field.
     */
    @SerializedName("driver_pic")
    public String driverPic;
    /**
     * The pick-up window is pickupFrom to pickupTo, kept as the server's text and not parsed here.
     */
    @SerializedName("pickup_from")
    public String pickupFrom;
    @SerializedName("pickup_to")
    public String pickupTo;
    /**
     * The drop-off window is dropOffFrom to dropOffTo, also kept as unparsed text.
     */
    @SerializedName("drop_off_from")
    public String dropOffFrom;
    @SerializedName("drop_off_to")
    public String dropOffTo;

    public String getMainRoute() {
        return mainRoute;
    }

    public String getRoute() {
        return route;
    }

    public String getDriverName() {
        return driverName;
    }

    public String getDriverMobile() {
        return driverMobile;
    }

    public String getPickupFrom() {
        return pickupFrom;
    }

    public String getPickupTo() {
        return pickupTo;
    }

    public String getDropOffFrom() {
        return dropOffFrom;
    }

    public String getDropOffTo() {
        return dropOffTo;
    }
}
