/*
 * Fetches the school profile from the server once the fragment is created, with a progress dialog
 * shown while the request runs. On success it fills a two-page ViewPager (about and staff) and
 * loads the school picture. The tab labels and the pager stay in step in both directions: a tab
 * click moves the pager, and the pager's page listener calls goToPage to restyle the tabs.
 * updateUi needs viewPager and schoolImage, which are assigned in onCreateView.
 */
package com.cyvaren.app.teacher.menu.item.info;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.cyvaren.app.Constants;
import com.cyvaren.app.R;
import com.cyvaren.app.ShowDialog;
import com.cyvaren.app.parent.tools.Tools;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.GetSchoolProfileResponse;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.squareup.picasso.Picasso;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InfoSchoolTeacherFragment extends Fragment {
    private LinearLayout tabContainer;
    private TextView timelineTab;
    private TextView notificationTab;
    private ViewPager viewPager;
    private SchoolProfileTeacherPagerAdapter myPagerAdapter;
    private ImageView schoolImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The request is started in onCreate and its result arrives later through the enqueued
        // callback, so the views it fills are set up in onCreateView in the meantime.
        getSchoolProfile();
    }

    public void getSchoolProfile() {
        new ShowDialog(getActivity()).show(true);
        ApiInterface apiInterface = APIClient.getClient().create(ApiInterface.class);
        apiInterface.getSchoolProfile(Constants.getHeaders()).enqueue(new Callback<BaseResponse<GetSchoolProfileResponse>>() {
            @Override
            public void onResponse(Call<BaseResponse<GetSchoolProfileResponse>> call, Response<BaseResponse<GetSchoolProfileResponse>> response) {
                // The progress dialog is hidden on every response and on failure.
                new ShowDialog(getActivity()).hide(true);
                // Once the fragment is detached, getActivity returns null, so the handler stops
                // before building any Toast or dialog with a null context.
                if (getActivity() == null) return;
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        // The checks run in a fixed order. No connection shows a toast, and an OK
                        // status fills the UI. A logout status that carries a school name shows a
                        // popup, and any other body logs the user out.
                        if (response.body().isNoConnection()) {
                            Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
                        } else if (response.body().isOk()) {

                            updateUi(response.body().getData());

                        } else if (response.body().isLogout() && response.body().getSchool_name() != null) {
                            Tools.showPopupSuccess(response.body(), getActivity());
                        } else {
                            Tools.logout(getActivity());
                        }
                    }
                } else {
                    // For a non-2xx status the error body is parsed as a BaseResponse to get a
                    // server message. Malformed JSON leaves errorResponse null instead of
                    // throwing.
                    BaseResponse errorResponse = null;
                    try {
                        errorResponse = new Gson().fromJson(response.errorBody().charStream(), BaseResponse.class);
                    } catch (JsonParseException e) {
                        errorResponse = null;
                    }

                    // The conditional binds before the string concatenation. The server message is
                    // shown when the error body parsed, and otherwise the HTTP reason phrase is
                    // shown.
                    Toast.makeText(getActivity(), errorResponse != null ? errorResponse.getMessage() : "" + response.message(), Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            public void onFailure(Call<BaseResponse<GetSchoolProfileResponse>> call, Throwable t) {
                new ShowDialog(getActivity()).hide(true);
                if (getActivity() == null) return;
                // Concatenating with "" shows a null exception message as the text "null" instead
                // of passing null to makeText.
                Toast.makeText(getActivity(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void updateUi(GetSchoolProfileResponse data) {
        // The child fragment manager nests the two pages inside this fragment, so they live and
        // die with it.
        myPagerAdapter = new SchoolProfileTeacherPagerAdapter(getActivity(), getChildFragmentManager(), data);
        viewPager.setAdapter(myPagerAdapter);
        // A new adapter starts at page 0, so the tab styling is reset to match it.
        goToPage(0);
        Picasso.get().load(data.getSchoolPicture()).into(schoolImage);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.info_school_teacher_fragment, container, false);
        view.findViewById(R.id.back_btn).setOnClickListener(v -> {
            getActivity().onBackPressed();
        });

        schoolImage = view.findViewById(R.id.school_image);
        timelineTab = view.findViewById(R.id.timeline_tab);
        notificationTab = view.findViewById(R.id.notification_tab);
        tabContainer = view.findViewById(R.id.tab_container);
        viewPager = view.findViewById(R.id.view_pager);


        // Only the pager is moved here. The page change listener then calls goToPage, so tabs are
        // styled the same way after a click or a swipe.
        timelineTab.setOnClickListener(v -> {
            viewPager.setCurrentItem(0);

        });
        notificationTab.setOnClickListener(v -> {
            viewPager.setCurrentItem(1);

        });


        goToPage(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            public void onPageSelected(int position) {
                goToPage(position);

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        return view;
    }

    /**
     * Only restyles the two tab labels and never moves the pager. Position 0 highlights the
     * timeline tab and position 1 the notification tab. Any other position changes nothing. In
     * case 0 both tabs first get the red line drawable, and the notification tab's background is
     * then replaced with transparent.
     */
    private void goToPage(int position) {
        switch (position) {
            case 0:
                notificationTab.setBackgroundResource(R.drawable.bg_red_line);
                timelineTab.setBackgroundResource(R.drawable.bg_red_line);
                notificationTab.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));
                timelineTab.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));
                notificationTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.line_color_dark_grey));
                break;
            case 1:
                timelineTab.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));
                notificationTab.setBackgroundResource(R.drawable.bg_red_line);
                timelineTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.line_color_dark_grey));
                notificationTab.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));
                break;
        }
    }
}
