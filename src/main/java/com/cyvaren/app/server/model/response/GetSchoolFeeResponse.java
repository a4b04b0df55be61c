package com.cyvaren.app.server.model.response;

public class GetSchoolFeeResponse implements java.io.Serializable {
    public static class Item implements java.io.Serializable {}
    public static class StudentFee implements java.io.Serializable {}
}
