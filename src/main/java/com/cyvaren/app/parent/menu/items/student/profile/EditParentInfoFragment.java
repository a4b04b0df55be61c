/*
 * Lets a user edit who a student lives with (father, mother, both parents, or a guardian) and that
 * person's details, then hands the result on for saving. The host first passes the existing
 * parents list and a listener through setparentSavelistener; onCreateView then builds the form and
 * calls updateUi, which reads that list to pick the starting choice and prefill the fields. The
 * "stay with" popup changes the choice, stored in mainPost, and shows the matching form sections.
 * On Next, editProfileData copies the visible fields into the shared static
 * StudentProfileEditActivity.editProfileParentModel, validates them with TextValidator, and calls
 * listener.onSaveparentinfoclicked only if every check passes.
 */
package com.cyvaren.app.parent.menu.items.student.profile;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.adapter.RecyclerItemClickListener;
import com.cyvaren.app.auth.student.StringCustomAdapter;
import com.cyvaren.app.server.model.response.GetEditProfilepageResponse;
import com.cyvaren.app.server.model.response.GetProfileResponse;
import com.cyvaren.app.server.model.response.LoginResponse;
import com.cyvaren.app.tools.TextValidator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The parent* fields hold the mother's form: mainPost 1 copies them into the mother* model fields.
 * The parenttwo* fields hold the father's form, copied into father* for mainPost 0. The guardian*
 * fields feed the guardian* model fields.
 */
public class EditParentInfoFragment extends Fragment {
    TextView nextButton;
    TextView  backbtn;
    private static final String EXTRA_ITEM = "item";
    EditText parentFullname,parentMiddlename,parentLastname,parentHomeAddress,parentPhonenumber,parentEmail;
    /**
     * One listener serves both the back and save callbacks; setparentSavelistener and
     * setparentBacklistener both assign it, so whichever runs last wins. It must be set before the
     * user taps Back or Next, or the click throws.
     */
    EditParentinficlickedListener listener;
    /**
     * Must be assigned through setparentSavelistener before the view is created, because updateUi
     * reads its size from inside onCreateView.
     */
    ArrayList<GetEditProfilepageResponse.Parents> parents;
    TextView stayWith;
    /**
     * Built in updateUi. Its indexes 0 to 3 are the same numbers used for mainPost and in
     * showFormBaseOnWhoSelection.
     */
    List<String> parentsList;
    LinearLayout fathercontainer, mothercontainer,guardiancontainer;
    EditText parenttwoFullname,parenttwoMiddlename,parenttwoLastname,parenttwoHomeAddress,parenttwoPhonenumber,parenttwoEmail;
    /**
     * Current "stay with" choice: -1 none, 0 father, 1 mother, 2 both, 3 guardian. It stays -1
     * when the parents list has neither one nor two entries and the user has not picked from the
     * popup; Next then does nothing.
     */
    private  int mainPost = -1;
    EditText guardianFullname,guardianMiddlename,guardianLastname,guardianHomeAddress,guardianPhonenumber,guardianEmail;
    private TextView relationShipg;
    /**
     * Packs the list into the fragment arguments as a Serializable under EXTRA_ITEM. The form
     * itself is filled from the list given to setparentSavelistener.
     */
    public static Fragment newInstance(ArrayList<GetProfileResponse.Parents> parents) {
        EditParentInfoFragment fragment = new EditParentInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_ITEM, parents);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Every widget lookup below must finish before updateUi runs at the end of this method,
        // since updateUi writes into these views and toggles the containers.
        final View view = inflater.inflate(R.layout.edit_profile_parent_info, container, false);
        stayWith = view.findViewById(R.id.stayWith);
        parentFullname = view.findViewById(R.id.full_name_parent);
        parentMiddlename = view.findViewById(R.id.middle_name_parent);
        parentLastname = view.findViewById(R.id.last_name_parent);
        parentHomeAddress = view.findViewById(R.id.home_address_parent);
        parentPhonenumber = view.findViewById(R.id.phone_number_parent);
        parentEmail = view.findViewById(R.id.email_address_parent);
        fathercontainer = view.findViewById(R.id.fathers_container);
        mothercontainer = view.findViewById(R.id.mothers_container);
        guardiancontainer = view.findViewById(R.id.g_container);
        relationShipg = view.findViewById(R.id.relation_guardian);
        parenttwoFullname = view.findViewById(R.id.full_name_parenttwo);
        parenttwoMiddlename = view.findViewById(R.id.middle_name_parenttwo);
        parenttwoLastname = view.findViewById(R.id.last_name_parenttwo);
        parenttwoHomeAddress = view.findViewById(R.id.home_address_parenttwo);
        parenttwoPhonenumber = view.findViewById(R.id.phone_number_parenttwo);
        parenttwoEmail = view.findViewById(R.id.email_address_parenttwo);
        //Guardian Form
        guardianFullname = view.findViewById(R.id.g_full_name_parenttwo);
        guardianMiddlename = view.findViewById(R.id.g_middle_name_parenttwo);
        guardianLastname = view.findViewById(R.id.g_last_name_parenttwo);
        guardianHomeAddress = view.findViewById(R.id.g_home_address_parenttwo);
        guardianPhonenumber = view.findViewById(R.id.g_phone_number_parenttwo);
        guardianEmail = view.findViewById(R.id.g_email_address_parenttwo);

        nextButton = view.findViewById(R.id.next6_btn);
        backbtn = view.findViewById(R.id.back_btn);
        // Back only notifies the host. Nothing typed here is copied into the shared model on this
        // path.
        backbtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onBackClicked();
            }
        });
        // Next runs the copy-and-validate pass. The host hears about it only through
        // onSaveparentinfoclicked when everything passes.
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
               editProfileData();
            }
        });

        stayWith.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDilog();
            }
        });

        // Opens a relation picker for the guardian. It hides the soft keyboard first, reading the
        // focused view from the activity, so the popup is not covered.
        relationShipg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                View view = getActivity().getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                LayoutInflater layoutInflater = (LayoutInflater) getActivity()
                        .getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);

                View popupView = layoutInflater.inflate(R.layout.custom_relation_popup, null);

                // The final true argument makes the popup focusable, so it takes touches and can
                // be dismissed by tapping outside it.
                final PopupWindow pw = new PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT, true);
                pw.setFocusable(true);
                pw.showAtLocation(relationShipg, Gravity.TOP, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                final RecyclerView recyclerView = popupView.findViewById(R.id.recycler_view);
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                recyclerView.setHasFixedSize(true);
                // Display labels in title case. Only the lowercased form is stored in the model.
                final List<String> items = Arrays.asList("Aunty", "Uncle", "Wife", "Husband", "Brother", "Sister", "Father", "Mother", "Son", "Daughter", "In-Law", "Relative", "Friend");
                StringCustomAdapter adapter = new StringCustomAdapter(getActivity(), items);

                recyclerView.setAdapter(adapter);
                recyclerView.addOnItemTouchListener(
                        new RecyclerItemClickListener(getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                            @Override
                            public void onItemClick(final View view, int position) {
                                // The relation is stored lowercased, so picking "In-Law" stores
                                // "in-law" and "Friend" stores "friend". The label keeps its
                                // original casing. The guardian branch of editProfileData refuses
                                // to save while this value is null.
                                StudentProfileEditActivity.editProfileParentModel.guardianRelation = items.get(position).toLowerCase();
                                relationShipg.setText(items.get(position));
                                pw.dismiss();
                            }
                            @Override
                            public void onLongItemClick(final View view, int position) {
                            }
                        })
                );
                pw.showAsDropDown(relationShipg);
            }
        });
        // Runs after all views and listeners are wired, so the prefill and container visibility it
        // sets override the layout defaults.
        updateUi();
        return  view;
    }

    /**
     * Branches on mainPost and copies only the sections for that choice into the shared model
     * before validating. Fields of sections that are not chosen are left as they were in the
     * model. With mainPost -1 nothing is copied and no message appears. The conditions use
     * short-circuit &&, so each validator, which shows its own message when it fails, runs only
     * after the checks before it pass. A failing validator inside a combined condition is then
     * followed by the "Fill all Fields" message from the else branch.
     */
    private void editProfileData() {
        if (mainPost == -1){
            // nothing selected yet
        }else if (mainPost == 0){
            /**
             * Father Form
             */
            StudentProfileEditActivity.editProfileParentModel.fatherFirstName = parenttwoFullname.getText().toString();
            // An empty middle name is stored as "" and is allowed. validateMiddlenameforfather
            // checks it only when text is present.
            StudentProfileEditActivity.editProfileParentModel.fatherMiddleName = parenttwoMiddlename.getText() != null ? parenttwoMiddlename.getText().toString() : "";
            StudentProfileEditActivity.editProfileParentModel.fatherLastName = parenttwoLastname.getText().toString();
            StudentProfileEditActivity.editProfileParentModel.fatherEmail = parenttwoEmail.getText().toString();
            StudentProfileEditActivity.editProfileParentModel.fatherAddress = parenttwoHomeAddress.getText().toString();
            StudentProfileEditActivity.editProfileParentModel.fatherPhoneNo = parenttwoPhonenumber.getText().toString();
            // The address must be non-empty and the email must pass TextValidator. The names are
            // checked in the nested if, so a bad name shows only the name message, not "Fill all
            // Fields".
            if (StudentProfileEditActivity.editProfileParentModel.fatherFirstName != null &&
                    StudentProfileEditActivity.editProfileParentModel.fatherLastName != null &&
                    StudentProfileEditActivity.editProfileParentModel.fatherEmail != null &&
                    StudentProfileEditActivity.editProfileParentModel.fatherAddress != null &&
                    validateEmailforfather() &&
                    !TextUtils.isEmpty(parenttwoHomeAddress.getText().toString()) &&
                    StudentProfileEditActivity.editProfileParentModel.fatherPhoneNo != null){
                if (validateparentTwoFirstName() && validateparentTwoLastName() && validateMiddlenameforfather()){
                    // The phone text must be exactly 10 or 11 characters long, counting any spaces
                    // or symbols. For example, "08012345678" has 11 characters and passes, while
                    // "12345" gives the phone message.
                    if (StudentProfileEditActivity.editProfileParentModel.fatherPhoneNo.length() == 11 ||
                    StudentProfileEditActivity.editProfileParentModel.fatherPhoneNo.length() == 10){
                        listener.onSaveparentinfoclicked();
                    }else{
                        Toast.makeText(getActivity().getApplicationContext(), "Enter correct phone number!", Toast.LENGTH_SHORT).show();
                    }
                }
            }else{
                Toast.makeText(getActivity().getApplicationContext(), "Fill all Fields", Toast.LENGTH_SHORT).show();
            }
        }else if(mainPost == 1){
            /**
             * Mother Form
             */
            StudentProfileEditActivity.editProfileParentModel.motherFirstName = parentFullname.getText().toString();
            StudentProfileEditActivity.editProfileParentModel.motherMiddleName = parentMiddlename.getText() != null ? parentMiddlename.getText().toString() : "";
            StudentProfileEditActivity.editProfileParentModel.motherLastName = parentLastname.getText().toString();
            StudentProfileEditActivity.editProfileParentModel.motherEmail = parentEmail.getText().toString();
            StudentProfileEditActivity.editProfileParentModel.motherAddress = parentHomeAddress.getText().toString();
            StudentProfileEditActivity.editProfileParentModel.motherPhoneNo = parentPhonenumber.getText().toString();
            if (StudentProfileEditActivity.editProfileParentModel.motherFirstName != null &&
                    StudentProfileEditActivity.editProfileParentModel.motherLastName != null &&
                    StudentProfileEditActivity.editProfileParentModel.motherEmail != null &&
                    StudentProfileEditActivity.editProfileParentModel.motherAddress != null &&
                    !TextUtils.isEmpty(parentHomeAddress.getText().toString()) &&
                    StudentProfileEditActivity.editProfileParentModel.motherAddress != null &&
                    validateEmailformother() &&
                    StudentProfileEditActivity.editProfileParentModel.motherPhoneNo != null){
                // Same shape as the father branch: a valid first and last name, and a middle name
                // that is empty or valid, are required before the phone length check.
                if (validateparentFirstName() && validateparentLastName() && validateMiddlenameformother()){
                    if (StudentProfileEditActivity.editProfileParentModel.motherPhoneNo.length() == 11 ||
                    StudentProfileEditActivity.editProfileParentModel.motherPhoneNo.length() == 10){
                        listener.onSaveparentinfoclicked();
                    }else{
                        Toast.makeText(getActivity().getApplicationContext(), "Enter correct phone number!", Toast.LENGTH_SHORT).show();
                    }
                }
            }else{
                Toast.makeText(getActivity().getApplicationContext(), "Fill all Fields", Toast.LENGTH_SHORT).show();
            }
        }else if (mainPost == 2){
            /***
             * Mother Form
             */
            StudentProfileEditActivity.editProfileParentModel.motherFirstName = parentFullname.getText().toString();
            StudentProfileEditActivity.editProfileParentModel.motherMiddleName = parentMiddlename.getText() != null ? parentMiddlename.getText().toString() : "";
            StudentProfileEditActivity.editProfileParentModel.motherLastName = parentLastname.getText().toString();
            StudentProfileEditActivity.editProfileParentModel.motherEmail = parentEmail.getText().toString();
            StudentProfileEditActivity.editProfileParentModel.motherAddress = parentHomeAddress.getText().toString();
            StudentProfileEditActivity.editProfileParentModel.motherPhoneNo = parentPhonenumber.getText().toString();

            /**
             * Father Form
             */
            StudentProfileEditActivity.editProfileParentModel.fatherFirstName = parenttwoFullname.getText().toString();
            StudentProfileEditActivity.editProfileParentModel.fatherMiddleName = parenttwoMiddlename.getText() != null ? parenttwoMiddlename.getText().toString() : "";
            StudentProfileEditActivity.editProfileParentModel.fatherLastName = parenttwoLastname.getText().toString();
            StudentProfileEditActivity.editProfileParentModel.fatherEmail = parenttwoEmail.getText().toString();
            StudentProfileEditActivity.editProfileParentModel.fatherAddress = parenttwoHomeAddress.getText().toString();
            StudentProfileEditActivity.editProfileParentModel.fatherPhoneNo = parenttwoPhonenumber.getText().toString();
            // The father and mother checks are folded into one condition and run in order: father
            // names, father email, then mother names and email. The first validator that fails
            // stops the rest and shows its message, followed by "Fill all Fields".
            if (StudentProfileEditActivity.editProfileParentModel.fatherFirstName != null &&
                    validateparentTwoFirstName() &&
                    StudentProfileEditActivity.editProfileParentModel.fatherLastName != null &&
                    validateparentTwoLastName() &&
                    validateMiddlenameforfather() &&
                    StudentProfileEditActivity.editProfileParentModel.fatherEmail != null &&
                    StudentProfileEditActivity.editProfileParentModel.fatherAddress != null &&
                    !TextUtils.isEmpty(parenttwoHomeAddress.getText().toString()) &&
                    StudentProfileEditActivity.editProfileParentModel.fatherPhoneNo != null &&
                    validateEmailforfather() &&
                    StudentProfileEditActivity.editProfileParentModel.motherFirstName != null &&
                    validateparentFirstName() &&
                    StudentProfileEditActivity.editProfileParentModel.motherLastName != null &&
                    validateparentLastName() &&
                    validateMiddlenameformother() &&
                    StudentProfileEditActivity.editProfileParentModel.motherEmail != null &&
                    validateEmailformother() &&
                    StudentProfileEditActivity.editProfileParentModel.motherAddress != null &&
                    !TextUtils.isEmpty(parentHomeAddress.getText().toString()) &&
                    StudentProfileEditActivity.editProfileParentModel.motherPhoneNo != null){
                // In this branch the 10-or-11 length test reads motherPhoneNo only.
                if (StudentProfileEditActivity.editProfileParentModel.motherPhoneNo.length() == 11 ||
                        StudentProfileEditActivity.editProfileParentModel.motherPhoneNo.length() == 10){
                    listener.onSaveparentinfoclicked();
                }else{
                    Toast.makeText(getActivity().getApplicationContext(), "Enter correct phone number!", Toast.LENGTH_SHORT).show();
                }
            }else{
                Toast.makeText(getActivity().getApplicationContext(), "Fill all Fields", Toast.LENGTH_SHORT).show();
            }
        }else if (mainPost == 3){
            /**
             * For Guardian Form
             */
            StudentProfileEditActivity.editProfileParentModel.guardianFirstName = guardianFullname.getText().toString();
            StudentProfileEditActivity.editProfileParentModel.guardianMiddleName = guardianMiddlename.getText() != null ? guardianMiddlename.getText().toString() : "";
            StudentProfileEditActivity.editProfileParentModel.guardianLastName = guardianLastname.getText().toString();
            StudentProfileEditActivity.editProfileParentModel.guardianEmail = guardianEmail.getText().toString();
            StudentProfileEditActivity.editProfileParentModel.guardianAddress = guardianHomeAddress.getText().toString();
            StudentProfileEditActivity.editProfileParentModel.guardianPhoneNo = guardianPhonenumber.getText().toString();
            // guardianRelation keeps the lowercase value set when a relation was picked from the
            // popup, and stays null until one is.
            // Guardian saving has no phone length check. It requires valid first and last names, a
            // valid email, a valid middle name when one is given, and a non-empty address.
            if (StudentProfileEditActivity.editProfileParentModel.guardianFirstName != null &&
                    validateGuardianFirstName() &&
                    StudentProfileEditActivity.editProfileParentModel.guardianLastName != null &&
                    validateGuardianLastName() &&
                    validateMiddlenameforguardian() &&
                    StudentProfileEditActivity.editProfileParentModel.guardianAddress != null &&
                    StudentProfileEditActivity.editProfileParentModel.guardianPhoneNo != null &&
                    validateEmailforguardian() &&
                    StudentProfileEditActivity.editProfileParentModel.guardianAddress != null &&
                    !TextUtils.isEmpty(guardianHomeAddress.getText().toString()) &&
                    StudentProfileEditActivity.editProfileParentModel.guardianRelation != null ){
                listener.onSaveparentinfoclicked();
            }else{
                Toast.makeText(getActivity().getApplicationContext(), "Fill all Fields", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Each validator follows one pattern: test one widget's text with TextValidator, show a short
     * toast on failure, and return the result. Callers rely on the boolean and do not show a toast
     * of their own for that field.
     */
    private boolean validateEmailforfather() {

        if (!TextValidator.validateEmail(parenttwoEmail.getText().toString())) {
            Toast.makeText(getActivity().getApplicationContext(), "Please enter a valid Email", Toast.LENGTH_SHORT).show();
            return  false;
        }
        return true;
    }

    private boolean validateEmailformother() {
        if (!TextValidator.validateEmail(parentEmail.getText().toString())) {
            Toast.makeText(getActivity().getApplicationContext(), "Please enter a valid Email", Toast.LENGTH_SHORT).show();
            return  false;
        }
        return true;
    }

    private boolean validateEmailforguardian() {

        if (!TextValidator.validateEmail(guardianEmail.getText().toString())) {
            Toast.makeText(getActivity().getApplicationContext(), "Please enter a valid Email", Toast.LENGTH_SHORT).show();
            return  false;
        }
        return true;
    }

    /**
     * This one and validateparentLastName check the mother's form, which is the parent* widgets,
     * despite the generic names.
     */
    private boolean validateparentFirstName() {
        if (!TextValidator.validateName(parentFullname.getText().toString())) {
            Toast.makeText(getActivity().getApplicationContext(), "Please enter a valid name", Toast.LENGTH_SHORT).show();
            return  false;
        }
        return true;
    }

    private boolean validateparentLastName() {
     if (!TextValidator.validateName(parentLastname.getText().toString())) {
            Toast.makeText(getActivity().getApplicationContext(), "Please enter a valid name", Toast.LENGTH_SHORT).show();
            return  false;
        }
        return true;
    }

    /**
     * Middle-name validators accept an empty field and run the name rule only when text is
     * present. For example, "" returns true with no toast, while a value that
     * TextValidator.validateName rejects shows "Please enter a valid name" and returns false.
     */
    private boolean validateMiddlenameforfather() {

        if (!TextUtils.isEmpty(parenttwoMiddlename.getText().toString())){
            if (!TextValidator.validateName(parenttwoMiddlename.getText().toString())) {
                Toast.makeText(getActivity().getApplicationContext(), "Please enter a valid name", Toast.LENGTH_SHORT).show();
                return  false;
            }
        }
        return true;
    }

    private boolean validateMiddlenameformother() {
        if (!TextUtils.isEmpty(parentMiddlename.getText().toString())){
            if (!TextValidator.validateName(parentMiddlename.getText().toString())) {
                Toast.makeText(getActivity().getApplicationContext(), "Please enter a valid name", Toast.LENGTH_SHORT).show();
                return  false;
            }
        }
        return true;
    }

    private boolean validateMiddlenameforguardian() {
        if (!TextUtils.isEmpty(guardianMiddlename.getText().toString())){
            if (!TextValidator.validateName(guardianMiddlename.getText().toString())) {
                Toast.makeText(getActivity().getApplicationContext(), "Please enter a valid name", Toast.LENGTH_SHORT).show();
                return  false;
            }
        }
        return true;
    }

    /**
     * This one and validateparentTwoLastName check the father's form, which is the parenttwo*
     * widgets. The first and last names are always required to pass validateName, unlike the
     * middle name.
     */
    private boolean validateparentTwoFirstName() {

        if (TextValidator.validateName(parenttwoFullname.getText().toString())) {
            return true;
        }
            Toast.makeText(getActivity().getApplicationContext(), "Please enter a valid name", Toast.LENGTH_SHORT).show();
        return  false;
    }

    private boolean validateparentTwoLastName() {
     if (TextValidator.validateName(parenttwoLastname.getText().toString())) {
         return true;
        }
        Toast.makeText(getActivity().getApplicationContext(), "Please enter a valid name", Toast.LENGTH_SHORT).show();
        return  false;
    }

    private boolean validateGuardianFirstName() {
        if (TextValidator.validateName(guardianFullname.getText().toString())) {
            return true;
        }
        Toast.makeText(getActivity().getApplicationContext(), "Please enter a valid name", Toast.LENGTH_SHORT).show();
        return  false;
    }

    private boolean validateGuardianLastName() {
        if (TextValidator.validateName(guardianLastname.getText().toString())) {
           return true;
        }
        Toast.makeText(getActivity().getApplicationContext(), "Please enter a valid name", Toast.LENGTH_SHORT).show();
        return  false;
    }

    /**
     * Shows the "stay with" chooser listing parentsList, anchored below the stayWith label.
     * parentsList is filled by updateUi during onCreateView, so it exists before this label can be
     * tapped.
     */
    private void showDilog(){
        // Hides the keyboard from whichever view has focus so the dropdown is not covered by it.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        LayoutInflater layoutInflater
                = (LayoutInflater)getActivity()
                .getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);

        View popupView = layoutInflater.inflate(R.layout.custom_popup, null);

        final PopupWindow pw = new PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, true);

        pw.setFocusable(true);
        RecyclerView recyclerView = popupView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        StringCustomAdapter adapter = new StringCustomAdapter(getActivity(), parentsList);
        recyclerView.setAdapter(adapter);
        // A tap dismisses the popup and makes the tapped index the new choice. The index matches
        // parentsList order, so tapping "Both Parent" at index 2 sets mainPost to 2 and shows both
        // parent sections.
        recyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        pw.dismiss();

                        // mainPost must change together with the visible sections. editProfileData
                        // decides what to read from mainPost alone, so a mismatch would validate
                        // hidden fields.
                        mainPost = position;
                        showFormBaseOnWhoSelection(position);
                        stayWith.setText(parentsList.get(position));
                    }

                    @Override
                    public void onLongItemClick(View view, int position) {
                    }
                })
        );
        pw.showAsDropDown(stayWith);
    }

    /**
     * Records the choice in the model as "father", "mother", "both" or "guardian" and shows only
     * the matching containers. Any position outside 0 to 3 changes nothing.
     */
    private void showFormBaseOnWhoSelection(int position) {

        if (position == 0){
            StudentProfileEditActivity.editProfileParentModel.stayWith = "father";
            mothercontainer.setVisibility(View.GONE);
            fathercontainer.setVisibility(View.VISIBLE);
            guardiancontainer.setVisibility(View.GONE);
        }else if (position == 1){
            StudentProfileEditActivity.editProfileParentModel.stayWith = "mother";
            mothercontainer.setVisibility(View.VISIBLE);
            fathercontainer.setVisibility(View.GONE);
            guardiancontainer.setVisibility(View.GONE);
        }else if (position == 2){
            StudentProfileEditActivity.editProfileParentModel.stayWith = "both";
            mothercontainer.setVisibility(View.VISIBLE);
            fathercontainer.setVisibility(View.VISIBLE);
            guardiancontainer.setVisibility(View.GONE);
        }else if (position == 3){
            StudentProfileEditActivity.editProfileParentModel.stayWith = "guardian";
            mothercontainer.setVisibility(View.GONE);
            fathercontainer.setVisibility(View.GONE);
            guardiancontainer.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Chooses the starting form from the number of parents passed in. Two entries select "Both
     * Parent". One entry selects that person's form by its relation string. Any other count leaves
     * mainPost at -1 and the containers as the layout defines them. Each branch sets the label,
     * mainPost, the model's stayWith and the container visibility together, matching
     * showFormBaseOnWhoSelection.
     */
    private void updateUi() {
      SharedPreferenceManager preferenceManager = new SharedPreferenceManager(getActivity());
      LoginResponse user = preferenceManager.getUserInfo().getData();
        // The order here fixes the index meanings used by mainPost: 0 Father, 1 Mother, 2 Both
        // Parent, 3 Guardian.
        parentsList = Arrays.asList("Father", "Mother","Both Parent", "Guardian");

      // With two entries the list order is not assumed. Only the first entry's relation decides
      // who is the mother.
      if(parents.size() == 2){
          stayWith.setText(parentsList.get(2));
          mainPost = 2;
          StudentProfileEditActivity.editProfileParentModel.stayWith = "both";
            mothercontainer.setVisibility(View.VISIBLE);
            fathercontainer.setVisibility(View.VISIBLE);
            guardiancontainer.setVisibility(View.GONE);
            GetEditProfilepageResponse.Parents parent1 = parents.get(0);
            GetEditProfilepageResponse.Parents parent2 = parents.get(1);
            // The relation is compared case-sensitively with the lowercase literal, and the call
            // throws if the relation is null. If the first entry is "mother", it fills the mother
            // (parent*) fields and the second entry fills the father (parenttwo*) fields.
            if(parent1.getRelation().equals("mother")){
                parenttwoFullname.setText(parent2.parentfirstname);
                parenttwoMiddlename.setText(parent2.parentmiddlename);
                parenttwoLastname.setText(parent2.getParentlastname());
                parenttwoEmail.setText(parent2.getEmail());
                parenttwoPhonenumber.setText(parent2.getPhone());
                parenttwoHomeAddress.setText(parent2.getAddress());

                parentFullname.setText(parent1.getParentfirstname());
                parentMiddlename.setText(parent1.getParentmiddlename());
                parentLastname.setText(parent1.getParentlastname());
                parentPhonenumber.setText(parent1.getPhone());
                parentEmail.setText(parent1.getEmail());
                parentHomeAddress.setText(parent1.getAddress());
            }else{
                parenttwoFullname.setText(parent1.getParentfirstname());
                parenttwoMiddlename.setText(parent1.getParentmiddlename());
                parenttwoLastname.setText(parent1.getParentlastname());
                parenttwoEmail.setText(parent1.getEmail());
                parenttwoPhonenumber.setText(parent1.getPhone());
                parenttwoHomeAddress.setText(parent1.getAddress());

                parentFullname.setText(parent2.getParentfirstname());
                parentMiddlename.setText(parent2.getParentmiddlename());
                parentLastname.setText(parent2.getParentlastname());
                parentPhonenumber.setText(parent2.getPhone());
                parentEmail.setText(parent2.getEmail());
                parentHomeAddress.setText(parent2.getAddress());
            }

        }else if(parents.size() == 1){
            GetEditProfilepageResponse.Parents parent1 = parents.get(0);
            if(parent1.getRelation().equals("mother")){
                fathercontainer.setVisibility(View.GONE);
                StudentProfileEditActivity.editProfileParentModel.stayWith = "mother";
                 stayWith.setText(parentsList.get(1));
                 mainPost = 1;
                mothercontainer.setVisibility(View.VISIBLE);
                fathercontainer.setVisibility(View.GONE);
                guardiancontainer.setVisibility(View.GONE);
                parentFullname.setText(parent1.getParentfirstname());
                parentMiddlename.setText(parent1.getParentmiddlename());
                parentLastname.setText(parent1.getParentlastname());
                parentPhonenumber.setText(parent1.getPhone());
                parentEmail.setText(parent1.getEmail());
                parentHomeAddress.setText(parent1.getAddress());
            }else if(parent1.getRelation().equals("guardian")){
                StudentProfileEditActivity.editProfileParentModel.stayWith = "guardian";
                stayWith.setText(parentsList.get(3));
                mainPost = 3;
                mothercontainer.setVisibility(View.GONE);
                fathercontainer.setVisibility(View.GONE);
                guardiancontainer.setVisibility(View.VISIBLE);
                guardianFullname.setText(parent1.getParentfirstname());
                guardianMiddlename.setText(parent1.getParentmiddlename());
                guardianLastname.setText(parent1.getParentlastname());
                guardianPhonenumber.setText(parent1.getPhone());
                guardianEmail.setText(parent1.getEmail());
                guardianHomeAddress.setText(parent1.getAddress());
            }else{
                mothercontainer.setVisibility(View.GONE);
                StudentProfileEditActivity.editProfileParentModel.stayWith = "father";
                stayWith.setText(parentsList.get(0));
                mainPost = 0;
                mothercontainer.setVisibility(View.GONE);
                fathercontainer.setVisibility(View.VISIBLE);
                guardiancontainer.setVisibility(View.GONE);
                parenttwoFullname.setText(parent1.getParentfirstname());
                parenttwoMiddlename.setText(parent1.getParentmiddlename());
                parenttwoLastname.setText(parent1.getParentlastname());
                parenttwoEmail.setText(parent1.getEmail());
                parenttwoPhonenumber.setText(parent1.getPhone());
                parenttwoHomeAddress.setText(parent1.getAddress());
            }
        }

    }

    /**
     * Must be called before the fragment's view is created. It supplies both the save and back
     * listener and the parents list that updateUi reads for prefill.
     */
    public void setparentSavelistener(EditParentinficlickedListener listener,ArrayList<GetEditProfilepageResponse.Parents> parentlist) {
        this.listener = listener;
        this.parents = parentlist;

    }

    /**
     * Replaces the listener set by setparentSavelistener, since both write the same field. The
     * parents list is left unchanged.
     */
    public void setparentBacklistener(EditParentinficlickedListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks to the host. Neither one passes data; the host reads the edited values from
     * StudentProfileEditActivity.editProfileParentModel.
     */
    public interface EditParentinficlickedListener {
        /**
         * Called only after every check for the current mainPost passes and the model fields for
         * that choice have been written.
         */
        void onSaveparentinfoclicked();

        /**
         * Called directly from the back button, with no validation and without copying the form
         * into the model.
         */
        void onBackClicked();
    }
}
