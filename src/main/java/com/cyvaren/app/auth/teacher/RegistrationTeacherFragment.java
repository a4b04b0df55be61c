/*
 * First step of teacher registration. It collects a username and password, checks them with the
 * server's login call and, on success, writes them into the shared static
 * RegistrationTeacherActivity.registrationStaffModel before asking the activity to show
 * TeacherBioDataRegFragment. The static model is reset when the view is created and then replaced
 * by any staff registration data saved through SharedPreferenceManager, so a resumed registration
 * keeps its earlier answers. If the checked credentials differ from the saved ones, the saved data
 * is cleared and a fresh model is used. A toggle switches the password field between masked and
 * plain text.
 */
package com.cyvaren.app.auth.teacher;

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
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.ShowDialog;
import com.cyvaren.app.auth.RegistrationStaffModel;
import com.cyvaren.app.auth.student.RegistrationStudentActivity;
import com.cyvaren.app.parent.tools.Tools;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegistrationTeacherFragment extends Fragment {

    private EditText usernameEdit, passwordEdit;
    private TextView nextBtn,showHidePasswordToggler;
    /**
     * Tracks the toggle state. It starts false, which matches the masked field, and flips on each
     * tap.
     */
    private boolean isPasswordVisible;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.registration_student_fragment, container, false);
        // A fresh model is installed first so later steps always find a non-null model. The call
        // below swaps in saved data when any exists.
        RegistrationTeacherActivity.registrationStaffModel = new RegistrationStaffModel();

        // The stored data is read through the activity context, so this load is guarded.
        // onActivityCreated repeats the same load.
        if (getActivity() != null)
            setIfRegistrationDataExist();

        usernameEdit = view.findViewById(R.id.username_edit);
        passwordEdit = view.findViewById(R.id.password_edit);
        nextBtn = view.findViewById(R.id.next_btn);
        showHidePasswordToggler = view.findViewById(R.id.showHidePasswordToggler);



        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both fields must be non-empty. Content is not trimmed, so a single space counts
                // as filled.
                if (usernameEdit.getText().toString().length() > 0 && passwordEdit.getText().toString().length() > 0) {
                    checkLogin(usernameEdit.getText().toString(), passwordEdit.getText().toString());
                } else {
                    Toast.makeText(getActivity().getApplicationContext(), "Fill all necessary", Toast.LENGTH_SHORT).show();
                }
            }
        });

        showHidePasswordToggler.setOnClickListener(view1 -> {
            // HideReturnsTransformationMethod shows the typed characters and
            // PasswordTransformationMethod masks them again. The label names the action the next
            // tap will take.
            if (!isPasswordVisible) {
                showHidePasswordToggler.setText("Hide");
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
     * Shows a progress dialog, then runs the login check asynchronously. The success path of the
     * callback reads the current field contents rather than the arguments passed in.
     */
    public void checkLogin(String username, String password) {

        ShowDialog showDialog = new ShowDialog(getActivity());
        showDialog.show(true);

        Gson gson = new Gson();
        String json = gson.toJson(RegistrationStudentActivity.registrationStudentModel);

        ApiInterface apiInterface = APIClient.getClient().create(ApiInterface.class);
        Call<BaseResponse> call = apiInterface.checkLogin(Constants.getHeaders(), username, password);

        call.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                ShowDialog showDialog = new ShowDialog(getActivity());
                showDialog.hide(true);
                // The fragment may have been detached while the request ran. Without an activity
                // there is nothing to toast or navigate, so the result is dropped.
                if (getActivity() == null)
                    return;
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (response.body().isOk()) {

                            SharedPreferenceManager manager = new SharedPreferenceManager(getActivity());
                            RegistrationStaffModel registrationStaffModel = manager.getRegistrationStaffData();

                            // Saved progress belongs to one username/password pair. Example: saved
                            // userName "a1" and field now "b2" means the saved data is removed and
                            // a blank model replaces it, so answers from other credentials are not
                            // carried over. With no saved data the current model is kept.
                            if(registrationStaffModel!=null && (!registrationStaffModel.userName.equals(usernameEdit.getText().toString())
                                    || !registrationStaffModel.password.equals(passwordEdit.getText().toString())))
                            {
                               manager.clearData("staffRegistrationData");
                                RegistrationTeacherActivity.registrationStaffModel=new RegistrationStaffModel();
                            }

                            // These three values are written after any reset so that they survive
                            // it.
                            RegistrationTeacherActivity.registrationStaffModel.userType = "teacher";
                            RegistrationTeacherActivity.registrationStaffModel.userName = usernameEdit.getText().toString();
                            RegistrationTeacherActivity.registrationStaffModel.password = passwordEdit.getText().toString();

                            ((RegistrationTeacherActivity) getActivity()).getFragment(new TeacherBioDataRegFragment());
                        } else {

                            // A refused check may also signal that the session is over. Logout
                            // runs, and the server message is still shown.
                            if (response.body().isLogout()) {
                                Tools.logout(getActivity());
                            }

                            Toast.makeText(getActivity().getApplicationContext(), response.body().getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    // For a non-2xx response, the error body is parsed as a BaseResponse for its
                    // message. A parse failure falls back to the HTTP status message. The "" +
                    // applies only to that fallback branch.
                    BaseResponse errorBody = null;
                    try {
                        errorBody = new Gson().fromJson(response.errorBody().charStream(), BaseResponse.class);
                    } catch (JsonParseException e) {
                        errorBody = null;
                    }
                    Toast.makeText(getActivity(), errorBody != null ? errorBody.getMessage() : "" + response.message(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                ShowDialog showDialog = new ShowDialog(getActivity());
                showDialog.hide(true);
                if (getActivity() == null)
                    return;
                // The "" + turns a null exception message into the text "null" instead of passing
                // null.
                Toast.makeText(getActivity(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Reloads saved staff data once the host activity exists. This covers the case where the view
     * was created without one.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setIfRegistrationDataExist();
    }

    /**
     * Replaces the shared model only when saved data is found; otherwise the existing model stays.
     */
    private void setIfRegistrationDataExist() {
        SharedPreferenceManager preferenceManager=new SharedPreferenceManager(getActivity());
        RegistrationStaffModel registrationStaffModel= preferenceManager.getRegistrationStaffData();
        if(registrationStaffModel!=null)
            RegistrationTeacherActivity.registrationStaffModel=registrationStaffModel;
    }
}
