/*
 * Loads the school fees for the stored session, shows them in a list, and lets the user open a
 * payment popup or tick rows to build a running payable total. getFeesInfo runs on resume (unless
 * the static flagRefresh is set), on swipe refresh and when either popup is closed. Its response
 * decides term or session mode, stores that mode in SharedPreferenceManager, removes duplicate
 * rows and passes them to setDataInAdapter, which fills listTemp and NewFeesInfoAdapter. Adapter
 * callbacks index into listTemp: a row click opens the session popup, and a checkbox goes through
 * addAmount into arrayList and total_amount. Both popups write the amount including service charge
 * into the static PayActivity.payableFee and start PayActivity with extras.
 */
package com.cyvaren.app.parent.menu.items.fee;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyvaren.app.Constants;
import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.ShowDialog;
import com.cyvaren.app.adapter.RecyclerItemClickListener;
import com.cyvaren.app.parent.tools.Tools;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.NewGetSchoolFeeResponse;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the row listener of NewFeesInfoAdapter and the swipe listener, so every list interaction
 * and pull-to-refresh enters through this class.
 */
public class FeeTermFragment extends Fragment implements NewFeesInfoAdapter.OnReciptItemlistener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    LinearLayout linear_total_amount;

    TextView text_amount, text_term;

    private SharedPreferenceManager spm;

    private RecyclerView recyclerView;

    private RelativeLayout mainContainer;

    private TextView noInfoText, totalPrice;

    private SwipeRefreshLayout swipeRefreshLayout;

    private NewFeesInfoAdapter adapter;

    /**
     * Payload of the last successful response, whose amount, service charge and section title the
     * click handlers read; it stays null until the first successful load, which is why
     * onCheckBoxClicked checks it.
     */
    private NewGetSchoolFeeResponse mainList;

    private List<NewGetSchoolFeeResponse.SectionItemsItem> list;
    /**
     * Rows currently handed to the adapter, rebuilt on every setDataInAdapter call; adapter
     * positions index straight into this list.
     */
    private ArrayList<TempFee> listTemp;
    private String mParam1;
    private String mParam2;
    /**
     * Public static id of the fee row most recently opened in either popup, set in showPopup and
     * showPopupTerm.
     */
    public static int feeID;

    /**
     * total_amount is the running sum of ticked rows, value is the amount added or removed by one
     * tick, and total_amount_dummy is that sum with the service charge added, used only for
     * display.
     */
    double total_amount, value, total_amount_dummy;

    /**
     * When true, onResume skips the reload; being static, it is shared by every instance of this
     * fragment.
     */
    public static boolean flagRefresh = false;

    public FeeTermFragment() {

    }

    /**
     * Puts an int under ARG_PARAM1 and a String under ARG_PARAM2 in the fragment arguments, so
     * they survive fragment re-creation.
     */
    public static FeeTermFragment newInstance(int param1, String param2) {
        FeeTermFragment fragment = new FeeTermFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments exist only when the fragment was built through newInstance; otherwise both
        // params stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_fee_term, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Created here rather than in a field initializer because it needs the activity;
        // getFeesInfo and the mode checks read it.
        spm = new SharedPreferenceManager(getActivity());

        recyclerView = view.findViewById(R.id.recycler);
        text_term = view.findViewById(R.id.text_term);
        linear_total_amount = view.findViewById(R.id.linear_total_amount);
        tv_fee = view.findViewById(R.id.tv_fee);
        // arrayList must exist before any checkbox callback, since addAmount adds to it without a
        // null check.
        arrayList = new ArrayList<>();
        arrayListPOs = new ArrayList<>();
        text_amount = view.findViewById(R.id.text_amount);
        mainContainer = view.findViewById(R.id.main_container);
        noInfoText = view.findViewById(R.id.nofeestext);
        swipeRefreshLayout = view.findViewById(R.id.refreshLayout);

        // The fall-down layout animation plays when the rows are first laid out.
        LayoutAnimationController animationController = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_fall_down);
        recyclerView.setLayoutAnimation(animationController);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter starts empty and is filled later by setDataInAdapter once the response
        // arrives.
        adapter = new NewFeesInfoAdapter(getActivity(), new ArrayList<>());
        // Stable ids let RecyclerView keep each row's identity across setData calls, relying on
        // the adapter's getItemId.
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);
        // Registers this fragment for the adapter's row-click, checkbox and receipt callbacks.
        adapter.setOnsubmitReciptclicklistener(this);

        swipeRefreshLayout.setOnRefreshListener(this);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume unless flagRefresh is set; clearing arrayList drops ticked
        // selections from before, so the new list starts unselected.
        if (!flagRefresh) {
            getFeesInfo();
            arrayList.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The tour's static targets are this view's rows; they must not keep the screen alive.
        NewFeesInfoAdapter.downloadIcon = null;
        NewFeesInfoAdapter.text_fee = null;
        NewFeesInfoAdapter.checkbox = null;
    }

    /**
     * Loads fees for the stored session id and picks term or session mode from the response. The
     * wait dialog is hidden on every HTTP response and in onFailure.
     */
    public void getFeesInfo() {
        ShowDialog waitShowDialog = new ShowDialog(getActivity());
        waitShowDialog.show(true);
        ApiInterface apiInterface = APIClient.getClient().create(ApiInterface.class);
        // The request is scoped to the session id stored with the logged-in user's info.
        String sessionId = spm.getUserInfo().getData().getSession_id();
        Call<BaseResponse<NewGetSchoolFeeResponse>> call = apiInterface.getNewSchoolFee(Constants.getHeaders(), sessionId);
        call.enqueue(new Callback<BaseResponse<NewGetSchoolFeeResponse>>() {
            @Override
            public void onResponse(Call<BaseResponse<NewGetSchoolFeeResponse>> call,
                                   Response<BaseResponse<NewGetSchoolFeeResponse>> response) {
                ShowDialog hideDialog = new ShowDialog(getActivity());
                hideDialog.hide(true);
                // Stops once the fragment is detached, because the steps below need the activity
                // for Toasts, logout and preferences; the dialog is hidden before this check so it
                // never stays on screen.
                if (getActivity() == null) return;
                // Ends the pull-to-refresh spinner whether this load came from a swipe, a resume
                // or a popup close.
                if (swipeRefreshLayout != null)
                    swipeRefreshLayout.setRefreshing(false);
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        // The body flags are checked in order: no connection, then ok, then
                        // logout; a body with none of them set changes nothing on screen.
                        if (response.body().isNoConnection()) {
                            Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
                        } else if (response.body().isOk()) {
                            // The total bar is hidden on each successful load because a fresh list
                            // starts with nothing ticked.
                            linear_total_amount.setVisibility(View.GONE);
                            list = response.body().getData().getSectionItems();
                            mainList = response.body().getData();
                            if (list != null && !list.isEmpty()) {
                                recyclerView.setVisibility(View.VISIBLE);
                                // Report mode shows a single row: the first deduplicated row whose
                                // term id (term mode) or session id (session mode) equals the one
                                // stored in preferences. If neither mode flag is set, list1 stays
                                // empty and the adapter is given an empty list.
                                if (spm.getFromwhere().equals("report")) {
                                    List<NewGetSchoolFeeResponse.SectionItemsItem> list1 = new ArrayList<NewGetSchoolFeeResponse.SectionItemsItem>();
                                    if (response.body().getData().isTermActive()) {
                                        spm.setSubscrtiptiontype("term");
                                        text_term.setVisibility(View.VISIBLE);
                                        // The term list comes back sorted by term id, so the break
                                        // keeps the first matching row in that order.
                                        for (NewGetSchoolFeeResponse.SectionItemsItem item : removeDuplicatesFromListInTerms(list)) {
                                            if (spm.getTermid().equals(item.getTermId())) {
                                                list1.add(item);
                                                break;
                                            }
                                        }

                                    } else if (response.body().getData().isSessionActive()) {
                                        spm.setSubscrtiptiontype("session");
                                        text_term.setVisibility(View.GONE);
                                        for (NewGetSchoolFeeResponse.SectionItemsItem item : removeDuplicatesFromList(list)) {
                                            if (spm.getSessionid().equals(item.getSessionId())) {
                                                list1.add(item);
                                                break;
                                            }
                                        }

                                    }
                                    setDataInAdapter(list1, mainList, true);
                                    noInfoText.setVisibility(View.GONE);
                                } else if (response.body().getData().isTermActive()) {
                                    spm.setSubscrtiptiontype("term");
                                    text_term.setVisibility(View.VISIBLE);
                                    if (list != null && !list.isEmpty()) {
                                        recyclerView.setVisibility(View.VISIBLE);
                                        setDataInAdapter(removeDuplicatesFromListInTerms(list), mainList, false);
                                        noInfoText.setVisibility(View.GONE);
                                    } else {
                                        noInfoText.setVisibility(View.VISIBLE);
                                        recyclerView.setVisibility(View.GONE);
                                    }
                                } else if (response.body().getData().isSessionActive()) {
                                    spm.setSubscrtiptiontype("session");
                                    text_term.setVisibility(View.GONE);
                                    if (list != null && !list.isEmpty()) {
                                        recyclerView.setVisibility(View.VISIBLE);
                                        setDataInAdapter(removeDuplicatesFromList(list), mainList, false);
                                        noInfoText.setVisibility(View.GONE);
                                    } else {
                                        noInfoText.setVisibility(View.VISIBLE);
                                        recyclerView.setVisibility(View.GONE);
                                    }
                                }
                            } else {
                                // A null or empty section list shows the no-fees text instead of
                                // the list.
                                noInfoText.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            }

                        } else if (response.body().isLogout()) {
                            Tools.logout(getActivity());
                        }

                    }
                } else {
                    // For a non-2xx reply, the error body is parsed as a BaseResponse to get its
                    // message; if parsing throws, res stays null.
                    Gson gson = new Gson();
                    BaseResponse res = null;
                    try {
                        res = gson.fromJson(response.errorBody() != null ? response.errorBody().charStream() : null,
                                BaseResponse.class);
                    } catch (JsonParseException e) {
                        res = null;
                    }
                    // By the ternary's precedence, the parsed message is shown when res exists,
                    // otherwise the HTTP status message from the response.
                    Toast.makeText(getActivity(), res != null ? res.getMessage() : "" + response.message(), Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            public void onFailure(Call<BaseResponse<NewGetSchoolFeeResponse>> call, Throwable t) {
                // Hides the dialog and ends the spinner on network failure, then shows the
                // throwable's message.
                new ShowDialog(getActivity()).hide(true);
                if (getActivity() == null) return;
                if (swipeRefreshLayout != null)
                    swipeRefreshLayout.setRefreshing(false);
                Toast.makeText(getActivity(), t.getMessage() + "", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Pairs a fee row with its first paid record; paidData stays null when the row has no paid
     * entries.
     */
    public class TempFee {
        public NewGetSchoolFeeResponse.SectionItemsItem feeResponse;
        public NewGetSchoolFeeResponse.PaidData paidData;
    }

    /**
     * Wraps each row in a TempFee, replaces listTemp so adapter positions match it, and passes the
     * mode flags, the report flag and the response-level amount to the adapter.
     */
    private void setDataInAdapter(List<NewGetSchoolFeeResponse.SectionItemsItem> list, NewGetSchoolFeeResponse mainList, boolean fromReport) {
        List<NewGetSchoolFeeResponse.PaidData> tempPaidData;
        listTemp = new ArrayList<>();
        for (NewGetSchoolFeeResponse.SectionItemsItem feeData : list) {
            TempFee tempFee = new TempFee();
            tempFee.feeResponse = feeData;
            tempPaidData = feeData.getPaidData();
            // only the first paid entry is kept
            for (NewGetSchoolFeeResponse.PaidData data : tempPaidData) {
                tempFee.paidData = data;
                break;
            }
            listTemp.add(tempFee);

        }

        // The amount is cast to int, so a fractional part is dropped; for example, 1250.75 is
        // passed as 1250.
        adapter.setData(listTemp, mainList.isSessionActive(), mainList.isTermActive(), fromReport, Integer.valueOf(((int) (mainList.getAmount_to_be_paid()))));
    }

    /**
     * Keeps only rows whose session status equals "Active" ignoring case, one per session id; a
     * later row with the same id replaces an earlier one. For example, rows A(s1), B(s2), C(s1)
     * give {s1: C, s2: B}. The result follows HashMap key order, reversed, so it is not sorted by
     * id.
     */
    public List<NewGetSchoolFeeResponse.SectionItemsItem> removeDuplicatesFromList(List<NewGetSchoolFeeResponse.SectionItemsItem> list) {
        Map<String, NewGetSchoolFeeResponse.SectionItemsItem> map = new HashMap<>();
        List<NewGetSchoolFeeResponse.SectionItemsItem> sectionItemsItemList = new ArrayList<>();

        for (NewGetSchoolFeeResponse.SectionItemsItem sectionItemsItem : list) {
            if (sectionItemsItem.getSession_status().equalsIgnoreCase("Active"))
                map.put(sectionItemsItem.getSessionId(), sectionItemsItem);
        }
        // The keys are Strings, so toString returns the key itself and map.get finds each entry.
        Set<?> set = map.keySet();
        for (Object aSet : set) {
            sectionItemsItemList.add(map.get(aSet.toString()));
        }
        Collections.reverse(sectionItemsItemList);
        return sectionItemsItemList;
    }

    /**
     * Same filter and de-duplication as removeDuplicatesFromList, but keyed by term id. The result
     * is sorted by term id as strings, so "10" comes before "9".
     */
    public List<NewGetSchoolFeeResponse.SectionItemsItem> removeDuplicatesFromListInTerms(List<NewGetSchoolFeeResponse.SectionItemsItem> list) {
        Map<String, NewGetSchoolFeeResponse.SectionItemsItem> map = new HashMap<>();
        List<NewGetSchoolFeeResponse.SectionItemsItem> sectionItemsItemList = new ArrayList<>();
        for (NewGetSchoolFeeResponse.SectionItemsItem sectionItemsItem : list) {
            if (sectionItemsItem.getSession_status().equalsIgnoreCase("Active"))
                map.put(sectionItemsItem.getTermId(), sectionItemsItem);
        }
        Set<?> set = map.keySet();
        for (Object aSet : set) {
            sectionItemsItemList.add(map.get(aSet.toString()));
        }
        Collections.sort(sectionItemsItemList, new Comparator<NewGetSchoolFeeResponse.SectionItemsItem>() {
            public int compare(NewGetSchoolFeeResponse.SectionItemsItem v1,
                               NewGetSchoolFeeResponse.SectionItemsItem v2) {
                return (v1.getTermId().compareTo(v2.getTermId()));
            }
        });
        return sectionItemsItemList;
    }


    /**
     * A swipe reloads the list through the same path as onResume.
     */
    @Override
    public void onRefresh() {
        getFeesInfo();
    }

    @Override
    public void onItemClicked(int pos) {
        // Ignores clicks that arrive before the first load has filled listTemp.
        if (listTemp != null && !listTemp.isEmpty()) {

            // The clicked position indexes listTemp, which follows the order the adapter received
            // in setDataInAdapter.
            showPopup(listTemp.get(pos).feeResponse, this.mainList);
        }
    }

    @Override
    public void onCheckBoxClicked(int pos, boolean bool) {
        // Checks that a response exists before indexing listTemp with the adapter position.
        if (mainList != null && !mainList.getSectionItems().isEmpty())
            addAmount(listTemp.get(pos), bool, pos, this.mainList);
    }

    /**
     * TermFee entries for the currently ticked rows, in tick order; the term popup lists them and
     * sends them to PayActivity.
     */
    ArrayList<TermFee> arrayList;
    /**
     * Summary view that opens the term popup; addAmount sets a new click listener on it after each
     * tick.
     */
    TextView tv_fee;

    /**
     * Adds or removes one ticked row. The amount used is the response-level amount_to_be_paid, so
     * every row adds the same value. Example: amount 500 and service charge 2: ticking two rows
     * gives total_amount 1000, payableFee 1000 and a displayed total of 1000 + 20 = 1020.
     */
    private void addAmount(final TempFee tempFee, boolean mBoolean, int pos, NewGetSchoolFeeResponse mainList) {
        TermFee termFee = new TermFee();
        value = mainList.getAmount_to_be_paid();
        if (mBoolean) {
            total_amount += value;
            termFee.term_id = tempFee.feeResponse.getTermId();
            termFee.amount = value;
            termFee.pos = pos;
            termFee.termName = tempFee.feeResponse.getTerm();
            termFee.session_id = tempFee.feeResponse.getSessionId();
            termFee.session = tempFee.feeResponse.getSession();
            arrayList.add(termFee);
        } else {
            total_amount -= value;
            // With no recorded selections, everything resets to zero and the method returns before
            // the click listener is set.
            if (arrayList.size() == 0) {
                PayActivity.payableFee = 0;
                total_amount = 0;
                if (total_amount > 0) {
                    linear_total_amount.setVisibility(View.VISIBLE);
                } else {
                    linear_total_amount.setVisibility(View.GONE);
                }
                text_amount.setText("0");
                return;
            } else {
                // With several selections, the entry recorded for this adapter position is
                // removed. With exactly one, it is removed without comparing positions.
                if (arrayList.size() > 1) {
                    for (int i = 0; i < arrayList.size(); i++) {
                        if (arrayList.get(i).pos == pos) {
                            arrayList.remove(arrayList.get(i));
                            break;
                        }
                    }
                } else {
                    arrayList.remove(0);
                }
            }
        }

        // The total bar is shown only while the running sum is positive.
        if (total_amount > 0) {
            linear_total_amount.setVisibility(View.VISIBLE);
        } else {
            linear_total_amount.setVisibility(View.GONE);
        }
        // payableFee holds the truncated sum before service charge; the popups overwrite it with
        // the charged total.
        PayActivity.payableFee = Integer.valueOf(((int) (total_amount)));
        NumberFormat nf = NumberFormat.getNumberInstance();
        // The service charge is a percentage of the sum: for example, 1000 at 2 gives 20, so 1020
        // is shown.
        total_amount_dummy = total_amount * mainList.getService_charges() / 100;
        total_amount_dummy = total_amount + total_amount_dummy;
        text_amount.setText(PayActivity.currency + " " + nf.format(total_amount_dummy));
        // The listener captures this call's tempFee, so the term popup shows the description and
        // account number of the row toggled last. total_amount and arrayList are read when the
        // view is clicked.
        tv_fee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupTerm(total_amount, arrayList, tempFee, mainList);
            }
        });


    }

    /**
     * Session-mode popup for one row: it shows the response-level amount plus service charge, and
     * its pay button starts PayActivity with that row's session id.
     */
    private void showPopup(NewGetSchoolFeeResponse.SectionItemsItem getSchoolFeeResponse, NewGetSchoolFeeResponse mainList) {
        PopupWindow popupWindow = new PopupWindow(getActivity());
        popupWindow.setAnimationStyle(R.style.MyAniam);
        View popupLayout = LayoutInflater.from(getActivity()).inflate(R.layout.fee_popup_session, null, false);
        popupWindow.setContentView(popupLayout);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

        View close = popupLayout.findViewById(R.id.close_icon);
        TextView tvSchoolName = popupLayout.findViewById(R.id.school_name);
        // totalPrice is reassigned to the view of the newest popup each time one opens.
        totalPrice = popupLayout.findViewById(R.id.total_price);
        TextView tvDescription = popupLayout.findViewById(R.id.textView46);
        TextView tvRecptSubmit = popupLayout.findViewById(R.id.rcpt_submit);
        TextView make_payment = popupLayout.findViewById(R.id.make_payment);
        TextView subtotal_tv = popupLayout.findViewById(R.id.subtotal);
        TextView mSubtotal = popupLayout.findViewById(R.id.lbl_subtotal);
        TextView tv_tax = popupLayout.findViewById(R.id.tv_tax);
        mSubtotal.setText(mainList.getSectionTitle());
        make_payment.setVisibility(View.VISIBLE);
        // Records which row's popup is open, read elsewhere through the static field.
        feeID = getSchoolFeeResponse.getId();
        // Closing the popup reloads the list from the server.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                getFeesInfo();
            }
        });

        make_payment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PayActivity.class);
                // PayActivity receives the mode and the row's session id as extras; the amount
                // goes through the static payableFee.
                intent.putExtra("payment_type", "session");
                intent.putExtra("session_termid", getSchoolFeeResponse.getSessionId());
                startActivity(intent);
                popupWindow.dismiss();
            }
        });
        NumberFormat nf = NumberFormat.getNumberInstance();
        // The charge is truncated before it is added. Example: amount 1250.9 becomes 1250; at a
        // service charge of 5, 1250 * 5 / 100 = 62.5 becomes 62, so 1312 is shown and stored in
        // payableFee.
        int yearlyamount = Integer.valueOf(((int) (mainList.getAmount_to_be_paid())));

        subtotal_tv.setText(PayActivity.currency + " " + nf.format(yearlyamount));
        // payableFee first holds the subtotal so the charge can be computed from it, then is
        // overwritten with the total below.
        PayActivity.payableFee = Integer.valueOf(((int) (mainList.getAmount_to_be_paid())));
        tv_tax.setText("+ " + PayActivity.currency + "(" + mainList.getService_charges() + "%)");
        yearlyamount = yearlyamount + Integer.valueOf(((int) (PayActivity.payableFee * mainList.getService_charges() / 100)));
        PayActivity.payableFee = yearlyamount;
        totalPrice.setText(PayActivity.currency + " " + nf.format(yearlyamount));
        tvSchoolName.setText(mainList.getSectionTitle());
        tvDescription.setText(getSchoolFeeResponse.getDescription());


        try {
            // showAtLocation throws BadTokenException when the window token is no longer valid; it
            // is caught, so the popup is simply not shown.
            popupWindow.showAtLocation(mainContainer, Gravity.NO_GRAVITY, 0, Gravity.CENTER);

        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }

    }


    /**
     * Term-mode popup for the ticked rows: it shows their subtotal and the charged total, and
     * passes the selections to PayActivity. Example: 1000 at 2 shows a subtotal of 1000 and a
     * total of 1020. Here the charge is not truncated before adding, so the total can show
     * decimals, while payableFee gets the truncated int.
     */
    private void showPopupTerm(double total_amount, final ArrayList<TermFee> arrayList, TempFee getSchoolFeeResponse, NewGetSchoolFeeResponse mainList) {
        PopupWindow popupWindow = new PopupWindow(getActivity());
        popupWindow.setAnimationStyle(R.style.MyAniam);
        View popupLayout = LayoutInflater.from(getActivity()).inflate(R.layout.fee_popup_terms, null, false);
        popupWindow.setContentView(popupLayout);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

        View close = popupLayout.findViewById(R.id.close_icon);
        TextView tvSchoolName = popupLayout.findViewById(R.id.school_name);
        totalPrice = popupLayout.findViewById(R.id.total_price);
        TextView tvDescription = popupLayout.findViewById(R.id.textView46);
        TextView accountno = popupLayout.findViewById(R.id.textView50);
        TextView subtotal_tv = popupLayout.findViewById(R.id.subtotal);
        TextView tv_tax = popupLayout.findViewById(R.id.tv_tax);
        TextView make_payment = popupLayout.findViewById(R.id.make_payment);
        TextView mSubtotal = popupLayout.findViewById(R.id.lbl_subtotal);
        // Takes the id from the row toggled last, which addAmount captured.
        feeID = getSchoolFeeResponse.feeResponse.getId();
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                getFeesInfo();
            }
        });

        make_payment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PayActivity.class);
                intent.putExtra("payment_type", "term");
                // The ArrayList is passed through the Serializable overload of putExtra, so its
                // TermFee entries must be serializable for the intent to be delivered.
                intent.putExtra("termData", arrayList);
                startActivity(intent);
                popupWindow.dismiss();
            }
        });
        NumberFormat nf = NumberFormat.getNumberInstance();

        subtotal_tv.setText(PayActivity.currency + " " + nf.format(total_amount));
        PayActivity.payableFee = Integer.valueOf(((int) (total_amount)));
        tv_tax.setText("+ " + PayActivity.currency + "(" + mainList.getService_charges() + "%)");
        double totalWithCharges = total_amount + mainList.getService_charges() * total_amount / 100;
        PayActivity.payableFee = Integer.valueOf(((int) (totalWithCharges)));
        totalPrice.setText(PayActivity.currency + " " + nf.format(totalWithCharges));
        // The school name comes from the field mainList and not the parameter; both come from the
        // same response unless a reload replaced the field.
        tvSchoolName.setText(this.mainList.getSectionTitle());
        tvDescription.setText(getSchoolFeeResponse.feeResponse.getDescription());
        accountno.setText(getSchoolFeeResponse.feeResponse.getAccountNo());

        final RecyclerView recyclerView = popupLayout.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Index 0 holds an empty TermFee placed before the selections, so popup row n + 1 shows
        // arrayList entry n.
        List<TermFee> list = new ArrayList<>();
        list.add(new TermFee());
        list.addAll(arrayList);
        NewTermFeeInfoPopupAdapter adapter = new NewTermFeeInfoPopupAdapter(getActivity(), list);
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
            }

            @Override
            public void onLongItemClick(View view, int position) {

            }
        }));


        try {
            // Same BadTokenException handling as showPopup.
            popupWindow.showAtLocation(mainContainer, Gravity.NO_GRAVITY, 0, Gravity.CENTER);

        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }

    }

    ArrayList<Integer> arrayListPOs;

    @Override
    public void onsubmitRcptClicked(int pos) {

    }
}
