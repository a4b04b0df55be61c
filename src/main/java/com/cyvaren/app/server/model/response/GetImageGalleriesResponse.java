package com.cyvaren.app.server.model.response;

public class GetImageGalleriesResponse implements java.io.Serializable {
}
