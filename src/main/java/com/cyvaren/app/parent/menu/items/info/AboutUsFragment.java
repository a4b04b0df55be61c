/*
 * Shows the school's about page from a GetSchoolProfileResponse passed in through the arguments
 * bundle. newInstance stores the profile, onCreate reads it back, and onCreateView binds the
 * message, opening hours, admin card and contact icons to it. The email, web and phone icons each
 * launch an outside action when tapped. The phone icon first opens a picker of the school's
 * numbers, then a confirm dialog, and only then hands the chosen number to Tools.doCall. Every
 * view and listener reads the same data field, so the fragment has to be built through
 * newInstance.
 */
package com.cyvaren.app.parent.menu.items.info;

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

public class AboutUsFragment extends Fragment {

    /**
     * Bundle key written by newInstance and read back in onCreate, so both sides must use this
     * same constant.
     */
    private static final String SELECTED_ABOUT_ITEM = "item";
    private GetSchoolProfileResponse data;
    private TextView bigInfo, workingTime, principalName, admintype;
    private ImageView webSite, schoolEmail, schoolPhones, principalAva;
    private GetSchoolProfileResponse.Teacher mainTeacher;

    public static Fragment newInstance(GetSchoolProfileResponse data) {
        Fragment fragmentMy = new AboutUsFragment();
        Bundle b = new Bundle();
        b.putSerializable(SELECTED_ABOUT_ITEM, data);
        fragmentMy.setArguments(b);
        return fragmentMy;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is non-null only when the fragment was built through newInstance. The
        // profile is read once here, and every listener and updateUi use it.
        data = (GetSchoolProfileResponse) getArguments().getSerializable(SELECTED_ABOUT_ITEM);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.about_us_fragment, container, false);
        bigInfo = view.findViewById(R.id.big_info);
        webSite = view.findViewById(R.id.web_site);
        schoolEmail = view.findViewById(R.id.school_email);
        schoolPhones = view.findViewById(R.id.img_phone);
        workingTime = view.findViewById(R.id.working_time);
        principalAva = view.findViewById(R.id.imageView37);
        principalName = view.findViewById(R.id.textView108);
        admintype = view.findViewById(R.id.textView107);

        // The school message is parsed as HTML, so tags in it render as formatting rather than
        // showing as text.
        bigInfo.setText(Html.fromHtml(data.getSchoolMessage()));
        // Example: an opening time of "08:00" and a closing time of "15:00" show as "08:00 -
        // 15:00".
        workingTime.setText(String.format("%s - %s", data.getOpeningTime(), data.getClosingTime()));
        schoolEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                // ACTION_SENDTO with a mailto: URI offers only apps that handle sending to that
                // address in the chooser.
                intent.setData(Uri.parse("mailto:" + data.schoolEmail));
                startActivity(Intent.createChooser(intent, "Send feedback"));
            }
        });
        schoolPhones.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopupNumber();
            }
        });

        webSite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = data.getSchoolWebsite();
                if (!url.startsWith("https://") && !url.startsWith("http://")) {
                    url = "http://" + url;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
        });
        // Runs after the listeners are set, once every view above has been bound.
        updateUi();
        return view;
    }

    private void updateUi() {

        if (data != null) {

            // An empty avatar string skips Picasso and leaves the image view as the layout defines
            // it. A non-empty one is loaded through CircleTransform.
            if (data.schoolAdmin.getAvatar().length() > 0) {
                Picasso.get().load(data.schoolAdmin.getAvatar()).transform(new CircleTransform()).into(principalAva);
            }
            principalName.setText(data.schoolAdmin.getName());
            admintype.setText(data.schoolAdmin.getDesignation());

        }
    }

    //method to display the available phone numbers of school
    private void showPopupNumber() {


        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Select Phone Number:-");
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.select_dialog_singlechoice);


        // Each row reads as the phone, a space, a dash, then the type, for example "5551234
        // -office". The click handler below relies on that dash to split the number back out.
        for (GetSchoolProfileResponse.SchoolPhone number : data.schoolPhones)
            arrayAdapter.add(number.phone + " -" + number.type);


        builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });


        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, final int which) {

                String strName = arrayAdapter.getItem(which);

                // Everything from the first dash onward is removed. So "5551234 -office" becomes
                // "5551234 ", keeping the space that stood before the dash.
                final String number = strName.replace(strName.substring(strName.indexOf("-")), "");
                AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
                builder1.setMessage(number);
                builder1.setTitle("Are you sure you want to call this number?");
                // Only a Yes button is added, so the call is placed only from Yes. Leaving the
                // dialog any other way places no call.
                builder1.setPositiveButton(
                        "Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                Tools.doCall(getActivity(), number);
                            }
                        });


                builder1.show();

            }
        });

        builder.show();
    }

}
