package com.cyvaren.app.server.model.response;

public class LoginResponse implements java.io.Serializable {
}
