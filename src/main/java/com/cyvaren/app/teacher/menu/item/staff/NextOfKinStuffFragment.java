/*
 * Shows a staff member's next-of-kin details on the third page of the staff profile pager. The
 * NextOfKin object travels in the argument bundle under "item": newInstance writes it, onCreate
 * reads it back, and onCreateView joins the name parts and fills five text fields. The field names
 * differ from what they show: schoolType shows the relation, departament the phone, schoolClub the
 * email and schoolSportTeam the home address.
 */
package com.cyvaren.app.teacher.menu.item.staff;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.cyvaren.app.R;
import com.cyvaren.app.server.model.response.teacher.GetTeacherProfileResponse;

public class NextOfKinStuffFragment extends Fragment {

    private TextView fullName;
    private TextView schoolType;
    private TextView departament;
    private TextView schoolClub;
    private TextView schoolSportTeam;
    private GetTeacherProfileResponse.NextOfKin nextOfKin;

    public static Fragment newInstance(GetTeacherProfileResponse.NextOfKin item) {
        Fragment fragment = new NextOfKinStuffFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("item", item);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the same "item" key that newInstance wrote; the framework keeps arguments across
        // re-creation, so this also works after a restore.
        this.nextOfKin = (GetTeacherProfileResponse.NextOfKin) getArguments().getSerializable("item");

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.next_of_kin_stuff_fragment, container, false);

        fullName = view.findViewById(R.id.textView88);
        schoolType = view.findViewById(R.id.textView86);
        departament = view.findViewById(R.id.textView84);
        schoolClub = view.findViewById(R.id.textView80);
        schoolSportTeam = view.findViewById(R.id.textView82);
        // Joins first, optional middle and last name with single spaces. For example Ada, empty,
        // Obi gives "Ada Obi", and Ada, Chi, Obi gives "Ada Chi Obi". TextUtils.isEmpty treats a
        // null middle name as empty, so no doubled space appears.
        StringBuilder builder = new StringBuilder();
        builder.append(nextOfKin.kinFirstName);
        if (!TextUtils.isEmpty(nextOfKin.kinMiddleName)) {
            builder.append(" ").append(nextOfKin.kinMiddleName);
        }
        builder.append(" ").append(nextOfKin.kinLastName);
        fullName.setText(builder.toString());
        schoolType.setText(nextOfKin.getRelation());
        departament.setText(nextOfKin.getPhone());
        schoolClub.setText(nextOfKin.getEmailAddress());
        schoolSportTeam.setText(nextOfKin.getHomeAddress());

        return view;
    }
}
