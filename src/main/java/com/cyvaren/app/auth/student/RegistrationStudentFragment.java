/*
 * Shows a user name and password form with a show/hide toggle for the password, and on next sends
 * both to the server's checkLogin. Every time the view is created, the shared registration model
 * is replaced with a new one, which drops anything left from an earlier attempt. Only an ok reply
 * writes userType, userName and password into that model and asks the host activity to show
 * BioDataFragment, so later steps can rely on those three fields being set.
 */
package com.cyvaren.app.auth.student;

import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.cyvaren.app.Constants;
import com.cyvaren.app.R;
import com.cyvaren.app.ShowDialog;
import com.cyvaren.app.auth.RegistrationStudentModel;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * First step of student registration: the user name and password the school issued are checked
 * with the server, then kept in a fresh RegistrationStudentActivity.registrationStudentModel for
 * the later steps, which look the applicant up by that user name.
 */
public class RegistrationStudentFragment extends Fragment {

    private EditText usernameEdit, passwordEdit;
    private TextView nextBtn, showHidePasswordToggler;
    /**
     * False means the field is masked; the toggle flips this flag after swapping the
     * transformation and the button text.
     */
    private boolean isPasswordVisible;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.registration_student_fragment, container, false);
        // The model is replaced on every view creation, including when this step's view is
        // rebuilt, which wipes everything the later steps wrote.
        RegistrationStudentActivity.registrationStudentModel = new RegistrationStudentModel();

        usernameEdit = view.findViewById(R.id.username_edit);
        passwordEdit = view.findViewById(R.id.password_edit);
        nextBtn = view.findViewById(R.id.next_btn);
        showHidePasswordToggler = view.findViewById(R.id.showHidePasswordToggler);

        nextBtn.setOnClickListener(v -> {
            // The user name is trimmed but the password is not, so leading or trailing spaces in a
            // password are sent as typed.
            String username = usernameEdit.getText().toString().trim();
            String password = passwordEdit.getText().toString();
            // Both fields are checked by length only, so a password made only of spaces passes.
            if (username.length() > 0 && password.length() > 0) {
                checkLogin(username, password);
            } else {
                Toast.makeText(getActivity().getApplicationContext(), "Fill all necessary", Toast.LENGTH_SHORT).show();
            }
        });

        showHidePasswordToggler.setOnClickListener(v -> {
            if (!isPasswordVisible) {
                showHidePasswordToggler.setText("Hide");
                // HideReturnsTransformationMethod shows the text in plain form;
                // PasswordTransformationMethod masks it again.
                passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                showHidePasswordToggler.setText("Show");
                passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            isPasswordVisible = !isPasswordVisible;
        });
        return view;
    }

    /**
     * On an ok reply the credentials go into the shared model and the bio data step opens; any
     * other reply shows the server's message and the step stays.
     */
    public void checkLogin(String username, String password) {
        new ShowDialog(getActivity()).show(true);
        ApiInterface apiInterface = APIClient.getClient().create(ApiInterface.class);
        apiInterface.checkLogin(Constants.getHeadersWithoutToken(), username, password).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                new ShowDialog(getActivity()).hide(true);
                // The loader is hidden first; if the fragment has detached, getActivity() is null
                // and nothing else runs.
                if (getActivity() == null) {
                    return;
                }
                // A 2xx status with no body does nothing beyond hiding the loader.
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (response.body().isOk()) {
                            // username and password are the values captured when next was tapped,
                            // not the fields' current text; the host activity must be a
                            // RegistrationStudentActivity for the cast that follows.
                            RegistrationStudentActivity.registrationStudentModel.userType = "student";
                            RegistrationStudentActivity.registrationStudentModel.userName = username;
                            RegistrationStudentActivity.registrationStudentModel.password = password;
                            ((RegistrationStudentActivity) getActivity()).getFragment(new BioDataFragment());
                        } else {
                            Toast.makeText(getActivity().getApplicationContext(), response.body().getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    BaseResponse errorBody = null;
                    try {
                        // A non-2xx status carries its payload in errorBody(); a parse failure
                        // leaves errorBody null.
                        errorBody = new Gson().fromJson(response.errorBody().charStream(), BaseResponse.class);
                    } catch (JsonParseException e) {
                        errorBody = null;
                    }
                    // The server's message is used when there is one; otherwise the HTTP reason
                    // phrase is shown.
                    String message = errorBody != null && errorBody.getMessage() != null ? errorBody.getMessage() : "" + response.message();
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                new ShowDialog(getActivity()).hide(true);
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
