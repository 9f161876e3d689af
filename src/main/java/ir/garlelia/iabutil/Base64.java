/*
 * Hands the bytes to the platform's android.util.Base64 and returns standard Base64 text with no
 * line breaks.
 */
package ir.garlelia.iabutil;

/**
 * Base64 for the market billing code and the server's security token, handed on to the platform.
 */
public class Base64 {

    /** Encodes on one line, with padding. */
    public static String encode(byte[] source) {
        return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
    }
}
