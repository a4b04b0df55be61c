package com.cyvaren.app.auth.student;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.cyvaren.app.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.ByteArrayOutputStream;

/**
 * Registration step where the student's photo is taken or picked; it goes into the shared
 * RegistrationStudentActivity.registrationStudentModel as a PNG data URI in avatar, and Next is
 * allowed only once a photo is set.
 */
public class PickPhotoStudentFragment extends Fragment {
    /**
     * The three codes must differ, since results come back through shared callbacks and are told
     * apart by code.
     */
    private static final int PICK_PHOTO_FOR_AVATAR = 22;
    private static final int CAMERA_REQUEST = 1888;
    private static final int MY_CAMERA_PERMISSION_CODE = 100;

    private ImageView imageView;
    private String base64;
    // Picasso holds targets weakly, so the pending gallery target is kept here until it loads.
    private Target photoTarget;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pick_photo_student_fragment, container, false);
        TextView pickBtn = view.findViewById(R.id.textView145);
        imageView = view.findViewById(R.id.imageView34);
        TextView backBtn = view.findViewById(R.id.back_buttn);
        View nextBtn = view.findViewById(R.id.next_btn);

        // The default goes in first so that a stored photo, set next, replaces it.
        imageView.setImageResource(R.drawable.avatar_default);
        setPhotoIfExists();

        backBtn.setOnClickListener(v -> getActivity().onBackPressed());
        imageView.setOnClickListener(v -> showProfilePicSelectionOptionDialog());
        pickBtn.setOnClickListener(v -> showProfilePicSelectionOptionDialog());
        nextBtn.setOnClickListener(v -> {
            if (base64 != null) {
                // avatar is written only here, on Next; setPhoto alone fills imageString.
                RegistrationStudentActivity.registrationStudentModel.avatar = base64;
                ((RegistrationStudentActivity) getActivity()).getFragment(new ShowDetailsFragment());
            } else {
                Toast.makeText(getActivity(), "Please select a profile photo", Toast.LENGTH_SHORT).show();
            }
        });
        return view;
    }

    /**
     * A photo already in the model (from an earlier visit to this step) is shown again and counts
     * as set.
     */
    private void setPhotoIfExists() {
        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.imageString)) {
            byte[] bytes = Base64.decode(RegistrationStudentActivity.registrationStudentModel.imageString, Base64.DEFAULT);
            imageView.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
        }
        // An avatar saved on an earlier Next counts as set without picking again.
        if (!TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.avatar)) {
            base64 = RegistrationStudentActivity.registrationStudentModel.avatar;
        }
    }

    private void showProfilePicSelectionOptionDialog() {
        final CharSequence[] items = {"Take a Photo", "Choose From Gallery", "Cancel"};
        new AlertDialog.Builder(getActivity()).setItems(items, (dialog, item) -> {
            // Choices are matched by their label text, so these labels and those in items must
            // change together.
            if (items[item].equals("Take a Photo")) {
                // Without camera permission the capture starts from onRequestPermissionsResult
                // once granted.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    // The fragment's own requestPermissions sends the answer to this fragment's
                    // onRequestPermissionsResult.
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, MY_CAMERA_PERMISSION_CODE);
                } else {
                    startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA_REQUEST);
                }
            } else if (items[item].equals("Choose From Gallery")) {
                // ACTION_GET_CONTENT hands back a content Uri, read from data.getData().
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, PICK_PHOTO_FOR_AVATAR);
            } else {
                dialog.dismiss();
            }
        }).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == MY_CAMERA_PERMISSION_CODE) {
            // The result arrays are empty when the request was interrupted, which counts as
            // denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA_REQUEST);
            } else {
                Toast.makeText(getActivity(), "camera permission denied", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture or pick, or one with no data, leaves the current photo unchanged.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        if (requestCode == PICK_PHOTO_FOR_AVATAR) {
            Uri uri = data.getData();
            // Gallery images are scaled to 300 by 300 before encoding, as on the other photo steps.
            Picasso.get().load(uri).resize(300, 300).into(photoTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    setPhoto(bitmap);
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                    Toast.makeText(getActivity(), "Could not load the photo", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            });
        } else if (requestCode == CAMERA_REQUEST && data.getExtras() != null) {
            // The camera hands back a small bitmap under the "data" extra.
            Bitmap photo = (Bitmap) data.getExtras().get("data");
            if (photo != null) {
                setPhoto(photo);
            }
        }
    }

    /**
     * Shows the photo and keeps it twice in the model: imageString (plain Base64) to show it again
     * on return, and base64 (a PNG data URI) for the avatar sent with the registration.
     */
    private void setPhoto(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 is ignored.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] png = stream.toByteArray();
        imageView.setImageBitmap(bitmap);
        // DEFAULT pads and wraps lines; setPhotoIfExists decodes with the same flag.
        RegistrationStudentActivity.registrationStudentModel.imageString = Base64.encodeToString(png, Base64.DEFAULT);
        // NO_PADDING drops only the trailing '=': 4 bytes give 8 characters ending "==" with
        // DEFAULT, and 6 here.
        base64 = "data:image/png;base64," + Base64.encodeToString(png, Base64.NO_PADDING);
    }
}
