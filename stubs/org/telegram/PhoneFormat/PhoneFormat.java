/*
 * Stand-in for the messenger framework's phone number formatter: "+989123456789" is shown as
 * "+98 912 345 6789": the country code, then the rest in groups of 3, 3 and the remainder.
 */
package org.telegram.PhoneFormat;

import java.util.Arrays;
import java.util.HashSet;

public class PhoneFormat {

    /** The two-digit country codes; 1 and 7 are one digit, all others three. */
    private static final HashSet<String> TWO_DIGIT_CODES = new HashSet<>(Arrays.asList(
            "20", "27", "30", "31", "32", "33", "34", "36", "39", "40", "41", "43", "44", "45", "46", "47", "48", "49",
            "51", "52", "53", "54", "55", "56", "57", "58", "60", "61", "62", "63", "64", "65", "66",
            "81", "82", "84", "86", "90", "91", "92", "93", "94", "95", "98"));

    private static PhoneFormat instance;

    public static synchronized PhoneFormat getInstance() {
        if (instance == null) {
            instance = new PhoneFormat();
        }
        return instance;
    }

    /** Formats a number starting with "+"; anything else is returned as it is. */
    public String format(String phone) {
        if (phone == null || !phone.startsWith("+")) {
            return phone;
        }
        String digits = phone.replaceAll("[^0-9]", "");
        int codeLength;
        if (digits.startsWith("1") || digits.startsWith("7")) {
            codeLength = 1;
        } else if (digits.length() >= 2 && TWO_DIGIT_CODES.contains(digits.substring(0, 2))) {
            codeLength = 2;
        } else {
            codeLength = Math.min(3, digits.length());
        }
        // Every country's number is grouped 3, 3 and the rest. The framework's formatter follows
        // each country's own pattern from its rules data.
        StringBuilder result = new StringBuilder("+").append(digits, 0, codeLength);
        int[] groupEnds = {codeLength + 3, codeLength + 6, digits.length()};
        int start = codeLength;
        for (int end : groupEnds) {
            end = Math.min(end, digits.length());
            if (end > start) {
                result.append(' ').append(digits, start, end);
                start = end;
            }
        }
        return result.toString();
    }
}
