/*
 * Serializable term choice passed to PayFee through the intent extra "termData".
 */
package com.cyvaren.app.parent.menu.items.fee;

import java.io.Serializable;

public class TermFee implements Serializable {
public String session;
public int pos;
public String session_id;
public String termName;
public String term_id;
public double amount;

}
