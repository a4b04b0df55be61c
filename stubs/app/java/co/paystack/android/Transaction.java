// Stand-in for the Paystack Android SDK (co.paystack.android), a card-payment (billing) service:
// the transaction a charge produced.
package co.paystack.android;

public class Transaction {
    private final String reference;

    Transaction(String reference) {
        this.reference = reference;
    }

    /**
     * The reference to verify the payment by; null when no payment was made.
     */
    public String getReference() {
        return reference;
    }
}
