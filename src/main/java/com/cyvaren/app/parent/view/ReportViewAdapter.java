/*
 * Turns one student report reply into a flat list of four-cell rows for a RecyclerView. The
 * constructor builds all the rows once: a subject section, with each percentage matched to a grade
 * band by gradeFor, and then the grade key. Each row is stored through add, which keeps its cells
 * and its view type at the same index of two lists. The binding code reads both lists by adapter
 * position. Every row uses the same layout, and title rows differ only in bold text and
 * background.
 */
package com.cyvaren.app.parent.view;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.R;
import com.cyvaren.app.server.model.response.GetStudentReportResultResponse;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Rows of one report: a title row, one row per subject with its percentage and the grade band that
 * percentage falls in, then the grade key (grade, score range, points, remark).
 */
public class ReportViewAdapter extends RecyclerView.Adapter<ReportViewAdapter.RowViewHolder> {

    /**
     * Both types inflate the same layout, and the type only changes the styling in
     * onBindViewHolder.
     */
    private static final int TYPE_TITLE = 0;
    private static final int TYPE_ROW = 1;

    private final Context context;
    /**
     * rows and types are parallel lists, so index i of each describes adapter row i; add is the
     * only writer, which keeps their lengths equal.
     */
    private final List<String[]> rows = new ArrayList<>();
    private final List<Integer> types = new ArrayList<>();

    public ReportViewAdapter(Context context, GetStudentReportResultResponse data) {
        this.context = context;
        // The grades are copied into a non-null list, so gradeFor and the grade-key section need
        // no null checks; the list is empty when the reply or its grades are missing.
        List<GetStudentReportResultResponse.Grade> grades = new ArrayList<>();
        if (data != null && data.grades != null) grades.addAll(data.grades);
        // A number instance keeps no trailing zeros, so at most one decimal shows, for example
        // 72.46 as "72.5" and 80.0 as "80"; the separators follow the default locale.
        NumberFormat format = NumberFormat.getNumberInstance();
        format.setMaximumFractionDigits(1);

        // The subject section, a header plus one row per result, is added only when there are
        // results, so a reply with grades alone shows just the grade key.
        if (data != null && data.result != null && !data.result.isEmpty()) {
            add(TYPE_TITLE, "Subject", "Term", "Score (%)", "Grade");
            for (GetStudentReportResultResponse.Result result : data.result) {
                // A missing percentage or one outside every band shows "-" in the grade column.
                GetStudentReportResultResponse.Grade grade = gradeFor(result.percentage, grades);
                add(TYPE_ROW, result.subject, result.term,
                        result.percentage == null ? "-" : format.format(result.percentage),
                        grade == null ? "-" : grade.grade);
            }
        }
        if (!grades.isEmpty()) {
            add(TYPE_TITLE, "Grade", "Score range", "Points", "Remark");
            for (GetStudentReportResultResponse.Grade grade : grades) {
                add(TYPE_ROW, grade.grade, grade.lowestScore + " - " + grade.highestScore,
                        grade.points == null ? "-" : format.format(grade.points), grade.remarks);
            }
        }
    }

    /**
     * The band whose lowest and highest scores hold the percentage rounded to a whole number, for
     * example 69.6 counts as 70; null when no band holds it.
     */
    static GetStudentReportResultResponse.Grade gradeFor(Double percentage, List<GetStudentReportResultResponse.Grade> grades) {
        // A null percentage gives null, so the score column and the grade column both show "-".
        if (percentage == null) return null;
        // Math.round takes halves upward, so 69.5 becomes 70 and 69.4 becomes 69 before the
        // inclusive bounds check.
        long score = Math.round(percentage);
        // Bands are checked in list order and the first match wins, so on overlapping bands the
        // earlier one is used; a band missing either bound is skipped.
        for (GetStudentReportResultResponse.Grade grade : grades) {
            if (grade.lowestScore != null && grade.highestScore != null
                    && score >= grade.lowestScore && score <= grade.highestScore) {
                return grade;
            }
        }
        return null;
    }

    /**
     * Each call passes exactly four cells, one for each of the four TextViews bound in
     * onBindViewHolder.
     */
    private void add(int type, String... cells) {
        types.add(type);
        rows.add(cells);
    }

    @NonNull
    @Override
    public RowViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.report_view_item, parent, false);
        return new RowViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RowViewHolder holder, int position) {
        String[] cells = rows.get(position);
        boolean title = types.get(position) == TYPE_TITLE;
        TextView[] views = {holder.first, holder.second, holder.third, holder.fourth};
        for (int i = 0; i < views.length; i++) {
            // A null cell shows as blank text, for example a result without a term.
            views[i].setText(cells[i] == null ? "" : cells[i]);
            // Both the typeface and the background are set on every bind, because holders are
            // recycled: a holder that last showed a title row must be reset to normal.
            views[i].setTypeface(null, title ? Typeface.BOLD : Typeface.NORMAL);
        }
        holder.itemView.setBackgroundResource(title ? R.color.report_title_row : android.R.color.transparent);
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        return types.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so the ids follow row order and are not tied to row content.
        return position;
    }

    /**
     * The fields are named by column position, because the same four views hold subject columns in
     * one section and grade-key columns in the other.
     */
    public static class RowViewHolder extends RecyclerView.ViewHolder {
        TextView first, second, third, fourth;

        public RowViewHolder(View view) {
            super(view);
            first = view.findViewById(R.id.report_subject);
            second = view.findViewById(R.id.report_term);
            third = view.findViewById(R.id.report_score);
            fourth = view.findViewById(R.id.report_grade);
        }
    }
}
