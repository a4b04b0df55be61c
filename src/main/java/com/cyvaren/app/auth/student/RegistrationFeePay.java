/*
 * Fetches the fee as soon as the fragment is created and fills the fee views from the reply. On
 * the card form's pay button it checks the card, the fee and a payer email before charging through
 * Paystack. A successful charge starts a chain of server calls: the transaction reference is
 * posted first, and only on an ok reply is the shared registration model submitted; after that the
 * model is saved locally and the login screen opens on a fresh task. Every step reads or writes
 * the static RegistrationStudentActivity.registrationStudentModel, which earlier steps filled, and
 * payableFee carries the fee from the reply to the charge amount.
 */
package com.cyvaren.app.auth.student;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import co.paystack.android.Paystack;
import co.paystack.android.PaystackSdk;
import co.paystack.android.Transaction;
import co.paystack.android.model.Charge;

import com.craftman.cardform.CardForm;
import com.cyvaren.app.Constants;
import com.cyvaren.app.ProgressHUD;
import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.ShowDialog;
import com.cyvaren.app.auth.LoginActivity;
import com.cyvaren.app.auth.RegistrationStudentModel;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.student.GetRegistrationFee;
import com.cyvaren.app.tools.Bootstrap;
import com.cyvaren.app.tools.TextValidator;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registration fee step for an applicant whose status is active: shows the fee the server asks for
 * the chosen session, charges the typed card through Paystack, records the transaction and only
 * then submits the registration. A charge that fails leaves the student unregistered.
 */
public class RegistrationFeePay extends Fragment {
    /**
     * Used twice: passed to Bootstrap.setPaystackKey before each charge, and sent to the server
     * with the transaction reference, so the recorded transaction carries the key that the charge
     * used.
     */
    private static final String PUBLIC_KEY = "PAYSTACK_FEE_PUBLIC_KEY";

    /**
     * These are filled in onCreateView; the network callbacks write into them, which is why each
     * callback returns early when getView() is null.
     */
    private TextView title, description, feeText, amount, paymentStatus;
    /**
     * Stays 0 until a fee reply with a numeric fee arrives. The pay handler refuses to charge
     * while it is 0 or below, and performCharge turns it into the minor-unit amount.
     */
    private double payableFee;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The request starts before the view exists, and its reply handler drops out if getView()
        // is null when the reply lands.
        getRegistrationFee();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.registration_fee_pay, container, false);
        title = v.findViewById(R.id.title);
        description = v.findViewById(R.id.des);
        feeText = v.findViewById(R.id.fee);
        paymentStatus = v.findViewById(R.id.payment_status);
        CardForm cardForm = v.findViewById(R.id.card_form);
        // The amount field and the pay button are part of the CardForm's own layout, so they are
        // looked up on cardForm; setData later writes the same text into amount as into feeText.
        amount = cardForm.findViewById(R.id.payment_amount);
        Button btnPay = cardForm.findViewById(R.id.btn_pay);
        btnPay.setText("Pay Now");
        v.findViewById(R.id.back_buttn).setOnClickListener(view -> getActivity().onBackPressed());

        // The checks run in order (card, then fee, then email), and only the first one that fails
        // is reported; performCharge runs only when all three pass.
        cardForm.setPayBtnClickListner(card -> {
            // The form's card is copied field by field into Paystack's Card type, because the
            // charge accepts only that type.
            co.paystack.android.model.Card paystackCard = new co.paystack.android.model.Card(card.getNumber(), card.getExpMonth(), card.getExpYear(), card.getCVC());
            // The email is resolved from the shared model on each tap, so a value set on the model
            // after this view was built is still used.
            String email = payerEmail(RegistrationStudentActivity.registrationStudentModel);
            if (!paystackCard.isValid()) {
                Toast.makeText(getContext(), "Your Card Details are not valid ", Toast.LENGTH_SHORT).show();
            } else if (payableFee <= 0) {
                Toast.makeText(getContext(), "fee is required", Toast.LENGTH_SHORT).show();
            } else if (!TextValidator.validateEmail(email)) {
                Toast.makeText(getContext(), "Your email is required for payment , please go to  your bio data form and give email", Toast.LENGTH_SHORT).show();
            } else {
                performCharge(paystackCard, email);
            }
        });
        return v;
    }

    /**
     * The student's own email, else the email of the parent or guardian the student stays with.
     */
    static String payerEmail(RegistrationStudentModel model) {
        // For example, with no own email and stayWith "guardian" the result is guardianEmail. Any
        // other stayWith, including null, falls through to fatherEmail, which may be empty and is
        // then checked by TextValidator.validateEmail in the pay handler.
        if (!TextUtils.isEmpty(model.email)) return model.email;
        if ("mother".equals(model.stayWith)) return model.motherEmail;
        if ("guardian".equals(model.stayWith)) return model.guardianEmail;
        return model.fatherEmail;
    }

    public void getRegistrationFee() {
        // Each show is matched by a hide in both onResponse and onFailure, so the loader comes
        // down whichever way the call ends.
        new ShowDialog(getActivity()).show(true);
        // The request sends the user name from the first step, the literal "fee" and the session
        // id as text.
        APIClient.getClient().create(ApiInterface.class).getRegistrationFeeDetails(Constants.getHeadersWithoutToken(),
                RegistrationStudentActivity.registrationStudentModel.userName, "fee",
                String.valueOf(RegistrationStudentActivity.registrationStudentModel.sessionId))
                .enqueue(new Callback<GetRegistrationFee>() {
                    @Override
                    public void onResponse(Call<GetRegistrationFee> call, Response<GetRegistrationFee> response) {
                        new ShowDialog(getActivity()).hide(true);
                        // The hide runs before this check so the loader is removed even when the
                        // view is gone; nothing below may touch the views in that case.
                        if (getView() == null) return;
                        // The fee is filled only when the body holds status code 200 and non-null
                        // data. A body with any other code shows its own message instead.
                        if (response.body() != null && response.body().getStatusCode() == 200 && response.body().getData() != null) {
                            setData(response.body());
                        } else if (response.body() != null) {
                            Toast.makeText(getActivity(), response.body().getMessage() + "", Toast.LENGTH_SHORT).show();
                        } else {
                            // For an error HTTP status, Retrofit leaves body() null and puts the
                            // payload in errorBody(). If that payload is not BaseResponse JSON,
                            // parsing fails and the HTTP reason phrase is shown instead.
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
                    public void onFailure(Call<GetRegistrationFee> call, Throwable t) {
                        new ShowDialog(getActivity()).hide(true);
                        // After a network failure payableFee stays 0, so the pay button keeps
                        // refusing until the fragment is created again.
                        Toast.makeText(getActivity(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * The fee is shown with the currency symbol fetched on the summary step; a fee that is not a
     * number leaves payableFee at 0, which blocks the charge.
     */
    void setData(GetRegistrationFee registrationFee) {
        GetRegistrationFee.Data data = registrationFee.getData();
        // Title and description keep their layout text when the reply leaves them null.
        if (data.getTitle() != null) title.setText(data.getTitle());
        if (data.getDescription() != null) description.setText(data.getDescription());
        if (data.getFee() != null) {
            String currency = RegistrationStudentActivity.registrationStudentModel.currencyString;
            // For example, currency "NGN" and fee "15000" show "NGN 15000"; with no currency only
            // "15000" is shown.
            String shown = (TextUtils.isEmpty(currency) ? "" : currency + " ") + data.getFee();
            feeText.setText(shown);
            amount.setText(shown);
            try {
                // Only the raw fee text is parsed, without the display prefix; a value such as
                // "15,000" throws and sets payableFee to 0.
                payableFee = Double.parseDouble(data.getFee());
            } catch (NumberFormatException e) {
                payableFee = 0;
            }
        }
    }

    void performCharge(co.paystack.android.model.Card card, String email) {
        // The key is set before every charge, ahead of the PaystackSdk call that uses it.
        Bootstrap.setPaystackKey(PUBLIC_KEY);
        Charge charge = new Charge();
        charge.setCard(card);
        // Paystack takes the amount in the minor unit, so 15000 becomes 1500000.
        charge.setAmount((int) Math.round(payableFee * 100));
        charge.setEmail(email);
        // The HUD is hidden in onSuccess and in onError; beforeValidate does nothing, so the HUD
        // stays up through it.
        ProgressHUD progressHUD = ProgressHUD.show(getContext(), "", false, null);
        PaystackSdk.chargeCard(getActivity(), charge, new Paystack.TransactionCallback() {
            @Override
            public void onSuccess(Transaction transaction) {
                progressHUD.hideDialog();
                // The HUD comes down before the server call, which shows its own loader; only the
                // transaction's reference is carried onward.
                insertTransaction(transaction);
            }

            @Override
            public void beforeValidate(Transaction transaction) {
            }

            @Override
            public void onError(Throwable error, Transaction transaction) {
                progressHUD.hideDialog();
                // The HUD is hidden before the view check so it never stays up; paymentStatus then
                // shows the SDK's error message.
                if (getView() == null) return;
                paymentStatus.setText("Not paid: " + error.getMessage());
                Toast.makeText(getActivity(), "Payment failed: " + error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Tells the server about the paid charge; the registration is sent only once that is stored.
     */
    private void insertTransaction(Transaction transaction) {
        new ShowDialog(getActivity()).show(true);
        // Posts the reference together with the user name, the same public key and the literal
        // "registration".
        APIClient.getClient().create(ApiInterface.class).addRegisterationTransaction(Constants.getHeadersWithoutToken(),
                transaction.getReference(), RegistrationStudentActivity.registrationStudentModel.userName, PUBLIC_KEY, "registration")
                .enqueue(new Callback<BaseResponse>() {
                    @Override
                    public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                        new ShowDialog(getActivity()).hide(true);
                        if (getView() == null) return;
                        // Anything short of a 2xx status with a body whose isOk() is true stops
                        // the chain here with "Not recorded".
                        if (response.isSuccessful() && response.body() != null && response.body().isOk()) {
                            paymentStatus.setText("Paid");
                            registration();
                        } else {
                            BaseResponse errorBody = null;
                            // The error body is parsed only when there is no body; a body that is
                            // present but not ok supplies its own message instead.
                            if (response.body() == null) {
                                try {
                                    errorBody = new Gson().fromJson(response.errorBody().charStream(), BaseResponse.class);
                                } catch (JsonParseException e) {
                                    errorBody = null;
                                }
                            }
                            String message = response.body() != null ? response.body().getMessage()
                                    : errorBody != null ? errorBody.getMessage() : "" + response.message();
                            paymentStatus.setText("Not recorded: " + message);
                            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResponse> call, Throwable t) {
                        new ShowDialog(getActivity()).hide(true);
                        // A network failure here shows only a toast, and paymentStatus keeps its
                        // earlier text.
                        Toast.makeText(getActivity(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void registration() {
        new ShowDialog(getActivity()).show(true);
        // The whole shared model is sent in the request, so every field the earlier steps set on
        // it goes to the server.
        APIClient.getClient().create(ApiInterface.class).registration(Constants.getHeadersWithoutToken(),
                RegistrationStudentActivity.registrationStudentModel).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                new ShowDialog(getActivity()).hide(true);
                if (getView() == null) return;
                if (response.isSuccessful() && response.body() != null && response.body().isOk()) {
                    // The model is saved locally only after the server has accepted the
                    // registration.
                    new SharedPreferenceManager(getActivity()).saveStudentRegistrationData(RegistrationStudentActivity.registrationStudentModel);
                    // The dialog cannot be cancelled, so the only way forward is ok, which opens
                    // the login screen.
                    new AlertDialog.Builder(getActivity())
                            .setTitle("Registration")
                            .setMessage(response.body().getMessage())
                            .setCancelable(false)
                            .setPositiveButton("ok", (dialog, which) -> {
                                Intent intent = new Intent(getActivity(), LoginActivity.class);
                                // CLEAR_TASK together with NEW_TASK removes every activity in the
                                // task, so back does not return to the registration steps.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                dialog.dismiss();
                            }).show();
                } else {
                    BaseResponse errorBody = null;
                    if (response.body() == null) {
                        try {
                            errorBody = new Gson().fromJson(response.errorBody().charStream(), BaseResponse.class);
                        } catch (JsonParseException e) {
                            errorBody = null;
                        }
                    }
                    String message = response.body() != null ? response.body().getMessage()
                            : errorBody != null ? errorBody.getMessage() : "" + response.message();
                    // This dialog closes on ok and leaves the user on this step; by this point the
                    // fee has already been charged and recorded.
                    new AlertDialog.Builder(getActivity()).setTitle("Registration Error").setMessage(message)
                            .setPositiveButton("ok", null).show();
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                new ShowDialog(getActivity()).hide(true);
                Toast.makeText(getActivity(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
