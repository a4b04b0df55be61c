/*
 * Screen where a teacher rates one student for one term and session on affective domains and
 * psychometric skills, adds a teacher comment, and submits everything in one request. onCreate
 * reads the student, session, class data and term index from the intent, fills the header, builds
 * the rating lists and wires the listeners. fetchRatingParameters then fills the lists from the
 * class data, and fetchCommentAndRatings loads any saved values from the server. The skills and
 * domains lists are shared state: the server load seeds them, each rating change adds or updates
 * an entry, and uploadReport sends them as they stand.
 */
package com.cyvaren.app.teacher.menu.item.report;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.Constants;
import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.ShowDialog;
import com.cyvaren.app.parent.tools.Tools;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.model.request.AddCommentToRequest;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.GetSessionList;
import com.cyvaren.app.server.model.response.GetStudentsResponse;
import com.cyvaren.app.server.model.response.teacher.GetClassDataResponse;
import com.cyvaren.app.teacher.menu.AffectiveDomineAdapter;
import com.cyvaren.app.tools.CircleTransform;
import com.cyvaren.app.tools.ExpandablePopupWindow;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CommentRatingActivity extends AppCompatActivity {
    private int selectedCommentPosition = -1;
    private ImageView profileImage;
    private Integer termPos;
    private GetClassDataResponse response;
    private GetSessionList.SessionData currentsession;
    private String studentId;
    private TextView basicComments;
    /**
     * Psychometric ratings to submit. A rating change replaces the rating of an equal entry
     * instead of adding another one.
     */
    private List<AddCommentToRequest.PsychometricsSkills> skills;
    /**
     * Domain ratings to submit, kept by the same add-or-update rule as skills.
     */
    private List<AddCommentToRequest.Domain> domains;
    AffectiveDomineAdapter physcoMatricAdapter;
    List<String> psychometricsSkills;
    GetStudentsResponse studentsResponse;
    private EditText commentsView;
    private RadioGroup commentsGroup;
    /**
     * Passed back unchanged in the upload request; 0 when the intent carries no such extra.
     */
    private int class_id;
    private int section_id;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Navigation and status bar colours can only be set from API 21 onward.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            window.setNavigationBarColor(ContextCompat.getColor(this, R.color.primaryTeacherDark));
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.primaryTeacherDark));
        }
        setContentView(R.layout.activity_comment_rating);
        commentsView = findViewById(R.id.et_comment);
        TextView name = (TextView) findViewById(R.id.user_name_field);
        findViewById(R.id.back_btn).setOnClickListener(v -> onBackPressed());
        profileImage = findViewById(R.id.user_image);
        TextView classField = findViewById(R.id.class_field);
        TextView termField = findViewById(R.id.term_sesion);
        TextView sessionField = findViewById(R.id.textView645);
        TextView sessionTv = findViewById(R.id.textView643);
        TextView deptField = findViewById(R.id.departmnent);


        new SharedPreferenceManager(this);

        // Index into response.terms, used for the header, the load and the upload. It defaults to
        // 0 when the extra is absent.
        termPos = getIntent().getIntExtra("termPos", 0);
        // The result, session and student extras are dereferenced below without checks, so the
        // caller must supply all three.
        response = (GetClassDataResponse) getIntent().getSerializableExtra("result");
        currentsession = (GetSessionList.SessionData) getIntent().getSerializableExtra("session");
        studentsResponse = (GetStudentsResponse) getIntent().getSerializableExtra("student");
        studentId = studentsResponse.studentId;

        class_id = getIntent().getIntExtra("class_id",0);
        section_id = getIntent().getIntExtra("section_id",0);


        sessionField.setText(currentsession.data);
        termField.setText(response.terms.get(termPos).term);
        sessionTv.setText("Session");
        name.setText(String.format("%s", studentsResponse.name));
        Picasso.get()
                .load(studentsResponse.avatar)
                .placeholder(R.drawable.man)
                .error(R.drawable.man)
                .transform(new CircleTransform())
                .into(profileImage);
        classField.setText(String.format("%s - %s", studentsResponse.className, studentsResponse.section));
        deptField.setText(studentsResponse.department);


        RecyclerView ratingsListView1 = (RecyclerView) findViewById(R.id.ratingsListView1);
        ratingsListView1.setLayoutManager(new LinearLayoutManager(this));
        // Two plain rating adapters show the rating scale split into two lists. Their data arrives
        // later in fetchRatingParameters.
        ratingAdapter1 = new RatingAdapter();
        ratingAdapter1.setHasStableIds(true);
        ratingsListView1.setAdapter(ratingAdapter1);


        RecyclerView ratingsListView2 = (RecyclerView) findViewById(R.id.ratingsListView2);
        ratingsListView2.setLayoutManager(new LinearLayoutManager(this));
        ratingAdapter2 = new RatingAdapter();
        ratingAdapter2.setHasStableIds(true);
        ratingsListView2.setAdapter(ratingAdapter2);



       recyclerView= (RecyclerView) findViewById(R.id.rv_comment);
        LinearLayoutManager llmResult = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(llmResult);

        // affectveDomains is still null at this point; the real names are handed over by setData
        // in fetchRatingParameters. Passing response.ratings gives each row the rating scale.
        affectiveDomineAdapter = new AffectiveDomineAdapter(this,affectveDomains,"Affective Domains",response.ratings);
        affectiveDomineAdapter.setHasStableIds(true);
        recyclerView.setAdapter(affectiveDomineAdapter);

        physcoMatricListView = findViewById(R.id.physcoMatricListView);
        physcoMatricAdapter = new AffectiveDomineAdapter(this,psychometricsSkills,"Psychometric",response.ratings);
        physcoMatricListView.setLayoutManager(new LinearLayoutManager(this));
        physcoMatricAdapter.setHasStableIds(true);
        physcoMatricListView.setAdapter(physcoMatricAdapter);

        // These lists are created before fetchRatingParameters runs, because the server load and
        // the rating listeners both add to them.
        skills = new ArrayList<>();
        domains = new ArrayList<>();

        // The callback receives the skill name and the index of the chosen rating in
        // response.ratings. For example, index 2 on a scale A, B, C, D stores C.
        physcoMatricAdapter.setOnRatingChangeListner((s, i) -> {
            List<String> ratings = response.ratings;

            AddCommentToRequest.PsychometricsSkills p = new AddCommentToRequest.PsychometricsSkills(s, ratings.get(i));
            // contains and indexOf rely on the entry type's equals, so a later change for an equal
            // entry overwrites its rating.
            if(!skills.contains(p)){
                skills.add(p);
            } else {
                int index = skills.indexOf(p);
                AddCommentToRequest.PsychometricsSkills src = skills.get(index);
                src.rating = p.rating;
            }
        });

        affectiveDomineAdapter.setOnRatingChangeListner((s, i) -> {
            List<String> ratings = response.ratings;

            AddCommentToRequest.Domain domain = new AddCommentToRequest.Domain(s, ratings.get(i));
            if(!domains.contains(domain)){
                domains.add(domain);
            } else {
                int index = domains.indexOf(domain);
                AddCommentToRequest.Domain src = domains.get(index);
                src.rating = domain.rating;
            }
        });



        basicComments = findViewById(R.id.basicComments);
        commentsGroup = findViewById(R.id.commentsGroup);
        // Switching the radio choice only toggles which input is visible. uploadReport checks the
        // checked button again to decide which text to send.
        commentsGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if(R.id.customComment == checkedId){
                onCustomCommentSelected();
            } else if(R.id.basicComment == checkedId){
                onBasicCommentSelected();
            }
        });

        // This call must come after the adapters and lists above exist, since it fills the
        // adapters and starts the load that writes into skills and domains.
        fetchRatingParameters();

        findViewById(R.id.upload_btn).setOnClickListener(v -> uploadReport());

        // The preset comment field opens a category pop-up rather than accepting typed text.
        basicComments.setOnClickListener(v -> showSelectCommentDropDown());
    }

    private void onCustomCommentSelected(){
        commentsView.setVisibility(View.VISIBLE);
        basicComments.setVisibility(View.GONE);
    }

    private void onBasicCommentSelected(){
        commentsView.setVisibility(View.GONE);
        basicComments.setVisibility(View.VISIBLE);
    }

    private void uploadReport(){

        String teacher_comment;
        // Any checked id other than basicComment, including no selection, takes the typed comment.
        if(commentsGroup.getCheckedRadioButtonId() == R.id.basicComment){
            teacher_comment = basicComments.getText().toString();
        } else {
            teacher_comment = commentsView.getText().toString();
        }

        // An unpicked preset still reads "Select Comment", which is no comment.
        if(TextUtils.isEmpty(teacher_comment) || teacher_comment.equals("Select Comment")){
            Toast.makeText(this, "Please add a valid teacher comment", Toast.LENGTH_SHORT).show();
            return;
        }

        //Upload Ratings and Comments
        AddCommentToRequest request = new AddCommentToRequest();
        // The lists hold the saved values from the load plus the changes made since, so untouched
        // saved ratings are submitted again.
        request.domains = domains;
        request.p_skills = skills;
        request.session_id = currentsession.id;
        // The term id comes from the same termPos used for the header and the load.
        request.term_id = response.terms.get(termPos).id;
        request.student_id = studentId;
        request.class_id = class_id;
        request.section_id = section_id;
        request.teacher_comments = teacher_comment;

        final ShowDialog dialog = new ShowDialog(this);
        dialog.show(true);

        ApiInterface apiInterface = APIClient.getClient().create(ApiInterface.class);
        apiInterface.submitCommentAndRatings(Constants.getHeaders(),request)
                .enqueue(new Callback<BaseResponse>() {
                    @Override
                    public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                        new ShowDialog(CommentRatingActivity.this).hide(true);
                        // A logout response ends the session; any other non-ok or missing body
                        // shows a failure dialog that also closes the screen on OK.
                        if(response.body() != null && response.body().isOk()){
                            showResponseDialog("Success!", "Comments and Rating added successfully");
                        } else if(response.body() != null && response.body().isLogout()){
                            Tools.logout(getApplicationContext());
                        } else {
                            showResponseDialog("Failure!","Failed to upload");
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResponse> call, Throwable t) {
                        new ShowDialog(CommentRatingActivity.this).hide(true);
                        // On a network or conversion failure the message is shown as a toast and
                        // the screen stays open, so the teacher can retry.
                        Toast.makeText(CommentRatingActivity.this, ""+t.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Both the success and the failure dialog close this screen when OK is pressed, returning to
     * the previous screen.
     */
    private void showResponseDialog(String title, String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(title);
        builder.setMessage(message);

        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
               CommentRatingActivity.this.finish();
            }
        });

        builder.create();
        builder.show();
    }

    private void fetchRatingParameters() {

        // Domain and skill names come from the class data already passed in; only the saved
        // ratings are fetched.
        affectveDomains = response.domains;
        affectiveDomineAdapter.setData(affectveDomains);


        psychometricsSkills = response.psychometricSkils;
        physcoMatricAdapter.setData(psychometricsSkills);

        // The load is asynchronous, so the rating-scale lists below are filled before any saved
        // ratings arrive.
        fetchCommentAndRatings();

        // Splits the rating scale just after its middle. With 5 ratings the split index is 5/2+1 =
        // 3, so the first list gets indices 0 to 2 and the second gets 3 to 4. With 4 ratings the
        // split gives 3 items and 1.
        List<String> data1 = response.ratings.subList(0, (response.ratings.size()/2)+1);
        List<String> data2 = response.ratings.subList((response.ratings.size()/2)+1, response.ratings.size());

        ratingAdapter1.setData(data1);
        ratingAdapter2.setData(data2);
    }

    private void fetchCommentAndRatings(){
        int sessionId = currentsession.id;
        int termId = response.terms.get(termPos).id;
        final ShowDialog dialog = new ShowDialog(this);
        dialog.show(true);
        ApiInterface apiInterface = APIClient.getClient().create(ApiInterface.class);
        // Session and term ids are sent as decimal strings; for example, 12 becomes "12".
        apiInterface.getCommentAndRatings(Constants.getHeaders(),String.format("%d",sessionId), String.format("%d",termId), studentId)
            .enqueue(new Callback<BaseResponse<AddCommentToRequest>>() {
                @Override
                public void onResponse(Call<BaseResponse<AddCommentToRequest>> call, Response<BaseResponse<AddCommentToRequest>> response) {
                    new ShowDialog(getApplicationContext()).hide(true);
                    // A missing body or missing data means nothing has been saved yet, and the
                    // screen keeps its empty state.
                    AddCommentToRequest data = response.body() != null ? response.body().getData() : null;
                    if(data == null){
                        return;
                    }

                    // Each saved skill is added to skills, so it is resubmitted on upload, and is
                    // also passed to the adapter as a Rating so its row shows the saved choice.
                    if(data.p_skills!=null && !data.p_skills.isEmpty()){
                        List<AffectiveDomineAdapter.Rating> pRatings = new ArrayList<>();
                        for (AddCommentToRequest.PsychometricsSkills p_skill : data.p_skills) {
                            skills.add(new AddCommentToRequest.PsychometricsSkills(p_skill.skill, p_skill.rating));
                            pRatings.add(new AffectiveDomineAdapter.Rating(p_skill.skill, p_skill.rating));
                        }
                        physcoMatricAdapter.setRatings(pRatings);
                    }

                    if(data.domains!= null && !data.domains.isEmpty()){
                        List<AffectiveDomineAdapter.Rating> dRatings = new ArrayList<>();
                        for(AddCommentToRequest.Domain d: data.domains){
                            domains.add(new AddCommentToRequest.Domain(d.domain, d.rating));
                            dRatings.add(new AffectiveDomineAdapter.Rating(d.domain, d.rating));
                        }
                        affectiveDomineAdapter.setRatings(dRatings);
                    }

                    // The saved comment goes into the typed-comment box, whichever radio button is
                    // checked.
                    commentsView.setText(data.teacher_comments);
                }

                @Override
                public void onFailure(Call<BaseResponse<AddCommentToRequest>> call, Throwable t) {
                    new ShowDialog(getApplicationContext()).hide(true);
                    Toast.makeText(CommentRatingActivity.this, "" + t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
    }

    private void showSelectCommentDropDown(){
        // Only categories with at least one comment become pop-up headers.
        GetClassDataResponse.Comments comments = response.teacherComments;
        HashMap<String, List<String>> dropDownData = new HashMap<>();

        if(comments.interest!=null && !comments.interest.isEmpty()){
            dropDownData.put("Interests and Talents", comments.interest);
        }

        if(comments.behaviors !=null && !comments.behaviors.isEmpty()){
            dropDownData.put("Behavior", comments.behaviors);
        }

        if(comments.workhabits !=null && !comments.workhabits.isEmpty()){
            dropDownData.put("Work Habits", comments.workhabits);
        }

        if(comments.attitudes !=null && !comments.attitudes.isEmpty()){
            dropDownData.put("Attitude", comments.attitudes);
        }

        if(comments.characters !=null && !comments.characters.isEmpty()){
            dropDownData.put("Character", comments.characters);
        }

        if(comments.socialSkills !=null && !comments.socialSkills.isEmpty()){
            dropDownData.put("Social Skills", comments.socialSkills);
        }

        if(comments.timeManagements !=null && !comments.timeManagements.isEmpty()){
            dropDownData.put("Time Management", comments.timeManagements);
        }

        if(comments.participations !=null && !comments.participations.isEmpty()){
            dropDownData.put("Participation", comments.participations);
        }

        // HashMap keys have no fixed order, so the headers are sorted alphabetically to keep the
        // pop-up layout stable.
        ArrayList<String> header = new ArrayList<>(dropDownData.keySet());
        Collections.sort(header);

        // Picking a comment writes it into basicComments, which is where uploadReport reads the
        // preset text.
        ExpandablePopupWindow popupWindow = new ExpandablePopupWindow(this, header, dropDownData,
                selectedComment ->
                        basicComments.setText(selectedComment));
        // The height is a fixed 800 pixels, and the width matches the anchor field so the list
        // lines up beneath it.
        popupWindow.setHeight(800);
        popupWindow.setWidth(basicComments.getWidth());
        popupWindow.showAsDropDown(basicComments);
        popupWindow.setOutsideTouchable(true);
    }

    /**
     * Fields shared by onCreate and fetchRatingParameters. The two rating adapters receive the two
     * halves of the rating scale.
     */
    AffectiveDomineAdapter affectiveDomineAdapter;
    RecyclerView physcoMatricListView;
    List<String> affectveDomains;
    RecyclerView recyclerView;
    private RatingAdapter ratingAdapter1;
    private RatingAdapter ratingAdapter2;
}
