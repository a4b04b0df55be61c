/*
 * Shows an editable form for a staff member's next-of-kin details as one step of a multi-step
 * profile edit. The form is pre-filled from a NextOfKin object when setNextOfKin is called before
 * the view is created. Pressing Next validates the form and copies the values into the static
 * StaffEditProfileActivity.staffEditProfileModel, which the steps share. It then tells the host
 * listener to move on. Pressing Previous only notifies the listener and saves nothing. The
 * relation is picked from a popup list, and choosing one writes it to the shared model straight
 * away.
 */
package com.cyvaren.app.teacher.menu.item.staff.edit_profile;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.cyvaren.app.server.model.response.teacher.GetTeacherProfileResponse;

import java.util.Arrays;
import java.util.List;

public class StaffNextOfKinEditFragment extends Fragment {

    private EditText firstNameEt;
    private EditText middleNameEt;
    private EditText lastNameEt;
    private EditText phoneNoEt;
    private EditText emailEt;
    private TextView relationTv;
    private EditText homeAddressEt;
    /**
     * Host callback for moving between steps; while it is null, both buttons do nothing, so Next
     * neither validates nor saves.
     */
    private OnStaffKinClickListener listener;
    /**
     * Read only in onCreateView, so it must be set before the view is inflated to pre-fill the
     * form.
     */
    private GetTeacherProfileResponse.NextOfKin nextOfKin;

    public StaffNextOfKinEditFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_staff_next_of_kin_edit, container, false);
        final TextView nextBtn = view.findViewById(R.id.next_btn);
        TextView previousBtn = view.findViewById(R.id.previous_btn);
        firstNameEt = view.findViewById(R.id.kin_first_name_edit);
        middleNameEt = view.findViewById(R.id.kin_middle_name_edit);
        lastNameEt = view.findViewById(R.id.kin_last_name_edit);
        phoneNoEt = view.findViewById(R.id.kin_phone_number_edit);
        emailEt = view.findViewById(R.id.kin_email_edit);
        relationTv = view.findViewById(R.id.kin_relation_edit);
        homeAddressEt = view.findViewById(R.id.kin_home_address_edit);
        // The form is filled from nextOfKin only when it has been set; a missing first name
        // leaves the field empty.
        if(nextOfKin != null) {
            firstNameEt.setText(nextOfKin.kinFirstName);
            // Puts the cursor after the pre-filled first name instead of at its start.
            firstNameEt.setSelection(firstNameEt.length());
            lastNameEt.setText(nextOfKin.kinLastName);
            // Middle name and email are written only when non-empty, so a blank value does not
            // replace the field's existing content.
            if(!TextUtils.isEmpty(nextOfKin.kinMiddleName)) {
                middleNameEt.setText(nextOfKin.kinMiddleName);
            }
            phoneNoEt.setText(nextOfKin.getPhone());
            if(!TextUtils.isEmpty(nextOfKin.getEmailAddress())) {
                emailEt.setText(nextOfKin.getEmailAddress());
            }
            // Shown as stored; Next later saves whatever text this view holds, lowercased.
            relationTv.setText(nextOfKin.getRelation());
            homeAddressEt.setText(nextOfKin.getHomeAddress());
        }

        relationTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectRelationship();
            }
        });
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null) {
                    if(allDataValid()) {
                        StaffEditProfileActivity.staffEditProfileModel.kinFirstName =  firstNameEt.getText().toString();
                        // Middle name and email are optional: when left blank the shared model
                        // keeps its earlier value for them instead of being cleared.
                        if(!TextUtils.isEmpty(middleNameEt.getText())) {
                            StaffEditProfileActivity.staffEditProfileModel.kinMiddleName =  middleNameEt.getText().toString();
                        }
                        StaffEditProfileActivity.staffEditProfileModel.kinLastName =  lastNameEt.getText().toString();
                        StaffEditProfileActivity.staffEditProfileModel.kinAddress =  homeAddressEt.getText().toString();
                        StaffEditProfileActivity.staffEditProfileModel.kinPhoneNo =  phoneNoEt.getText().toString();
                        if(!TextUtils.isEmpty(emailEt.getText())) {
                            StaffEditProfileActivity.staffEditProfileModel.kinEmail =  emailEt.getText().toString();
                        }
                        // Stored lowercase to match the popup path, e.g. "In-Law" becomes
                        // "in-law"; an unselected relation is saved as an empty string, since
                        // validation does not check it.
                        StaffEditProfileActivity.staffEditProfileModel.kinRelation =  relationTv.getText().toString().toLowerCase();
                        // Called only after every model field above is written, so the next step
                        // sees the complete values.
                        listener.onKinNextClicked();
                    }
                }
            }
        });
        previousBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null) {
                    listener.onKinPreviousClicked();
                }
            }
        });
        return view;
    }

    /**
     * Checks first name, last name, home address and phone in that order and stops at the first
     * failure, so the user sees one toast at a time. Middle name, email and relation are not
     * checked. A phone number passes if it has at least 11 characters, of any kind. For example, a
     * 10-character "0801234567" fails and an 11-character "08012345678" passes.
     */
    private boolean allDataValid() {
        if(TextUtils.isEmpty(firstNameEt.getText())) {
            Toast.makeText(getActivity(), "First Name is empty", Toast.LENGTH_SHORT).show();
            return false;
        } else if(TextUtils.isEmpty(lastNameEt.getText())) {
            Toast.makeText(getActivity(), "Last Name is empty", Toast.LENGTH_SHORT).show();
            return false;
        } else if(TextUtils.isEmpty(homeAddressEt.getText())) {
            Toast.makeText(getActivity(), "Home Address is empty", Toast.LENGTH_SHORT).show();
            return false;
        } else if(TextUtils.isEmpty(phoneNoEt.getText()) || phoneNoEt.getText().toString().length() < 11) {
            Toast.makeText(getActivity(), "Invalid Phone Number", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Opens a popup list of fixed relationship options below the relation field. Tapping an option
     * updates the field and the shared model, then closes the popup. The relation is therefore
     * saved even if Next is never pressed.
     */
    private void selectRelationship() {
        // inflate the layout of the popup window
        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.custom_popup, null);

        // create the popup window
        int width = LinearLayout.LayoutParams.WRAP_CONTENT;
        int height = LinearLayout.LayoutParams.WRAP_CONTENT;
        boolean focusable = true; // lets taps outside the popup also dismiss it
        final PopupWindow pw = new PopupWindow(popupView, width, height, focusable);
        pw.setFocusable(true);

        // set the list view
        RecyclerView recyclerView = popupView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        // The click position indexes straight into this list, so the adapter must show the items
        // in this same order; labels are shown capitalised and stored lowercase.
        final List<String> options = Arrays.asList("Aunty", "Uncle", "Wife", "Husband", "Brother", "Sister", "Father", "Mother", "Son", "Daughter", "In-Law", "Relative", "Friend");
        StringCustomAdapter adapter = new StringCustomAdapter(getActivity(), options);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        relationTv.setText(options.get(position));
                        // Written here without validation, ahead of the Next button's own write of
                        // the same field.
                        StaffEditProfileActivity.staffEditProfileModel.kinRelation =  options.get(position).toLowerCase();
                        // Closes the popup after a choice; dismissing it by tapping outside leaves
                        // the relation unchanged.
                        pw.dismiss();
                    }

                    // Long presses are ignored, so only a normal tap selects an option.
                    @Override
                    public void onLongItemClick(View view, int position) {
                    }
                })
        );

        // show the popup window
        pw.showAsDropDown(relationTv);
    }

    /**
     * Must be set for Next and Previous to have any effect.
     */
    public void setListener(OnStaffKinClickListener listener) {
        this.listener = listener;
    }

    public void setNextOfKin(GetTeacherProfileResponse.NextOfKin nextOfKin) {
        this.nextOfKin = nextOfKin;
    }

    /**
     * Implemented by the host to move to the next or previous step of the edit flow.
     */
    public interface OnStaffKinClickListener {
        void onKinNextClicked();
        void onKinPreviousClicked();
    }
}
