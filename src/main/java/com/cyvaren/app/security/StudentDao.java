package com.cyvaren.app.security;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

/**
 * Access to the students stored for fingerprint matching.
 */
@Dao
public interface StudentDao {

    /**
     * Unordered; callers sort as needed.
     */
    @Query("SELECT * FROM students")
    List<Student> getAllStudents();

    /**
     * Saving a student again, e.g. with a new fingerprint, replaces the stored row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void saveStudent(Student student);
}
