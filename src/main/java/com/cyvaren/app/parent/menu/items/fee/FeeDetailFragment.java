/*
 * Shows a two-tab pager, with fee info/payment first and ICT subscription second, and runs
 * step-by-step TapTargetSequence walkthroughs over views held in static fields of
 * FeesInfoAdapter.MyViewHolder and NewFeesInfoAdapter. Stored preferences decide the starting tab,
 * whether the tab strip is shown, whether swiping is allowed and which walkthrough runs. Online
 * mode or an inactive subscription gets a single-target walkthrough; otherwise a three-target one
 * runs, whose second target depends on whether the subscription type is term. A walkthrough starts
 * 3 seconds after first display when the student_fee_icon flag is false, or 1 second after the
 * FeeFragment help view is tapped, which first clears the flags.
 */
package com.cyvaren.app.parent.menu.items.fee;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.parent.timeline.TimelinePagerAdapter;
import com.cyvaren.app.tools.CustomViewPager;
import com.google.android.material.tabs.TabLayout;
import com.mobiona.showcaseview.TapTarget;
import com.mobiona.showcaseview.TapTargetSequence;

public class FeeDetailFragment extends Fragment {
    TabLayout tabLayout;
    CustomViewPager viewPager ;

    SharedPreferenceManager sharedPreferenceManager;
    TapTargetSequence sequence,sequence1,sequence2;
    TextView textH;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fee_detail, container, false);
        tabLayout = view.findViewById(R.id.tabLayout);
        viewPager = view.findViewById(R.id.tabAttendancePager);
        sharedPreferenceManager = new SharedPreferenceManager(getActivity());
        // The adapter must be set before setupWithViewPager so the tab titles come from its pages.
        setupViewPager(viewPager);
        this.tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setupWithViewPager(viewPager);
        // Arriving with fromwhere "report" opens the ICT Subscription page at index 1.
        if (sharedPreferenceManager.getFromwhere().equals("report")) {
            viewPager.setCurrentItem(1);
        }
        // Online mode, or an inactive subscription in any other mode, hides the tab strip and
        // passes true to disableScroll. Only an active subscription outside online mode shows the
        // tabs and passes false.
        if (sharedPreferenceManager.getsubscriptioMode().equalsIgnoreCase("online")) {
            tabLayout.setVisibility(View.GONE);
            viewPager.disableScroll(true);
        } else {
            if (!sharedPreferenceManager.getIssubscriptionactive()) {
                tabLayout.setVisibility(View.GONE);
                viewPager.disableScroll(true);
            } else {
                tabLayout.setVisibility(View.VISIBLE);
                viewPager.disableScroll(false);
            }
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tapping a tab moves the pager to the page with the same index.
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // The help view belongs to FeeFragment and is reached through its static field, so this
        // call replaces any click listener set on it earlier.
        FeeFragment.textHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The help view stays disabled through the 1-second delay, so repeated taps don't
                // queue several walkthroughs.
                FeeFragment.textHelp.setEnabled(false);
                // The first target sits on the fee page at index 0, so the pager is moved there
                // before the walkthrough starts.
                if (viewPager.getCurrentItem() == 1) {
                    viewPager.setCurrentItem(0);
                }


                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The screen may have been left during the delay.
                        if (getActivity() == null) return;
                        // resetHelp sets to false the four keys that getTapTargetForView passes to
                        // setOneTime, in the same APP_TARTGET preferences read in onViewCreated,
                        // before any walkthrough is built.
                        resetHelp();
                        FeeFragment.textHelp.setEnabled(true);

                        // Online mode or an inactive subscription points only at the fee amount.
                        // An active term subscription adds the checkbox and download icon, and any
                        // other active type adds the subscription amount and download icon. If any
                        // view a branch needs is null, nothing is shown.
                        if (sharedPreferenceManager.getsubscriptioMode().equalsIgnoreCase("online")) {
                            if (FeesInfoAdapter.MyViewHolder.tv_fee != null) {
                                showShowcaseViewInActiveSubscription();
                            }
                        } else {
                            if (!sharedPreferenceManager.getIssubscriptionactive()) {
                                if (FeesInfoAdapter.MyViewHolder.tv_fee != null) {
                                    showShowcaseViewInActiveSubscription();
                                }
                            } else {
                                if (sharedPreferenceManager.getSubscrtiptiontype().equals("term")) {
                                    if (FeesInfoAdapter.MyViewHolder.tv_fee == null || NewFeesInfoAdapter.checkbox == null || NewFeesInfoAdapter.downloadIcon == null) {
                                    } else {
                                        showShowcaseView();
                                    }
                                } else {
                                    if (FeesInfoAdapter.MyViewHolder.tv_fee == null || NewFeesInfoAdapter.text_fee == null || NewFeesInfoAdapter.downloadIcon == null) {
                                    } else {
                                        showShowcaseViewSession();
                                    }
                                }

                            }
                        }

                    }
                }, 1000);
            }
        });


        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Mode 0 is Context.MODE_PRIVATE. With no stored value the flag reads false, and the
        // walkthrough is scheduled.
        boolean status = getActivity().getSharedPreferences("APP_TARTGET", 0).getBoolean("student_fee_icon", false);
        if (!status) {
            if (viewPager.getCurrentItem() == 1) {
                viewPager.setCurrentItem(0);
            }
            // The null checks on the static target views run only when the Runnable fires, 3
            // seconds later, not at scheduling time.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // If the fragment was detached during the delay, getActivity is null and the
                    // walkthrough is skipped.
                    if (getActivity() == null) return;
                    if (sharedPreferenceManager.getsubscriptioMode().equalsIgnoreCase("online")) {
                        if (FeesInfoAdapter.MyViewHolder.tv_fee != null) {
                            showShowcaseViewInActiveSubscription();
                        }
                    } else {
                        if (!sharedPreferenceManager.getIssubscriptionactive()) {
                            if (FeesInfoAdapter.MyViewHolder.tv_fee != null) {
                                showShowcaseViewInActiveSubscription();
                            }
                        } else {
                            if (sharedPreferenceManager.getSubscrtiptiontype().equals("term")) {
                                if (FeesInfoAdapter.MyViewHolder.tv_fee == null || NewFeesInfoAdapter.checkbox == null || NewFeesInfoAdapter.downloadIcon == null) {
                                } else {
                                    showShowcaseView();
                                }
                            } else {
                                if (FeesInfoAdapter.MyViewHolder.tv_fee == null || NewFeesInfoAdapter.text_fee == null || NewFeesInfoAdapter.downloadIcon == null) {
                                } else {
                                    showShowcaseViewSession();
                                }
                            }
                        }
                    }
                }
            }, 3000);
        }


    }

    private void setupViewPager(ViewPager viewPager) {
        // Page order matters: index 0 is the fee page and index 1 the subscription page, which
        // every setCurrentItem call in this class relies on.
        TimelinePagerAdapter adapter = new TimelinePagerAdapter(getChildFragmentManager());
        adapter.addFragment(new FeesInfoFragment(), "Fee Info/Payment");
        adapter.addFragment(new FeeTermFragment(), "ICT Subscription");
        viewPager.setAdapter(adapter);
    }


    private void showShowcaseView() {

        // Steps run in order: the fee amount first, then the checkbox, then the download icon,
        // each with its own one-time key.
        sequence1 = new TapTargetSequence(getActivity()).targets(
                getTapTargetForView(FeesInfoAdapter.MyViewHolder.tv_fee,
                        1,
                        "Click on the amount to make payment",
                        "student_fee_icon"),
                getTapTargetForView(NewFeesInfoAdapter.checkbox,
                        2,
                        "Select the checkbox to enable you make payment.",
                        "subscription_check_list"),
                getTapTargetForView(NewFeesInfoAdapter.downloadIcon,
                        3,
                        "Click on the download icon to download payment receipt",
                        "subscription_download_icon"))
                .listener(new TapTargetSequence.Listener() {
                    @Override
                    public void onSequenceFinish() {
                    }

                    @Override
                    public void onSequenceStep(TapTarget lastTarget, boolean targetClicked) {
                        // After each step the pager moves from page 0 to page 1, so the later
                        // targets are shown on the subscription page.
                        if (viewPager.getCurrentItem() == 0) {
                            viewPager.setCurrentItem(1);
                        }

                    }

                    @Override
                    public void onSequenceCanceled(TapTarget lastTarget) {
                    }
                });

        sequence1.start();
    }

    private void showShowcaseViewInActiveSubscription() {
        // Only the fee amount is pointed at, and no callback changes the page, so the pager stays
        // where it is.
        sequence = new TapTargetSequence(getActivity()).targets(
                getTapTargetForView(FeesInfoAdapter.MyViewHolder.tv_fee,
                        1,
                        "Click on the amount to make payment",
                        "student_fee_icon")
        )
                .listener(new TapTargetSequence.Listener() {
                    @Override
                    public void onSequenceFinish() {

                    }

                    @Override
                    public void onSequenceStep(TapTarget lastTarget, boolean targetClicked) {

                    }

                    @Override
                    public void onSequenceCanceled(TapTarget lastTarget) {

                    }
                });

        sequence.start();
    }

    private void showShowcaseViewSession() {

        // Same flow as showShowcaseView, but the second target is NewFeesInfoAdapter.text_fee
        // under the key subscription_fee_icon_for_session.
        sequence2 = new TapTargetSequence(getActivity()).targets(
                getTapTargetForView(FeesInfoAdapter.MyViewHolder.tv_fee,
                        1,
                        "Click on the amount to make payment",
                        "student_fee_icon"),
                getTapTargetForView(NewFeesInfoAdapter.text_fee,
                        2,
                        "Click on the amount to make payment.",
                        "subscription_fee_icon_for_session"),
                getTapTargetForView(NewFeesInfoAdapter.downloadIcon,
                        3,
                        "Click on the download icon to download payment receipt",
                        "subscription_download_icon"))
                .listener(new TapTargetSequence.Listener() {
                    @Override
                    public void onSequenceFinish() {
                    }

                    @Override
                    public void onSequenceStep(TapTarget lastTarget, boolean targetClicked) {
                        if (viewPager.getCurrentItem() == 0) {
                            viewPager.setCurrentItem(1);
                        }
                    }

                    @Override
                    public void onSequenceCanceled(TapTarget lastTarget) {
                    }
                });

        sequence2.start();
    }

    public TapTarget getTapTargetForView(View createdView, int id, String description, String id_key) {
        // Builds one non-cancelable target around createdView with radius 60 and the shared
        // colours. id_key is given to setOneTime and is one of the keys resetHelp clears.
        return TapTarget.forView(createdView, description).outerCircleColor(R.color.orange_color)
                .outerCircleAlpha(0.96f)
                .targetCircleColor(R.color.white)
                .titleTextSize(20)
                .titleTextColor(R.color.white)
                .descriptionTextSize(10)
                .descriptionTextColor(R.color.white)
                .textColor(R.color.white)
                .textTypeface(Typeface.SANS_SERIF)
                .dimColor(R.color.colorPrimaryDark)
                .drawShadow(true)
                .setOneTime(true, id_key)
                .cancelable(false)
                .tintTarget(true)
                .transparentTarget(true)
                .targetRadius(60);
    }

    private void resetHelp() {
        SharedPreferences prefs = getActivity().getSharedPreferences("APP_TARTGET", 0);
        SharedPreferences.Editor editor = prefs.edit();
        // Each apply writes asynchronously, and because the editor is reused, every later apply
        // also carries the earlier puts.
        editor.putBoolean("subscription_download_icon", false).apply();
        editor.putBoolean("subscription_fee_icon_for_session", false).apply();
        editor.putBoolean("subscription_check_list", false).apply();
        editor.putBoolean("student_fee_icon", false).apply();
    }
}
