package com.cyvaren.app.server.model.response;

public class GetBusRoutesResponse implements java.io.Serializable {
}
