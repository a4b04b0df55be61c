package com.cyvaren.app.security;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

/**
 * Access to the gate attendances kept on the device.
 */
@Dao
public interface AttendanceDao {

    /**
     * Oldest first, in the order the attendances were taken.
     */
    @Query("SELECT * FROM attendances ORDER BY timeStamp")
    List<Attendance> getAttendances();

    /**
     * A plain insert: each call adds a new row with a generated id.
     */
    @Insert
    void saveAttendance(Attendance attendance);
}
