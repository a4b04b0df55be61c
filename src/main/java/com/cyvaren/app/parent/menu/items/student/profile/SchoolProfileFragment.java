/*
 * Shows a student's school details and class teacher, taken from two serialized response objects.
 * newInstance puts both objects in the argument bundle under separate keys, onCreate reads them
 * back, and onCreateView inflates the layout and copies each value into its text view. The
 * teacher's name and avatar come from the bio data; every other field comes from the school
 * profile.
 */
package com.cyvaren.app.parent.menu.items.student.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cyvaren.app.R;
import com.cyvaren.app.server.model.response.GetProfileResponse;
import com.cyvaren.app.tools.CircleTransform;
import com.squareup.picasso.Picasso;

public class SchoolProfileFragment extends Fragment {

    /**
     * Both models are set in onCreate and only read in onCreateView.
     */
    private GetProfileResponse.SchoolProfile schoolProfile;
    private GetProfileResponse.BioData bioData;

    private TextView admissionNo;

    private TextView schoolType;
    private TextView departament;
    private TextView schoolClub;
    private TextView schoolSportTeam;
    private ImageView teacherIcon;
    private TextView teacher;

    /**
     * item is the school profile and item2 the bio data; the two keys must match the ones read in
     * onCreate.
     */
    public static Fragment newInstance(GetProfileResponse.SchoolProfile item, GetProfileResponse.BioData item2) {
        final Fragment fragment = new SchoolProfileFragment();

        final Bundle bundle = new Bundle();
        bundle.putSerializable("item", item);
        bundle.putSerializable("itemBioData", item2);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        schoolProfile = (GetProfileResponse.SchoolProfile) getArguments().getSerializable("item");
        bioData = (GetProfileResponse.BioData) getArguments().getSerializable("itemBioData");
    }

    @Override
    public View onCreateView(
            final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState
    ) {

        View rootView = inflater.inflate(R.layout.school_profile_fragment, container, false);
        admissionNo = (TextView) rootView.findViewById(R.id.textView88);
        schoolType = (TextView) rootView.findViewById(R.id.textView86);
        departament = (TextView) rootView.findViewById(R.id.textView84);
        schoolClub = (TextView) rootView.findViewById(R.id.textView80);
        schoolSportTeam = (TextView) rootView.findViewById(R.id.textView82);
        teacherIcon = (ImageView) rootView.findViewById(R.id.imageView49);
        teacher = (TextView) rootView.findViewById(R.id.textView79);

        // The class teacher is taken from bioData, not from schoolProfile.
        teacher.setText(bioData.getClassTeacher());
        admissionNo.setText(schoolProfile.getAdmissionNo());
        schoolType.setText(schoolProfile.getSchoolType());
        departament.setText(schoolProfile.getDepartment());
        schoolClub.setText(schoolProfile.getClub());
        schoolSportTeam.setText(schoolProfile.getTeam());

        // Loads the avatar only for a non-empty URL; otherwise teacherIcon keeps its layout image.
        if (bioData.teacherAvatar != null && bioData.teacherAvatar.length() > 0) {
            Picasso.get().load(bioData.teacherAvatar).transform(new CircleTransform()).into(teacherIcon);
        }

        return rootView;
    }
}
