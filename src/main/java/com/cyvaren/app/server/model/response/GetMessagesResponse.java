/*
 * Represents one chat message and can be filled in two ways: by JSON parsing through the
 * no-argument constructor, or by copying from a FirebaseChatEntity. The copy constructor fills
 * only part of the fields, so messages built that way lack sender name, avatar and the two-way
 * flag.
 */
package com.cyvaren.app.server.model.response;

import com.cyvaren.app.server.model.FirebaseChatEntity;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GetMessagesResponse implements Serializable {

    @SerializedName("id")
    public Integer id;
    @SerializedName("receiver_id")
    public Integer receiverId;
    @SerializedName("sender_id")
    public Integer senderId;
    @SerializedName("sender_name")
    public String senderName;
    @SerializedName("sender_avatar")
    public String avatar;
    @SerializedName("message")
    public String message;

    @SerializedName("file")
    public String file;
    @SerializedName("sent_at")
    public String sentAt;

    @SerializedName("two_way_communication")
    public boolean two_way_communication;

    /**
     * Leaves every field at its default: null for the object fields and false for
     * two_way_communication.
     */
    public GetMessagesResponse() {

    }

    /**
     * Copies id, message, file, sent time, receiver id and sender id from the entity. senderName,
     * avatar and two_way_communication keep their defaults.
     */
    public GetMessagesResponse(FirebaseChatEntity firebaseChatEntity) {
        id = firebaseChatEntity.message_id;
        message = firebaseChatEntity.message;
        file = firebaseChatEntity.file;
        sentAt = firebaseChatEntity.sent_at;
        // The receiver id is unboxed through intValue, so a null receiver id throws here before
        // the sender id is copied.
        receiverId = firebaseChatEntity.receiver_id.intValue();
        senderId = firebaseChatEntity.sender_id;

    }
}
