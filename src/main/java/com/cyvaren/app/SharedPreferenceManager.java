package com.cyvaren.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.cyvaren.app.auth.RegistrationStaffModel;
import com.cyvaren.app.auth.RegistrationStudentModel;
import com.cyvaren.app.firebase.DeleteTokenTask;
import com.cyvaren.app.server.model.request.StudentAttendanceRequest;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.GetSchoolProfileResponse;
import com.cyvaren.app.server.model.response.LoginResponse;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * Key-value store for session, school and badge-count data, all kept in one private preference
 * file. Every write goes through the one editor made in the constructor; commit() writes
 * synchronously, apply() queues the write and returns at once.
 */
public class SharedPreferenceManager {

    public static final String STUDENT_REGISTRATION_DATA = "studentRegistrationData";
    public static final String STAFF_REGISTRATION_DATA = "staffRegistrationData";
    //pref name containing data
    private static final String PREF_NAME = "pref";
    private static final String USER_INFO = "userInfo";
    private static final String SCHOOL_INFO = "schoolInfo";
    private static final String USER_TYPE = "userType";
    private static final String LATITUDE = "lat";
    private static final String LONGITUDE = "lon";
    private static final String SCHOOL_NAME = "schoolName";
    private static final String IS_CLASS_TEACHER = "is_class_teacher";
    private static final String TERMID = "term_id";
    private static final String SESSIONID = "session_id";
    private static final String SUBSCRTIPTIONTYPE = "subscription_type";
    private static final String PDFLINK = "pdf_link";
    private static final String ISSUBSCRIPTIONACTIVE = "is_subscription_active";
    private static final String SUBSCRIPTIOMode = "subscription_mode";
    private static final String FROMWHERE = "fromwhere";
    private static final String FileName = "file_name";
    private static final String DOWNLOAD = "download";
    private static final String CHECK_CHAT_STAFF = "check_chat_staff";
    private static final String TEACHER_REPORT = "teacher_report";
    private static final String STUDENT_ATTENDANCE = "studentAttendace";
    private final static String CHAT_COUNT = "chat_count";
    private final static String MEDICAL_CHAT_COUNT = "medical_chat_count";
    private final static String EVENT_COUNT = "event_count";
    private final static String REPORT_COUNT = "report_count";
    private final static String SUGGESTION_COUNT = "suggestion_count";
    private final static String DOCUMENT_COUNT = "document_count";
    private final static String TOTAL_PERSONAL_UNREAD_COUNT = "total_personal_unread_count";
    private final static String TOTAL_GROUP_UNREAD_COUNT = "total_group_unread_count";
    private final static String TOTAL_MEDICAL_UNREAD_COUNT = "total_medical_unread_count";
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;
    private Context context;
    private int userName;

    public SharedPreferenceManager(Context context) {
        this.context = context;
        // get the SharedPreferences instance
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Reused by every setter, so pending puts from one method are written along with the next
        // commit() or apply().
        editor = pref.edit();//writable preference instance
    }



    public void setCheckChatStaff(boolean value) {
        editor.putBoolean(CHECK_CHAT_STAFF, value);
        editor.commit();
    }

    public boolean isCheckChatStaff() {
        return pref.getBoolean(CHECK_CHAT_STAFF, false);
    }

    /*----getting and setting access token for authorisation------*/
    public String getAccessToken() {
        // Parses the stored JSON twice; an empty stored string yields a null user info and so an
        // empty token.
        synchronized (this) {
            if (getUserInfo() != null) { //if user info is not null
                return getUserInfo().getData().getApiToken(); //send token
            }
            return "";
        }
    }

    public BaseResponse<LoginResponse> getUserInfo() {
        synchronized (this) {
            Gson gson = new Gson();
            Type type = new TypeToken<BaseResponse<LoginResponse>>() {
            }.getType();//type object of user info
            // Gson returns null for the empty string, which is both the default and the value
            // logOut() writes. So null means "not logged in".
            BaseResponse<LoginResponse> value = gson.fromJson(pref.getString(USER_INFO, ""), type); //getting object model of type base response login response
            return value;
        }
    }

    public void setUserInfo(BaseResponse<LoginResponse> userInfo) {
        synchronized (this) {
            Gson gson = new Gson();
            editor.putString(USER_INFO, gson.toJson(userInfo));//storing userainfo as json
            editor.commit();
        }
    }

    public boolean isStudent() {
        synchronized (this) {
            return pref.getBoolean(USER_TYPE, false);
        }
    }

    /**
     * False when logged out or when the stored response has no data part.
     */
    public boolean isSecurity() {
        if (isLoggedIn()) {
            BaseResponse<LoginResponse> userInfo = getUserInfo();
            if (userInfo != null && userInfo.getData() != null) {//if user info is not empty
                return userInfo.getData().isSecurity();//return whether user is security
            }
        }
        return false;
    }

    public void setStudent(boolean isStudent) {
        synchronized (this) {
            editor.putBoolean(USER_TYPE, isStudent);//storing user type in local
            editor.commit();
        }
    }

    /**
     * Login state is derived only from a non-empty API token inside the stored user info, not from
     * a separate flag.
     */
    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(getAccessToken());//return true if user is logged in
    }

    /**
     * The token-deletion task runs on the thread pool and is not awaited. The local values below
     * are reset at once, whatever that task does.
     */
    public void logOut() {
        new DeleteTokenTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);//deleting device token for fcm
        synchronized (this) {
            //storing all other values as empty
            editor.putString(USER_INFO, "");
            editor.putString(SCHOOL_INFO, "");
            // False is also the default read by isStudent(), so after logout the user type reads
            // as staff.
            editor.putBoolean(USER_TYPE, false);
            editor.putString(TEACHER_REPORT, "");
            editor.putBoolean(IS_CLASS_TEACHER, false);
            editor.putInt(CHAT_COUNT, 0);
            editor.putInt(MEDICAL_CHAT_COUNT, 0);
            editor.putInt(EVENT_COUNT, 0);
            editor.putInt(DOCUMENT_COUNT, 0);
            editor.putInt(REPORT_COUNT, 0);
            editor.putInt(SUGGESTION_COUNT, 0);
            editor.putInt(TOTAL_PERSONAL_UNREAD_COUNT, 0);
            editor.putInt(TOTAL_GROUP_UNREAD_COUNT, 0);
            editor.putInt(TOTAL_MEDICAL_UNREAD_COUNT, 0);
            editor.commit();
        }
    }

    public void clearCache() {
        synchronized (this) {
            // Removes every key in the file, including registration drafts and location.
            editor.clear();//clear preference
            editor.commit();
        }
    }



    public GetSchoolProfileResponse getSchoolInfo() {
        synchronized (this) {
            Gson gson = new Gson();
            Type type = new TypeToken<GetSchoolProfileResponse>() {
            }.getType();
            // Null when nothing is stored or after logout, since an empty string parses to null.
            GetSchoolProfileResponse value = gson.fromJson(pref.getString(SCHOOL_INFO, ""), type);//getting school info
            return value;
        }
    }

    public void saveSchoolInfo(GetSchoolProfileResponse schoolProfile) {
        synchronized (this) {
            Gson gson = new Gson();
            editor.putString(SCHOOL_INFO, gson.toJson(schoolProfile));// storing schoolinfo as json with key
            editor.commit();
        }
    }

    public void setShoolName(String schoolname) {
        synchronized (this) {
            editor.putString(SCHOOL_NAME, schoolname);
            editor.commit();
        }
    }

    public String getSchoolName() {
        synchronized (this) {
            return pref.getString(SCHOOL_NAME, "");//getting school name
        }
    }

    public void setFromwhere(String fromwhere) {
        synchronized (this) {
            editor.putString(FROMWHERE, fromwhere);
            editor.commit();
        }
    }

    public String getFromwhere() {
        synchronized (this) {
            return pref.getString(FROMWHERE, "");
        }
    }

    public void setDownload(String download) {
        synchronized (this) {
            editor.putString(DOWNLOAD, download);
            editor.commit();
        }
    }

    public String getDownload() {
        synchronized (this) {
            return pref.getString(DOWNLOAD, "");
        }
    }

    public void setTermid(String term_id) {
        synchronized (this) {
            editor.putString(TERMID, term_id);
            editor.commit();
        }
    }

    /*----getting and setting term and session id------*/
    public String getTermid() {
        synchronized (this) {
            return pref.getString(TERMID, "");
        }
    }

    public void setSessionid(String session_id) {
        synchronized (this) {
            editor.putString(SESSIONID, session_id);
            editor.commit();
        }
    }

    public String getSessionid() {
        synchronized (this) {
            return pref.getString(SESSIONID, "");
        }
    }

    public void setSubscrtiptiontype(String SubscrtiptionType) {
        synchronized (this) {
            editor.putString(SUBSCRTIPTIONTYPE, SubscrtiptionType);
            editor.commit();
        }
    }

    public String getSubscrtiptiontype() {
        synchronized (this) {
            return pref.getString(SUBSCRTIPTIONTYPE, "");
        }
    }

    public void setPdflink(String s) {
        synchronized (this) {
            editor.putString(PDFLINK, s);
            editor.commit();
        }
    }

    public String getPdflink() {
        synchronized (this) {
            return pref.getString(PDFLINK, "");
        }
    }

    public void setIssubscriptionactive(boolean i) {
        synchronized (this) {
            editor.putBoolean(ISSUBSCRIPTIONACTIVE, i);
            editor.commit();
        }
    }

    public boolean getIssubscriptionactive() {
        synchronized (this) {
            return pref.getBoolean(ISSUBSCRIPTIONACTIVE, false);
        }
    }

    public void setSUBSCRIPTIOMode(String mode) {
        synchronized (this) {
            editor.putString(SUBSCRIPTIOMode, mode);
            editor.commit();
        }
    }

    public String getsubscriptioMode() {
        synchronized (this) {
            return pref.getString(SUBSCRIPTIOMode, "");
        }
    }

    public void setFileName(String fileName) {
        synchronized (this) {
            editor.putString(FileName, fileName);
            editor.commit();
        }
    }

    public String getFileName() {
        synchronized (this) {
            return pref.getString(FileName, "");
        }
    }


    /**
     * Null when nothing is stored. This key is shared with the unsynced-attendance methods below,
     * which store a StudentAttendanceRequest JSON instead of a map.
     */
    public HashMap<String, String> getStudentAttendance() {
        synchronized (this) {
            Gson gson = new Gson();
            Type type = new TypeToken<HashMap<String, String>>() {
            }.getType();
            HashMap<String, String> value = gson.fromJson(pref.getString(STUDENT_ATTENDANCE, ""), type);
            return value;
        }
    }

    public void setStudentAttendance(HashMap<String, String> userInfo) {
        synchronized (this) {
            Gson gson = new Gson();
            editor.putString(STUDENT_ATTENDANCE, gson.toJson(userInfo));
            editor.commit();
        }
    }

/*-----------getting and storing latitude and longitude-----*/
    public void setLoc(double latti, double longi) {
        synchronized (this) {

            editor.putString(LATITUDE, String.valueOf(latti));
            editor.putString(LONGITUDE, String.valueOf(longi));
            editor.commit();
        }
    }


    /**
     * Empty string when no location was ever saved.
     */
    public String getLat() {
        synchronized (this) {
            return pref.getString(LATITUDE, "");
        }
    }



    public String getLon() {
        synchronized (this) {
            return pref.getString(LONGITUDE, "");
        }
    }


/*---------getting and setting teacher report------*/


    public HashMap<String, String> getTeacherReportInfo() {
        // Never returns null: a missing value gives a new empty map.
        synchronized (this) {
            Gson gson = new Gson();
            Type type = new TypeToken<HashMap<String, String>>() {
            }.getType();
            HashMap<String, String> value = gson.fromJson(pref.getString(TEACHER_REPORT, ""), type);
            if (value != null) {
                return value;
            } else {
                return new HashMap<>();
            }
        }
    }

    public void setTeacherReportInfo(HashMap<String, String> userInfo) {
        synchronized (this) {
            Gson gson = new Gson();
            editor.putString(TEACHER_REPORT, gson.toJson(userInfo));
            editor.commit();
        }
    }


    /*---------getting and setting class teacher------*/
    public void setIsClassteacher(boolean value) {
        synchronized (this) {
            editor.putBoolean(IS_CLASS_TEACHER, value);
            // apply(), so an immediate read in another process may not see the value yet.
            editor.apply();
        }
    }

    public boolean isClassTeacher() {
        return pref.getBoolean(IS_CLASS_TEACHER, false);
    }


    /**
     * Overwrites the same key used by setStudentAttendance(), so only the last written format
     * survives.
     */
    public void saveUnSyncStudentAttendeceData(String attendance) {
        synchronized (this) {
            editor.putString(STUDENT_ATTENDANCE, attendance);
            editor.apply();
        }
    }

    public void clearStudentAttendeceData() {
        synchronized (this) {
            editor.remove(STUDENT_ATTENDANCE);
            editor.commit();
        }
    }

    /**
     * Null when nothing is stored or when the stored JSON cannot be parsed as a
     * StudentAttendanceRequest.
     */
    public StudentAttendanceRequest getUnSyncStudentAttendeceData() {
        synchronized (this) {
            String json = pref.getString(STUDENT_ATTENDANCE, "");
            if (!TextUtils.isEmpty(json)) {
                Gson gson = new Gson();
                try {
                    return gson.fromJson(json, StudentAttendanceRequest.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }


    public void saveStaffRegistraionData(RegistrationStaffModel model) {
        String data = new Gson().toJson(model);
        editor.putString(STAFF_REGISTRATION_DATA, data).apply();
    }

    public RegistrationStaffModel getRegistrationStaffData() {
        // A null default plus isEmpty() treats missing and empty values alike and returns null.
        String data = pref.getString(STAFF_REGISTRATION_DATA, null);
        if (!TextUtils.isEmpty(data)) {
            return new Gson().fromJson(data, RegistrationStaffModel.class);
        }
        return null;
    }

    //to clear the data
    public void clearData(String key) {
        // Removes any key the caller passes, e.g. STAFF_REGISTRATION_DATA or
        // STUDENT_REGISTRATION_DATA.
        editor.remove(key).apply();
    }


    public void saveStudentRegistrationData(RegistrationStudentModel model) {
        String data = new Gson().toJson(model);
        editor.putString(STUDENT_REGISTRATION_DATA, data).apply();
    }

    public RegistrationStudentModel getStudentRegistrationModel() {
        String data = pref.getString(STUDENT_REGISTRATION_DATA, null);
        if (!TextUtils.isEmpty(data)) {
            return new Gson().fromJson(data, RegistrationStudentModel.class);
        }
        return null;
    }


    /**
     * Counts default to 0 when unset, and logOut() resets them all to 0.
     */
    public void setUnreadChatCount(int count) {
        synchronized (this) {
            editor.putInt(CHAT_COUNT, count).apply();
        }
    }

    public int getUnreadChatCount() {
        return pref.getInt(CHAT_COUNT, 0);
    }

    public void setMedicalMessageCount(int count) {
        synchronized (this) {
            editor.putInt(MEDICAL_CHAT_COUNT, count).apply();
        }
    }

    public int getMedicalMessageCount() {
        return pref.getInt(MEDICAL_CHAT_COUNT, 0);
    }

    public void setEventCount(int count) {
        synchronized (this) {
            editor.putInt(EVENT_COUNT, count).apply();
        }
    }

    public int getEventCount() {
        return pref.getInt(EVENT_COUNT, 0);
    }


    public void setReportCount(int count) {
        synchronized (this) {
            editor.putInt(REPORT_COUNT, count).apply();
        }
    }

    public int getReportCount() {
        return pref.getInt(REPORT_COUNT, 0);
    }


    public void setSuggestionCount(int count) {
        synchronized (this) {
            editor.putInt(SUGGESTION_COUNT, count).apply();
        }
    }

    public int getSuggestionCount() {
        return pref.getInt(SUGGESTION_COUNT, 0);
    }


    public void setDocumentCount(int count) {
        synchronized (this) {
            editor.putInt(DOCUMENT_COUNT, count).apply();
        }
    }

    public int getDocumentCount() {
        return pref.getInt(DOCUMENT_COUNT, 0);
    }


    public void setTotalPersonalUnreadCount(int count) {
        synchronized (this) {
            editor.putInt(TOTAL_PERSONAL_UNREAD_COUNT, count).apply();
        }
    }

    public int getTotalPersonalUnreadCount() {
        return pref.getInt(TOTAL_PERSONAL_UNREAD_COUNT, 0);
    }



    public void setTotalGroupUnreadCount(int count) {
        synchronized (this) {
            editor.putInt(TOTAL_GROUP_UNREAD_COUNT, count).apply();
        }
    }

    public int getTotalGroupUnreadCount() {
        return pref.getInt(TOTAL_GROUP_UNREAD_COUNT, 0);
    }



    public void setTotalMedicalUnreadCount(int count) {
        synchronized (this) {
            editor.putInt(TOTAL_MEDICAL_UNREAD_COUNT, count).apply();
        }
    }

    public int getTotalMedicalUnreadCount() {
        return pref.getInt(TOTAL_MEDICAL_UNREAD_COUNT, 0);
    }
}
