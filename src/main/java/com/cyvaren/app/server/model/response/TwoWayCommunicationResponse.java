/*
 * Holds a status code and two string payloads, data and daily_chat; an absent status_code stays
 * null.
 */
package com.cyvaren.app.server.model.response;

import com.google.gson.annotations.SerializedName;

public class TwoWayCommunicationResponse {

    @SerializedName("status_code")
    public Integer status_code;
    @SerializedName("data")
    public String data;

    @SerializedName("daily_chat")
    public String daily_chat;

}
