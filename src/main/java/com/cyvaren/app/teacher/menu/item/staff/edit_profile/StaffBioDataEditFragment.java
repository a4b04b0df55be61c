/*
 * Edits a staff member's bio data, starting from a profile object passed in through setBioData,
 * which must be called before the fragment is created. onCreate seeds the country, state and LGA
 * selections from that profile and starts two Retrofit lookups: the country list
 * (registrationData) and the states of the profile's country (getState). onCreateView fills the
 * fields and wires popup pickers for gender, marital status, religion, country, state and LGA,
 * plus a date picker for date of birth. The pickers replace the selection fields, and a country or
 * state choice clears the choices below it. On Next, allFieldsValid runs first; when it passes,
 * the values are copied into the static StaffEditProfileActivity.staffEditProfileModel and the
 * registered listener is told.
 */
package com.cyvaren.app.teacher.menu.item.staff.edit_profile;

import static android.content.Context.INPUT_METHOD_SERVICE;
import static android.content.Context.LAYOUT_INFLATER_SERVICE;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.cyvaren.app.server.model.response.teacher.GetTeacherProfileResponse;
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
 * Selection state lives in selectedCountry, pickedState and selectedLga. The pickers and the
 * getState callback change these fields, and the Next handler reads them.
 */
public class StaffBioDataEditFragment extends Fragment {


    /**
     * Told after a valid Next tap. While it is null, tapping Next does nothing at all, not even
     * validation.
     */
    private OnBiodataNextClickListener listener;
    private TextView firstNameEt;
    private TextView middleNameEt;
    private TextView lastNameEt;
    private TextView genderTv;
    private EditText emailAdressEt;
    private EditText homeAddressEt;
    private EditText phonenoEt;
    private TextView countryTv;
    private LinearLayout stateContainer;
    private TextView stateTv;
    private LinearLayout lgaContainer;
    private TextView lgaTv;
    /**
     * The date the picker opens on. It holds the current time from onCreate until a date is set,
     * and the last picked day after that.
     */
    private Calendar myCalendar;
    /**
     * Country lookup data filled by registrationData. It stays null until that call succeeds, and
     * until then selectCountry asks for the data again instead of opening.
     */
    private RegisterData list;
    /**
     * Supplies the saved state id and the list that selectLga shows. It starts from bioData with
     * only an id and a name, and getState fills its lga list later. A country pick sets it to
     * null, and a state pick replaces it with the tapped entry.
     */
    private StateData pickedState;
    /**
     * Supplies the saved LGA id. A new state or country pick sets it to null, and it stays null
     * until an LGA is chosen again, which allFieldsValid reports.
     */
    private StateData.Lga selectedLga;
    /**
     * Supplies the saved country id and the id that getStates requests. It starts from
     * bioData.countryId.
     */
    private RegisterData.Country selectedCountry;
    /**
     * The states of the current country, as returned by the last successful getState reply. The
     * state picker lists exactly this.
     */
    private List<StateData> statesList;
    private TextView dobTv;
    private boolean datePicked = false;
    private TextView maritalStatusTv;
    /**
     * The profile being edited, set through setBioData. Both onCreate and onCreateView dereference
     * it, so it must be set before the fragment is created.
     */
    private GetTeacherProfileResponse.BioData bioData;
    private TextView religionTv;
    private View firstNameContainer;
    private View lastNameContainer;
    private View homeAddressContainer;
    private View phonenoContainer;
    /**
     * True after the country picker chooses the "Non Nigerian" entry, and false after any other
     * country is chosen.
     */
    private boolean nigerianSelected = false;
    private EditText ninText;


    /**
     * getState callbacks run after onCreate returns. They therefore write the lga list into
     * whichever pickedState object is current when the reply arrives, which is the one built here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myCalendar = Calendar.getInstance();
        updateData();
        registrationData();
        selectedCountry = new RegisterData.Country();
        // Integer.parseInt throws NumberFormatException when countryId is null, empty or not
        // numeric, so the profile must carry a numeric country id.
        selectedCountry.id = Integer.parseInt(bioData.countryId);
        selectedCountry.countryName = bioData.country;
        pickedState = new StateData();
        selectedLga = new StateData.Lga();
        // When the profile has no state or LGA id, those ids are left unset. Any non-empty id that
        // is not numeric still makes parseInt throw.
        if (bioData.stateId != null && !TextUtils.isEmpty(bioData.stateId))
            pickedState.id = Integer.parseInt(bioData.stateId);
        if (bioData.lgaId != null && !TextUtils.isEmpty(bioData.lgaId))
            selectedLga.id = Integer.parseInt(bioData.lgaId);
        if (!TextUtils.isEmpty(bioData.lga))
            selectedLga.lgaName = bioData.lga;
        if (!TextUtils.isEmpty(bioData.stateOfOrigin))
            pickedState.stateName = bioData.stateOfOrigin;
        // Passing true makes the reply copy the lga list of the profile's own state into
        // pickedState. selectLga can then list LGAs before any state is picked.
        getStates(selectedCountry, true);
    }

    /**
     * Loads the lookup data (the country list) into list. selectCountry reads list.countries, so
     * tapping the country field before this call has succeeded asks for the data again.
     */
    public void registrationData() {
        // Shows a progress dialog, which both callbacks hide again.
        new ShowDialog(getActivity()).show(true);
        Call<BaseResponse<RegisterData>> call = APIClient.getClient().create(ApiInterface.class).registrationData(Constants.getHeaders());
        call.enqueue(new Callback<BaseResponse<RegisterData>>() {
            @Override
            public void onResponse(@NonNull Call<BaseResponse<RegisterData>> call, @NonNull Response<BaseResponse<RegisterData>> response) {
                new ShowDialog(getActivity()).hide(true);
                if (!response.isSuccessful()) {
                    // A non-2xx reply is expected to carry a BaseResponse-shaped JSON error body,
                    // whose message is shown to the user; otherwise the HTTP status message is.
                    BaseResponse baseResponse = null;
                    try {
                        baseResponse = new Gson().fromJson(response.errorBody().charStream(), BaseResponse.class);
                    } catch (JsonParseException e) {
                        baseResponse = null;
                    }
                    Toast.makeText(getActivity(), baseResponse != null ? baseResponse.getMessage() : "" + response.message(), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (response.body() == null) return;
                // A reply with isOk false and isLogout set signs the user out and still shows the
                // server message. Either way, list is left unchanged.
                if (!response.body().isOk()) {
                    if (response.body().isLogout())
                        Tools.logout(getActivity());
                    Toast.makeText(getActivity(), response.body().getMessage(), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The data is only stored and no picker opens, so the user must tap the country
                // field again to see the list.
                list = response.body().getData();
            }

            @Override
            public void onFailure(@NonNull Call<BaseResponse<RegisterData>> call, Throwable t) {
                new ShowDialog(getActivity()).hide(true);
                Toast.makeText(getActivity(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Seeds selectedCountry, pickedState and selectedLga from bioData, using the same parsing
     * rules as onCreate. It then requests that country's states with isLgaAvailable true.
     */
    private void updateData() {

        selectedCountry = new RegisterData.Country();
        selectedCountry.id = Integer.parseInt(bioData.countryId);
        selectedCountry.countryName = bioData.country;
        pickedState = new StateData();
        selectedLga = new StateData.Lga();
        if (bioData.stateId != null && !TextUtils.isEmpty(bioData.stateId))
            pickedState.id = Integer.parseInt(bioData.stateId);
        if (bioData.lgaId != null && !TextUtils.isEmpty(bioData.lgaId))
            selectedLga.id = Integer.parseInt(bioData.lgaId);
        if (!TextUtils.isEmpty(bioData.lga))
            selectedLga.lgaName = bioData.lga;
        if (!TextUtils.isEmpty(bioData.stateOfOrigin))
            pickedState.stateName = bioData.stateOfOrigin;

        getStates(selectedCountry, true);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Binds every view used later, fills them from bioData and wires the Next button. The
        // views must be bound before updateUi, which sets their text and listeners.
        View view = inflater.inflate(R.layout.fragment_staff_bio_data_edit, container, false);
        TextView nextBtn = view.findViewById(R.id.next_btn);
        firstNameEt = view.findViewById(R.id.first_name);
        middleNameEt = view.findViewById(R.id.middle_name);
        lastNameEt = view.findViewById(R.id.last_name);
        ninText = view.findViewById(R.id.nin_text);
        genderTv = view.findViewById(R.id.gender_edit);
        dobTv = view.findViewById(R.id.date_of_bith);
        emailAdressEt = view.findViewById(R.id.email_address);
        homeAddressEt = view.findViewById(R.id.home_address);
        phonenoEt = view.findViewById(R.id.phone_address);
        countryTv = view.findViewById(R.id.country_name);
        stateTv = view.findViewById(R.id.state_edit);
        lgaTv = view.findViewById(R.id.lga_edit);
        religionTv = view.findViewById(R.id.religion_edit);
        maritalStatusTv = view.findViewById(R.id.marital_status);
        firstNameContainer = view.findViewById(R.id.first_name_container);
        lastNameContainer = view.findViewById(R.id.last_name_container);
        homeAddressContainer = view.findViewById(R.id.home_address_container);
        phonenoContainer = view.findViewById(R.id.phone_address_container);
        stateContainer = view.findViewById(R.id.state_container_parent);
        lgaContainer = view.findViewById(R.id.lga_container_parent);


        updateUi();
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // When validation fails, allFieldsValid has already shown a toast and nothing
                    // is copied into the model.
                    if (allFieldsValid()) {
                        // The model is a static field of StaffEditProfileActivity. It therefore
                        // outlives this fragment and is shared with any code that reads it.
                        StaffEditProfileActivity.staffEditProfileModel.firstName = firstNameEt.getText().toString();
                        StaffEditProfileActivity.staffEditProfileModel.lastName = lastNameEt.getText().toString();
                        // Middle name, email and the nin value are written only when non-empty.
                        // Clearing one of these fields leaves whatever value the model already
                        // held.
                        if (!TextUtils.isEmpty(middleNameEt.getText())) {
                            StaffEditProfileActivity.staffEditProfileModel.middleName = middleNameEt.getText().toString();

                        }
                        StaffEditProfileActivity.staffEditProfileModel.gender = genderTv.getText().toString();
                        // The date of birth is copied as shown: either the profile's text or the
                        // yyyy-MM-dd text set by the date listener.
                        StaffEditProfileActivity.staffEditProfileModel.dob = dobTv.getText().toString();
                        if (!TextUtils.isEmpty(emailAdressEt.getText()))
                            StaffEditProfileActivity.staffEditProfileModel.email = emailAdressEt.getText().toString();
                        if(!TextUtils.isEmpty(ninText.getText().toString()))
                            StaffEditProfileActivity.staffEditProfileModel.nin = ninText.getText().toString();
                        StaffEditProfileActivity.staffEditProfileModel.address = homeAddressEt.getText().toString();
                        // Lower-cased before saving. For example, "Married" becomes "married",
                        // while the picker shows capitalised entries.
                        StaffEditProfileActivity.staffEditProfileModel.maritalStatus = maritalStatusTv.getText().toString().toLowerCase();
                        StaffEditProfileActivity.staffEditProfileModel.phoneNo = phonenoEt.getText().toString();
                        StaffEditProfileActivity.staffEditProfileModel.religion = religionTv.getText().toString();
                        // selectedCountry is non-null here because allFieldsValid rejects a null
                        // country.
                        StaffEditProfileActivity.staffEditProfileModel.countryId = selectedCountry.id;
                        // A country named exactly "Non Nigerian" sends null state and LGA ids. Any
                        // other country sends the ids of pickedState and selectedLga, which
                        // allFieldsValid has checked are not null.
                        if(!TextUtils.isEmpty(countryTv.getText()) && countryTv.getText().toString().equals("Non Nigerian")){
                            StaffEditProfileActivity.staffEditProfileModel.stateId = null;
                            StaffEditProfileActivity.staffEditProfileModel.lgaId = null;
                        } else {
                            StaffEditProfileActivity.staffEditProfileModel.stateId = pickedState.id;
                            StaffEditProfileActivity.staffEditProfileModel.lgaId = selectedLga.id;
                        }
                        listener.onBiodataNextClicked();
                    }
                }
            }
        });
        return view;
    }

    /**
     * Checks fields in a fixed order and toasts only the first problem it finds, then returns
     * false. It returns true only when every check passes. Middle name, email, gender, date of
     * birth, religion and marital status are not checked.
     */
    private boolean allFieldsValid() {
        if(TextUtils.isEmpty(firstNameEt.getText())){
            Toast.makeText(getActivity(), "Enter First Name", Toast.LENGTH_SHORT).show();
        } else if(TextUtils.isEmpty(lastNameEt.getText())){
            Toast.makeText(getActivity(), "Enter Last Name", Toast.LENGTH_SHORT).show();
        } else if(TextUtils.isEmpty(homeAddressEt.getText())){
            Toast.makeText(getActivity(), "Enter Home Address", Toast.LENGTH_SHORT).show();
        } else if(TextUtils.isEmpty(phonenoEt.getText()) || phonenoEt.getText().toString().length() < 11){
            Toast.makeText(getActivity(), "Invalid Phone Number", Toast.LENGTH_SHORT).show();
        } else if(!countryTv.getText().toString().equals("Non Nigerian") && pickedState == null){
            Toast.makeText(getActivity(), "Select State", Toast.LENGTH_SHORT).show();
        } else if(selectedCountry == null){
            Toast.makeText(getActivity(), "Select Country", Toast.LENGTH_SHORT).show();
        } else if(!countryTv.getText().toString().equals("Non Nigerian") && selectedLga == null){
            Toast.makeText(getActivity(), "Select Lga", Toast.LENGTH_SHORT).show();
        } else {
            return true;
        }
        return false;
    }

    /**
     * Fills each field from bioData and attaches the picker listeners. bioData.country must be
     * non-null or equals throws. For a "Non Nigerian" profile the state and LGA rows are hidden
     * and their text is left as the layout sets it.
     */
    private void updateUi() {

        if(bioData.country.equals("Non Nigerian")){
            stateContainer.setVisibility(View.GONE);
            lgaContainer.setVisibility(View.GONE);
        } else {
            stateContainer.setVisibility(View.VISIBLE);
            lgaContainer.setVisibility(View.VISIBLE);
            stateTv.setText(bioData.getStateOfOrigin());
            lgaTv.setText(bioData.getLga());
        }
        firstNameEt.setText(bioData.firstName);
        if(!TextUtils.isEmpty(bioData.middleName))
            middleNameEt.setText(bioData.middleName);
        lastNameEt.setText(bioData.lastName);
        genderTv.setText(bioData.gender);
        dobTv.setText(bioData.getDob());
        if (!TextUtils.isEmpty(bioData.email))
            emailAdressEt.setText(bioData.email);
        homeAddressEt.setText(bioData.address);
        phonenoEt.setText(bioData.phoneNo);
        countryTv.setText(bioData.country);
        religionTv.setText(bioData.getReligion());
        maritalStatusTv.setText(bioData.getMaritalStatus());
        ninText.setText(bioData.nin);
        genderTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showGender();
            }
        });
        dobTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePicked = true;
                Calendar cal = Calendar.getInstance();
                // The picker's upper limit is yesterday, computed as now minus one day, so today
                // and later dates cannot be chosen.
                cal.add(Calendar.DATE, -1);
                // The picker opens on myCalendar's day and sends the chosen day to the date
                // listener, which formats it.
                DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), R.style.DatePickerDialogTheme, date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.getDatePicker().setMaxDate(cal.getTimeInMillis());
                datePickerDialog.show();
            }
        });
        maritalStatusTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectMaritalStatus();
            }
        });
        countryTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectCountry();
            }
        });
        stateTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectState();
            }
        });
        lgaTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectLga();
            }
        });
        religionTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectReligion();
            }
        });
    }

    /**
     * Hides the soft keyboard if any view has focus, then drops a list of three fixed entries
     * below religionTv. Tapping an entry sets the text and closes the popup, and long presses do
     * nothing. The same popup pattern is used by each picker below.
     */
    private void selectReligion() {
        View view1 = getActivity().getCurrentFocus();
        if (view1 != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view1.getWindowToken(), 0);
        }

        LayoutInflater layoutInflater
                = (LayoutInflater) getActivity().getSystemService(LAYOUT_INFLATER_SERVICE);
        final View popupView = layoutInflater.inflate(R.layout.custom_popup, null);
        final PopupWindow popupWindow = new PopupWindow(
                popupView,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                true);
        popupWindow.setFocusable(true);
        RecyclerView recyclerView1 = popupView.findViewById(R.id.recycler_view);
        recyclerView1.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView1.setHasFixedSize(true);
        final List<String> items = Arrays.asList("Christianity", "Islam", "Other");
        StringCustomAdapter mAdapter = new StringCustomAdapter(getActivity(), items);
        recyclerView1.setAdapter(mAdapter);

        recyclerView1.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recyclerView1, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                religionTv.setText(items.get(position));
                popupWindow.dismiss();
            }

            @Override
            public void onLongItemClick(View view, int position) {

            }
        }));

        popupWindow.showAsDropDown(religionTv);
    }

    /**
     * Lists pickedState.lga. When pickedState is null, which happens after a country pick, a toast
     * asks for a state instead.
     */
    private void selectLga() {
        if (pickedState != null) {
            View view1 = getActivity().getCurrentFocus();
            if (view1 != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view1.getWindowToken(), 0);
            }

            LayoutInflater layoutInflater
                    = (LayoutInflater) getActivity().getSystemService(LAYOUT_INFLATER_SERVICE);
            final View popupView = layoutInflater.inflate(R.layout.custom_popup, null);
            final PopupWindow popupWindow = new PopupWindow(
                    popupView,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    true);
            popupWindow.setFocusable(true);
            RecyclerView recyclerView1 = popupView.findViewById(R.id.recycler_view);

            recyclerView1.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView1.setHasFixedSize(true);
            final LgaCustomAdapter mAdapter = new LgaCustomAdapter(getActivity(), pickedState.lga);
            recyclerView1.setAdapter(mAdapter);

            recyclerView1.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recyclerView1, new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // The name comes from the adapter's data but the stored LGA comes from
                    // pickedState.lga at the same index. Both must describe the same list in the
                    // same order.
                    lgaTv.setText(mAdapter.getData().get(position).lgaName);
                    selectedLga = pickedState.lga.get(position);
                    popupWindow.dismiss();
                }

                @Override
                public void onLongItemClick(View view, int position) {

                }
            }));

            popupWindow.showAsDropDown(lgaTv);
        } else {
            Toast.makeText(getActivity(), "Pick State", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Lists statesList, the states getState loaded for the current country. The "Pick Country"
     * toast appears only while selectedCountry is null.
     */
    private void selectState() {
        if (selectedCountry != null) {
            View view1 = getActivity().getCurrentFocus();
            if (view1 != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view1.getWindowToken(), 0);
            }

            LayoutInflater layoutInflater
                    = (LayoutInflater) getActivity().getSystemService(LAYOUT_INFLATER_SERVICE);
            final View popupView = layoutInflater.inflate(R.layout.custom_popup, null);
            final PopupWindow popupWindow = new PopupWindow(
                    popupView,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    true);
            popupWindow.setFocusable(true);
            RecyclerView recyclerView1 = popupView.findViewById(R.id.recycler_view);

            recyclerView1.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView1.setHasFixedSize(true);
            final StateCustomAdapter mAdapter = new StateCustomAdapter(getActivity(), statesList);
            recyclerView1.setAdapter(mAdapter);

            recyclerView1.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recyclerView1, new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // The server's StateData carries its own lga list, which selectLga then shows.
                    pickedState = mAdapter.getData().get(position);
                    stateTv.setText(mAdapter.getData().get(position).stateName);
                    lgaTv.setText("Select Lga");
                    // Clearing the LGA forces a new LGA pick before allFieldsValid passes, because
                    // the old LGA belonged to the previous state.
                    selectedLga = null;
                    popupWindow.dismiss();
                }

                @Override
                public void onLongItemClick(View view, int position) {

                }
            }));

            popupWindow.showAsDropDown(stateTv);
        } else {
            Toast.makeText(getActivity(), "Pick Country", Toast.LENGTH_SHORT).show();
        }
    }

    private void selectCountry() {
        // Without loaded countries the tap only restarts registrationData and returns, so the user
        // must tap again once the data arrives.
        if (list == null || list.countries == null) {
            registrationData();
            return;
        }
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        LayoutInflater layoutInflater
                = (LayoutInflater) getActivity().getSystemService(LAYOUT_INFLATER_SERVICE);
        final View popupView = layoutInflater.inflate(R.layout.custom_popup, null);
        final PopupWindow popupWindow = new PopupWindow(
                popupView,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                true);
        popupWindow.setFocusable(true);
        RecyclerView recyclerView = popupView.findViewById(R.id.recycler_view);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        final CountryCustomAdapter mAdapter = new CountryCustomAdapter(getActivity(), list.countries);
        recyclerView.setAdapter(mAdapter);

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Any country pick, even the same country again, resets state and LGA to their
                // prompts and to null. It then fetches that country's states.
                selectedCountry = list.countries.get(position);
                countryTv.setText(selectedCountry.countryName);
                // For exactly "Non Nigerian", the state and LGA rows are hidden and their
                // selections stay null. Next and allFieldsValid skip both for that name.
                if (countryTv.getText().toString().equals("Non Nigerian")) {
                    stateContainer.setVisibility(View.GONE);
                    lgaContainer.setVisibility(View.GONE);
                    nigerianSelected = true;
                } else {
                    nigerianSelected = false;
                    stateContainer.setVisibility(View.VISIBLE);
                    lgaContainer.setVisibility(View.VISIBLE);
                }
                stateTv.setText("Select State");
                pickedState = null;
                lgaTv.setText("Select Lga");
                selectedLga = null;
                // Passing false means the reply only replaces statesList and does not touch
                // pickedState, which is null at this point.
                getStates(selectedCountry, false);
                popupWindow.dismiss();
            }

            @Override
            public void onLongItemClick(View view, int position) {

            }
        }));

        popupWindow.showAsDropDown(countryTv);
    }

    /**
     * Requests the states for the given id, which getStates supplies as a country id. A non-2xx
     * reply toasts the parsed or HTTP message. A reply with isOk false signs the user out when
     * isLogout is set, and otherwise toasts the server message.
     */
    public void getState(Integer stateId, boolean isLgaAvailable) {
        new ShowDialog(getActivity()).show(true);
        Call<BaseResponse<List<StateData>>> call = APIClient.getClient().create(ApiInterface.class).getState(Constants.getHeaders(), stateId);
        call.enqueue(new Callback<BaseResponse<List<StateData>>>() {
            @Override
            public void onResponse(@NonNull Call<BaseResponse<List<StateData>>> call, @NonNull Response<BaseResponse<List<StateData>>> response) {
                new ShowDialog(getActivity()).hide(true);
                if (!response.isSuccessful()) {
                    BaseResponse baseResponse = null;
                    try {
                        baseResponse = new Gson().fromJson(response.errorBody().charStream(), BaseResponse.class);
                    } catch (JsonParseException e) {
                        baseResponse = null;
                    }
                    Toast.makeText(getActivity(), baseResponse != null ? baseResponse.getMessage() : "" + response.message(), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (response.body() == null) return;
                if (!response.body().isOk()) {
                    if (response.body().isLogout())
                        Tools.logout(getActivity());
                    else
                        Toast.makeText(getActivity(), response.body().getMessage(), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Stored even on the initial load, so the state picker has data before any country
                // is picked.
                statesList = response.body().getData();
                // Only on the initial load: finds the state whose id, as a string, equals
                // bioData.stateId, and copies its lga list into pickedState. For example, id 12
                // matches "12". It stops at the first match, and with no match pickedState.lga
                // stays unset.
                if(isLgaAvailable){
                    for(StateData stateData : response.body().getData()){
                        if(String.valueOf(stateData.id).equals(bioData.stateId)){
                            pickedState.lga = stateData.lga;
                            return;
                        }
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<BaseResponse<List<StateData>>> call, Throwable t) {
                new ShowDialog(getActivity()).hide(true);
                Toast.makeText(getActivity(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Unwraps the country's id for getState, so country must be non-null.
     */
    private void getStates(RegisterData.Country country, boolean isLgaAvailable) {
        getState(country.id, isLgaAvailable);
    }

    /**
     * Rebuilds myCalendar from the picked day and shows it as yyyy-MM-dd with Locale.US digits.
     * monthOfYear counts from 0, so year 1990, month 4, day 7 gives 1990-05-07.
     */
    DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            myCalendar = Calendar.getInstance();
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            String myFormat = "yyyy-MM-dd";
            SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
            dobTv.setText(sdf.format(myCalendar.getTime()));
        }
    };


    /**
     * Offers six fixed, capitalised statuses. The chosen text is lower-cased only when Next copies
     * it into the model.
     */
    private void selectMaritalStatus() {
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        LayoutInflater layoutInflater
                = (LayoutInflater) getActivity().getSystemService(LAYOUT_INFLATER_SERVICE);
        final View popupView = layoutInflater.inflate(R.layout.custom_popup, null);
        final PopupWindow popupWindow = new PopupWindow(
                popupView,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                true);
        popupWindow.setFocusable(true);
        RecyclerView recyclerView = popupView.findViewById(R.id.recycler_view);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        final List<String> items = Arrays.asList("Single", "Married", "Divorced", "Separated", "Widow", "Widower");
        StringCustomAdapter mAdapter = new StringCustomAdapter(getActivity(), items);
        recyclerView.setAdapter(mAdapter);

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                maritalStatusTv.setText(items.get(position));
                popupWindow.dismiss();
            }

            @Override
            public void onLongItemClick(View view, int position) {

            }
        }));

        popupWindow.showAsDropDown(maritalStatusTv);
    }

    /**
     * Offers "male" and "female" in lower case, and Next copies the chosen text unchanged.
     */
    private void showGender() {
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        LayoutInflater layoutInflater
                = (LayoutInflater) getActivity().getSystemService(LAYOUT_INFLATER_SERVICE);
        final View popupView = layoutInflater.inflate(R.layout.custom_popup, null);
        final PopupWindow popupWindow = new PopupWindow(
                popupView,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                true);
        popupWindow.setFocusable(true);
        RecyclerView recyclerView = popupView.findViewById(R.id.recycler_view);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        final List<String> items = Arrays.asList("male", "female");
        StringCustomAdapter mAdapter = new StringCustomAdapter(getActivity(), items);
        recyclerView.setAdapter(mAdapter);

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                genderTv.setText(items.get(position));
                popupWindow.dismiss();
            }

            @Override
            public void onLongItemClick(View view, int position) {

            }
        }));

        popupWindow.showAsDropDown(genderTv);
    }

    /**
     * Until this is called with a non-null listener, the Next button has no effect.
     */
    public void setOnBioDataClickListener(OnBiodataNextClickListener listener) {
        this.listener = listener;
    }

    /**
     * Called once for each Next tap that passes validation, after the model has been filled.
     */
    public interface OnBiodataNextClickListener {
        void onBiodataNextClicked();
    }

    /**
     * Stores the reference as given. It must be set before onCreate runs, because onCreate parses
     * its ids immediately.
     */
    public void setBioData(GetTeacherProfileResponse.BioData bioData) {
        this.bioData = bioData;
    }
}
