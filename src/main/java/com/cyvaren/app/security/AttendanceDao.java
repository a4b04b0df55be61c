package com.cyvaren.app.security;

public class AttendanceDao implements java.io.Serializable {
}
