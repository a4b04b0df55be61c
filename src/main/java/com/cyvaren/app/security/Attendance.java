package com.cyvaren.app.security;

public class Attendance implements java.io.Serializable {
}
