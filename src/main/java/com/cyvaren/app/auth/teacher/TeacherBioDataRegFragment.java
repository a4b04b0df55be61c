/*
 * Collects a teacher's personal details for one registration step and writes them into the static
 * RegistrationTeacherActivity.registrationStaffModel, which the next step and any return visit
 * read. The country list loads at creation through registrationData. Choosing any country other
 * than "Non Nigerian" calls getState to fill stateData, and picking a state sets pickedState,
 * whose lga list backs the LGA popup. onCreateView binds the views and then calls setDataIfExists,
 * so values already in the model reappear when the step is shown again. The next button validates
 * the form, copies the typed text into the model and opens SchoolProfileTeacherRegFragment.
 */
package com.cyvaren.app.auth.teacher;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.Constants;
import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.ShowDialog;
import com.cyvaren.app.adapter.RecyclerItemClickListener;
import com.cyvaren.app.auth.student.CountryCustomAdapter;
import com.cyvaren.app.auth.student.LgaCustomAdapter;
import com.cyvaren.app.auth.student.StateCustomAdapter;
import com.cyvaren.app.auth.student.StringCustomAdapter;
import com.cyvaren.app.parent.tools.Tools;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.model.StateData;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.RegisterData;
import com.cyvaren.app.tools.TextValidator;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds no copy of the form apart from the views themselves: every picker writes straight into
 * registrationStaffModel, and typed fields are copied there only when the next button passes
 * validation.
 */
public class TeacherBioDataRegFragment extends Fragment {


    /**
     * The next button accepts this field only when its text is exactly 10 or 11 characters long.
     * Digits are not checked separately.
     */
    private EditText phoneAddress;
    private RelativeLayout maritalstatusContainer;
    private TextView maritalStatusText;
    private TextView ninText;
    private TextView dofText;
    private TextView backBtn, nextBtn;
    private RelativeLayout ninContainer;
    /**
     * Stays null until registrationData gets an ok response. showCountry reads its countries list
     * and starts a new request instead of opening while it is null.
     */
    private RegisterData list;
    private RelativeLayout dofCont, genderContainer, countryContainer, stateContainer, lgaContainer, religionContainer;
    private TextView genderText, stateText, lgaText, religionText, countryText;
    private SharedPreferenceManager preferenceManager;
    private EditText emailAddress, firstName, midleName, lastName, homeAddress;
    /**
     * Set when a date is chosen in the picker or a saved dob is restored. The next button requires
     * it to be true.
     */
    private boolean datePicked = false;
    /**
     * Sets the date the picker opens on. It starts at the current time and is replaced in
     * onDateSet, so reopening the dialog shows the last picked date rather than today.
     */
    private Calendar myCalendar;
    /**
     * The state whose lga list fills the LGA popup. It is set by the state popup or restored from
     * selectedState, and cleared when a country other than "Non Nigerian" is chosen.
     */
    private StateData pickedState;
    /**
     * Filled only by a completed getState response. It is cleared when a new country is chosen and
     * stays null until that response arrives.
     */
    private List<StateData> stateData;
    /**
     * True only while the country label reads exactly "Non Nigerian". It is set in showCountry and
     * showHideState, and validatelgastate uses it to drop the LGA requirement.
     */
    private boolean nigerianSelected = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The date dialog reads this on first open, so it must exist before onCreateView wires the
        // date field.
        myCalendar = Calendar.getInstance();
        preferenceManager = new SharedPreferenceManager(getActivity());
        // Starts the request at creation so the country list is ready before the user can tap the
        // country field. showCountry requests the list again if a tap comes before it has loaded.
        registrationData();

    }


    /**
     * Fetches the registration lookup data, including countries, behind a progress dialog. An ok
     * body is stored in list. A non-ok body logs out when its logout flag is set and toasts its
     * message. An HTTP error tries to read the error body as a BaseResponse so its message can be
     * toasted. A network failure toasts the throwable's message.
     */
    public void registrationData() {
        ShowDialog showDialog = new ShowDialog(getActivity());
        showDialog.show(true);
        ApiInterface apiService = APIClient.getClient().create(ApiInterface.class);
        Call<BaseResponse<RegisterData>> listCall = apiService.registrationData(Constants.getHeaders());

        listCall.enqueue(new Callback<BaseResponse<RegisterData>>() {
            @Override
            public void onResponse(@NonNull Call<BaseResponse<RegisterData>> call, @NonNull Response<BaseResponse<RegisterData>> response) {

                // Each callback builds a new ShowDialog to hide the progress indicator shown when
                // the request started.
                ShowDialog showDialog = new ShowDialog(getActivity());
                showDialog.hide(true);
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (response.body().isOk()) {
                            // The country popup is not refreshed here. The data only shows the
                            // next time showCountry runs.
                            list = response.body().getData();
                        } else {
                            if (response.body().isLogout())
                                Tools.logout(getActivity());
                            Toast.makeText(getActivity(), response.body().getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    // If the error body cannot be parsed, response1 stays null and the user sees
                    // no message for the failed request.
                    BaseResponse response1 = null;
                    try {
                        response1 = new Gson().fromJson(response.errorBody().charStream(), BaseResponse.class);
                    } catch (JsonParseException ignored) {
                    }
                    if (response1 != null)
                        Toast.makeText(getActivity(), response1.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<BaseResponse<RegisterData>> call, @NonNull Throwable t) {
                ShowDialog showDialog = new ShowDialog(getActivity());
                showDialog.hide(true);
                // Concatenating with "" turns a null message into the text "null" instead of
                // passing null to makeText.
                Toast.makeText(getActivity(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views are looked up once per view creation. The pickers and setDataIfExists write into
        // these fields, so none of them may run before this block.
        View v = inflater.inflate(R.layout.bio_data_reg_fragment, container, false);
        firstName = v.findViewById(R.id.first_name);
        midleName = v.findViewById(R.id.midle_name);
        lastName = v.findViewById(R.id.last_name);
        emailAddress = v.findViewById(R.id.email_address);
        homeAddress = v.findViewById(R.id.home_address);
        phoneAddress = v.findViewById(R.id.phone_address);
        maritalstatusContainer = v.findViewById(R.id.maritalstatus_container);
        maritalStatusText = v.findViewById(R.id.maritalstatus_edit);
        ninText = v.findViewById(R.id.nin);
        ninContainer = v.findViewById(R.id.nin_cont);
        dofCont = v.findViewById(R.id.dof_cont);
        genderContainer = v.findViewById(R.id.gender_container);
        countryContainer = v.findViewById(R.id.country_container);
        stateContainer = v.findViewById(R.id.state_container);
        lgaContainer = v.findViewById(R.id.lga_container);
        religionContainer = v.findViewById(R.id.religion_container);
        dofText = v.findViewById(R.id.date_of_bith);
        genderText = v.findViewById(R.id.gendet_edit);
        countryText = v.findViewById(R.id.contry_text);
        stateText = v.findViewById(R.id.state_edit);
        lgaText = v.findViewById(R.id.lga_edit);
        religionText = v.findViewById(R.id.religion_edit);
        // Sets the hint in code, so it overrides whatever hint the shared layout gives this field.
        phoneAddress.setHint("Phone Number");

        // Must come after every findViewById above, because it writes into those views and may
        // call showHideState and getState.
        setDataIfExists();


        backBtn = v.findViewById(R.id.back_buttn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves this step through the host activity's back handling. Values already in
                // the model are kept for when the step is shown again.
                getActivity().onBackPressed();
            }
        });
        nextBtn = v.findViewById(R.id.next_btn);
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first group of checks shows a single "Fill all Fields" message. It requires
                // the country/LGA rule, a picked or restored date, first and last names, a
                // religion in the model and a home address. Because || short-circuits,
                // validateEmail, which also sets an error on the email field, runs only when every
                // earlier check passes. Middle name, NIN, gender and marital status are not
                // checked here.
                if (!validatelgastate() || !datePicked || firstName.getText().toString().length() <= 0
                        || lastName.getText().toString().length() <= 0 ||
                        TextUtils.isEmpty(RegistrationTeacherActivity.registrationStaffModel.religion)
                        || homeAddress.getText().toString().length() <= 0 || !validateEmail()) {
                    Toast.makeText(getActivity().getApplicationContext(), "Fill all Fields", Toast.LENGTH_SHORT).show();
                } else if (phoneAddress.getText().toString().length() != 11 && phoneAddress.getText().toString().length() != 10) {
                    Toast.makeText(getActivity().getApplicationContext(), "Enter correct phone number!", Toast.LENGTH_SHORT).show();

                } else {
                    // Only the typed fields are copied here. Gender, marital status, religion,
                    // date of birth, country, state and LGA were already written by their pickers.
                    RegistrationTeacherActivity.registrationStaffModel.firstName =
                            firstName.getText().toString();
                    // A null text becomes "", so optional fields are stored as empty strings
                    // rather than null.
                    RegistrationTeacherActivity.registrationStaffModel.middleName =
                            midleName.getText() != null ? midleName.getText().toString() : "";
                    RegistrationTeacherActivity.registrationStaffModel.lastName =
                            lastName.getText().toString();
                    RegistrationTeacherActivity.registrationStaffModel.email =
                            emailAddress.getText() != null? emailAddress.getText().toString() : "";
                    RegistrationTeacherActivity.registrationStaffModel.phoneNo =
                            phoneAddress.getText().toString();
                    RegistrationTeacherActivity.registrationStaffModel.address =
                            homeAddress.getText().toString();
                    // NIN is optional and is stored as "" when absent. setDataIfExists skips empty
                    // strings when restoring.
                    RegistrationTeacherActivity.registrationStaffModel.nin =
                            ninText.getText()!= null? ninText.getText().toString() : "";
                    ((RegistrationTeacherActivity) getActivity()).
                            getFragment(new
                                    SchoolProfileTeacherRegFragment());

                }
            }
        });
        // Opens a date dialog whose result is handled by the date listener declared further down.
        dofCont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // datePicked is set in onDateSet, so a cancelled dialog does not count as
                // picked, unless a dob was restored or picked earlier.
                Calendar calendar = Calendar.getInstance();
                // Moves the cap back one day, so the latest selectable birth date is yesterday. If
                // today is the 15th, the 14th is the newest allowed day.
                calendar.add(Calendar.DAY_OF_MONTH, -1);
                // Opens on myCalendar's date, which is the current date until a date has been
                // picked.
                DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), date, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
                datePickerDialog.show();
            }
        });
        // Gender, marital status, religion, country and state each open a popup list from their
        // own method. The LGA handler below builds its popup inline.
        genderContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showGender();
            }
        });
        maritalstatusContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showStatusoptions();
            }
        });
        religionContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showReligion();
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
            public void onClick(View view) {
                // stateId is set only by the state popup and is cleared whenever a new country is
                // chosen. Until a state is picked again, this shows "Pick State" instead of the
                // list.
                if (RegistrationTeacherActivity.registrationStaffModel.stateId != null) {
                    // Closes the soft keyboard of whichever field has focus before the popup
                    // appears. The same block begins every popup method in this class.
                    View view1 = getActivity().getCurrentFocus();
                    if (view1 != null) {
                        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(view1.getWindowToken(), 0);
                    }
                    LayoutInflater layoutInflater
                            = (LayoutInflater) getActivity()
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View popupView = layoutInflater.inflate(R.layout.custom_popup, null);
                    // The final true makes the window focusable, so it takes input focus while
                    // shown. The item listener dismisses it through this reference.
                    final PopupWindow pw = new PopupWindow(popupView,
                            WindowManager.LayoutParams.WRAP_CONTENT,
                            WindowManager.LayoutParams.WRAP_CONTENT,
                            true);
                    pw.setFocusable(true);
                    RecyclerView recyclerView = popupView.findViewById(R.id.recycler_view);
                    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                    recyclerView.setHasFixedSize(true);
                    // The LGA list comes from the object held in pickedState, not from a separate
                    // request.
                    LgaCustomAdapter mAdapter = new LgaCustomAdapter(getActivity(), pickedState.lga);
                    recyclerView.setAdapter(mAdapter);
                    recyclerView.addOnItemTouchListener(
                            new RecyclerItemClickListener(getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                                @Override
                                public void onItemClick(View view, int position) {

                                    // The id, the label and the whole object are all stored. The
                                    // object is what setDataIfExists uses to restore the LGA label
                                    // later.
                                    RegistrationTeacherActivity.registrationStaffModel.lgaId = mAdapter.getData().get(position).id;
                                    lgaText.setText(mAdapter.getData().get(position).lgaName);
                                    RegistrationTeacherActivity.registrationStaffModel.selectedLga =
                                            mAdapter.getData().get(position);
                                    pw.dismiss();
                                }

                                @Override
                                public void onLongItemClick(View view, int position) {

                                }
                            })
                    );
                    // Anchors the list directly below the LGA field.
                    pw.showAsDropDown(lgaContainer);

                } else {
                    Toast.makeText(getActivity().getApplicationContext(), "Pick State", Toast.LENGTH_SHORT).show();
                }
            }
        });

        return v;
    }

    /**
     * Shows a fixed list of marital statuses and stores the chosen one in lowercase while
     * displaying it as listed. For example, "Married" is stored as "married", so a restored label
     * later reads "married".
     */
    private void showStatusoptions() {
        View view1 = getActivity().getCurrentFocus();
        if (view1 != null) {
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view1.getWindowToken(), 0);
        }
        LayoutInflater layoutInflater
                = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.custom_popup, null);
        final PopupWindow pw = new PopupWindow(popupView,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                true);
        pw.setFocusable(true);
        RecyclerView recyclerView = popupView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);


        // Arrays.asList gives a fixed-size list, which is enough because the adapter only reads
        // it.
        final List<String> maritalStatus = Arrays.asList("Single", "Married", "Divorced", "Separated", "Widow", "Widower");
        StringCustomAdapter stringCustomAdapter = new StringCustomAdapter(getActivity(), maritalStatus);
        recyclerView.setAdapter(stringCustomAdapter);
        recyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        RegistrationTeacherActivity.registrationStaffModel.maritalStatus =
                                maritalStatus.get(position).toLowerCase();
                        maritalStatusText.setText(maritalStatus.get(position));
                        pw.dismiss();
                    }

                    @Override
                    public void onLongItemClick(View view, int position) {

                    }
                })
        );
        // Anchored to the status text rather than its container, unlike the other popups.
        pw.showAsDropDown(maritalStatusText);
    }

    /**
     * Opens the state list for the chosen country. Without a countryId it toasts "Pick Country".
     */
    private void showState() {
        if (RegistrationTeacherActivity.registrationStaffModel.countryId != null) {
            // stateData is null while getState is pending or after it failed, and the tap then
            // does nothing, with no message.
            if (stateData == null)
                return;
            View view1 = getActivity().getCurrentFocus();
            if (view1 != null) {
                InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(view1.getWindowToken(), 0);
            }
            LayoutInflater layoutInflater
                    = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popupView = layoutInflater.inflate(R.layout.custom_popup, null);
            final PopupWindow pw = new PopupWindow(popupView,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    true);
            pw.setFocusable(true);
            RecyclerView recyclerView = popupView.findViewById(R.id.recycler_view);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.setHasFixedSize(true);

            StateCustomAdapter mAdapter = new StateCustomAdapter(getActivity(), stateData);
            recyclerView.setAdapter(mAdapter);
            recyclerView.addOnItemTouchListener(
                    new RecyclerItemClickListener(getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            // Kept in pickedState because the LGA popup reads its lga list from
                            // here.
                            pickedState = mAdapter.getData().get(position);
                            RegistrationTeacherActivity.registrationStaffModel.stateId = mAdapter.getData().get(position).id;
                            RegistrationTeacherActivity.registrationStaffModel.selectedState =
                                    mAdapter.getData().get(position);
                            // The label shows stateName, while the model keeps both the id and the
                            // whole object for restoring.
                            stateText.setText(mAdapter.getData().get(position).stateName);
                            pw.dismiss();
                        }

                        @Override
                        public void onLongItemClick(View view, int position) {

                        }
                    })
            );
            // Anchors the list directly below the state field.
            pw.showAsDropDown(stateContainer);
        } else {
            Toast.makeText(getActivity().getApplicationContext(), "Pick Country", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the country list from list.countries. If the lookup data has not arrived, it asks for
     * it again and returns, so the user must tap a second time once it loads.
     */
    private void showCountry() {
        if (list == null) {
            registrationData();
            return;
        }
        View view1 = getActivity().getCurrentFocus();
        if (view1 != null) {
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view1.getWindowToken(), 0);
        }
        LayoutInflater layoutInflater
                = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.custom_popup, null);
        final PopupWindow pw = new PopupWindow(popupView,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                true);
        pw.setFocusable(true);
        RecyclerView recyclerView = popupView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        // The handler below indexes this same list by position, so position matches the adapter's
        // order.
        final List<RegisterData.Country> countries = list.countries;
        CountryCustomAdapter countryCustomAdapter = new CountryCustomAdapter(getActivity(), countries);
        recyclerView.setAdapter(countryCustomAdapter);
        recyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {

                        // Stores the id for the request and the whole object so setDataIfExists
                        // can restore the label and reload states.
                        RegistrationTeacherActivity.registrationStaffModel.countryId = countries.get(position).id;
                        RegistrationTeacherActivity.registrationStaffModel.selectedCountry =
                                countries.get(position);
                        countryText.setText(countries.get(position).countryName);
                        // Branches on the displayed name. "Non Nigerian" hides state and LGA,
                        // clears their ids and sets nigerianSelected, which makes validatelgastate
                        // pass without an LGA.
                        if (countryText.getText().toString().equals("Non Nigerian")) {
                            nigerianSelected = true;
                            stateContainer.setVisibility(View.GONE);
                            lgaContainer.setVisibility(View.GONE);
                            RegistrationTeacherActivity.registrationStaffModel.stateId = null;
                            RegistrationTeacherActivity.registrationStaffModel.lgaId = null;

                        } else {
                            stateContainer.setVisibility(View.VISIBLE);
                            lgaContainer.setVisibility(View.VISIBLE);
                            // Resets the labels and the chosen state and LGA because a new country
                            // invalidates them.
                            stateText.setText("State");
                            lgaText.setText("LGA");
                            RegistrationTeacherActivity.registrationStaffModel.stateId = null;
                            RegistrationTeacherActivity.registrationStaffModel.lgaId = null;
                            RegistrationTeacherActivity.registrationStaffModel.selectedState = null;
                            RegistrationTeacherActivity.registrationStaffModel.selectedLga = null;
                            pickedState = null;
                            nigerianSelected = false;
                            // Loads states for the new country. Until the response arrives, the
                            // state popup does not open.
                            stateData = null;
                            getState(countries.get(position).id);
                        }
                        // Runs in both branches, so the popup closes whichever country was chosen.
                        pw.dismiss();
                    }

                    @Override
                    public void onLongItemClick(View view, int position) {

                    }
                })
        );
        // Anchors the list directly below the country field.
        pw.showAsDropDown(countryContainer);
    }

    /**
     * Requests the states for one country id behind a progress dialog. Responses are handled the
     * same way as in registrationData, except that an ok body replaces stateData.
     */
    public void getState(Integer id) {
        ShowDialog showDialog = new ShowDialog(getActivity());
        showDialog.show(true);
        ApiInterface apiService = APIClient.getClient().create(ApiInterface.class);
        Call<BaseResponse<List<StateData>>> listCall = apiService.getState(Constants.getHeaders(), id);
        listCall.enqueue(new Callback<BaseResponse<List<StateData>>>() {
            @Override
            public void onResponse(@NonNull Call<BaseResponse<List<StateData>>> call, @NonNull Response<BaseResponse<List<StateData>>> response) {
                ShowDialog showDialog = new ShowDialog(getActivity());
                showDialog.hide(true);
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (response.body().isOk()) {
                            // Only this assignment fills stateData. showState then opens with this
                            // list on the next tap.
                            stateData = response.body().getData();
                        } else {
                            if (response.body().isLogout())
                                Tools.logout(getActivity());
                            Toast.makeText(getActivity(), response.body().getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    BaseResponse response1 = null;
                    try {
                        response1 = new Gson().fromJson(response.errorBody().charStream(), BaseResponse.class);
                    } catch (JsonParseException ignored) {
                    }
                    if (response1 != null)
                        Toast.makeText(getActivity(), response1.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<BaseResponse<List<StateData>>> call, @NonNull Throwable t) {
                ShowDialog showDialog = new ShowDialog(getActivity());
                showDialog.hide(true);
                Toast.makeText(getActivity(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sets field visibility and nigerianSelected from the current country label alone, without
     * touching the model ids. setDataIfExists uses it after restoring the label.
     */
    private void showHideState() {
        if (countryText.getText().toString().equals("Non Nigerian")) {
            nigerianSelected = true;
            stateContainer.setVisibility(View.GONE);
            lgaContainer.setVisibility(View.GONE);
        } else {
            nigerianSelected = false;
            stateContainer.setVisibility(View.VISIBLE);
            lgaContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows a fixed religion list and stores the choice exactly as displayed, for example "Islam".
     * The next button requires a religion to be present in the model.
     */
    private void showReligion() {

        View view1 = getActivity().getCurrentFocus();
        if (view1 != null) {
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view1.getWindowToken(), 0);
        }
        LayoutInflater layoutInflater
                = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.custom_popup, null);
        final PopupWindow pw = new PopupWindow(popupView,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                true);
        pw.setFocusable(true);
        RecyclerView recyclerView = popupView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        // The choices are fixed here rather than loaded from registrationData.
        final List<String> religions = Arrays.asList("Christianity", "Islam", "Other");
        StringCustomAdapter stringCustomAdapter = new StringCustomAdapter(getActivity(), religions);
        recyclerView.setAdapter(stringCustomAdapter);
        recyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        RegistrationTeacherActivity.registrationStaffModel.religion = religions.get(position);
                        religionText.setText(religions.get(position));
                        pw.dismiss();
                    }

                    @Override
                    public void onLongItemClick(View view, int position) {

                    }
                })
        );
        pw.showAsDropDown(religionContainer);
    }

    /**
     * Shows a fixed gender list. The lowercase value, for example "female", is both stored and
     * displayed.
     */
    private void showGender() {
        View view1 = getActivity().getCurrentFocus();
        if (view1 != null) {
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view1.getWindowToken(), 0);
        }
        LayoutInflater layoutInflater
                = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.custom_popup, null);
        final PopupWindow pw = new PopupWindow(popupView,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                true);
        pw.setFocusable(true);
        RecyclerView recyclerView = popupView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        final List<String> genders = Arrays.asList("male", "female");
        StringCustomAdapter stringCustomAdapter = new StringCustomAdapter(getActivity(), genders);
        recyclerView.setAdapter(stringCustomAdapter);
        recyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {

                        RegistrationTeacherActivity.registrationStaffModel.gender = genders.get(position);
                        genderText.setText(genders.get(position));
                        pw.dismiss();
                    }

                    @Override
                    public void onLongItemClick(View view, int position) {

                    }
                })
        );
        pw.showAsDropDown(genderContainer);
    }


    // manage date picker


    DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

        // Receives the picked date from the dialog, stores it in the model and the label, and
        // marks datePicked so the next button accepts it.
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            // Starts from the current instant and overwrites only year, month and day. The time of
            // day stays but is dropped by the date-only format.
            myCalendar = Calendar.getInstance();
            myCalendar.set(Calendar.YEAR, year);
            // monthOfYear is zero-based like Calendar.MONTH, so it is passed as is. For example,
            // monthOfYear 3 with dayOfMonth 7 formats as "04/07" followed by the year.
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            String myFormat = "MM/dd/yyyy";
            // The fixed locale keeps the formatted text from depending on the device's locale
            // settings.
            SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);


            // The same string is stored and displayed. setDataIfExists later shows it as is and
            // treats it as already picked.
            RegistrationTeacherActivity.registrationStaffModel.dob = sdf.format(myCalendar.getTime());
            dofText.setText(sdf.format(myCalendar.getTime()));
            datePicked = true;
        }

    };

    /**
     * An empty email passes, because the field is optional. A non-empty one must satisfy
     * TextValidator.validateEmail, or the field shows an error and this returns false.
     */
    private boolean validateEmail() {
        if (!TextUtils.isEmpty(emailAddress.getText().toString()) &&
                !TextValidator.validateEmail(emailAddress.getText().toString())) {
            emailAddress.setError("Please enter a valid Email");
            return false;
        }
        return true;
    }


    /**
     * Returns true when the country label is non-empty and is not "Non Nigerian".
     */
    private boolean validatelgastatefornonnigerian() {

        return !TextUtils.isEmpty(countryText.getText().toString())
                && !countryText.getText().toString().equals("Non Nigerian");
    }

    /**
     * An empty country label fails. A label with nigerianSelected false passes only when lgaId is
     * set, and a "Non Nigerian" label passes without one. For example, a normal country with no
     * LGA picked returns false.
     */
    private boolean validatelgastate() {

        if (!TextUtils.isEmpty(countryText.getText().toString()) && !nigerianSelected)
            return RegistrationTeacherActivity.registrationStaffModel.lgaId != null;
        else return !TextUtils.isEmpty(countryText.getText().toString()) && nigerianSelected;
    }

    /**
     * Copies every non-empty value from the shared model back into its view, so the form shows
     * earlier entries when it is created again. Empty strings and nulls leave the layout's text in
     * place.
     */
    private void setDataIfExists() {
        if (!TextUtils.isEmpty(RegistrationTeacherActivity.registrationStaffModel.firstName))
            firstName.setText(RegistrationTeacherActivity.registrationStaffModel.firstName);
        if (!TextUtils.isEmpty(RegistrationTeacherActivity.registrationStaffModel.middleName))
            midleName.setText(RegistrationTeacherActivity.registrationStaffModel.middleName);
        if (!TextUtils.isEmpty(RegistrationTeacherActivity.registrationStaffModel.lastName))
            lastName.setText(RegistrationTeacherActivity.registrationStaffModel.lastName);
        if (!TextUtils.isEmpty(RegistrationTeacherActivity.registrationStaffModel.gender))
            genderText.setText(RegistrationTeacherActivity.registrationStaffModel.gender);
        if (!TextUtils.isEmpty(RegistrationTeacherActivity.registrationStaffModel.maritalStatus))
            maritalStatusText.setText(RegistrationTeacherActivity.registrationStaffModel.maritalStatus);
        if (!TextUtils.isEmpty(RegistrationTeacherActivity.registrationStaffModel.nin))
            ninText.setText(RegistrationTeacherActivity.registrationStaffModel.nin);
        // A restored date counts as picked, so the user does not have to reopen the dialog to pass
        // validation.
        if (!TextUtils.isEmpty(RegistrationTeacherActivity.registrationStaffModel.dob)) {
            dofText.setText(RegistrationTeacherActivity.registrationStaffModel.dob);
            datePicked = true;
        }
        if (!TextUtils.isEmpty(RegistrationTeacherActivity.registrationStaffModel.email))
            emailAddress.setText(RegistrationTeacherActivity.registrationStaffModel.email);
        if (!TextUtils.isEmpty(RegistrationTeacherActivity.registrationStaffModel.address))
            homeAddress.setText(RegistrationTeacherActivity.registrationStaffModel.address);
        if (!TextUtils.isEmpty(RegistrationTeacherActivity.registrationStaffModel.phoneNo))
            phoneAddress.setText(RegistrationTeacherActivity.registrationStaffModel.phoneNo);

        // Restores the label, sets visibility and nigerianSelected from it, then reloads the
        // states so the state popup can open. getState runs here for "Non Nigerian" too.
        if (RegistrationTeacherActivity.registrationStaffModel.selectedCountry != null) {
            countryText.setText(RegistrationTeacherActivity.registrationStaffModel.selectedCountry.countryName);
            showHideState();
            getState(RegistrationTeacherActivity.registrationStaffModel.selectedCountry.id);
        }

        // Restoring pickedState lets the LGA popup list that state's LGAs without reopening the
        // state list.
        if (RegistrationTeacherActivity.registrationStaffModel.selectedState != null) {
            pickedState = RegistrationTeacherActivity.registrationStaffModel.selectedState;
            stateText.setText(RegistrationTeacherActivity.registrationStaffModel.selectedState.stateName);
        }

        // Only the label is restored. lgaId stays in the model as it was and is what
        // validatelgastate checks.
        if (RegistrationTeacherActivity.registrationStaffModel.selectedLga != null)
            lgaText.setText(RegistrationTeacherActivity.registrationStaffModel.selectedLga.lgaName);
        if (!TextUtils.isEmpty(RegistrationTeacherActivity.registrationStaffModel.religion))
            religionText.setText(RegistrationTeacherActivity.registrationStaffModel.religion);

    }
}
