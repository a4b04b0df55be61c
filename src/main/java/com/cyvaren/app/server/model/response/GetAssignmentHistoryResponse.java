/*
 * Carries one past assignment record from JSON, mapping snake_case keys such as created_at and
 * file_path onto fields; every value stays an unparsed string.
 */
package com.cyvaren.app.server.model.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GetAssignmentHistoryResponse implements Serializable {

    @SerializedName("class")
    public String className;
    @SerializedName("division")
    public String divisionName;
    @SerializedName("subject")
    public String subjectName;
    @SerializedName("assignment")
    public String assignment;
    @SerializedName("created_at")
    public String createdAt;
    @SerializedName("added_at")
    public String addedAt;

    /**
     * Unlike the camelCase fields above, this field keeps the JSON key's own spelling as its name.
     */
    @SerializedName("file_path")
    public String file_path;

}
