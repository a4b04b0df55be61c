/*
 * Runs the student bio-data step of registration. It gathers the student's personal, school and
 * parent or guardian details and photos into the shared static registrationStudentModel, then
 * hands over to ShowDetailsFragment. On creation and on each resume it sends Retrofit requests for
 * lookup lists, the fee status that sets RegistrationStudentActivity.active, the school lists and
 * the current session; their callbacks fill fields when they return. Each pick list opens as a
 * PopupWindow holding a RecyclerView, and a pick writes an id or token into the model and a bold
 * label into the form. The done button checks the student fields in a fixed order, then parentInfo
 * checks the parent form chosen by mainPost, and doApiCall requires a student photo before moving
 * on.
 */
package com.cyvaren.app.auth.student.register_fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.Constants;
import com.cyvaren.app.R;
import com.cyvaren.app.ShowDialog;
import com.cyvaren.app.adapter.RecyclerItemClickListener;
import com.cyvaren.app.auth.LoginActivity;
import com.cyvaren.app.auth.student.CountryCustomAdapter;
import com.cyvaren.app.auth.student.EnvClassesCustomAdapter;
import com.cyvaren.app.auth.student.LgaCustomAdapter;
import com.cyvaren.app.auth.student.RegistrationStudentActivity;
import com.cyvaren.app.auth.student.ShowDetailsFragment;
import com.cyvaren.app.auth.student.StateCustomAdapter;
import com.cyvaren.app.auth.student.StringCustomAdapter;
import com.cyvaren.app.parent.tools.Tools;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.model.StateData;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.GetCurrentSessionResponse;
import com.cyvaren.app.server.model.response.RegisterData;
import com.cyvaren.app.server.model.response.SchoolRelatedResponse;
import com.cyvaren.app.server.model.response.student.GetRegistrationFee;
import com.cyvaren.app.tools.TextValidator;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static com.cyvaren.app.auth.student.RegistrationStudentActivity.registrationStudentModel;

/**
 * Keeps view references, loaded lookup data and photo state for one visit to the form. The entered
 * values live in registrationStudentModel, a static field of the activity, so they outlive this
 * fragment's view; setDataIfExists reads them back each time the view is built again.
 */
public class BioDataFragmentUpdate extends Fragment {

    private Button btn_done;
    private ImageView img_back;
    private EditText firstName, midleName, lastName, homeAddress, emailAddress, phoneAddress, dofText;
    private TextView religionText, ninText;
    /**
     * The gender button that is currently checked, looked up again by showGender each time the
     * checked button changes.
     */
    RadioButton radioButton;
    private RelativeLayout stateContainer,maritalstatusContainer,bloodgroup_container, lgaContainer, countryContainer, genderContainer,religionContainer,ninContainer;
    private RadioGroup gender_group;
    private View classInformationContainer, divisionContainer, departamentContainer,
            sessionContainer, sportTeamContainer, schoolClubContainer;
    private View backBtn, nextBtn;

    public final int SELECT_FILE = 1;

    // Stores the picked birth date in the model and shows it in the date field
    DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            // A new Calendar replaces myCalendar, so the next time the picker opens it starts on
            // the chosen day. The time of day stays at the moment of picking, which the date-only
            // format below drops.
            myCalendar = Calendar.getInstance();
            myCalendar.set(Calendar.YEAR, year);
            // DatePicker reports months from zero, the same as Calendar.MONTH, so month is stored
            // unchanged; month 0 comes out as "01" in the formatted text.
            myCalendar.set(Calendar.MONTH, month);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            // Locale.US keeps the digits in ASCII whatever the device locale is. The same
            // MM/dd/yyyy string goes to the model and to the field, and setDataIfExists later
            // shows the model string exactly as stored.
            SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
            registrationStudentModel.dob = format.format(myCalendar.getTime());
            dofText.setText(format.format(myCalendar.getTime()));
            // Marks the date as chosen. The done button refuses to continue while this is false,
            // and setDataIfExists also sets it when a saved dob exists.
            datePicked = true;
        }
    };
    /**
     * The day the date picker opens on: set to now in onCreate and replaced by each pick.
     */
    private Calendar myCalendar;

    /**
     * States for the country picked last, filled by getState when its reply arrives and listed by
     * showState. It is null until the first successful load and still holds the previous country's
     * states while a new request is pending.
     */
    private List<StateData> stateData;
    private boolean datePicked = false;
    /**
     * School lists (classes, divisions, departments, sessions, teams and clubs) from
     * schoolRelatedData. While it is null, the class, division, department, session and blood
     * group fields show a toast, and the team and club fields do nothing.
     */
    private SchoolRelatedResponse schoolRelatedResponse;

    private TextView classInformationEdit, divisionEdit, sessionEdit, departamentEdit, sportTeamEdit,
            schoolClubEdit, genderText, countryText, stateText, lgaText, bg_text,text_parent_father;

    private View schoolTypeContainer;
    private TextView schoolTypeEdit;
    /**
     * The state whose lga list the LGA popup shows. It is set by a state pick or restored from the
     * model in setDataIfExists, and cleared when a different country other than "Non Nigerian" is
     * picked.
     */
    private StateData pickedState;
    /**
     * Lookup data from registrationData. showCountry reads its countries and shows a toast instead
     * of the popup while this is null.
     */
    private RegisterData list;
    LinearLayout linear_father,linear_mother;
    /**
     * True when the picked country's label is exactly "Non Nigerian". State and LGA are then
     * hidden, and validatelgastate passes without an LGA id.
     */
    private boolean nigerianSelected = false;
    // Picasso holds targets weakly, so the pending gallery target is kept here until it loads.
    private Target photoTarget;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The picker needs a starting day before the first date click; the date listener replaces
        // this object on each pick.
        myCalendar = Calendar.getInstance();

        // Both requests start here, before the view exists, and answer asynchronously. Their
        // callbacks only write fields and the static active flag, so neither touches views built
        // later in onCreateView.
        registrationData();
        getRegistrationFee();
    }

    public  void getRegistrationFee() {
        // ShowDialog is shown here and hidden again in both callbacks, including the early return
        // for an empty body.
        new ShowDialog(getActivity()).show(true);

        // Sent with the headers that carry no token and the literal "status", for the registering
        // user's name. The reply only sets RegistrationStudentActivity.active, which later decides
        // which school fields appear and which parent emails are required.
        APIClient.getClient().create(ApiInterface.class).getRegistrationFee(Constants.getHeadersWithoutToken(),registrationStudentModel.userName,"status")
                .enqueue(new Callback<GetRegistrationFee>() {
                    @Override
                    public void onResponse(Call<GetRegistrationFee> call, final Response<GetRegistrationFee> response) {
                        new ShowDialog(getActivity()).hide(true);

                        // An empty body leaves the active flag as it was.
                        if (response.body() == null) {
                            return;
                        }
                        // Status code 1 means not active. Otherwise active becomes true only when
                        // the data status equals "active", so a null status or any other word
                        // gives false.
                        if (response.body().getStatusCode() == 1) {
                            RegistrationStudentActivity.active = false;
                        }
                        else {
                            if (response.body().getData().getStatus() != null && response.body().getData().getStatus().equals("active")) {
                                RegistrationStudentActivity.active = true;
                            }
                            else {
                                RegistrationStudentActivity.active = false;
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<GetRegistrationFee> call, Throwable t) {
                        new ShowDialog(getActivity()).hide(true);
                        // t.getMessage() may be null; concatenating "" turns that into the text
                        // "null" rather than passing null to Toast.
                        Toast.makeText(getActivity(),t.getMessage()+"", Toast.LENGTH_SHORT).show();

                    }
                });
    }


    /**
     * Fetches registration lookup data once per fragment creation. In this class only its
     * countries list is read, by showCountry.
     */
    public void registrationData() {
        new ShowDialog(getActivity()).show(true);

        APIClient.getClient().create(ApiInterface.class).registrationData(Constants.getHeaders())
                .enqueue(new Callback<BaseResponse<RegisterData>>() {
                    @Override
                    public void onResponse(Call<BaseResponse<RegisterData>> call, final Response<BaseResponse<RegisterData>> response) {
                        new ShowDialog(getActivity()).hide(true);

                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                if (response.body().isOk()) {
                                    // Kept for showCountry. If this request fails or is not ok,
                                    // list stays null and the country picker only shows a toast.
                                    list = response.body().getData();

                                } else {
                                    // A not-ok body flagged as logout ends the session through
                                    // Tools.logout; any other not-ok body is ignored without a
                                    // message.
                                    if (response.body().isLogout()) {
                                        Tools.logout(getActivity());
                                    }
                                }
                            }
                        } else {
                            // A failed HTTP response may carry a JSON BaseResponse in its error
                            // body; its message, or else the HTTP status message, is shown.
                            BaseResponse errorResponse = null;
                            try {
                                errorResponse = new Gson().fromJson(response.errorBody().charStream(), BaseResponse.class);
                            } catch (JsonParseException e) {
                                errorResponse = null;
                            }
                            Toast.makeText(getActivity(), errorResponse != null ? errorResponse.getMessage() : "" + response.message(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResponse<RegisterData>> call, Throwable t) {
                        new ShowDialog(getActivity()).hide(true);
                        Toast.makeText(getActivity(),t.getMessage()+"", Toast.LENGTH_SHORT).show();

                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so the school lists reload and the current-session prefill runs
        // again after returning from another screen. Whenever the server's current session matches
        // a listed one, it replaces a session the user picked by hand.
        schoolRelatedData(registrationStudentModel.userName, registrationStudentModel.password,
                            registrationStudentModel.userType);
    }

    /**
     * Posts the stored user name, password and user type to load the school lists. On success it
     * chains prefillSessionDataIfExist, which needs schoolRelatedResponse to be set already.
     */
    public void schoolRelatedData(String userName, String password, String userType) {
        new ShowDialog(getActivity()).show(true);

        APIClient.getClient().create(ApiInterface.class).schoolRelatedData(Constants.getHeaders(),
                                userName, password, userType).enqueue(new Callback<BaseResponse<SchoolRelatedResponse>>() {
            @Override
            public void onResponse(Call<BaseResponse<SchoolRelatedResponse>> call,
                                   final Response<BaseResponse<SchoolRelatedResponse>> response) {
                new ShowDialog(getActivity()).hide(true);

                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (response.body().isOk()) {
                            // This assignment must come before the next call, because
                            // prefillSessionDataIfExist searches schoolRelatedResponse.sessions
                            // for the current session.
                            schoolRelatedResponse = response.body().getData();
                            prefillSessionDataIfExist();
                        }

                        else {
                            if (response.body().isLogout()) {
                                Tools.logout(getActivity());
                            }
                        }
                    }
                } else {
                    BaseResponse errorResponse = null;
                    try {
                        errorResponse = new Gson().fromJson(response.errorBody().charStream(), BaseResponse.class);
                    } catch (JsonParseException e) {
                        errorResponse = null;
                    }
                    // Same error handling as in registrationData: the message parsed from the
                    // error body, or else the HTTP status message.
                    Toast.makeText(getActivity(), errorResponse != null ? errorResponse.getMessage() : "" + response.message(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<SchoolRelatedResponse>> call, Throwable t) {
                new ShowDialog(getActivity()).hide(true);
                Toast.makeText(getActivity(),t.getMessage()+"", Toast.LENGTH_SHORT).show();

            }
        });
    }

    private CircleImageView profileImageView;
    private CircleImageView imageView_parent,imageView_parentboth;
    private TextView pickBtn;

    /**
     * Request codes that route onActivityResult and onRequestPermissionsResult back to the
     * gallery, permission and camera branches.
     */
    private static final int PICK_PHOTO_FOR_AVATAR = 22;
    private static final int MY_CAMERA_PERMISSION_CODE = 100;
    private static final int CAMERA_REQUEST = 1888;
    /**
     * Data URI strings of the photos picked in this fragment instance: base64 for the student,
     * then one per parent role. doApiCall copies them into the model, and
     * showFormBaseOnWhoSelection resets some of them when the who choice changes.
     */
    private String base64;
    private String base64father;
    private  String base64guardian;
    private  String base64mother;


    Intent intent;
    private RadioButton gender_male;
    private RadioButton gender_female;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.bio_data_fragment_update, container, false);

        // Every view is looked up before any listener or prefill below runs, because the listeners
        // and setDataIfExists reach all of them, including the parent and guardian forms whose
        // fields are declared further down.
        btn_done = v.findViewById(R.id.btn_done);
        img_back = v.findViewById(R.id.img_back);

        firstName = v.findViewById(R.id.first_name);
        midleName = v.findViewById(R.id.midle_name);
        lastName = v.findViewById(R.id.last_name);
        emailAddress = v.findViewById(R.id.email_address);
        homeAddress = v.findViewById(R.id.home_address);
        phoneAddress = v.findViewById(R.id.phone_address);
        maritalstatusContainer = v.findViewById(R.id.maritalstatus_container);
        ninText = v.findViewById(R.id.nin);
        ninContainer = v.findViewById(R.id.nin_cont);
        gender_group=v.findViewById(R.id.gender_group);
        gender_male=v.findViewById(R.id.gender_male);
        gender_female=v.findViewById(R.id.gender_female);

        genderContainer = v.findViewById(R.id.gender_container);
        countryContainer = v.findViewById(R.id.country_container);
        bloodgroup_container = v.findViewById(R.id.bloodgroup_container);
        stateContainer = v.findViewById(R.id.state_container);
        lgaContainer = v.findViewById(R.id.lga_container);
        religionContainer = v.findViewById(R.id.religion_container);
        dofText = v.findViewById(R.id.date_of_bith);
        genderText = v.findViewById(R.id.gendet_edit);
        countryText = v.findViewById(R.id.contry_text);
        stateText = v.findViewById(R.id.state_edit);
        lgaText = v.findViewById(R.id.lga_edit);
        religionText = v.findViewById(R.id.religion_edit);

        classInformationContainer = v.findViewById(R.id.class_information_container);
        divisionContainer = v.findViewById(R.id.division_container);
        departamentContainer = v.findViewById(R.id.departament_container);
        sessionContainer = v.findViewById(R.id.session_container);
        sportTeamContainer = v.findViewById(R.id.sport_team_container);
        schoolClubContainer = v.findViewById(R.id.school_club_container);
        schoolTypeContainer = v.findViewById(R.id.school_type_container);
        classInformationEdit = v.findViewById(R.id.class_information_edit);
        divisionEdit = v.findViewById(R.id.division_edit);
        linear_father= v.findViewById(R.id.linear_father);
        linear_mother= v.findViewById(R.id.linear_mother);
        departamentEdit = v.findViewById(R.id.department_edit);
        sessionEdit = v.findViewById(R.id.session_edit);
        sportTeamEdit = v.findViewById(R.id.sport_team_edit);
        schoolClubEdit = v.findViewById(R.id.school_club_edit);
        schoolTypeEdit = v.findViewById(R.id.school_type_edit);
        bg_text = v.findViewById(R.id.bg_text);
        text_parent_father = v.findViewById(R.id.text_parent_father);


        // The who and relationship containers open the parent-type and guardian-relation popups;
        // the three form containers below are switched by showFormBaseOnWhoSelection.
        whoContainer = v.findViewById(R.id.who_container);
        relationshipContainer = v.findViewById(R.id.relationship_container);

        mContainer = v.findViewById(R.id.m_container);
        fContainer = v.findViewById(R.id.f_container);
        gContainer = v.findViewById(R.id.g_container);
        checkBox = v.findViewById(R.id.checkBox);
        checkBox2 = v.findViewById(R.id.checkBox2);
        checkBox3 = v.findViewById(R.id.checkBox3);

        firstName_m = v.findViewById(R.id.first_name_m);
        midleName_m = v.findViewById(R.id.midle_name_m);
        lastName_m = v.findViewById(R.id.last_name_m);
        emailAddress_m = v.findViewById(R.id.email_address_m);
        homeAddress_m = v.findViewById(R.id.home_address_m);
        phoneAddress_m = v.findViewById(R.id.phone_address_m);

        firstNamef = v.findViewById(R.id.first_namef);
        midleNamef = v.findViewById(R.id.midle_namef);
        lastNamef = v.findViewById(R.id.last_namef);
        emailAddressf = v.findViewById(R.id.email_addressf);
        homeAddressf = v.findViewById(R.id.home_addressf);
        phoneAddressf = v.findViewById(R.id.phone_addressf);

        firstNameg = v.findViewById(R.id.first_nameg);
        midleNameg = v.findViewById(R.id.midle_nameg);
        lastNameg = v.findViewById(R.id.last_nameg);
        emailAddressg = v.findViewById(R.id.email_addressg);
        homeAddressg = v.findViewById(R.id.home_addressg);
        phoneAddressg = v.findViewById(R.id.phone_addressg);
        relationShipg = v.findViewById(R.id.relation_guardian);

        whoText = v.findViewById(R.id.who_text);

        // imageView34 shows the student photo. As onActivityResult routes pictures,
        // imageView_parent takes the father or guardian photo and imageView_parentboth the mother
        // photo.
        profileImageView = v.findViewById(R.id.imageView34);
        imageView_parent = v.findViewById(R.id.imageView_parent);
        imageView_parentboth = v.findViewById(R.id.imageView_parentboth);

        // Set all click listener

        classInformationContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Class choices come from the school lists loaded in onResume. Until they arrive,
                // a toast appears instead of an empty popup.
                if (schoolRelatedResponse != null) {
                    final List<SchoolRelatedResponse.EntClass> list = schoolRelatedResponse.classes;
                    showClass(classInformationContainer, list, new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            // validateClassInfo checks the id. The EntClass object is kept as
                            // well, so setDataIfExists can restore its name when the view is
                            // rebuilt.
                            registrationStudentModel.classId = list.get(position).id;
                            registrationStudentModel.selectedClass = list.get(position);
                            classInformationEdit.setText(list.get(position).name);

                            // Black bold text marks a field as filled; setDataIfExists applies the
                            // same style when it restores a value.
                            classInformationEdit.setTextColor(getResources().getColor(R.color.black));
                            classInformationEdit.setTypeface(Typeface.DEFAULT_BOLD);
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
        bloodgroup_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The eight blood groups are fixed inside showBloodGroup, which also stores the
                // pick, so the listener passed here adds nothing. This field still opens only
                // after the school lists have loaded.
                if (schoolRelatedResponse != null) {
                    final List<SchoolRelatedResponse.EntClass> list = schoolRelatedResponse.classes;
                    showBloodGroup( new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {

                        }

                        @Override
                        public void onLongItemClick(View view, int position) {

                        }
                    });
                } else {
                    Toast.makeText(getActivity(), "No available Blood Group", Toast.LENGTH_LONG).show();
                }
            }
        });

        divisionContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (schoolRelatedResponse != null) {
                    // Divisions, like departments, teams and clubs below, are shown and required
                    // only when active is false.
                    final List<SchoolRelatedResponse.EntClass> list = schoolRelatedResponse.division;
                    showClass(divisionContainer, list, new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            registrationStudentModel.divisionId = list.get(position).id;
                            registrationStudentModel.selectedDivision = list.get(position);
                            divisionEdit.setText(list.get(position).name);

                            divisionEdit.setTextColor(getResources().getColor(R.color.black));
                            divisionEdit.setTypeface(Typeface.DEFAULT_BOLD);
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
            public void onClick(View view) {

                if (schoolRelatedResponse != null) {
                    final List<SchoolRelatedResponse.EntClass> list = schoolRelatedResponse.departments;
                    showClass(departamentContainer, list, new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            // Department id and object go into the model the same way as for
                            // classes; validateDepartmentInfo needs both the label and the id.
                            registrationStudentModel.departmentId = list.get(position).id;
                            registrationStudentModel.selectedDepartment = list.get(position);
                            departamentEdit.setText(list.get(position).name);

                            departamentEdit.setTextColor(getResources().getColor(R.color.black));
                            departamentEdit.setTypeface(Typeface.DEFAULT_BOLD);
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
                // Sessions also need a non-empty list, unlike the other pickers, so an empty
                // session list shows the toast instead of an empty popup.
                if (schoolRelatedResponse != null && schoolRelatedResponse.sessions != null && !schoolRelatedResponse.sessions.isEmpty()) {
                    final List<SchoolRelatedResponse.EntClass> list = schoolRelatedResponse.sessions;

                    showClass(sessionContainer, list, new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            registrationStudentModel.sessionId = list.get(position).id;
                            registrationStudentModel.selectedSession = list.get(position);                            sessionEdit.setText(list.get(position).name);

                            sessionEdit.setTextColor(getResources().getColor(R.color.black));
                            sessionEdit.setTypeface(Typeface.DEFAULT_BOLD);

                            // When active, each session pick asks the server for fee details using
                            // that session's id. A reply with status code 404 opens a dialog
                            // offering a return to login.
                            if(RegistrationStudentActivity.active){
                                getFeee(list.get(position).id);
                            }

                        }

                        @Override
                        public void onLongItemClick(View view, int position) {

                        }
                    });
                }
                else {
                    Toast.makeText(getActivity(), "No available sessions", Toast.LENGTH_LONG).show();
                }
            }
        });

        sportTeamContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no else branch: with no school data loaded, a tap on the team or club
                // field does nothing.
                if (schoolRelatedResponse != null) {
                    final List<SchoolRelatedResponse.EntClass> list = schoolRelatedResponse.teams;

                    showClass(sportTeamContainer, list, new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            registrationStudentModel.teamId = list.get(position).id;
                            registrationStudentModel.selectedTeam = list.get(position);
                            sportTeamEdit.setText(list.get(position).name);

                            sportTeamEdit.setTextColor(getResources().getColor(R.color.black));
                            sportTeamEdit.setTypeface(Typeface.DEFAULT_BOLD);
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
            public void onClick(View view) {

                if (schoolRelatedResponse != null) {
                    final List<SchoolRelatedResponse.EntClass> list = schoolRelatedResponse.clubs;
                    showClass(schoolClubContainer, list, new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            registrationStudentModel.clubId = list.get(position).id;
                            registrationStudentModel.selectedClub = list.get(position);
                            schoolClubEdit.setText(list.get(position).name);

                            schoolClubEdit.setTextColor(getResources().getColor(R.color.black));
                            schoolClubEdit.setTypeface(Typeface.DEFAULT_BOLD);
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
            public void onClick(View v) {
                showSchoolType();
            }
        });

        // The flag is read once, as the view is built. If getRegistrationFee changes active later,
        // these visibilities stay until the view is created again, while the done button reads the
        // flag afresh at click time.
        if(RegistrationStudentActivity.active){
            schoolClubContainer.setVisibility(View.GONE);
            departamentContainer.setVisibility(View.GONE);
            sportTeamContainer.setVisibility(View.GONE);
            divisionContainer.setVisibility(View.GONE);

        }
        else {
            schoolClubContainer.setVisibility(View.VISIBLE);
            departamentContainer.setVisibility(View.VISIBLE);
            sportTeamContainer.setVisibility(View.VISIBLE);
            divisionContainer.setVisibility(View.VISIBLE);
        }

        // Runs before showGender attaches its listener, so checking a saved gender button here
        // does not write that button's label back into the model.
        setDataIfExists();

        //Calling gender
        showGender(v);

        dofText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The flag is set when a date is confirmed, not when the picker is opened.

                Calendar c = Calendar.getInstance();
                // c is yesterday, so the latest day the picker allows is the day before today.
                c.add(Calendar.DATE, -1);
                // The picker opens on myCalendar: today on first use, the last picked day after
                // that.
                DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.getDatePicker().setMaxDate(c.getTimeInMillis());
                datePickerDialog.show();
            }
        });

        //Calling religion
        religionContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showReligion();
            }
        });

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back arrow hands off to the activity's back handling rather than closing
                // this fragment directly.
                getActivity().onBackPressed();
            }
        });

        countryContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCountry();
            }
        });

        stateContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showState();
            }
        });

        lgaContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An LGA list needs a state. stateId is set by a state pick and cleared when the
                // country changes; the list itself comes from pickedState.lga.
                if (registrationStudentModel.stateId != null) {

                    // The soft keyboard is hidden first so it does not cover the popup. Every
                    // popup in this class takes this step before opening.
                    View view = getActivity().getCurrentFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }


                    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View popupView = inflater.inflate(R.layout.custom_popup, null);

                    // The last argument makes the popup focusable so it takes input while open;
                    // setFocusable repeats the same setting.
                    final PopupWindow pw = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                    pw.setFocusable(true);

                    RecyclerView recyclerView = (RecyclerView) popupView.findViewById(R.id.recycler_view);
                    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                    recyclerView.setHasFixedSize(true);

                    final LgaCustomAdapter mAdapter = new LgaCustomAdapter(getActivity(), pickedState.lga);
                    recyclerView.setAdapter(mAdapter);

                    recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            // The LGA id, the LGA object for restoring and the shown name are all
                            // taken from the same adapter row.
                            registrationStudentModel.lgaId = mAdapter.getData().get(position).id;
                            registrationStudentModel.selectedLga = mAdapter.getData().get(position);
                            lgaText.setText(mAdapter.getData().get(position).lgaName);

                            lgaText.setTextColor(getResources().getColor(R.color.black));
                            lgaText.setTypeface(Typeface.DEFAULT_BOLD);
                            pw.dismiss();
                        }

                        @Override
                        public void onLongItemClick(View view, int position) {

                        }
                    }));
                    pw.showAsDropDown(lgaContainer);
                } else {
                    Toast.makeText(getActivity().getApplicationContext(), "Pick State", Toast.LENGTH_SHORT).show();
                }
            }
        });


        // When active, the validateEmailfor methods treat an empty parent email as an error, so
        // the hints drop the Optional suffix.
        if(RegistrationStudentActivity.active){
            emailAddress_m.setHint("Email Address");
            emailAddressf.setHint("Email Address");
            emailAddressg.setHint("Email Address");
        }
        else{
            emailAddress_m.setHint("Email Address(Optional)");
            emailAddressf.setHint("Email Address(Optional)");
            emailAddressg.setHint("Email Address(Optional)");
        }

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
               // Copies the student's home address, as it is at the moment of checking, into the
               // mother's address field and the model. Later edits to the student address are not
               // copied, and unchecking leaves the copy in place.
               if (isChecked){
                   registrationStudentModel.motherAddress=homeAddress.getText().toString();
                   homeAddress_m.setText(homeAddress.getText().toString());
               }
            }
        });

        checkBox2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The same one-time copy for the father's address.
                if (isChecked){
                    registrationStudentModel.fatherAddress=homeAddress.getText().toString();
                    homeAddressf.setText(homeAddress.getText().toString());
                }
            }
        });
        checkBox3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The same one-time copy for the guardian's address.
                if (isChecked){
                    registrationStudentModel.guardianAddress=homeAddress.getText().toString();
                    homeAddressg.setText(homeAddress.getText().toString());
                }
            }
        });

        whoContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWho();
            }
        });

        relationshipContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                View view = getActivity().getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }

                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View popupView = inflater.inflate(R.layout.custom_relation_popup, null);

                final PopupWindow pw = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                pw.setFocusable(true);

                pw.showAtLocation(relationShipg, Gravity.TOP, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);


                RecyclerView recyclerView = (RecyclerView) popupView.findViewById(R.id.recycler_view);
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                recyclerView.setHasFixedSize(true);

                // Fixed relation labels; only their lower-case form reaches the model.
                final List<String> items = Arrays.asList("Aunty", "Uncle", "Wife", "Husband", "Brother", "Sister", "Father", "Mother", "Son", "Daughter", "In-Law", "Relative", "Friend");
                final StringCustomAdapter mAdapter = new StringCustomAdapter(getActivity(), items);
                recyclerView.setAdapter(mAdapter);

                recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // The relation is stored in lower case. parentInfo reads the label back
                        // in lower case at submit time.
                        registrationStudentModel.guardianRelation = items.get(position).toLowerCase();
                        relationShipg.setText(items.get(position));
                        relationShipg.setTextColor(getResources().getColor(R.color.black));
                        relationShipg.setTypeface(Typeface.DEFAULT_BOLD);
                        pw.dismiss();
                    }

                    @Override
                    public void onLongItemClick(View view, int position) {

                    }
                }));
                pw.showAsDropDown(relationshipContainer);
            }
        });


        // Shows the parent form for a saved stayWith choice. When stayWith was set,
        // setDataIfExists has already done this, so the call repeats the same setup.
        prefillForm();
        // Restores photos saved by earlier camera captures. Gallery picks write only the base64
        // fields, not the model's image strings, so they are not restored here.
        setPhotoIfExist();

        profileImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // value 0 falls through to the last branch in onActivityResult, which fills the
                // student photo and base64.
                value=0;
                showProfilepicSelectionOptionDialog();
            }

        });

        imageView_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // parent_position stays -1 until a who choice is made or restored, so no father or
                // guardian photo can be chosen before the form type is known.
                if(parent_position==-1){
                    Toast.makeText(getActivity().getApplicationContext(),"Please select parent",Toast.LENGTH_SHORT).show();

                }
                else {
                    // value and bothValue are set after show() returns but before the user can
                    // pick, so onActivityResult sees them. parent_position 3 (guardian) maps to
                    // slot 4; any other choice maps to slot 1, the father photo.
                    showProfilepicSelectionOptionDialog();
                    bothValue=1;
                    value = parent_position == 3 ? 4 : 1;
                }
            }
        });

        imageView_parentboth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Slot 3 with bothValue 2 reaches the else branch inside slot 3 in
                // onActivityResult, so the mother photo is filled. The same happens when only the
                // mother form is shown.
                showProfilepicSelectionOptionDialog();
                bothValue=2;
                value=3;
            }
        });

        showSelectedProfileImage();

        btn_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                    // Checks run in this order and stop at the first failure, each with its own
                    // toast. Gender, religion and blood group are checked through the model
                    // because they are picked, not typed.
                    if (!validateFirstName()) {
                        firstName.setError("Please enter first name");
                        Toast.makeText(getActivity(), "Please enter first name", Toast.LENGTH_SHORT).show();
                    }
                    else if (!validateLastName()) {
                        lastName.setError("Please enter last name");
                        Toast.makeText(getActivity(), "Please enter last name", Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.isEmpty(registrationStudentModel.gender)) {
                        Toast.makeText(getActivity(), "Please select gender", Toast.LENGTH_SHORT).show();
                    } else if (!datePicked) {
                        Toast.makeText(getActivity(), "Please choose date", Toast.LENGTH_SHORT).show();
                    }
                    else if (!validateHomeAddress()) {
                        homeAddress.setError("Please enter home address");
                        Toast.makeText(getActivity(), "Please enter home address", Toast.LENGTH_SHORT).show();
                    } else if (!validatelgastate()) {
                        Toast.makeText(getActivity(), "Please select country", Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.isEmpty(registrationStudentModel.religion)) {
                        Toast.makeText(getActivity(), "Please select religion", Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.isEmpty(registrationStudentModel.blood_group)) {
                        Toast.makeText(getActivity(), "Please select Blood Group", Toast.LENGTH_SHORT).show();
                    } else if (!validateNIN()) {
                        Toast.makeText(getActivity().getApplicationContext(), "Enter correct NIN number!", Toast.LENGTH_SHORT).show();
                    }
                    else if (!validatePhonenumber()) {
                        Toast.makeText(getActivity().getApplicationContext(), "Enter correct phone number!", Toast.LENGTH_SHORT).show();

                }
                    else {
                        // The typed student fields are copied into the model only here, after
                        // every student check has passed; parent fields are copied later by
                        // parentInfo.
                        registrationStudentModel.firstName = firstName.getText().toString();
                        registrationStudentModel.middleName = midleName.getText() != null ? midleName.getText().toString() : "";
                        registrationStudentModel.lastName = lastName.getText().toString();
                        registrationStudentModel.email = emailAddress.getText() != null ? emailAddress.getText().toString() : "";
                        registrationStudentModel.phoneNo = phoneAddress.getText().toString();
                        registrationStudentModel.address = homeAddress.getText().toString();
                        registrationStudentModel.nin = ninText.getText().toString();

                        // When active, the school step asks only for class, school type and
                        // session, matching the fields left visible in onCreateView. Otherwise
                        // department, club, division and team are required as well.
                        if(RegistrationStudentActivity.active){
                            if (!validateClassInfo()) {
                                Toast.makeText(getActivity(), "choose class info", Toast.LENGTH_SHORT).show();
                            }
                            else if (!validateSchoolTypeInfo()) {
                                Toast.makeText(getActivity(), "choose school type", Toast.LENGTH_SHORT).show();
                            }

                            else if (!validateSessionInfo()) {
                                Toast.makeText(getActivity(), "Please select session", Toast.LENGTH_SHORT).show();
                            }
                            else {
                                parentInfo();
                            }



                        }
                        else {
                            if (!validateClassInfo()) {
                                Toast.makeText(getActivity(), "choose class info", Toast.LENGTH_SHORT).show();
                            }
                            else if (!validateSchoolTypeInfo()) {
                                Toast.makeText(getActivity(), "choose school type", Toast.LENGTH_SHORT).show();
                            }

                            else if (!validateSessionInfo()) {
                                Toast.makeText(getActivity(), "Please select session", Toast.LENGTH_SHORT).show();
                            }

                            else if (!validateDepartmentInfo()) {
                                Toast.makeText(getActivity(), "choose department", Toast.LENGTH_SHORT).show();
                            }

                            else if (!validateClubInfo()) {
                                Toast.makeText(getActivity(), "choose school club", Toast.LENGTH_SHORT).show();
                            }

                            else if (!validateDivisionInfo()) {
                                Toast.makeText(getActivity(), "choose divison/arm", Toast.LENGTH_SHORT).show();
                            }
                            else if (!validateTeamInfo()) {
                                Toast.makeText(getActivity(), "choose support team", Toast.LENGTH_SHORT).show();
                            }
                            else {
                                parentInfo();
                            }

                        }
                    }
            }
        });

        return v;
    }

    /**
     * Copies the parent form that matches mainPost into the model, checks it field by field and
     * calls doApiCall only when everything passes. The index order is 0 father, 1 mother, 2 both,
     * 3 guardian, set by showWho or restored from stayWith in setDataIfExists.
     */
    public void parentInfo() {
        // With no choice made, only this toast appears; -1 matches no case below, so nothing else
        // runs.
        if (mainPost == -1) {
            Toast.makeText(getActivity(), "please select parent info", Toast.LENGTH_SHORT).show();
        }
        switch (mainPost) {
            case 0:
                // The father fields are copied before they are checked, so even a failed attempt
                // leaves the typed values in the model for setDataIfExists to restore.
                registrationStudentModel.fatherFirstName =firstNamef.getText().toString();
                registrationStudentModel. fatherMiddleName =midleNamef.getText() != null ? midleNamef.getText().toString() : "";
                registrationStudentModel. fatherLastName =lastNamef.getText().toString();
                registrationStudentModel. fatherEmail =emailAddressf.getText().toString();
                registrationStudentModel.  fatherAddress=homeAddressf.getText().toString();
                registrationStudentModel. fatherPhoneNo =phoneAddressf.getText().toString();

                if(registrationStudentModel.fatherFirstName.equals("")){
                    firstNamef.setError("Please enter first name");
                    Toast.makeText(getActivity(),"Please enter first name",Toast.LENGTH_SHORT).
                            show();
                }
                else if(registrationStudentModel.fatherLastName.equals("")) {
                    lastNamef.setError("Please enter last name");
                    Toast.makeText(getActivity(),"Please enter last name",Toast.LENGTH_SHORT).
                            show();
                }
                else if (!validateEmailforfather()) {
                    if(RegistrationStudentActivity.active){
                        emailAddressf.setError("Please enter father's email");
                        Toast.makeText(getActivity(), "Please enter father's email", Toast.LENGTH_SHORT).show();
                    }

                }
                else if(registrationStudentModel.fatherAddress.equals("")) {
                    homeAddressf.setError("Please enter home address");
                    Toast.makeText(getActivity(), "Please enter home address", Toast.LENGTH_SHORT).show();
                }
                else if (!validateFathernumber()) {
                    phoneAddressf.setError("enter valid phone number");
                    Toast.makeText(getActivity(), "enter valid phone number", Toast.LENGTH_SHORT).show();
                }

                else {
                    doApiCall();
                }
                break;

            case 1:
                // The mother form is copied and checked in the same order as the father form:
                // first name, last name, email, address, phone.
                registrationStudentModel.motherFirstName=firstName_m.getText().toString();
                registrationStudentModel.motherMiddleName=midleName_m.getText() != null ? midleName_m.getText().toString() : "";
                registrationStudentModel.motherLastName=lastName_m.getText().toString();
                registrationStudentModel.motherEmail=emailAddress_m.getText().toString();
                registrationStudentModel.motherAddress=homeAddress_m.getText().toString();
                registrationStudentModel.motherPhoneNo=phoneAddress_m.getText().toString();

                if(registrationStudentModel.motherFirstName.equals("")){
                    firstName_m.setError("Please enter first name");
                    Toast.makeText(getActivity(),"Please enter first name",Toast.LENGTH_SHORT).
                            show();
                }
                else if(registrationStudentModel.motherLastName.equals("")) {
                    lastName_m.setError("Please enter last name");
                    Toast.makeText(getActivity(),"Please enter last name",Toast.LENGTH_SHORT).
                            show();
                }
                else if (!validateEmailformother()) {
                    if(RegistrationStudentActivity.active){
                        emailAddress_m.setError("Please enter mother's email");
                        Toast.makeText(getActivity(), "Please enter mother's email", Toast.LENGTH_SHORT).show();
                    }

                }
                else if(registrationStudentModel.motherAddress.equals("")) {
                    homeAddress_m.setError("Please enter home address");
                    Toast.makeText(getActivity(), "Please enter home address", Toast.LENGTH_SHORT).show();
                }
                else if (!validateMothernumber()) {
                    phoneAddress_m.setError("enter valid phone number");
                    Toast.makeText(getActivity(), "enter valid phone number", Toast.LENGTH_SHORT).show();
                }
                else {
                    doApiCall();
                }

                break;

            case 2:
                // For both parents, every father check runs before any mother check, so the first
                // father error is reported even when the mother form is also incomplete.
                registrationStudentModel.motherFirstName=firstName_m.getText().toString();
                registrationStudentModel.motherMiddleName=midleName_m.getText() != null ? midleName_m.getText().toString() : "";
                registrationStudentModel.motherLastName=lastName_m.getText().toString();
                registrationStudentModel.motherEmail=emailAddress_m.getText().toString();
                registrationStudentModel.motherAddress=homeAddress_m.getText().toString();
                registrationStudentModel.motherPhoneNo=phoneAddress_m.getText().toString();
                registrationStudentModel.fatherFirstName =firstNamef.getText().toString();
                registrationStudentModel. fatherMiddleName =midleNamef.getText() != null ? midleNamef.getText().toString() : "";
                registrationStudentModel. fatherLastName =lastNamef.getText().toString();
                registrationStudentModel. fatherEmail =emailAddressf.getText().toString();
                registrationStudentModel.  fatherAddress=homeAddressf.getText().toString();
                registrationStudentModel. fatherPhoneNo =phoneAddressf.getText().toString();


                if(registrationStudentModel.fatherFirstName.equals("")){
                    firstNamef.setError("Please enter first name");
                    Toast.makeText(getActivity(),"Please enter first name",Toast.LENGTH_SHORT).
                            show();
                }
                else if(registrationStudentModel.fatherLastName.equals("")) {
                    lastNamef.setError("Please enter last name");
                    Toast.makeText(getActivity(),"Please enter last name",Toast.LENGTH_SHORT).
                            show();
                }
                else if (!validateEmailforfather()) {
                    if(RegistrationStudentActivity.active){
                        emailAddressf.setError("Please enter father's email");
                        Toast.makeText(getActivity(), "Please enter father's email", Toast.LENGTH_SHORT).show();
                    }

                }

                else if(registrationStudentModel.fatherAddress.equals("")) {
                    homeAddressf.setError("Please enter home address");
                    Toast.makeText(getActivity(), "Please enter home address", Toast.LENGTH_SHORT).show();
                }
                else if (!validateFathernumber()) {
                    phoneAddressf.setError("enter valid phone number");
                    Toast.makeText(getActivity(), "enter valid phone number", Toast.LENGTH_SHORT).show();
                }

                else if (registrationStudentModel.motherFirstName.equals("")){
                    firstName_m.setError("Please enter first name");
                    Toast.makeText(getActivity(),"Please enter first name",Toast.LENGTH_SHORT).
                            show();
                }
                else if(registrationStudentModel.motherLastName.equals("")) {
                    lastName_m.setError("Please enter last name");
                    Toast.makeText(getActivity(),"Please enter last name",Toast.LENGTH_SHORT).
                            show();

                }
                else if (!validateEmailformother()) {
                    if(RegistrationStudentActivity.active){
                        emailAddress_m.setError("Please enter mother's email");
                        Toast.makeText(getActivity(), "Please enter mother's email", Toast.LENGTH_SHORT).show();
                    }

                }

                else if(registrationStudentModel.motherAddress.equals("")) {
                    homeAddress_m.setError("Please enter home address");
                    Toast.makeText(getActivity(), "Please enter home address", Toast.LENGTH_SHORT).show();
                }
                else if (!validateMothernumber()) {
                    phoneAddress_m.setError("enter valid phone number");
                    Toast.makeText(getActivity(), "enter valid phone number", Toast.LENGTH_SHORT).show();
                }

                else{
                    doApiCall();
                }
                break;

            // The guardian relation is read from the displayed label here, in lower case like
            // the token stored when the relation was picked from the popup.
            case 3:
                // The guardian fields are copied, and the relation is taken from the label on
                // screen.
                registrationStudentModel.guardianFirstName=firstNameg.getText().toString();
                registrationStudentModel.guardianMiddleName=midleNameg.getText() != null ? midleNameg.getText().toString() : "";
                registrationStudentModel.guardianLastName=lastNameg.getText().toString();
                registrationStudentModel.guardianEmail=emailAddressg.getText().toString();
                registrationStudentModel.guardianAddress=homeAddressg.getText().toString();
                registrationStudentModel.guardianPhoneNo=phoneAddressg.getText().toString();
                registrationStudentModel.guardianRelation=relationShipg.getText().toString().toLowerCase();

                if(registrationStudentModel.guardianFirstName.equals("")){
                    firstNameg.setError("Please enter first name");
                    Toast.makeText(getActivity(),"Please enter first name",Toast.LENGTH_SHORT).
                            show();
                }
                else if(registrationStudentModel.guardianLastName.equals("")) {
                    lastNameg.setError("Please enter last name");
                    Toast.makeText(getActivity(),"Please enter last name",Toast.LENGTH_SHORT).
                            show();
                }
                else if (!validateEmailforguardian()) {
                    if(RegistrationStudentActivity.active){
                        emailAddressg.setError("Please enter guardian's email");
                        Toast.makeText(getActivity(), "Please enter guardian's email", Toast.LENGTH_SHORT).show();
                    }

                }
                else if(registrationStudentModel.guardianAddress.equals("")&& TextUtils.isEmpty(homeAddressg.getText().toString())) {
                    homeAddressg.setError("Please enter home address");
                    Toast.makeText(getActivity(), "Please enter home address", Toast.LENGTH_SHORT).show();
                }
                else if (!validateGaurdiannumber()) {
                    phoneAddressg.setError("enter valid phone number");
                    Toast.makeText(getActivity(), "enter valid phone number", Toast.LENGTH_SHORT).show();
                }
                else if (registrationStudentModel.guardianRelation.equals("")) {
                    Toast.makeText(getActivity(), "please select relation", Toast.LENGTH_SHORT).show();
                }

                else {
                    doApiCall();
                }
                break;
        }
    }

    /**
     * Requests fee details for the id it is given, which the session picker passes as the session
     * id. Only a body with status code 404 is acted on; any other reply just hides ShowDialog.
     */
    public void getFeee(int selectedClass){
        new ShowDialog(getActivity()).show(true);

        APIClient.getClient().create(ApiInterface.class).getRegistrationFeeDetails(Constants.getHeaders(),
                 registrationStudentModel.userName,"fee",String.valueOf(selectedClass)).enqueue(new Callback<GetRegistrationFee>() {
            @Override
            public void onResponse(Call<GetRegistrationFee> call, Response<GetRegistrationFee> response) {
                new ShowDialog(getActivity()).hide(true);

                if (response.body() != null && response.body().getStatusCode() == 404) {
                    // The dialog cannot be cancelled by tapping outside, so the user must choose
                    // between login and Cancel.
                    new android.app.AlertDialog.Builder(getActivity())
                            .setTitle("Registration Error")
                            .setMessage(response.body().getMessage())
                            .setCancelable(false)
                            .setPositiveButton("Go to Login", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                                    // NEW_TASK with CLEAR_TASK clears the current task before
                                    // login starts, so pressing back from login cannot return to
                                    // this form.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }

            }

            @Override
            public void onFailure(Call<GetRegistrationFee> call, Throwable t) {
                new ShowDialog(getActivity()).hide(true);
                Toast.makeText(getActivity(),t.getMessage()+"", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shared popup for every EntClass list. The caller's listener stores the pick, and this
     * wrapper dismisses the popup after passing on a tap; long taps are passed on without
     * dismissing.
     */
    private void showClass(View anchorView, final List<SchoolRelatedResponse.EntClass> list, final RecyclerItemClickListener.OnItemClickListener onItemClickListener) {

        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.custom_popup, null);

        final PopupWindow pw = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        pw.setFocusable(true);

        RecyclerView recyclerView = (RecyclerView) popupView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);


        recyclerView.setAdapter(new EnvClassesCustomAdapter(getActivity(), list));

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                onItemClickListener.onItemClick(view, position);
                pw.dismiss();
            }

            @Override
            public void onLongItemClick(View view, int position) {
                onItemClickListener.onLongItemClick(view, position);
            }
        }));
        // Drops down under the field that was tapped, which the caller passes as the anchor.
        pw.showAsDropDown(anchorView);
    }

    /**
     * Offers eight fixed blood groups. The pick is stored and shown here before the caller's
     * listener is called, so the listener only needs to add extra behaviour.
     */
    private void showBloodGroup(final RecyclerItemClickListener.OnItemClickListener onItemClickListener) {

        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.custom_popup, null);

        final PopupWindow pw = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        pw.setFocusable(true);

        RecyclerView recyclerView = (RecyclerView) popupView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);

        final List<String> items = Arrays.asList("A+","A-","B+","B-","AB+","AB-","O+","O-");
        final StringCustomAdapter mAdapter = new StringCustomAdapter(getActivity(), items);
        recyclerView.setAdapter(mAdapter);

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The label itself is stored; position 4, for example, stores "AB+".
                registrationStudentModel.blood_group = items.get(position);
                bg_text.setText(items.get(position));
                bg_text.setTextColor(getResources().getColor(R.color.black));
                bg_text.setTypeface(Typeface.DEFAULT_BOLD);
                pw.dismiss();
                onItemClickListener.onItemClick(view, position);
            }

            @Override
            public void onLongItemClick(View view, int position) {
                onItemClickListener.onLongItemClick(view, position);
            }
        }));

        pw.showAsDropDown(bloodgroup_container);
    }


    /**
     * Maps the two labels to the tokens the model keeps: position 0 stores "day" and position 1
     * stores "boarding".
     */
    private void showSchoolType() {
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.custom_popup, null);

        final PopupWindow pw = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        pw.setFocusable(true);

        RecyclerView recyclerView = (RecyclerView) popupView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);

        final List<String> items = Arrays.asList("Day School", "Boarding School");
        final StringCustomAdapter mAdapter = new StringCustomAdapter(getActivity(), items);
        recyclerView.setAdapter(mAdapter);

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                if (position == 0) {
                    registrationStudentModel.schoolType = "day";
                } else if (position == 1) {
                    registrationStudentModel.schoolType = "boarding";
                }

                // The field shows the label here, but setDataIfExists shows the stored token, so
                // after a rebuild it reads "day" or "boarding".
                schoolTypeEdit.setText(items.get(position));
                schoolTypeEdit.setTextColor(getResources().getColor(R.color.black));
                schoolTypeEdit.setTypeface(Typeface.DEFAULT_BOLD);

                pw.dismiss();
            }

            @Override
            public void onLongItemClick(View view, int position) {

            }
        }));
        pw.showAsDropDown(schoolTypeContainer);
    }

    /**
     * Opens only after a country is picked, and lists stateData from the last getState reply.
     */
    private void showState() {

        if (registrationStudentModel.countryId != null) {

            View view = getActivity().getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }

            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popupView = inflater.inflate(R.layout.custom_popup, null);

            final PopupWindow pw = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            pw.setFocusable(true);

            RecyclerView recyclerView = (RecyclerView) popupView.findViewById(R.id.recycler_view);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.setHasFixedSize(true);

            final StateCustomAdapter mAdapter = new StateCustomAdapter(getActivity(), stateData);
            recyclerView.setAdapter(mAdapter);

            recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // The LGA popup reads pickedState; the id and the object go into the model for
                    // validation and restoring.
                    pickedState = mAdapter.getData().get(position);
                    registrationStudentModel.stateId = mAdapter.getData().get(position).id;
                    registrationStudentModel.selectedState = mAdapter.getData().get(position);
                    stateText.setText(mAdapter.getData().get(position).stateName);
                    stateText.setTextColor(getResources().getColor(R.color.black));
                    stateText.setTypeface(Typeface.DEFAULT_BOLD);
                    pw.dismiss();
                }

                @Override
                public void onLongItemClick(View view, int position) {

                }
            }));
            pw.showAsDropDown(stateContainer);
        } else {
            Toast.makeText(getActivity().getApplicationContext(), "Pick Country", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the country popup from the registrationData reply. With no reply yet, it shows a
     * toast and returns before the popup is shown.
     */
    private void showCountry() {
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.custom_popup, null);

        final PopupWindow pw = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        pw.setFocusable(true);

        RecyclerView recyclerView = (RecyclerView) popupView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);

        if (list == null) {
            Toast.makeText(getActivity(), "No available countries", Toast.LENGTH_LONG).show();
            return;
        }
        final List<RegisterData.Country> items = list.countries;
        final CountryCustomAdapter mAdapter = new CountryCustomAdapter(getActivity(), items);
        recyclerView.setAdapter(mAdapter);

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                registrationStudentModel.countryId = items.get(position).id;
                registrationStudentModel.selectedCountry = items.get(position);
                countryText.setText(items.get(position).countryName);
                countryText.setTextColor(getResources().getColor(R.color.black));
                countryText.setTypeface(Typeface.DEFAULT_BOLD);


                // The label decides the branch. Exactly "Non Nigerian" hides state and LGA and
                // clears their ids; any other country resets state and LGA to their placeholder
                // text and grey style and reloads the states for that country.
                if(countryText.getText().toString().equals("Non Nigerian")){
                    nigerianSelected = true;
                    stateContainer.setVisibility(View.GONE);
                    lgaContainer.setVisibility(View.GONE);
                    registrationStudentModel.stateId=null;
                    registrationStudentModel.lgaId=null;

                }
                else {
                    stateContainer.setVisibility(View.VISIBLE);
                    lgaContainer.setVisibility(View.VISIBLE);
                    stateText.setText("State");
                    lgaText.setText("LGA");

                    stateText.setTextColor(Color.GRAY);
                    stateText.setTypeface(Typeface.DEFAULT);
                    lgaText.setTextColor(Color.GRAY);
                    lgaText.setTypeface(Typeface.DEFAULT);
                    registrationStudentModel.stateId=null;
                    registrationStudentModel.lgaId=null;
                    registrationStudentModel.selectedState=null;
                    registrationStudentModel.selectedLga=null;
                    // Clearing pickedState and the ids makes the LGA picker and validatelgastate
                    // start over for the new country.
                    pickedState=null;

                    nigerianSelected=false;
                    // Starts the state request. Until it returns, stateData still holds the
                    // previous country's states.
                    getState(items.get(position).id);
                }
                pw.dismiss();
            }

            @Override
            public void onLongItemClick(View view, int position) {

            }
        }));
        pw.showAsDropDown(countryContainer);
    }

    /**
     * Loads the states of a country id into stateData. A not-ok body shows its own message; an
     * HTTP error shows the parsed error message or the HTTP status message.
     */
    public void getState(Integer id) {
        new ShowDialog(getActivity()).show(true);

        APIClient.getClient().create(ApiInterface.class).getState(Constants.getHeaders(), id)
                .enqueue(new Callback<BaseResponse<List<StateData>>>() {
                    @Override
                    public void onResponse(Call<BaseResponse<List<StateData>>> call, final Response<BaseResponse<List<StateData>>> response) {
                        new ShowDialog(getActivity()).hide(true);

                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                if (response.body().isOk()) {
                                    List<StateData> data = response.body().getData();
                                    stateData = data;
                                } else {
                                    Toast.makeText(getActivity(), response.body().getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            BaseResponse errorResponse = null;
                            try {
                                errorResponse = new Gson().fromJson(response.errorBody().charStream(), BaseResponse.class);
                            } catch (JsonParseException e) {
                                errorResponse = null;
                            }
                            Toast.makeText(getActivity(), errorResponse != null ? errorResponse.getMessage() : "" + response.message(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResponse<List<StateData>>> call, Throwable t) {
                        new ShowDialog(getActivity()).hide(true);
                        Toast.makeText(getActivity(),t.getMessage()+"", Toast.LENGTH_SHORT).show();

                    }
                });
    }

    /**
     * Three fixed labels. The label itself is stored in the model and shown again by
     * setDataIfExists.
     */
    private void showReligion() {
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.custom_popup, null);

        final PopupWindow pw = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        pw.setFocusable(true);

        RecyclerView recyclerView = (RecyclerView) popupView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);

        final List<String> items = Arrays.asList("Christianity", "Islam", "Other");
        final StringCustomAdapter mAdapter = new StringCustomAdapter(getActivity(), items);
        recyclerView.setAdapter(mAdapter);

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                registrationStudentModel.religion = items.get(position);
                religionText.setText(items.get(position));
                religionText.setTextColor(getResources().getColor(R.color.black));

                religionText.setTypeface(Typeface.DEFAULT_BOLD);
                pw.dismiss();
            }

            @Override
            public void onLongItemClick(View view, int position) {

            }
        }));
        pw.showAsDropDown(religionContainer);
    }

    /**
     * Asks which session is current for the user. If its id is among the loaded sessions, that
     * session is selected just as a manual pick would select it, except that no fee lookup is
     * made.
     */
    private void prefillSessionDataIfExist() {


        new ShowDialog(getActivity()).show(true);

        APIClient.getClient().create(ApiInterface.class).getCurrentSession(Constants.getHeaders(),
                                            RegistrationStudentActivity.registrationStudentModel.userName)
                .enqueue(new Callback<BaseResponse<GetCurrentSessionResponse>>() {
                    @Override
                    public void onResponse(Call<BaseResponse<GetCurrentSessionResponse>> call,
                                           final Response<BaseResponse<GetCurrentSessionResponse>> response) {
                        new ShowDialog(getActivity()).hide(true);

                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                if (response.body().isOk()) {
                                    // Loop through sessions and find the one that matches

                                    List<SchoolRelatedResponse.EntClass> classes = schoolRelatedResponse.sessions;
                                    // The identifier is parsed as an Integer so it can be compared
                                    // with EntClass ids by equals; boxed Integers compare by value
                                    // only through equals, not ==.
                                    Integer sessionId = Integer.valueOf((response.body().getData().getIdentifier()));

                                    // The first matching id wins and the method returns. With no
                                    // match, the session field keeps whatever was picked or
                                    // restored.
                                    for (SchoolRelatedResponse.EntClass ec : classes) {
                                        if (ec.id.equals(sessionId)) {
                                            registrationStudentModel.sessionId = sessionId;
                                            registrationStudentModel.selectedSession = ec;

                                            sessionEdit.setText(ec.name);

                                            sessionEdit.setTextColor(getResources().getColor(R.color.black));
                                            sessionEdit.setTypeface(Typeface.DEFAULT_BOLD);
                                            return;
                                        }

                                    }

                                } else {
                                    Toast.makeText(getActivity(), response.body().getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            BaseResponse errorResponse = null;
                            try {
                                errorResponse = new Gson().fromJson(response.errorBody().charStream(), BaseResponse.class);
                            } catch (JsonParseException e) {
                                errorResponse = null;
                            }
                            Toast.makeText(getActivity(), errorResponse != null ? errorResponse.getMessage() : "" + response.message(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResponse<GetCurrentSessionResponse>> call, Throwable t) {
                        new ShowDialog(getActivity()).hide(true);
                        Toast.makeText(getActivity(),t.getMessage()+"", Toast.LENGTH_SHORT).show();

                    }
                });
    }

    /**
     * Stores the label of the checked radio button. The RadioGroup passes only the id, so the
     * button is looked up in the root view v.
     */
    private void showGender(final View v) {

        gender_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                radioButton=(RadioButton)v.findViewById(checkedId);
                registrationStudentModel.gender=radioButton.getText().toString();
            }
        });

    }


    /**
     * An empty middle name passes. A non-empty one must pass TextValidator.validateName, or the
     * field shows an error.
     */
    private boolean validateMiddlename() {
        if (!TextUtils.isEmpty(midleName.getText().toString())) {
            if (TextValidator.validateName(midleName.getText().toString())) {
                return true;
            } else {
                midleName.setError("Please enter a valid name");
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Optional student phone: empty passes, and 10 or 11 characters pass. Any other length, such
     * as 9 or 12, sets a field error and fails. Only the length is checked, not which characters
     * are used.
     */
    private boolean validatePhonenumber() {

        if(!TextUtils.isEmpty(phoneAddress.getText().toString())) {
            if (phoneAddress.getText().toString().length() == 11 || phoneAddress.getText().toString().length() == 10) {
                return true;
            }
            else {
                phoneAddress.setError("Please enter a valid phone number");
                return  false;
            }
        }
        else {
            return true;
        }


    }

    /**
     * Optional NIN: empty passes and exactly 11 characters pass; 10 or 12 characters fail with a
     * field error.
     */
    private boolean validateNIN() {

        if(!TextUtils.isEmpty(ninText.getText().toString())) {
            if (ninText.getText().toString().length() == 11) {
                return true;
            }
            else {
                ninText.setError("Please enter a valid nin number");
                return  false;
            }
        }
        else {
            return true;
        }

    }

    /**
     * Father phone: required, and must be 10 or 11 characters long. An empty field returns false
     * without a field error; parentInfo then sets one.
     */
    private boolean validateFathernumber(){
        if(!TextUtils.isEmpty(phoneAddressf.getText().toString())) {
            if (phoneAddressf.getText().toString().length() == 11 || phoneAddressf.getText().toString().length() == 10) {
                return true;
            }
            else {
                phoneAddressf.setError("Please enter a valid phone number");
                return  false;
            }
        }
        else {
            return false;
        }

    }

    /**
     * Mother phone, with the same rules as the father phone.
     */
    private boolean validateMothernumber(){
        if(!TextUtils.isEmpty(phoneAddress_m.getText().toString())) {
            if (phoneAddress_m.getText().toString().length() == 11 || phoneAddress_m.getText().toString().length() == 10) {
                return true;
            }
            else {
                phoneAddress_m.setError("Please enter a valid phone number");
                return  false;
            }
        }
        else {
            return false;
        }

    }

    /**
     * Guardian phone, with the same rules as the father phone.
     */
    private boolean validateGaurdiannumber(){
        if(!TextUtils.isEmpty(phoneAddressg.getText().toString())) {
            if (phoneAddressg.getText().toString().length() == 11 || phoneAddressg.getText().toString().length() == 10) {
                return true;
            }
            else {
                phoneAddressg.setError("Please enter a valid phone number");
                return  false;
            }
        }
        else {
            return false;
        }

    }
    /**
     * The first name is trimmed, so spaces alone fail. The last name and home address below are
     * not trimmed, so a single space passes them.
     */
    private boolean validateFirstName() {
        if(TextUtils.isEmpty(firstName.getText().toString().trim())) {
            firstName.setError("Please enter a first name");
            return false;
        }
        return true;
    }

    private boolean validateLastName() {
        if(TextUtils.isEmpty(lastName.getText().toString())) {
            lastName.setError("Please enter a last  name");
            return false;
        }
        return true;
    }

    private boolean validateHomeAddress() {
        if(TextUtils.isEmpty(homeAddress.getText().toString())) {
            homeAddress.setError("Please enter a home Address");
            return false;
        }
        return true;
    }

    /**
     * When active, an empty student email fails at once. In either state the text then goes
     * straight to TextValidator.validateEmail, without the emptiness guard the parent email
     * validators use.
     */
    private boolean validateEmail() {
        if(RegistrationStudentActivity.active){
            if(emailAddress.getText().toString().length() == 0) {
                emailAddress.setError("Please enter an Email");
                return  false;
            }
        }
        if(!TextValidator.validateEmail(emailAddress.getText().toString())){
            emailAddress.setError("Please enter a valid Email");
            return false;
        }


        return true;
    }

    /**
     * Example: a country other than "Non Nigerian" with a state picked but no LGA gives false; the
     * same country with an LGA gives true; "Non Nigerian" gives true without either.
     */
    private boolean validatelgastate() {
        if (!TextUtils.isEmpty(countryText.getText().toString()) && !nigerianSelected) {
            return registrationStudentModel.lgaId != null;
        } else return !TextUtils.isEmpty(countryText.getText().toString()) && nigerianSelected;
    }

    /**
     * Each of these school checks needs both a non-empty label and the model id, so a label
     * without an id fails.
     */
    private boolean validateClassInfo() {
        return !TextUtils.isEmpty(classInformationEdit.getText().toString()) && registrationStudentModel.classId != null;
    }

    private boolean validateDivisionInfo() {
        return !TextUtils.isEmpty(divisionEdit.getText().toString()) && registrationStudentModel.divisionId != null;
    }

    private boolean validateDepartmentInfo() {
        return !TextUtils.isEmpty(departamentEdit.getText().toString()) && registrationStudentModel.departmentId != null;
    }

    private boolean validateSessionInfo() {
        return !TextUtils.isEmpty(sessionEdit.getText().toString()) && registrationStudentModel.sessionId != null;
    }

    private boolean validateTeamInfo() {
        return !TextUtils.isEmpty(sportTeamEdit.getText().toString()) && registrationStudentModel.teamId != null;
    }

    private boolean validateClubInfo() {
        return !TextUtils.isEmpty(schoolClubEdit.getText().toString()) && registrationStudentModel.clubId != null;
    }

    private boolean validateSchoolTypeInfo() {
        return !TextUtils.isEmpty(schoolTypeEdit.getText().toString()) &&
                !TextUtils.isEmpty(registrationStudentModel.schoolType);
    }

    /**
     * When active, an empty address fails; otherwise an empty address passes. In both cases a
     * non-empty address must pass TextValidator.validateEmail. The mother and guardian versions
     * below follow the same rules.
     */
    private boolean validateEmailforfather(){
        if(RegistrationStudentActivity.active) {
            if (emailAddressf.getText().toString().length() == 0) {
                emailAddressf.setError("Please enter an Email");
                return false;
            }
        }
        if(emailAddressf.getText().toString().length() != 0 && !TextValidator.validateEmail(emailAddressf.getText().toString())){
            emailAddressf.setError("Please enter a valid Email");
            return false;
        }

        return true;

    }

    private boolean validateEmailformother(){

        if(RegistrationStudentActivity.active) {
            if (emailAddress_m.getText().toString().length() == 0) {
                emailAddress_m.setError("Please enter an Email");
                return false;
            }
        }

        if(emailAddress_m.getText().toString().length() != 0 && !TextValidator.validateEmail(emailAddress_m.getText().toString())){
            emailAddress_m.setError("Please enter a valid Email");
            return false;
        }
        return true;
    }

    private boolean validateEmailforguardian(){
        if(RegistrationStudentActivity.active) {
            if (emailAddressg.getText().toString().length() == 0) {
                emailAddressg.setError("Please enter an Email");
                return false;
            }
        }

        if(emailAddressg.getText().toString().length() != 0 && !TextValidator.validateEmail(emailAddressg.getText().toString())){
            emailAddressg.setError("Please enter a valid Email");
            return false;
        }
        return true;

    }

    /**
     * Refills the form from the static model whenever the view is built, for example after coming
     * back from the details step. Text fields are set only when the saved value is non-empty, and
     * picked fields get the black bold style.
     */
    private void setDataIfExists() {

        if (!TextUtils.isEmpty(registrationStudentModel.firstName)) {
            firstName.setText(registrationStudentModel.firstName);
        }
        if (!TextUtils.isEmpty(registrationStudentModel.middleName)) {
            midleName.setText(registrationStudentModel.middleName);
        }
        if (!TextUtils.isEmpty(registrationStudentModel.lastName)) {
            lastName.setText(registrationStudentModel.lastName);
        }
        if (!TextUtils.isEmpty(registrationStudentModel.gender)) {
            // A saved value of exactly "male" checks the male button; any other non-empty value
            // checks female.
            if (registrationStudentModel.gender.equals("male")) {
                gender_male.setChecked(true);
            }
            else{
                gender_female.setChecked(true);
            }
        }
        if (!TextUtils.isEmpty(registrationStudentModel.dob)) {
            dofText.setText(registrationStudentModel.dob);
            // A restored dob counts as a picked date, so the done button does not ask again.
            datePicked = true;
        }
        if (!TextUtils.isEmpty(registrationStudentModel.email)) {
            emailAddress.setText(registrationStudentModel.email);
        }
        if (!TextUtils.isEmpty(registrationStudentModel.address)) {
            homeAddress.setText(registrationStudentModel.address);
        }
        if (!TextUtils.isEmpty(registrationStudentModel.phoneNo)) {
            phoneAddress.setText(registrationStudentModel.phoneNo);
        }



        if (registrationStudentModel.selectedCountry != null) {
            countryText.setText(registrationStudentModel.selectedCountry.countryName);
            countryText.setTextColor(getResources().getColor(R.color.black));
            countryText.setTypeface(Typeface.DEFAULT_BOLD);
            // showHideState sets nigerianSelected from the restored label, and getState reloads
            // the states so the state popup has data again.
            showHideState();
            getState(registrationStudentModel.selectedCountry.id);


        }
        if (registrationStudentModel.selectedState != null) {
            // Restoring pickedState lets the LGA popup open with the saved state's lga list
            // without a new state pick.
            pickedState = registrationStudentModel.selectedState;
            stateText.setText(registrationStudentModel.selectedState.stateName);
            stateText.setTextColor(getResources().getColor(R.color.black));
            stateText.setTypeface(Typeface.DEFAULT_BOLD);
        }

        if (!TextUtils.isEmpty(registrationStudentModel.blood_group)) {
            bg_text.setText(registrationStudentModel.blood_group);
            bg_text.setTextColor(getResources().getColor(R.color.black));
            bg_text.setTypeface(Typeface.DEFAULT_BOLD);
        }

        if (registrationStudentModel.selectedLga != null) {
            lgaText.setText(registrationStudentModel.selectedLga.lgaName);
            lgaText.setTextColor(getResources().getColor(R.color.black));
            lgaText.setTypeface(Typeface.DEFAULT_BOLD);
        }
        if (!TextUtils.isEmpty(registrationStudentModel.religion)) {
            religionText.setText(registrationStudentModel.religion);
            religionText.setTextColor(getResources().getColor(R.color.black));
            religionText.setTypeface(Typeface.DEFAULT_BOLD);
        }

        if (registrationStudentModel.selectedClass != null) {
            classInformationEdit.setText(registrationStudentModel.selectedClass.name);
            classInformationEdit.setTextColor(getResources().getColor(R.color.black));
            classInformationEdit.setTypeface(Typeface.DEFAULT_BOLD);
        }

        if (registrationStudentModel.selectedClub != null) {
            schoolClubEdit.setText(registrationStudentModel.selectedClub.name);

            schoolClubEdit.setTextColor(getResources().getColor(R.color.black));
            schoolClubEdit.setTypeface(Typeface.DEFAULT_BOLD);
        }

        if (registrationStudentModel.selectedDepartment != null) {
            departamentEdit.setText(registrationStudentModel.selectedDepartment.name);

            departamentEdit.setTextColor(getResources().getColor(R.color.black));
            departamentEdit.setTypeface(Typeface.DEFAULT_BOLD);
        }

        if (registrationStudentModel.selectedSession != null) {
            sessionEdit.setText(registrationStudentModel.selectedSession.name);

            sessionEdit.setTextColor(getResources().getColor(R.color.black));
            sessionEdit.setTypeface(Typeface.DEFAULT_BOLD);
        }

        if (registrationStudentModel.selectedTeam != null) {
            sportTeamEdit.setText(registrationStudentModel.selectedTeam.name);

            sportTeamEdit.setTextColor(getResources().getColor(R.color.black));
            sportTeamEdit.setTypeface(Typeface.DEFAULT_BOLD);
        }

        if (registrationStudentModel.selectedDivision != null) {
            divisionEdit.setText(registrationStudentModel.selectedDivision.name);

            divisionEdit.setTextColor(getResources().getColor(R.color.black));
            divisionEdit.setTypeface(Typeface.DEFAULT_BOLD);

        }

        if (!TextUtils.isEmpty(registrationStudentModel.schoolType)) {
            // Shows the stored token ("day" or "boarding"), not the popup label.
            schoolTypeEdit.setText(registrationStudentModel.schoolType);
            schoolTypeEdit.setTextColor(getResources().getColor(R.color.black));
            schoolTypeEdit.setTypeface(Typeface.DEFAULT_BOLD);
        }

        if(!TextUtils.isEmpty(registrationStudentModel.stayWith) ) {

            String[] main = new String[]{"father", "mother", "both", "guardian"};
            // The index is the position in this token list. A value outside the four tokens gives
            // -1, which parentInfo treats as no choice and prefillForm ignores.
            int indexOfSelectedItem = Arrays.asList(main).indexOf(registrationStudentModel.stayWith);

            mainPost = indexOfSelectedItem;
            prefillForm();
        }
        // The father fields are restored after prefillForm, so saved names overwrite the last name
        // it copied from the student.
        if (!TextUtils.isEmpty(registrationStudentModel.fatherFirstName)) {
            firstNamef.setText(registrationStudentModel.fatherFirstName);
        }
        if (!TextUtils.isEmpty(registrationStudentModel.fatherLastName)) {
            lastNamef.setText(registrationStudentModel.fatherLastName);
        }
        if (!TextUtils.isEmpty(registrationStudentModel.fatherMiddleName)) {
            midleNamef.setText(registrationStudentModel.fatherMiddleName);
        }
        if (!TextUtils.isEmpty(registrationStudentModel.fatherPhoneNo)) {
            phoneAddressf.setText(registrationStudentModel.fatherPhoneNo);
        }
        if (!TextUtils.isEmpty(registrationStudentModel.fatherAddress)) {
            homeAddressf.setText(registrationStudentModel.fatherAddress);
        }
        if (!TextUtils.isEmpty(registrationStudentModel.fatherEmail)) {
            emailAddressf.setText(registrationStudentModel.fatherEmail);
        }
        setMotherDetailIfExist();
        setGuardianDetailIfExist();
    }

    /**
     * Turns the saved stayWith token back into an index, then shows the matching form and who
     * label. With no token or an unknown one nothing changes, and parent_position keeps its value.
     */
    private void prefillForm() {
        String stayWithValue = registrationStudentModel.stayWith;

        String[] main = new String[]{"father", "mother", "both", "guardian"};
        int indexOfSelectedItem = Arrays.asList(main).indexOf(stayWithValue);

        if (indexOfSelectedItem != -1) {
            showFormBaseOnWhoSelection(indexOfSelectedItem);
        }

        // Labels in the same order as the tokens above, so index 2 turns "both" into "Both
        // Parent".
        List<String> whoList = Arrays.asList("Father", "Mother", "Both Parent", "Guardian");

        if (indexOfSelectedItem != -1) {
            parent_position = indexOfSelectedItem;
            whoText.setText(whoList.get(indexOfSelectedItem));
            whoText.setTextColor(getResources().getColor(R.color.black));
            whoText.setTypeface(Typeface.DEFAULT_BOLD);
        }
    }

    /**
     * Index of the who choice, used by the parent photo click, and -1 until a choice is made.
     * mainPost holds the same index for parentInfo but is set only by showWho and setDataIfExists.
     */
    int  parent_position=-1;
    private TextView whoText;
    private EditText firstName_m,midleName_m,lastName_m,emailAddress_m,homeAddress_m,phoneAddress_m;
    private EditText firstNamef,midleNamef,lastNamef,emailAddressf,homeAddressf,phoneAddressf;
    private EditText firstNameg,midleNameg,lastNameg,emailAddressg,homeAddressg,phoneAddressg;

    private int mainPost = -1;
    private LinearLayout mContainer,fContainer,gContainer;
    private View whoContainer,relationshipContainer;
    private CheckBox checkBox,checkBox2,checkBox3;
    private TextView relationShipg;

    /**
     * The index order is 0 father, 1 mother, 2 both, 3 guardian. It must stay in step with the
     * lists in showWho, prefillForm and setDataIfExists. Each branch hides the forms that do not
     * apply and sets value to the matching photo slot. It clears the encoded photos of the parents
     * no longer shown, so doApiCall does not send them. The family name on each shown form is
     * seeded from the student's last name when none is saved.
     */
    private void showFormBaseOnWhoSelection(int who) {
        // Kept in step with the form shown, so the parent photo click picks the right slot.
        parent_position = who;
        if(who == 0) {

            registrationStudentModel.stayWith="father";

            mContainer.setVisibility(View.GONE);
            linear_father.setVisibility(View.VISIBLE);
            linear_mother.setVisibility(View.GONE);



            fContainer.setVisibility(View.VISIBLE);
            gContainer.setVisibility(View.GONE);
            // The single-parent photo view is relabelled by role; in the guardian branch below it
            // reads "Guardian's Picture" and feeds slot 4.
            text_parent_father.setText("Father's Picture");
            imageView_parent.setImageResource(R.drawable.avatar_default);
            base64guardian=null;
            base64mother=null;
            if (TextUtils.isEmpty(registrationStudentModel.fatherLastName)) {
                lastNamef.setText(lastName.getText().toString());
            }
            // value is the default photo slot for this role and is later overwritten by photo
            // clicks; type keeps the role token in a static field.
            value=1;
            type="father";

        }
        else if(who == 1) {

            registrationStudentModel.stayWith="mother";

            mContainer.setVisibility(View.VISIBLE);
            fContainer.setVisibility(View.GONE);
            linear_father.setVisibility(View.GONE);
            linear_mother.setVisibility(View.VISIBLE);
            gContainer.setVisibility(View.GONE);
            imageView_parent.setImageResource(R.drawable.avatar_default);
            base64guardian=null;
            base64father=null;
            value=2;
            if (TextUtils.isEmpty(registrationStudentModel.motherLastName)) {
                lastName_m.setText(lastName.getText().toString());
            }

            type="mother";

        }
        else if(who ==2) {
            // Both forms and both photo views are shown; the father photo goes to imageView_parent
            // and the mother photo to imageView_parentboth.
            registrationStudentModel.stayWith="both";

            mContainer.setVisibility(View.VISIBLE);
            fContainer.setVisibility(View.VISIBLE);
            gContainer.setVisibility(View.GONE);
            linear_father.setVisibility(View.VISIBLE);
            linear_mother.setVisibility(View.VISIBLE);
            text_parent_father.setText("Father's Picture");
            imageView_parent.setImageResource(R.drawable.avatar_default);
            imageView_parentboth.setImageResource(R.drawable.avatar_default);
            base64guardian=null;
            base64father=null;
            base64mother=null;
            if (TextUtils.isEmpty(registrationStudentModel.fatherLastName)) {
                lastNamef.setText(lastName.getText().toString());
            }
            if (TextUtils.isEmpty(registrationStudentModel.motherLastName)) {
                lastName_m.setText(lastName.getText().toString());
            }
            value=3;

            type="both";
        }

        else if(who==3){
            registrationStudentModel.stayWith="guardian";
            mContainer.setVisibility(View.GONE);
            linear_father.setVisibility(View.VISIBLE);
            linear_mother.setVisibility(View.GONE);
            fContainer.setVisibility(View.GONE);
            gContainer.setVisibility(View.VISIBLE);
            text_parent_father.setText("Guardian's Picture");
            imageView_parent.setImageResource(R.drawable.avatar_default);
            if (TextUtils.isEmpty(registrationStudentModel.guardianLastName)) {
                lastNameg.setText(lastName.getText().toString());
            }
            base64father=null;
            base64mother=null;
            value=4;
            type="guardian";



        }
    }

    /**
     * Fills the mother form from the model and skips empty values, so a last name copied from the
     * student stays when none was saved.
     */
    private void setMotherDetailIfExist() {

        if (!TextUtils.isEmpty(registrationStudentModel.motherFirstName)) {
            firstName_m.setText(registrationStudentModel.motherFirstName);
        }
        if (!TextUtils.isEmpty(registrationStudentModel.motherMiddleName)) {
            midleName_m.setText(registrationStudentModel.motherMiddleName);
        }
        if (!TextUtils.isEmpty(registrationStudentModel.motherLastName)) {
            lastName_m.setText(registrationStudentModel.motherLastName);
        }
        if (!TextUtils.isEmpty(registrationStudentModel.motherEmail)) {
            emailAddress_m.setText(registrationStudentModel.motherEmail);
        }
        if (!TextUtils.isEmpty(registrationStudentModel.motherAddress)) {
            homeAddress_m.setText(registrationStudentModel.motherAddress);
        }
        if (!TextUtils.isEmpty(registrationStudentModel.motherPhoneNo)) {
            phoneAddress_m.setText(registrationStudentModel.motherPhoneNo);
        }

    }

    /**
     * Fills the guardian form the same way.
     */
    private void setGuardianDetailIfExist() {
        if (!TextUtils.isEmpty(registrationStudentModel.guardianFirstName)) {
            firstNameg.setText(registrationStudentModel.guardianFirstName);
        }
        if (!TextUtils.isEmpty(registrationStudentModel.guardianMiddleName)) {
            midleNameg.setText(registrationStudentModel.guardianMiddleName);
        }
        if (!TextUtils.isEmpty(registrationStudentModel.guardianLastName)) {
            lastNameg.setText(registrationStudentModel.guardianLastName);
        }
        if (!TextUtils.isEmpty(registrationStudentModel.guardianEmail)) {
            emailAddressg.setText(registrationStudentModel.guardianEmail);
        }
        if (!TextUtils.isEmpty(registrationStudentModel.guardianAddress)) {
            homeAddressg.setText(registrationStudentModel.guardianAddress);
        }
        if (!TextUtils.isEmpty(registrationStudentModel.guardianPhoneNo)) {
            phoneAddressg.setText(registrationStudentModel.guardianPhoneNo);
        }
        // The relation was stored in lower case, so the restored label reads "uncle" where the
        // popup showed "Uncle". parentInfo lowers it again, so the stored token does not change.
        if (!TextUtils.isEmpty(registrationStudentModel.guardianRelation)) {
            relationShipg.setText(registrationStudentModel.guardianRelation);
        }
    }

    /**
     * Applies the same label test as showCountry but keeps the state and LGA ids, so restoring a
     * saved country does not wipe its saved state and LGA.
     */
    private void showHideState() {

        if(countryText.getText().toString().equals("Non Nigerian")){
            nigerianSelected = true;
            stateContainer.setVisibility(View.GONE);
            lgaContainer.setVisibility(View.GONE);
        }
        else {
            nigerianSelected = false;

            stateContainer.setVisibility(View.VISIBLE);
            lgaContainer.setVisibility(View.VISIBLE);
        }
    }



    /**
     * Last check before the details step: a student photo must have been picked in this fragment
     * instance, because only onActivityResult sets base64. The parent photo strings are copied as
     * they are, null for roles not picked or reset.
     */
    private void doApiCall() {


        if(base64!=null) {
            registrationStudentModel.avatar = base64;
            registrationStudentModel.guardian_avatar = base64guardian;
            registrationStudentModel.father_avatar = base64father;
            registrationStudentModel.mother_avatar = base64mother;
            ((RegistrationStudentActivity) getActivity()).getFragment(new ShowDetailsFragment());
        }else {
            Toast.makeText(getActivity(), "Please select a profile photo", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Lists the four who choices and switches the form to the one picked.
     */
    private void showWho() {
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.custom_popup, null);

        final PopupWindow pw = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        pw.setFocusable(true);

        RecyclerView recyclerView = (RecyclerView) popupView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);

        final List<String> items = Arrays.asList("Father", "Mother", "Both Parent", "Guardian");
        recyclerView.setAdapter(new StringCustomAdapter(getActivity(), items));

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // mainPost is set before the form switch, so after a pick parentInfo checks the
                // same form that is on screen.
                pw.dismiss();
                mainPost = position;
                showFormBaseOnWhoSelection(position);
                whoText.setText(items.get(position));
                whoText.setTextColor(getResources().getColor(R.color.black));
                whoText.setTypeface(Typeface.DEFAULT_BOLD);
            }

            @Override
            public void onLongItemClick(View view, int position) {

            }
        }));

        pw.showAsDropDown(whoContainer);
    }

    /**
     * Decodes saved camera captures back into the photo views. The guardian image is applied after
     * the father image to the same view, so with both saved the guardian's is shown.
     */
    private void setPhotoIfExist() {

        if(!TextUtils.isEmpty(registrationStudentModel.imageString)) {
            Bitmap yourSelectedImage_student = decodeToBase64(registrationStudentModel.imageString);
            profileImageView.setImageBitmap(yourSelectedImage_student);
        }

        if(!TextUtils.isEmpty(registrationStudentModel.imageStringfather)) {
            Bitmap yourSelectedImage=decodeToBase64(registrationStudentModel.imageStringfather);
            imageView_parent.setImageBitmap(yourSelectedImage);
        }

        if(!TextUtils.isEmpty(registrationStudentModel.imageStringmother)) {

            Bitmap yourSelectedImage_mother = decodeToBase64(registrationStudentModel.imageStringmother);
            imageView_parentboth.setImageBitmap(yourSelectedImage_mother);
        }
        if(!TextUtils.isEmpty(registrationStudentModel.imageStringguardian)) {
            Bitmap yourSelectedImage = decodeToBase64(registrationStudentModel.imageStringguardian);
            imageView_parent.setImageBitmap(yourSelectedImage);
        }


    }

    /**
     * Static, so the last role chosen stays readable for the life of the process, beyond this
     * fragment.
     */
    public static String type;

    /**
     * Three-item chooser. The camera branch asks for camera permission first when it is not
     * granted and continues in onRequestPermissionsResult.
     */
    private void showProfilepicSelectionOptionDialog() {
         final CharSequence[] items = { "Take a Photo", "Choose From Gallery",
                "Cancel" };

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (items[which].equals("Take a Photo")) {

                    if (ContextCompat.checkSelfPermission(getActivity(),Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED) {

                        // The fragment's own requestPermissions delivers the answer to this
                        // fragment's onRequestPermissionsResult with MY_CAMERA_PERMISSION_CODE.
                        requestPermissions(new String[]{android.Manifest.permission.CAMERA},MY_CAMERA_PERMISSION_CODE);
                    }
                    else {

                        // ACTION_IMAGE_CAPTURE without an output URI returns a small thumbnail in
                        // the "data" extra, which the CAMERA_REQUEST branch reads.
                        Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

                        startActivityForResult(cameraIntent, CAMERA_REQUEST);
                    }

                } else if (items[which].equals("Choose From Gallery")) {
                    intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                    startActivityForResult(intent, PICK_PHOTO_FOR_AVATAR);

                } else if (items[which].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);

        // On grant the camera starts at once, and the slot in value, set when the photo view was
        // tapped, still applies.
        if(requestCode == MY_CAMERA_PERMISSION_CODE)
        {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                Toast.makeText(getActivity(), "camera permission granted", Toast.LENGTH_LONG).show();
                Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(cameraIntent, CAMERA_REQUEST);
            } else
            {

                Toast.makeText(getActivity(), "camera permission denied", Toast.LENGTH_LONG).show();

            }
        }
    }

    Uri fileUri;

    /**
     * Photo slot for the next picture: 0 student, 1 father, 2 mother, 3 father or mother chosen by
     * bothValue (1 father, anything else mother), 4 guardian.
     */
    int value, bothValue;



    @Override
    public void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Picasso loads the URI asynchronously and scales it to 300 by 300 pixels before handing
        // the bitmap to the target.
        if (requestCode == PICK_PHOTO_FOR_AVATAR && resultCode == Activity.RESULT_OK) {
            if (data == null) {
                return;
            }

            Uri uri = data.getData();

            Picasso.get()
                    .load(uri)
                    .resize(300, 300)
                    .into(photoTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    // Each parent branch resets value to 0, so a second gallery pick without a new
                    // tap goes to the student photo.
                    if (value == 1) {

                        imageView_parent.setImageBitmap(bitmap);
                        byte[] imageinbyte = encodeTobase64(bitmap);
                        // Each photo becomes a PNG data URI; NO_PADDING leaves off the trailing
                        // "=" characters.
                        base64father = "data:image/png;base64," + Base64.encodeToString(imageinbyte, Base64.NO_PADDING);
                        value=0;
                    } else if (value == 2) {
                        imageView_parentboth.setImageBitmap(bitmap);
                        byte[] imageinbyte = encodeTobase64(bitmap);
                        base64mother = "data:image/png;base64," + Base64.encodeToString(imageinbyte,Base64.NO_PADDING);
                        value=0;

                    }
                    else if (value == 3) {
                        // Example: the mother photo tap set value 3 and bothValue 2, so the else
                        // branch below fills imageView_parentboth and base64mother.
                        if(bothValue ==  1){
                            imageView_parent.setImageBitmap(bitmap);
                            byte[] imageinbyte = encodeTobase64(bitmap);
                            base64father = "data:image/png;base64," + Base64.encodeToString(imageinbyte, Base64.NO_PADDING);
                        }else {
                            imageView_parentboth.setImageBitmap(bitmap);
                            byte[] imageinbyte = encodeTobase64(bitmap);
                            base64mother = "data:image/png;base64," + Base64.encodeToString(imageinbyte,Base64.NO_PADDING);
                        }


                        value=0;

                    }
                    else if (value == 4) {
                        imageView_parent.setImageBitmap(bitmap);
                        byte[] imageinbyte = encodeTobase64(bitmap);
                        base64guardian = "data:image/png;base64," + Base64.encodeToString(imageinbyte, Base64.NO_PADDING);
                        value=0;

                    }
                    else {
                        // value 0, or any value outside 1 to 4, lands here and sets the student
                        // photo that doApiCall requires.
                        profileImageView.setImageBitmap(bitmap);
                        byte[] imageinbyte = encodeTobase64(bitmap);
                        base64 = "data:image/png;base64," + Base64.encodeToString(imageinbyte, Base64.NO_PADDING);

                    }
                }

                    @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            });

        }else if (requestCode == CAMERA_REQUEST && resultCode == Activity.RESULT_OK) {

            // The camera branch also saves each photo into the model's image strings, which
            // setPhotoIfExist decodes on the next view creation; value is not reset here.
            Bitmap photo = (Bitmap) data.getExtras().get("data");

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            photo.compress(Bitmap.CompressFormat.PNG, 70, stream);
            if (value == 1) {
                registrationStudentModel.imageStringfather=encodeImageTobase64(photo);
                imageView_parent.setImageBitmap(photo);
                base64father = "data:image/png;base64," + Base64.encodeToString(encodeTobase64(photo), Base64.NO_PADDING);

            } else if (value == 2) {
                registrationStudentModel.imageStringmother=encodeImageTobase64(photo);
                imageView_parentboth.setImageBitmap(photo);
                base64mother = "data:image/png;base64," + Base64.encodeToString(encodeTobase64(photo), Base64.NO_PADDING);
            }
            else if (value == 3) {
                if(bothValue ==  1){
                    registrationStudentModel.imageStringfather=encodeImageTobase64(photo);
                    imageView_parent.setImageBitmap(photo);
                    base64father = "data:image/png;base64," + Base64.encodeToString(encodeTobase64(photo), Base64.NO_PADDING);
                }else {
                    registrationStudentModel.imageStringmother=encodeImageTobase64(photo);
                    imageView_parentboth.setImageBitmap(photo);
                    base64mother = "data:image/png;base64," + Base64.encodeToString(encodeTobase64(photo), Base64.NO_PADDING);
                }
            }

            else if (value == 4) {
                registrationStudentModel.imageStringguardian=encodeImageTobase64(photo);


                imageView_parent.setImageBitmap(photo);
                base64guardian = "data:image/png;base64," + Base64.encodeToString(encodeTobase64(photo), Base64.NO_PADDING);

            }  else {
                registrationStudentModel.imageString=encodeImageTobase64(photo);
                profileImageView.setImageBitmap(photo);
                base64 = "data:image/png;base64," + Base64.encodeToString(encodeTobase64(photo), Base64.NO_PADDING);
            }
        }

    }

    /**
     * Plain Base64 of a PNG with DEFAULT flags, the format decodeToBase64 reads back. PNG ignores
     * the quality argument, so 70, 90 and 100 all give lossless output.
     */
    private String encodeImageTobase64(Bitmap bitmap){

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        return Base64.encodeToString(bytes.toByteArray(),Base64.DEFAULT);

    }

    /**
     * Returns raw PNG bytes; callers add their own Base64 encoding and the data URI prefix.
     */
    public static byte[] encodeTobase64(Bitmap image) {
        Bitmap immagex = image;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        immagex.compress(Bitmap.CompressFormat.PNG, 90, baos);
        byte[] b = baos.toByteArray();
        return b;
    }


    /**
     * With no student photo picked in this fragment instance, the default avatar is shown.
     */
    private void showSelectedProfileImage() {
        if (TextUtils.isEmpty(base64)) {
            profileImageView.setImageResource(R.drawable.avatar_default);
        } else {
            String base64 = registrationStudentModel.avatar;

        }
    }


    /**
     * Reverses encodeImageTobase64: flag 0 is Base64.DEFAULT. BitmapFactory returns null when the
     * bytes are not a decodable image.
     */
    public static Bitmap decodeToBase64(String input) {
        byte[] decodedBytes = Base64.decode(input, 0);
        return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
    }


}
