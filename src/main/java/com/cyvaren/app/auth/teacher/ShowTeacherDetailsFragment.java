/*
 * Final review step of teacher registration. It shows the values collected in the shared static
 * RegistrationTeacherActivity.registrationStaffModel as read-only text, then submits that model to
 * the server. initViews binds the views, wires the back and next buttons, and fills the avatar,
 * bio-data, school and next-of-kin sections in that order, so the model must already be filled
 * before this view is created. Next sends the model through registration only when an avatar is
 * present. A successful response saves the model through SharedPreferenceManager and, after an
 * approval notice, opens LoginActivity.
 */
package com.cyvaren.app.auth.teacher;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.cyvaren.app.Constants;
import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.ShowDialog;
import com.cyvaren.app.auth.LoginActivity;
import com.cyvaren.app.auth.RegistrationStaffModel;
import com.cyvaren.app.parent.tools.Tools;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.model.StateData;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.RegisterData;
import com.google.gson.Gson;

import de.hdodenhof.circleimageview.CircleImageView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds no registration data of its own. Every populate method reads the static model on the
 * activity class, so the display reflects whatever earlier steps stored there.
 */
public class ShowTeacherDetailsFragment extends Fragment {

    private View nextBtn, backBtn;
    /**
     * One TextView per displayed model field. A view whose model value is empty or null keeps the
     * layout's own text.
     */
    private TextView
            ninText, firstName, lastName, employmentstatus, dateofjoining,
            middleName, gender, dob, email, homeAddress, phoneNumber,maritalstatus,
            country, state, lga,department,subjects, religion,division,classes,
            staffType,staffId, designation,academicType,
            relationship,relationFname,relationMiddlename,relationLname,
            relationHomeaddress,relationPhonenumber,relationEmailid,parentrelationship;

    private CircleImageView circlepfImageView;
    private RegisterData bioData;
    /**
     * Rows for state and LGA, hidden or shown as a whole by showhidestate.
     */
    private TableRow tablerowLga,tableRowState;

    private SharedPreferenceManager preferenceManager;
    private StateData statedata;
    private StateData.Lga stateDatalga;
    private RegisterData registerData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferenceManager = new SharedPreferenceManager(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_teacher_details, container, false);
        // Views are bound and filled at view creation, so the display reflects the model at that
        // moment. Later changes to the model appear only when the view is rebuilt.
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        backBtn = view.findViewById(R.id.back_buttn);
        nextBtn = view.findViewById(R.id.next_btn);

        ninText =  view.findViewById(R.id.tv_nin);
        employmentstatus =  view.findViewById(R.id.tv_eemploymentstatus);
        dateofjoining =  view.findViewById(R.id.tv_dateofjoining);
        circlepfImageView =  view.findViewById(R.id.imageView34);

        firstName = view.findViewById(R.id.tv_ftname);
        lastName = view.findViewById(R.id.lt_name);
        middleName = view.findViewById(R.id.md_name);
        gender = view.findViewById(R.id.tv_gender);
        dob = view.findViewById(R.id.tv_dob);
        email = view.findViewById(R.id.tv_email);
        homeAddress = view.findViewById(R.id.tv_homeAddress);
        phoneNumber = view.findViewById(R.id.tv_phnumber);
        country = view.findViewById(R.id.tv_country);
        state = view.findViewById(R.id.tv_state);
        lga = view.findViewById(R.id.tv_lga);

        tablerowLga = view.findViewById(R.id.lgarow);
        tableRowState = view.findViewById(R.id.staterow);

        religion = view.findViewById(R.id.tv_religion);

        staffId = view.findViewById(R.id.tv_staff_id);//school details
        designation = view.findViewById(R.id.tv_designation);
        academicType = view.findViewById(R.id.tv_academic_type);
        staffType = view.findViewById(R.id.tv_staff_type);
        department = view.findViewById(R.id.tv_department);
        classes = view.findViewById(R.id.tv_class);
        division = view.findViewById(R.id.tv_division);
        maritalstatus = view.findViewById(R.id.tv_maritalstatus);
        subjects = view.findViewById(R.id.tv_subjects);


        relationship = view.findViewById(R.id.tv_relationship);//kin details
        relationFname = view.findViewById(R.id.tv_relation_fname);
        relationMiddlename = view.findViewById(R.id.tv_relation_middlename);
        relationLname = view.findViewById(R.id.tv_relation_ltname);
        relationHomeaddress = view.findViewById(R.id.tv_relation_homeaddress);
        relationPhonenumber = view.findViewById(R.id.tv_relation_phone_number);
        relationEmailid = view.findViewById(R.id.tv_relation_email);
        parentrelationship = view.findViewById(R.id.tv_parent_relation);



        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes through the activity's back handling, so the previous registration step
                // reappears.
                getActivity().onBackPressed();
            }
        });

        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Next only delegates; checkInformation decides whether anything is submitted.
                checkInformation();
            }
        });

        // Order matters inside populateBiodataRegistrationDetails: the country text must be set
        // before showhidestate reads it.
        populatepfImage();
        populateBiodataRegistrationDetails();
        populateSchooldetails();
        populateKinRelationInfodeails();
    }


    private void populatepfImage() {

        // With a null avatar nothing is set, and the layout's own image stays.
        if( RegistrationTeacherActivity.registrationStaffModel.avatar!= null) {

            String imgString = RegistrationTeacherActivity.registrationStaffModel.avatar;
            // The first decode uses the string exactly as stored. StringToBitMap returns null on
            // failure, which leaves the view empty.
            Bitmap bitmap = StringToBitMap(imgString);
            circlepfImageView.setImageBitmap(bitmap);

            // The second decode removes the "data:image/png;base64" text and decodes the rest. Its
            // bitmap replaces the first one, so it is the image that ends up displayed.
            // BitmapFactory returns null for bytes it cannot read.
            String base64 = imgString.replace("data:image/png;base64", "");
            byte[] imageBytes = Base64.decode(base64, Base64.DEFAULT);
            Bitmap decodedImage = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
            circlepfImageView.setImageBitmap(decodedImage);
        }
    }

    /**
     * Posts the full staff model with the headers that carry no token. A progress dialog covers
     * the request, and each callback path hides it before reporting.
     */
    public void registration(RegistrationStaffModel registrationModel) {

        ShowDialog showDialog = new ShowDialog(getActivity());
        showDialog.show(true);

        Gson gson = new Gson();
        String json = gson.toJson(registrationModel);

        ApiInterface apiInterface = APIClient.getClient().create(ApiInterface.class);
        Call<BaseResponse> call = apiInterface.registrationStaff(Constants.getHeadersWithoutToken(), registrationModel);

        call.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                ShowDialog showDialog = new ShowDialog(getActivity());
                showDialog.hide(true);
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        // Success is judged by isOk() in the body, not only by the HTTP status. A
                        // null body ends the callback without any message.
                        if (response.body().isOk()) {

                            // Saving the model lets the first registration step restore these
                            // answers later, as long as the same credentials are entered again.
                            saveEnteredData(RegistrationTeacherActivity.registrationStaffModel);
                            // setCancelable(false) forces a tap on OK, which is the only path here
                            // that moves the user to LoginActivity.
                            new AlertDialog.Builder(getActivity())
                                    .setMessage("your registration is being processed and the information provided is subject to approval")
                                    .setCancelable(false)
                                    .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent loginIntent=new Intent(getActivity(),LoginActivity.class);
                                            startActivity(loginIntent);
                                        }
                                    })
                                    .show();
                        } else {

                            // A refused registration may also request logout. The generic toast is
                            // shown either way.
                            if (response.body().isLogout()) {
                                Tools.logout(getActivity());
                            }

                            Toast.makeText(getActivity(), "Something wrong!", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    // Error-body parsing catches any RuntimeException, so malformed JSON falls
                    // back to the generic message instead of escaping the callback.
                    BaseResponse errorBody = null;
                    try {
                        errorBody = new Gson().fromJson(response.errorBody().charStream(), BaseResponse.class);
                    } catch (RuntimeException e) {
                        errorBody = null;
                    }
                    Toast.makeText(getActivity(), errorBody != null ? errorBody.getMessage() : "Something wrong!", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                // Hides the dialog created before the request, whereas onResponse builds a new
                // ShowDialog to hide.
                showDialog.hide(true);
                Toast.makeText(getActivity(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Submission requires an avatar. With a null avatar the tap does nothing and no message is
     * shown. The assignment inside writes back the same value it read.
     */
    private void checkInformation() {

        String imagevalue = RegistrationTeacherActivity.registrationStaffModel.avatar;
        if (imagevalue != null) {
            RegistrationTeacherActivity.registrationStaffModel.avatar = imagevalue;
            registration(RegistrationTeacherActivity.registrationStaffModel);
        }
    }



    /**
     * Decodes Base64 text to a Bitmap. Any exception, such as malformed Base64, is swallowed and
     * yields null.
     */
    public Bitmap StringToBitMap(String encodedString) {
        try {
            byte[] encodeByte = Base64.decode(encodedString, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
        } catch (Exception e) {
            e.getMessage();
            return null;
        }
    }


    /**
     * Each text field is set only when it is non-empty, so missing answers keep the layout's
     * default text. Country, state and LGA are objects and are checked for null instead.
     */
    private void populateBiodataRegistrationDetails() {

        if (!TextUtils.isEmpty(RegistrationTeacherActivity.registrationStaffModel.firstName))
            firstName.setText(RegistrationTeacherActivity.registrationStaffModel.firstName);


        if (!TextUtils.isEmpty(RegistrationTeacherActivity.registrationStaffModel.middleName))
            middleName.setText(RegistrationTeacherActivity.registrationStaffModel.middleName);


        if (!TextUtils.isEmpty(RegistrationTeacherActivity.registrationStaffModel.lastName))
            lastName.setText(RegistrationTeacherActivity.registrationStaffModel.lastName);


        if (!TextUtils.isEmpty(RegistrationTeacherActivity.registrationStaffModel.nin))
            ninText.setText(RegistrationTeacherActivity.registrationStaffModel.nin);


        if (!TextUtils.isEmpty(RegistrationTeacherActivity.registrationStaffModel.gender))
            gender.setText(RegistrationTeacherActivity.registrationStaffModel.gender);


        if (!TextUtils.isEmpty(RegistrationTeacherActivity.registrationStaffModel.dob))
            dob.setText(RegistrationTeacherActivity.registrationStaffModel.dob);


        if (!TextUtils.isEmpty(RegistrationTeacherActivity.registrationStaffModel.maritalStatus))
            maritalstatus.setText(RegistrationTeacherActivity.registrationStaffModel.maritalStatus);


        if (!TextUtils.isEmpty(RegistrationTeacherActivity.registrationStaffModel.email))
            email.setText(RegistrationTeacherActivity.registrationStaffModel.email);


        if (!TextUtils.isEmpty(RegistrationTeacherActivity.registrationStaffModel.address))
            homeAddress.setText(RegistrationTeacherActivity.registrationStaffModel.address);


        if (!TextUtils.isEmpty(RegistrationTeacherActivity.registrationStaffModel.phoneNo))
            phoneNumber.setText(RegistrationTeacherActivity.registrationStaffModel.phoneNo);


        if (RegistrationTeacherActivity.registrationStaffModel.selectedCountry != null)
            country.setText(RegistrationTeacherActivity.registrationStaffModel.selectedCountry.countryName);

        // Runs after the country text is set, because it decides visibility from that text.
        showhidestate();

        if (RegistrationTeacherActivity.registrationStaffModel.selectedState != null)
            state.setText(RegistrationTeacherActivity.registrationStaffModel.selectedState.stateName);

        if (RegistrationTeacherActivity.registrationStaffModel.selectedLga != null)
            lga.setText(RegistrationTeacherActivity.registrationStaffModel.selectedLga.lgaName);


        if (!TextUtils.isEmpty(RegistrationTeacherActivity.registrationStaffModel.religion))
            religion.setText(RegistrationTeacherActivity.registrationStaffModel.religion);


        if (!TextUtils.isEmpty(RegistrationTeacherActivity.registrationStaffModel.dateOfjoing))
            dateofjoining.setText(RegistrationTeacherActivity.registrationStaffModel.dateOfjoing);


        // Capitalises the first letter and appends " Staff", so "permanent" is shown as "Permanent
        // Staff". The emptiness check keeps substring(0, 1) in range.
        if (!TextUtils.isEmpty(RegistrationTeacherActivity.registrationStaffModel.employmentStatus)) {
            String str =RegistrationTeacherActivity.registrationStaffModel.employmentStatus;
            employmentstatus.setText(str.substring(0, 1).toUpperCase() + str.substring(1) + " Staff");
        }


    }

    /**
     * An exact, case-sensitive match on "Non Nigerian" hides both rows. Any other text, including
     * the layout default when no country was chosen, shows them.
     */
    private void showhidestate() {

        if(country.getText().equals("Non Nigerian")){
            tableRowState.setVisibility(View.GONE);
            tablerowLga.setVisibility(View.GONE);
        }
        else
        {
            tableRowState.setVisibility(View.VISIBLE);
            tablerowLga.setVisibility(View.VISIBLE);
        }
    }

    /**
     * School details follow the same non-empty rule. The department, class, division and subject
     * values are text, shown exactly as stored.
     */
    private void populateSchooldetails() {

        if (!TextUtils.isEmpty(RegistrationTeacherActivity.registrationStaffModel.staffId))
            staffId.setText(RegistrationTeacherActivity.registrationStaffModel.staffId);


        if (!TextUtils.isEmpty(RegistrationTeacherActivity.registrationStaffModel.designation))
            designation.setText(RegistrationTeacherActivity.registrationStaffModel.designation);


        if (!TextUtils.isEmpty(RegistrationTeacherActivity.registrationStaffModel.academicType))
            academicType.setText(RegistrationTeacherActivity.registrationStaffModel.academicType);

        if (!TextUtils.isEmpty(RegistrationTeacherActivity.registrationStaffModel.staffType))
            staffType.setText(RegistrationTeacherActivity.registrationStaffModel.staffType);

        if (!TextUtils.isEmpty(RegistrationTeacherActivity.registrationStaffModel.departmentsList))
            department.setText(RegistrationTeacherActivity.registrationStaffModel.departmentsList);


        if (!TextUtils.isEmpty(RegistrationTeacherActivity.registrationStaffModel.selectedClasses))
            classes.setText(RegistrationTeacherActivity.registrationStaffModel.selectedClasses);

        if (!TextUtils.isEmpty(RegistrationTeacherActivity.registrationStaffModel.divisionsList))
            division.setText(RegistrationTeacherActivity.registrationStaffModel.divisionsList);


        if (!TextUtils.isEmpty(RegistrationTeacherActivity.registrationStaffModel.subjectsList))
            subjects.setText(RegistrationTeacherActivity.registrationStaffModel.subjectsList);

    }

    /**
     * Next-of-kin details follow the same non-empty rule, one model field per view.
     */
    private void populateKinRelationInfodeails() {

        if (!TextUtils.isEmpty(RegistrationTeacherActivity.registrationStaffModel.kinRelation))
            relationship.setText(RegistrationTeacherActivity.registrationStaffModel.kinRelation);

        if (!TextUtils.isEmpty(RegistrationTeacherActivity.registrationStaffModel.kinFirstName))
            relationFname.setText(RegistrationTeacherActivity.registrationStaffModel.kinFirstName);


        if (!TextUtils.isEmpty(RegistrationTeacherActivity.registrationStaffModel.kinLastName))
            relationLname.setText(RegistrationTeacherActivity.registrationStaffModel.kinLastName);

        if (!TextUtils.isEmpty(RegistrationTeacherActivity.registrationStaffModel.kinMiddleName))
            relationMiddlename.setText(RegistrationTeacherActivity.registrationStaffModel.kinMiddleName);

        if (!TextUtils.isEmpty(RegistrationTeacherActivity.registrationStaffModel.kinPhoneNo))
            relationPhonenumber.setText(RegistrationTeacherActivity.registrationStaffModel.kinPhoneNo);


        if (!TextUtils.isEmpty(RegistrationTeacherActivity.registrationStaffModel.kinAddress))
            relationHomeaddress.setText(RegistrationTeacherActivity.registrationStaffModel.kinAddress);

        if (!TextUtils.isEmpty(RegistrationTeacherActivity.registrationStaffModel.kinEmail))
            relationEmailid.setText(RegistrationTeacherActivity.registrationStaffModel.kinEmail);
    }

    /**
     * Builds its own SharedPreferenceManager from the current activity and stores the model passed
     * in.
     */
    private void saveEnteredData(RegistrationStaffModel registrationModel)
    {
        SharedPreferenceManager preferenceManager=new SharedPreferenceManager(getActivity());
        preferenceManager.saveStaffRegistraionData(registrationModel);
    }
}
