/*
 * Lets the gate operator choose a student and hands that choice back to the caller. onCreate
 * starts syncStudents on an IO thread. That method saves every page of students from the server
 * into the Room table, keeps fingerprints enrolled on this device, and returns the whole stored
 * table sorted by name. That sorted list becomes allStudents. Each text change calls search: an
 * empty query shows allStudents again, and any other query replaces the list with the server's
 * search results. All the work is tracked in one CompositeDisposable that onDestroy disposes, and
 * a tap ends the activity with the chosen student.
 */
package com.cyvaren.app.security;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.Constants;
import com.cyvaren.app.R;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.ServerApi;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.tools.CircleTransform;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Response;

/**
 * Picks the student to enrol at the gate with the last captured fingerprint. On opening, the
 * school's students are loaded page by page from the server into the gate database (a fingerprint
 * enrolled on this device stays when the server has none) and listed; typing narrows the list
 * through the server's name search. The tapped student goes back in the "student" extra.
 */
public class SelectStudentActivity extends AppCompatActivity {

    /**
     * Rows requested per sync page; a page shorter than this ends the paging. It is also passed to
     * the name search.
     */
    private static final int PAGE_SIZE = 50;

    /**
     * Holds the sync and every search, so onDestroy can dispose them all and no callback reaches
     * the views of a destroyed activity.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Only the latest search: it is disposed before a new one starts, so a slower earlier reply
     * cannot overwrite newer results.
     */
    private Disposable searchDisposable;
    /**
     * Starts empty, so clearing the search box before the sync finishes shows an empty list.
     */
    private List<Student> allStudents = new ArrayList<>();
    private StudentAdapter adapter;
    private TextView emptyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_student);
        emptyText = findViewById(R.id.emptyText);
        RecyclerView studentList = findViewById(R.id.studentList);
        studentList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new StudentAdapter();
        studentList.setAdapter(adapter);

        EditText searchText = findViewById(R.id.searchStudent);
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming makes a query of only spaces count as empty, which shows the full list
                // without a server call.
                search(s.toString().trim());
            }
        });

        // syncStudents catches IOException itself, so the error branch only sees other failures,
        // such as database errors, and then shows whatever allStudents holds.
        disposables.add(Observable.fromCallable(this::syncStudents)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(students -> {
                    allStudents = students;
                    showStudents(students);
                }, error -> showStudents(allStudents)));
    }

    /**
     * Runs off the main thread. Without a connection the students already stored are listed.
     */
    private List<Student> syncStudents() {
        StudentDao dao = StudentDatabase.getDatabase(this).getStudentDao();
        // Fingerprints are collected before any server row is saved, because saveStudent replaces
        // the whole row, and a server copy without a fingerprint would otherwise drop the one
        // enrolled here.
        Map<String, byte[]> enrolled = new HashMap<>();
        for (Student stored : dao.getAllStudents()) {
            if (stored.fingerprint != null) {
                enrolled.put(stored.student_id, stored.fingerprint);
            }
        }
        // Without a network, APIClient's interceptor answers with status_code 1, so isOk fails on
        // page 1 and only the stored students are listed.
        ApiInterface api = APIClient.getClient().create(ApiInterface.class);
        try {
            // Pages are numbered from 1, and the loop stops on a failed reply, a non-ok status,
            // null data or a short page; for example, 120 students come as pages of 50, 50 and 20,
            // and the page of 20 ends the loop.
            for (int page = 1; ; page++) {
                Response<BaseResponse<List<Student>>> response = api.fetchAllStudentsData(Constants.getHeaders(),
                        String.valueOf(page), String.valueOf(PAGE_SIZE)).execute();
                if (!response.isSuccessful() || response.body() == null || !response.body().isOk()
                        || response.body().getData() == null) {
                    break;
                }
                List<Student> students = response.body().getData();
                for (Student student : students) {
                    // A fingerprint sent by the server is kept; only a missing one is filled from
                    // the local enrolment.
                    if (student.fingerprint == null) {
                        student.fingerprint = enrolled.get(student.student_id);
                    }
                    dao.saveStudent(student);
                }
                if (students.size() < PAGE_SIZE) {
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The whole table is returned, so students saved by earlier syncs stay listed even when
        // the server no longer sends them; a null name sorts as the text "null".
        List<Student> students = dao.getAllStudents();
        Collections.sort(students, (a, b) -> String.valueOf(a.name).compareToIgnoreCase(String.valueOf(b.name)));
        return students;
    }

    private void search(String query) {
        if (searchDisposable != null) {
            searchDisposable.dispose();
        }
        // An empty query disposes any running search and shows the synced list.
        if (TextUtils.isEmpty(query)) {
            showStudents(allStudents);
            return;
        }
        // A failed search shows an empty list with the "No students found" text.
        searchDisposable = ServerApi.searchStudent(this, query, PAGE_SIZE)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showStudents, error -> showStudents(new ArrayList<>()));
        disposables.add(searchDisposable);
    }

    private void showStudents(List<Student> students) {
        adapter.setData(students);
        emptyText.setText("No students found");
        // A null or empty list shows the empty text.
        emptyText.setVisibility(students == null || students.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void pick(Student student) {
        // Student is Parcelable, so the fingerprint bytes travel with it in the "student" extra.
        setResult(RESULT_OK, new Intent().putExtra("student", student));
        finish();
    }

    @Override
    protected void onDestroy() {
        // Disposing before super stops pending callbacks from touching views while the activity is
        // torn down.
        disposables.dispose();
        super.onDestroy();
    }

    private class StudentAdapter extends RecyclerView.Adapter<StudentAdapter.ViewHolder> {
        private List<Student> students = new ArrayList<>();

        void setData(List<Student> students) {
            // A null list is replaced by an empty one, so getItemCount and onBindViewHolder never
            // see null.
            this.students = students != null ? students : new ArrayList<>();
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.select_student_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            Student student = students.get(position);
            holder.name.setText(student.name);
            // INVISIBLE keeps the label's space, so the names stay aligned whether a student is
            // enrolled or not.
            holder.enrolled.setVisibility(student.fingerprint != null ? View.VISIBLE : View.INVISIBLE);
            // Both branches set the image, because a recycled holder would otherwise keep the
            // previous student's avatar.
            if (!TextUtils.isEmpty(student.avatar)) {
                Picasso.get().load(student.avatar).transform(new CircleTransform()).placeholder(R.drawable.man).into(holder.avatar);
            } else {
                holder.avatar.setImageResource(R.drawable.man);
            }
            // The listener captures this row's Student, so a tap returns exactly the student bound
            // here.
            holder.itemView.setOnClickListener(v -> pick(student));
        }

        @Override
        public int getItemCount() {
            return students.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            final ImageView avatar;
            final TextView name;
            final TextView enrolled;

            ViewHolder(View itemView) {
                super(itemView);
                avatar = itemView.findViewById(R.id.studentAvatar);
                name = itemView.findViewById(R.id.studentName);
                enrolled = itemView.findViewById(R.id.enrolledText);
            }
        }
    }
}
