/*
 * Runs a three-page staff profile editor (bio data, school, next of kin) under a header that shows
 * the current avatar, name, staff type and address, then submits the edited profile. onCreateView
 * reads the GetTeacherProfileResponse from the activity intent, builds the pager adapter and
 * registers this fragment as its listener, so buttons inside the child pages come back here as
 * onBiodataNextClicked and the other callbacks. Pages change through goToPage, and when
 * subjectTeacherEdit is true the school page is skipped both forward and back. The kin page's next
 * button copies any newly picked avatar into the static draft model and sends it with
 * updateProfile; success finishes the activity with a result.
 */
package com.cyvaren.app.teacher.menu.item.staff.edit_profile;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.cyvaren.app.Constants;
import com.cyvaren.app.R;
import com.cyvaren.app.ShowDialog;
import com.cyvaren.app.parent.tools.Tools;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.teacher.GetTeacherProfileResponse;
import com.cyvaren.app.server.model.response.teacher.UpdatedTeacherProfileresponse;
import com.cyvaren.app.tools.CircleTransform;
import com.cyvaren.app.tools.CustomViewPager;
import com.google.android.gms.common.util.IOUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StaffEditProfileFragment extends Fragment implements StaffEditProfilePagerAdapter.OnPagerAdapterListener {

    private TextView notificationTab, timelineTab, assigmentTab;
    private CustomViewPager viewPager;
    private LinearLayout tabContainer;
    private TextView userName, userCountry, userAddress;
    private ImageView userIcon, camera;
    private GetTeacherProfileResponse profileResponse;
    private StaffEditProfilePagerAdapter myPagerAdapter;
    private RelativeLayout relativeLayout;
    /**
     * Data URI of a newly chosen avatar; stays null until onActivityResult stores one, and is
     * copied into the draft only when non-empty.
     */
    private String base64;
    /**
     * Request codes that tell the gallery, camera and permission results apart in the callbacks
     * below.
     */
    private static final int PICK_PHOTO_FOR_AVATAR = 22;
    private Intent intent;
    private static final int MY_CAMERA_PERMISSION_CODE = 100;
    private static final int CAMERA_REQUEST = 1888;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.student_profile_teacher_fragment, container, false);
        // A new draft replaces any earlier one each time the view is built, so values from a
        // previous visit are not carried over; onKinNextClicked sends this same object.
        StaffEditProfileActivity.staffEditProfileModel = new StaffEditProfileModel();
        TextView mTextView = view.findViewById(R.id.textView9);
        mTextView.setText("Edit Profile");

        view.findViewById(R.id.edit_profile).setVisibility(View.GONE);
        view.findViewById(R.id.back_btn).setOnClickListener(v -> getActivity().onBackPressed());
        camera = view.findViewById(R.id.camera);
        userIcon = view.findViewById(R.id.imageView8);
        userName = view.findViewById(R.id.textView8);
        userCountry = view.findViewById(R.id.class_field);
        userAddress = view.findViewById(R.id.textView31);
        viewPager = view.findViewById(R.id.view_pager);
        timelineTab = view.findViewById(R.id.timeline_tab);
        notificationTab = view.findViewById(R.id.notification_tab);
        assigmentTab = view.findViewById(R.id.assigment_tab);
        tabContainer = view.findViewById(R.id.tab_container);
        relativeLayout = view.findViewById(R.id.relative_camera);
        // The launching intent must carry a serialized profile under "teacher_profile"; without it
        // profileResponse is null and reading bioData below throws.
        profileResponse = (GetTeacherProfileResponse) getActivity().getIntent().getSerializableExtra("teacher_profile");
        myPagerAdapter = new StaffEditProfilePagerAdapter(getActivity(), getChildFragmentManager(), profileResponse);
        // Makes this fragment the target of every page's previous and next buttons, relayed
        // through the adapter.
        myPagerAdapter.setListener(this);
        viewPager.setAdapter(myPagerAdapter);
        // Called rather than setCurrentItem alone so the tab highlight matches the first page.
        goToPage(0);
        viewPager.disableScroll(true);
        GetTeacherProfileResponse.BioData bioData = this.profileResponse.bioData;
        GetTeacherProfileResponse.School school = this.profileResponse.school;

        // Picasso loads the avatar URL asynchronously and applies CircleTransform before placing
        // it in userIcon.
        Picasso.get().load(bioData.avatar)
                .transform(new CircleTransform())
                .into(userIcon);
        // A null full name shows as the text "null" after formatting with "%s".
        userName.setText(String.format("%s", bioData.getFullName()));
        userCountry.setText(school.staffType);
        userAddress.setText(bioData.address);

        timelineTab.setOnClickListener(v -> goToPage(0));
        // the school page is skipped for subject teachers
        notificationTab.setOnClickListener(v -> {
            if (profileResponse.subjectTeacherEdit) {
                return;
            }
            goToPage(1);
        });
        assigmentTab.setOnClickListener(v -> goToPage(2));

        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showProfilePicSelectionDialog();
            }
        });

        return view;
    }

    /**
     * Moves the pager to position and restyles the three tabs: the chosen one gets the yellow
     * underline drawable and white text, the other two a transparent background and the disabled
     * navigation colour. A position other than 0, 1 or 2 moves the pager but leaves the tabs as
     * they were.
     */
    private void goToPage(int position) {
        viewPager.setCurrentItem(position);
        switch (position) {
            case 0:
                timelineTab.setBackgroundResource(R.drawable.bg_yellow_line);
                notificationTab.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));
                assigmentTab.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));
                timelineTab.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));
                notificationTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.navigation_disable));
                assigmentTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.navigation_disable));
                break;

            case 1:
                timelineTab.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));
                notificationTab.setBackgroundResource(R.drawable.bg_yellow_line);
                assigmentTab.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));
                timelineTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.navigation_disable));
                notificationTab.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));
                assigmentTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.navigation_disable));
                break;

            case 2:
                timelineTab.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));
                notificationTab.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));
                assigmentTab.setBackgroundResource(R.drawable.bg_yellow_line);
                timelineTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.navigation_disable));
                notificationTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.navigation_disable));
                assigmentTab.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));
                break;
        }
    }

    /**
     * Subject teachers skip the school page; for example, with subjectTeacherEdit true, next on
     * bio data goes from page 0 straight to page 2.
     */
    @Override
    public void onBiodataNextClicked() {
        if (this.profileResponse.subjectTeacherEdit) {
            goToPage(2);
        } else {
            goToPage(1);
        }
    }

    @Override
    public void onSchoolPreviousClicked() {
        goToPage(0);
    }

    @Override
    public void onSchoolNextClicked() {
        goToPage(2);
    }

    /**
     * Mirror of onBiodataNextClicked: back from the kin page lands on page 0 for subject teachers
     * and on page 1 otherwise.
     */
    @Override
    public void onKinPreviousClicked() {
        if (this.profileResponse.subjectTeacherEdit) {
            goToPage(0);
        } else {
            goToPage(1);
        }
    }

    /**
     * Final step of the wizard: sends the shared draft to the server and reports the outcome with
     * a toast or dialog.
     */
    @Override
    public void onKinNextClicked() {

        // Without a new picture the avatar field is left as it already is in the draft, so no
        // image data is added here.
        if (!TextUtils.isEmpty(base64)) {
            StaffEditProfileActivity.staffEditProfileModel.avatar = base64;
        }

        new ShowDialog(getActivity()).show(true);
        ApiInterface apiInterface = APIClient.getClient().create(ApiInterface.class);
        Call<BaseResponse<UpdatedTeacherProfileresponse>> modelCall = apiInterface.updateProfile(Constants.getHeaders(), StaffEditProfileActivity.staffEditProfileModel);
        modelCall.enqueue(new Callback<BaseResponse<UpdatedTeacherProfileresponse>>() {
            @Override
            public void onResponse(Call<BaseResponse<UpdatedTeacherProfileresponse>> call, Response<BaseResponse<UpdatedTeacherProfileresponse>> response) {
                // The progress dialog is hidden on responses and in onFailure.
                new ShowDialog(getActivity()).hide(true);
                // The fragment may have been detached while the request was in flight; with no
                // activity there is no context for toasts or dialogs, so the result is dropped.
                if (getActivity() == null) {
                    return;
                }
                if (response.isSuccessful()) {
                    // A successful HTTP status with an empty body shows nothing.
                    if (response.body() != null) {
                        // Flags are checked in this order, so a body marked both no-connection and
                        // ok shows only the "No Internet" toast.
                        if (response.body().isNoConnection()) {
                            Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
                        } else if (response.body().isOk()) {
                            new AlertDialog.Builder(getActivity())
                                    .setMessage("Information updated.")
                                    .setCancelable(false)
                                    .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent();
                                            // -1 equals Activity.RESULT_OK, telling the activity
                                            // that started this screen that the profile was
                                            // updated.
                                            getActivity().setResult(-1, intent);
                                            getActivity().finish();
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();
                        } else if (response.body().isLogout()) {
                            Tools.logout(getActivity());
                        } else {
                            showErrorDialog();
                        }
                    }
                } else {
                    // For a non-2xx status the error body is parsed as a BaseResponse to show the
                    // server's message; if it is not valid JSON, the HTTP reason phrase is shown
                    // instead.
                    Gson gson = new Gson();
                    BaseResponse message = null;
                    try {
                        message = gson.fromJson(response.errorBody().charStream(), BaseResponse.class);
                    } catch (JsonParseException e) {
                        message = null;
                    }
                    Toast.makeText(getActivity(), message != null ? message.getMessage() : "" + response.message(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<UpdatedTeacherProfileresponse>> call, Throwable t) {
                new ShowDialog(getActivity()).hide(true);
                if (getActivity() == null) {
                    return;
                }
                // Concatenating with "" keeps the toast from receiving a null message; a missing
                // message shows as "null".
                Toast.makeText(getActivity(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });


    }

    private void showErrorDialog() {
        new AlertDialog.Builder(getActivity())
                .setTitle("Error !")
                .setMessage("Unable to update profile")
                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * Options are matched by their label text, so a changed label must be changed in both the
     * array and the comparisons below.
     */
    private void showProfilePicSelectionDialog() {
        final CharSequence[] items = {"Take a Photo", "Choose From Gallery", "Cancel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (items[which].equals("Take a Photo")) {
                    // Without camera permission the capture is not started here;
                    // onRequestPermissionsResult starts it once the user grants access.
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, MY_CAMERA_PERMISSION_CODE);
                    } else {
                        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        startActivityForResult(cameraIntent, CAMERA_REQUEST);
                    }
                } else if (items[which].equals("Choose From Gallery")) {
                    intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                    startActivityForResult(intent, PICK_PHOTO_FOR_AVATAR);

                } else if (items[which].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == MY_CAMERA_PERMISSION_CODE) {
            // An empty grantResults array, which the system reports when the request is
            // interrupted, is treated as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getActivity(), "camera permission granted", Toast.LENGTH_LONG).show();
                Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(cameraIntent, CAMERA_REQUEST);
            } else {
                Toast.makeText(getActivity(), "camera permission denied", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == PICK_PHOTO_FOR_AVATAR && resultCode == Activity.RESULT_OK) {
            // A RESULT_OK with no data carries no Uri, so there is nothing to load.
            if (data == null) {
                return;
            }

            try {
                Uri photoUri = data.getData();
                // The file's raw bytes are what gets Base64-encoded; the decoded bitmap is used
                // only for the preview.
                InputStream iStream = getActivity().getContentResolver().openInputStream(photoUri);
                byte[] inputData = IOUtils.toByteArray(iStream);
                Bitmap yourSelectedImage = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), photoUri);
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                yourSelectedImage.compress(Bitmap.CompressFormat.PNG, 70, bytes);

                userIcon.setImageBitmap(yourSelectedImage);
                // NO_PADDING drops trailing '=' characters, e.g. 4 input bytes give 6 Base64
                // characters instead of 8; the prefix turns the text into a data URI.
                base64 = "data:image/png;base64," + Base64.encodeToString(inputData, Base64.NO_PADDING);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (requestCode == CAMERA_REQUEST && resultCode == Activity.RESULT_OK) {
            // Without an output Uri in the capture intent, the camera app returns only a small
            // thumbnail bitmap in the "data" extra, so that is what becomes the avatar.
            Bitmap myBitmap = (Bitmap) data.getExtras().get("data");
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            myBitmap.compress(Bitmap.CompressFormat.PNG, 70, bytes);
            userIcon.setImageBitmap(myBitmap);
            // The thumbnail is re-encoded as PNG bytes before Base64, unlike the gallery branch,
            // which encodes the file as stored.
            base64 = "data:image/png;base64," + Base64.encodeToString(encodeTobase64(myBitmap), Base64.NO_PADDING);
        }
    }

    // encode bitmap as PNG bytes
    public static byte[] encodeTobase64(Bitmap image) {

        ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 90 does not change the output.
        image.compress(Bitmap.CompressFormat.PNG, 90, byteArrayBitmapStream);
        byte[] b = byteArrayBitmapStream.toByteArray();

        return b;
    }

    // encode bitmap to base64
    private String encodeImageToBase64(Bitmap image) {
        Bitmap immage = image;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        immage.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] b = baos.toByteArray();

        // Base64.DEFAULT adds '=' padding and a line break every 76 characters, unlike the
        // NO_PADDING encoding used for the avatar.
        String imageEncoded = Base64.encodeToString(b, Base64.DEFAULT);

        return imageEncoded;


    }

    //decoder
    public Bitmap decodeToBase64(String input) {
        // Flag 0 is Base64.DEFAULT; the input must be bare Base64 text, since a
        // "data:image/png;base64," prefix is not stripped here, and decodeByteArray returns null
        // when the bytes are not a decodable image.
        byte[] decodedByte = Base64.decode(input, 0);
        return BitmapFactory
                .decodeByteArray(decodedByte, 0, decodedByte.length);
    }
}
