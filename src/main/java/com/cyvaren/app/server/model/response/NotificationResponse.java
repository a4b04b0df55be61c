/*
 * Carries one notification as received: sender details, title, body, optional attachment and send
 * time.
 */
package com.cyvaren.app.server.model.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class NotificationResponse implements Serializable {
    /**
     * The notification id is a string while sender_id is an Integer, so the two ids have different
     * types.
     */
    @SerializedName("id")
    public String id;
    @SerializedName("sender_id")
    public Integer senderId;
    @SerializedName("sender_name")
    public String senderName;
    @SerializedName("sender_avatar")
    public String senderAvatar;
    @SerializedName("title")
    public String title;
    @SerializedName("body")
    public String body;
    @SerializedName("attachment")
    public String attachment;
    @SerializedName("sent_at")
    public String sentAt;
}
