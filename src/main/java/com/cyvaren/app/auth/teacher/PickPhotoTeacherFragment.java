/*
 * Lets the user take a staff profile photo with the camera or choose one from the gallery, shows
 * it, and on Next stores it in the shared registration model as a PNG data URI before moving to
 * ShowTeacherDetailsFragment. A dialog picks the source; the camera path asks for CAMERA
 * permission first and, once granted, starts the capture from onRequestPermissionsResult.
 * onActivityResult gets either the camera's bitmap or a gallery Uri that Picasso loads at 300x300,
 * and both paths set the base64 field that Next requires. Only the camera path also writes
 * imageString, which setPhotoIfExists decodes to show the photo again when the view is rebuilt.
 */
package com.cyvaren.app.auth.teacher;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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

public class PickPhotoTeacherFragment extends Fragment {
    private ImageView imageView;
    private Intent intent;
    private TextView pickBtn;

    private TextView backBtn;
    private View nextBtn;
    /**
     * Data-URI form of the chosen photo; null in a new fragment instance until a camera or gallery
     * result arrives, and Next checks this field, not imageString.
     */
    private String base64;
    /**
     * Kept in a field because Picasso holds its Target only weakly; without a strong reference the
     * target could be collected before the load finishes.
     */
    private Target photoTarget;


    /**
     * Request codes that tell the two activity results apart in onActivityResult; the permission
     * code is matched in onRequestPermissionsResult.
     */
    private static final int PICK_PHOTO_FOR_AVATAR = 22;
    private static final int CAMERA_REQUEST = 1888;


    private static final int MY_CAMERA_PERMISSION_CODE = 100;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pick_photo_student_fragment, container, false);
        pickBtn = (TextView) view.findViewById(R.id.textView145);
        imageView = (ImageView) view.findViewById(R.id.imageView34);
        backBtn = (TextView) view.findViewById(R.id.back_buttn);
        nextBtn = view.findViewById(R.id.next_btn);

        // Runs after the default avatar is set, so a restored photo replaces avatar_default.
        imageView.setImageResource(R.drawable.avatar_default);
        setPhotoIfExists();

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showProfilePicSelectionOptionDialog();

            }
        });

        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (base64 != null) {
                    // avatar gets the data-URI string; the host cast requires
                    // RegistrationTeacherActivity as in the previous step.
                    RegistrationTeacherActivity.registrationStaffModel.avatar = base64;
                    ((RegistrationTeacherActivity) getActivity()).getFragment(new ShowTeacherDetailsFragment());
                } else {
                    Toast.makeText(getActivity(), "Please select a profile photo", Toast.LENGTH_SHORT).show();
                }

            }
        });

        return view;
    }

    private void setPhotoIfExists() {
        if(!TextUtils.isEmpty(RegistrationTeacherActivity.registrationStaffModel.imageString)){
            // imageString is plain Base64 with no data-URI prefix, as written by
            // encodeImageToBase64; if the bytes are not an image, decodeByteArray returns null and
            // the view is cleared.
            Bitmap bitmap=decodeToBase64(RegistrationTeacherActivity.registrationStaffModel.imageString);
            imageView.setImageBitmap(bitmap);
        }
    }

    private void showProfilePicSelectionOptionDialog() {

        final CharSequence[] items = {"Take a Photo", "Choose From Gallery", "Cancel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Branches compare by label text, so these strings must match the items array
                // exactly.
                if (items[item].equals("Take a Photo")) {
                    // Without permission it only asks for it; the capture then starts in
                    // onRequestPermissionsResult, not here.
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, MY_CAMERA_PERMISSION_CODE);
                    } else {
                        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        startActivityForResult(cameraIntent, CAMERA_REQUEST);
                    }


                } else if (items[item].equals("Choose From Gallery")) {
                    intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                    startActivityForResult(intent, PICK_PHOTO_FOR_AVATAR);
                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == MY_CAMERA_PERMISSION_CODE) {
            // An empty grantResults array, as when the request is interrupted, is treated as a
            // denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getActivity(), "camera permission granted", Toast.LENGTH_LONG).show();
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(cameraIntent, CAMERA_REQUEST);
            } else {
                Toast.makeText(getActivity(), "camera permission denied", Toast.LENGTH_LONG).show();

            }
        }
    }


    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_PHOTO_FOR_AVATAR && resultCode == Activity.RESULT_OK) {
            // A gallery result with no Intent does nothing, and base64 keeps its previous value.
            if (data == null) {
                return;
            } else {
                Uri resultUri = data.getData();
                photoTarget = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        // Runs when Picasso delivers the resized bitmap; a failed load leaves both
                        // the image and base64 unchanged.
                        imageView.setImageBitmap(bitmap);
                        byte[] bytes = encodeTobase64(bitmap);
                        // NO_PADDING drops the trailing '=' characters, but line breaks are still
                        // inserted because NO_WRAP is not set.
                        base64 = "data:image/png;base64," + Base64.encodeToString(bytes, Base64.NO_PADDING);

                    }

                    @Override
                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                    }
                };
                Picasso.get().load(resultUri).resize(300, 300).into(photoTarget);
            }
        } else if (requestCode == CAMERA_REQUEST && resultCode == Activity.RESULT_OK) {
            // ACTION_IMAGE_CAPTURE without EXTRA_OUTPUT returns a small thumbnail bitmap in the
            // "data" extra.
            Bitmap photo = (Bitmap) data.getExtras().get("data");
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            photo.compress(Bitmap.CompressFormat.PNG, 70, stream);
            // imageString uses full-quality PNG with DEFAULT flags, while base64 below uses
            // encodeTobase64 with NO_PADDING, so the two stored strings differ in form.
            RegistrationTeacherActivity.registrationStaffModel.imageString = encodeImageToBase64(photo);
            imageView.setImageBitmap(photo);

            byte[] bytes = encodeTobase64(photo);
            base64 = "data:image/png;base64," + Base64.encodeToString(bytes, Base64.NO_PADDING);

        }
    }


    // PNG-compresses the bitmap and returns the raw bytes
    public static byte[] encodeTobase64(Bitmap image) {
        Bitmap immagex = image;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so Bitmap.compress ignores the quality value 90 here.
        immagex.compress(Bitmap.CompressFormat.PNG, 90, baos);
        return baos.toByteArray();
    }


    private String encodeImageToBase64(Bitmap bitmap) {

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream .toByteArray();

        // DEFAULT flags keep the padding and wrap lines, which decodeToBase64's flag 0 reads back.
        return Base64.encodeToString(byteArray, Base64.DEFAULT);
    }

    // Method for base64 to bitmap
    public Bitmap decodeToBase64(String input) {
        // Flag 0 is Base64.DEFAULT, which accepts the line breaks and padding written by
        // encodeImageToBase64.
        byte[]decodedByte = Base64.decode(input, 0);
        return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
    }
}
