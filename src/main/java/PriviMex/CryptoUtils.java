package PriviMex;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Text and base64 helpers of the crypto parts.
 */
final class CryptoUtils {
    private CryptoUtils() {
    }

    public static byte[] encodeText(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    public static String asString(byte[] ascii) {
        return new String(ascii, StandardCharsets.ISO_8859_1);
    }

    /** Base64 of the data, in lines of 76 characters when lineBreaks is set. */
    public static byte[] encode(byte[] data, boolean lineBreaks) {
        return (lineBreaks ? Base64.getMimeEncoder() : Base64.getEncoder()).encode(data);
    }
}
