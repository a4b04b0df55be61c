/*
 * Describes a chat contact row with avatar, last message, send time and unread count, ordered by
 * name.
 */
package com.cyvaren.app.server.model.response;

import com.google.gson.annotations.SerializedName;

public class GetStudentsForChatResponse implements Comparable<GetStudentsForChatResponse>{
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

    /**
     * Orders case-insensitively by name, so alice sorts before Bob; both names must be non-null.
     */
    @Override
    public int compareTo(GetStudentsForChatResponse object) {

        return name.compareToIgnoreCase(object.name);

    }
}
