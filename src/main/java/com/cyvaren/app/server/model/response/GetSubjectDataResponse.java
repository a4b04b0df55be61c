/*
 * Holds one subject's scores for a report: its id, name, ca score list and term score, plus a
 * disabled flag.
 */
package com.cyvaren.app.server.model.response;

import com.cyvaren.app.server.model.response.reportData.GetReportDataResponseLatest;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class GetSubjectDataResponse implements Serializable {
    @SerializedName("is_disabled")
    public boolean is_disabled;
    @SerializedName("subject_id")
    public Integer subjectId;
    @SerializedName("subject_name")
    public String subjectName;
    @SerializedName("ca_scores")
    public List<GetReportDataResponseLatest.CaScore> caScores;
    /**
     * The JSON key is term_score although the field is named examScore.
     */
    @SerializedName("term_score")
    public String examScore;
    /**
     * No annotation: under Gson's default naming it maps to a key named score.
     */
    public String score;
}
