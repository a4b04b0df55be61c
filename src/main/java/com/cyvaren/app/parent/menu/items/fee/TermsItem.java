package com.cyvaren.app.parent.menu.items.fee;

import com.google.gson.annotations.SerializedName;

/**
 * One term paid for in a term subscription, sent in StoreSubscription's terms list.
 */
public class TermsItem {

    @SerializedName("term_id")
    private String termId;
    @SerializedName("term_name")
    private String termName;

    public void setTermId(String termId) {
        this.termId = termId;
    }

    public void setTermName(String termName) {
        this.termName = termName;
    }
}
