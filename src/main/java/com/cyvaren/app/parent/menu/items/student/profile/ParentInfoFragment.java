/*
 * Shows the contact details and avatars of a student's parents or guardian in two cards, one for
 * the father and one for the mother. newInstance stores the list in the argument bundle, and
 * onCreate reads it back into parents. onCreateView then inflates the layout, looks up every view
 * and fills the cards from that list. The fragment lifecycle runs onCreate before onCreateView, so
 * parents is always set before it is read. Only lists of one or two entries fill anything; any
 * other size leaves the inflated layout with its default contents.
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

import java.util.ArrayList;

public class ParentInfoFragment extends Fragment {

    /**
     * Parent entries read from the arguments in onCreate; onCreateView relies on no other state.
     */
    ArrayList<GetProfileResponse.Parents> parents;

    /**
     * Whole cards, hidden with GONE when only one person is shown so they take no space.
     */
    private View fatherContainer;
    private View motherContainer;

    private TextView headerName;
    private TextView fatherName;
    private TextView fatherPhone;
    private TextView fatherEmail;
    private TextView fatherHome;
    private View fatherDivider;

    private ImageView imageprofilefather;
    private ImageView imageprofilemother;

    private TextView motherName;
    private TextView motherPhone;
    private TextView motherEmail;
    private TextView motherHome;
    private View motherDivider;

    /**
     * Stores the list under the "item" key so the framework can rebuild the fragment with the same
     * data when it is recreated; the elements must be serializable for the bundle to hold them.
     */
    public static Fragment newInstance(final ArrayList<GetProfileResponse.Parents> item) {
        final Fragment fragment = new ParentInfoFragment();

        final Bundle bundle = new Bundle();
        bundle.putSerializable("item", item);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Unchecked cast: the key and type must match what newInstance stored.
        parents = (ArrayList<GetProfileResponse.Parents>) getArguments().getSerializable("item");
    }

    @Override
    public View onCreateView(
            final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState
    ) {

        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.parent_info_fragment, container, false);

        fatherContainer = rootView.findViewById(R.id.father_container);
        motherContainer = rootView.findViewById(R.id.mother_container);

        // headerName changes only for a single guardian; in every other case it keeps the layout's
        // text.
        headerName = rootView.findViewById(R.id.textView874);
        fatherName = rootView.findViewById(R.id.textView90);
        fatherPhone = rootView.findViewById(R.id.textView92);
        fatherEmail = rootView.findViewById(R.id.textView94);
        fatherHome = rootView.findViewById(R.id.textView96);
        fatherDivider = rootView.findViewById(R.id.father_divider);
        imageprofilefather = rootView.findViewById(R.id.imageView49);
        imageprofilemother = rootView.findViewById(R.id.imageView50);

        motherName = rootView.findViewById(R.id.textView98);
        motherPhone = rootView.findViewById(R.id.textView100);
        motherEmail = rootView.findViewById(R.id.textView102);
        motherHome = rootView.findViewById(R.id.textView104);
        motherDivider = rootView.findViewById(R.id.mother_divider);

        // With two entries both cards are filled, and only the first entry's relation decides the
        // placement. Example: [mother, father] puts entry 0 in the mother card, while [father,
        // mother] or [guardian, mother] puts entry 0 in the father card and entry 1 in the mother
        // card.
        if (parents.size() == 2) {

            GetProfileResponse.Parents p1 = parents.get(0);
            GetProfileResponse.Parents p2 = parents.get(1);

            // equals is case-sensitive, so only the exact string "mother" swaps the entries.
            if (p1.getRelation().equals("mother")) {
                fatherName.setText(p2.name);
                fatherEmail.setText(p2.getEmail());
                fatherPhone.setText(p2.getPhone());
                fatherHome.setText(p2.getAddress());

                motherName.setText(p1.name);
                motherPhone.setText(p1.getPhone());
                motherEmail.setText(p1.getEmail());
                motherHome.setText(p1.getAddress());

                // An avatar loads only for a non-empty URL; otherwise the image view keeps the
                // layout's image. Picasso fetches the image asynchronously and applies
                // CircleTransform before setting it into the view.
                if (p1.avatar != null && p1.avatar.length() > 0) {
                    Picasso.get().load(p1.avatar).transform(new CircleTransform()).into(imageprofilemother);
                }

                if (p2.avatar != null && p2.avatar.length() > 0) {
                    Picasso.get().load(p2.avatar).transform(new CircleTransform()).into(imageprofilefather);
                }

            } else {
                fatherName.setText(p1.name);
                fatherEmail.setText(p1.getEmail());
                fatherPhone.setText(p1.getPhone());
                fatherHome.setText(p1.getAddress());

                motherName.setText(p2.name);
                motherPhone.setText(p2.getPhone());
                motherEmail.setText(p2.getEmail());
                motherHome.setText(p2.getAddress());

                // Same placement as the text above: p2 goes to the mother image, p1 to the father
                // image.
                if (p2.avatar != null && p2.avatar.length() > 0) {
                    Picasso.get().load(p2.avatar).transform(new CircleTransform()).into(imageprofilemother);
                }

                if (p1.avatar != null && p1.avatar.length() > 0) {
                    Picasso.get().load(p1.avatar).transform(new CircleTransform()).into(imageprofilefather);
                }
            }

        } else if (parents.size() == 1) {
            // A single entry shows one card and hides the other: mother and guardian fill the
            // mother card, and any other relation fills the father card.
            GetProfileResponse.Parents p1 = parents.get(0);

            if (p1.getRelation().equals("mother")) {
                fatherContainer.setVisibility(View.GONE);
                fatherDivider.setVisibility(View.GONE);

                motherName.setText(p1.name);
                motherPhone.setText(p1.getPhone());
                motherEmail.setText(p1.getEmail());
                motherHome.setText(p1.getAddress());

                if (p1.avatar != null && p1.avatar.length() > 0) {
                    Picasso.get().load(p1.avatar).transform(new CircleTransform()).into(imageprofilemother);
                }
            } else if (p1.getRelation().equals("guardian")) {
                // A guardian reuses the mother card, and the header text is replaced so the card
                // is titled as a guardian's.
                fatherContainer.setVisibility(View.GONE);

                headerName.setText("Guardian's Information");
                fatherDivider.setVisibility(View.GONE);

                motherName.setText(p1.name);
                motherPhone.setText(p1.getPhone());
                motherEmail.setText(p1.getEmail());
                motherHome.setText(p1.getAddress());

                if (p1.avatar != null && p1.avatar.length() > 0) {
                    Picasso.get().load(p1.avatar).transform(new CircleTransform()).into(imageprofilemother);
                }
            } else {
                // Any relation other than mother or guardian, including father, lands here.
                motherContainer.setVisibility(View.GONE);
                motherDivider.setVisibility(View.GONE);

                fatherName.setText(p1.name);
                fatherEmail.setText(p1.getEmail());
                fatherPhone.setText(p1.getPhone());
                fatherHome.setText(p1.getAddress());

                if (p1.avatar != null && p1.avatar.length() > 0) {
                    Picasso.get().load(p1.avatar).transform(new CircleTransform()).into(imageprofilefather);
                }
            }
        }

        return rootView;
    }
}
