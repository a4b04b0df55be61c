/*
 * Takes a card payment for a fee or a subscription: the card is checked, the payer's email is
 * confirmed in a popup, the card is charged through the Paystack SDK, and the result is recorded
 * on the app's server. The amount and currency come from the static PayActivity.payableFee and
 * PayActivity.currency. The payment_type, session_id and term list come from the host activity's
 * intent in onCreate. After the charge, "session" and "term" payments go to storeSubscription;
 * every other type goes to insertTransaction, which on success calls addFee, which then shows the
 * receipt popup. The profile request started in onCreate is asynchronous, so the email prefill
 * only works once it has returned.
 */
package com.cyvaren.app.parent.menu.items.fee;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import co.paystack.android.Paystack;
import co.paystack.android.PaystackSdk;
import co.paystack.android.Transaction;
import co.paystack.android.model.Charge;

import com.craftman.cardform.Card;
import com.craftman.cardform.CardForm;
import com.craftman.cardform.OnPayBtnClickListner;
import com.cyvaren.app.Constants;
import com.cyvaren.app.ProgressHUD;
import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.ShowDialog;
import com.cyvaren.app.auth.RegistrationStudentModel;
import com.cyvaren.app.auth.student.RegistrationStudentActivity;
import com.cyvaren.app.download_manager.FileDownloader;
import com.cyvaren.app.parent.tools.Tools;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.GetProfileResponse;
import com.cyvaren.app.server.model.response.GetSchoolFeeResponse;
import com.cyvaren.app.server.model.response.student.GetRegistrationFee;
import com.cyvaren.app.tools.Bootstrap;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PayFee extends Fragment {
    CardForm cardForm;
    TextView amount;
    SharedPreferenceManager spm;
    /**
     * email starts out null, is filled from the first parent in the profile when Pay is tapped,
     * and is replaced by the validated popup entry just before performCharge reads it.
     */
    String email, publicKey, secretKey;
    SharedPreferenceManager manager;
    private GetProfileResponse profileResponse;
    private TextView title, description, tv_fee;

    GetRegistrationFee registrationFee;
    /**
     * Read from the intent. "session" and "term" select the subscription key, the
     * storeSubscription path and the subscription receipt, while null or any other value selects
     * the tuition fee path.
     */
    String payment_type;
    /**
     * Terms chosen for a "term" payment; storeSubscription turns each entry into a TermsItem and
     * takes the session id from the first one.
     */
    ArrayList<TermFee> data;
    /**
     * Session id sent with a "session" payment, read from the intent extra "session_termid".
     */
    String session_id;
    String bussinesName;
    String session = "";


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Started before the intent is read because the call is asynchronous. profileResponse
        // stays null until its callback stores the data, and a Pay tap before that gets no email
        // prefill.
        getSudentProfile();
        // Extras come from the host activity's intent, not from fragment arguments; a missing
        // extra leaves the matching field null.
        Intent intent=getActivity().getIntent();
        if (intent!=null){
            payment_type=intent.getStringExtra("payment_type");
            session_id=intent.getStringExtra("session_termid");
            // Unchecked cast of the Serializable extra; TermFee implements Serializable so the
            // list can travel in the intent.
            data=(ArrayList<TermFee>)intent.getSerializableExtra("termData");
        }
    }

    /**
     * Loads the signed-in user's profile behind the ShowDialog progress view. A successful body is
     * split three ways: no connection shows a toast, ok stores the data for the email lookup, and
     * logout signs the user out; any other state is dropped silently. A non-2xx reply shows the
     * error body's message when Gson can parse it.
     */
    public void getSudentProfile() {
        new ShowDialog(getActivity()).show(true);
        APIClient.getClient().create(ApiInterface.class).getProfil(Constants.getHeaders()).enqueue(new Callback<BaseResponse<GetProfileResponse>>() {
            @Override
            public void onResponse(Call<BaseResponse<GetProfileResponse>> call, Response<BaseResponse<GetProfileResponse>> response) {
                // The progress view is hidden first, so every branch below leaves it closed.
                new ShowDialog(getActivity()).hide(true);
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (response.body().isNoConnection()) {
                            Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
                        } else if (response.body().isOk()) {
                            profileResponse = response.body().getData();
                        } else if (response.body().isLogout()) {
                            Tools.logout(getActivity());
                        }
                    }
                } else {
                    Gson gson = new Gson();
                    BaseResponse message = null;
                    try {
                        message = gson.fromJson(response.errorBody().charStream(), BaseResponse.class);
                    } catch (JsonParseException e) {
                        message = null;
                    }
                    // The ternary binds before the concatenation, so a parsed body shows its own
                    // message and an unparsed one shows the HTTP status text.
                    Toast.makeText(getActivity(), message != null ? message.getMessage() : "" + response.message(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<GetProfileResponse>> call, Throwable t) {
                new ShowDialog(getActivity()).hide(true);
                Toast.makeText(getActivity(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.pay_feee, container, false);
        spm = new SharedPreferenceManager(getContext());

        title = v.findViewById(R.id.title);
        description = v.findViewById(R.id.des);
        tv_fee = v.findViewById(R.id.fee);
        cardForm = v.findViewById(R.id.card_form);
        manager = new SharedPreferenceManager(getActivity());
        // payment_amount and btn_pay are found through cardForm's root view, so they are searched
        // across the whole hierarchy the card form belongs to.
        amount = cardForm.getRootView().findViewById(R.id.payment_amount);
        // Placeholder only; the formatted payable fee replaces it at the end of this method.
        amount.setText("0");
        Button btnPay = (Button) cardForm.getRootView().findViewById(R.id.btn_pay);
        btnPay.setText("Pay Now ");
        // Runs when the card form's pay button is pressed, with the card fields the user typed.
        cardForm.setPayBtnClickListner(new OnPayBtnClickListner() {
            @Override
            public void onClick(Card card) {

                // Copies the card form's values into Paystack's own Card type, whose isValid check
                // gates everything below.
                co.paystack.android.model.Card card1 = new co.paystack.android.model.Card(card.getNumber(), card.getExpMonth(), card.getExpYear(), card.getCVC());

                if (card1.isValid()) {
                    // Only the first parent entry is consulted, and only when the profile has
                    // loaded and that parent has a relation.
                    if (profileResponse != null && profileResponse.getParents() != null && !profileResponse.getParents().isEmpty() && profileResponse.getParents().get(0).getRelation() != null) {
                        // Father, mother and guardian all yield the same parent email, through the
                        // getter or the field. Any other relation clears email to an empty string,
                        // which the popup then shows blank.
                        if(profileResponse.getParents().get(0).getRelation().equals("father")) {
                            email = profileResponse.getParents().get(0).getEmail();
                        }
                        else if (profileResponse.getParents().get(0).getRelation().equals("mother")){
                            email = profileResponse.getParents().get(0).email;
                        }
                        else if (profileResponse.getParents().get(0).getRelation().equals("guardian")){
                            email = profileResponse.getParents().get(0).email;
                        }
                        else email="";

                        }
                    // The popup lets the user enter or correct the email in every case
                    if (email != null) {
                        if (emailValidator(email)) {
                            showPopup(card1,email);
                            } else {
                                showPopup(card1,email);
                            }
                        } else
                            showPopup(card1,email);
                    } else {
                        // An invalid card stops here with a toast: no popup and no charge.
                        Toast.makeText(getContext(), "Your Card Details are not valid ", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // payment_type is already set here, because onCreate runs before onCreateView.
        getSdkKeys();
        String currency = PayActivity.currency;
        NumberFormat format = NumberFormat.getNumberInstance();
        // NumberFormat follows the device locale with at most three fraction digits, so a fee of
        // 12500.5 shows as 12,500.5 in an English locale, prefixed by the currency.
        tv_fee.setText(PayActivity.currency + " " + format.format(PayActivity.payableFee));
        amount.setText(PayActivity.currency + " " + format.format(PayActivity.payableFee));

        return v;
    }

    /**
     * Shows a full-screen email popup prefilled with inputEmail. Either button closes the popup
     * first. The submit button then charges only if the edited address passes emailValidator, so
     * an invalid entry ends with a toast and the user has to press Pay again. The make_payment
     * button only closes the popup, without charging.
     */
    private void showPopup(co.paystack.android.model.Card card1,String inputEmail) {
        View layout = LayoutInflater.from(getActivity()).inflate(R.layout.email_popup, null, false);
        PopupWindow popupInfo = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupInfo.setAnimationStyle(R.style.MyAniam);
        popupInfo.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        TextView rcptSubmit = layout.findViewById(R.id.rcpt_submit);
        TextView makePay = layout.findViewById(R.id.make_payment);
        EditText ed_email=layout.findViewById(R.id.ed_email);
        ed_email.setText(inputEmail);

        makePay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupInfo.dismiss();
            }
        });
        rcptSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupInfo.dismiss();
                if(emailValidator(ed_email.getText().toString())){
                    // The confirmed address overwrites the field so that performCharge sends it.
                    email=ed_email.getText().toString();
                    performCharge(card1);
                }
                else
                    Toast.makeText(getContext(), "Use valid Email", Toast.LENGTH_SHORT).show();


            }
        });
        try {
            // Anchored to the fragment's root view. A BadTokenException, thrown when the window
            // token can no longer host a popup, is printed instead of crashing the screen.
            popupInfo.showAtLocation(getView(), Gravity.NO_GRAVITY, 0, 17);
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }

    public boolean emailValidator(String email) {
        Pattern pattern;
        Matcher matcher;
        final String EMAIL_PATTERN = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@"
                + "[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        pattern = Pattern.compile(EMAIL_PATTERN);
        matcher = pattern.matcher(email);
        return matcher.matches();
    }

    /**
     * Fills the header from a registration fee response, writing title, description and fee only
     * when each is non-null. The fee label takes its currency from the registration model stored
     * in preferences, while the amount field shows the bare fee number.
     */
    void setData(GetRegistrationFee registrationFee) {
        if (registrationFee.getData().getTitle()!=null){
            title.setText(""+registrationFee.getData().getTitle());
        }
        if (registrationFee.getData().getDescription()!=null){
            description.setText("" + registrationFee.getData().getDescription());
        }
        if (registrationFee.getData().getFee()!=null){
            String currency = PayActivity.currency;
            currency = RegistrationStudentActivity.registrationStudentModel.currencyString;
            tv_fee.setText((manager.getStudentRegistrationModel().currencyString) + " " + registrationFee.getData().getFee());
            amount.setText("" + registrationFee.getData().getFee());
       }
    }

    /**
     * Sets the Paystack key identifier in Bootstrap before any charge. Session and term payments
     * use the subscription identifier; any other type, including null, uses the fee one.
     * storeSubscription and insertTransaction send the matching identifier to the server.
     */
    void getSdkKeys() {
        if (payment_type!=null&&(payment_type.equals("session")||payment_type.equals("term"))){
            Bootstrap.setPaystackKey("PAYSTACK_SUBSCRIPTION_PUBLIC_KEY");
        }else {
            Bootstrap.setPaystackKey("PAYSTACK_FEE_PUBLIC_KEY");
        }
    }

    /**
     * Builds a Paystack Charge from the card, the payable fee and the confirmed email, then hands
     * it to PaystackSdk.chargeCard, whose callback decides where the result is recorded.
     */
    void performCharge(co.paystack.android.model.Card card1) {
        // create a Charge object
        Charge charge = new Charge();
        charge.setCard(card1);
        // Paystack takes the amount in the minor unit, so 1500.75 becomes 150075. The product is
        // rounded, and a zero fee only shows a toast; the charge is still sent with no amount.
        if (PayActivity.payableFee != 0) charge.setAmount((int) Math.round(PayActivity.payableFee * 100));
        else Toast.makeText(getContext(), "fee is required", Toast.LENGTH_SHORT).show();

        // A null email only shows a toast; the charge is still submitted below.
        if (email != null) {
            try {
                charge.setEmail(email);
            } catch (Exception e) {
                Toast.makeText(getContext(), "" + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        } else
            Toast.makeText(getContext(), "Your email is required for payment , please go to  your bio data form and give email", Toast.LENGTH_SHORT).show();


        // This HUD is hidden only in onError; the success paths instead hide
        // ShowDialog.progressHUD before their own server calls.
        ProgressHUD progressHUD = ProgressHUD.show(getContext(), "", false, null);
        PaystackSdk.chargeCard(getActivity(), charge, new Paystack.TransactionCallback() {
            @Override
            public void onSuccess(Transaction transaction) {
                // This is called only after transaction is deemed successful.
                // Retrieve the transaction, and send its reference to your server
                // for verification.
                if (payment_type!=null&&(payment_type.equals("session")||payment_type.equals("term"))){
                    storeSubscription(transaction);
                }
                else insertTransaction(transaction);
            }

            @Override
            public void beforeValidate(Transaction transaction) {
            }

            @Override
            public void onError(Throwable error, Transaction transaction) {
                Toast.makeText(getActivity(), "Erorro" + error, Toast.LENGTH_SHORT).show();
                Log.d("PAY", "onError: " + error);
                progressHUD.hideDialog();
            }
        });
    }

    /*Saves the paid subscription to the server*/
    private void storeSubscription(Transaction transaction) {
        // Hides the shared progress HUD left over from the charge, then posts the subscription
        // with the Paystack transaction reference.
        ShowDialog.progressHUD.hideDialog();
        StoreSubscription subscription=new StoreSubscription();
        subscription.setPublicKey("PAYSTACK_SUBSCRIPTION_PUBLIC_KEY");
        subscription.setPaymentType(payment_type);
        subscription.setReferenceId(transaction.getReference());
        // The double is sent as text, so a fee of 1500 becomes "1500.0".
        subscription.setAmount(String.valueOf(PayActivity.payableFee));
        // payment_type is non-null here, because onSuccess calls this only for "session" or
        // "term".
        if (payment_type.equals("session")){
            subscription.setSessionId(session_id);
            subscription.term_id="";
        }
        else {
            // Term payments need data to hold at least one entry. Every entry becomes a TermsItem
            // and the session id comes from the first one, so an empty or missing list throws.
            ArrayList<TermsItem> terms=new ArrayList<>();
            for(int i=0;i<data.size(); i++){
                TermsItem term=new TermsItem();
                term.setTermName(data.get(i).termName);
                term.setTermId(data.get(i).term_id);
                terms.add(term);
                subscription.setTerms(terms);
            }
            subscription.setSessionId(data.get(0).session_id);
        }
        Gson gson=new Gson();
        String postMessage = gson.toJson(subscription);
        new ShowDialog(getActivity()).show(true);
        // An ok reply with a message shows a Success alert that leaves the screen. A non-ok reply
        // shows an Error alert that stays. An ok reply with an empty message shows nothing.
        APIClient.getClient().create(ApiInterface.class).storeSubscription(Constants.getHeaders(), subscription).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                new ShowDialog(getActivity()).hide(true);
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (response.body().isOk()) {
                            if (!TextUtils.isEmpty(response.body().getMessage())) {
                                alertView(response.body().getMessage(), "Success", true);
                            }
                        } else if (response.body().isLogout()) {
                            Tools.logout(getActivity());
                        } else {
                            if (!TextUtils.isEmpty(response.body().getMessage())) {
                                alertView(response.body().getMessage(), "Error", false);
                            }
                        }
                    }
                } else {
                    Gson gson = new Gson();
                    BaseResponse message = null;
                    try {
                        message = gson.fromJson(response.errorBody().charStream(), BaseResponse.class);
                    } catch (JsonParseException e) {
                        e.printStackTrace();
                    }
                    // Falls back to the status code, e.g. "Error 500", when the error body yields
                    // no parsed message object.
                    Toast.makeText(getActivity(), message != null ? message.getMessage() : "Error " + response.code(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                new ShowDialog(getActivity()).hide(true);
                Toast.makeText(getActivity(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Records the fee as paid online, for the items held in Constants.staticArrayList under
     * FeesInfoFragment.feeID. Success shows the receipt popup and sets PayActivity.onlinepayFlag
     * to true. A non-ok reply sets the flag to false and shows an error alert. A logout reply
     * signs the user out and leaves the flag as it was.
     */
    private void addFee() {
        ShowDialog.progressHUD.hideDialog();
        Addfee addfee = new Addfee();

        // The double goes through its string form into a float, e.g. 1500.75 becomes "1500.75" and
        // then 1500.75f.
        addfee.paidAmount = Float.parseFloat(String.valueOf(PayActivity.payableFee));
        addfee.type = "online";
        ArrayList<Integer> list = new ArrayList<>();
        // Sends only the item ids, one per entry in Constants.staticArrayList, in list order.
        for (GetSchoolFeeResponse.Item item : Constants.staticArrayList) {
            list.add(item.id);
        }
        addfee.setItems(list);
        int userId = new SharedPreferenceManager(getActivity()).getUserInfo().getData().getId();
        new ShowDialog(getActivity()).show(true);

        Gson gson = new Gson();
        String postMessage = gson.toJson(addfee);

        APIClient.getClient().create(ApiInterface.class).addfee(Constants.getHeaders(), addfee, FeesInfoFragment.feeID).enqueue(new Callback<BaseResponse<GetSchoolFeeResponse.StudentFee>>() {
            @Override
            public void onResponse(Call<BaseResponse<GetSchoolFeeResponse.StudentFee>> call, Response<BaseResponse<GetSchoolFeeResponse.StudentFee>> response) {

                new ShowDialog(getActivity()).hide(true);

                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (response.body().isOk()) {
                            showPopupSuccess(response.body().getData());
                            PayActivity.onlinepayFlag = true;
                        } else if (response.body().isLogout()) {
                            Tools.logout(getActivity());
                        } else {
                            PayActivity.onlinepayFlag = false;
                            if (!TextUtils.isEmpty(response.body().getMessage())) {
                                alertView(response.body().getMessage(), "Error", false);
                            }
                        }
                    }
                } else {
                    Gson gson = new Gson();
                    BaseResponse message = null;
                    try {
                        message = gson.fromJson(response.errorBody().charStream(), BaseResponse.class);
                    } catch (JsonParseException e) {
                        message = null;
                    }
                    Toast.makeText(getActivity(), message != null ? message.getMessage() : "" + response.message(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<GetSchoolFeeResponse.StudentFee>> call, Throwable t) {
                new ShowDialog(getActivity()).hide(true);
                Toast.makeText(getActivity(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Posts the Paystack reference with the stored user name, the fee key identifier, the type
     * "tuition" and FeesInfoFragment.student_fee_id. Only an ok reply moves on to addFee, so the
     * fee is marked paid only after the transaction is recorded.
     */
    private void insertTransaction(Transaction transaction) {
        String referenceId = transaction.getReference();
        String userName = manager.getUserInfo().getData().getUserName();
        new ShowDialog(getActivity()).show(true);

        APIClient.getClient().create(ApiInterface.class).addTransaction(Constants.getHeaders(), referenceId, userName, "PAYSTACK_FEE_PUBLIC_KEY", "tuition", FeesInfoFragment.student_fee_id).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                new ShowDialog(getActivity()).hide(true);
                if (response.isSuccessful()) {
                    if (response.body() != null) {

                        if (response.body().isOk()) {
                            addFee();
                        } else if (response.body().isLogout()) {
                            Tools.logout(getActivity());
                        } else {
                            if (!TextUtils.isEmpty(response.body().getMessage())) {
                                alertView(response.body().getMessage(), "Error", false);
                            }
                        }
                    }
                } else {
                    Gson gson = new Gson();
                    BaseResponse message = null;
                    try {
                        message = gson.fromJson(response.errorBody().charStream(), BaseResponse.class);
                    } catch (JsonParseException e) {
                        message = null;
                    }
                    Toast.makeText(getActivity(), message != null ? message.getMessage() : "" + response.message(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                new ShowDialog(getActivity()).hide(true);
                Toast.makeText(getActivity(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shows the receipt dialog for a recorded fee. The AlertDialog holds dialogView and cannot be
     * cancelled, so the close button is the way out. The download button shows only for session
     * and term payments and fetches transaction.pdfLink.
     */
    public void showPopupSuccess(GetSchoolFeeResponse.StudentFee transaction) {
        final AlertDialog dialogBuilder = new AlertDialog.Builder(getActivity()).create();
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.popup_payment_success, null);

        PopupWindow window = new PopupWindow(dialogView);
        window.setAnimationStyle(R.style.MyAniam);
        dialogBuilder.setCancelable(false);
        window.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        window.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        window.setOutsideTouchable(false);
        window.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));


        Button tv_close = dialogView.findViewById(R.id.tv_close);
        Button download_pdf=dialogView.findViewById(R.id.button_download);
        tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Session and term payments return to the previous screen. Other payments reopen
                // FeeActivity with movetoReciept set and finish this activity.
                if (payment_type!=null&&(payment_type.equals("session")||payment_type.equals("term"))) {
                    dialogBuilder.dismiss();
                    getActivity().onBackPressed();
                }else {
                    getActivity().startActivity(new Intent(getActivity(), FeeActivity.class).putExtra("movetoReciept", true));
                    dialogBuilder.dismiss();
                    getActivity().finish();
                }
            }
        });
        if (payment_type!=null&&(payment_type.equals("session")||payment_type.equals("term"))) {
            download_pdf.setVisibility(View.VISIBLE);
        }else download_pdf.setVisibility(View.GONE);
        download_pdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogBuilder.dismiss();
                // Creates the download folder under external storage if it is missing, before
                // FileDownloader runs.
                File folder = new File(Environment.getExternalStorageDirectory() + "/Example School");
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                if (payment_type!=null&&(payment_type.equals("session")||payment_type.equals("term"))) {
                    FileDownloader fd = new FileDownloader(getActivity());
                    fd.downloadFile(transaction.pdfLink, "SubscriptionReciept", "subscription", "subscription");
                }else {
                    FileDownloader fd = new FileDownloader(getActivity());
                    fd.downloadFile(transaction.pdfLink, "FeeReceipt", "feeReceipt", "fee");
                }
            }
        });

        dialogBuilder.setView(dialogView);
        dialogBuilder.show();
    }

    private void saveStudentData(RegistrationStudentModel studentModel) {
       SharedPreferenceManager m = new SharedPreferenceManager(getActivity());
        m.saveStudentRegistrationData(studentModel);
    }

    /**
     * Shows a one-button alert. With isFinish true, OK leaves the screen: it finishes the activity
     * when the stored origin is "report" and goes back otherwise. With isFinish false, OK only
     * closes the dialog.
     */
    private void alertView(String msg, String title, boolean isFinish) {
        AlertDialog alert = new AlertDialog.Builder(getActivity()).create();
        alert.setTitle(title);
        alert.setMessage(msg);
        alert.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (isFinish) {
                    // getFromwhere must not return null here, since equals is called on its
                    // result.
                    if ((new SharedPreferenceManager(getActivity()).getFromwhere()).equals("report")) {
                        dialog.dismiss();
                        getActivity().finish();

                    } else {
                        dialog.dismiss();
                        getActivity().onBackPressed();
                    }
                }
                else dialog.dismiss();
            }
        });
        alert.show();
    }
}
