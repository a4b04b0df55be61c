/*
 * Shows a parent's fee section: a header with the logged-in user's name, avatar, class and
 * division, and a three-page ViewPager (all fees, payments, fees status) linked to a fixed
 * TabLayout. onCreateView fills the header from saved login data and starts an async request whose
 * currency result lands in the static PayActivity.currency. It then picks the opening page from
 * the "report" origin flag, a stored preference and intent extras, with later checks overriding
 * earlier ones. A help TextView, kept in a static field so other classes can reach it, is shown
 * only on the payments page, and page changes restyle three custom tab labels through goToPage.
 */
package com.cyvaren.app.parent.menu.items.fee;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.cyvaren.app.Constants;
import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.ShowDialog;
import com.cyvaren.app.parent.timeline.TimelinePagerAdapter;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.model.FeeSymbol;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.LoginResponse;
import com.cyvaren.app.tools.CircleTransform;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.squareup.picasso.Picasso;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FeeFragment extends Fragment {


    /**
     * Custom tab labels styled by goToPage; index 0 maps to firstTab, 1 to timelineTab and 2 to
     * notificationTab.
     */
    private TextView firstTab, notificationTab, timelineTab;
    private LinearLayout tabContainer;
    private ViewPager viewPager;
    /**
     * Static so other classes can toggle the help text; it holds the view from the most recent
     * onCreateView.
     */
    public static TextView textHelp;
    TabLayout tabLayout;
    public static int outstanding = 0;

    private ImageView userIcon;
    private TextView userName, classField, divisionField;
    private String mParam1;
    private String mParam2;
    /**
     * Set in onCreate, but onCreateView and getFeeSymbol each build their own local instance
     * instead of using this one.
     */
    SharedPreferenceManager sharedPreferenceManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sharedPreferenceManager=new SharedPreferenceManager(getActivity());

    }

    public FeeFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Passing false attaches nothing here, because the fragment manager adds the returned view
        // to the container itself.
        View view = inflater.inflate(R.layout.fee_fragment, container, false);

        view.findViewById(R.id.back_btn).setOnClickListener(view1 -> getActivity().onBackPressed());

        firstTab = (TextView) view.findViewById(R.id.timeline_tab2);
        timelineTab = (TextView) view.findViewById(R.id.timeline_tab);
        textHelp = (TextView) view.findViewById(R.id.textHelp);
        notificationTab = (TextView) view.findViewById(R.id.notification_tab);
        tabContainer = (LinearLayout) view.findViewById(R.id.tab_container);
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        tabLayout = (TabLayout) view.findViewById(R.id.tabLayout);
        userIcon = (ImageView) view.findViewById(R.id.user_image);
        userName = (TextView) view.findViewById(R.id.user_name_field);
        classField = (TextView) view.findViewById(R.id.class_field);
        divisionField = (TextView) view.findViewById(R.id.division_field);

        SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(getActivity());
        // The header is filled from the saved login data, e.g. a class value of "JSS1" shows as
        // "Class: JSS1".
        LoginResponse loginResponse = sharedPreferenceManager.getUserInfo().getData();
        userName.setText(String.format("%s", loginResponse.getFullName()));
        Picasso.get().load(loginResponse.getAvatar()).transform(new CircleTransform()).into(userIcon);
        classField.setText(String.format("Class: %s", loginResponse.getClassField()));
        divisionField.setText(String.format("Division/Arm: %s", loginResponse.getDivisionArm()));

        // The request is async, so the currency arrives after the pager and tabs are already set
        // up.
        getFeeSymbol();

        // Must run before setupWithViewPager, because the tabs are built from the adapter's page
        // titles.
        setupViewPager(viewPager);

        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setupWithViewPager(viewPager);

        // Opening-page rules run in order and the last one that matches wins.
        if (sharedPreferenceManager.getFromwhere().equals("report"))
            viewPager.setCurrentItem(1);

        // The flag defaults to false, so unless "student_fee_icon" was stored as true the fee
        // screen opens on Make Payments (page 1).
        if (!getActivity().getSharedPreferences("APP_TARTGET", Context.MODE_PRIVATE).getBoolean("student_fee_icon", false)) {
            viewPager.setCurrentItem(1);
        }


        // Help text belongs to the payments page only; this covers both rules above that may have
        // chosen page 1.
        if (viewPager.getCurrentItem() == 1) {
            textHelp.setVisibility(View.VISIBLE);

        }

        if (getActivity().getIntent() != null) {
            // A receipt request opens Fees Status (page 2), overriding the page-1 rules, e.g. flag
            // unset plus movetoReciept true ends on page 2.
            boolean movetoReciept = getActivity().getIntent().getBooleanExtra("movetoReciept", false);

            if (movetoReciept) {
                viewPager.setCurrentItem(2);
            }


        }
        // Still on All Fees Details, so the help text is hidden.
        if (viewPager.getCurrentItem() == 0) {
            textHelp.setVisibility(View.GONE);

        }

        // Registered after the opening-page calls above, which is why those calls set the help
        // visibility by hand.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // Only position 1, Make Payments, shows the help text; positions 0 and 2 hide it.
                if (tab.getPosition() != 0 && tab.getPosition() != 2) {
                    textHelp.setVisibility(View.VISIBLE);
                } else {
                    textHelp.setVisibility(View.GONE);
                }
                viewPager.setCurrentItem(tab.getPosition());

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        String pushType = getActivity().getIntent().getStringExtra("push_type");
        // A push of this exact type opens Fees Status and overrides every earlier choice.
        if(pushType!=null && pushType.equals("Cyvaren School Management System")){
            viewPager.setCurrentItem(2);
        }

        // Added after all opening-page calls, so goToPage does not run for the first page shown
        // and the three labels keep their layout styling until the page changes.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                goToPage(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        return view;
    }


    private void setupViewPager(ViewPager viewPager) {
        // Page order sets the indexes used everywhere else: 0 All Fees Details, 1 Make Payments, 2
        // Fees Status.
        TimelinePagerAdapter adapter = new TimelinePagerAdapter(getChildFragmentManager());
        adapter.addFragment(new AllFeeFragment(), "All Fees Details");
        adapter.addFragment(new FeeDetailFragment(), "Make Payments");
        adapter.addFragment(new FeesStatusFragment(), "Fees Status");
        viewPager.setAdapter(adapter);
    }


    /**
     * Stores the fee currency in PayActivity.currency for the payment screens. The loading dialog
     * is shown before the request and hidden in onResponse or onFailure.
     */
    public void getFeeSymbol() {

        // A dialog is shown before enqueueing, and each callback path hides it.
        SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(getActivity());
        new ShowDialog(getActivity()).show(true);

        APIClient.getClient().create(ApiInterface.class).getFeeSymbolPost(Constants.getHeaders(),
                sharedPreferenceManager.getUserInfo().getData().getUserName()).enqueue(new Callback<FeeSymbol>() {
            @Override
            public void onResponse(Call<FeeSymbol> call, Response<FeeSymbol> response) {

                new ShowDialog(getActivity()).hide(true);
                // Stops once the fragment is detached, so no Toast is built without an Activity.
                if (getActivity() == null) return;

                if(response.isSuccessful()){

                    if (response.body() != null) {

                        // The HTTP call can succeed while the body's own status code reports an
                        // error; only 200 stores the currency.
                        if(response.body().getStatusCode()==200){
                            PayActivity.currency=response.body().getData();
                        }
                        else{
                            // Clears any currency from an earlier call; the "" prefix turns a null
                            // message into the text "null".
                            PayActivity.currency = "";
                            Toast.makeText(getActivity(), ""+response.body().getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                }else{

                    BaseResponse errorResponse = null;
                    try {
                        // Error bodies are parsed as BaseResponse; malformed JSON leaves
                        // errorResponse null so the HTTP reason phrase is shown instead.
                        errorResponse = new Gson().fromJson(response.errorBody().charStream(), BaseResponse.class);
                    } catch (JsonParseException e) {
                        errorResponse = null;
                    }
                    Toast.makeText(getActivity(), errorResponse != null ? errorResponse.getMessage() : "" + response.message(), Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            public void onFailure(Call<FeeSymbol> call, Throwable t) {
                new ShowDialog(getActivity()).hide(true);
                if (getActivity() == null) return;
                // Network or conversion failure; PayActivity.currency keeps whatever value it had
                // before.
                Toast.makeText(getActivity(), ""+t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

    }


    /**
     * Highlights the label for the selected page: 16sp, nav_on background and black text, while
     * the other two get 14sp, nav_off and navigation_disable; e.g. position 2 highlights
     * notificationTab only. Positions outside 0 to 2 change nothing.
     */
    private void goToPage(int position) {
        switch (position) {
            case 0:
                firstTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                timelineTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                notificationTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

                firstTab.setBackgroundResource(R.drawable.nav_on);
                timelineTab.setBackgroundResource(R.drawable.nav_off);
                notificationTab.setBackgroundResource(R.drawable.nav_off);

                firstTab.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));
                timelineTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.navigation_disable));
                notificationTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.navigation_disable));
                break;

            case 1:
                firstTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                timelineTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                notificationTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

                firstTab.setBackgroundResource(R.drawable.nav_off);
                timelineTab.setBackgroundResource(R.drawable.nav_on);
                notificationTab.setBackgroundResource(R.drawable.nav_off);

                firstTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.navigation_disable));
                timelineTab.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));
                notificationTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.navigation_disable));
                break;

            case 2:
                firstTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                timelineTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                notificationTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

                firstTab.setBackgroundResource(R.drawable.nav_off);
                timelineTab.setBackgroundResource(R.drawable.nav_off);
                notificationTab.setBackgroundResource(R.drawable.nav_on);

                firstTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.navigation_disable));
                timelineTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.navigation_disable));
                notificationTab.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));
                break;
        }
    }


    /**
     * Returns the help view from the latest onCreateView, or null if none has run yet.
     */
    public static TextView getTextView1() {

        return textHelp;
    }

}
