package com.cyvaren.app.server.model.response;

public class GetCalendarEventsResponse implements java.io.Serializable {
}
