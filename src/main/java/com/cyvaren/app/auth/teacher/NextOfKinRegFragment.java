/*
 * Collects next-of-kin details for staff registration and stores them in the static
 * RegistrationTeacherActivity.registrationStaffModel, which this step shares with the other
 * registration screens. When the view is built, fields are prefilled from the model so that coming
 * back to this step keeps earlier input. The relation comes from a popup list, and a checkbox
 * copies the staff member's own address into the kin address. Next copies every field into the
 * model, checks the email format if one was typed, requires name, address, phone and relation, and
 * then asks the host activity to show PickPhotoTeacherFragment.
 */
package com.cyvaren.app.auth.teacher;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.R;
import com.cyvaren.app.adapter.RecyclerItemClickListener;
import com.cyvaren.app.auth.student.StringCustomAdapter;
import com.cyvaren.app.tools.TextValidator;

import java.util.Arrays;
import java.util.List;

public class NextOfKinRegFragment extends Fragment {
    private View academicContainer;
    private LinearLayout mContainer;
    private CheckBox checkBox;
    private EditText firstName;
    private EditText midleName;
    private EditText lastName;
    private EditText emailAddress;
    private EditText homeAddress;
    private EditText phoneAddress;
    private TextView backBtn;
    private TextView nextBtn;

    private TextView kinRelationText;


    private int mainPost = -1;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.next_of_reg_fragment, container, false);
        mContainer = (LinearLayout) view.findViewById(R.id.m_container);
        checkBox = (CheckBox) view.findViewById(R.id.checkBox);
        firstName = (EditText) view.findViewById(R.id.first_name);
        midleName = (EditText) view.findViewById(R.id.midle_name);
        lastName = (EditText) view.findViewById(R.id.last_name);
        emailAddress = (EditText) view.findViewById(R.id.email_address);
        homeAddress = (EditText) view.findViewById(R.id.home_address);
        phoneAddress = (EditText) view.findViewById(R.id.phone_address);
        academicContainer = view.findViewById(R.id.academic_type_container);
        kinRelationText = (TextView) view.findViewById(R.id.kin_relation);
        backBtn = (TextView) view.findViewById(R.id.back_buttn);

        // Must run after the findViewById lookups above, because it writes into those views; it
        // needs registrationStaffModel to be non-null.
        setDataIfExists();

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        nextBtn = (TextView) view.findViewById(R.id.next_btn);
        // Only ticking acts: it copies the staff address into kinAddress and the home address
        // field. Unticking leaves the copied text in place, and Next later overwrites kinAddress
        // from the field, so edits made after ticking win.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    RegistrationTeacherActivity.registrationStaffModel.kinAddress = RegistrationTeacherActivity.registrationStaffModel.address;
                    homeAddress.setText(RegistrationTeacherActivity.registrationStaffModel.address);
                }
            }
        });


        academicContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the soft keyboard of whichever view has focus before the popup opens; if
                // no view has focus there is nothing to hide.
                View view = getActivity().getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }

                LayoutInflater inflater = (LayoutInflater) getActivity()
                        .getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
                View popupView = inflater.inflate(R.layout.custom_popup, null);

                // Sized to its content and focusable; the item listener below dismisses it once a
                // relation is picked.
                final PopupWindow pw = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, true);
                pw.setFocusable(true);
                RecyclerView recyclerView = (RecyclerView) popupView.findViewById(R.id.recycler_view);
                // use a linear layout manager
                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                recyclerView.setLayoutManager(mLayoutManager);
                recyclerView.setHasFixedSize(true);

                // The list order is what onItemClick's position indexes, so position 4 gives
                // "Brother" and position 10 gives "In-Law".
                final List<String> relations = Arrays.asList("Aunty", "Uncle", "Wife", "Husband", "Brother", "Sister", "Father", "Mother", "Son", "Daughter","In-Law", "Relative", "Friend");

                RecyclerView.Adapter mAdapter = new StringCustomAdapter(getActivity(), relations);
                recyclerView.setAdapter(mAdapter);
                recyclerView.addOnItemTouchListener(
                        new RecyclerItemClickListener(getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                // The model gets the lowercased label, for example "Brother"
                                // becomes "brother", while the TextView shows the original case;
                                // on a later visit setDataIfExists shows the stored lowercase
                                // form.
                                RegistrationTeacherActivity.registrationStaffModel.kinRelation = relations.get(position).toLowerCase();
                                kinRelationText.setText(relations.get(position));
                                pw.dismiss();
                            }

                            @Override
                            public void onLongItemClick(View view, int position) {
                            }
                        })
                );


                // Opens the list just below the container that was tapped.
                pw.showAsDropDown(academicContainer);

            }
        });

        // Fields are written to the model before any check, so even a rejected attempt keeps the
        // typed values for a later visit to this step.
        nextBtn.setOnClickListener(l -> {
            RegistrationTeacherActivity.registrationStaffModel.kinFirstName = firstName.getText().toString();
            // Middle name and email are optional: neither is in the required check below, and an
            // empty email is stored as "".
            RegistrationTeacherActivity.registrationStaffModel.kinMiddleName = midleName.getText() != null ? midleName.getText().toString() : "";
            RegistrationTeacherActivity.registrationStaffModel.kinLastName = lastName.getText().toString();
            RegistrationTeacherActivity.registrationStaffModel.kinEmail = !TextUtils.isEmpty(emailAddress.getText().toString()) ? emailAddress.getText().toString() : "";
            RegistrationTeacherActivity.registrationStaffModel.kinAddress = homeAddress.getText().toString();
            RegistrationTeacherActivity.registrationStaffModel.kinPhoneNo = phoneAddress.getText().toString();
            // A false result has already put an error on the email field, so this press ends
            // without a toast.
            boolean inputResult = validateEmail();
            if (inputResult) {
                // kinRelation is set only by the popup or an earlier visit, so a user who never
                // picks a relation gets the "Fill all Fields" toast.
                if (!TextUtils.isEmpty(RegistrationTeacherActivity.registrationStaffModel.kinFirstName) &&
                        !TextUtils.isEmpty(RegistrationTeacherActivity.registrationStaffModel.kinLastName) &&
                        !TextUtils.isEmpty(RegistrationTeacherActivity.registrationStaffModel.kinAddress) &&
                        !TextUtils.isEmpty(RegistrationTeacherActivity.registrationStaffModel.kinPhoneNo) &&
                        !TextUtils.isEmpty(RegistrationTeacherActivity.registrationStaffModel.kinRelation)) {
                    doApiCall();
                } else {
                    Toast.makeText(getActivity(), "Fill all Fields", Toast.LENGTH_SHORT).show();
                }
            }
        });

        return view;
    }

    /**
     * Makes no network request itself: it casts the host to RegistrationTeacherActivity and asks
     * it to show the photo step, so this fragment must be hosted by that activity.
     */
    private void doApiCall() {
        ((RegistrationTeacherActivity) getActivity()).getFragment(new PickPhotoTeacherFragment());

    }

    /**
     * An empty email passes; a non-empty one must satisfy TextValidator.validateEmail, or the
     * field gets an error and false is returned.
     */
    private boolean validateEmail() {
        if (!TextUtils.isEmpty(emailAddress.getText().toString())) {
            if (!TextValidator.validateEmail(emailAddress.getText().toString())) {
                emailAddress.setError("Please enter a valid Email");
                return false;
            }
        }
        return true;
    }






    /**
     * Copies only non-empty model values, so fields with nothing stored keep whatever the layout
     * gave them.
     */
    private void setDataIfExists() {

        if (!TextUtils.isEmpty(RegistrationTeacherActivity.registrationStaffModel.kinRelation)) {
            kinRelationText.setText(RegistrationTeacherActivity.registrationStaffModel.kinRelation);
        }

        if (!TextUtils.isEmpty(RegistrationTeacherActivity.registrationStaffModel.kinFirstName)) {
            firstName.setText(RegistrationTeacherActivity.registrationStaffModel.kinFirstName);
        }
        if (!TextUtils.isEmpty(RegistrationTeacherActivity.registrationStaffModel.kinLastName)) {
            lastName.setText(RegistrationTeacherActivity.registrationStaffModel.kinLastName);
        }
        if (!TextUtils.isEmpty(RegistrationTeacherActivity.registrationStaffModel.kinMiddleName)) {
            midleName.setText(RegistrationTeacherActivity.registrationStaffModel.kinMiddleName);
        }
        if (!TextUtils.isEmpty(RegistrationTeacherActivity.registrationStaffModel.kinPhoneNo)) {
            phoneAddress.setText(RegistrationTeacherActivity.registrationStaffModel.kinPhoneNo);
        }
        if (!TextUtils.isEmpty(RegistrationTeacherActivity.registrationStaffModel.kinAddress)) {
            homeAddress.setText(RegistrationTeacherActivity.registrationStaffModel.kinAddress);
        }
        if (!TextUtils.isEmpty(RegistrationTeacherActivity.registrationStaffModel.kinEmail)) {
            emailAddress.setText(RegistrationTeacherActivity.registrationStaffModel.kinEmail);
        }

    }


}
