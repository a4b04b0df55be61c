/*
 * Gson maps the transfer-letter JSON keys onto these fields, so for example "school" fills
 * transferredTo and "pdf" fills pdfLink.
 */
package com.cyvaren.app.teacher.menu.item.transfer;

import com.google.gson.annotations.SerializedName;

public class GetTransferLetterResponse {

    @SerializedName("old_school")
    public String old_school;

    @SerializedName("school")
    public String transferredTo;

    @SerializedName("added_by_name")
    public String addedBy;

    @SerializedName("added_by_avatar")
    public String addedByAvatar;

    @SerializedName("pdf")
    public String pdfLink;

    @SerializedName("created_at")
    public String createdAt;
}
