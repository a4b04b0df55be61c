/*
 * Loads the school profile from the server and shows it as a two-page pager, an about page and a
 * staff page, under a header image and two tabs. The request starts in onCreate and shows a
 * loading dialog. Its callback hides the dialog and, on an ok reply, hands the data to updateUi,
 * which builds SchoolProfilePagerAdapter and loads the school picture. Tabs and pager stay in step
 * through goToPage: tapping a tab moves the pager, and each page selection restyles both tabs.
 * Replies flagged no-connection or logout lead to a toast or Tools.logout instead.
 */
package com.cyvaren.app.parent.menu.items.info;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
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

public class InfoSchoolFragment extends Fragment {

    private ViewPager viewPager;
    private SchoolProfilePagerAdapter myPagerAdapter;
    private LinearLayout tabContainer;
    private TextView timelineTab;
    private TextView notificationTab;
    private ImageView schoolImage;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The request starts before onCreateView runs, so it is in flight while the layout is
        // inflated. updateUi later uses viewPager and schoolImage, which only onCreateView
        // assigns.
        getSchoolProfile();
    }


    public void getSchoolProfile() {

        // The dialog is shown here and hidden in both callbacks, each time through a new
        // ShowDialog instance for the current activity.
        new ShowDialog(getActivity()).show(true);
        ApiInterface apiInterface = APIClient.getClient().create(ApiInterface.class);
        // Constants.getHeaders() supplies the request headers. enqueue runs the call in the
        // background, and on Android Retrofit delivers both callbacks on the main thread.
        apiInterface.getSchoolProfile(Constants.getHeaders()).enqueue(new Callback<BaseResponse<GetSchoolProfileResponse>>() {
            @Override
            public void onResponse(Call<BaseResponse<GetSchoolProfileResponse>> call, Response<BaseResponse<GetSchoolProfileResponse>> response) {

                // The loading dialog is hidden on any server response, before the body is
                // inspected, and even when the screen was left before the reply came.
                new ShowDialog(getActivity()).hide(true);
                // A null activity means the fragment has detached, so nothing after this touches
                // views or shows toasts.
                if (getActivity() == null) return;
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        // The body's flags are checked in order: no-connection first, then ok,
                        // then logout. A body matching none of them changes nothing on screen.
                        if (response.body().isNoConnection()) {
                            Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
                        } else if (response.body().isOk()) {
                            updateUi(response.body().getData());
                        } else if (response.body().isLogout()) {
                            Tools.logout(getActivity());
                        }
                    }
                } else {
                    // For a non-2xx reply, the error body is parsed as a BaseResponse to pull out
                    // a server message. A JSON parse failure leaves message null.
                    Gson gson = new Gson();
                    BaseResponse<?> message = null;
                    try {
                        message = gson.fromJson(response.errorBody().charStream(), BaseResponse.class);
                    } catch (JsonParseException e) {
                        message = null;
                    }
                    // The conditional binds before the concatenation. A parsed message shows its
                    // getMessage(); otherwise "" + response.message() shows the HTTP reason phrase
                    // as a String.
                    Toast.makeText(getActivity(), message != null ? message.getMessage() : "" + response.message(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<BaseResponse<GetSchoolProfileResponse>> call, @NonNull Throwable t) {
                // Network or parse failures hide the dialog and show the throwable's message.
                new ShowDialog(getActivity()).hide(true);
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

    }

    private void updateUi(GetSchoolProfileResponse data) {

        // The pager sits inside this fragment, so its pages go to the child fragment manager. A
        // fresh adapter is built from the loaded profile.
        myPagerAdapter = new SchoolProfilePagerAdapter(getActivity(), getChildFragmentManager(), data);
        viewPager.setAdapter(myPagerAdapter);
        // Styles the tabs for page 0 right away rather than waiting for onPageSelected.
        goToPage(0);
        Picasso.get().load(data.getSchoolPicture()).into(schoolImage);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.info_school_fragment, container, false);
        // Back is handed to the host activity's onBackPressed.
        view.findViewById(R.id.back_btn).setOnClickListener(view1 -> getActivity().onBackPressed());
        schoolImage = view.findViewById(R.id.school_image);
        timelineTab = view.findViewById(R.id.timeline_tab);
        notificationTab = view.findViewById(R.id.notification_tab);
        tabContainer = view.findViewById(R.id.tab_container);
        viewPager = view.findViewById(R.id.view_pager);
        // Tab taps only move the pager; the listener below restyles the tabs through goToPage.
        timelineTab.setOnClickListener(view12 -> viewPager.setCurrentItem(0));
        notificationTab.setOnClickListener(view13 -> viewPager.setCurrentItem(1));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Both swipes and tab taps arrive here, so the tab styling follows whichever page
                // is shown.
                goToPage(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        return view;
    }

    private void goToPage(int position) {
        // Page 0 leaves the timeline tab with the red-line background and black text, and the
        // notification tab transparent with grey text. Page 1 swaps the two. Any other position
        // changes nothing.
        switch (position) {
            case 0:
                notificationTab.setBackgroundResource(R.drawable.bg_red_line);
                timelineTab.setBackgroundResource(R.drawable.bg_red_line);
                // This transparent colour replaces the red-line drawable set on the notification
                // tab two lines above, so only the timeline tab keeps the line.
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
