package com.cyvaren.app.server.model.response;

public class GetProfileResponse implements java.io.Serializable {
    public static class BioData implements java.io.Serializable {}
    public static class Parents implements java.io.Serializable {}
    public static class SchoolProfile implements java.io.Serializable {}
}
