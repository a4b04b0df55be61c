/*
 * Collects a student's personal details as one step of registration, writing them into the shared
 * registrationStudentModel held by RegistrationStudentActivity and then moving on to
 * SchoolProfileRegFragment. onCreate starts two network calls: one loads the country list into
 * list, the other sets the shared active flag that decides whether an email is required. Country,
 * state, LGA, gender and religion are chosen from popup lists. Picking a country clears state and
 * LGA and, unless its label is "Non Nigerian", fetches that country's states; picking a state
 * supplies the LGA list. Typed fields are copied into the model only when Next passes every check,
 * while picker choices are stored as soon as they are made, and setDataIfExists refills the form
 * from the model whenever the view is rebuilt.
 */
package com.cyvaren.app.auth.student;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.cyvaren.app.ShowDialog;
import com.cyvaren.app.adapter.RecyclerItemClickListener;
import com.cyvaren.app.parent.tools.Tools;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.model.StateData;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.RegisterData;
import com.cyvaren.app.server.model.response.student.GetRegistrationFee;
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

import static com.cyvaren.app.auth.student.RegistrationStudentActivity.active;
import static com.cyvaren.app.auth.student.RegistrationStudentActivity.registrationStudentModel;

/**
 * Runs inside RegistrationStudentActivity, since the Next handler casts getActivity() to it. The
 * statically imported active and registrationStudentModel belong to that activity and outlive this
 * fragment, so values entered here survive leaving and re-entering the step.
 */
public class BioDataFragment extends Fragment {


    /**
     * Typed fields; their text reaches the model only on a successful Next tap.
     */
    private EditText firstName, midleName, lastName, emailAddress, phoneAddress, homeAddress;
    /**
     * Tap targets that open the pickers; stateContainer and lgaContainer are hidden whenever the
     * country label is "Non Nigerian".
     */
    private RelativeLayout maritalstatusContainer, ninContainer, dofCont, genderContainer,
            stateContainer, countryContainer, lgaContainer, religionContainer;
    private TextView nextBtn, dofText, genderText, ninText, countryText, stateText, lgaText, religionText;
    private TextView backBtn;
    /**
     * Seeds the date picker. Before any pick it holds the time of onCreate, and onDateSet replaces
     * it with the chosen date.
     */
    private Calendar myCalendar;
    /**
     * True once a date of birth exists, either from onDateSet or from a dob restored by
     * setDataIfExists; Next will not proceed without it.
     */
    private boolean datePicked = false;
    /**
     * Set true only when the country label equals "Non Nigerian"; validatelgastate then drops the
     * LGA requirement.
     */
    private boolean nigerianSelected = false;
    /**
     * Lookup data from registrationData, null until that call succeeds; showCountry refetches
     * instead of opening while it is null.
     */
    private RegisterData list;
    /**
     * States for the last country passed to getState; this is the list the state picker shows.
     */
    private List<StateData> stateData;
    /**
     * The state whose lga list the LGA picker shows. It is set by a state pick or restored from
     * selectedState, and cleared when a new country other than "Non Nigerian" is chosen.
     */
    private StateData pickedState;

    /**
     * Both requests start here, before the view exists. Each shows the progress dialog and hides
     * it in its own callback, and their results arrive later in list and active.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myCalendar = Calendar.getInstance();
        registrationData();
        getRegistrationFee();
    }

    /**
     * Asks the server for the registration status of registrationStudentModel.userName, passing
     * the literal "status", and sets the shared active flag from the reply.
     */
    public void getRegistrationFee() {
        new ShowDialog(getActivity()).show(true);
        ApiInterface apiService =
                APIClient.getClient().create(ApiInterface.class);
        Call<GetRegistrationFee> call = apiService.getRegistrationFee(Constants.getHeaders(),
                registrationStudentModel.userName, "status");
        call.enqueue(new Callback<GetRegistrationFee>() {
            @Override
            public void onResponse(Call<GetRegistrationFee> call, Response<GetRegistrationFee> response) {
                // Hides the progress dialog shown at the start of this call before the reply is
                // read.
                new ShowDialog(getActivity()).hide(true);
                // An unsuccessful HTTP response has no body and leaves active false.
                if (response.body() != null && response.body().getStatusCode() != 1) {
                    // Only the exact string "active" sets the flag; a null status or any other
                    // value clears it.
                    if (response.body().getData().getStatus() != null && response.body().getData().getStatus().equals("active")) {
                        active = true;
                    } else {
                        active = false;
                    }
                } else {
                    active = false;
                }
            }

            @Override
            public void onFailure(Call<GetRegistrationFee> call, Throwable t) {
                // A network failure only shows the error text and leaves active at whatever value
                // it already had.
                new ShowDialog(getActivity()).hide(true);
                Toast.makeText(getActivity(), t.getMessage() + "", Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * Loads the registration lookup data, including the country list, into list. showCountry also
     * calls it again while list is still null.
     */
    public void registrationData() {
        new ShowDialog(getActivity()).show(true);
        ApiInterface apiService =
                APIClient.getClient().create(ApiInterface.class);
        Call<BaseResponse<RegisterData>> call = apiService.registrationData(Constants.getHeaders());
        call.enqueue(new Callback<BaseResponse<RegisterData>>() {
            @Override
            public void onResponse(Call<BaseResponse<RegisterData>> call, Response<BaseResponse<RegisterData>> response) {
                new ShowDialog(getActivity()).hide(true);
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        // isOk decides success at the application level even when HTTP succeeded.
                        // On failure the server's message is shown, and if the body carries the
                        // logout flag the user is signed out first.
                        if (response.body().isOk()) {
                            list = response.body().getData();
                        } else {

                            if (response.body().isLogout()) {
                                Tools.logout(getActivity());
                            }

                            Toast.makeText(getActivity(), response.body().getMessage(), Toast.LENGTH_SHORT).show();
                        }

                    }
                } else {
                    // For non-2xx replies the error body is parsed with Gson as a BaseResponse
                    // only to pull out its message for a toast.
                    try {
                        BaseResponse errorData = (new Gson().fromJson(response.errorBody().charStream(), BaseResponse.class));
                        // Gson returns null for an empty body, so this check guards that case.
                        if (errorData != null) {
                            Toast.makeText(getActivity(), errorData.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JsonParseException e) {
                        // An unreadable error body leaves nothing to show.
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<RegisterData>> call, Throwable t) {
                new ShowDialog(getActivity()).hide(true);
                // Appending an empty string turns a null exception message into the text "null"
                // instead of passing null to makeText.
                Toast.makeText(getActivity(), t.getMessage() + "", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager adds the view to container
        // itself.
        View v = inflater.inflate(R.layout.bio_data_reg_fragment, container, false);

        firstName = v.findViewById(R.id.first_name);
        midleName = v.findViewById(R.id.midle_name);
        lastName = v.findViewById(R.id.last_name);
        emailAddress = v.findViewById(R.id.email_address);
        homeAddress = v.findViewById(R.id.home_address);
        phoneAddress = v.findViewById(R.id.phone_address);
        maritalstatusContainer = v.findViewById(R.id.maritalstatus_container);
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

        // Marital status is not asked in this step, so its row is hidden every time the view is
        // built.
        maritalstatusContainer.setVisibility(View.GONE);
        // Must run after the views above are found, because it writes into them and showHideState
        // toggles stateContainer and lgaContainer.
        setDataIfExists();
        nextBtn = v.findViewById(R.id.next_btn);
        backBtn = v.findViewById(R.id.back_buttn);

        // Back defers to the activity's own back handling.
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // && is evaluated left to right and stops at the first false, so the name and
                // email validators, which set error markers on their fields, run only after the
                // location, date, first name, last name, address and religion checks pass. Middle
                // name, phone and NIN may stay blank.
                if (validatelgastate() && datePicked && firstName.getText().toString().length() > 0
                        && lastName.getText().toString().length() > 0 && homeAddress.getText().toString().length() > 0
                        && !TextUtils.isEmpty(registrationStudentModel.religion) && validateFirstName() && validateLastName()
                        && validateMiddlename()
                        && validateEmail()) {
                    // Checked apart from the rest so that a bad phone number gets its own message.
                    // A blank number passes; otherwise only 10 or 11 characters do.
                    if (validatePhonenumber()) {
                        // Picker choices were already stored when they were made, so only the
                        // typed fields are copied here, just before moving on.
                        registrationStudentModel.firstName = firstName.getText().toString();
                        registrationStudentModel.middleName = midleName.getText() != null ? midleName.getText().toString() : "";
                        registrationStudentModel.lastName = lastName.getText().toString();
                        registrationStudentModel.email = emailAddress.getText() != null ? emailAddress.getText().toString() : "";
                        registrationStudentModel.phoneNo = phoneAddress.getText().toString();
                        registrationStudentModel.address = homeAddress.getText().toString();
                        registrationStudentModel.nin = ninText.getText() != null ? ninText.getText().toString() : "";
                        ((RegistrationStudentActivity) getActivity()).getFragment(new SchoolProfileRegFragment());
                    } else {
                        Toast.makeText(getActivity().getApplicationContext(), "Enter correct phone number!", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(getActivity().getApplicationContext(), "Fill all necessary!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        dofCont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is set in onDateSet, only when a date is chosen. Dismissing the
                // dialog without picking does not pass the date check.
                Calendar cal = Calendar.getInstance();
                cal.add(Calendar.DATE, -1); //minus number would decrement the days

                // Opens on myCalendar, so opening the picker again starts at the date chosen
                // before.
                DatePickerDialog dialog = new DatePickerDialog(getActivity(), date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH));

                // The latest selectable day is yesterday: if today is day 10 of a month, day 9 is
                // the last one offered.
                dialog.getDatePicker().setMaxDate(cal.getTimeInMillis());

                dialog.show();
            }
        });
        // Each picker row opens its own popup. The popups share the custom_popup layout and a
        // RecyclerView, and a click stores the item at the clicked position.
        genderContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGender();
            }
        });
        religionContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReligion();
            }
        });
        countryContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCountry();
            }
        });
        stateContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showState();
            }
        });
        lgaContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // LGAs come from pickedState, so a state must be chosen first; the state picker
                // sets stateId together with pickedState.
                if (registrationStudentModel.stateId != null) {
                    // Hides the soft keyboard of whichever view has focus before the list opens;
                    // when nothing has focus this is skipped.
                    View view = getActivity().getCurrentFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    LayoutInflater layoutInflater
                            = (LayoutInflater) getActivity()
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // Inflated with a null parent because the PopupWindow supplies the container.
                    View popupView = layoutInflater.inflate(R.layout.custom_popup, null);
                    final PopupWindow pw = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                    pw.setFocusable(true);
                    RecyclerView recyclerView = (RecyclerView) popupView.findViewById(R.id.recycler_view);
                    RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                    recyclerView.setLayoutManager(mLayoutManager);
                    recyclerView.setHasFixedSize(true);
                    // The adapter wraps the chosen state's lga list, and clicks index into
                    // mAdapter.getData() by the clicked position.
                    final LgaCustomAdapter mAdapter = new LgaCustomAdapter(getActivity(), pickedState.lga);
                    recyclerView.setAdapter(mAdapter);
                    recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            // Stores both the id and the whole LGA object, since setDataIfExists
                            // uses selectedLga to restore the label.
                            registrationStudentModel.lgaId = mAdapter.getData().get(position).id;
                            registrationStudentModel.selectedLga = mAdapter.getData().get(position);
                            lgaText.setText(mAdapter.getData().get(position).lgaName);
                            pw.dismiss();
                        }

                        @Override
                        public void onLongItemClick(View view, int position) {

                        }
                    }));

                    // Shown below the LGA row. The true passed to the constructor makes the window
                    // focusable, so it takes input focus while open.
                    pw.showAsDropDown(lgaContainer);

                } else {
                    Toast.makeText(getActivity().getApplicationContext(), "Pick State", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Reads active as it is when the view is built. validateEmail reads it again on every Next
        // tap, so a later reply from getRegistrationFee changes the check but not this hint.
        if (active) {
            emailAddress.setHint("Email Address");
        } else {
            emailAddress.setHint("Email Address(Optional)");
        }
        return v;
    }

    /**
     * Opens the state list for the chosen country. It needs countryId, which showCountry sets, and
     * lists whatever getState last stored in stateData.
     */
    private void showState() {
        if (registrationStudentModel.countryId != null) {
            View view = getActivity().getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            LayoutInflater layoutInflater
                    = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popupView = layoutInflater.inflate(R.layout.custom_popup, null);
            final PopupWindow pw = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            pw.setFocusable(true);
            RecyclerView recyclerView = (RecyclerView) popupView.findViewById(R.id.recycler_view);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setHasFixedSize(true);
            final StateCustomAdapter mAdapter = new StateCustomAdapter(getActivity(), stateData);
            recyclerView.setAdapter(mAdapter);
            recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // pickedState is the object the LGA picker reads; stateId and selectedState
                    // mirror it in the shared model.
                    pickedState = mAdapter.getData().get(position);
                    registrationStudentModel.stateId = mAdapter.getData().get(position).id;
                    registrationStudentModel.selectedState = mAdapter.getData().get(position);
                    stateText.setText(mAdapter.getData().get(position).stateName);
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
     * With no country data yet, it starts registrationData again and returns without a popup, so
     * the user must tap again after the data arrives.
     */
    private void showCountry() {
        if (list == null) {
            registrationData();
            return;
        }
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        LayoutInflater layoutInflater
                = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.custom_popup, null);
        final PopupWindow pw = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        pw.setFocusable(true);
        RecyclerView recyclerView = (RecyclerView) popupView.findViewById(R.id.recycler_view);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);
        // Held in a final local so the click handler indexes the same list the adapter shows.
        final List<RegisterData.Country> countries = list.countries;
        final CountryCustomAdapter mAdapter = new CountryCustomAdapter(getActivity(), countries);
        recyclerView.setAdapter(mAdapter);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                registrationStudentModel.countryId = countries.get(position).id;
                registrationStudentModel.selectedCountry = countries.get(position);
                countryText.setText(countries.get(position).countryName);
                // The decision goes by the displayed label, so it depends on the country name
                // matching "Non Nigerian" exactly.
                if (countryText.getText().toString().equals("Non Nigerian")) {
                    nigerianSelected = true;
                    stateContainer.setVisibility(View.GONE);
                    lgaContainer.setVisibility(View.GONE);
                    // Clears the state and LGA ids so that an earlier choice does not carry over
                    // to this country.
                    registrationStudentModel.stateId = null;
                    registrationStudentModel.lgaId = null;
                } else {
                    stateContainer.setVisibility(View.VISIBLE);
                    lgaContainer.setVisibility(View.VISIBLE);
                    // Resets both labels and every stored state and LGA value, then fetches states
                    // for the new country. stateData is not cleared, so until that reply arrives
                    // it still holds the previous list.
                    stateText.setText("State");
                    lgaText.setText("LGA");
                    registrationStudentModel.stateId = null;
                    registrationStudentModel.lgaId = null;
                    registrationStudentModel.selectedState = null;
                    registrationStudentModel.selectedLga = null;
                    pickedState = null;
                    nigerianSelected = false;
                    getState(countries.get(position).id);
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
     * This fetches the states for the given country id into stateData. A response without a body
     * is ignored, and on isOk false a logout flag signs the user out before the message
     * is shown.
     */
    public void getState(Integer id) {
        new ShowDialog(getActivity()).show(true);
        ApiInterface apiService =
                APIClient.getClient().create(ApiInterface.class);
        Call<BaseResponse<List<StateData>>> call = apiService.getState(Constants.getHeaders(), id);
        call.enqueue(new Callback<BaseResponse<List<StateData>>>() {
            @Override
            public void onResponse(Call<BaseResponse<List<StateData>>> call, Response<BaseResponse<List<StateData>>> response) {
                new ShowDialog(getActivity()).hide(true);
                if (response.body() == null) {
                    return;
                }
                if (response.body().isOk()) {
                    // Replaces stateData as a whole; the state picker reads it the next time it
                    // opens.
                    stateData = response.body().getData();
                } else {

                    if (response.body().isLogout()) {
                        Tools.logout(getActivity());
                    }

                    Toast.makeText(getActivity(), response.body().getMessage(), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Call<BaseResponse<List<StateData>>> call, Throwable t) {
                new ShowDialog(getActivity()).hide(true);
                Toast.makeText(getActivity(), t.getMessage() + "", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shows a fixed three-item list. The pick is stored as the plain string, and Next requires
     * this religion to be non-empty.
     */
    private void showReligion() {
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        LayoutInflater layoutInflater
                = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.custom_popup, null);
        final PopupWindow pw = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        pw.setFocusable(true);
        RecyclerView recyclerView = (RecyclerView) popupView.findViewById(R.id.recycler_view);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);
        final List<String> religions = Arrays.asList("Christianity", "Islam", "Other");
        StringCustomAdapter mAdapter = new StringCustomAdapter(getActivity(), religions);
        recyclerView.setAdapter(mAdapter);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                registrationStudentModel.religion = religions.get(position);
                religionText.setText(religions.get(position));
                pw.dismiss();
            }

            @Override
            public void onLongItemClick(View view, int position) {

            }
        }));

        pw.showAsDropDown(religionContainer);
    }

    /**
     * Follows the same popup pattern as showReligion with two fixed values. The choice is written
     * to registrationStudentModel.gender in lower case, exactly as listed.
     */
    private void showGender() {
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        LayoutInflater layoutInflater
                = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.custom_popup, null);
        final PopupWindow pw = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        pw.setFocusable(true);
        RecyclerView recyclerView = (RecyclerView) popupView.findViewById(R.id.recycler_view);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);
        final List<String> genders = Arrays.asList("male", "female");
        StringCustomAdapter mAdapter = new StringCustomAdapter(getActivity(), genders);
        recyclerView.setAdapter(mAdapter);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                registrationStudentModel.gender = genders.get(position);
                genderText.setText(genders.get(position));
                pw.dismiss();
            }

            @Override
            public void onLongItemClick(View view, int position) {

            }
        }));

        pw.showAsDropDown(genderContainer);
    }

    /**
     * The listener passed to each DatePickerDialog; apart from setDataIfExists, it is the only
     * place that sets datePicked.
     */
    DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year,
                              int monthOfYear, int dayOfMonth) {
            // A fresh instance keeps the current time of day, and only its date fields are
            // replaced.
            myCalendar = Calendar.getInstance();
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            // MM/dd/yyyy with Locale.US gives ASCII digits. monthOfYear is zero-based, so 0
            // formats as 01. The same string goes to the model and to the label.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                    "MM/dd/yyyy", Locale.US);
            registrationStudentModel.dob = simpleDateFormat.format(myCalendar.getTime());

            dofText.setText(simpleDateFormat.format(myCalendar.getTime()));
            datePicked = true;
        }

    };

    /**
     * Middle name is optional: blank passes, and any other text must satisfy
     * TextValidator.validateName or the field gets an error marker.
     */
    private boolean validateMiddlename() {
        if (!TextUtils.isEmpty(midleName.getText().toString())) {
            if (!TextValidator.validateName(midleName.getText().toString())) {
                midleName.setError("Please enter a valid name");
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * Blank passes; otherwise only the length counts, so 10 or 11 characters pass and a
     * nine-character entry such as 123456789 fails. No error marker is set here, because the
     * caller shows a toast instead.
     */
    private boolean validatePhonenumber() {
        if (TextUtils.isEmpty(phoneAddress.getText().toString())) {
            return true;
        } else {
            return phoneAddress.getText().toString().length() == 11 || phoneAddress.getText().toString().length() == 10;
        }
    }

    /**
     * Fails with an error marker when TextValidator.validateName rejects the text; the caller has
     * already required the field to be non-empty.
     */
    private boolean validateFirstName() {
        if (!TextValidator.validateName(firstName.getText().toString())) {
            firstName.setError("Please enter a valid name");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Same rule as validateFirstName, applied to the last name field.
     */
    private boolean validateLastName() {
        if (!TextValidator.validateName(lastName.getText().toString())) {
            lastName.setError("Please enter a valid name");
            return false;
        } else {
            return true;
        }
    }

    /**
     * When active is true, an empty email is rejected with its own message before the format
     * check. When it is false, the text goes straight to TextValidator.validateEmail, so whether
     * an empty field passes depends on that method.
     */
    private boolean validateEmail() {
        if (active) {
            if (emailAddress.getText().toString().length() == 0) {
                emailAddress.setError("Please enter an Email");
                return false;
            } else if (!TextValidator.validateEmail(emailAddress.getText().toString())) {
                emailAddress.setError("Please enter a valid Email");
                return false;
            } else {
                return true;
            }
        } else {
            if (!TextValidator.validateEmail(emailAddress.getText().toString())) {
                emailAddress.setError("Please enter a valid Email");
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Three cases, decided by the country label and nigerianSelected: a non-empty label with
     * nigerianSelected false needs an LGA id, a non-empty label with it true passes without one,
     * and an empty label fails.
     */
    private boolean validatelgastate() {
        if (!TextUtils.isEmpty(countryText.getText().toString()) && !nigerianSelected) {
            return registrationStudentModel.lgaId != null;
        } else if (!TextUtils.isEmpty(countryText.getText().toString()) && nigerianSelected) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Refills the form from registrationStudentModel so that returning to this step shows earlier
     * entries. Each field is set only when its stored value is non-empty or non-null.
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
            genderText.setText(registrationStudentModel.gender);
        }
        if (!TextUtils.isEmpty(registrationStudentModel.nin)) {
            ninText.setText(registrationStudentModel.nin);
        }
        if (!TextUtils.isEmpty(registrationStudentModel.dob)) {
            dofText.setText(registrationStudentModel.dob);
            // A restored dob counts as picked, so Next does not demand a new date. myCalendar is
            // not updated, so the picker still opens on the day onCreate ran.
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
            // Must run after the label is set, because showHideState reads countryText.
            showHideState();
            // Refetches the country's states so the state picker has data after a restore.
            getState(registrationStudentModel.selectedCountry.id);
        }
        if (registrationStudentModel.selectedState != null) {
            // Restoring pickedState lets the LGA picker open without choosing the state again.
            pickedState = registrationStudentModel.selectedState;
            stateText.setText(registrationStudentModel.selectedState.stateName);
        }
        if ( registrationStudentModel.selectedLga != null) {
            lgaText.setText( registrationStudentModel.selectedLga.lgaName);
        }
        if (!TextUtils.isEmpty(registrationStudentModel.religion)) {
            religionText.setText(registrationStudentModel.religion);
        }
    }

    /**
     * Applies the same visibility rule as the country picker, but clears no stored state or LGA
     * values.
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
}
