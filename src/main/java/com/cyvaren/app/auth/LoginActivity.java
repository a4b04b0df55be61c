/*
 * Runs the sign-in screen for two roles: student/parent and teacher. The two toggle buttons set
 * flag, and both sign-in and registration read it to pick the role. Sign-in validates both fields,
 * then sends the credentials through the Retrofit login endpoint. On success the response is
 * stored in SharedPreferenceManager and the task is cleared into the role's home screen. A failed
 * response marked as logout opens a download dialog; any other failure shows the server's message.
 * On launch the screen can also start a file download passed in its extras, and it asks for
 * runtime permissions.
 */
package com.cyvaren.app.auth;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.cyvaren.app.Constants;
import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.ShowDialog;
import com.cyvaren.app.auth.student.RegistrationStudentActivity;
import com.cyvaren.app.auth.teacher.RegistrationTeacherActivity;
import com.cyvaren.app.download_manager.FileDownloader;
import com.cyvaren.app.parent.timeline.MainActivity;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.LoginResponse;
import com.cyvaren.app.security.VerifyUserActivity;
import com.cyvaren.app.teacher.TeacherNotificationActivityNormal;
import com.cyvaren.app.tools.TextValidator;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.File;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends AppCompatActivity {

    private LinearLayout switch_linear;
    private Button parentBtn, teacherBtn;
    private TextView signInBtn, forgotPassword, registrationBtn;
    private EditText usernameEdit, passwordEdit;
    /**
     * True selects the student/parent role (the initial state) and false selects teacher. Both the
     * sign-in and registration handlers branch on it.
     */
    boolean flag = true;
    SharedPreferenceManager sharedPreferenceManager;
    private ImageView showHidePasswordToggler;

    /**
     * Starts false, which matches the masked password field. The toggle flips it only after
     * changing the field, so the first tap reveals the text.
     */
    private boolean isPasswordVisible;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity_update);


        parentBtn = findViewById(R.id.parent_btn);
        teacherBtn = findViewById(R.id.teacher_btn);
        switch_linear = findViewById(R.id.switch_linear);
        forgotPassword = findViewById(R.id.forgot_password);
        usernameEdit = findViewById(R.id.username_edit);
        passwordEdit = findViewById(R.id.password_edit);
        registrationBtn = findViewById(R.id.registration_btn);

        TextView schl_name = findViewById(R.id.school_name);
        TextView schl_loc = findViewById(R.id.school_place);
        schl_name.setText("Hillcrest Academy");
        schl_loc.setText("Northvale");

        sharedPreferenceManager = new SharedPreferenceManager(getApplicationContext());
        showHidePasswordToggler = findViewById(R.id.showHidePasswordToggler);

        signInBtn = findViewById(R.id.sign_in_btn);

        // The launching intent may carry "download" set to true together with a "result" URL. In
        // that case the file is fetched as soon as the screen opens.
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {

            boolean isFirstTimeLogin = bundle.getBoolean("download");
            if (isFirstTimeLogin) {

                String url = bundle.getString("result");
                // Creates the target folder on external storage before the downloader runs. mkdirs
                // also creates any missing parent folders.
                File file = new File(Environment.getExternalStorageDirectory() + "/" + "HA Northvale");
                if (!file.exists()) {
                    file.mkdirs();
                }
                FileDownloader fd = new FileDownloader(LoginActivity.this);
                fd.downloadFile(url, "TransferLetter", "transferLetter", "transferLetter");
            }

        }

        parentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selects the student/parent role and restyles both buttons so only the active one
                // looks filled.
                flag = true;
                parentBtn.setBackgroundResource(R.drawable.btn_white_round);
                parentBtn.setTextColor(getResources().getColor(R.color.colorPrimaryDark));

                teacherBtn.setBackgroundResource(R.color.fui_transparent);
                teacherBtn.setTextColor(getResources().getColor(R.color.white));
            }
        });
        teacherBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selects the teacher role, mirroring the parent button's styling.
                flag = false;
                teacherBtn.setBackgroundResource(R.drawable.btn_white_round);
                teacherBtn.setTextColor(getResources().getColor(R.color.colorPrimaryDark));

                parentBtn.setBackgroundResource(R.color.fui_transparent);
                parentBtn.setTextColor(getResources().getColor(R.color.white));

            }
        });

        signInBtn.setOnClickListener(v -> {

            // The || short-circuits. With an empty username, validatePassword is skipped, so only
            // the username field gets an error marker. Both fields still produce the same toast.
            if (!validateUserName() || !validatePassword()) {
                Toast.makeText(LoginActivity.this, "Please enter username and password", Toast.LENGTH_SHORT).show();
            } else {
                // The role string sent to the server matches the toggle: "student" goes through
                // login and "teacher" through loginTeacher.
                if (flag) {
                    login(usernameEdit.getText().toString(), passwordEdit.getText().toString(), "student");
                } else {
                    loginTeacher(usernameEdit.getText().toString(), passwordEdit.getText().toString(), "teacher");
                }

            }

        });

        forgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder;
                // On API 21 and above the dialog uses the platform Material alert theme; older
                // devices get the default dialog theme.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder = new AlertDialog.Builder(LoginActivity.this, android.R.style.Theme_Material_Dialog_Alert);
                } else {
                    builder = new AlertDialog.Builder(LoginActivity.this);
                }
                builder.setMessage("Contact the School!")
                        .setPositiveButton("Ok", (dialog, which) -> {
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
        });

        registrationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The registration screen follows the current role toggle.
                if (flag) {
                    Intent intent = new Intent(LoginActivity.this, RegistrationStudentActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(LoginActivity.this, RegistrationTeacherActivity.class);
                    startActivity(intent);
                }

            }
        });

        // shouldShowRequestPermissionRationale returns false when a permission has never been
        // asked for. It also returns false after the user has chosen not to be asked again. So the
        // request below runs whenever any listed permission is in one of those states. The request
        // uses code 1.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS)
                || !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                || !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                || !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)
                || !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                || !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {

            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA}, 1);

        }

        // Switches between plain and masked text and swaps the eye icon to match. The flag is
        // inverted afterwards so it records the new state.
        showHidePasswordToggler.setOnClickListener(v -> {
            if (!isPasswordVisible) {
                showHidePasswordToggler.setImageResource(R.drawable.ic_hide_eye);
                passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                showHidePasswordToggler.setImageResource(R.drawable.ic_show_eye);
                passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }

            isPasswordVisible = !isPasswordVisible;
        });
    }

    /**
     * Accepts any non-empty username, including whitespace only. On failure it marks the field
     * with an error and returns false.
     */
    private boolean validateUserName() {
        if (usernameEdit.getText().toString().isEmpty()) {
            usernameEdit.setError("Please enter a  username");
            return false;
        } else {
            return true;
        }


    }

    /**
     * The password rule itself lives in TextValidator; this method only shows the error marker
     * when that rule rejects the text.
     */
    private boolean validatePassword() {
        if (!TextValidator.validatePassword(passwordEdit.getText().toString())) {
            passwordEdit.setError("Please enter a password");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Builds a non-cancelable alert dialog from a custom layout and shows the server's message in
     * it. Closing happens through the close icon or through the download button, which dismisses
     * the dialog before it starts the download. The download uses the response's transfer_letter
     * URL.
     */
    public void showPopupLetter(BaseResponse<LoginResponse> response) {
        final AlertDialog dialogBuilder = new AlertDialog.Builder(LoginActivity.this).create();
        View layout = getLayoutInflater().inflate(R.layout.popup_staff_download_transferletter, null);

        final PopupWindow popup = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popup.setAnimationStyle(R.style.MyAniam);
        dialogBuilder.setCancelable(false);

        popup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

        final TextView responseMessage = layout.findViewById(R.id.txt_response_message);
        final ImageView closeIcon = layout.findViewById(R.id.close_icon);
        final Button downloadButton = layout.findViewById(R.id.button_download);

        responseMessage.setText(response.getMessage());

        downloadButton.setText("Download Profile");
        // A response of type "user_status" (case-insensitive) hides the download button, so the
        // user can only read the message and close the dialog.
        if (response.type.equalsIgnoreCase("user_status")) downloadButton.setVisibility(View.GONE);
        else downloadButton.setVisibility(View.VISIBLE);

        downloadButton.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                dialogBuilder.dismiss();

                File file = new File(Environment.getExternalStorageDirectory() + "/HA Northvale");

                if (!file.exists()) {
                    file.mkdirs();
                }

                // A "student_login" response saves the file under the profile names; every other
                // type saves it as the transfer letter.
                if (response.type.equalsIgnoreCase("student_login")) {

                    new FileDownloader(LoginActivity.this).downloadFile(response.transfer_letter, "profile", "profile", "profile");

                } else
                    new FileDownloader(LoginActivity.this).downloadFile(response.transfer_letter, "TransferLetter", "transferLetter", "transferLetter");
            }
        });

        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogBuilder.dismiss();
            }
        });

        dialogBuilder.setView(layout);
        dialogBuilder.show();
    }


    /**
     * Signs in for the student role. A progress dialog appears while the request runs, and every
     * callback path hides it first. HTTP success with an ok body stores the user and opens the
     * timeline. An ok-false body either opens the logout dialog or shows the server's message. A
     * null body does nothing further. An HTTP error reads the message from the error body, and a
     * network failure shows the exception's message.
     */
    public void login(String userName, String password, String userType) {
        ShowDialog showDialog = new ShowDialog(LoginActivity.this);
        showDialog.show(true);
        Call<BaseResponse<LoginResponse>> call = APIClient.getClient().create(ApiInterface.class)
                .login(Constants.getHeadersWithoutToken(), userName, password, userType);

        call.enqueue(new Callback<BaseResponse<LoginResponse>>() {
            @Override
            public void onResponse(@NonNull Call<BaseResponse<LoginResponse>> call, @NonNull Response<BaseResponse<LoginResponse>> response) {
                new ShowDialog(LoginActivity.this).hide(true);
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (response.body().isOk()) {

                            SharedPreferenceManager manager = new SharedPreferenceManager(LoginActivity.this);
                            // User info must be stored before the next screen starts, since the
                            // new task begins from this stored state.
                            manager.setUserInfo(response.body());

                            manager.setStudent(true);
                            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                            // CLEAR_TASK with NEW_TASK drops this screen from the back stack, so
                            // Back does not return to the login form.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);

                        } else {

                            if (response.body().isLogout()) {
                                showPopupLetter(response.body());
                            } else
                                Toast.makeText(getApplicationContext(), response.body().getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    // Error bodies are parsed as BaseResponse to get the server's message. If the
                    // JSON cannot be parsed, the HTTP reason phrase from response.message() is
                    // shown instead.
                    Gson gson = new Gson();

                    BaseResponse baseResponse = null;
                    try {
                        baseResponse = gson.fromJson(response.errorBody().charStream(), BaseResponse.class);
                    } catch (JsonParseException e) {
                        baseResponse = null;
                    }
                    Toast.makeText(getApplicationContext(), baseResponse != null ? baseResponse.getMessage() : response.message(), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(@NonNull Call<BaseResponse<LoginResponse>> call, @NonNull Throwable t) {
                new ShowDialog(LoginActivity.this).hide(true);
                // Concatenating with "" means a throwable without a message shows the text "null"
                // instead of passing a null reference to the toast.
                Toast.makeText(getApplicationContext(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Signs in for the teacher role using the same request and error handling as login. On success
     * it also records that the user is not a student and whether they are a class teacher. It then
     * chooses the next screen from the stored security setting.
     */
    public void loginTeacher(String userName, String password, String userType) {
        ShowDialog showDialog = new ShowDialog(LoginActivity.this);
        showDialog.show(true);
        Call<BaseResponse<LoginResponse>> call = APIClient.getClient().create(ApiInterface.class)
                .login(Constants.getHeadersWithoutToken(), userName, password, userType);

        call.enqueue(new Callback<BaseResponse<LoginResponse>>() {
            @Override
            public void onResponse(@NonNull Call<BaseResponse<LoginResponse>> call, @NonNull Response<BaseResponse<LoginResponse>> response) {
                new ShowDialog(LoginActivity.this).hide(true);
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (response.body().isOk()) {

                            SharedPreferenceManager manager = new SharedPreferenceManager(LoginActivity.this);
                            manager.setUserInfo(response.body());
                            manager.setStudent(false);

                            // Requires getData() to be non-null on an ok response, because
                            // is_class_teacher is read from it directly.
                            manager.setIsClassteacher(response.body().getData().is_class_teacher());

                            // isSecurity is read after setUserInfo has stored this response. When
                            // it is true the user goes to VerifyUserActivity; otherwise they go to
                            // the teacher notification screen.
                            Intent intent = new Intent(LoginActivity.this, manager.isSecurity() ? VerifyUserActivity.class : TeacherNotificationActivityNormal.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);

                        } else {

                            if (response.body().isLogout()) {
                                showPopupLetter(response.body());
                            } else
                                Toast.makeText(getApplicationContext(), response.body().getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Gson gson = new Gson();

                    BaseResponse baseResponse = null;
                    try {
                        baseResponse = gson.fromJson(response.errorBody().charStream(), BaseResponse.class);
                    } catch (JsonParseException e) {
                        baseResponse = null;
                    }
                    Toast.makeText(getApplicationContext(), baseResponse != null ? baseResponse.getMessage() : response.message(), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(@NonNull Call<BaseResponse<LoginResponse>> call, @NonNull Throwable t) {
                new ShowDialog(LoginActivity.this).hide(true);
                Toast.makeText(getApplicationContext(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
