package com.cyvaren.app.auth;

public class RegistrationStudentModel implements java.io.Serializable {
}
