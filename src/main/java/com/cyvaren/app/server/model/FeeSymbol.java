package com.cyvaren.app.server.model;

public class FeeSymbol implements java.io.Serializable {
}
