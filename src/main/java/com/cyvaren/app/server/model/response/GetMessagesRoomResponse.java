/*
 * Describes one message room entry from JSON: name, avatar, class, division, last message with its
 * sent time, unread count, user type, designation, a check string, a staff_or_admin string and a
 * list of member ids. Entries have a natural order by name that ignores case, so sorting a list of
 * rooms puts them in alphabetical order.
 */
package com.cyvaren.app.server.model.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class GetMessagesRoomResponse implements Serializable, Comparable<GetMessagesRoomResponse> {

    @SerializedName("id")
    public Integer id;
    @SerializedName("avatar")
    public String avatar;
    @SerializedName("name")
    public String name;
    @SerializedName("class")
    public String classF;
    @SerializedName("division")
    public String division;
    @SerializedName("last_message")
    public String lastMessage;
    @SerializedName("sent_at")
    public String sentAt;
    @SerializedName("un_read")
    public Integer unRead;
    @SerializedName("user_type")
    public String user_type;
    @SerializedName("designation")
    public String designation;
    @SerializedName("check")
    public String check;
    @SerializedName("staff_or_admin")
    public String staff_or_admin;
    @SerializedName("members")
    public List<Integer> members;


    /**
     * Orders rooms by name ignoring case, so "alice" comes before "Bob" because
     * compareToIgnoreCase returns a negative value. A null name on either room throws.
     */
    @Override
    public int compareTo(GetMessagesRoomResponse o) {
        return name.compareToIgnoreCase(o.name);
    }
}
