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
     * Extracts a video id: the "v" parameter for "watch" links, else after the last "/". For
     * example "…/watch?v=abc" gives "abc" and "…/abc" gives "abc". A null link throws.
     */
    public String getYouTube() {
    if(link.length()>0) {
        if(link.contains("watch"))
        {
            // The id runs from v= up to the next query parameter, if any.
            int start = link.indexOf("?v=");
            if (start < 0) start = link.indexOf("&v=");
            if (start < 0) return link.substring(link.lastIndexOf("=")+1);
            start += 3;
            int end = link.indexOf('&', start);
            if (end < 0) end = link.length();
            return link.substring(start, end);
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
