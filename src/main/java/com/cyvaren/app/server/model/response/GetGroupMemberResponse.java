/*
 * Parses a group and its member list from JSON. The group holds only an id and a name, while each
 * member carries an id, name, avatar, department, division, user type and class. Both are inner
 * classes of the response. Ids are Integer, so an absent id stays null rather than 0.
 */
package com.cyvaren.app.server.model.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetGroupMemberResponse {

    @SerializedName("group")
    public UserGroup group;
    @SerializedName("members")
    public List<GroupMember> members;

    public class GroupMember {
        @SerializedName("id")
        public Integer id;
        @SerializedName("name")
        public String name;
        @SerializedName("avatar")
        public String avatar;
        @SerializedName("department")
        public String department;
        @SerializedName("division")
        public String division;
        @SerializedName("user_type")
        public String userType;
        /**
         * "class" is a Java keyword, hence className.
         */
        @SerializedName("class")
        public String className;
    }

    public class UserGroup {
        @SerializedName("id")
        public Integer id;
        @SerializedName("name")
        public String name;
    }

}
