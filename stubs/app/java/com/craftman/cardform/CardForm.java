// Stand-in for the card-entry form library (com.craftman.cardform), which Maven Central does not
// serve: a working form built in code, with the amount, fields for card number, expiry (MM/YY) and
// CVC, and a pay button that hands the typed card to the listener. The amount and the button carry
// the ids payment_amount and btn_pay from the app's resources, as the library's layout does.
package com.craftman.cardform;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CardForm extends LinearLayout {
    private static final Pattern EXPIRY = Pattern.compile("\\s*(\\d{1,2})\\s*/\\s*(\\d{2}|\\d{4})\\s*");

    private final EditText cardNumber;
    private final EditText expiry;
    private final EditText cvc;
    private OnPayBtnClickListner payBtnClickListner;

    public CardForm(Context context) {
        this(context, null);
    }

    public CardForm(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int pad = dp(16);
        setPadding(pad, pad, pad, pad);

        TextView amount = new TextView(context);
        amount.setId(appId("payment_amount"));
        amount.setTextColor(Color.rgb(0x21, 0x21, 0x21));
        amount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        amount.setTypeface(Typeface.DEFAULT_BOLD);
        amount.setGravity(Gravity.CENTER_HORIZONTAL);
        addView(amount, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        cardNumber = field(context, "Card number", InputType.TYPE_CLASS_NUMBER, 23);
        addView(cardNumber, rowParams(LayoutParams.MATCH_PARENT, 0));

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        expiry = field(context, "MM/YY", InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE, 7);
        expiry.setContentDescription("Expiry date (MM/YY)");
        cvc = field(context, "CVC", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD, 4);
        LayoutParams half = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        row.addView(expiry, half);
        LayoutParams otherHalf = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        otherHalf.leftMargin = dp(12);
        row.addView(cvc, otherHalf);
        addView(row, rowParams(LayoutParams.MATCH_PARENT, dp(8)));

        Button pay = new Button(context);
        pay.setId(appId("btn_pay"));
        pay.setText("Pay");
        pay.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        pay.setOnClickListener(v -> {
            if (payBtnClickListner != null) {
                payBtnClickListner.onClick(typedCard());
            }
        });
        addView(pay, rowParams(LayoutParams.MATCH_PARENT, dp(16)));
    }

    public void setPayBtnClickListner(OnPayBtnClickListner listener) {
        this.payBtnClickListner = listener;
    }

    /**
     * The card as typed: spaces and dashes dropped from the number, the expiry split into month
     * and four-digit year (both null when it is not MM/YY).
     */
    private Card typedCard() {
        String number = cardNumber.getText().toString().replaceAll("[\\s-]", "");
        Integer month = null;
        Integer year = null;
        Matcher m = EXPIRY.matcher(expiry.getText().toString());
        if (m.matches()) {
            month = Integer.valueOf(m.group(1));
            year = Integer.valueOf(m.group(2));
            if (year < 100) year += 2000;
        }
        return new Card(number, month, year, cvc.getText().toString().trim());
    }

    private EditText field(Context context, String hint, int inputType, int maxLength) {
        EditText field = new EditText(context);
        field.setHint(hint);
        field.setContentDescription(hint);
        field.setInputType(inputType);
        field.setSingleLine(true);
        field.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        field.setTextColor(Color.rgb(0x21, 0x21, 0x21));
        field.setHintTextColor(Color.rgb(0x75, 0x75, 0x75));
        field.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        return field;
    }

    private LayoutParams rowParams(int width, int topMargin) {
        LayoutParams params = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
        params.topMargin = topMargin;
        return params;
    }

    /**
     * The id of that name in the app's resources, or a fresh one when the app declares none.
     */
    private int appId(String name) {
        int id = getResources().getIdentifier(name, "id", getContext().getPackageName());
        return id != 0 ? id : View.generateViewId();
    }

    private int dp(int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics()));
    }
}
