/*
 * Room database of the gate scanner, with the students and attendances tables reached through its
 * two DAOs; getDatabase builds one instance on first use and returns that same instance
 * afterwards.
 */
package com.cyvaren.app.security;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

/**
 * The device database of the gate scanner: enrolled students and attendances waiting for upload.
 * One instance per process.
 */
@Database(entities = {Student.class, Attendance.class}, version = 1, exportSchema = false)
public abstract class StudentDatabase extends RoomDatabase {

    // volatile makes the fully built instance visible to a thread that reads it in the unlocked
    // first check.
    private static volatile StudentDatabase instance;

    public abstract StudentDao getStudentDao();

    public abstract AttendanceDao getAttendanceDao();

    public static StudentDatabase getDatabase(Context context) {
        if (instance == null) {
            synchronized (StudentDatabase.class) {
                if (instance == null) {
                    // The application context keeps the singleton from holding an activity, and
                    // the second null check under the lock stops two threads from building two
                    // databases.
                    instance = Room.databaseBuilder(context.getApplicationContext(),
                            StudentDatabase.class, "student_database").build();
                }
            }
        }
        return instance;
    }
}
