/*
 * A plain Gson holder for one medical-message conversation entry: name, avatar, last message, the
 * sent_at text and an unread count. The id and the count are boxed Integer, so they stay null when
 * their keys are absent.
 */
package com.cyvaren.app.server.model.response.student;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GetMedicalMessagesResponse implements Serializable {
    @SerializedName("avatar")
    public String avatar;
    @SerializedName("id")
    public Integer id;
    @SerializedName("last_message")
    public String lastMessage;
    @SerializedName("name")
    public String name;
    @SerializedName("sent_at")
    public String sentAt;
    @SerializedName("un_read")
    public Integer unRead;
}
