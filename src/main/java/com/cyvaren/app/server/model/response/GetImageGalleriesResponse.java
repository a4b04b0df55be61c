package com.cyvaren.app.server.model.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A photo gallery: its id, name, preview image URL and number of pictures. id is an int because
 * it is passed on as an int Intent extra.
 */
public class GetImageGalleriesResponse implements Serializable {

    /**
     * 0 when the key is missing.
     */
    @SerializedName("id")
    public int id;
    @SerializedName("name")
    public String name;
    @SerializedName("preview")
    public String preview;
    /**
     * 0 when the key is missing.
     */
    @SerializedName("total_files")
    public int totalFiles;

    public String getName() {
        return name;
    }

    public String getPreview() {
        return preview;
    }
}
