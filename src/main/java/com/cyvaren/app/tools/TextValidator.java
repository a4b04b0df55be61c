package com.cyvaren.app.tools;

import android.text.TextUtils;
import android.util.Patterns;

import java.util.regex.Pattern;

/**
 * Checks for the text typed into the login, registration and profile forms. Each check rejects
 * null or blank input.
 */
public class TextValidator {

    /**
     * Runs of letters joined by spaces, hyphens, apostrophes or dots, with an optional final dot,
     * e.g. "Mary-Jane", "O'Neil", "St. John"; digits and other signs fail.
     */
    private static final Pattern NAME = Pattern.compile("^\\p{L}+(?:[ '.-]+\\p{L}+)*\\.?$");

    /**
     * Surrounding spaces are ignored, so "John " passes.
     */
    public static boolean validateName(String name) {
        if (name == null) {
            return false;
        }
        // Trimmed first, since the pattern allows no leading or trailing space; inner runs such as
        // "Mary  -Jane" still pass.
        String trimmed = name.trim();
        return !TextUtils.isEmpty(trimmed) && NAME.matcher(trimmed).matches();
    }

    /**
     * The whole text must be one address, as the platform's email pattern defines it; a space
     * anywhere fails.
     */
    public static boolean validateEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Any non-blank password passes; its strength is the server's concern at login.
     */
    public static boolean validatePassword(String password) {
        // The trim is only for the blank test; "  " fails, while " pw " passes with its spaces.
        return password != null && !TextUtils.isEmpty(password.trim());
    }
}
