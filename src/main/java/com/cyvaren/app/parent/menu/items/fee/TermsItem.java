package com.cyvaren.app.parent.menu.items.fee;

public class TermsItem implements java.io.Serializable {
}
