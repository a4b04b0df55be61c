/*
 * Declares the HTTP API that a Retrofit client calls for a school application, covering sign-in
 * and registration, staff and student messaging, attendance, reports and results, fees and
 * payments, profiles, galleries and timetables. Retrofit turns each method into a request. It
 * joins the relative path to the base URL of the Retrofit instance that builds the interface, adds
 * every entry of the caller's header map as a header, and fills path segments and query parameters
 * from the arguments. Any @Body argument is serialised with the converter that instance was given.
 * The interface keeps no state and declares no fixed headers, so each call is handed its full
 * header set by the caller. Most replies are decoded into BaseResponse, typed by its payload where
 * a type argument is given, and several paths are declared more than once with different
 * parameters or payload types.
 */
package com.cyvaren.app.retrofit;

import com.cyvaren.app.auth.RegistrationStaffModel;
import com.cyvaren.app.auth.RegistrationStudentModel;
import com.cyvaren.app.parent.menu.items.fee.Addfee;
import com.cyvaren.app.parent.menu.items.fee.StoreSubscription;
import com.cyvaren.app.parent.menu.items.student.profile.EditProfileParentModel;
import com.cyvaren.app.security.Student;
import com.cyvaren.app.server.GetAttendanceStatusResponse;
import com.cyvaren.app.server.GetSubjectsForRegResponse;
import com.cyvaren.app.server.RequestSubjectBasedOn;
import com.cyvaren.app.server.model.FeeSymbol;
import com.cyvaren.app.server.model.GetStudentReportNewResponse;
import com.cyvaren.app.server.model.StateData;
import com.cyvaren.app.server.model.request.AddCommentToRequest;
import com.cyvaren.app.server.model.request.AddReportRequest;
import com.cyvaren.app.server.model.request.AssigmentRequest;
import com.cyvaren.app.server.model.request.Attendance;
import com.cyvaren.app.server.model.request.GroupRequest;
import com.cyvaren.app.server.model.request.StudentAttendanceRequest;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.GetAbsentNoteResponse;
import com.cyvaren.app.server.model.response.GetAllFeeResponse;
import com.cyvaren.app.server.model.response.GetAssignmentHistoryResponse;
import com.cyvaren.app.server.model.response.GetAssignmentsResponse;
import com.cyvaren.app.server.model.response.GetBusRoutesResponse;
import com.cyvaren.app.server.model.response.GetCalendarEventsResponse;
import com.cyvaren.app.server.model.response.GetClassTimetableResponse;
import com.cyvaren.app.server.model.response.GetContinuesAssessmentTimetableResponse;
import com.cyvaren.app.server.model.response.GetCurrentSessionResponse;
import com.cyvaren.app.server.model.response.GetDocumentsResponse;
import com.cyvaren.app.server.model.response.GetEditProfilepageResponse;
import com.cyvaren.app.server.model.response.GetExamTimetableResponse;
import com.cyvaren.app.server.model.response.GetEyeReportresponse;
import com.cyvaren.app.server.model.response.GetGalleryFilesResponse;
import com.cyvaren.app.server.model.response.GetGroupMemberResponse;
import com.cyvaren.app.server.model.response.GetImageGalleriesResponse;
import com.cyvaren.app.server.model.response.GetMessagesResponse;
import com.cyvaren.app.server.model.response.GetMessagesRoomResponse;
import com.cyvaren.app.server.model.response.GetProfileResponse;
import com.cyvaren.app.server.model.response.GetSchoolDataResponse;
import com.cyvaren.app.server.model.response.GetSchoolEventResponse;
import com.cyvaren.app.server.model.response.GetSchoolFeeResponse;
import com.cyvaren.app.server.model.response.GetSchoolProfileResponse;
import com.cyvaren.app.server.model.response.GetSessionList;
import com.cyvaren.app.server.model.response.GetStudentAttendanceResponse;
import com.cyvaren.app.server.model.response.GetStudentReportResponse;
import com.cyvaren.app.server.model.response.GetStudentReportResultResponse;
import com.cyvaren.app.server.model.response.GetStudentsForChatResponse;
import com.cyvaren.app.server.model.response.GetStudentsResponse;
import com.cyvaren.app.server.model.response.GetSubjectDataResponse;
import com.cyvaren.app.server.model.response.GetSuggestionsResponse;
import com.cyvaren.app.server.model.response.GetVideoGalleriesResponse;
import com.cyvaren.app.server.model.response.LoginResponse;
import com.cyvaren.app.server.model.response.NewGetSchoolFeeResponse;
import com.cyvaren.app.server.model.response.NotificationResponse;
import com.cyvaren.app.server.model.response.RegisterData;
import com.cyvaren.app.server.model.response.SchoolRelatedResponse;
import com.cyvaren.app.server.model.response.TwoWayCommunicationResponse;
import com.cyvaren.app.server.model.response.reportData.GetReportDataResponseLatest;
import com.cyvaren.app.server.model.response.student.GetAttendanceResponse;
import com.cyvaren.app.server.model.response.student.GetRegistrationFee;
import com.cyvaren.app.server.model.response.teacher.GetAnalyticDataResponse;
import com.cyvaren.app.server.model.response.teacher.GetClassDataResponse;
import com.cyvaren.app.server.model.response.teacher.GetTeacherBasicData;
import com.cyvaren.app.server.model.response.teacher.GetTeacherProfileResponse;
import com.cyvaren.app.server.model.response.teacher.GetUploadAssignmentResponse;
import com.cyvaren.app.server.model.response.teacher.UpdatedTeacherProfileresponse;
import com.cyvaren.app.teacher.menu.item.analytics.CurrentTermSessionResponse;
import com.cyvaren.app.teacher.menu.item.analytics.SessionTermstatus;
import com.cyvaren.app.teacher.menu.item.staff.edit_profile.StaffEditProfileModel;
import com.cyvaren.app.teacher.menu.item.transfer.GetTransferLetterResponse;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.HeaderMap;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Overloads such as getTermResult, getCaResult, getSessionResult and getAttendances are separate
 * endpoint definitions. Java picks one by the number and types of the arguments. Because most
 * arguments are Strings, the position of each argument alone decides which query key it fills.
 */
public interface ApiInterface {

    @GET("current/session")
    Call<BaseResponse<GetCurrentSessionResponse>> getCurrentSession(@HeaderMap Map<String, String> headers,
                                                                    @Query("username") String username);

    @GET("attendance-status")
    Call<BaseResponse<GetAttendanceStatusResponse>> getAttendanceStatus(@HeaderMap Map<String, String> headers,
                                                                    @Query("username") String username);

    @POST("login")
    Call<BaseResponse<LoginResponse>> login(@HeaderMap Map<String, String> headers,
                                            @Query("user_name") String userName,
                                            @Query("password") String password,
                                            @Query("user_type") String userType);

    /**
     * The request object is serialised by the converter as the POST body, and the reply payload is
     * decoded as a list of GetSubjectsForRegResponse.
     */
    @POST("register/subjects")
    Call<BaseResponse<List<GetSubjectsForRegResponse>>> getSubjectBasedOn(@HeaderMap Map<String, String> headers,
                                                               @Body RequestSubjectBasedOn requestObject);
    /**
     * There are no path or query parameters, so the request differs from call to call only in the
     * headers passed in.
     */
    @GET("messages/daily/contacts/users")
    Call<BaseResponse<List<GetMessagesRoomResponse>>> getDailyCommunication(@HeaderMap Map<String, String> headers);

    /**
     * Declared with a raw BaseResponse, so no payload type is given here and callers read the
     * reply's data without one. The same holds for every other raw BaseResponse method below. A
     * null session, term or payment type drops that filter from the URL.
     */
    @GET("get/paid/subscriptions")
    Call<BaseResponse> getPaidSubscription(@HeaderMap Map<String, String> headers,
                                           @Query("session_id") String session_id,
                                           @Query("term_id") String term_id,
                                           @Query("payment_type") String payment_type);

    @GET("messages/students/users?type=daily")
    Call<BaseResponse<List<GetStudentsForChatResponse>>> getStudentForChatTeacherapi(@HeaderMap Map<String, String> headers,
                                                                           @Query("class_id") String class_id,
                                                                           @Query("section_id") String section_id,
                                                                           @Query("department_id") String department_id);
    /**
     * Same path as getAllTeachers. This method decodes the list as message-room entries, while
     * getAllTeachers decodes the same path as teacher records, so the JSON must fit whichever type
     * the chosen method declares.
     */
    @GET("all/staff")
    Call<BaseResponse<List<GetMessagesRoomResponse>>> getAllStaff(@HeaderMap Map<String, String> headers);

    //Teacher
    @GET("all/staff")
    Call<BaseResponse<List<GetTeacherBasicData>>> getAllTeachers(@HeaderMap Map<String, String> headers);

    @GET("teacher/data")
    Call<BaseResponse<List<GetTeacherBasicData>>> getBasicTeacherdata(@HeaderMap Map<String, String> headers);

    /**
     * The class id appears twice. Once it is the path segment, inserted without percent-encoding
     * because encoded is true. Once more, from a separate argument, it is the class_id query
     * parameter. Nothing here ties the two arguments together. A null path argument makes Retrofit
     * throw instead of building the request.
     */
    @GET("all/staff/{class_id}")
    Call<BaseResponse<List<GetMessagesRoomResponse>>> getMessagesRoomsTeacherApi(@HeaderMap Map<String, String> headers,
                                                                                 @Path(value = "class_id", encoded = true) String class_id,
                                                                               @Query("type") String type,
                                                                               @Query("class_id") String classID,
                                                                               @Query("department_id") String departmentID,
                                                                               @Query("section_id") String sectionID);

    /**
     * Same path as getMessagesRooms, with class, department and section filters added to the type.
     * Null filters are dropped, so with all three null the request equals one built by
     * getMessagesRooms.
     */
    @GET("messages/students/users")
    Call<BaseResponse<List<GetMessagesRoomResponse>>> getNormalStaffMessagesRoomsApi(@HeaderMap Map<String, String> headers,
                                                                               @Query("type") String type,
                                                                               @Query("class_id") String classID,
                                                                               @Query("department_id") String departmentID,
                                                                               @Query("section_id") String sectionID);

    @GET("messages/students/users")
    Call<BaseResponse<List<GetMessagesRoomResponse>>> getMessagesRooms(@HeaderMap Map<String, String> headers,
                                                                        @Query("type") String type);


    /**
     * No parameters besides headers; the medical contact list is chosen only by the path.
     */
    @GET("messages/medical/contacts/users")
    Call<BaseResponse<List<GetMessagesRoomResponse>>> getMedicalMessages(@HeaderMap Map<String, String> headers);

    @GET("messages/group")
    Call<BaseResponse<List<GetMessagesRoomResponse>>> getGroups(@HeaderMap Map<String, String> headers);

    /**
     * The int id is written into the path in decimal, for example 12 gives get/members/group/12.
     */
    @GET("get/members/group/{id}")
    Call<BaseResponse<GetGroupMemberResponse>> getGroupMembers(@HeaderMap Map<String, String> headers,
                                                               @Path(value = "id", encoded = true) int id);


    @POST
    Call<BaseResponse> createGroup(@HeaderMap Map<String, String> headers, @Url String url, @Body GroupRequest groupRequest);

    /**
     * The id string is inserted with encoded true, so a slash in it adds path segments instead of
     * being escaped as it would be with encoded false.
     */
    @GET("get/messages/daily/{id}")
    Call<BaseResponse<List<GetMessagesResponse>>> getDailyMessagesById(@HeaderMap Map<String, String> headers,
                                                                       @Path(value = "id", encoded = true) String id);

    /**
     * Same endpoint as getDailyMessagesById but returned as an RxJava Observable. This only works
     * when the Retrofit instance was built with an RxJava call adapter factory; otherwise Retrofit
     * fails when it prepares this method. The request is made when the Observable is subscribed,
     * not when the method returns.
     */
    @GET("get/messages/daily/{id}")
    Observable<BaseResponse<List<GetMessagesResponse>>> getDailyMessagesByIdd(@HeaderMap Map<String, String> headers,
                                                                              @Path(value = "id", encoded = true) String id);

    /**
     * Same shape as getDailyMessagesById for the medical path; the id goes into the path
     * unescaped.
     */
    @GET("get/messages/medical/{id}")
    Call<BaseResponse<List<GetMessagesResponse>>> getMedicalMessagesById(@HeaderMap Map<String, String> headers,
                                                                         @Path(value = "id", encoded = true) String id);

    @GET("get/messages/group/{id}")
    Call<BaseResponse<List<GetMessagesResponse>>> getGroupMessage(@HeaderMap Map<String, String> headers,
                                                                  @Path(value = "id", encoded = true) String id);

    /**
     * The message text and attachment are query parameters, so they are percent-encoded into the
     * address rather than sent as a body, and a null attachment leaves that key out. The int id
     * fills the path.
     */
    @POST("send/messages/daily/{id}")
    Call<BaseResponse> sendNormalDailyMessagesById(@HeaderMap Map<String, String> headers,
                                                   @Path(value = "id", encoded = true) int id,
                                                   @Query("message") String message,
                                                   @Query("attachment") String file);


    /**
     * Unlike sendNormalDailyMessagesById, the receiver travels as a query value, and the path is
     * fixed.
     */
    @POST("staff/send/message")
    Call<BaseResponse> sendDailyMessagesById(@HeaderMap Map<String, String> headers,
                                             @Query("message") String message,
                                             @Query("receiver") String receiver,
                                             @Query("attachment") String file);

    /**
     * The medical variant takes its id as a String, inserted into the path without escaping.
     */
    @POST("send/messages/medical/{id}")
    Call<BaseResponse> sendMedicalMessagesById(@HeaderMap Map<String, String> headers,
                                               @Path(value = "id", encoded = true) String id,
                                               @Query("message") String message,
                                               @Query("attachment") String file);

    /**
     * Group messages follow the same query-parameter layout as the other send methods, with the
     * group id in the path.
     */
    @POST("send/messages/group/{id}")
    Call<BaseResponse> sendGroupMessage(@HeaderMap Map<String, String> headers,
                                        @Path(value = "id", encoded = true) String id,
                                        @Query("message") String message,
                                        @Query("attachment") String file);

    @HTTP(method = "DELETE", path = "messages/group/{group_id}", hasBody = true)
    Call<BaseResponse> deleteGroup(@HeaderMap Map<String, String> headers,
                                   @Body GroupRequest groupBody, @Path(value = "group_id", encoded = true) String groupId);

    /**
     * Sends the serialised model as the PUT body, and the reply carries a GetProfileResponse, the
     * same payload type getProfil reads from this path.
     */
    @PUT("student/profile")
    Call<BaseResponse<GetProfileResponse>> editProfile(@HeaderMap Map<String, String> headers,
                                                       @Body EditProfileParentModel editProfileParentModel);

    @GET("student/profile")
    Call<BaseResponse<GetProfileResponse>> getProfil(@HeaderMap Map<String, String> headers);

    /**
     * The teacher profile is read from teacher/profile/data while updateProfile writes to
     * teacher/profile, and the two use different reply types.
     */
    @GET("teacher/profile/data")
    Call<BaseResponse<GetTeacherProfileResponse>> getProfile(@HeaderMap Map<String, String> headers);

    /**
     * The staff model is serialised as the PUT body, and the reply is decoded as
     * UpdatedTeacherProfileresponse rather than the type getProfile returns.
     */
    @PUT("teacher/profile")
    Call<BaseResponse<UpdatedTeacherProfileresponse>> updateProfile(@HeaderMap Map<String, String> headers,
                                                                    @Body StaffEditProfileModel staffEditProfileModel);

    /**
     * Reads from student/profile/data, a different path and type from the GetProfileResponse that
     * getProfil returns.
     */
    @GET("student/profile/data")
    Call<BaseResponse<GetEditProfilepageResponse>> showdatainEditProfile(@HeaderMap Map<String, String> headers);

    @GET("school/data")
    Call<BaseResponse<GetSchoolDataResponse>> getSchoolData(@HeaderMap Map<String, String> headers);

    @GET("fee")
    Call<BaseResponse<List<GetSchoolFeeResponse>>> getSchoolFee(@HeaderMap Map<String, String> headers);

    /**
     * All three filters are Strings, and each is dropped when null, so the server receives only
     * the ones given.
     */
    @GET("analytics")
    Call<BaseResponse<GetAnalyticDataResponse>> getAnalyticsData(@HeaderMap Map<String, String> headers,
                                                                 @Query("date") String date,
                                                                 @Query("session_id") String session_id,
                                                                 @Query("term_id") String term_id);

    @GET("school/profile")
    Call<BaseResponse<GetSchoolProfileResponse>> getSchoolProfile(@HeaderMap Map<String, String> headers);

    /**
     * The path is spelled calender-events and must match the server route exactly. The argument is
     * sent under month_year in whatever format the caller passes.
     */
    @GET("calender-events")
    Call<BaseResponse<List<GetCalendarEventsResponse>>> getCalendarEvents(@HeaderMap Map<String, String> headers,
                                                                          @Query("month_year") String date);

    @GET("assignment/history")
    Call<BaseResponse<List<GetAssignmentHistoryResponse>>> getAssignmentHistory(@HeaderMap Map<String, String> headers);

    /**
     * Page and limit are Strings written as given, for example "2" and "20" give
     * student/assignments?page=2&limit=20.
     */
    @GET("student/assignments")
    Call<BaseResponse<List<GetAssignmentsResponse>>> getAssignments(@HeaderMap Map<String, String> headers,
                                                                    @Query("page") String page,
                                                                    @Query("limit") String limit);

    @GET("messages/notifications")
    Call<BaseResponse<List<NotificationResponse>>> getNotification(@HeaderMap Map<String, String> headers);

    @GET("timetable/exam")
    Call<BaseResponse<List<GetExamTimetableResponse>>> getExamTimetable(@HeaderMap Map<String, String> headers);

    @GET("timetable/assessment")
    Call<BaseResponse<List<GetContinuesAssessmentTimetableResponse>>> getContinuesAssessmentTimetable(@HeaderMap Map<String, String> headers);

    @GET("timetable/class")
    Call<BaseResponse<List<GetClassTimetableResponse>>> getClassTimetable(@HeaderMap Map<String, String> headers);

    @GET("bus/routes")
    Call<BaseResponse<List<GetBusRoutesResponse>>> getBusRoutes(@HeaderMap Map<String, String> headers);

    /**
     * The device registration id is a query parameter on an otherwise empty POST body.
     */
    @POST("device")
    Call<BaseResponse> registerDevice(@HeaderMap Map<String, String> headers,
                                      @Query("registration_id") String registration_id);

    @GET("documents")
    Call<BaseResponse<List<GetDocumentsResponse>>> getDocuments(@HeaderMap Map<String, String> headers);

    @GET("gallery/image_gallery")
    Call<BaseResponse<List<GetImageGalleriesResponse>>> getImageGalleries(@HeaderMap Map<String, String> headers);

    @GET("gallery/video_gallery")
    Call<BaseResponse<List<GetVideoGalleriesResponse>>> getVideoGalleries(@HeaderMap Map<String, String> headers);

    /**
     * Combines a path id with paging, for example id 5, page "1" and limit "30" give
     * gallery/files/5?page=1&limit=30.
     */
    @GET("gallery/files/{id}")
    Call<BaseResponse<List<GetGalleryFilesResponse>>> getGalleryFiles(@HeaderMap Map<String, String> headers,
                                                                      @Path(value = "id", encoded = true) int id,
                                                                      @Query("page") String page,
                                                                      @Query("limit") String limit);

    @GET("school-events")
    Call<BaseResponse<List<GetSchoolEventResponse>>> getSchoolEvent(@HeaderMap Map<String, String> headers);

    /**
     * The reply element type is the nested Student class of GetReportDataResponseLatest. Any of
     * the four filters left null is omitted from the query.
     */
    @GET("subject/students")
    Call<BaseResponse<List<GetReportDataResponseLatest.Student>>> getStudentsBySubject(@HeaderMap Map<String, String> headers,
                                                                                       @Query("subject_id") String subjectId,
                                                                                       @Query("session_id") String sessionId,
                                                                                       @Query("term_id") String termId,
                                                                                       @Query("section_id") String sectionId);

    /**
     * The path is report/results/data, filtered by student, session and term; the reply is a list
     * of GetSubjectDataResponse.
     */
    @GET("report/results/data")
    Call<BaseResponse<List<GetSubjectDataResponse>>> getSubjectsByStudent(@HeaderMap Map<String, String> headers,
                                                                                @Query("student_id") String studentId,
                                                                                @Query("session_id") String sessionId,
                                                                                @Query("term_id") String termId);

    /**
     * This method and getDateReport decode the same GetReportDataResponseLatest type, and their
     * requests differ only in path.
     */
    @GET("student/subject_report/data")
    Call<BaseResponse<GetReportDataResponseLatest>> getDateReportOld(@HeaderMap Map<String, String> headers);

    @GET("student/subject_report_data/data")
    Call<BaseResponse<GetReportDataResponseLatest>> getDateReport(@HeaderMap Map<String, String> headers);

    @GET("student/reports")
    Call<BaseResponse<GetStudentReportResponse>> getReport(@HeaderMap Map<String, String> headers);

    /**
     * The new report path decodes into GetStudentReportNewResponse, while getReport uses
     * GetStudentReportResponse.
     */
    @GET("student/reports/new")
    Call<BaseResponse<GetStudentReportNewResponse>> getReportNew(@HeaderMap Map<String, String> headers);



    /**
     * The reply is decoded straight into GetSessionList with no BaseResponse wrapper, so that
     * class must match the top-level JSON.
     */
    @GET("session/data")
    Call<GetSessionList> getSessionList(@HeaderMap Map<String, String> headers);

    /**
     * The assignment request is serialised as the POST body, and the reply payload is untyped.
     */
    @POST("assignment")
    Call<BaseResponse> addAssignment(@HeaderMap Map<String, String> headers,
                                     @Body AssigmentRequest request);

    @Multipart
    @POST("upload/files")
    Call<GetUploadAssignmentResponse> uploadAssignment(@HeaderMap Map<String, String> headers,
                                                       @Part MultipartBody.Part file);

    /**
     * Credentials are checked with a GET, so the user name and password go into the query string.
     * A null argument leaves its key out.
     */
    @GET("register/credentials")
    Call<BaseResponse> checkLogin(@HeaderMap Map<String, String> headers,
                                  @Query("user_name") String username,
                                  @Query("password") String password);

    /**
     * This method and registrationStaff post to the same register path. Java picks between them by
     * the body's declared type, and the converter serialises whichever model is passed, so the
     * server tells them apart only by the body's content.
     */
    @POST("register")
    Call<BaseResponse> registration(@HeaderMap Map<String, String> headers,
                                    @Body RegistrationStudentModel registrationStudentModel);

    /**
     * Staff variant of registration, with the same path and raw reply.
     */
    @POST("register")
    Call<BaseResponse> registrationStaff(@HeaderMap Map<String, String> headers,
                                         @Body RegistrationStaffModel registrationStaffModel);

    /**
     * A DELETE with no body or query; the request carries only the headers given.
     */
    @DELETE("logout")
    Call<BaseResponse> logout(@HeaderMap Map<String, String> headers);

    /**
     * Decoded directly into GetRegistrationFee. getRegistrationFeeDetails uses the same path plus
     * session_id, so calling it with a null session id sends the same request as this method.
     */
    @GET("registration/fee")
    Call<GetRegistrationFee> getRegistrationFee(@HeaderMap Map<String, String> headers,
                                                @Query("username") String username,
                                                @Query("type") String type);

    /**
     * The boxed Integer fills the path, for example 7 gives states/7. Retrofit throws if a path
     * argument is null, so a null id never reaches the server.
     */
    @GET("states/{id}")
    Call<BaseResponse<List<StateData>>> getState(@HeaderMap Map<String, String> headers,
                                                 @Path(value = "id", encoded = true) Integer id);

    /**
     * Uses the same three credential keys as login, but on a GET that returns school-related
     * registration data.
     */
    @GET("register/school/data")
    Call<BaseResponse<SchoolRelatedResponse>> schoolRelatedData(@HeaderMap Map<String, String> headers,
                                                                @Query("user_name") String username,
                                                                @Query("password") String password,
                                                                @Query("user_type") String type);

    /**
     * There are no arguments besides headers; the reply payload is RegisterData.
     */
    @GET("register/data")
    Call<BaseResponse<RegisterData>> registrationData(@HeaderMap Map<String, String> headers);

    /**
     * The attendance request is serialised as the POST body, and the reply is untyped.
     */
    @POST("attendance/student")
    Call<BaseResponse> addStudentAttendance(@HeaderMap Map<String, String> headers, @Body StudentAttendanceRequest body);

    /**
     * The staff attendance entry is serialised from Attendance, a different request type from the
     * student endpoint.
     */
    @POST("attendance/staff")
    Call<BaseResponse> addStaffAttendance(@HeaderMap Map<String, String> headers, @Body Attendance body);

    /**
     * All five values go into the query string of this POST. finger_print is marked encoded, so
     * Retrofit passes it through without escaping it first: percent escapes and plus signs already
     * in the value reach the server as they are. The other four are escaped normally.
     */
    @POST("gate/attendance/thumb")
    Call<BaseResponse> saveGateAttendance(@HeaderMap Map<String, String> headers,
                                          @Query("status") String status,
                                          @Query("student_id") String student_id,
                                          @Query("finger") String finger,
                                          @Query("unix_date_time") String unix_date_time,
                                          @Query(value = "finger_print", encoded = true) String finger_print);

    /**
     * Only the date is filtered here; getStudentAttendancesByclassdepartment below shares the path
     * and adds further filters.
     */
    @GET("attendance/student")
    Call<BaseResponse<List<GetStudentsResponse>>> getStudentAttendances(@HeaderMap Map<String, String> headers,
                                                                        @Query("date") String date);
    /**
     * Same path as getStudentAttendances with class, section, department and type added. Null
     * filters are dropped, so with all four null the request equals one from
     * getStudentAttendances.
     */
    @GET("attendance/student")
    Call<BaseResponse<List<GetStudentsResponse>>> getStudentAttendancesByclassdepartment(@HeaderMap Map<String, String> headers,
                                                                       @Query("date") String date,
                                                                       @Query("class_id") String class_id,
                                                                       @Query("section_id") String section_id,
                                                                       @Query("department_id") String department_id,
                                                                       @Query("type") String type);

    /**
     * Unfiltered list from the students path; the next method adds filters on the same path.
     */
    @GET("students")
    Call<BaseResponse<List<GetStudentsResponse>>> getStudents(@HeaderMap Map<String, String> headers);

    /**
     * Section and department are boxed Integers written in decimal, or dropped when null, while
     * the class id is a String. For example, class "4", section 2 and department null give
     * students?class_id=4&section_id=2.
     */
    @GET("students")
    Call<BaseResponse<List<GetStudentsResponse>>> getStudentsByclassdepartmentsection(@HeaderMap Map<String, String> headers,
                                                                                      @Query("class_id") String class_id,
                                                                                      @Query("section_id") Integer section_id,
                                                                                      @Query("department_id") Integer department_id );

    /**
     * Range query on attendance with seven optional filters. The date format is whatever the
     * caller's strings contain, since Retrofit only escapes them.
     */
    @GET("attendance")
    Call<BaseResponse<List<GetAttendanceResponse>>> getAttendances(@HeaderMap Map<String, String> headers,
                                                                   @Query("start_date") String start_date,
                                                                   @Query("end_date") String end_date,
                                                                   @Query("session_id") String session_id,
                                                                   @Query("term_id") String term_id,
                                                                   @Query("type") String type,
                                                                   @Query("limit") String limit);

    /**
     * Same path as the seven-argument getAttendances. The request equals that method's with start
     * date, end date, session and term all null.
     */
    @GET("attendance")
    Call<BaseResponse<List<GetAttendanceResponse>>> getAttendanceslist(@HeaderMap Map<String, String> headers,
                                                                   @Query("type") String type,
                                                                   @Query("limit") String limit);

    /**
     * History list filtered by type and limit. The ten-argument getAttendances below uses the same
     * path and reply type with more filters.
     */
    @GET("attendance/history")
    Call<BaseResponse<List<GetStudentAttendanceResponse>>> getAttendanceslisthistory(@HeaderMap Map<String, String> headers,
                                                                                     @Query("type") String type,
                                                                                     @Query("limit") String limit);

    /**
     * Shares its name with the attendance range query but targets attendance/history and decodes
     * GetStudentAttendanceResponse. Java picks it over the other overload because this one takes
     * ten arguments.
     */
    @GET("attendance/history")
    Call<BaseResponse<List<GetStudentAttendanceResponse>>> getAttendances(@HeaderMap Map<String, String> headers,
                                                                   @Query("type") String type,
                                                                   @Query("search") String search,
                                                                   @Query("start_date") String start_date,
                                                                   @Query("end_date") String end_date,
                                                                   @Query("session_id") String session_id,
                                                                   @Query("class_id") String class_id,
                                                                   @Query("section_id") String section_id,
                                                                   @Query("department_id") String department_id,
                                                                   @Query("limit") String limit);

    /**
     * Session result for the student the headers identify to the server. The overload below adds
     * an explicit student.
     */
    @GET("report/session")
    Call<BaseResponse<GetStudentReportResultResponse>> getSessionResult(@HeaderMap Map<String, String> headers,
                                                                        @Query("session") String session);

    /**
     * Same path with a student key. A null student gives the same request as the two-argument
     * form.
     */
    @GET("report/session")
    Call<BaseResponse<GetStudentReportResultResponse>> getSessionResult(@HeaderMap Map<String, String> headers,
                                                                        @Query("session") String session,
                                                                        @Query("student") String student);

    /**
     * Uses the report/midterm path with session and term, although the method is named for all CA
     * results.
     */
    @GET("report/midterm")
    Call<BaseResponse<GetStudentReportResultResponse>> getResultForAllCa(@HeaderMap Map<String, String> headers,
                                                                         @Query("session") String session,
                                                                         @Query("term") String term);

    /**
     * In this three-argument form, the first String after the headers is the session.
     */
    @GET("report/term")
    Call<BaseResponse<GetStudentReportResultResponse>> getTermResult(@HeaderMap Map<String, String> headers,
                                                                     @Query("session") String session,
                                                                     @Query("term") String term);

    /**
     * In this four-argument form, the student comes before session and term. So in
     * getTermResult(h, a, b, c) the value a is sent as student, while the three-argument form
     * would send a as session.
     */
    @GET("report/term")
    Call<BaseResponse<GetStudentReportResultResponse>> getTermResult(@HeaderMap Map<String, String> headers,
                                                                     @Query("student") String student,
                                                                     @Query("session") String session,
                                                                     @Query("term") String term);

    /**
     * Session, term and ca are sent in that order as query keys on report/ca.
     */
    @GET("report/ca")
    Call<BaseResponse<GetStudentReportResultResponse>> getCaResult(@HeaderMap Map<String, String> headers,
                                                                         @Query("session") String session,
                                                                         @Query("term") String term,
                                                                         @Query("ca") String ca);

    /**
     * As with getTermResult, the student comes first, so a call with four Strings after the
     * headers treats the first as the student, not the session.
     */
    @GET("report/ca")
    Call<BaseResponse<GetStudentReportResultResponse>> getCaResult(@HeaderMap Map<String, String> headers,
                                                                   @Query("student") String student,
                                                                   @Query("session") String session,
                                                                   @Query("term") String term,
                                                                   @Query("ca") String ca);

    /**
     * There are no arguments besides headers; the payload is decoded as
     * CurrentTermSessionResponse.
     */
    @GET("current-session-term")
    Call<BaseResponse<CurrentTermSessionResponse>> getCurrentsessionterm(@HeaderMap Map<String, String> headers);

    /**
     * Term and session status is read from session_term_status; the payload type is
     * SessionTermstatus.
     */
    @GET("session_term_status")
    Call<BaseResponse<SessionTermstatus>> getCurrentsessiontermStatus(@HeaderMap Map<String, String> headers);

    /**
     * term_id is a primitive int, so it is always present in the query and cannot be omitted the
     * way a null String can. The reply is decoded directly, with no BaseResponse wrapper, and the
     * path is spelled eys/report.
     */
    @GET("eys/report")
    Call<GetEyeReportresponse> getEyeReport(@HeaderMap Map<String, String> headers,
                                            @Query("session_id") String session_id,
                                            @Query("term_id") int term_id);

    /**
     * AddCommentToRequest is sent as the POST body. getCommentAndRatings decodes the same class as
     * its payload, so one class models both directions.
     */
    @POST("report/ratings")
    Call<BaseResponse> submitCommentAndRatings(@HeaderMap Map<String, String> headers,
                                               @Body AddCommentToRequest request);

    /**
     * Reads ratings for one session, term and student; any null filter is dropped from the query.
     */
    @GET("report/ratings/data")
    Call<BaseResponse<AddCommentToRequest>> getCommentAndRatings(@HeaderMap Map<String, String> headers,
                                                                 @Query("session_id") String session_id,
                                                                 @Query("term_id") String term_id,
                                                                 @Query("student_id") String studentId);

    /**
     * Decoded directly into FeeSymbol. getFeeSymbolPost differs only in its path.
     */
    @GET("pre/currency")
    Call<FeeSymbol> getFeeSymbolPre(@HeaderMap Map<String, String> headers,@Query("user_name") String username);

    /**
     * Same reply type and parameter as getFeeSymbolPre, on the post/currency path.
     */
    @GET("post/currency")
    Call<FeeSymbol> getFeeSymbolPost(@HeaderMap Map<String, String> headers,@Query("user_name") String username);

    /**
     * Title, text and type go into the query string of an otherwise empty POST, percent-encoded by
     * Retrofit.
     */
    @POST("suggestion")
    Call<BaseResponse> addSuggestion(@HeaderMap Map<String, String> headers,
                                     @Query("suggestion_title") String title,
                                     @Query("suggestion_text") String text,
                                     @Query("suggestion_type") String type);

    /**
     * Reads the suggestion list from the same path that addSuggestion posts to.
     */
    @GET("suggestion")
    Call<BaseResponse<List<GetSuggestionsResponse>>> getSuggestions(@HeaderMap Map<String, String> headers);

    /**
     * Page and limit are Strings sent as given. The payload is a list of Student from the security
     * package, not the report Student type.
     */
    @GET("students/data")
    Call<BaseResponse<List<Student>>> fetchAllStudentsData(@HeaderMap Map<String, String> headers,
                                                                    @Query("page") String page,
                                                                    @Query("limit") String limit);

    /**
     * Sends class, section and department under short keys. getStudentByClassSectionDepartment
     * uses the same path with the _id keys, so the server receives different parameter names
     * depending on which method is called.
     */
    @GET("student/report/data")
    Call<BaseResponse<GetClassDataResponse>> getStudentsByClassForPrincipal(@HeaderMap Map<String, String> headers,
                                                                       @Query("class") String klass,
                                                                            @Query("section") String section,
                                                                            @Query("department") String dept);

    /**
     * Same path and reply as getStudentsByClassForPrincipal, but the values are sent as class_id,
     * section_id and department_id.
     */
    @GET("student/report/data")
    Call<BaseResponse<GetClassDataResponse>> getStudentByClassSectionDepartment(@HeaderMap Map<String, String> headers,
                                                                       @Query("class_id") String class_id,
                                                                                @Query("section_id") String section_id,
                                                                                @Query("department_id") String department_id);

    /**
     * The int id fills the fee path, and the Addfee object is the body. The reply payload is the
     * nested StudentFee of GetSchoolFeeResponse.
     */
    @POST("fee/{id}")
    Call<BaseResponse<GetSchoolFeeResponse.StudentFee>> addfee(@HeaderMap Map<String, String> headers,
                                                               @Body Addfee addfee, @Path(value = "id", encoded
            = true) int id);
    /**
     * A GET that records a payment through query parameters. With a null studentFeeId the
     * student_fee_id key is dropped, giving the same request as addRegisterationTransaction with
     * the same other arguments.
     */
    @GET("store/transaction")
    Call<BaseResponse> addTransaction(@HeaderMap Map<String, String> headers,
                                      @Query("reference_id") String referenceId,
                                      @Query("user_name") String userName,
                                      @Query("public_key") String publicKey,
                                      @Query("type") String type,
                                      @Query("student_fee_id") Integer studentFeeId);

    // Registeration Store Api
    @GET("store/transaction")
    Call<BaseResponse> addRegisterationTransaction(@HeaderMap Map<String, String> headers,
                                                   @Query("reference_id") String referenceId,
                                                   @Query("user_name") String userName,
                                                   @Query("public_key") String publicKey,
                                                   @Query("type") String type);

    /**
     * The StoreSubscription object is serialised as the POST body.
     */
    @POST("store/subscriptions")
    Call<BaseResponse> storeSubscription(@HeaderMap Map<String, String> headers,
                                         @Body StoreSubscription request);

    /**
     * Decoded directly into TwoWayCommunicationResponse, with no BaseResponse wrapper.
     */
    @GET("two/way/communication")
    Call<TwoWayCommunicationResponse> twoWayCommunication(@HeaderMap Map<String, String> headers);

    /**
     * Absent notes are filtered by class, section and department, and each filter is dropped when
     * null.
     */
    @GET("absent/notes")
    Call<BaseResponse<List<GetAbsentNoteResponse>>> getAbsentNoteByClassdepartment(@HeaderMap Map<String, String> headers,
                                                                                   @Query("class_id") String class_id,
                                                                                   @Query("section_id") String section_id,
                                                                                   @Query("department_id") String department_id);

    /**
     * Same path and reply type as getRegistrationFee with session_id added.
     */
    @GET("registration/fee")
    Call<GetRegistrationFee> getRegistrationFeeDetails(@HeaderMap Map<String, String> headers,
                                                       @Query("username") String username,
                                                       @Query("type") String type,
                                                       @Query("session_id") String sessionID);

    /**
     * The session id filters the fee list, and the payload is a single NewGetSchoolFeeResponse
     * rather than a list.
     */
    @GET("fee/school_fee_list")
    Call<BaseResponse<NewGetSchoolFeeResponse>> getNewSchoolFee(@HeaderMap Map<String, String> headers,
                                                                @Query("session_id") String session_id);

    @GET("school/fees")
    Call<BaseResponse<List<GetAllFeeResponse>>> getAllFees(@HeaderMap Map<String, String> headers);

    @GET("transfer/letter")
    Call<BaseResponse<GetTransferLetterResponse>> getTransferLetter(@HeaderMap Map<String, String> headers);

    /**
     * Reason and dates go into the query string on a POST with no body, and any null value leaves
     * its key out.
     */
    @POST("absent-note")
    Call<BaseResponse> addAbsentNote(@HeaderMap Map<String, String> headers,
                                     @Query("leave_reason") String leave_reason,
                                     @Query("date_absent") String date_absent,
                                     @Query("date_resumption") String date_resumption);

    /**
     * The user name is inserted into the path without escaping because encoded is true. The reply
     * is parsed by the converter as a BaseResponse rather than handed back as raw bytes.
     */
    @GET("download/user/profile/{user_name}")
    Call<BaseResponse> downloadInvoice(@HeaderMap Map<String, String> headers,
                                       @Path(value = "user_name", encoded
                                               = true) String user_name
    );

    /**
     * The AddReportRequest is serialised as the POST body to report/entry, and the reply payload
     * is untyped.
     */
    @POST("report/entry")
    Call<BaseResponse> addReport(@HeaderMap Map<String, String> headers,
                                 @Body AddReportRequest addReportRequest);
}
