// Stand-in for the Paystack Android SDK (co.paystack.android.model), a card-payment (billing)
// service: a payment card and the SDK's own validity check of it.
package co.paystack.android.model;

import java.util.Calendar;

public class Card {
    private final String number;
    private final Integer expiryMonth;
    private final Integer expiryYear;
    private final String cvc;

    public Card(String number, Integer expiryMonth, Integer expiryYear, String cvc) {
        this.number = number == null ? null : number.replaceAll("[\\s-]", "");
        this.expiryMonth = expiryMonth;
        this.expiryYear = expiryYear;
        this.cvc = cvc == null ? null : cvc.trim();
    }

    /**
     * A number of 12 to 19 digits that passes the Luhn check, a CVC of 3 or 4 digits, and an
     * expiry month (1-12) and year (two or four digits) not yet past.
     */
    public boolean isValid() {
        return validNumber() && cvc != null && cvc.matches("\\d{3,4}") && validExpiryDate();
    }

    private boolean validNumber() {
        if (number == null || !number.matches("\\d{12,19}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit *= 2;
                if (digit > 9) digit -= 9;
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }

    private boolean validExpiryDate() {
        if (expiryMonth == null || expiryYear == null || expiryMonth < 1 || expiryMonth > 12) {
            return false;
        }
        int year = expiryYear < 100 ? 2000 + expiryYear : expiryYear;
        Calendar now = Calendar.getInstance();
        int thisYear = now.get(Calendar.YEAR);
        int thisMonth = now.get(Calendar.MONTH) + 1;
        return year > thisYear || (year == thisYear && expiryMonth >= thisMonth);
    }
}
