// Stand-in for the card-entry form library (com.craftman.cardform), which Maven Central does not
// serve: what the pay button hands the typed card to.
package com.craftman.cardform;

public interface OnPayBtnClickListner {
    void onClick(Card card);
}
