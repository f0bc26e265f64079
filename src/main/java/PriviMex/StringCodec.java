/*
 * Turns text into its UTF-8 bytes, so "é" becomes the two bytes C3 A9.
 */
package PriviMex;

import java.nio.charset.StandardCharsets;

/**
 * Text to bytes.
 */
final class StringCodec {
    private StringCodec() {
    }

    public static byte[] encode(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
