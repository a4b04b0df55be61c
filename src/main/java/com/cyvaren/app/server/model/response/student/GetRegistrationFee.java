package com.cyvaren.app.server.model.response.student;

public class GetRegistrationFee implements java.io.Serializable {
}
