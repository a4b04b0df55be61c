package com.cyvaren.app.server.model.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A school document to download: its name, file type (the file extension, e.g. "pdf"), link and
 * upload date. Documents sort newest first by created_at, which must be "yyyy-MM-dd HH:mm:ss" so
 * that text order is date order; a missing date sorts last.
 */
public class GetDocumentsResponse implements Serializable, Comparable<GetDocumentsResponse> {

    @SerializedName("name")
    public String name;
    /**
     * The extension only, without a dot.
     */
    @SerializedName("file_type")
    public String fileType;
    @SerializedName("link")
    public String link;
    @SerializedName("created_at")
    public String createdAt;

    public String getName() {
        return name;
    }

    public String getFileType() {
        return fileType;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    @Override
    public int compareTo(GetDocumentsResponse other) {
        // Null dates go after every dated document and are equal to each other.
        if (createdAt == null || other.createdAt == null) {
            return createdAt == null ? (other.createdAt == null ? 0 : 1) : -1;
        }
        // The arguments are swapped, so the later text comes first.
        return other.createdAt.compareTo(createdAt);
    }
}
