package com.cyvaren.app.server.model.response;

public class GetDocumentsResponse implements java.io.Serializable {
}
