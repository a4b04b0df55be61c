/*
 * Collects a student's school details during registration: class, session and school type, plus
 * division, department, sport team and club when the static active flag is off. onCreate loads the
 * school's option lists using credentials from the shared static registration model; after that
 * succeeds, a current-session request preselects the matching session. Tapping a row opens a
 * drop-down popup list, and a pick writes the id and the selected object into the shared model and
 * the name into that row's text view. onCreateView restores names already held in the model, so
 * earlier picks reappear when the user returns to this step. The next button checks the required
 * rows and asks the hosting activity to show the parent-info step; in the active flow, picking a
 * session also requests fee details, and a 404 status in that reply offers a way back to login.
 */
package com.cyvaren.app.auth.student;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.Constants;
import com.cyvaren.app.R;
import com.cyvaren.app.ShowDialog;
import com.cyvaren.app.adapter.RecyclerItemClickListener;
import com.cyvaren.app.auth.LoginActivity;
import com.cyvaren.app.parent.tools.Tools;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.GetCurrentSessionResponse;
import com.cyvaren.app.server.model.response.SchoolRelatedResponse;
import com.cyvaren.app.server.model.response.student.GetRegistrationFee;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SchoolProfileRegFragment extends Fragment {
    /**
     * Containers are the tappable rows that anchor each drop-down popup; the visibility of four of
     * them depends on the active flag.
     */
    private View classInformationContainer;
    private View departamentContainer;
    private View sessionContainer;
    private View sportTeamContainer;
    private View schoolClubContainer;
    private View schoolTypeContainer;
    private View divisionContainer;
    /**
     * These text views show the chosen names, and the validate methods read them, so a row counts
     * as filled only when its text is non-empty and the model also holds its id.
     */
    private TextView classInformationEdit;
    private TextView departamentEdit;
    private TextView sessionEdit;
    private TextView schoolClubEdit;
    private TextView sportTeamEdit;
    private TextView schoolTypeEdit;
    private TextView divisionEdit;
    private TextView nextBtn;
    private TextView backBtn;
    /**
     * Holds the option lists set by schoolRelatedData and stays null until that request succeeds.
     * Each container click checks it first; class, division, department and session show a toast
     * when it is missing, while team and club do nothing.
     */
    private SchoolRelatedResponse schoolRelatedResponse;

    /**
     * The request starts here, before the view exists, so its callback can run after onCreateView
     * has bound the text views; the model's userType is passed as the envSchoolApiKey argument.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        schoolRelatedData(RegistrationStudentActivity.registrationStudentModel.userName, RegistrationStudentActivity.registrationStudentModel.password,
                RegistrationStudentActivity.registrationStudentModel.userType);
    }


    /**
     * Loads the class, division, department, session, team and club lists for the school. It shows
     * a progress dialog that both onResponse and onFailure hide; onFailure also shows a toast.
     */
    public void schoolRelatedData(String userName, String password, String envSchoolApiKey) {
        // The progress dialog is shown before enqueueing and both callbacks hide it, so any new
        // exit path added to either callback must hide it too.
        new ShowDialog(getActivity()).show(true);
        APIClient.getClient().create(ApiInterface.class).schoolRelatedData(Constants.getHeaders(), userName,
                password, envSchoolApiKey)
                .enqueue(new Callback<BaseResponse<SchoolRelatedResponse>>() {
                    @Override
                    public void onResponse(Call<BaseResponse<SchoolRelatedResponse>> call, Response<BaseResponse<SchoolRelatedResponse>> response) {
                        new ShowDialog(getActivity()).hide(true);
                        if (response.isSuccessful()) {
                            // A successful status with a null body ends here with no toast and no
                            // data, leaving schoolRelatedResponse null.
                            if (response.body() != null) {
                                if (response.body().isOk()) {
                                    // Storing the data here is what lets the container click
                                    // handlers open their lists; the session prefill is started
                                    // only after this assignment because it reads
                                    // schoolRelatedResponse.sessions.
                                    schoolRelatedResponse = response.body().getData();
                                    prefillSessionDataIfExist();
                                } else {
                                    // When the server flags logout, Tools.logout runs and the
                                    // server's message toast is still shown afterwards.
                                    if (response.body().isLogout()) {
                                        Tools.logout(getActivity());
                                    }

                                    Toast.makeText(getActivity(), response.body().getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            // An unsuccessful HTTP status may carry a JSON body in the
                            // BaseResponse shape. Its message, or else the HTTP status message,
                            // is shown.
                            BaseResponse baseResponse = null;
                            try {
                                // The error body is read once as a character stream; a body that
                                // is not valid JSON makes Gson throw JsonParseException, which is
                                // caught so the fallback message is used.
                                baseResponse = new Gson().fromJson(response.errorBody().charStream(), BaseResponse.class);
                            } catch (JsonParseException e) {
                                baseResponse = null;
                            }
                            // The ternary binds looser than the string concatenation, so the
                            // prefix "" applies only to the fallback: a parsed body gives
                            // baseResponse.getMessage(), otherwise "" + response.message() is
                            // shown.
                            Toast.makeText(getActivity(), baseResponse != null ? baseResponse.getMessage() : "" + response.message(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResponse<SchoolRelatedResponse>> call, Throwable t) {
                        new ShowDialog(getActivity()).hide(true);
                        // Concatenating with "" turns a null exception message into the text
                        // "null" instead of passing null to makeText.
                        Toast.makeText(getActivity(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflated without attaching to the container; the fragment manager adds the returned view
        // itself.
        View view = inflater.inflate(R.layout.school_profile_reg_fragment, container, false);
        classInformationContainer = view.findViewById(R.id.class_information_container);
        divisionContainer = view.findViewById(R.id.division_container);
        departamentContainer = view.findViewById(R.id.departament_container);
        sessionContainer = view.findViewById(R.id.session_container);
        sportTeamContainer = view.findViewById(R.id.sport_team_container);
        schoolClubContainer = view.findViewById(R.id.school_club_container);
        schoolTypeContainer = view.findViewById(R.id.school_type_container);
        classInformationEdit = view.findViewById(R.id.class_information_edit);
        divisionEdit = view.findViewById(R.id.division_edit);
        departamentEdit = view.findViewById(R.id.department_edit);
        sessionEdit = view.findViewById(R.id.session_edit);
        sportTeamEdit = view.findViewById(R.id.sport_team_edit);
        schoolClubEdit = view.findViewById(R.id.school_club_edit);
        schoolTypeEdit = view.findViewById(R.id.school_type_edit);
        // Runs right after the text views are bound and before any network reply, restoring names
        // already stored in the shared model, for example when the user comes back from the
        // parent-info step.
        setDataIfExist();

        nextBtn = (TextView) view.findViewById(R.id.next_btn);
        backBtn = view.findViewById(R.id.back_buttn);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back is handed to the activity; nothing in the model is cleared here, so the
                // picks survive.
                getActivity().onBackPressed();
            }
        });

        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Two rule sets apply: with the active flag set, only class, school type and
                // session are required; otherwise all seven rows are. The || chains stop at the
                // first failing check. Example: inactive, with every row filled except team,
                // validateTeamInfo returns false, the toast shows and the step stays.
                if (RegistrationStudentActivity.active == true) {
                    if (!validateClassInfo() || !validateSchoolTypeInfo() || !validateSessionInfo()) {
                        Toast.makeText(getActivity().getApplicationContext(), "Fill all necessary", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    ((RegistrationStudentActivity) getActivity()).getFragment(new ParentInfoRegFragment());
                } else if (!validateClassInfo() || !validateSchoolTypeInfo() || !validateSessionInfo() || !validateDepartmentInfo() ||
                        !validateClubInfo() || !validateDivisionInfo() || !validateTeamInfo()) {
                    Toast.makeText(getActivity().getApplicationContext(), "Fill all necessary", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    ((RegistrationStudentActivity) getActivity()).getFragment(new ParentInfoRegFragment());
                }
            }
        });

        classInformationContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (schoolRelatedResponse != null) {
                    // The list is captured in a local so the item listener indexes the same list
                    // that filled the popup; position is the row index of the tapped item.
                    List<SchoolRelatedResponse.EntClass> classes = schoolRelatedResponse.classes;
                    showClass(classInformationContainer, classes, new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            // Both the id and the whole object are stored: the validators read the
                            // id, while setDataIfExist reads the object's name when the view is
                            // rebuilt.
                            RegistrationStudentActivity.registrationStudentModel.classId = classes.get(position).id;
                            RegistrationStudentActivity.registrationStudentModel.selectedClass = classes.get(position);
                            classInformationEdit.setText(classes.get(position).name);
                        }

                        @Override
                        public void onLongItemClick(View view, int position) {

                        }
                    });
                } else {
                    Toast.makeText(getActivity(), "No available classes", Toast.LENGTH_LONG).show();
                }
            }
        });
        divisionContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (schoolRelatedResponse != null) {
                    // Divisions share the EntClass type and reuse showClass; the local keeps the
                    // name classes although it holds the division list.
                    List<SchoolRelatedResponse.EntClass> classes = schoolRelatedResponse.division;
                    showClass(divisionContainer, classes, new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            RegistrationStudentActivity.registrationStudentModel.divisionId = classes.get(position).id;
                            RegistrationStudentActivity.registrationStudentModel.selectedDivision = classes.get(position);
                            divisionEdit.setText(classes.get(position).name);
                        }

                        @Override
                        public void onLongItemClick(View view, int position) {

                        }
                    });
                } else {
                    Toast.makeText(getActivity(), "No available divisions", Toast.LENGTH_LONG).show();
                }
            }
        });

        departamentContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (schoolRelatedResponse != null) {
                    List<SchoolRelatedResponse.EntClass> classes = schoolRelatedResponse.departments;
                    showClass(departamentContainer, classes, new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            RegistrationStudentActivity.registrationStudentModel.departmentId = classes.get(position).id;
                            RegistrationStudentActivity.registrationStudentModel.selectedDepartment = classes.get(position);
                            departamentEdit.setText(classes.get(position).name);
                        }

                        @Override
                        public void onLongItemClick(View view, int position) {

                        }
                    });
                } else {
                    Toast.makeText(getActivity(), "No available departments", Toast.LENGTH_LONG).show();
                }
            }
        });

        sessionContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sessions get a stricter guard than the other lists: a null or empty session list
                // shows the toast instead of opening an empty popup.
                if (schoolRelatedResponse != null && schoolRelatedResponse.sessions != null && !schoolRelatedResponse.sessions.isEmpty()) {
                    List<SchoolRelatedResponse.EntClass> classes = schoolRelatedResponse.sessions;
                    showClass(sessionContainer, classes, new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            RegistrationStudentActivity.registrationStudentModel.sessionId = classes.get(position).id;
                            RegistrationStudentActivity.registrationStudentModel.selectedSession = classes.get(position);
                            sessionEdit.setText(classes.get(position).name);
                            // Only in the active flow does a session pick request fee details for
                            // the picked session id; each new pick sends another request.
                            if (RegistrationStudentActivity.active == true) {
                                getFeee(classes.get(position).id);
                            }
                        }

                        @Override
                        public void onLongItemClick(View view, int position) {

                        }
                    });
                } else {
                    Toast.makeText(getActivity(), "No available sessions", Toast.LENGTH_LONG).show();
                }
            }
        });
        sportTeamContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no loaded data, tapping team or club does nothing and shows no toast,
                // unlike the class, division, department and session rows.
                if (schoolRelatedResponse != null) {
                    List<SchoolRelatedResponse.EntClass> classes = schoolRelatedResponse.teams;
                    showClass(sportTeamContainer, classes, new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            RegistrationStudentActivity.registrationStudentModel.teamId = classes.get(position).id;
                            RegistrationStudentActivity.registrationStudentModel.selectedTeam = classes.get(position);
                            sportTeamEdit.setText(classes.get(position).name);
                        }

                        @Override
                        public void onLongItemClick(View view, int position) {

                        }
                    });
                }
            }
        });

        schoolClubContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (schoolRelatedResponse != null) {
                    List<SchoolRelatedResponse.EntClass> classes = schoolRelatedResponse.clubs;
                    showClass(schoolClubContainer, classes, new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            // Club picks fill clubId, selectedClub and the club text the same way
                            // as the other lists.
                            RegistrationStudentActivity.registrationStudentModel.clubId = classes.get(position).id;
                            RegistrationStudentActivity.registrationStudentModel.selectedClub = classes.get(position);
                            schoolClubEdit.setText(classes.get(position).name);
                        }

                        @Override
                        public void onLongItemClick(View view, int position) {

                        }
                    });
                }
            }
        });

        schoolTypeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The school type list is fixed in code, so this row opens even before the network
                // data arrives.
                showSchoolType();
            }
        });
        // Visibility follows the static active flag as read when the view is created. The four
        // rows hidden in the active flow are exactly the four the next button skips in that flow;
        // in the inactive flow a status toast appears each time the view is created.
        if(RegistrationStudentActivity.active == true){
            schoolClubContainer.setVisibility(View.GONE );
            departamentContainer.setVisibility(View.GONE);
            sportTeamContainer.setVisibility(View.GONE);
            divisionContainer.setVisibility(View.GONE);
        }
        else{
            Toast.makeText(getContext(),"Please Contact your school your status is inactive",Toast.LENGTH_SHORT).show();
            schoolClubContainer.setVisibility(View.VISIBLE);
            departamentContainer.setVisibility(View.VISIBLE);
            sportTeamContainer.setVisibility(View.VISIBLE);
            divisionContainer.setVisibility(View.VISIBLE);
        }
        return view;
    }


    /**
     * Builds a new popup with a vertical RecyclerView over the given entries and anchors it below
     * the tapped row. A click forwards to the caller's listener and then dismisses; a long click
     * forwards but leaves the popup open.
     */
    private void showClass(View view, List<SchoolRelatedResponse.EntClass> classes,
                           final RecyclerItemClickListener.OnItemClickListener listener) {
        // The keyboard is closed first so it does not cover the popup; getCurrentFocus returns
        // null when no view has focus, hence the check.
        View currentFocus = getActivity().getCurrentFocus();
        if (null != currentFocus) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }

        LayoutInflater inflater = (LayoutInflater)
                getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflate the custom layout/view
        View customView = inflater.inflate(R.layout.custom_popup, null);

        final PopupWindow pw = new PopupWindow(
                customView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                true
        );

        pw.setFocusable(true);

        RecyclerView mRecyclerView = customView.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setHasFixedSize(true);
        // The row positions reported by the touch listener index this same list, which is why the
        // callers' listeners can use classes.get(position).
        EnvClassesCustomAdapter adapter = new EnvClassesCustomAdapter(getActivity(), classes);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), mRecyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The caller's listener runs before the dismiss, so the model and row text are
                // updated by the time the popup closes.
                listener.onItemClick(view, position);
                pw.dismiss();
            }

            @Override
            public void onLongItemClick(View view, int position) {
                listener.onLongItemClick(view, position);
            }
        }));
        // The popup opens just below the anchor passed in, which is the tapped container.
        pw.showAsDropDown(view);
    }


    /**
     * Uses the same popup steps as showClass but with a fixed two-item list, where the shown label
     * differs from the code stored in the model.
     */
    private void showSchoolType() {
        View currentFocus = getActivity().getCurrentFocus();
        if (null != currentFocus) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }

        LayoutInflater inflater = (LayoutInflater)
                getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflate the custom layout/view
        View customView = inflater.inflate(R.layout.custom_popup, null);

        final PopupWindow pw = new PopupWindow(
                customView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                true
        );

        pw.setFocusable(true);

        RecyclerView mRecyclerView = customView.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setHasFixedSize(true);
        // Arrays.asList gives a fixed-size list; position 0 maps to the stored code day and
        // position 1 to boarding.
        final List<String> schoolTypes = Arrays.asList("Day School", "Boarding School");
        StringCustomAdapter adapter = new StringCustomAdapter(getActivity(), schoolTypes);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), mRecyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Example: tapping the second row gives position 1, stores boarding in the model
                // and shows Boarding School in the row.
                if (position == 0) {
                    RegistrationStudentActivity.registrationStudentModel.schoolType = "day";
                } else if (position == 1) {
                    RegistrationStudentActivity.registrationStudentModel.schoolType = "boarding";
                }
                schoolTypeEdit.setText(schoolTypes.get(position));
                pw.dismiss();
            }

            @Override
            public void onLongItemClick(View view, int position) {

            }
        }));
        pw.showAsDropDown(schoolTypeContainer);
    }


    /**
     * Looks for the entry whose id equals the stored classId, stores that object as selectedClass
     * and shows its name. Nothing changes when the list or the id is null. Integer.equals compares
     * values, so ids outside the small Integer cache still match.
     */
    private void prefillClassDataIfExist() {
        List<SchoolRelatedResponse.EntClass> classes = schoolRelatedResponse.classes;
        Integer classId = RegistrationStudentActivity.registrationStudentModel.classId;
        if (classes != null && classId != null) {
            for (SchoolRelatedResponse.EntClass envClass : classes) {
                if (envClass.id.equals(classId)) {
                    RegistrationStudentActivity.registrationStudentModel.selectedClass = envClass;
                    classInformationEdit.setText(envClass.name);
                    break;
                }
            }
        }
    }


    /**
     * The same lookup for divisions, but without the null guards: the division list must be
     * non-null, and a null divisionId matches nothing because equals(null) is false.
     */
    private void prefillDivisonDataIfExist() {
        List<SchoolRelatedResponse.EntClass> classes = schoolRelatedResponse.division;
        Integer classId = RegistrationStudentActivity.registrationStudentModel.divisionId;
        for (SchoolRelatedResponse.EntClass envClass : classes) {
            if (envClass.id.equals(classId)) {
                RegistrationStudentActivity.registrationStudentModel.selectedDivision = envClass;
                divisionEdit.setText(envClass.name);
                break;
            }
        }
    }


    /**
     * Asks the server for the stored user's current session and, when its identifier matches a
     * loaded session, preselects it in the model and in the session text. It must run after
     * schoolRelatedResponse is set, because the success path reads its session list.
     */
    private void prefillSessionDataIfExist() {
        // A second progress dialog is shown right after schoolRelatedData hid its own, and both
        // callbacks below hide it.
        new ShowDialog(getActivity()).show(true);
        APIClient.getClient().create(ApiInterface.class).getCurrentSession(Constants.getHeaders(),
                RegistrationStudentActivity.registrationStudentModel.userName)
                .enqueue(new Callback<BaseResponse<GetCurrentSessionResponse>>() {
                    @Override
                    public void onResponse(Call<BaseResponse<GetCurrentSessionResponse>> call, Response<BaseResponse<GetCurrentSessionResponse>> response) {
                        new ShowDialog(getActivity()).hide(true);
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                if (response.body().isOk()) {
                                    List<SchoolRelatedResponse.EntClass> sessions = schoolRelatedResponse.sessions;
                                    // A missing session list ends the callback quietly; the dialog
                                    // was already hidden above.
                                    if (sessions == null) {
                                        return;
                                    }
                                    // The identifier text is parsed with Integer.valueOf, and
                                    // nothing here catches a NumberFormatException. Example:
                                    // identifier "12" becomes 12 and is compared by value with
                                    // each session.id.
                                    Integer sectionId = Integer.valueOf(response.body().getData().getIdentifier());
                                    for (SchoolRelatedResponse.EntClass session : sessions) {
                                        if (session.id.equals(sectionId)) {
                                            // The parsed identifier is stored as sessionId; it
                                            // equals session.id by value, so the validator sees a
                                            // non-null id.
                                            RegistrationStudentActivity.registrationStudentModel.sessionId = sectionId;
                                            RegistrationStudentActivity.registrationStudentModel.selectedSession = session;
                                            sessionEdit.setText(session.name);
                                            break;
                                        }
                                    }
                                } else {
                                    if (response.body().isLogout()) {
                                        Tools.logout(getActivity());
                                    }

                                    Toast.makeText(getActivity(), response.body().getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            // Uses the same error-body fallback as schoolRelatedData: the server
                            // message if the body parses as BaseResponse JSON, otherwise the HTTP
                            // status message.
                            BaseResponse baseResponse = null;
                            try {
                                baseResponse = new Gson().fromJson(response.errorBody().charStream(), BaseResponse.class);
                            } catch (JsonParseException e) {
                                baseResponse = null;
                            }
                            Toast.makeText(getActivity(), baseResponse != null ? baseResponse.getMessage() : "" + response.message(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResponse<GetCurrentSessionResponse>> call, Throwable t) {
                        new ShowDialog(getActivity()).hide(true);
                        Toast.makeText(getActivity(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();

                    }
                });

    }

    /**
     * A team lookup that mirrors the division one; the teams list must be non-null.
     */
    private void prefillSportTeamDataIfExist() {
        List<SchoolRelatedResponse.EntClass> sessions = schoolRelatedResponse.teams;
        Integer classId = RegistrationStudentActivity.registrationStudentModel.teamId;
        for (SchoolRelatedResponse.EntClass envClass : sessions) {
            if (envClass.id.equals(classId)) {
                RegistrationStudentActivity.registrationStudentModel.selectedTeam = envClass;
                sportTeamEdit.setText(envClass.name);
                break;
            }
        }
    }


    /**
     * A club lookup that mirrors the division one; the clubs list must be non-null.
     */
    private void prefillClubDataIfExist() {
        List<SchoolRelatedResponse.EntClass> sessions = schoolRelatedResponse.clubs;
        Integer classId = RegistrationStudentActivity.registrationStudentModel.clubId;
        for (SchoolRelatedResponse.EntClass envClass : sessions) {
            if (envClass.id.equals(classId)) {
                RegistrationStudentActivity.registrationStudentModel.selectedClub = envClass;
                schoolClubEdit.setText(envClass.name);
                break;
            }
        }
    }

    /**
     * Maps the stored code back to its label: day becomes Day School and boarding becomes Boarding
     * School; any other value, null included, leaves the text unchanged.
     */
    private void preFillSchoolTypeEditDataIfExist() {
        final List<String> schoolTypes = Arrays.asList("Day School", "Boarding School");
        String schoolType = RegistrationStudentActivity.registrationStudentModel.schoolType;
        if ("day".equals(schoolType)) {
            schoolTypeEdit.setText("Day School");
        } else if ("boarding".equals(schoolType)) {
            schoolTypeEdit.setText("Boarding School");
        }
    }

    /**
     * A department lookup that mirrors the division one; the departments list must be non-null.
     */
    private void preFillDepartmentDataIfExist() {
        List<SchoolRelatedResponse.EntClass> classes = schoolRelatedResponse.departments;
        Integer departmentId = RegistrationStudentActivity.registrationStudentModel.departmentId;
        for (SchoolRelatedResponse.EntClass envClass : classes) {
            if (envClass.id.equals(departmentId)) {
                RegistrationStudentActivity.registrationStudentModel.selectedDepartment = envClass;
                departamentEdit.setText(envClass.name);
                break;
            }
        }
    }

    /**
     * Each validator needs a non-empty shown name and a non-null stored id. The list click
     * handlers set both together.
     */
    private boolean validateClassInfo() {
        return !TextUtils.isEmpty(classInformationEdit.getText().toString()) && RegistrationStudentActivity.registrationStudentModel.classId != null;

    }

    private boolean validateDivisionInfo() {
        return !TextUtils.isEmpty(divisionEdit.getText().toString()) &&
                RegistrationStudentActivity.registrationStudentModel.divisionId != null;
    }

    private boolean validateDepartmentInfo() {
        return !TextUtils.isEmpty(departamentEdit.getText().toString()) && RegistrationStudentActivity.registrationStudentModel.departmentId != null;
    }

    private boolean validateSessionInfo() {
        return !TextUtils.isEmpty(sessionEdit.getText().toString()) && RegistrationStudentActivity.registrationStudentModel.sessionId != null;
    }

    private boolean validateTeamInfo() {
        return !TextUtils.isEmpty(sportTeamEdit.getText().toString()) && RegistrationStudentActivity.registrationStudentModel.teamId != null;
    }

    private boolean validateClubInfo() {
        return !TextUtils.isEmpty(schoolClubEdit.getText().toString()) && RegistrationStudentActivity.registrationStudentModel.clubId != null;
    }

    /**
     * School type has no id, so both the shown label and the stored code must be non-empty
     * strings.
     */
    private boolean validateSchoolTypeInfo() {
        return !TextUtils.isEmpty(schoolTypeEdit.getText().toString()) && !TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.schoolType);
    }


    /**
     * Clears the seven stored ids and the school type but leaves the selected objects, which
     * setDataIfExist reads when restoring names.
     */
    private void resetDataOnBackPress() {
        RegistrationStudentActivity.registrationStudentModel.classId = null;
        RegistrationStudentActivity.registrationStudentModel.departmentId = null;
        RegistrationStudentActivity.registrationStudentModel.sessionId = null;
        RegistrationStudentActivity.registrationStudentModel.clubId = null;
        RegistrationStudentActivity.registrationStudentModel.teamId = null;
        RegistrationStudentActivity.registrationStudentModel.schoolType = null;
        RegistrationStudentActivity.registrationStudentModel.divisionId = null;
    }

    /**
     * Restores each row's text from the model's selected objects, skipping those that are null.
     * The school type row instead shows the stored code itself, for example day.
     */
    private void setDataIfExist() {
        if (RegistrationStudentActivity.registrationStudentModel.selectedClass != null) {
            classInformationEdit.setText(RegistrationStudentActivity.registrationStudentModel.selectedClass.name);
        }
        if (RegistrationStudentActivity.registrationStudentModel.selectedClub != null) {
            schoolClubEdit.setText(RegistrationStudentActivity.registrationStudentModel.selectedClub.name);
        }
        if (RegistrationStudentActivity.registrationStudentModel.selectedDepartment != null) {
            departamentEdit.setText(RegistrationStudentActivity.registrationStudentModel.selectedDepartment.name);
        }
        if (RegistrationStudentActivity.registrationStudentModel.selectedSession != null) {
            sessionEdit.setText(RegistrationStudentActivity.registrationStudentModel.selectedSession.name);
        }
        if (RegistrationStudentActivity.registrationStudentModel.selectedTeam!= null) {
            sportTeamEdit.setText(RegistrationStudentActivity.registrationStudentModel.selectedTeam.name);
        }
        if (RegistrationStudentActivity.registrationStudentModel.selectedDivision!= null) {
            divisionEdit.setText(RegistrationStudentActivity.registrationStudentModel.selectedDivision.name);
        }
        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.schoolType)) {
            schoolTypeEdit.setText(RegistrationStudentActivity.registrationStudentModel.schoolType);

        }
    }

    /**
     * Requests fee details for the given session, using the stored user name and the fixed
     * argument fee, and sends the id as text. Only a reply body with status code 404 leads to
     * further action; any other reply just closes the progress dialog.
     */
    public void getFeee(int sessionId) {
        new ShowDialog(getActivity()).show(true);
        APIClient.getClient().create(ApiInterface.class).getRegistrationFeeDetails(Constants.getHeaders(),
                RegistrationStudentActivity.registrationStudentModel.userName, "fee", String.valueOf(sessionId))
                .enqueue(new Callback<GetRegistrationFee>() {
                    @Override
                    public void onResponse(Call<GetRegistrationFee> call, Response<GetRegistrationFee> response) {
                        new ShowDialog(getActivity()).hide(true);

                        // The status code is read from the body rather than the HTTP status;
                        // Retrofit gives a null body for an unsuccessful HTTP status, so that case
                        // skips this branch.
                        if (response.body() != null && response.body().getStatusCode() == 404) {
                            // The dialog cannot be cancelled by tapping outside or pressing back,
                            // so the user must choose Go to Login or Cancel.
                            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity())
                                    .setTitle("Registration Error")
                                    .setMessage(response.body().getMessage())
                                    .setCancelable(false)
                                    .setPositiveButton("Go to Login", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                                            // NEW_TASK together with CLEAR_TASK starts login as
                                            // the root of a fresh task, removing the registration
                                            // screens from the back stack.
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            startActivity(intent);
                                            dialog.dismiss();
                                        }
                                    })
                                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            builder.show();
                        }


                    }

                    // A transport failure hides the progress dialog shown before the request and
                    // shows the exception message.
                    @Override
                    public void onFailure(Call<GetRegistrationFee> call, Throwable t) {
                        new ShowDialog(getActivity()).hide(true);
                        Toast.makeText(getActivity(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();

                    }
                });

    }

}
