/*
 * Lists tuition fees and opens a popup with one fee's cost breakdown. getAllTuitionFees runs on
 * creation, on every resume and on swipe-to-refresh. A successful response is stored in list and
 * handed to AllFeesInfoAdapter, whose click callback onFeeClicked uses the same list to pick the
 * fee for showPopup. showPopup sums the fee's items, applies a percentage or flat discount, adds
 * tax, and writes the taxed total into PayActivity.payableFee, a static field shared with that
 * activity.
 */
package com.cyvaren.app.parent.menu.items.fee;

import android.annotation.SuppressLint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.cyvaren.app.server.model.response.GetAllFeeResponse;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AllFeeFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, AllFeesInfoAdapter.OnFeeClickListener {

    private RecyclerView recyclerView;
    private AllFeesInfoAdapter adapter;
    /**
     * Last data list from an ok response, possibly null or empty; onFeeClicked indexes into it
     * with the adapter's row position.
     */
    private List<GetAllFeeResponse> list;
    private SwipeRefreshLayout swipeRefreshLayout;
    private SharedPreferenceManager spm;
    private TextView nofeesText;
    private RelativeLayout mainContainer;

    /**
     * The cast means callers must pass an ArrayList or a ClassCastException is thrown; the list is
     * stored under the key "list".
     */
    public static Fragment newInstance(List<GetAllFeeResponse> list) {
        Fragment fragment = new AllFeeFragment();
        Bundle args = new Bundle();
        args.putSerializable("list", (ArrayList<GetAllFeeResponse>) list);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getAllTuitionFees();
    }

    /**
     * onResume also runs right after onCreate on first display, so the fees are requested from
     * both. Each later return to the fragment refetches.
     */
    public void onResume() {
        super.onResume();
        getAllTuitionFees();
    }

    public void getAllTuitionFees() {
        // Each fetch shows a loading dialog that both onResponse and onFailure hide.
        new ShowDialog(getActivity()).show(true);
        APIClient.getClient().create(ApiInterface.class).
                getAllFees(Constants.getHeaders())
                .enqueue(new Callback<BaseResponse<List<GetAllFeeResponse>>>() {
                    @Override
                    public void onResponse(Call<BaseResponse<List<GetAllFeeResponse>>> call,
                                           Response<BaseResponse<List<GetAllFeeResponse>>> response) {
                        new ShowDialog(getActivity()).hide(true);
                        // Skipped when onCreateView has not yet assigned the refresh layout.
                        if (swipeRefreshLayout != null)
                            swipeRefreshLayout.setRefreshing(false);
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                // A no-connection body only shows a No Internet toast; the list,
                                // the adapter and the visibility stay as they were.
                                if (response.body().isNoConnection()) {

                                    Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();

                                } else {
                                    if (response.body().isOk()) {

                                        // The field is replaced before the emptiness check, so a
                                        // null or empty result also clears what onFeeClicked can
                                        // open.
                                        list = response.body().getData();
                                        if (list == null || list.isEmpty()) {
                                            nofeesText.setVisibility(View.VISIBLE);
                                            recyclerView.setVisibility(View.GONE);
                                        } else {
                                            recyclerView.setVisibility(View.VISIBLE);
                                            adapter.setData(list);
                                            nofeesText.setVisibility(View.GONE);
                                        }

                                    } else if (response.body().isLogout()) {

                                        // Reached only when isOk is false and isLogout is true.
                                        Tools.logout(getActivity());
                                    }
                                }
                            }
                        } else {
                            // A non-2xx reply's error body is parsed as a BaseResponse to toast
                            // its message. If parsing throws JsonParseException, error stays null
                            // and no toast is shown.
                            Gson gson = new Gson();
                            BaseResponse error = null;
                            try {
                                error = gson.fromJson(response.errorBody().charStream(), BaseResponse.class);
                            } catch (JsonParseException e) {
                                e.printStackTrace();
                            }
                            if (error != null)
                                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResponse<List<GetAllFeeResponse>>> call, Throwable t) {
                        new ShowDialog(getActivity()).hide(true);
                        if (swipeRefreshLayout != null)
                            swipeRefreshLayout.setRefreshing(false);
                        // Concatenating with "" turns a null message into the text "null".
                        Toast.makeText(getActivity(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fees_info_fragment, container, false);
        spm = new SharedPreferenceManager(getActivity());
        recyclerView = view.findViewById(R.id.recycler);
        swipeRefreshLayout = view.findViewById(R.id.refreshLayout);
        mainContainer = (RelativeLayout) view.findViewById(R.id.main_container);

        LayoutAnimationController animation = AnimationUtils
                .loadLayoutAnimation(getActivity(), R.anim.layout_animation_fall_down);
        recyclerView.setLayoutAnimation(animation);
        nofeesText = view.findViewById(R.id.nofeestext);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter starts empty and reports taps back through onFeeClicked via setListener; the
        // stable ids depend on how AllFeesInfoAdapter defines getItemId.
        adapter = new AllFeesInfoAdapter(getActivity(), new ArrayList<>());
        adapter.setListener(this);
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);
        swipeRefreshLayout.setOnRefreshListener(this);

        return view;
    }

    @SuppressLint("SetTextI18n")
    private void showPopup(GetAllFeeResponse currentItem) {
        //  Initialize a new instance of popup window
        PopupWindow mPopupWindow = new PopupWindow(getActivity());
        mPopupWindow.setAnimationStyle(R.style.MyAniam);

        View customView = LayoutInflater.from(getActivity()).inflate(R.layout.fee_popup, null, false);
        // Match-parent size with a transparent background lets fee_popup's own layout fill the
        // screen; only the close icon dismisses it from inside.
        mPopupWindow.setContentView(customView);
        mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

        customView.findViewById(R.id.close_icon).setOnClickListener(v -> mPopupWindow.dismiss());

        TextView title = customView.findViewById(R.id.school_name);
        TextView totalPrice = customView.findViewById(R.id.total_price);
        TextView desc = customView.findViewById(R.id.textView46);
        TextView accountNo = customView.findViewById(R.id.textView50);
        TextView rcpt = customView.findViewById(R.id.rcpt_submit);
        TextView makePayment = customView.findViewById(R.id.make_payment);

        TextView discount = customView.findViewById(R.id.total_discount);
        TextView subTotal = customView.findViewById(R.id.subtotal);
        TextView onlinePayment = customView.findViewById(R.id.online_payment);
        TextView offlinepayment = customView.findViewById(R.id.offlinepayment);
        TextView lblTotal = customView.findViewById(R.id.lbl_subtotal);
        TextView lblDiscount = customView.findViewById(R.id.lbl_discount);
        TextView lblBeforeTax = customView.findViewById(R.id.tax_before);
        TextView lblTax = customView.findViewById(R.id.tv_tax);
        TextView dueDate = customView.findViewById(R.id.textView55);


        // The payment and receipt controls of fee_popup are hidden, so this popup only shows the
        // breakdown.
        rcpt.setVisibility(View.GONE);
        makePayment.setVisibility(View.GONE);
        onlinePayment.setVisibility(View.GONE);
        offlinepayment.setVisibility(View.GONE);
        // Sums every item's cost: items of 600 and 400 give a subtotal of 1000, and an empty item
        // list gives 0.
        double toalSubTotal = 0;
        for (GetAllFeeResponse.Item item : currentItem.getItems()) {
            toalSubTotal = toalSubTotal + item.getCost();
        }
        // Formats with the default locale's grouping and up to three fraction digits, so 1000 may
        // show as 1,000 and 945.5 as 945.5.
        NumberFormat format = NumberFormat.getNumberInstance();
        subTotal.setText(PayActivity.currency + " " + format.format(toalSubTotal));
        double chargedDiscount = currentItem.discount;
        double totalWithoutTax;
        // Any discount_type other than exactly "percentage" is taken as a flat amount.
        if (currentItem.discount_type.equals("percentage")) {
            // Percentage case: with a 1000 subtotal and a discount of 10, discountCharge is 100,
            // the label reads "- <currency> 100 ( 10.0%)", and 900 remains before tax.
            double discountCharge = (toalSubTotal * chargedDiscount) / 100;
            discount.setText("- " + PayActivity.currency + " " + format.format(discountCharge) + " ( " + chargedDiscount + "%)");
            toalSubTotal = (toalSubTotal - discountCharge);
            totalWithoutTax = toalSubTotal;
        } else {
            // Flat case: the discount is shown without a minus sign and subtracted directly, so
            // 1000 less 150 leaves 850.
            discount.setText(PayActivity.currency + " " + format.format(chargedDiscount));
            toalSubTotal = toalSubTotal - chargedDiscount;
            // The int cast drops any fraction toward zero, so 850.75 becomes 850.
            totalWithoutTax = (int) toalSubTotal;
        }
        PayActivity.payableFee = totalWithoutTax;
        lblBeforeTax.setText(PayActivity.currency + " " + format.format(totalWithoutTax));
        double tax = currentItem.tax;
        // Tax is a percentage of the discounted amount: 900 with a tax of 5 gives 45, for a total
        // of 945.
        double taxCharged = (totalWithoutTax * tax) / 100;
        double toalWithTax = totalWithoutTax + taxCharged;

        lblTax.setText("+ " + PayActivity.currency + " " + format.format(taxCharged) + " ( " + currentItem.tax + "%)");
        totalPrice.setText(PayActivity.currency + " " + format.format(toalWithTax));
        // This taxed total replaces the pre-tax value stored above, so payableFee ends up holding
        // the amount shown as the total price.
        PayActivity.payableFee = toalWithTax;
        title.setText("School Fee for " + currentItem._class);
        dueDate.setText(currentItem.due_date);
        desc.setText(currentItem.description);
        accountNo.setText(currentItem.accountNo);

        RecyclerView recyclerView = customView.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // A default-constructed Item is placed ahead of the fee items, so the popup adapter sees
        // one extra entry at position 0 and fee item k at k + 1.
        List<GetAllFeeResponse.Item> list = new ArrayList<>();
        list.add(new GetAllFeeResponse.Item());
        list.addAll(currentItem.items);
        AllFeesInfoPopupAdapter adapter = new AllFeesInfoPopupAdapter(getActivity(), list);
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
            // Shown over mainContainer's window. BadTokenException, raised when that window's
            // token is no longer valid, is caught, and the popup is then not shown.
            mPopupWindow.showAtLocation(mainContainer, Gravity.NO_GRAVITY, 0, Gravity.CENTER);
        } catch (WindowManager.BadTokenException w) {
            w.printStackTrace();
        }
    }


    @Override
    public void onRefresh() {
        // A swipe runs the same fetch, which also shows the loading dialog.
        getAllTuitionFees();
    }

    @Override
    public void onFeeClicked(int position) {
        if (list != null && !list.isEmpty()) {
            if (position != -1)
                showPopup(list.get(position));
        }
    }
}
