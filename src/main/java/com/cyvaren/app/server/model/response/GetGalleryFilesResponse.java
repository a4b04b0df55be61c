package com.cyvaren.app.server.model.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson model for a gallery item; link may point to a video page or to a file.
 */
public class GetGalleryFilesResponse implements Serializable {

    @SerializedName("file_type")
    public String fileType;
    @SerializedName("link")
    public String link;

    /**
     * Extracts a video id: after the last "=" for "watch" links, else after the last "/". For
     * example "…/watch?v=abc" gives "abc" and "…/abc" gives "abc". A null link throws.
     */
    public String getYouTube() {
    if(link.length()>0) {
        if(link.contains("watch"))
        {
            // Any query parameters after v= break this, since only the last "=" is used.
            return link.substring(link.lastIndexOf("=")+1);
        }
        return link.substring(link.lastIndexOf("/")+1);

    }
    // An empty link yields an empty id.
    return  "";
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }
}
