package com.cyvaren.app.tools;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Checks for the text typed into the login and registration forms. Each check trims the text
 * first and rejects null or empty input.
 */
public class TextValidator {

    /**
     * Letters, with single spaces, hyphens, apostrophes or dots between them, e.g. "Mary-Jane",
     * "O'Neil", "St. John".
     */
    private static final Pattern NAME = Pattern.compile("^\\p{L}+(?:[ '.-]+\\p{L}+)*\\.?$");

    private static final Pattern EMAIL = Pattern.compile(
            "^[A-Za-z0-9._%+-]+@[A-Za-z0-9](?:[A-Za-z0-9-]*[A-Za-z0-9])?(?:\\.[A-Za-z0-9](?:[A-Za-z0-9-]*[A-Za-z0-9])?)*\\.[A-Za-z]{2,}$");

    public static boolean validateName(String name) {
        if (name == null) {
            return false;
        }
        String trimmed = name.trim();
        return !TextUtils.isEmpty(trimmed) && NAME.matcher(trimmed).matches();
    }

    public static boolean validateEmail(String email) {
        if (email == null) {
            return false;
        }
        String trimmed = email.trim();
        return !TextUtils.isEmpty(trimmed) && EMAIL.matcher(trimmed).matches();
    }

    /**
     * Any non-blank password passes; its strength is the server's concern at login.
     */
    public static boolean validatePassword(String password) {
        return password != null && !TextUtils.isEmpty(password.trim());
    }
}
