/*
 * Runs the student's profile edit in two steps. The header comes from the stored login user, then
 * the edit-page data is fetched and handed to a pager adapter whose listener callbacks switch the
 * steps. Next from the bio data page builds a parent form in parent_container with the parents
 * list and shows that step; Back shows the pager again. Save posts
 * StudentProfileEditActivity.editProfileParentModel, which both steps write. It then copies the
 * name, address and country into the stored login user and finishes the activity with RESULT_OK.
 */
package com.cyvaren.app.parent.menu.items.student.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.cyvaren.app.Constants;
import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.ShowDialog;
import com.cyvaren.app.parent.tools.Tools;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.GetEditProfilepageResponse;
import com.cyvaren.app.server.model.response.GetProfileResponse;
import com.cyvaren.app.server.model.response.LoginResponse;
import com.cyvaren.app.tools.CircleTransform;
import com.cyvaren.app.tools.CustomViewPager;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Student profile editor in two steps: the bio data page (the pager's only page) and, after its
 * Next, the parent or guardian form shown in place of the pager. Both fill the shared
 * StudentProfileEditActivity.editProfileParentModel; the parent form's Save sends it.
 */
public class StudentProfileEditFragment extends Fragment implements StudentEditProfilePagerAdapter.OnPagerAdapterListener,
        EditParentInfoFragment.EditParentinficlickedListener {

    private ImageView userIcon;
    private TextView userName, classField, divisionField;
    private TextView bioDataTab, parentsTab;
    private CustomViewPager viewPager;
    private View parentContainer;
    /**
     * Reply from the edit-page request, null until it arrives; once set, its parents list is never
     * null.
     */
    private GetEditProfilepageResponse editData;
    /**
     * Created only when editData arrives, so until then the pager has no pages and no Next to
     * press.
     */
    private StudentEditProfilePagerAdapter myPagerAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.student_profile_edit_fragment, container, false);
        // Goes through the activity's back handling, so the editor closes as it would on a system
        // back press.
        view.findViewById(R.id.back_btn).setOnClickListener(v -> getActivity().onBackPressed());
        userIcon = view.findViewById(R.id.user_image);
        userName = view.findViewById(R.id.user_name_field);
        classField = view.findViewById(R.id.class_field);
        divisionField = view.findViewById(R.id.division_field);
        bioDataTab = view.findViewById(R.id.timeline_tab);
        parentsTab = view.findViewById(R.id.notification_tab);
        viewPager = view.findViewById(R.id.view_pager);
        parentContainer = view.findViewById(R.id.parent_container);
        // The steps are reached only through Next and Back, which check the form first.
        viewPager.disableScroll(true);

        // Header values come from storage, not from the request, so they show at once; %s prints a
        // null field as the text null.
        LoginResponse user = new SharedPreferenceManager(getActivity()).getUserInfo().getData();
        userName.setText(String.format("%s", user.getFullName()));
        classField.setText(String.format("Class: %s", user.getClassField()));
        divisionField.setText(String.format("Division/Arm: %s", user.getDivisionArm()));
        // With no avatar URL the layout's own image stays in place.
        if (!TextUtils.isEmpty(user.getAvatar())) {
            Picasso.get().load(user.getAvatar()).transform(new CircleTransform()).into(userIcon);
        }
        // Step 0 is visible from the start, even though the pager stays empty until getEditData's
        // reply builds it.
        showStep(0);
        getEditData();
        return view;
    }

    /**
     * Loads what the form starts from; the bio data page is built only once it arrives.
     */
    private void getEditData() {
        // Progress dialog; each callback hides it first, whatever the outcome.
        new ShowDialog(getActivity()).show(true);
        APIClient.getClient().create(ApiInterface.class).showdatainEditProfile(Constants.getHeaders())
                .enqueue(new Callback<BaseResponse<GetEditProfilepageResponse>>() {
                    @Override
                    public void onResponse(@NonNull Call<BaseResponse<GetEditProfilepageResponse>> call, @NonNull Response<BaseResponse<GetEditProfilepageResponse>> response) {
                        new ShowDialog(getActivity()).hide(true);
                        // After the dialog is hidden, a reply that comes once the fragment has
                        // lost its activity or view is dropped, because the code below sets an
                        // adapter on viewPager.
                        if (getActivity() == null || getView() == null) {
                            return;
                        }
                        // Checks run in order: HTTP success, then the body's no-connection, ok and
                        // logout flags, then any other flag shows the server's message. A
                        // successful reply with a null body does nothing.
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                if (response.body().isNoConnection()) {
                                    Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
                                } else if (response.body().isOk()) {
                                    editData = response.body().getData();
                                    // A null parents list becomes an empty one, because
                                    // onBiodataNextClicked passes this list to the parent form.
                                    if (editData.getParents() == null) {
                                        editData.parents = new ArrayList<>();
                                    }
                                    // This fragment is registered as the adapter's listener, which
                                    // is how the bio data page's Next reaches
                                    // onBiodataNextClicked.
                                    myPagerAdapter = new StudentEditProfilePagerAdapter(getActivity(), getChildFragmentManager(), editData);
                                    myPagerAdapter.setOnPagerAdapterListener(StudentProfileEditFragment.this);
                                    viewPager.setAdapter(myPagerAdapter);
                                } else if (response.body().isLogout()) {
                                    Tools.logout(getActivity());
                                } else {
                                    Toast.makeText(getActivity(), response.body().getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            // The error body is parsed as a BaseResponse for its message; if that
                            // fails or yields null, the HTTP reason phrase is shown instead, e.g.
                            // Not Found for a 404.
                            BaseResponse baseResponse = null;
                            try {
                                baseResponse = new Gson().fromJson(response.errorBody().charStream(), BaseResponse.class);
                            } catch (JsonParseException e) {
                                baseResponse = null;
                            }
                            Toast.makeText(getActivity(), baseResponse != null ? baseResponse.getMessage() : "" + response.message(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<BaseResponse<GetEditProfilepageResponse>> call, @NonNull Throwable t) {
                        // The Toast shows the throwable's message, or the text null when it has
                        // none.
                        new ShowDialog(getActivity()).hide(true);
                        if (getActivity() == null) {
                            return;
                        }
                        Toast.makeText(getActivity(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Step 0 shows the bio data pager, step 1 the parent form; the step's tab is highlighted.
     */
    private void showStep(int step) {
        // Only 0 and 1 are meaningful: any other step hides both the pager and the parent form and
        // dims both tabs.
        viewPager.setVisibility(step == 0 ? View.VISIBLE : View.GONE);
        parentContainer.setVisibility(step == 1 ? View.VISIBLE : View.GONE);
        TextView[] tabs = {bioDataTab, parentsTab};
        for (int i = 0; i < tabs.length; i++) {
            boolean on = i == step;
            tabs[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, on ? 16 : 14);
            tabs[i].setBackgroundResource(on ? R.drawable.nav_on : R.drawable.nav_off);
            tabs[i].setTextColor(ContextCompat.getColor(getActivity(), on ? android.R.color.black : R.color.navigation_disable));
        }
    }

    @Override
    public void onBiodataNextClicked() {
        // A new form is built on each Next and replaces any earlier one, so it starts from the
        // current parents list.
        EditParentInfoFragment parentInfoFragment = new EditParentInfoFragment();
        // The cast needs getParents() to hold an ArrayList at runtime. Registering this fragment
        // is how the form's Back and Save reach it.
        parentInfoFragment.setparentSavelistener(this, (ArrayList<GetEditProfilepageResponse.Parents>) editData.getParents());
        // commitNow applies the replacement at once, so the form is already in the container when
        // showStep(1) makes it visible.
        getChildFragmentManager().beginTransaction().replace(R.id.parent_container, parentInfoFragment).commitNow();
        showStep(1);
    }

    @Override
    public void onParentBackClicked() {
        // Only visibility changes; the parent form stays in parent_container until the next Next
        // replaces it.
        showStep(0);
    }

    @Override
    public void onBackClicked() {
        // Leads to the same step change as onParentBackClicked.
        onParentBackClicked();
    }

    @Override
    public void onSaveparentinfoclicked() {
        // Save from the parent form sends the same request as onParentSaveClicked.
        onParentSaveClicked();
    }

    /**
     * Sends the whole model; on success the stored login user takes the new name and address and
     * the caller is told the profile changed.
     */
    @Override
    public void onParentSaveClicked() {
        // The activity's static model that both steps write to; the same instance is sent and, on
        // success, copied into the stored user.
        EditProfileParentModel model = StudentProfileEditActivity.editProfileParentModel;
        new ShowDialog(getActivity()).show(true);
        APIClient.getClient().create(ApiInterface.class).editProfile(Constants.getHeaders(), model)
                .enqueue(new Callback<BaseResponse<GetProfileResponse>>() {
                    @Override
                    public void onResponse(@NonNull Call<BaseResponse<GetProfileResponse>> call, @NonNull Response<BaseResponse<GetProfileResponse>> response) {
                        new ShowDialog(getActivity()).hide(true);
                        // Only the activity is needed here, because the reply shows dialogs and
                        // Toasts and does not touch this fragment's views.
                        if (getActivity() == null) {
                            return;
                        }
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                if (response.body().isNoConnection()) {
                                    Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
                                } else if (response.body().isOk()) {
                                    // The stored user is updated before the dialog appears, so the
                                    // change is kept even if ok is never tapped.
                                    saveUserData(model);
                                    // Not cancelable, so ok is the only way out. It sets RESULT_OK
                                    // and finishes, and StudentProfileFragment waits for that
                                    // result before it reloads.
                                    new AlertDialog.Builder(getActivity())
                                            .setMessage("Information updated.")
                                            .setCancelable(false)
                                            .setPositiveButton("ok", (dialog, which) -> {
                                                getActivity().setResult(Activity.RESULT_OK);
                                                getActivity().finish();
                                                dialog.dismiss();
                                            })
                                            .show();
                                } else if (response.body().isLogout()) {
                                    Tools.logout(getActivity());
                                } else {
                                    // A rejected save keeps the editor open with the server's
                                    // message, and the model stays as it is.
                                    new AlertDialog.Builder(getActivity())
                                            .setTitle("Error !")
                                            .setMessage(response.body().getMessage())
                                            .setNegativeButton("OK", (dialog, which) -> dialog.dismiss())
                                            .show();
                                }
                            }
                        } else {
                            BaseResponse baseResponse = null;
                            try {
                                baseResponse = new Gson().fromJson(response.errorBody().charStream(), BaseResponse.class);
                            } catch (JsonParseException e) {
                                baseResponse = null;
                            }
                            Toast.makeText(getActivity(), baseResponse != null ? baseResponse.getMessage() : "" + response.message(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<BaseResponse<GetProfileResponse>> call, @NonNull Throwable t) {
                        new ShowDialog(getActivity()).hide(true);
                        if (getActivity() == null) {
                            return;
                        }
                        Toast.makeText(getActivity(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Reads, changes and writes back the stored login response. Only the first, middle and last
     * name, the address and, when a country is picked, the country name change; the avatar and the
     * other fields keep their stored values.
     */
    private void saveUserData(EditProfileParentModel model) {
        SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(getActivity());
        BaseResponse<LoginResponse> userData = sharedPreferenceManager.getUserInfo();
        LoginResponse user = userData.getData();
        user.setFirstName(model.firstName);
        user.setMiddleName(model.middleName);
        user.setLastName(model.lastName);
        user.setAddress(model.address);
        // With no country selected, the stored country is left as it was rather than cleared.
        if (model.selectedCountry != null) {
            user.setCountry(model.selectedCountry.countryName);
        }
        userData.setData(user);
        // StudentProfileFragment.setProfileData reads this stored user when it gets RESULT_OK.
        sharedPreferenceManager.setUserInfo(userData);
    }
}
