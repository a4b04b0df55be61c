/*
 * Shows one staff member's bio data on a page of the staff profile pager. newInstance stores the
 * BioData in the argument bundle under "item" as a Serializable, and onCreate reads it back into
 * bioData. onCreateView then binds each text field, first hiding the state and LGA rows when the
 * country is "Non Nigerian". The fragment has to be created through newInstance, because onCreate
 * expects those arguments to be present.
 */
package com.cyvaren.app.teacher.menu.item.staff;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.cyvaren.app.R;
import com.cyvaren.app.server.model.response.teacher.GetTeacherProfileResponse;

public class BioDataStuffFragment extends Fragment {

    private TextView stateOfOrigin;
    private TextView bith;
    private TextView religion;
    private TextView teacher;
    private TextView homeAddress;
    private TextView countyField;
    private TextView lgaField;
    private TextView ageValue;
    private TextView ninvalue;
    /**
     * Set once in onCreate from the arguments; onCreateView dereferences it for every field, so it
     * must be non-null by the time the view is built.
     */
    private GetTeacherProfileResponse.BioData bioData;
    private LinearLayout stateContainer;
    private LinearLayout lgaContainer;

    /**
     * Writes the item under the key "item", and onCreate reads that same key; the two strings must
     * stay identical.
     */
    public static Fragment newInstance(GetTeacherProfileResponse.BioData item) {
        Fragment fragment = new BioDataStuffFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("item", item);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment framework keeps arguments across re-creation, so after a restore bioData is
        // reloaded from the same bundle rather than lost.
        this.bioData = (GetTeacherProfileResponse.BioData) getArguments().getSerializable("item");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bio_data_stuff_fragment, container, false);

        stateOfOrigin = view.findViewById(R.id.textView71);
        bith = view.findViewById(R.id.textView73);
        homeAddress = view.findViewById(R.id.textView75);
        religion = view.findViewById(R.id.textView77);
        ninvalue = view.findViewById(R.id.tv_nin);
        teacher = view.findViewById(R.id.textView79);
        countyField = view.findViewById(R.id.county_field);
        lgaField = view.findViewById(R.id.lga_field);
        ageValue = view.findViewById(R.id.age_value);
        stateContainer = view.findViewById(R.id.state_container);
        lgaContainer = view.findViewById(R.id.lga_container);

        // Runs before the texts are set and reads bioData.country; a null country leaves the rows
        // visible.
        showhideview();
        stateOfOrigin.setText(bioData.getStateOfOrigin());
        bith.setText(bioData.getDob());
        homeAddress.setText(bioData.getAddress());
        religion.setText(bioData.getReligion());
        teacher.setText(bioData.getMaritalStatus());
        countyField.setText(bioData.country);
        lgaField.setText(bioData.lga);
        ageValue.setText(bioData.age);
        ninvalue.setText(bioData.nin);
        return view;
    }

    // State and LGA only apply to Nigerian staff
    private void showhideview() {
        if("Non Nigerian".equals(bioData.country)){
            stateContainer.setVisibility(View.GONE);
            lgaContainer.setVisibility(View.GONE);
        }
    }
}
