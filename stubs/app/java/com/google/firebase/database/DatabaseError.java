// Stand-in for the Firebase Realtime Database client (com.google.firebase.database), which Maven
// Central does not serve: why the server refused to serve a listened node.
package com.google.firebase.database;

public class DatabaseError {
    private final int code;
    private final String message;

    DatabaseError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * The HTTP status with which the server refused the node.
     */
    public int getCode() {
        // Firebase gives its own negative codes, such as PERMISSION_DENIED; this stub gives the
        // HTTP status.
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "DatabaseError: " + message;
    }
}
