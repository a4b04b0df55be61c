/*
 * Shows student and staff analytics in a two-page pager, with a TabLayout plus two hand-styled
 * text tabs. On creation it first requests the current term and session. Only a successful reply
 * with data stores the two ids and requests analytics for them, and that reply builds an
 * AnalyticsPagerAdapter that hands the data and ids to each page. The TabLayout and ViewPager
 * drive each other, and every page change restyles the text tabs through goToPage. Both requests
 * show a progress dialog and hide it when they end; failures show a toast, and a reply that is not
 * ok either shows a popup or logs out.
 */
package com.cyvaren.app.teacher.menu.item.analytics;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.cyvaren.app.server.model.response.teacher.GetAnalyticDataResponse;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AnalyticsFragment extends Fragment{
    private TextView  studentTab, staffTab;
    private LinearLayout tabContainer;
    TabLayout tabLayout;
    private ViewPager viewPager;
    private AnalyticsPagerAdapter analyticsPagerAdapter;
    /**
     * Holds the last successful analytics payload and is set just after the pager is rebuilt from
     * it.
     */
    private GetAnalyticDataResponse analyticDataResponse;

    /**
     * Both ids start at 0 and are filled only by getCurrenttermSession, before getanalyticsdata
     * sends them.
     */
    private int currentSessionId;
    private int currentTermId;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts the request chain before the view exists; updateUI, reached later from the
        // callbacks, uses viewPager, which onCreateView sets.
        getCurrenttermSession();
    }


    private void updateUI(GetAnalyticDataResponse result) {
        // A fresh adapter is built on every successful fetch, and the child fragment manager keeps
        // the pages scoped to this fragment.
        analyticsPagerAdapter = new AnalyticsPagerAdapter(getActivity(), getChildFragmentManager(), result, currentSessionId, currentTermId);
        viewPager.setAdapter(analyticsPagerAdapter);
        goToPage(0);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.analytics_fragment, container, false);

        view.findViewById(R.id.back_btn).setOnClickListener(view1 -> getActivity().onBackPressed());
        studentTab = view.findViewById(R.id.timeline_tab);
        staffTab = view.findViewById(R.id.notification_tab);
        tabContainer = view.findViewById(R.id.tab_container);
        tabLayout = view.findViewById(R.id.tabLayout);
        viewPager = view.findViewById(R.id.view_pager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // The tabs are built from the adapter's page titles, so they appear once updateUI sets an
        // adapter.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Styles the text tabs for the first page before any data arrives.
        goToPage(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Restyles the text tabs whenever the pager lands on a page, whether by swipe or
                // by a tab tap.
                goToPage(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        return view;
    }

    /**
     * Page 0 highlights studentTab and dims staffTab, and page 1 does the reverse; any other value
     * leaves both styles unchanged. getDimension already returns pixels, so COMPLEX_UNIT_PX
     * applies them without scaling them again.
     */
    private void goToPage(int page) {
        switch (page) {
            case 0:
                studentTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.enable_tab));
                studentTab.setBackgroundResource(R.drawable.small_teacher_tab_on);
                studentTab.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));
                staffTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.disable_tab));
                staffTab.setBackgroundResource(R.drawable.small_teacher_tab_off);
                staffTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                break;
            case 1:
                staffTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.enable_tab));
                staffTab.setBackgroundResource(R.drawable.small_teacher_tab_on);
                staffTab.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));
                studentTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.disable_tab));
                studentTab.setBackgroundResource(R.drawable.small_teacher_tab_off);
                studentTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                break;
            default:
                break;
        }
    }

    private void getanalyticsdata(){
        new ShowDialog(getActivity()).show(true);
        ApiInterface apiInterface = APIClient.getClient().create(ApiInterface.class);
        // The first argument is sent as an empty string, and the ids go out as decimal strings, so
        // an id that was never set is sent as "0".
        Call<BaseResponse<GetAnalyticDataResponse>> call = apiInterface.getAnalyticsData(Constants.getHeaders(),
                "", currentTermId+"", currentSessionId+"");
        call.enqueue(new Callback<BaseResponse<GetAnalyticDataResponse>>() {
            @Override
            public void onResponse(Call<BaseResponse<GetAnalyticDataResponse>> call, Response<BaseResponse<GetAnalyticDataResponse>> response) {
                // The dialog is hidden on every response and in onFailure.
                new ShowDialog(getActivity()).hide(true);
                if (getActivity() == null) return;
                if(response.isSuccessful()) {
                    BaseResponse<GetAnalyticDataResponse> requestResponse = response.body();
                    // A null body or a no-connection reply is dropped, with only the dialog
                    // hidden.
                    if (requestResponse != null && !requestResponse.isNoConnection()) {
                        if (requestResponse.isOk()) {
                            // updateUI runs before the payload is stored, so analyticDataResponse
                            // still holds the previous payload while the pager is rebuilt.
                            updateUI(requestResponse.getData());
                            analyticDataResponse = requestResponse.getData();
                        } else {
                            // A logout flag together with a school name shows the popup; every
                            // other reply that is not ok logs the user out.
                            if (requestResponse.isLogout() && requestResponse.getSchool_name() != null)
                                Tools.showPopupSuccess(requestResponse, getActivity());
                            else {
                                Tools.logout(getActivity());
                            }
                        }
                    }
                } else {
                    // Assumes the error body is a BaseResponse JSON; an empty or non-JSON body
                    // falls back to the HTTP status message.
                    BaseResponse requestResponse = null;
                    try {
                        requestResponse = new Gson().fromJson(response.errorBody().charStream(), BaseResponse.class);
                    } catch (JsonParseException e) {
                        requestResponse = null;
                    }
                    Toast.makeText(getActivity(), requestResponse != null ? requestResponse.getMessage() : "" + response.message(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<GetAnalyticDataResponse>> call, Throwable t) {
                new ShowDialog(getActivity()).hide(true);
                if (getActivity() == null) return;
                // Concatenating with "" turns a null message into the text "null".
                Toast.makeText(getActivity(), ""+ t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void  getCurrenttermSession(){
        new ShowDialog(getActivity()).show(true);
        ApiInterface apiInterface = APIClient.getClient().create(ApiInterface.class);
        Call<BaseResponse<CurrentTermSessionResponse>> call = apiInterface.getCurrentsessionterm(Constants.getHeaders());
        call.enqueue(new Callback<BaseResponse<CurrentTermSessionResponse>>() {
            @Override
            public void onResponse(Call<BaseResponse<CurrentTermSessionResponse>> call, Response<BaseResponse<CurrentTermSessionResponse>> response) {
                new ShowDialog(getActivity()).hide(true);
                if (getActivity() == null) return;
                if(response.isSuccessful()){
                    BaseResponse<CurrentTermSessionResponse> requestResponse = response.body();
                    if(requestResponse != null && !requestResponse.isNoConnection()) {
                        if(requestResponse.isOk()){
                            // Only a non-null payload stores the ids and starts getanalyticsdata,
                            // so analytics are requested only after a reply that carries data.
                            if (requestResponse.getData() != null) {
                                currentSessionId = requestResponse.getData().termId;
                                currentTermId = requestResponse.getData().sessionId;
                                getanalyticsdata();
                            }

                        } else {
                            if(requestResponse.isLogout() && requestResponse.getSchool_name() != null)
                                Tools.showPopupSuccess(requestResponse, getActivity());
                            else {
                                Tools.logout(getActivity());
                            }
                        }
                    }
                } else {
                    // Handled as in getanalyticsdata: the parsed message, or else the HTTP status
                    // message, is shown as a toast.
                    BaseResponse requestResponse = null;
                    try {
                        requestResponse = new Gson().fromJson(response.errorBody().charStream(), BaseResponse.class);
                    } catch (JsonParseException e) {
                        requestResponse = null;
                    }
                    Toast.makeText(getActivity(), requestResponse != null ? requestResponse.getMessage() : "" + response.message(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<CurrentTermSessionResponse>> call, Throwable t) {
                new ShowDialog(getActivity()).hide(true);
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), ""+ t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
