/*
 * Edits a student's bio data in a form and copies it into the static
 * StudentProfileEditActivity.editProfileParentModel, which onCreate replaces with a fresh
 * instance. The host must call setNextbiodatalistener before the view is created, because
 * onCreateView runs UpdateUi. UpdateUi fills the form from bioData and then, through
 * setDataifExists and saveParentData, copies the form and the parents list into the model. Network
 * calls load the country list (registrationData) and the states of the stored country (getState),
 * and preselect the stored country, state and LGA by case-insensitive name. Dropdown popups let
 * the user change choices, and the Next button validates the form before it calls the listener.
 */
package com.cyvaren.app.parent.menu.items.student.profile;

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
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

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
import com.cyvaren.app.server.model.response.GetEditProfilepageResponse;
import com.cyvaren.app.server.model.response.GetProfileResponse;
import com.cyvaren.app.server.model.response.LoginResponse;
import com.cyvaren.app.server.model.response.RegisterData;
import com.cyvaren.app.tools.TextValidator;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds the view references, the lists loaded from the server and the selection flags that the
 * popup handlers, network callbacks and Next button share.
 */
public class EditBioDataFragment extends Fragment {
    /**
     * View references bound in onCreateView; they stay null until the view is created.
     */
    private TextView ninText;
    private TextView lastName;
    private TextView mdName;
    private TextView ftName;
    private TextView etPhoneNumber;
    private TextView etCountry;
    private TextView etdob;
    private TextView etgender;
    private TextView etreligion;
    private TextView etState;
    private TextView etlga;

    /**
     * Receives the Next callback; while it is null, tapping Next does nothing.
     */
    private EditBiodataClickedListener listener;

    private TextView bg_edit;
    private EditText etEmail;
    private EditText etHomeaddress;
    /**
     * Country list stored by the registrationData response; showcountry reads its countries, so
     * the country popup depends on that response having arrived.
     */
    private RegisterData list;
    private TextView nextButton;
    /**
     * States of the current country, replaced by each successful getState or getState2 response
     * and listed by showstate.
     */
    private List<StateData> stateData;

    /**
     * State whose LGA list showlga offers; set by the name match in getState or by a tap in
     * showstate.
     */
    private StateData pickedState;
    /**
     * Required by the Next button; becomes true when a date is picked, or when setDataifExists
     * finds a stored date of birth.
     */
    private boolean datePicked = false;
    /**
     * True when the country text is "Non Nigerian" (set in UpdateUi and showcountry);
     * validatestateLga then accepts the form without an LGA id.
     */
    private boolean nigerianSelected = false;

    /**
     * Packs the given bio data into the argument bundle under the key "item"; the form itself is
     * filled from the bioData passed to setNextbiodatalistener.
     */
    public static Fragment newInstance(GetProfileResponse.BioData bioData) {
        Fragment f = new EditBioDataFragment();
        Bundle args = new Bundle();
        args.putSerializable("item", bioData);
        f.setArguments(args);
        return f;
    }

    /**
     * Date the picker opens on: the current date at first, then the last date chosen, since
     * onDateSet replaces this calendar.
     */
    private Calendar myCalendar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myCalendar = Calendar.getInstance();
        // user must be set before registrationData runs, because its callback compares each
        // country name with user.getCountry().
        user = new SharedPreferenceManager(getActivity()).getUserInfo().getData();
        // A fresh shared model per fragment creation means values from an earlier edit do not
        // carry over; every later write in this class goes to this instance.
        StudentProfileEditActivity.editProfileParentModel = new EditProfileParentModel();
        registrationData();
    }

    LoginResponse user;

    /**
     * Loads registration data and stores it in list, then selects in the shared model the first
     * country whose name equals the logged-in user's country, ignoring case. If no name matches,
     * selectedCountry and countryId keep whatever was set before, such as the countryId copied by
     * setDataifExists.
     */
    public void registrationData() {
        new ShowDialog(getActivity()).show(true);
        ApiInterface apiInterface = APIClient.getClient().create(ApiInterface.class);
        apiInterface.registrationData(Constants.getHeaders()).enqueue(new Callback<BaseResponse<RegisterData>>() {
            @Override
            public void onResponse(Call<BaseResponse<RegisterData>> call, Response<BaseResponse<RegisterData>> response) {
                // The dialog is hidden before the detached check, so it is cleared on every
                // response; the later steps need a live activity for their toasts.
                new ShowDialog(getActivity()).hide(true);
                if (getActivity() == null) return;
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (response.body().isOk()) {
                            list = response.body().getData();
                            // Stops at the first matching country because of the break, so
                            // duplicate names resolve to the earlier entry.
                            for (RegisterData.Country country : list.countries) {
                                if (country.countryName.equalsIgnoreCase(user.getCountry())) {
                                    StudentProfileEditActivity.editProfileParentModel.selectedCountry = country;
                                    StudentProfileEditActivity.editProfileParentModel.countryId = country.id;
                                    break;
                                }

                            }
                        } else
                            Toast.makeText(getActivity(), response.body().getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // On an HTTP error the error body is parsed as a BaseResponse to show its
                    // message; if parsing throws, the HTTP status message is shown instead.
                    BaseResponse errorResponse = null;
                    try {
                        errorResponse = new Gson().fromJson(response.errorBody().charStream(), BaseResponse.class);
                    } catch (JsonParseException e) {
                        errorResponse = null;
                    }
                    // Operator precedence makes "" + response.message() the whole else branch of
                    // the conditional.
                    Toast.makeText(getActivity(), errorResponse != null ? errorResponse.getMessage() : "" + response.message(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<RegisterData>> call, Throwable t) {
                new ShowDialog(getActivity()).hide(true);
                if (getActivity() == null) return;
                // The empty-string concatenation turns a null throwable message into the text
                // "null" instead of passing null to the toast.
                Toast.makeText(getActivity(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Fetches the states of the given country into stateData and selects the first whose name
     * equals bioData's state of origin, ignoring case. A match sets the model's selectedState and
     * stateId and pickedState, then hands off to showLgaData for the LGA. With no match,
     * pickedState keeps its earlier value (null on first load) and the model keeps the stateId
     * copied from bioData.
     */
    public void getState(Integer id) {
        new ShowDialog(getActivity()).show(true);

        ApiInterface apiInterface = APIClient.getClient().create(ApiInterface.class);
        apiInterface.getState(Constants.getHeaders(), id).enqueue(new Callback<BaseResponse<List<StateData>>>() {
            @Override
            public void onResponse(Call<BaseResponse<List<StateData>>> call, Response<BaseResponse<List<StateData>>> response) {
                new ShowDialog(getActivity()).hide(true);
                if (getActivity() == null) return;
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (response.body().isOk()) {
                            stateData = response.body().getData();
                            // The loop variable has the same name as the field, so inside the loop
                            // stateData means one state, not the list.
                            for (StateData stateData : stateData) {
                                if (stateData.stateName.equalsIgnoreCase(bioData.getStateOfOrigin())) {
                                    StudentProfileEditActivity.editProfileParentModel.selectedState =  stateData;
                                    StudentProfileEditActivity.editProfileParentModel.stateId = stateData.id;
                                    pickedState = stateData;
                                    showLgaData(stateData.id);
                                    break;
                                }
                            }
                        } else {
                            // A not-ok body marked as logout ends the session through Tools.logout
                            // before its message is shown.
                            if (response.body().isLogout()) {
                                Tools.logout(getActivity());
                            }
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
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Delegates to getState, which performs the same load and state preselection.
     */
    private void showstatedata(int id) {
        getState(id);
    }

    /**
     * Walks the LGA list of pickedState, which getState has just set, and stores the first LGA
     * whose name equals bioData.lga, ignoring case. With no match, the model keeps the lgaId
     * copied from bioData.
     */
    private void showLgaData(Integer stateId) {
        for (StateData.Lga lga : pickedState.lga) {
            if (lga.lgaName.equalsIgnoreCase(bioData.lga)) {
                StudentProfileEditActivity.editProfileParentModel.selectedLga =  lga;
                StudentProfileEditActivity.editProfileParentModel.lgaId = lga.id;
                break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Binds every field first; the listeners and UpdateUi below write to these references.
        final View view = inflater.inflate(R.layout.edit_profile_student_biodata, container, false);
        ftName = view.findViewById(R.id.first_name);
        lastName = view.findViewById(R.id.last_name);
        mdName = view.findViewById(R.id.midle_name);
        etgender = view.findViewById(R.id.gender_edit);
        etdob = view.findViewById(R.id.date_of_birth);
        bg_edit = view.findViewById(R.id.bg_edit);
        etEmail = view.findViewById(R.id.email_address);
        etHomeaddress = view.findViewById(R.id.home_address);
        etPhoneNumber = view.findViewById(R.id.phone_address);
        etCountry = view.findViewById(R.id.contry_text);
        etlga = view.findViewById(R.id.lga_edit);
        etreligion = view.findViewById(R.id.religion_edit);
        etState = view.findViewById(R.id.state_edit);
        etEmail = view.findViewById(R.id.email_address);
        nextButton = view.findViewById(R.id.next_btn);
        stateContainer = view.findViewById(R.id.state_container_one);
        lgacontainer = view.findViewById(R.id.lga_container_two);
        ninText = view.findViewById(R.id.tv_nin);
        // The picker's month is zero-based, like Calendar.MONTH, so year 2010, monthOfYear 0 and
        // day 5 format as "01/05/2010". That text is written to both the model and the field.
        final DatePickerDialog.OnDateSetListener date1 = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view1, int year, int monthOfYear,
                                  int dayOfMonth) {
                // A fresh Calendar keeps the current time of day; only the year, month and day are
                // overwritten.
                myCalendar = Calendar.getInstance();
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                String myFormat = "MM/dd/yyyy";
                // Locale.US keeps the formatted digits and separators independent of the device
                // language.
                SimpleDateFormat sdf1 = new SimpleDateFormat(myFormat, Locale.US);
                StudentProfileEditActivity.editProfileParentModel.dob = sdf1.format(myCalendar.getTime());
                etdob.setText(sdf1.format(myCalendar.getTime()));
                datePicked = true;
            }
        };
        etdob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the picker on the date held in myCalendar.
                new DatePickerDialog(getActivity(), date1, myCalendar.get(Calendar.YEAR),
                        myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The conditions run left to right and stop at the first failure, so validateEmail
                // runs only after the state/LGA, date and address checks pass. An invalid email
                // shows its own toast and then the general one.
                if (listener != null) {
                    //validate other fields
                    if (validatestateLga() &&
                            datePicked &&
                            etHomeaddress.getText().toString().length() > 0 &&
                            validateEmail()) {
                        // The phone is checked only after the other checks pass; a bad length
                        // shows just its own toast and returns without calling the listener.
                        if (!validatePhoneNumber()) {
                            return;
                        }
                        // populate student data

                        StudentProfileEditActivity.editProfileParentModel.firstName = ftName.getText().toString();
                        // The middle name and email fall back to an empty string when getText
                        // returns null. Gender, religion, dob and the location ids are not copied
                        // here; they reached the model when picked or through setDataifExists.
                        StudentProfileEditActivity.editProfileParentModel.middleName = (mdName.getText() !=  null ? mdName.getText().toString() : "");
                        StudentProfileEditActivity.editProfileParentModel.lastName = lastName.getText().toString();
                        StudentProfileEditActivity.editProfileParentModel.email = (etEmail.getText() != null ? etEmail.getText().toString() : "");
                        StudentProfileEditActivity.editProfileParentModel.phoneNo = etPhoneNumber.getText().toString();
                        StudentProfileEditActivity.editProfileParentModel.address =  etHomeaddress.getText().toString();


                        // Reached only when every check has passed and the model holds the typed
                        // names, contact details and address.
                        listener.onNextbiodataclicked();

                    } else {
                        Toast.makeText(getActivity().getApplicationContext(), "Fill all necessary!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // Runs after all view lookups, since it writes to every field and reads bioData and
        // parents.
        UpdateUi();

        return view;
    }

    /**
     * Empty country text fails in both branches. With a country and nigerianSelected false, an LGA
     * id must be in the model, either picked in showlga or copied from bioData.lgaId. With
     * nigerianSelected true, the country alone is enough.
     */
    private boolean validatestateLga() {
        if (!TextUtils.isEmpty(etCountry.getText().toString()) && !nigerianSelected) {
            return StudentProfileEditActivity.editProfileParentModel.lgaId != null;
        }
        return (!TextUtils.isEmpty(etCountry.getText().toString()) && nigerianSelected);
    }

    /**
     * Shows a toast and returns false when TextValidator rejects the first name; the last-name
     * check below works the same way.
     */
    private boolean validateFirstName() {
        if (!TextValidator.validateName(ftName.getText().toString())) {
            Toast.makeText(getActivity().getApplicationContext(), "Please enter a valid name", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private boolean validateLastName() {
        if (!TextValidator.validateName(lastName.getText().toString())) {
            Toast.makeText(getActivity().getApplicationContext(), "Please enter a valid name", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * An empty middle name is accepted; only non-empty text goes to TextValidator.
     */
    private boolean validateMiddlename() {
        if (!TextUtils.isEmpty(mdName.getText().toString())) {
            if (!TextValidator.validateName(mdName.getText().toString())) {
                Toast.makeText(getActivity().getApplicationContext(), "Please enter a valid name", Toast.LENGTH_SHORT).show();
                return false;
            }
            return true;
        }
        return true;
    }

    /**
     * Returns false after showing its own toast; the rule itself lives in
     * TextValidator.validateEmail.
     */
    private boolean validateEmail() {
        if (!TextValidator.validateEmail(etEmail.getText().toString())) {
            Toast.makeText(getActivity().getApplicationContext(), "Please enter a valid Email", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Empty text passes. Otherwise only lengths 10 or 11 pass, so "0801234567" (10 characters) is
     * accepted and a 9-character entry shows the toast. Only the length is checked, not the
     * characters.
     */
    private boolean validatePhoneNumber() {
        if (!TextUtils.isEmpty(etPhoneNumber.getText().toString())) {
            if (etPhoneNumber.getText().toString().length() != 11 && etPhoneNumber.getText().toString().length() != 10) {
                Toast.makeText(getActivity().getApplicationContext(), "Enter correct phone number!", Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        return true;
    }

    /**
     * Wrappers of the state and LGA rows, hidden together when the country is "Non Nigerian".
     */
    private LinearLayout stateContainer;
    private LinearLayout lgacontainer;

    /**
     * Shows a dropdown under the gender field listing "male" and "female". A tap writes the chosen
     * string to both the model and the field, then closes the popup.
     */
    private void showGender() {
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
        final View popupView = layoutInflater.inflate(R.layout.custom_popup, null);
        final PopupWindow popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setFocusable(true);
        RecyclerView recyclerView = popupView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        // The list is raw, so the click handler casts each entry to String; every entry here is a
        // string literal.
        final List list1 = Arrays.asList("male",
                "female");
        StringCustomAdapter mAdapter = new StringCustomAdapter(getActivity(), list1);
        recyclerView.setAdapter(mAdapter);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                StudentProfileEditActivity.editProfileParentModel.gender = (String) list1.get(position);
                etgender.setText((String) list1.get(position));
                popupWindow.dismiss();
            }

            @Override
            public void onLongItemClick(View view, int position) {

            }
        }));

        popupWindow.showAsDropDown(etgender);
    }

    /**
     * Same popup pattern as showGender, offering three religion values under the religion field.
     */
    private void showReligion() {
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
        final View popupView = layoutInflater.inflate(R.layout.custom_popup, null);
        final PopupWindow popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setFocusable(true);
        RecyclerView recyclerView = popupView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        final List list1 = Arrays.asList("Christianity", "Islam", "Other");
        StringCustomAdapter mAdapter = new StringCustomAdapter(getActivity(), list1);
        recyclerView.setAdapter(mAdapter);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                StudentProfileEditActivity.editProfileParentModel.religion = (String) list1.get(position);
                etreligion.setText((String) list1.get(position));
                popupWindow.dismiss();
            }

            @Override
            public void onLongItemClick(View view, int position) {

            }
        }));

        popupWindow.showAsDropDown(etreligion);
    }

    /**
     * For "Non Nigerian" the state and LGA rows are hidden; otherwise they are shown and filled
     * with the stored state and LGA names. The LGA text is set again below in both cases, so it
     * always ends up holding bioData.lga.
     */
    private void UpdateUi() {
        LoginResponse data = new SharedPreferenceManager(getActivity()).getUserInfo().getData();
        if ("Non Nigerian".equals(bioData.country)) {
            lgacontainer.setVisibility(View.GONE);
            stateContainer.setVisibility(View.GONE);

            this.nigerianSelected = true;

        } else {
            this.nigerianSelected = false;
            lgacontainer.setVisibility(View.VISIBLE);
            stateContainer.setVisibility(View.VISIBLE);
            etState.setText(bioData.stateOfOrigin);
            etlga.setText(bioData.lga);
        }
        // Copies each stored bio value into its field; setDataifExists then reads these fields
        // back.
        etdob.setText(bioData.getDob());
        etreligion.setText(bioData.getReligion());
        etlga.setText(bioData.lga);
        etCountry.setText(bioData.country);
        ftName.setText(bioData.studentFirstName);
        mdName.setText(bioData.studentMiddleName);
        lastName.setText(bioData.studentLastName);
        etPhoneNumber.setText(bioData.studentPhoneNumber);
        etgender.setText(bioData.studentGender);
        etEmail.setText(bioData.emailaddress);
        etHomeaddress.setText(bioData.address);
        ninText.setText(bioData.nin);
        bg_edit.setText(bioData.blood_group);
        // Must follow the setText calls, because setDataifExists takes its values from the fields
        // just filled.
        setDataifExists();
    }

    /**
     * Seeds the model from the filled fields, copying only non-empty text, so an empty field
     * leaves the model's value as it was. For example, an empty middle name leaves middleName
     * unset here, while the Next button later writes an empty string for it.
     */
    private void setDataifExists() {
        // Runs first, so the parent fields are in the model before any bio field; it reads
        // parents, which must already be set.
        saveParentData();
        if (!TextUtils.isEmpty(ftName.getText().toString())) {
            StudentProfileEditActivity.editProfileParentModel.firstName = ftName.getText().toString();
        }
        if (!TextUtils.isEmpty(lastName.getText().toString())) {
            StudentProfileEditActivity.editProfileParentModel.lastName = lastName.getText().toString();
        }
        if (!TextUtils.isEmpty(mdName.getText().toString())) {
            StudentProfileEditActivity.editProfileParentModel.middleName = mdName.getText().toString();
        }
        if (!TextUtils.isEmpty(etHomeaddress.getText().toString())) {
            StudentProfileEditActivity.editProfileParentModel.address = etHomeaddress.getText().toString();
        }
        if (!TextUtils.isEmpty(etgender.getText().toString())) {
            StudentProfileEditActivity.editProfileParentModel.gender = etgender.getText().toString();
        }
        if (!TextUtils.isEmpty(etPhoneNumber.getText().toString())) {
            StudentProfileEditActivity.editProfileParentModel.phoneNo = etPhoneNumber.getText().toString();
        }
        if (!TextUtils.isEmpty(etreligion.getText().toString())) {
            StudentProfileEditActivity.editProfileParentModel.religion = etreligion.getText().toString();
        }
        if (!TextUtils.isEmpty(bg_edit.getText().toString())) {
            StudentProfileEditActivity.editProfileParentModel.blood_group = bg_edit.getText().toString();
        }
        if (!TextUtils.isEmpty(ninText.getText().toString())) {
            StudentProfileEditActivity.editProfileParentModel.nin = ninText.getText().toString();
        }
        // A stored date of birth counts as picked, so the user can press Next without reopening
        // the date picker.
        if (!TextUtils.isEmpty(etdob.getText().toString())) {
            StudentProfileEditActivity.editProfileParentModel.dob = etdob.getText().toString();
            datePicked = true;
        }
        if (!TextUtils.isEmpty(etEmail.getText().toString())) {
            StudentProfileEditActivity.editProfileParentModel.email = etEmail.getText().toString();
        }
        // A stored country id starts getState at once, so the state and LGA can be matched by name
        // when the response arrives. The id is copied first, so showstate is allowed before then.
        if (bioData.countryId != null) {
            StudentProfileEditActivity.editProfileParentModel.countryId = bioData.countryId;
            getState(StudentProfileEditActivity.editProfileParentModel.countryId);
        }
        // Stored state and LGA ids are copied directly, so validatestateLga can pass even when the
        // name match in getState finds nothing.
        if (bioData.stateId != null) {
            StudentProfileEditActivity.editProfileParentModel.stateId = bioData.stateId;
        }
        if (bioData.lgaId != null) {
            StudentProfileEditActivity.editProfileParentModel.lgaId = bioData.lgaId;
        }


    }

    /**
     * Supplied by setNextbiodatalistener; saveParentData reads its size during onCreateView.
     */
    ArrayList<GetEditProfilepageResponse.Parents> parents;
    List<String> parentsList;

    /**
     * Maps the parents list onto the mother, father and guardian fields of the model and sets
     * stayWith. Two entries give stayWith "both": if the first relation is "mother", the first
     * entry is the mother and the second the father; otherwise the second is stored as mother and
     * the first as father. A single entry is filed by its relation. Zero entries, or more than
     * two, leave the model unchanged.
     */
    private void saveParentData() {
        if (parents.size() == 2) {
            StudentProfileEditActivity.editProfileParentModel.stayWith = "both";
            GetEditProfilepageResponse.Parents parent1 = parents.get(0);
            GetEditProfilepageResponse.Parents parent2 = parents.get(1);
            // For relations ["father", "mother"] this test fails, so the else branch stores the
            // second entry as mother and the first as father.
            if(parent1.getRelation().equals("mother")){
                StudentProfileEditActivity.editProfileParentModel.motherFirstName = parent1.parentfirstname;
                StudentProfileEditActivity.editProfileParentModel.motherMiddleName = parent1.parentmiddlename;
                StudentProfileEditActivity.editProfileParentModel.motherLastName = parent1.parentlastname;
                StudentProfileEditActivity.editProfileParentModel.motherAddress = parent1.address;
                StudentProfileEditActivity.editProfileParentModel.motherPhoneNo = parent1.phone;
                StudentProfileEditActivity.editProfileParentModel.motherEmail = parent1.email;
                //father
                StudentProfileEditActivity.editProfileParentModel.fatherFirstName = parent2.parentfirstname;
                StudentProfileEditActivity.editProfileParentModel.fatherMiddleName = parent2.parentmiddlename;
                StudentProfileEditActivity.editProfileParentModel.fatherLastName = parent2.parentlastname;
                StudentProfileEditActivity.editProfileParentModel.fatherAddress = parent2.address;
                StudentProfileEditActivity.editProfileParentModel.fatherPhoneNo = parent2.phone;
                StudentProfileEditActivity.editProfileParentModel.fatherEmail = parent2.email;
            } else {
                //mother
                StudentProfileEditActivity.editProfileParentModel.motherFirstName = parent2.parentfirstname;
                StudentProfileEditActivity.editProfileParentModel.motherMiddleName = parent2.parentmiddlename;
                StudentProfileEditActivity.editProfileParentModel.motherLastName = parent2.parentlastname;
                StudentProfileEditActivity.editProfileParentModel.motherAddress = parent2.address;
                StudentProfileEditActivity.editProfileParentModel.motherPhoneNo = parent2.phone;
                StudentProfileEditActivity.editProfileParentModel.motherEmail = parent2.email;
                //father
                StudentProfileEditActivity.editProfileParentModel.fatherFirstName = parent1.parentfirstname;
                StudentProfileEditActivity.editProfileParentModel.fatherMiddleName = parent1.parentmiddlename;
                StudentProfileEditActivity.editProfileParentModel.fatherLastName = parent1.parentlastname;
                StudentProfileEditActivity.editProfileParentModel.fatherAddress = parent1.address;
                StudentProfileEditActivity.editProfileParentModel.fatherPhoneNo = parent1.phone;
                StudentProfileEditActivity.editProfileParentModel.fatherEmail = parent1.email;
            }
        } else if (parents.size() == 1) {
            GetEditProfilepageResponse.Parents parent1 = parents.get(0);
            // Relation matching is exact and case-sensitive, so a single entry with any value
            // other than "mother" or "guardian", for example "Mother", lands in the father branch.
            if (parent1.getRelation().equals("mother")) {
                StudentProfileEditActivity.editProfileParentModel.stayWith = "mother";
                StudentProfileEditActivity.editProfileParentModel.motherFirstName = parent1.parentfirstname;
                StudentProfileEditActivity.editProfileParentModel.motherMiddleName = parent1.parentmiddlename;
                StudentProfileEditActivity.editProfileParentModel.motherLastName = parent1.parentlastname;
                StudentProfileEditActivity.editProfileParentModel.motherAddress = parent1.address;
                StudentProfileEditActivity.editProfileParentModel.motherPhoneNo = parent1.phone;
                StudentProfileEditActivity.editProfileParentModel.motherEmail = parent1.email;
            } else if (parent1.getRelation().equals("guardian")) {
                StudentProfileEditActivity.editProfileParentModel.stayWith = "guardian";
                StudentProfileEditActivity.editProfileParentModel.guardianFirstName = parent1.parentfirstname;
                StudentProfileEditActivity.editProfileParentModel.guardianMiddleName = parent1.parentmiddlename;
                StudentProfileEditActivity.editProfileParentModel.guardianLastName = parent1.parentlastname;
                StudentProfileEditActivity.editProfileParentModel.guardianAddress = parent1.address;
                StudentProfileEditActivity.editProfileParentModel.guardianPhoneNo = parent1.phone;
                StudentProfileEditActivity.editProfileParentModel.guardianEmail = parent1.email;
            } else {
                // assume father
                StudentProfileEditActivity.editProfileParentModel.stayWith = "father";
                StudentProfileEditActivity.editProfileParentModel.fatherFirstName = parent1.parentfirstname;
                StudentProfileEditActivity.editProfileParentModel.fatherMiddleName = parent1.parentmiddlename;
                StudentProfileEditActivity.editProfileParentModel.fatherLastName = parent1.parentlastname;
                StudentProfileEditActivity.editProfileParentModel.fatherAddress = parent1.address;
                StudentProfileEditActivity.editProfileParentModel.fatherPhoneNo = parent1.phone;
                StudentProfileEditActivity.editProfileParentModel.fatherEmail = parent1.email;
            }

        }
    }

    /**
     * Lists list.countries in a dropdown under the country field. A pick writes the country's id
     * and object to the model and shows its name. "Non Nigerian" hides the state and LGA rows and
     * sets nigerianSelected; any other country shows the rows and loads its states through
     * getState2.
     */
    private void showcountry() {
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
        final View popupView = layoutInflater.inflate(R.layout.custom_popup, null);
        final PopupWindow popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setFocusable(true);
        RecyclerView recyclerView = popupView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        final List<RegisterData.Country> list1 = list.countries;
        CountryCustomAdapter mAdapter = new CountryCustomAdapter(getActivity(), list1);
        recyclerView.setAdapter(mAdapter);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                StudentProfileEditActivity.editProfileParentModel.countryId = list1.get(position).id;
                StudentProfileEditActivity.editProfileParentModel.selectedCountry = list1.get(position);
                etCountry.setText(list1.get(position).countryName);
                // Compares the text just set, which is the picked country's name.
                if (etCountry.getText().toString().equals("Non Nigerian")) {
                    stateContainer.setVisibility(View.GONE);
                    lgacontainer.setVisibility(View.GONE);

                    nigerianSelected = true;

                } else {
                    nigerianSelected = false;
                    stateContainer.setVisibility(View.VISIBLE);
                    lgacontainer.setVisibility(View.VISIBLE);
                    // getState2 only refreshes stateData; the user then chooses a state for the
                    // new country through showstate.
                    getState2(list1.get(position).id);
                }
                popupWindow.dismiss();
            }

            @Override
            public void onLongItemClick(View view, int position) {

            }
        }));

        popupWindow.showAsDropDown(etCountry);
    }


    /**
     * Uses the same request, dialog and error handling as getState, but only stores the returned
     * states. No state or LGA is preselected, and the model's ids are left as they were.
     */
    public void getState2(Integer id) {
        new ShowDialog(getActivity()).show(true);
        ApiInterface apiInterface = APIClient.getClient().create(ApiInterface.class);
        apiInterface.getState(Constants.getHeaders(), id).enqueue(new Callback<BaseResponse<List<StateData>>>() {
            @Override
            public void onResponse(Call<BaseResponse<List<StateData>>> call, Response<BaseResponse<List<StateData>>> response) {
                new ShowDialog(getActivity()).hide(true);
                if (getActivity() == null) return;
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (response.body().isOk()) {
                            stateData = response.body().getData();
                        } else {
                            if (response.body().isLogout()) {
                                Tools.logout(getActivity());
                            }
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
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Needs a countryId in the model; without one it asks the user to pick a country. Picking a
     * state sets pickedState, the model's stateId and selectedState, and the state field. The LGA
     * field and the model's lgaId are not changed here.
     */
    public void showstate() {
        if (StudentProfileEditActivity.editProfileParentModel.countryId != null) {
            LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
            final View popupView = layoutInflater.inflate(R.layout.custom_popup, null);
            final PopupWindow popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setFocusable(true);
            RecyclerView recyclerView = popupView.findViewById(R.id.recycler_view);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.setHasFixedSize(true);
            // Lists whatever stateData currently holds, which is the most recent getState or
            // getState2 response.
            final StateCustomAdapter mAdapter = new StateCustomAdapter(getActivity(), stateData);
            recyclerView.setAdapter(mAdapter);
            recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // pickedState supplies the list showlga offers, so it changes together with
                    // the model's stateId.
                    pickedState = mAdapter.getData().get(position);
                    StudentProfileEditActivity.editProfileParentModel.stateId = mAdapter.getData().get(position).id;
                    StudentProfileEditActivity.editProfileParentModel.selectedState =  mAdapter.getData().get(position);
                    etState.setText(mAdapter.getData().get(position).stateName);
                    popupWindow.dismiss();
                }

                @Override
                public void onLongItemClick(View view, int position) {

                }
            }));

            popupWindow.showAsDropDown(etState);
        } else {
            Toast.makeText(getActivity().getApplicationContext(), "Pick Country", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Needs both a model stateId and pickedState. A stateId copied from bioData before getState
     * has matched a name is not enough on its own and gives the "Pick State" toast.
     */
    public void showlga() {
        if (StudentProfileEditActivity.editProfileParentModel.stateId != null && pickedState != null) {
            // Closes the soft keyboard of the focused view, if any, before the popup is shown.
            View view = getActivity().getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
            final View popupView = layoutInflater.inflate(R.layout.custom_popup, null);
            final PopupWindow popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setFocusable(true);
            RecyclerView recyclerView = popupView.findViewById(R.id.recycler_view);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.setHasFixedSize(true);
            final LgaCustomAdapter mAdapter = new LgaCustomAdapter(getActivity(), pickedState.lga);
            recyclerView.setAdapter(mAdapter);
            recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Sets the model's lgaId, which validatestateLga requires when
                    // nigerianSelected is false.
                    StudentProfileEditActivity.editProfileParentModel.lgaId = mAdapter.getData().get(position).id;
                    StudentProfileEditActivity.editProfileParentModel.selectedLga = mAdapter.getData().get(position);
                    etlga.setText(mAdapter.getData().get(position).lgaName);
                    popupWindow.dismiss();
                }

                @Override
                public void onLongItemClick(View view, int position) {

                }
            }));

            popupWindow.showAsDropDown(etlga);
        } else {
            Toast.makeText(getActivity().getApplicationContext(), "Pick State", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Hands in the Next callback, the bio data that fills the form and the parents list. bioData
     * and parents are read in onCreateView, so this must be called before the view is created; the
     * listener is read only when Next is tapped.
     */
    public void setNextbiodatalistener(EditBiodataClickedListener listener, GetEditProfilepageResponse.BioData bioData, ArrayList<GetEditProfilepageResponse.Parents> parents) {
        this.listener = listener;
        this.bioData = bioData;
        this.parents = parents;
    }

    /**
     * Source of the form's initial values and of the names that getState and showLgaData match
     * against.
     */
    private GetEditProfilepageResponse.BioData bioData;

    /**
     * Callback the host implements; it is called once Next passes validation and the model holds
     * the form values.
     */
    public interface EditBiodataClickedListener {
        void onNextbiodataclicked();
    }
}
