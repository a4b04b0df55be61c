package com.cyvaren.app.server.model.response.teacher;

public class GetTeacherBasicData implements java.io.Serializable {
}
