/*
 * Shows a read-only summary of a student registration before it is submitted, and then submits it.
 * All values come from the static RegistrationStudentActivity.registrationStudentModel, read once
 * in onCreateView: images first, then bio data, school details, and one parent section chosen by
 * the model's stayWith value. The next button takes one of two paths, depending on
 * RegistrationStudentActivity.active. One path fetches a fee symbol for the user name, stores it
 * on the shared model and swaps in a RegistrationFeePay fragment through the host activity. The
 * other path posts the whole model as a registration; on success it saves the model to shared
 * preferences and opens a dialog offering a profile download.
 */
package com.cyvaren.app.auth.student;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.cyvaren.app.Constants;
import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.ShowDialog;
import com.cyvaren.app.auth.LoginActivity;
import com.cyvaren.app.auth.RegistrationStudentModel;
import com.cyvaren.app.auth.student.register_fragment.BioDataFragmentUpdate;
import com.cyvaren.app.download_manager.FileDownloader;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.model.FeeSymbol;
import com.cyvaren.app.server.model.StateData;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.RegisterData;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Every value is copied into the views once, when the view is created, so later changes to the
 * shared registration model do not appear until the view is built again.
 */
public class ShowDetailsFragment extends Fragment {

    /**
     * Each TextView receives one field of the student's bio data or school details; when the model
     * value is empty or null the view keeps whatever text the layout gives it.
     */
    private TextView country, state, phoneNumber,
            tv_bloodGroup, ninText,
            lga, religion,
            gender, firstName, lastName, middleName,
            homeAddress, department, session,
            sportTeam, sportClub, dob, email, schoolType,
            division;

    /**
     * backBtn hands control to the host's back handling, and nextBtn starts either the fee lookup
     * or the registration request.
     */
    private View backBtn, nextBtn;
    private StateData statedata;
    private StateData.Lga stateDatalga;
    /**
     * These two rows are shown or hidden as a pair by showhidestate, based on the country text.
     */
    private TableRow stateRow, lgaRow;
    /**
     * Receives the student's photo, decoded from the model's avatar string.
     */
    private CircleImageView circlepfImageView;

    private RegisterData registerData;
    private RegisterData bioData;
    /**
     * The parent* views form the first parent section, reused for the father, the mother or the
     * guardian depending on stayWith; the tbv* text views are filled only in "both" mode, with the
     * father's data.
     */
    private TextView infoTextViewone, infoTextViewTwo, parentemailid, tbvftname, tbvltname, tbvmdname, tbvphonenumber, tbvhomeaddress, tbvemailaddress,
            parentrelationship;
    private TextView parentftname, parentltname, parentMiddlename, parentHomeaddress, parentPhonenumber, classinformation;
    /**
     * tbvrelation is the guardian's relation row, made visible only for "guardian"; the six
     * view_bothparent views are toggled as one group to show or hide the second parent section.
     */
    private View tbvrelation, tbvbothparentone, tbvbothparenttwo, tbvbothparentthree, tbvbothparentfour, tbvbothparentfive, tbvbothparentsix;
    /**
     * Parent photo slots, made visible only when populatepfImage finds an avatar string to put in
     * them.
     */
    private CircleImageView imageViewfather, imageViewmother;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Binds every view, wires both buttons and fills the screen; the populate calls run after all
     * findViewById calls because they write into those fields.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.show_details_fragment, container, false);

        backBtn = rootView.findViewById(R.id.back_buttn);
        nextBtn = rootView.findViewById(R.id.next_btn);

        circlepfImageView = rootView.findViewById(R.id.imageView34);
        imageViewfather = rootView.findViewById(R.id.imageViewfather);
        imageViewmother = rootView.findViewById(R.id.imageViewmother);

        firstName = rootView.findViewById(R.id.tv_ftname);
        lastName = rootView.findViewById(R.id.lt_name);
        ninText = rootView.findViewById(R.id.tv_nin);
        middleName = rootView.findViewById(R.id.md_name);
        gender = rootView.findViewById(R.id.tv_gender);
        dob = rootView.findViewById(R.id.tv_dob);
        tv_bloodGroup = rootView.findViewById(R.id.tv_bloodGroup);
        email = rootView.findViewById(R.id.tv_email);
        homeAddress = rootView.findViewById(R.id.tv_homeAddress);
        phoneNumber = rootView.findViewById(R.id.tv_phnumber);
        country = rootView.findViewById(R.id.tv_country);
        state = rootView.findViewById(R.id.tv_state);
        lga = rootView.findViewById(R.id.tv_lga);
        stateRow = rootView.findViewById(R.id.state_row);
        lgaRow = rootView.findViewById(R.id.lga_row);
        religion = rootView.findViewById(R.id.tv_religion);
        classinformation = rootView.findViewById(R.id.tv_classinformation);
        division = rootView.findViewById(R.id.tv_division);
        department = rootView.findViewById(R.id.tv_department);
        session = rootView.findViewById(R.id.tv_session);
        sportTeam = rootView.findViewById(R.id.tv_sportteam);
        sportClub = rootView.findViewById(R.id.tv_schoolclub);
        schoolType = rootView.findViewById(R.id.tv_schooltype);
        parentftname = rootView.findViewById(R.id.tv_parent_ftname);
        parentltname = rootView.findViewById(R.id.tv_parent_ltname);
        parentMiddlename = rootView.findViewById(R.id.tv_parent_middlename);
        parentHomeaddress = rootView.findViewById(R.id.tv_parent_homeaddress);
        parentPhonenumber = rootView.findViewById(R.id.tv_parent_phone_number);
        parentemailid = rootView.findViewById(R.id.tv_parent_email);
        parentrelationship = rootView.findViewById(R.id.tv_parent_relation);
        tbvrelation = rootView.findViewById(R.id.tbv_relation);
        tbvemailaddress = rootView.findViewById(R.id.tv_both_email);
        tbvftname = rootView.findViewById(R.id.tv_both_ftname);
        tbvhomeaddress = rootView.findViewById(R.id.tv_both_homeaddress);
        tbvphonenumber = rootView.findViewById(R.id.tv_both_phone_number);
        tbvltname = rootView.findViewById(R.id.tv_both_ltname);
        tbvmdname = rootView.findViewById(R.id.tv_both_middlename);

        infoTextViewone = rootView.findViewById(R.id.info_text_one);
        infoTextViewTwo = rootView.findViewById(R.id.info_text_two);
        tbvbothparentone = rootView.findViewById(R.id.view_bothparent_1);
        tbvbothparenttwo = rootView.findViewById(R.id.view_bothparent_2);
        tbvbothparentthree = rootView.findViewById(R.id.view_bothparent_3);
        tbvbothparentfour = rootView.findViewById(R.id.view_bothparent_4);
        tbvbothparentfive = rootView.findViewById(R.id.view_bothparent_5);
        tbvbothparentsix = rootView.findViewById(R.id.view_bothparent_6);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delegates to the host activity, so going back follows that activity's fragment
                // back stack.
                getActivity().onBackPressed();
            }
        });

        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // active is a static flag on the host activity: when true the fee symbol is
                // fetched before navigating, otherwise the registration is sent at once.
                if (RegistrationStudentActivity.active) {
                    SharedPreferenceManager pref = new SharedPreferenceManager(getActivity());
                    final ShowDialog dialog = new ShowDialog(getActivity());
                    // The loader is shown before the asynchronous call and is hidden in both
                    // callbacks, so the screen is blocked while the request is in flight.
                    dialog.show(true);

                    // A new Retrofit service proxy is created on each click; the call is enqueued,
                    // so the callbacks arrive later on the main thread.
                    ApiInterface retrofitService = APIClient.getClient().create(ApiInterface.class);
                    // The lookup is keyed by the user name already stored on the shared model, and
                    // it is sent with headers that carry no token.
                    retrofitService.getFeeSymbolPre(Constants.getHeadersWithoutToken(), RegistrationStudentActivity.registrationStudentModel.userName).enqueue(new Callback<FeeSymbol>() {
                        @Override
                        public void onResponse(Call<FeeSymbol> call, Response<FeeSymbol> response) {
                            // Hides the loader through a fresh ShowDialog, not the dialog instance
                            // shown above.
                            new ShowDialog(getActivity()).hide(true);
                            // Once the fragment is detached there is no activity for the toast or
                            // the cast below, so the callback stops here.
                            if (getActivity() == null) return;
                            // A non-2xx HTTP response has a null body and takes the else branch.
                            if (response.body() != null && response.body().getStatusCode() == 200) {
                                // On a body with status code 200, the returned data string is kept
                                // as the currency text.
                                String data = response.body().getData();
                                // Stored on the shared model rather than passed as an argument, so
                                // the next fragment reaches it through the same static model.
                                RegistrationStudentActivity.registrationStudentModel.currencyString = data;
                            } else {
                                // Reset to an empty string, so a value left from an earlier lookup
                                // is not carried forward after a failed one.
                                RegistrationStudentActivity.registrationStudentModel.currencyString = "";
                                // Prefers the server's message and falls back to the HTTP status
                                // text; appending "" turns a null message into the text "null"
                                // instead of passing null to the toast.
                                Toast.makeText(getContext(), (response.body() != null ? response.body().getMessage() : response.message()) + "", Toast.LENGTH_SHORT).show();
                            }
                            // The host must be a RegistrationStudentActivity.
                            RegistrationFeePay fragmentone = new RegistrationFeePay();
                            ((RegistrationStudentActivity) getActivity()).getFragment(fragmentone);
                        }

                        // Unlike onResponse, this callback hides the same dialog instance that was
                        // shown before the request.
                        @Override
                        public void onFailure(Call<FeeSymbol> call, Throwable t) {
                            // On a network failure the loader is hidden and navigation does
                            // not happen. The user stays on this screen.
                            dialog.hide(true);
                            if (getActivity() == null) return;
                            // A Throwable with no message is shown as "null" because of the string
                            // concatenation.
                            Toast.makeText(getActivity(), t.getMessage() + "", Toast.LENGTH_SHORT).show();
                        }
                    });

                } else {
                    // Without the fee step, the registration request is sent directly from this
                    // screen.
                    registration();
                }
            }
        });

        // Images, bio data and school details do not depend on stayWith, so they are filled first;
        // the parent section is chosen after them.
        populatepfImage();
        populateBiodataRegistrationDetails();
        populateSchooldetails();

        // stayWith must be non-null here, because equals is called on it; the values are distinct,
        // so at most one of the four branches below runs.
        if (RegistrationStudentActivity.registrationStudentModel.stayWith.equals("father")) {
            // The father is shown in the first section only, so the second-section views are
            // hidden before they are filled.
            viewtoDontshow();
            populateFatherInfodeails();
        }


        // This branch leaves the second-section views in the visibility the layout gives them.
        if (RegistrationStudentActivity.registrationStudentModel.stayWith.equals("mother")) {
            populateMotherInfodetail();
        }

        // Both parents need the second section, so it is made visible before the father's data is
        // written into the tbv* views.
        if (RegistrationStudentActivity.registrationStudentModel.stayWith.equals("both")) {
            viewtoShowforbothparent();
            populateBothInfodetail();
        }
        if (RegistrationStudentActivity.registrationStudentModel.stayWith.equals("guardian")) {
            // Only the guardian case shows the relation row, which populateGuardianInfodetail then
            // fills.
            tbvrelation.setVisibility(View.VISIBLE);
            populateGuardianInfodetail();
        }
        return rootView;
    }

    /**
     * Hides the second heading and the six both-parent views together, as the counterpart of
     * viewtoShowforbothparent.
     */
    private void viewtoDontshow() {
        infoTextViewTwo.setVisibility(View.GONE);
        tbvbothparentone.setVisibility(View.GONE);
        tbvbothparenttwo.setVisibility(View.GONE);
        tbvbothparentthree.setVisibility(View.GONE);
        tbvbothparentfour.setVisibility(View.GONE);
        tbvbothparentfive.setVisibility(View.GONE);
        tbvbothparentsix.setVisibility(View.GONE);
    }

    /**
     * Writes the mother's fields into the shared first-section views and renames its heading; an
     * empty field keeps the layout text.
     */
    private void populateMotherInfodetail() {
        infoTextViewone.setText("Mother's Information");
        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.motherFirstName)) {
            parentftname.setText(RegistrationStudentActivity.registrationStudentModel.motherFirstName);
        }
        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.motherLastName)) {
            parentltname.setText(RegistrationStudentActivity.registrationStudentModel.motherLastName);
        }
        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.motherMiddleName)) {
            parentMiddlename.setText(RegistrationStudentActivity.registrationStudentModel.motherMiddleName);
        }
        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.motherPhoneNo)) {
            parentPhonenumber.setText(RegistrationStudentActivity.registrationStudentModel.motherPhoneNo);
        }
        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.motherAddress)) {
            parentHomeaddress.setText(RegistrationStudentActivity.registrationStudentModel.motherAddress);
        }
        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.motherEmail)) {
            parentemailid.setText(RegistrationStudentActivity.registrationStudentModel.motherEmail);
        }


    }

    /**
     * Must run after the country text is set; it reads the view's text, not the model.
     */
    private void showhidestate() {
        // Compares against the exact, case-sensitive text "Non Nigerian"; any other country text,
        // including an empty one, leaves both rows visible.
        if (country.getText().equals("Non Nigerian")) {
            stateRow.setVisibility(View.GONE);
            lgaRow.setVisibility(View.GONE);
        } else {
            stateRow.setVisibility(View.VISIBLE);
            lgaRow.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the second heading and all six both-parent views as a group.
     */
    private void viewtoShowforbothparent() {
        infoTextViewTwo.setVisibility(View.VISIBLE);
        tbvbothparentone.setVisibility(View.VISIBLE);
        tbvbothparenttwo.setVisibility(View.VISIBLE);
        tbvbothparentthree.setVisibility(View.VISIBLE);
        tbvbothparentfour.setVisibility(View.VISIBLE);
        tbvbothparentfive.setVisibility(View.VISIBLE);
        tbvbothparentsix.setVisibility(View.VISIBLE);
    }

    /**
     * Fills the same first-section views as the mother and father cases, plus the relation field,
     * which only this case uses.
     */
    private void populateGuardianInfodetail() {
        infoTextViewone.setText("Guardian's Information");
        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.guardianFirstName)) {
            parentftname.setText(RegistrationStudentActivity.registrationStudentModel.guardianFirstName);
        }
        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.guardianLastName)) {
            parentltname.setText(RegistrationStudentActivity.registrationStudentModel.guardianLastName);
        }
        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.guardianMiddleName)) {
            parentMiddlename.setText(RegistrationStudentActivity.registrationStudentModel.guardianMiddleName);
        }
        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.guardianPhoneNo)) {
            parentPhonenumber.setText(RegistrationStudentActivity.registrationStudentModel.guardianPhoneNo);
        }
        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.guardianAddress)) {
            parentHomeaddress.setText(RegistrationStudentActivity.registrationStudentModel.guardianAddress);
        }
        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.guardianEmail)) {
            parentemailid.setText(RegistrationStudentActivity.registrationStudentModel.guardianEmail);
        }
        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.guardianRelation)) {
            parentrelationship.setText(RegistrationStudentActivity.registrationStudentModel.guardianRelation);
        }
    }

    /**
     * In "both" mode the mother's data goes into the first section and the father's into the tbv*
     * views, with a heading set for each.
     */
    private void populateBothInfodetail() {
        infoTextViewone.setText("Mother's Information");
        infoTextViewTwo.setText("Father's Information");
        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.motherFirstName)) {
            parentftname.setText(RegistrationStudentActivity.registrationStudentModel.motherFirstName);
        }
        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.motherLastName)) {
            parentltname.setText(RegistrationStudentActivity.registrationStudentModel.motherLastName);
        }
        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.motherMiddleName)) {
            parentMiddlename.setText(RegistrationStudentActivity.registrationStudentModel.motherMiddleName);
        }
        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.motherPhoneNo)) {
            parentPhonenumber.setText(RegistrationStudentActivity.registrationStudentModel.motherPhoneNo);
        }
        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.motherAddress)) {
            parentHomeaddress.setText(RegistrationStudentActivity.registrationStudentModel.motherAddress);
        }
        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.motherEmail)) {
            parentemailid.setText(RegistrationStudentActivity.registrationStudentModel.motherEmail);
        }

        // The father's fields go into the tbv* views, not the shared parent* views, so both sets
        // of parent data stay visible.
        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.fatherFirstName)) {
            tbvftname.setText(RegistrationStudentActivity.registrationStudentModel.fatherFirstName);
        }
        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.fatherLastName)) {
            tbvltname.setText(RegistrationStudentActivity.registrationStudentModel.fatherLastName);
        }
        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.fatherMiddleName)) {
            tbvmdname.setText(RegistrationStudentActivity.registrationStudentModel.fatherMiddleName);
        }
        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.fatherPhoneNo)) {
            tbvphonenumber.setText(RegistrationStudentActivity.registrationStudentModel.fatherPhoneNo);
        }
        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.fatherAddress)) {
            tbvhomeaddress.setText(RegistrationStudentActivity.registrationStudentModel.fatherAddress);
        }
        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.fatherEmail)) {
            tbvemailaddress.setText(RegistrationStudentActivity.registrationStudentModel.fatherEmail);
        }
    }

    /**
     * selectedClass and selectedSession are dereferenced without a null check, so they must be set
     * on the model; club, department, team and division are optional and each has its own null
     * check.
     */
    private void populateSchooldetails() {
        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.selectedClass.name)) {
            classinformation.setText(RegistrationStudentActivity.registrationStudentModel.selectedClass.name);
        }
        if (RegistrationStudentActivity.registrationStudentModel.selectedClub != null) {
            if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.selectedClub.name)) {
                sportClub.setText(RegistrationStudentActivity.registrationStudentModel.selectedClub.name);
            }
        }
        if (RegistrationStudentActivity.registrationStudentModel.selectedDepartment != null) {
            if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.selectedDepartment.name)) {
                department.setText(RegistrationStudentActivity.registrationStudentModel.selectedDepartment.name);
            }
        }
        // Only the name field is tested for emptiness; the selectedSession object itself must
        // exist.
        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.selectedSession.name)) {
            session.setText(RegistrationStudentActivity.registrationStudentModel.selectedSession.name);
        }
        if (RegistrationStudentActivity.registrationStudentModel.selectedTeam != null) {
            if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.selectedTeam.name)) {
                sportTeam.setText(RegistrationStudentActivity.registrationStudentModel.selectedTeam.name);
            }
        }
        if (RegistrationStudentActivity.registrationStudentModel.selectedDivision != null) {
            if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.selectedDivision.name)) {
                division.setText(RegistrationStudentActivity.registrationStudentModel.selectedDivision.name);
            }
        }
        // schoolType is a plain string on the model, so only the emptiness check applies.
        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.schoolType)) {
            schoolType.setText(RegistrationStudentActivity.registrationStudentModel.schoolType);
        }
    }

    /**
     * Decodes base64 image strings from the model into bitmaps; the student avatar is handled on
     * its own, and then at most one of the parent branches runs.
     */
    private void populatepfImage() {

        String avatar = RegistrationStudentActivity.registrationStudentModel.avatar;
        String father_avatar = RegistrationStudentActivity.registrationStudentModel.father_avatar;
        String mother_avatar = RegistrationStudentActivity.registrationStudentModel.mother_avatar;
        String guardian_avatar = RegistrationStudentActivity.registrationStudentModel.guardian_avatar;

        // The literal "data:image/png;base64" text is removed before decoding, so a string with or
        // without that prefix reaches the same decoder.
        if (avatar != null) {
            byte[] data = Base64.decode(avatar.replace("data:image/png;base64", ""), Base64.DEFAULT);
            // BitmapFactory returns null for bytes it cannot decode, and setting a null bitmap
            // leaves the view without an image.
            Bitmap bitMap = BitmapFactory.decodeByteArray(data, 0, data.length); //converted
            circlepfImageView.setImageBitmap(bitMap);
        }
        // Branch order sets precedence: when father and mother avatars both exist the first branch
        // runs, and the guardian avatar is used only when neither parent avatar is set.
        if (father_avatar != null && mother_avatar != null) {
            imageViewfather.setVisibility(View.VISIBLE);
            byte[] data = Base64.decode(mother_avatar.replace("data:image/png;base64", ""), Base64.DEFAULT);
            Bitmap bitMap = BitmapFactory.decodeByteArray(data, 0, data.length); //converted
            imageViewfather.setImageBitmap(bitMap);

            imageViewmother.setVisibility(View.VISIBLE);
            byte[] data2 = Base64.decode(father_avatar.replace("data:image/png;base64", ""), Base64.DEFAULT);
            Bitmap bitMap2 = BitmapFactory.decodeByteArray(data2, 0, data2.length); //converted
            imageViewmother.setImageBitmap(bitMap2);
        } else if (father_avatar != null) {
            // BioDataFragmentUpdate.type is a static value that must be non-null here; in "both"
            // mode a lone father avatar goes into the imageViewmother slot, otherwise into
            // imageViewfather.
            if (BioDataFragmentUpdate.type.equalsIgnoreCase("both")) {
                imageViewmother.setVisibility(View.VISIBLE);
                byte[] data = Base64.decode(father_avatar.replace("data:image/png;base64", ""), Base64.DEFAULT);
                Bitmap bitMap = BitmapFactory.decodeByteArray(data, 0, data.length); //converted
                imageViewmother.setImageBitmap(bitMap);
            } else {
                imageViewfather.setVisibility(View.VISIBLE);
                byte[] data = Base64.decode(father_avatar.replace("data:image/png;base64", ""), Base64.DEFAULT);
                Bitmap bitMap = BitmapFactory.decodeByteArray(data, 0, data.length); //converted
                imageViewfather.setImageBitmap(bitMap);
            }
        } else if (mother_avatar != null) {
            // A lone mother avatar uses the imageViewfather slot, the same slot the guardian
            // branch below uses.
            imageViewfather.setVisibility(View.VISIBLE);
            byte[] data = Base64.decode(mother_avatar.replace("data:image/png;base64", ""), Base64.DEFAULT);
            Bitmap bitMap = BitmapFactory.decodeByteArray(data, 0, data.length); //converted
            imageViewfather.setImageBitmap(bitMap);
        } else if (guardian_avatar != null) {
            imageViewfather.setVisibility(View.VISIBLE);
            byte[] data = Base64.decode(guardian_avatar.replace("data:image/png;base64", ""), Base64.DEFAULT);
            Bitmap bitMap = BitmapFactory.decodeByteArray(data, 0, data.length); //converted
            imageViewfather.setImageBitmap(bitMap);
        }

    }

    /**
     * Copies the student's own fields into the bio-data views; each text field is set only when it
     * is non-empty.
     */
    private void populateBiodataRegistrationDetails() {
        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.firstName)) {
            firstName.setText(RegistrationStudentActivity.registrationStudentModel.firstName);
        }
        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.middleName)) {
            middleName.setText(RegistrationStudentActivity.registrationStudentModel.middleName);
        }

        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.lastName)) {
            lastName.setText(RegistrationStudentActivity.registrationStudentModel.lastName);
        }
        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.gender)) {
            gender.setText(RegistrationStudentActivity.registrationStudentModel.gender);
        }
        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.dob)) {
            dob.setText(RegistrationStudentActivity.registrationStudentModel.dob);
        }
        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.blood_group)) {
            tv_bloodGroup.setText(RegistrationStudentActivity.registrationStudentModel.blood_group);
        }
        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.email)) {
            email.setText(RegistrationStudentActivity.registrationStudentModel.email);
        }
        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.address)) {
            homeAddress.setText(RegistrationStudentActivity.registrationStudentModel.address);
        }
        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.phoneNo)) {
            phoneNumber.setText(RegistrationStudentActivity.registrationStudentModel.phoneNo);
        }

        if (RegistrationStudentActivity.registrationStudentModel.selectedCountry != null) {
            // Country, state and LGA are objects on the model, so each is null-checked before its
            // name is read.
            country.setText(RegistrationStudentActivity.registrationStudentModel.selectedCountry.countryName);
        }

        // Called right after the country text is written, because showhidestate decides the row
        // visibility from that text.
        showhidestate();

        if (RegistrationStudentActivity.registrationStudentModel.selectedState != null) {
            state.setText(RegistrationStudentActivity.registrationStudentModel.selectedState.stateName);
        }
        if (RegistrationStudentActivity.registrationStudentModel.selectedLga != null) {
            lga.setText(RegistrationStudentActivity.registrationStudentModel.selectedLga.lgaName);
        }
        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.religion)) {
            religion.setText(RegistrationStudentActivity.registrationStudentModel.religion);
        }
        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.nin)) {
            ninText.setText(RegistrationStudentActivity.registrationStudentModel.nin);
        }
    }

    /**
     * Sends the whole shared model as the request body and, on an accepted response, saves it
     * locally and shows the success dialog.
     */
    public void registration() {
        final ShowDialog dialog = new ShowDialog(getActivity());
        // The loader shown here is hidden in onResponse through a new ShowDialog and in onFailure
        // through this instance.
        dialog.show(true);
        String newjson = new Gson().toJson(RegistrationStudentActivity.registrationStudentModel);
        ApiInterface retrofitService = APIClient.getClient().create(ApiInterface.class);
        // Retrofit's converter serializes the model object itself for the body; the call is sent
        // without an auth token.
        retrofitService.registration(Constants.getHeadersWithoutToken(), RegistrationStudentActivity.registrationStudentModel).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                new ShowDialog(getActivity()).hide(true);
                // isSuccessful covers only 2xx codes; anything else goes to the error-body branch
                // below.
                if (response.isSuccessful()) {
                    // A 2xx response with an empty body hides the loader and shows nothing else.
                    if (response.body() != null) {
                        BaseResponse baseResponse = response.body();
                        // isOk is the server's own verdict inside a 2xx reply; a false value shows
                        // the server message in a blocking alert.
                        if (baseResponse.isOk()) {
                            // The model is saved to preferences before the popup opens, so it is
                            // stored even if the user never presses download.
                            saveStudentData(RegistrationStudentActivity.registrationStudentModel);
                            showPopupSuccess(response.body());
                        } else {
                            // The alert cannot be cancelled, so the only way out is the ok button,
                            // which leads to the login screen.
                            new AlertDialog.Builder(getActivity())
                                    .setTitle("Registration Error")
                                    .setMessage(response.body().getMessage())
                                    .setCancelable(false)
                                    .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            Intent mainActivity = new Intent(getActivity(), LoginActivity.class);
                                            // CLEAR_TASK with NEW_TASK removes the registration
                                            // screens from the task, so back from login does not
                                            // return here.
                                            mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                                                    Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(mainActivity);
                                            dialog.dismiss();
                                        }
                                    }).show();
                        }
                    }
                } else {
                    // A null errorBody throws here. A body that does not parse as BaseResponse
                    // falls back to the HTTP status message.
                    String message = response.message();
                    try {
                        // Reads the error body as a BaseResponse, so a JSON error with a message
                        // field replaces the HTTP status text.
                        BaseResponse errorResponse = new Gson().fromJson(response.errorBody().charStream(), BaseResponse.class);
                        if (errorResponse != null) {
                            message = errorResponse.getMessage();
                        }
                    } catch (JsonParseException e) {
                        // The parse error is dropped, and message keeps the HTTP status text set
                        // above.
                        e.getMessage();
                    }
                    // The toast shows either the server's error message or the status text,
                    // whichever the steps above left.
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                // As with the fee lookup, the loader is hidden on failure.
                dialog.hide(true);
                // Unlike the fee-lookup failure, this callback does not check for a detached
                // fragment before showing the toast.
                Toast.makeText(getActivity(), t.getMessage() + "", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shows the server's success message in a non-cancellable AlertDialog built from the
     * payment-success layout, with one button that starts the profile download.
     */
    public void showPopupSuccess(BaseResponse baseResponse) {
        AlertDialog dialogBuilder = new AlertDialog.Builder(getActivity()).create();
        View popupView = getLayoutInflater().inflate(R.layout.popup_payment_success, null);
        int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        int height = ViewGroup.LayoutParams.MATCH_PARENT;
        boolean focusable = true;
        final PopupWindow popupWindow = new PopupWindow(popupView, width, height, focusable);
        popupWindow.setAnimationStyle(R.style.MyAniam);
        // With cancel disabled, back and outside taps do not close the dialog; only the download
        // button dismisses it.
        dialogBuilder.setCancelable(false);
        popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        Button close = (Button) popupView.findViewById(R.id.button_download);
        Button done = (Button) popupView.findViewById(R.id.tv_close);
        TextView textView = (TextView) popupView.findViewById(R.id.textView152);
        // The layout's two buttons are swapped for this use: the download button is shown and
        // relabelled, and the close button is hidden.
        close.setVisibility(View.VISIBLE);
        done.setVisibility(View.GONE);
        textView.setText(baseResponse.getMessage());
        close.setText("Download Profile");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before the download starts, so the download button can be
                // pressed only once.
                dialogBuilder.dismiss();
                // The download address is the transfer_letter field of the same response that held
                // the success message.
                String url = baseResponse.transfer_letter;
                // The folder under external storage is created only when it does not exist; mkdirs
                // also creates any missing parent folders.
                File file = new File(Environment.getExternalStorageDirectory() + "/Sample Academy");
                if (!file.exists()) {
                    file.mkdirs();
                }

                FileDownloader downloader = new FileDownloader(getActivity());
                // FileDownloader gets the activity as its context, the URL, and fixed name and
                // category strings for this download.
                downloader.downloadFile(url, "profile", "", "registration");
            }
        });

        // The inflated popup layout becomes the content of the AlertDialog, which is then shown.
        dialogBuilder.setView(popupView);
        dialogBuilder.show();
    }


    /**
     * Decodes a plain base64 string into a bitmap; unlike populatepfImage, no data-URI prefix is
     * removed first.
     */
    public Bitmap StringToBitMap(String encodedString) {
        try {
            // Flag 0 is the same as Base64.DEFAULT.
            byte[] encodeByte = Base64.decode(encodedString, 0);
            Bitmap bitmap = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
            return bitmap;
        } catch (Exception e) {
            e.getMessage();
            return null;
        }
    }

    /**
     * Used only when stayWith is "father"; the father's data goes into the shared first-section
     * views, not the tbv* views used in "both" mode.
     */
    private void populateFatherInfodeails() {
        infoTextViewone.setText("Fathers' Information");
        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.fatherFirstName)) {
            parentftname.setText(RegistrationStudentActivity.registrationStudentModel.fatherFirstName);
        }
        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.fatherLastName)) {
            parentltname.setText(RegistrationStudentActivity.registrationStudentModel.fatherLastName);
        }
        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.fatherMiddleName)) {
            parentMiddlename.setText(RegistrationStudentActivity.registrationStudentModel.fatherMiddleName);
        }
        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.fatherPhoneNo)) {
            parentPhonenumber.setText(RegistrationStudentActivity.registrationStudentModel.fatherPhoneNo);
        }
        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.fatherAddress)) {
            parentHomeaddress.setText(RegistrationStudentActivity.registrationStudentModel.fatherAddress);
        }
        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.fatherEmail)) {
            parentemailid.setText(RegistrationStudentActivity.registrationStudentModel.fatherEmail);
        }
    }

    /**
     * Persists the whole registration model through SharedPreferenceManager, keyed to the current
     * activity's context.
     */
    private void saveStudentData(RegistrationStudentModel busAD) {
        SharedPreferenceManager pref = new SharedPreferenceManager(getActivity());

        pref.saveStudentRegistrationData(busAD);

    }

    private void checkInformation() {
    }
}
