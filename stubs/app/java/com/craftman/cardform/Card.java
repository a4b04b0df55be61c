// Stand-in for the card-entry form library (com.craftman.cardform), which Maven Central does not
// serve: the card as typed into the form (unchecked; the payment SDK checks it).
package com.craftman.cardform;

public class Card {
    private final String number;
    private final Integer expMonth;
    private final Integer expYear;
    private final String cvc;

    public Card(String number, Integer expMonth, Integer expYear, String cvc) {
        this.number = number;
        this.expMonth = expMonth;
        this.expYear = expYear;
        this.cvc = cvc;
    }

    public String getNumber() {
        return number;
    }

    /**
     * 1-12, or null when the expiry was not typed as MM/YY.
     */
    public Integer getExpMonth() {
        return expMonth;
    }

    /**
     * Four digits, or null when the expiry was not typed as MM/YY.
     */
    public Integer getExpYear() {
        return expYear;
    }

    public String getCVC() {
        return cvc;
    }
}
