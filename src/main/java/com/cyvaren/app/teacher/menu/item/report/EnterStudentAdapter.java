/*
 * Shows one student's subjects as rows, each with a switch that enables score entry and a field
 * whose typed score is written straight into that row's GetSubjectDataResponse. Depending on caId,
 * setData copies either the matching CA score or the exam score into each item's score, and it
 * seeds the switches from is_disabled. A caId of 0 means the exam, capped at the exam maximum
 * passed in; any other caId caps scores at 10. Callers read the edited items back through getData
 * and isReportEnabled, and setHaseError marks enabled rows that still lack a score.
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
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.server.model.response.GetSubjectDataResponse;
import com.cyvaren.app.server.model.response.reportData.GetReportDataResponseLatest;
import com.cyvaren.app.server.model.response.teacher.GetClassDataResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class EnterStudentAdapter extends RecyclerView.Adapter<EnterStudentAdapter.ViewHolder> implements View.OnClickListener {
    private static final String TAG = "ImageRecyclerAdapter";
    /**
     * Shared by every instance, so a new out-of-range warning cancels the one still showing.
     */
    private static Toast toast;
    private List<GetSubjectDataResponse> mData;
    private Context context;

    private boolean hasError;
    private int position;
    private final Integer caId;
    private final Integer termId;
    private final Integer sessionId;
    private final String studentId;
    /**
     * Static, so each constructor overwrites the value for all instances. Only maximumScore, fixed
     * per instance, is used for checks.
     */
    private static int MAX_EXAM_SCORE;
    private static final int MAX_CA_SCORE = 10;
    private int maximumScore = MAX_CA_SCORE;
    private String scoreLimitError;
    private int lastType = 1;
    /**
     * Switch state per row index, where true means the subject takes a score. It is seeded from
     * is_disabled in setData and updated by each switch.
     */
    private SparseBooleanArray selectedSubjectArray = new SparseBooleanArray();

    public EnterStudentAdapter(Context context, List<GetSubjectDataResponse> data, @NonNull Integer sessionId, @NonNull Integer caId, @NonNull Integer termId, @NonNull String studentId, @NonNull Integer examMaxScore) {
        this.context = context;
        this.mData = data != null ? data : new ArrayList<>();
        this.sessionId = sessionId;
        this.caId = caId;
        this.termId = termId;
        this.studentId = studentId;
        MAX_EXAM_SCORE = examMaxScore;
        // With caId 0 and an exam maximum of 60, scores from 0 to 60 are allowed and the message
        // reads "Maximum allowed score is 60".
        maximumScore = (caId == 0) ? MAX_EXAM_SCORE : MAX_CA_SCORE;
        scoreLimitError = String.format("Maximum allowed score is %d", maximumScore);
    }

    public List<GetSubjectDataResponse> getData() {
        return mData;
    }

    public void setData(List<GetSubjectDataResponse> mData) {
        this.mData = mData != null ? mData : new ArrayList<>();
        for (int i = 0; i < this.mData.size(); i++) {
            GetSubjectDataResponse subData = this.mData.get(i);
            selectedSubjectArray.put(i, !subData.is_disabled);
            // caId is an Integer, so the match below uses equals; == would compare the boxes
            // rather than the values. When no CA entry matches, score keeps whatever it held
            // before.
            if (caId != 0) {
                for (GetReportDataResponseLatest.CaScore caScore : subData.caScores) {
                    if (caScore.caId.equals(caId)) {
                        subData.score = caScore.score;
                        break;
                    }
                }
            } else {
                subData.score = subData.examScore;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.enter_by_student_item, parent, false);

        MyCustomEditTextListener myCustomEditTextListener = new MyCustomEditTextListener();
        ViewHolder viewHolder = new ViewHolder(view, myCustomEditTextListener);

        return viewHolder;
    }


    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        GetSubjectDataResponse subjectDataItemList = this.mData.get(position);
        // Must come before setText. setText fires the holder's watcher, which stores the text into
        // the item at the listener's position, so updating afterwards would copy this row's score
        // into the previously bound item.
        viewHolder.myCustomEditTextListener.upDatePosition(position, subjectDataItemList);

        viewHolder.value.setHint("null");
        viewHolder.value.setText(subjectDataItemList.score);
        viewHolder.subjectTitle.setText(subjectDataItemList.subjectName);
        // The switch's checked state and the field's enabled state both come from the same entry,
        // so a recycled row shows this subject's choice.
        viewHolder.subjectSwitch.setChecked(selectedSubjectArray.get(position));
        viewHolder.value.setEnabled(selectedSubjectArray.get(position));
        // Only enabled rows with an empty score turn red after setHaseError(true); disabled
        // subjects never do.
        if (hasError && selectedSubjectArray.get(position) && TextUtils.isEmpty(subjectDataItemList.score)) {
            viewHolder.subjectTitle.setTextColor(Color.RED);
        } else {
            viewHolder.subjectTitle.setTextColor(Color.BLACK);
        }
    }

    public void setHaseError(boolean hasError) {
        this.hasError = hasError;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mData != null ? mData.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public void onClick(View v) {

    }

    public boolean isReportEnabled(int position) {
        return selectedSubjectArray.get(position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView subjectTitle;
        private EditText value;
        private Switch subjectSwitch;

        public MyCustomEditTextListener myCustomEditTextListener;

        public ViewHolder(View itemView, MyCustomEditTextListener myCustomEditTextListener) {
            // Stores the itemView in a public final member variable that can be used
            // to access the context from any ViewHolder instance.
            super(itemView);
            this.myCustomEditTextListener = myCustomEditTextListener;
            subjectTitle = itemView.findViewById(R.id.textView64);
            value = itemView.findViewById(R.id.editText3);
            subjectSwitch = itemView.findViewById(R.id.subjectSwitch);
            // Stores the new state at the holder's current adapter position and enables or
            // disables the field to match.
            subjectSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
                selectedSubjectArray.put(getAdapterPosition(), isChecked);
                value.setEnabled(isChecked);
            });
            value.addTextChangedListener(myCustomEditTextListener);
        }

        /**
         * Builds the preference key by joining the ids as text. For example, session 1, term 2, CA
         * 3, subject 4 and student "7" give "12347", while exam keys leave out the CA id and end
         * in "exam". A missing key shows "0".
         */
        public void todo(GetClassDataResponse.Subject subject, GetClassDataResponse.Subject filterdSubject, Context context, Integer sessionId, Integer caId, Integer termId, String studentId) {
            subjectTitle.setText(filterdSubject.subject);
            SharedPreferenceManager preferenceManager = new SharedPreferenceManager(context);
            HashMap<String, String> resultMap = preferenceManager.getTeacherReportInfo();
            String key;

            if (caId != 0) {
                key = "" + sessionId + termId + caId + subject.id + studentId;
            } else {
                key = "" + sessionId + termId + subject.id + studentId + "exam";
            }
            if (resultMap.containsKey(key)) {
                value.setText(resultMap.get(key));
            } else {
                value.setText("0");
            }
        }
    }

    // TextWatcher that knows which item position it currently writes the score to

    private class MyCustomEditTextListener implements TextWatcher {
        private int position;
        private GetSubjectDataResponse result;

        public void upDatePosition(int position, GetSubjectDataResponse result) {
            this.position = position;
            this.result = result;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            if (s.length() > 0) {
                try {
                    // Scores outside 0..maximumScore get a toast and are stored empty, so the
                    // upload asks for them. Text that is not a number is stored as typed.
                    if (Double.parseDouble(s.toString()) <= maximumScore && Double.parseDouble(s.toString()) >= 0) {
                        upDateScore(s.toString());
                    } else {
                        // Cancelling the shared toast stops repeated bad keystrokes from queuing
                        // one toast each.
                        if (toast != null) {
                            toast.cancel();
                        }
                        toast = Toast.makeText(context, scoreLimitError, Toast.LENGTH_SHORT);
                        toast.show();
                        upDateScore("");
                    }
                } catch (Exception e) {
                    upDateScore(s.toString());
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Stores a cleared field; valid scores are stored in onTextChanged.
            if (s.length() == 0) {
                upDateScore(s.toString());
            }
        }

        private void upDateScore(String marks) {
            // Writes into the item at position in the current list, so position must be valid for
            // mData when the text changes.
            mData.get(position).score = marks;
        }
    }
}
