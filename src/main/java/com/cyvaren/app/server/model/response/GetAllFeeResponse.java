package com.cyvaren.app.server.model.response;

public class GetAllFeeResponse implements java.io.Serializable {
    public static class Item implements java.io.Serializable {}
}
