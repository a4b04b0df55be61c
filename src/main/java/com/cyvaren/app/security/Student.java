package com.cyvaren.app.security;

public class Student implements java.io.Serializable {
}
