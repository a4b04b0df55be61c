// Stand-in for the Paystack Android SDK (co.paystack.android.model), a card-payment (billing)
// service: what to charge to which card.
package co.paystack.android.model;

public class Charge {
    private Card card;
    private int amount;
    private String email;

    public Card getCard() {
        return card;
    }

    public Charge setCard(Card card) {
        this.card = card;
        return this;
    }

    /**
     * In the currency's minor unit.
     */
    public int getAmount() {
        return amount;
    }

    public Charge setAmount(int amount) {
        this.amount = amount;
        return this;
    }

    public String getEmail() {
        return email;
    }

    public Charge setEmail(String email) {
        this.email = email;
        return this;
    }
}
