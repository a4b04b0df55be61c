/*
 * Describes a video gallery entry and derives from its preview string a YouTube video id and a
 * thumbnail address. getPreviewYouTube relies on getYouTube for watch-style previews, and both
 * treat any other non-empty preview as ending in the id after the last slash. Both need preview to
 * be non-null.
 */
package com.cyvaren.app.server.model.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GetVideoGalleriesResponse implements Serializable {
    @SerializedName("id")
    public Integer id;
    @SerializedName("type")
    public String type;
    @SerializedName("name")
    public String name;
    @SerializedName("preview")
    public String preview;
    @SerializedName("total_files")
    public Integer totalFiles;
    @SerializedName("created_at")
    public String createdAt;
    @SerializedName("updated_at")
    public String updatedAt;

    public String getYouTube() {

        String keyword = "";
        // An empty preview yields an empty id.
        if (preview.length() > 0) {
            // "watch" URLs carry the id in the v parameter, up to the next query parameter, if any.
            if (preview.contains("watch")) {
                // Looks for v as the first query parameter, then as a later one; if neither
                // exists, whatever follows the last = is returned, and with no = at all the whole
                // preview.
                int start = preview.indexOf("?v=");
                if (start < 0) start = preview.indexOf("&v=");
                if (start < 0) return preview.substring(preview.lastIndexOf("=") + 1);
                // Skips the three characters of the marker: for a preview ending in
                // watch?v=abc&t=5, start now points at a and the next & ends the id, giving abc.
                start += 3;
                int end = preview.indexOf('&', start);
                if (end < 0) end = preview.length();
                keyword = preview.substring(start, end);
            } else {
                // A preview ending in /abc gives abc; with no slash, lastIndexOf gives -1 and the
                // whole preview is returned.
                keyword = preview.substring(preview.lastIndexOf("/") + 1);
            }
        }
        return keyword;
    }

    public String getPreviewYouTube() {

        String keyword = "";
        if (preview.length() > 0) {
            if (preview.contains("watch")) {
                keyword = getYouTube();
                return "https://img.youtube.com/vi/" + keyword + "/default.jpg";
            } else {
                keyword = preview.substring(preview.lastIndexOf("/") + 1);
                return "https://img.youtube.com/vi/" + keyword + "/default.jpg";
            }
        }
        // An empty preview returns an empty string rather than a thumbnail address.
        return "";
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPreview() {
        return preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public Integer getTotalFiles() {
        return totalFiles;
    }

    public void setTotalFiles(Integer totalFiles) {
        this.totalFiles = totalFiles;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }
}
