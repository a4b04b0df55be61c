/*
 * Shows a school's profile page from a GetSchoolProfileResponse passed in the fragment arguments.
 * newInstance stores the response under the "item" key, onCreate reads it back, and onCreateView
 * fills the message, hours and principal views from it. onCreateView also wires the email, website
 * and phone icons to outside apps. The phone icon opens a list of numbers, and then a confirm
 * dialog, before Tools.doCall runs.
 */
package com.cyvaren.app.teacher.menu.item.info;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.cyvaren.app.R;
import com.cyvaren.app.parent.tools.Tools;
import com.cyvaren.app.server.model.response.GetSchoolProfileResponse;
import com.cyvaren.app.tools.CircleTransform;
import com.squareup.picasso.Picasso;

public class AboutUsTeacherFragment extends Fragment {
    private ImageView webSite;
    private ImageView principalAva;
    private ImageView schoolEmail;
    private ImageView schoolPhones;
    private TextView admintype;
    private TextView bigInfo;
    private TextView workingTime;
    private TextView principalName;
    private GetSchoolProfileResponse.Teacher mainTeacher;

    private GetSchoolProfileResponse data;

    /**
     * The response must be Serializable to go into the Bundle, and onCreate reads it back under
     * the same "item" key.
     */
    public static Fragment newInstance(GetSchoolProfileResponse itemx) {
        Fragment fragment = new AboutUsTeacherFragment();
        Bundle args = new Bundle();

        args.putSerializable("item", itemx);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so data is already set when the views are filled and
        // the click handlers read it.
        data = (GetSchoolProfileResponse) getArguments().getSerializable("item");

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.about_us_fragment, container, false);

        bigInfo = view.findViewById(R.id.big_info);
        webSite = view.findViewById(R.id.web_site);
        schoolEmail = view.findViewById(R.id.school_email);
        schoolPhones = view.findViewById(R.id.img_phone);
        workingTime = view.findViewById(R.id.working_time);
        principalAva = view.findViewById(R.id.imageView37);
        principalName = view.findViewById(R.id.textView108);
        admintype = view.findViewById(R.id.textView107);

        // Html.fromHtml turns markup in the school message into styled text rather than showing
        // the raw tags.
        bigInfo.setText(Html.fromHtml(data.getSchoolMessage()));

        // For example, an opening time of "8:00" and a closing time of "15:00" display as "8:00 -
        // 15:00".
        workingTime.setText(String.format("%s - %s", data.getOpeningTime(), data.getClosingTime()));

        schoolPhones.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                showPopupNumber();
            }
        });
        schoolEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:"+data.schoolEmail)); // only email apps should handle this

                // The chooser lets the user pick among the apps that accept the mailto intent.
                startActivity(Intent.createChooser(intent, "Send feedback"));
            }
        });
        webSite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = data.getSchoolWebsite();
                if (!url.startsWith("https://") && !url.startsWith("http://")){
                    url = "http://" + url;
                }
                Intent openUrlIntent = new Intent(Intent.ACTION_VIEW);
                openUrlIntent.setData(Uri.parse(url));
                startActivity(openUrlIntent);
            }
        });



        updateUi();
        return view;
    }

    private void updateUi() {
        if (data!=null) {
            // Picasso rejects an empty path, so the avatar load is skipped when the string is
            // empty. The circle transform crops the image round before it reaches principalAva.
            if (data.schoolAdmin.getAvatar().length() > 0) {
                Picasso.get().load(data.schoolAdmin.getAvatar()).transform(new CircleTransform()).into(principalAva);

            }
            principalName.setText(data.schoolAdmin.getName());
            admintype.setText(data.schoolAdmin.getDesignation());
        }
    }

    private void showPopupNumber() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Select Phone Number:-");

        final ArrayAdapter arrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.select_dialog_singlechoice);
        // Each row is built as "phone -type". The click handler below depends on this format,
        // because it finds the number by cutting at the last " -".
        for (GetSchoolProfileResponse.SchoolPhone schoolPhone : data.schoolPhones
        ) {
            arrayAdapter.add(schoolPhone.phone + " -" + schoolPhone.type);
        }

        builder.setNegativeButton(
                "cancel",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // which is the index of the tapped row, so getItem returns the same "phone -type"
                // string that was added above.
                final String strName = (String) arrayAdapter.getItem(which);
                // strip the " -type" suffix added above; the number itself may contain dashes
                String strNum = strName.substring(strName.lastIndexOf(" -"));
                // For example, "12-34 -office" gives a suffix of " -office", which leaves "12-34".
                // A number that contains dashes survives because the cut is made at the last " -"
                // only.
                String cleanPhone = strName.replace(strNum, "");

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(cleanPhone);
                builder.setTitle("Are you sure you want to call this number?");
                builder.setPositiveButton(
                        "Yes",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                // The call starts only after the user confirms in this second
                                // dialog. Cancel on the first dialog just dismisses it.
                                Tools.doCall(getActivity(), cleanPhone);
                            }
                        });

                builder.show();
            }
        });

        builder.show();
    }
}
