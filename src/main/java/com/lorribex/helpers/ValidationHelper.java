/*
 * Static checks on whether a string fits a format: non-emptiness, email, postal code by country,
 * names, alphanumeric text, two password rules and phone numbers, plus a non-null date test. Each
 * string validator rejects null or empty input first, then uses matches(), so the whole string
 * must fit the pattern.
 */
package com.lorribex.helpers;

import android.util.Patterns;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ValidationHelper {
    private static final Pattern hasPunctuation = Pattern.compile("[~`!@#$%^&*()-_=+\\[{\\]}\\|;:\'\",<.>/?]");
    private static final Pattern hasUppercase = Pattern.compile("[A-Z]");
    private static final Pattern hasLowercase = Pattern.compile("[a-z]");
    private static final Pattern hasNumber = Pattern.compile("\\d");
    private static final Pattern hasSpecialChar = Pattern.compile("[^a-zA-Z0-9 ]");
    /**
     * The lookaheads need at least 6 characters, one digit, one lowercase letter and one character
     * outside a-z and 0-9, so an uppercase letter counts as that character. The body then holds
     * the length to 6 to 32 with no whitespace at either end. Example: "abc1!x" passes, while
     * "abcdef1" fails for lacking that other character.
     */
    private static final Pattern PASSWORD_EXOSITE = Pattern.compile("^(?=.{6,32})(?=.*[^a-z0-9])(?=.*[a-z])(?=.*[0-9])[^\\s].{4,30}[^\\s]$");
    /**
     * Needs a digit, a lowercase letter and an uppercase letter, no whitespace, and 8 to 32
     * characters from the listed set; "Passw0rd" passes, while "password1" fails for lacking an
     * uppercase letter.
     */
    private static final Pattern PASSWORD_DEFAULT = Pattern.compile("^(?=.*[0-9])(?=.*[a-z])(?=.*[A-Z])(?!.*\\s)[0-9a-zA-Z!@#$%^&*-_;:,.?]{8,32}$");

    public static boolean isNonEmptyString(final String value) {
        if (value == null) return false;
        // Only null and the zero-length string count as empty; a string of spaces does not.
        if (value.equalsIgnoreCase("")) return false;
        return true;
    }

    public static boolean isEmptyString(final String value) {
        if (value == null) return true;
        if (value.equalsIgnoreCase("")) return true;
        return false;
    }

    public static boolean isValidEmailAddress(final String value) {
        if (isEmptyString(value)) return false;
        Pattern EMAIL_ADDRESS = Patterns.EMAIL_ADDRESS;
        Matcher m = EMAIL_ADDRESS.matcher(value);
        return m.matches();
    }

    /**
     * US codes are five digits with an optional four-digit suffix after a space or hyphen, so
     * "12345-6789" passes and "123456" fails.
     */
    public static final Pattern ZIP_US = Pattern.compile("^\\d{5}([ \\-]\\d{4})?$");
    public static final Pattern ZIP_CA = Pattern.compile("^[ABCEGHJKLMNPRSTVXY]\\d[ABCEGHJ-NPRSTV-Z][ ]?\\d[ABCEGHJ-NPRSTV-Z]\\d$");
    public static final Pattern ZIP_MX = Pattern.compile("^\\d{5}$");

    public static boolean isValidZip(final String value, final String countryCode) {
        if (isEmptyString(value)) return false;

        // Any country code other than CA or MX, compared ignoring case, falls back to the US
        // pattern; countryCode must be non-null.
        Pattern p = ZIP_US;
        if (countryCode.equalsIgnoreCase("CA")) p = ZIP_CA;
        if (countryCode.equalsIgnoreCase("MX")) p = ZIP_MX;
        Matcher m = p.matcher(value);
        return m.matches();
    }

    public static final Pattern NAME = Pattern.compile("^[0-9a-zA-Z ~!@#$^*-_+=\\[\\]|:,.?]+$");

    public static boolean isValidName(final String value) {
        if (isEmptyString(value)) return false;
        Matcher m = NAME.matcher(value);
        return m.matches();
    }

    public static final Pattern ALPHA_NUMERIC = Pattern.compile("^[0-9a-zA-Z ]+$");

    public static boolean isValidAlphaNumeric(final String value) {
        if (isEmptyString(value)) return false;
        Matcher m = ALPHA_NUMERIC.matcher(value);
        return m.matches();
    }

    public static boolean isValidPasswordExosite(final String value) {
        if (isEmptyString(value)) return false;
        Matcher m = PASSWORD_EXOSITE.matcher(value);
        return m.matches();
    }

    // Exosite plus requirement of uppercase and numeric characters, no spaces
    public static boolean isValidPasswordDefault(final String value) {
        if (isEmptyString(value)) return false;
        Matcher m = PASSWORD_DEFAULT.matcher(value);
        return m.matches();
    }

    public static boolean isValidPhoneNumber(final String value) {
        if (isEmptyString(value)) return false;
        Pattern PHONE = Patterns.PHONE;
        Matcher m = PHONE.matcher(value);
        return m.matches();
    }

    /**
     * Accepts any non-null Date; its value is not examined.
     */
    public static boolean isValidDate(final Date date) {
        if (date != null) {
            return true;
        }
        return false;
    }
}
