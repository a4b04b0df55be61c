package com.cyvaren.app.security;

import androidx.room.Embedded;
import androidx.room.Entity;
import androidx.room.PrimaryKey;
import androidx.room.RoomWarnings;

/**
 * A gate attendance whose upload failed, kept on the device: the student, the status
 * ("clock-in" or "clock-out") and the time in milliseconds.
 */
@Entity(tableName = "attendances")
public class Attendance {

    /**
     * A new row leaves id at 0, so Room assigns the next id on insert.
     */
    @PrimaryKey(autoGenerate = true)
    public int id;
    /**
     * Stored in this row's own columns; the student's primary key means nothing here.
     */
    @SuppressWarnings(RoomWarnings.PRIMARY_KEY_FROM_EMBEDDED_IS_DROPPED)
    @Embedded(prefix = "student_")
    public Student student;
    public String status;
    /**
     * Milliseconds; the queue is read back in this order.
     */
    public long timeStamp;
}
