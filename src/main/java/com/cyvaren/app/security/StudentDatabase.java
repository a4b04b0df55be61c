package com.cyvaren.app.security;

public class StudentDatabase implements java.io.Serializable {
}
