/*
 * Lists the students of one subject, each with a switch and a score box, and keeps typed scores
 * inside the student objects themselves. setData sorts the list and seeds each row's switch from
 * is_score_entered. It also gives a student without scores an entry for the current CA and
 * preloads stored scores into score, which binding then shows. Each holder's TextWatcher writes
 * edits back into score, and also into the matching caScores entry in CA mode or into termScore in
 * exam mode. A caId of 0 means exam mode, where maxScore is the exam maximum passed in; any other
 * caId caps scores at 10.
 */
package com.cyvaren.app.teacher.menu.item.report;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.server.model.response.reportData.GetReportDataResponseLatest;
import com.cyvaren.app.tools.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

class EnterSubjectStudentAdapter extends RecyclerView.Adapter<EnterSubjectStudentAdapter.ViewHolder> implements View.OnClickListener {
    private static final String TAG = "ImageRecyclerAdapter";

    private List<GetReportDataResponseLatest.Student> mData;

    private final String subjectId;
    private final Integer sessionId, caId, termId;

    /**
     * Switch state is keyed by row position, not by student. setData refills it, and a position
     * that was never put reads as false.
     */
    private SparseBooleanArray selectedSwitchArray;
    private Double maxScore;
    private Toast toast;
    private Context context;

    /**
     * Set through setHasError; while it is true, an enabled row with an empty score shows its name
     * in red.
     */
    private boolean hasError;

    public EnterSubjectStudentAdapter(
            Context context,
            List<GetReportDataResponseLatest.Student> mData,
            Integer sessionId,
            Integer caId,
            Integer termId,
            String subjectId,
            Integer exam_max_score) {

        this.context = context;
        // A null list becomes an empty one, so getItemCount and getData do not return null at
        // first.
        this.mData = (mData == null) ? new ArrayList<>() : mData;
        this.sessionId = sessionId;
        this.caId = caId;
        this.termId = termId;
        this.subjectId = subjectId;
        // caId is unboxed here, so it must not be null, and in exam mode exam_max_score must not
        // be null either. For example, caId 0 with exam_max_score 60 gives 60.0, while caId 5
        // gives 10.0 whatever the exam maximum is.
        maxScore = (double) ((caId == 0) ? exam_max_score : 10);

        selectedSwitchArray = new SparseBooleanArray();

    }

    public List<GetReportDataResponseLatest.Student> getData() {
        return mData;
    }

    public boolean isReportEnabed(int pos) {
        return selectedSwitchArray.get(pos);
    }

    public void setData(List<GetReportDataResponseLatest.Student> mData) {
        if (mData == null) {
            mData = new ArrayList<>();
        }

        // The caller's list is kept and sorted in place by Student's natural ordering. Switch
        // positions are assigned after sorting, so they follow the sorted order.
        this.mData = mData;
        Collections.sort(mData);
        for (int i = 0; i < this.mData.size(); i++) {
            GetReportDataResponseLatest.Student student = this.mData.get(i);
            selectedSwitchArray.put(i, student.is_score_entered);
            // A student without scores gets one placeholder entry for the current caId, so the
            // CA-mode loops here and in upDateScore have an entry to match.
            if (student.caScores == null || student.caScores.isEmpty()) {
                student.caScores = new ArrayList<>();
                GetReportDataResponseLatest.CaScore caScore = new GetReportDataResponseLatest.CaScore();
                caScore.caId = caId;
                student.caScores.add(caScore);
            }

            // Only rows already marked as entered get a preloaded score. In CA mode this is the
            // first caScores entry with this caId; in exam mode it is termScore as text, so 45.0
            // becomes "45.0".
            if (student.is_score_entered) {
                if (caId != 0) {
                    for (GetReportDataResponseLatest.CaScore caScore : student.caScores) {
                        if (caScore.caId.equals(caId)) {
                            student.score = caScore.score;
                            break;
                        }
                    }
                } else {
                    student.score = student.termScore.toString();
                }
            }
        }

        notifyDataSetChanged();
    }

    // inflates the cell layout from xml when needed
    @Override
    public EnterSubjectStudentAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.enter_student_item, parent, false);
        // Each holder owns one watcher, created once here and pointed at whichever row it is bound
        // to.
        MyCustomEditTextListener myCustomEditTextListener = new MyCustomEditTextListener();
        return new ViewHolder(view, myCustomEditTextListener);
    }

    // binds the data to the textview in each cell
    @Override
    public void onBindViewHolder(EnterSubjectStudentAdapter.ViewHolder holder, final int position) {
        final GetReportDataResponseLatest.Student student = mData.get(position);

        // The watcher is repointed before the setText below, so the text change that setText fires
        // writes to this row and not to the holder's previous one.
        holder.myCustomEditTextListener.upDatePosition(position, student);
        holder.studentName.setText(student.name);
        holder.aSwitch.setChecked(selectedSwitchArray.get(position));

        if (TextUtils.isEmpty(student.avatar)) {
            holder.studentPic.setImageResource(R.drawable.man);
        } else {
            Picasso.get()
                    .load(student.avatar)
                    .placeholder(R.drawable.man)
                    .transform(new CircleTransform())
                    .into(holder.studentPic);
        }

        if (selectedSwitchArray.get(position)) {
            holder.disableTxt.setVisibility(View.INVISIBLE);
        } else {
            holder.disableTxt.setVisibility(View.VISIBLE);
        }

        holder.value.setHint("null");

        // setText triggers afterTextChanged, so a stored score outside 0 to maxScore is cleared
        // from the model during binding.
        holder.value.setText(student.score);

        // For example, with the error flag set, an enabled row whose score is "" turns red; a
        // switched-off row with the same empty score stays black.
        if (TextUtils.isEmpty(student.score) && selectedSwitchArray.get(position) && hasError) {
            holder.studentName.setTextColor(Color.RED);
        } else {
            holder.studentName.setTextColor(Color.BLACK);
        }
        // The score box accepts input only while the row's switch is on.
        holder.value.setEnabled(selectedSwitchArray.get(position));
    }

    // total number of cells
    @Override
    public int getItemCount() {
        return mData != null ? mData.size() : 0;
    }

    public void setHasError(boolean hasError) {
        this.hasError = hasError;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so a row's id changes when setData re-sorts or replaces the list.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder {
        public MyCustomEditTextListener myCustomEditTextListener;
        private TextView studentName, disableTxt;
        private EditText value;
        private Switch aSwitch;
        private ImageView studentPic;

        public ViewHolder(View itemView, MyCustomEditTextListener myCustomEditTextListener) {
            super(itemView);
            this.myCustomEditTextListener = myCustomEditTextListener;
            studentName = itemView.findViewById(R.id.textView64);
            value = itemView.findViewById(R.id.editText3);
            aSwitch = itemView.findViewById(R.id.switch1);
            disableTxt = itemView.findViewById(R.id.disable_txt);

            studentPic = itemView.findViewById(R.id.profilePic);

            aSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Uses getAdapterPosition, so a holder that is no longer bound (position -1)
                    // is ignored.
                    int adapterPosition = getAdapterPosition();
                    if (adapterPosition == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // The state is written both to the array that binding reads and to the
                    // student's is_score_entered.
                    selectedSwitchArray.put(getAdapterPosition(), isChecked);
                    mData.get(adapterPosition).is_score_entered = isChecked;
                    value.setEnabled(isChecked);

                    if (isChecked) {
                        disableTxt.setVisibility(View.INVISIBLE);
                    } else {
                        disableTxt.setVisibility(View.VISIBLE);
                        // Switching a row off removes its red highlight immediately instead of
                        // waiting for the next bind.
                        studentName.setTextColor(Color.BLACK);
                    }
                }
            });

            value.addTextChangedListener(myCustomEditTextListener);
        }


        /**
         * Looks up a saved value in the SharedPreferenceManager map under a key joined from the
         * ids as strings. For example, session 3, term 2, CA 7, subject "12" and student "40" give
         * "3271240"; exam mode leaves out caId and appends "exam". A missing key fills the box
         * with "0".
         */
        public void todo(GetReportDataResponseLatest.Student result, GetReportDataResponseLatest.Student finalStudent,
                         Context context, Integer sessionId, Integer termId, Integer caId, String subjectId) {
            SharedPreferenceManager pre = new SharedPreferenceManager(context);
            HashMap<String, String> teacherReportInfo = pre.getTeacherReportInfo();

            String composite_key;
            if (caId != 0) {
                composite_key = "" + sessionId + termId + caId + subjectId + result.studentId;
            } else {
                composite_key = "" + sessionId + termId + subjectId + result.studentId + "exam";
            }

            if (teacherReportInfo.containsKey(composite_key)) {
                value.setText(teacherReportInfo.get(composite_key));
            } else {
                value.setText("0");
            }
        }
    }

    @Override
    public void onClick(View view) {
    }

    // setup the position and textwatcher for Ca scores
    private class MyCustomEditTextListener implements android.text.TextWatcher {
        private int position;

        /**
         * The row this watcher writes to, reset by upDatePosition on each bind.
         */
        private GetReportDataResponseLatest.Student result;

        public void upDatePosition(int position, GetReportDataResponseLatest.Student result) {
            this.position = position;
            this.result = result;
        }


        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Empty text is skipped here; afterTextChanged stores it as an empty score.
            if (s.length() > 0) {
                try {
                    // Values outside 0 to maxScore raise a toast here; afterTextChanged then
                    // stores an empty score instead of them.
                    if (Double.parseDouble(s.toString()) <= maxScore && Double.parseDouble(s.toString()) >= 0) {
                        upDateScore(s.toString());
                    } else {
                        if (toast != null) {
                            toast.cancel();
                        }

                        toast = Toast.makeText(context, "Maximum allowed score is " + maxScore, Toast.LENGTH_SHORT);
                        toast.show();
                    }
                } catch (Exception exception) {
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs on every edit, including setText during binding and empty text, so the model
            // mirrors the box, except that an out-of-range score is stored as empty.
            String text = s.toString();
            try {
                // Text that does not parse, such as "." or "", falls through to the catch and is
                // stored exactly as typed.
                double v = Double.parseDouble(text);
                if (v > maxScore || v < 0) {
                    upDateScore("");
                    return;
                }
            } catch (NumberFormatException ignored) {
            }
            upDateScore(text);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }


        private void upDateScore(String s) {
            // Writes through mData by position, so position must match the currently bound row.
            mData.get(position).score = s.toString();
            GetReportDataResponseLatest.Student student = mData.get(position);

            // CA mode updates only the first caScores entry with this caId, and leaves caScores
            // unchanged when none matches. Exam mode updates termScore only when the text parses,
            // so clearing the box keeps the old termScore.
            if (caId != 0) {
                for (GetReportDataResponseLatest.CaScore caScore : student.caScores) {
                    if (caScore.caId.equals(caId)) {
                        caScore.score = s.toString();
                        break;
                    }
                }
            } else {
                try {
                    student.termScore = Double.parseDouble(s.toString());
                } catch (Exception exception) {
                }
            }

        }
    }
}
