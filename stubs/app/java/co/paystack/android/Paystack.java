// Stand-in for the Paystack Android SDK (co.paystack.android), a card-payment (billing) service:
// the callback a charge answers through.
package co.paystack.android;

public class Paystack {

    public interface TransactionCallback {
        void onSuccess(Transaction transaction);

        void beforeValidate(Transaction transaction);

        void onError(Throwable error, Transaction transaction);
    }
}
