package com.cyvaren.app.parent.menu.items.fee;

public class Addfee implements java.io.Serializable {
}
