package PriviMex;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Text and base64 helpers of the crypto parts.
 */
final class CryptoUtils {
    private CryptoUtils() {
    }

    public static boolean isEmpty(String s) {
        return Utils.isEmpty(s);
    }

    public static String decodeText(byte[] data) {
        return Utils.decodeAscii(data);
    }

    /**
     * A subject in the form that select takes: an OpenSSL-style "/C=US/O=Org/CN=Name" becomes
     * "CN=Name, O=Org, C=US"; any other text is kept, trimmed.
     */
    public static String parseSubject(String subject) {
        String s = subject.trim();
        if (!s.startsWith("/"))
            return s;
        java.util.List<String> parts = new java.util.ArrayList<>(java.util.Arrays.asList(s.substring(1).split("/")));
        java.util.Collections.reverse(parts);
        return String.join(", ", parts);
    }

    public static byte[] encodeText(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    public static String asString(byte[] ascii) {
        return Utils.decodeAscii(ascii);
    }

    /** Base64 of the data, in lines of 76 characters when lineBreaks is set. */
    public static byte[] encode(byte[] data, boolean lineBreaks) {
        return (lineBreaks ? Base64.getMimeEncoder() : Base64.getEncoder()).encode(data);
    }
}
