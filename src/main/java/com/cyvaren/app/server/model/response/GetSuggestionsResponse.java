/*
 * Represents a submitted suggestion with title, type, text, creation time and the replies received
 * for it.
 */
package com.cyvaren.app.server.model.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class GetSuggestionsResponse implements Serializable {

    @SerializedName("suggestion_title")
    public String suggestionTitle;

    @SerializedName("suggestion_type")
    public String suggestionType;

    @SerializedName("suggestion_text")
    public String suggestionText;

    @SerializedName("created_at")
    public String createdAt;

    @SerializedName("replies")
    public List<Replies> replies;

    /**
     * An inner class, so each reply is tied to an enclosing GetSuggestionsResponse; each carries
     * an attachment string, a creation time and a message.
     */
    public class Replies {

        @SerializedName("attachment")
        public String attachment;

        @SerializedName("created_at")
        public String createdAt;

        @SerializedName("message")
        public String message;
    }


}
