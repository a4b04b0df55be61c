/*
 * Collects the details of the parent or guardian a student lives with during student registration,
 * keeping every answer in the static registrationStudentModel reached through
 * RegistrationStudentActivity. onCreateView binds three form groups, restores earlier answers from
 * that model, and wires a chooser popup whose pick (Father, Mother, Both Parent, Guardian) sets
 * mainPost, the model's stayWith and which groups are visible. The next button copies the chosen
 * group's fields into the model, checks names, addresses, emails and phone lengths, and on success
 * moves to the photo step through doApiCall. The chooser's index order, the stayWith strings and
 * the switch cases on mainPost must stay aligned.
 */
package com.cyvaren.app.auth.student;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.cyvaren.app.tools.TextValidator;

import java.util.Arrays;
import java.util.List;

/**
 * Holds only view references and mainPost; every typed answer is written to the shared model, and
 * a recreated fragment reads it back in setDataIfExists.
 */
public class ParentInfoRegFragment extends Fragment {

    /**
     * checkBox, checkBox2 and checkBox3 copy the student's own address into the mother, father and
     * guardian groups respectively.
     */
    private CheckBox checkBox, checkBox2, checkBox3;
    /**
     * Unsuffixed fields belong to the mother group, the f suffix to the father group and the g
     * suffix to the guardian group, matching how the next button's switch reads them.
     */
    private EditText firstName, midleName, lastName, emailAddress, homeAddress, phoneAddress,
            firstNamef, midleNamef, lastNamef, emailAddressf, homeAddressf, phoneAddressf,
            emailAddressg, homeAddressg, phoneAddressg, firstNameg, midleNameg, lastNameg, usernameEdit, passwordEdit;
    /**
     * Tappable rows: whoContainer opens the parent chooser, relationshipContainer opens the
     * guardian relation list.
     */
    private View whoContainer, relationshipContainer;
    /**
     * whoText shows the chosen chooser label and relationShipg the chosen guardian relation.
     */
    private TextView nextBtn, backBtn, whoText, relationShipg;
    /**
     * Mother, father and guardian form groups, shown or hidden by showFormBaseOnWhoSelection.
     */
    private LinearLayout mContainer, fContainer, gContainer;
    /**
     * Chooser index: 0 father, 1 mother, 2 both, 3 guardian; -1 means nothing chosen yet, and
     * while it is -1 the next button does nothing.
     */
    private int mainPost = -1;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.parent_info_reg_fragment, container, false);
        whoContainer = view.findViewById(R.id.who_container);
        relationshipContainer = view.findViewById(R.id.relationship_container);
        mContainer = view.findViewById(R.id.m_container);
        fContainer = view.findViewById(R.id.f_container);
        gContainer = view.findViewById(R.id.g_container);

        checkBox = view.findViewById(R.id.checkBox);
        checkBox2 = view.findViewById(R.id.checkBox2);
        checkBox3 = view.findViewById(R.id.checkBox3);

        // Mother group inputs; the switch in the next button reads these for cases 1 and 2.
        firstName = view.findViewById(R.id.first_name);
        midleName = view.findViewById(R.id.midle_name);
        lastName = view.findViewById(R.id.last_name);
        emailAddress = view.findViewById(R.id.email_address);
        homeAddress = view.findViewById(R.id.home_address);
        phoneAddress = view.findViewById(R.id.phone_address);

        // Father group inputs, read for cases 0 and 2.
        firstNamef = view.findViewById(R.id.first_namef);
        midleNamef = view.findViewById(R.id.midle_namef);
        lastNamef = view.findViewById(R.id.last_namef);
        emailAddressf = view.findViewById(R.id.email_addressf);
        homeAddressf = view.findViewById(R.id.home_addressf);
        phoneAddressf = view.findViewById(R.id.phone_addressf);

        // Guardian group inputs, read for case 3 only.
        firstNameg = view.findViewById(R.id.first_nameg);
        midleNameg = view.findViewById(R.id.midle_nameg);
        lastNameg = view.findViewById(R.id.last_nameg);
        emailAddressg = view.findViewById(R.id.email_addressg);
        homeAddressg = view.findViewById(R.id.home_addressg);
        phoneAddressg = view.findViewById(R.id.phone_addressg);
        relationShipg = view.findViewById(R.id.relation_guardian);

        whoText = view.findViewById(R.id.who_text);

        nextBtn = view.findViewById(R.id.next_btn);
        backBtn = view.findViewById(R.id.back_buttn);
        // Must run after every findViewById above, because it writes saved values into these views
        // and calls prefillForm, which touches the containers and whoText.
        setDataIfExists();

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves the shared model as it is, so answers typed here and already saved by the
                // next button remain when the user returns.
                getActivity().onBackPressed();
            }
        });

        // Checking copies the student's address from the model into motherAddress and the mother's
        // home field; unchecking does nothing, so the copied text stays until edited.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    RegistrationStudentActivity.registrationStudentModel.motherAddress = RegistrationStudentActivity.registrationStudentModel.address;
                    homeAddress.setText(RegistrationStudentActivity.registrationStudentModel.address);
                }
            }
        });
        // Same as the mother box but for fatherAddress and the father's home field.
        checkBox2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    RegistrationStudentActivity.registrationStudentModel.fatherAddress = RegistrationStudentActivity.registrationStudentModel.address;
                    homeAddressf.setText(RegistrationStudentActivity.registrationStudentModel.address);
                }
            }
        });
        // Same again for guardianAddress and the guardian's home field.
        checkBox3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    RegistrationStudentActivity.registrationStudentModel.guardianAddress = RegistrationStudentActivity.registrationStudentModel.address;
                    homeAddressg.setText(RegistrationStudentActivity.registrationStudentModel.address);
                }
            }
        });

        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no chooser pick yet the tap is ignored, no toast is shown.
                if (mainPost != -1) {
                    switch (mainPost) {
                        case 0: {
                            // Fields are copied into the model before validation, so even a
                            // rejected attempt leaves the typed values saved for when this
                            // fragment is shown again.
                            RegistrationStudentActivity.registrationStudentModel.fatherFirstName = firstNamef.getText().toString();
                            // An EditText's getText() is normally non-null, so the middle name
                            // usually becomes whatever was typed, including an empty string.
                            RegistrationStudentActivity.registrationStudentModel.fatherMiddleName = midleNamef.getText() != null ? midleNamef.getText().toString() : "";
                            RegistrationStudentActivity.registrationStudentModel.fatherLastName = lastNamef.getText().toString();
                            RegistrationStudentActivity.registrationStudentModel.fatherEmail = emailAddressf.getText().toString();
                            RegistrationStudentActivity.registrationStudentModel.fatherAddress = homeAddressf.getText().toString();
                            RegistrationStudentActivity.registrationStudentModel.fatherPhoneNo = phoneAddressf.getText().toString();
                            // Because || stops at the first true condition, validateEmailforfather
                            // runs, and marks the email field with an error, only after first
                            // name, last name and address have passed; an empty last name gives
                            // just the toast with no email error.
                            if (TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.fatherFirstName) || TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.fatherLastName) || RegistrationStudentActivity.registrationStudentModel.fatherEmail == null || RegistrationStudentActivity.registrationStudentModel.fatherAddress == null || !validateEmailforfather()
                                    || TextUtils.isEmpty(homeAddressf.getText().toString()) || RegistrationStudentActivity.registrationStudentModel.fatherPhoneNo == null) {
                                Toast.makeText(getActivity().getApplicationContext(), "Fill all Fields", Toast.LENGTH_SHORT).show();
                            } else {
                                // The phone passes with exactly 10 or 11 characters; an empty
                                // phone is not null, so it reaches this check with length 0 and
                                // gets the phone message instead of the fill-all-fields one.
                                if (RegistrationStudentActivity.registrationStudentModel.fatherPhoneNo.length() == 11 || RegistrationStudentActivity.registrationStudentModel.fatherPhoneNo.length() == 10){
                                    // Every branch that succeeds ends here, moving to the photo
                                    // step.
                                    doApiCall();
                                }else {
                                    Toast.makeText(getActivity().getApplicationContext(), "Enter correct phone number!", Toast.LENGTH_SHORT).show();
                                }
                            }

                            break;
                        }
                        case 1: {
                            // Mother only: motherAddress is taken from the field text, replacing
                            // anything a checkbox tick stored, though the tick also wrote the same
                            // text into the field.
                            RegistrationStudentActivity.registrationStudentModel.motherFirstName = firstName.getText().toString();
                            RegistrationStudentActivity.registrationStudentModel.motherMiddleName = midleName.getText() != null ? midleName.getText().toString() : "";
                            RegistrationStudentActivity.registrationStudentModel.motherLastName = lastName.getText().toString();
                            RegistrationStudentActivity.registrationStudentModel.motherEmail = emailAddress.getText().toString();
                            RegistrationStudentActivity.registrationStudentModel.motherAddress = homeAddress.getText().toString();
                            RegistrationStudentActivity.registrationStudentModel.motherPhoneNo = phoneAddress.getText().toString();
                            // Same short-circuit order as the father case: validateEmailformother
                            // is reached only once the names and address checks pass.
                            if (TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.motherFirstName) || TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.motherLastName) ||
                                    RegistrationStudentActivity.registrationStudentModel.motherEmail == null || RegistrationStudentActivity.registrationStudentModel.motherAddress == null ||
                                    TextUtils.isEmpty(homeAddress.getText().toString())
                                    || RegistrationStudentActivity.registrationStudentModel.motherAddress == null || !validateEmailformother()
                                    || RegistrationStudentActivity.registrationStudentModel.motherPhoneNo == null) {
                                Toast.makeText(getActivity().getApplicationContext(), "Fill all Fields", Toast.LENGTH_SHORT).show();
                            } else {
                                // Same 10-or-11-character rule as the father phone.
                                if (RegistrationStudentActivity.registrationStudentModel.motherPhoneNo.length() == 11 || RegistrationStudentActivity.registrationStudentModel.motherPhoneNo.length() == 10){
                                    doApiCall();
                                }else {
                                    Toast.makeText(getActivity().getApplicationContext(), "Enter correct phone number!", Toast.LENGTH_SHORT).show();
                                }
                            }
                            break;
                        }
                        case 2: {
                            // Both parents: both groups are copied into the model first, so both
                            // are saved even if only one of them fails validation.
                            RegistrationStudentActivity.registrationStudentModel.motherFirstName = firstName.getText().toString();
                            RegistrationStudentActivity.registrationStudentModel.motherMiddleName = midleName.getText() != null ? midleName.getText().toString() : "";
                            RegistrationStudentActivity.registrationStudentModel.motherLastName = lastName.getText().toString();
                            RegistrationStudentActivity.registrationStudentModel.motherEmail = emailAddress.getText().toString();
                            RegistrationStudentActivity.registrationStudentModel.motherAddress = homeAddress.getText().toString();
                            RegistrationStudentActivity.registrationStudentModel.motherPhoneNo = phoneAddress.getText().toString();
                            RegistrationStudentActivity.registrationStudentModel.fatherFirstName = firstNamef.getText().toString();
                            RegistrationStudentActivity.registrationStudentModel.fatherMiddleName = midleNamef.getText() != null ? midleNamef.getText().toString() : "";
                            RegistrationStudentActivity.registrationStudentModel.fatherLastName = lastNamef.getText().toString();
                            RegistrationStudentActivity.registrationStudentModel.fatherEmail = emailAddressf.getText().toString();
                            RegistrationStudentActivity.registrationStudentModel.fatherAddress = homeAddressf.getText().toString();
                            RegistrationStudentActivity.registrationStudentModel.fatherPhoneNo = phoneAddressf.getText().toString();

                            // The father group is checked before the mother group, so the mother's
                            // email error appears only after every father check and the mother's
                            // names pass; a bad father email stops evaluation before the mother's
                            // email is looked at.
                            if (TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.fatherFirstName) || TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.fatherLastName) || RegistrationStudentActivity.registrationStudentModel.fatherEmail == null ||
                                    RegistrationStudentActivity.registrationStudentModel.fatherAddress == null || TextUtils.isEmpty(homeAddressf.getText().toString()) || RegistrationStudentActivity.registrationStudentModel.fatherPhoneNo == null || !validateEmailforfather()
                                    || TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.motherFirstName) || TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.motherLastName) ||
                                    RegistrationStudentActivity.registrationStudentModel.motherEmail == null || !validateEmailformother() || RegistrationStudentActivity.registrationStudentModel.motherAddress == null
                                    || TextUtils.isEmpty(homeAddress.getText().toString()) || RegistrationStudentActivity.registrationStudentModel.motherPhoneNo == null) {
                                Toast.makeText(getActivity().getApplicationContext(), "Fill all Fields", Toast.LENGTH_SHORT).show();
                            } else {
                                // Both numbers must be 10 or 11 characters long; either one
                                // failing shows the same single message.
                                if ((RegistrationStudentActivity.registrationStudentModel.motherPhoneNo.length() == 11 || RegistrationStudentActivity.registrationStudentModel.motherPhoneNo.length() == 10)
                                        && (RegistrationStudentActivity.registrationStudentModel.fatherPhoneNo.length() == 11 || RegistrationStudentActivity.registrationStudentModel.fatherPhoneNo.length() == 10)){
                                    doApiCall();
                                }else {
                                    Toast.makeText(getActivity().getApplicationContext(), "Enter correct phone number!", Toast.LENGTH_SHORT).show();
                                }
                            }

                            break;
                        }
                        case 3: {
                            // Guardian: the four values go to the guardian model fields, and
                            // guardianRelation was already set by the relation picker.
                            RegistrationStudentActivity.registrationStudentModel.guardianFirstName = firstNameg.getText().toString();
                            RegistrationStudentActivity.registrationStudentModel.guardianMiddleName = midleNameg.getText() != null ? midleNameg.getText().toString() : "";
                            RegistrationStudentActivity.registrationStudentModel.guardianLastName = lastNameg.getText().toString();
                            RegistrationStudentActivity.registrationStudentModel.guardianEmail = emailAddressg.getText().toString();
                            RegistrationStudentActivity.registrationStudentModel.guardianAddress = homeAddressg.getText().toString();
                            RegistrationStudentActivity.registrationStudentModel.guardianPhoneNo = phoneAddressg.getText().toString();
                            // guardianRelation keeps the lowercase value the picker stored, for
                            // example "aunty" for "Aunty", and stays null until one is picked.

                            if (TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.guardianFirstName) || TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.guardianLastName) || RegistrationStudentActivity.registrationStudentModel.guardianAddress == null || TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.guardianPhoneNo) || !validateEmailforguardian()
                                    || RegistrationStudentActivity.registrationStudentModel.guardianAddress == null || TextUtils.isEmpty(homeAddressg.getText().toString()) || RegistrationStudentActivity.registrationStudentModel.guardianRelation == null) {
                                // Shown when a name, the address or the phone is empty, the email
                                // is invalid, or no relation has been picked; the guardian phone
                                // is checked for emptiness only before moving on.
                                Toast.makeText(getActivity().getApplicationContext(), "Fill all Fields", Toast.LENGTH_SHORT).show();
                            } else {
                                doApiCall();
                            }
                            break;
                        }
                    }
                }
            }
        });

        // Opens the parent chooser, whose pick decides mainPost and the visible groups.
        whoContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWho();
            }
        });
        relationshipContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The soft keyboard is hidden first using whichever view holds focus; with no
                // focused view there is no window token and the step is skipped.
                View theView = getActivity().getCurrentFocus();
                if (theView != null) {
                    ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(theView.getWindowToken(), 0);
                }
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
                // Inflate a custom view using layout inflater
                View view = inflater.inflate(R.layout.custom_relation_popup, null);
                // The popup sizes itself to the wrapped list content.
                final PopupWindow pw = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT, true);
                pw.setFocusable(true);
                pw.showAtLocation(relationShipg, Gravity.TOP, -2, -2);

                RecyclerView recyclerView = view.findViewById(R.id.recycler_view);

                RecyclerView.LayoutManager LayoutManager = new LinearLayoutManager(getActivity());
                recyclerView.setLayoutManager(LayoutManager);
                recyclerView.setHasFixedSize(true);
                // Labels in display order; the position delivered to onItemClick indexes straight
                // into this list.
                final List<String> relations = Arrays.asList("Aunty", "Uncle", "Wife", "Husband", "Brother",
                        "Sister", "Father", "Mother", "Son", "Daughter", "In-Law", "Relative", "Friend");
                // The same StringCustomAdapter is used for the parent chooser, fed a different
                // list of labels.
                StringCustomAdapter clubListAdapter = new StringCustomAdapter(getActivity(), relations);
                recyclerView.setAdapter(clubListAdapter);
                recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Stored lower-cased but shown as listed: position 10 saves "in-law" in
                        // the model and shows "In-Law" in the row.
                        RegistrationStudentActivity.registrationStudentModel.guardianRelation = relations.get(position).toLowerCase();
                        relationShipg.setText(relations.get(position));
                        // Dismissed only after both the model and the label are updated.
                        pw.dismiss();
                    }

                    @Override
                    public void onLongItemClick(View view, int position) {

                    }
                }));
                // Anchored directly below the relation row.
                pw.showAsDropDown(relationshipContainer);
            }
        });

        // Runs at the end so whoText and group visibility reflect stayWith; when stayWith was
        // already saved, setDataIfExists ran it earlier and this second run produces the same
        // result.
        prefillForm();
        return view;
    }

    /**
     * Creates a fresh PickPhotoStudentFragment each time and hands it to the activity's
     * getFragment; the cast requires the host activity to be RegistrationStudentActivity,
     * otherwise a ClassCastException is thrown.
     */
    private void doApiCall() {
        PickPhotoStudentFragment pickPhotoStudentFragment = new PickPhotoStudentFragment();
        ((RegistrationStudentActivity) getActivity()).getFragment(pickPhotoStudentFragment);
    }

    /**
     * Shows the parent chooser under whoContainer; a pick updates mainPost, stayWith, group
     * visibility and whoText in one step.
     */
    private void showWho() {
        View theView = getActivity().getCurrentFocus();
        if (theView != null) {
            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(theView.getWindowToken(), 0);
        }
        LayoutInflater inflater = (LayoutInflater) this.getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
        // Inflate a custom view using layout inflater
        View view = inflater.inflate(R.layout.custom_popup, null);
        final PopupWindow pw = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, true);
        pw.setFocusable(true);

        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);

        RecyclerView.LayoutManager LayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(LayoutManager);
        recyclerView.setHasFixedSize(true);
        // The order must match the mainPost cases and the stayWith strings in
        // showFormBaseOnWhoSelection and prefillForm.
        final List<String> parentsList = Arrays.asList("Father", "Mother", "Both Parent", "Guardian");
        StringCustomAdapter clubListAdapter = new StringCustomAdapter(getActivity(), parentsList);
        recyclerView.setAdapter(clubListAdapter);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // mainPost is set before the form is switched, so a next-button tap right after
                // the pick validates the group that just became visible.
                pw.dismiss();
                mainPost = position;
                // Also writes stayWith into the model, so the pick is remembered even if the user
                // leaves without pressing next.
                showFormBaseOnWhoSelection(position);
                whoText.setText(parentsList.get(position));
            }

            @Override
            public void onLongItemClick(View view, int position) {

            }
        }));


        // Anchored directly below the who row.
        pw.showAsDropDown(whoContainer);
    }

    /**
     * Maps a chooser index to the model's stayWith value and shows only the matching groups;
     * position 2 shows both the mother and father groups, and any value outside 0 to 3 changes
     * nothing.
     */
    private void showFormBaseOnWhoSelection(int position) {
        if (position == 0) {
            RegistrationStudentActivity.registrationStudentModel.stayWith = "father";
            mContainer.setVisibility(View.GONE);
            fContainer.setVisibility(View.VISIBLE);
            gContainer.setVisibility(View.GONE);
        } else if (position == 1) {
            RegistrationStudentActivity.registrationStudentModel.stayWith = "mother";
            mContainer.setVisibility(View.VISIBLE);
            fContainer.setVisibility(View.GONE);
            gContainer.setVisibility(View.GONE);
        } else if (position == 2) {
            RegistrationStudentActivity.registrationStudentModel.stayWith = "both";
            mContainer.setVisibility(View.VISIBLE);
            fContainer.setVisibility(View.VISIBLE);
            gContainer.setVisibility(View.GONE);
        } else if (position == 3) {
            RegistrationStudentActivity.registrationStudentModel.stayWith = "guardian";
            mContainer.setVisibility(View.GONE);
            fContainer.setVisibility(View.GONE);
            gContainer.setVisibility(View.VISIBLE);
        }

    }
    /**
     * Rebuilds the chooser state from the saved stayWith: "both" gives index 2, which shows the
     * mother and father groups and sets whoText to "Both Parent".
     */
    private void prefillForm() {
        String stayWith = RegistrationStudentActivity.registrationStudentModel.stayWith;
        List<String> parentsList = Arrays.asList("father", "mother", "both", "guardian");
        // indexOf compares with equals, so a null stayWith or any other spelling, such as a
        // capitalised "Father", gives -1 and leaves visibility and whoText untouched.
        int index = parentsList.indexOf(stayWith);
        if (index != -1) {
            showFormBaseOnWhoSelection(index);
        }
        // Display labels in the same order as the lowercase values above, so one index serves both
        // lists.
        List<String> parentsList1 = Arrays.asList("Father", "Mother", "Both Parent", "Guardian");
        if (index != -1) {
            whoText.setText(parentsList1.get(index));
        }
    }

    /**
     * Sets the father and mother fields and the guardian's middle name, last name, email, address,
     * phone and relation back to null; a following setDataIfExists then skips those views because
     * their values are empty.
     */
    private void resetDataOnBackPress() {
        RegistrationStudentActivity.registrationStudentModel.fatherFirstName = null;
        RegistrationStudentActivity.registrationStudentModel.fatherMiddleName = null;
        RegistrationStudentActivity.registrationStudentModel.fatherLastName = null;
        RegistrationStudentActivity.registrationStudentModel.fatherEmail = null;
        RegistrationStudentActivity.registrationStudentModel.fatherAddress = null;
        RegistrationStudentActivity.registrationStudentModel.fatherPhoneNo = null;

        RegistrationStudentActivity.registrationStudentModel.guardianMiddleName = null;
        RegistrationStudentActivity.registrationStudentModel.guardianLastName = null;
        RegistrationStudentActivity.registrationStudentModel.guardianEmail = null;
        RegistrationStudentActivity.registrationStudentModel.guardianAddress = null;
        RegistrationStudentActivity.registrationStudentModel.guardianPhoneNo = null;
        RegistrationStudentActivity.registrationStudentModel.guardianRelation = null;

        RegistrationStudentActivity.registrationStudentModel.motherFirstName = null;
        RegistrationStudentActivity.registrationStudentModel.motherLastName = null;
        RegistrationStudentActivity.registrationStudentModel.motherMiddleName = null;
        RegistrationStudentActivity.registrationStudentModel.motherEmail = null;
        RegistrationStudentActivity.registrationStudentModel.motherAddress = null;
        RegistrationStudentActivity.registrationStudentModel.motherPhoneNo = null;
    }

    /**
     * Returns the TextValidator result for the father's email text and, on failure, puts an inline
     * error on that field as well as returning false.
     */
    private boolean validateEmailforfather() {
        if (!TextValidator.validateEmail(emailAddressf.getText().toString())) {
            emailAddressf.setError("Please enter a valid Email");
            return false;
        } else
            return true;
    }

    /**
     * Same check for the mother's email field.
     */
    private boolean validateEmailformother() {
        if (!TextValidator.validateEmail(emailAddress.getText().toString())) {
            emailAddress.setError("Please enter a valid Email");
            return false;
        } else
            return true;
    }

    /**
     * Same check for the guardian's email field.
     */
    private boolean validateEmailforguardian() {
        if (!TextValidator.validateEmail(emailAddressg.getText().toString())) {
            emailAddressg.setError("Please enter a valid Email");
            return false;
        } else
            return true;
    }

    /**
     * Restores the saved chooser choice first, then fills each father field only when its saved
     * value is non-empty, then the mother and guardian groups; empty or null values leave the
     * layout's own text in place.
     */
    private void setDataIfExists() {
        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.stayWith)) {
            List<String> parentsList = Arrays.asList("father", "mother", "both", "guardian");
            // Uses the same order as the chooser, so "guardian" gives mainPost 3; an unrecognised
            // value gives -1, which leaves the next button inactive.
            mainPost = parentsList.indexOf(RegistrationStudentActivity.registrationStudentModel.stayWith);
            prefillForm();
        }
        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.fatherFirstName)) {
            firstNamef.setText(RegistrationStudentActivity.registrationStudentModel.fatherFirstName);
        }
        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.fatherLastName)) {
            lastNamef.setText(RegistrationStudentActivity.registrationStudentModel.fatherLastName);
        }
        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.fatherMiddleName)) {
            midleNamef.setText(RegistrationStudentActivity.registrationStudentModel.fatherMiddleName);
        }
        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.fatherPhoneNo)) {
            phoneAddressf.setText(RegistrationStudentActivity.registrationStudentModel.fatherPhoneNo);
        }
        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.fatherAddress)) {
            homeAddressf.setText(RegistrationStudentActivity.registrationStudentModel.fatherAddress);
        }
        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.fatherEmail)) {
            emailAddressf.setText(RegistrationStudentActivity.registrationStudentModel.fatherEmail);
        }
        // The mother and guardian groups are restored even when the other groups are hidden, so
        // switching the chooser later shows whatever was typed before.
        setMotherDetailIfExist();
        setGuardianDetailIfExist();
    }

    /**
     * Copies each non-empty saved mother value into its field; empty ones are skipped.
     */
    private void setMotherDetailIfExist() {
        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.motherFirstName)) {
            firstName.setText(RegistrationStudentActivity.registrationStudentModel.motherFirstName);
        }
        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.motherMiddleName)) {
            midleName.setText(RegistrationStudentActivity.registrationStudentModel.motherMiddleName);
        }
        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.motherLastName)) {
            lastName.setText(RegistrationStudentActivity.registrationStudentModel.motherLastName);
        }
        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.motherEmail)) {
            emailAddress.setText(RegistrationStudentActivity.registrationStudentModel.motherEmail);
        }
        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.motherAddress)) {
            homeAddress.setText(RegistrationStudentActivity.registrationStudentModel.motherAddress);
        }
        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.motherPhoneNo)) {
            phoneAddress.setText(RegistrationStudentActivity.registrationStudentModel.motherPhoneNo);
        }
    }

    /**
     * Copies each non-empty saved guardian value, including the relation, into its view.
     */
    private void setGuardianDetailIfExist() {

        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.guardianFirstName)) {
            firstNameg.setText(RegistrationStudentActivity.registrationStudentModel.guardianFirstName);
        }
        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.guardianMiddleName)) {
            midleNameg.setText(RegistrationStudentActivity.registrationStudentModel.guardianMiddleName);
        }
        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.guardianLastName)) {
            lastNameg.setText(RegistrationStudentActivity.registrationStudentModel.guardianLastName);
        }
        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.guardianEmail)) {
            emailAddressg.setText(RegistrationStudentActivity.registrationStudentModel.guardianEmail);
        }
        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.guardianAddress)) {
            homeAddressg.setText(RegistrationStudentActivity.registrationStudentModel.guardianAddress);
        }
        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.guardianPhoneNo)) {
            phoneAddressg.setText(RegistrationStudentActivity.registrationStudentModel.guardianPhoneNo);
        }
        // The relation is written back exactly as stored, so a saved "aunty" is shown as "aunty"
        // rather than the picker's "Aunty".
        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.guardianRelation)) {
            relationShipg.setText(RegistrationStudentActivity.registrationStudentModel.guardianRelation);
        }
    }
}
