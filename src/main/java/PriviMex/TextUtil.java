package PriviMex;

import java.util.Arrays;
import java.util.regex.Pattern;

/**
 * Text helpers of the signer.
 */
final class TextUtil {
    private TextUtil() {
    }

    public static byte[] toBytes(String text) {
        return Utils.toBytes(text);
    }

    /** Base64 of data[offset..offset+length), in lines of 76 when lineBreaks is set. */
    public static byte[] encodeBase64(byte[] data, int offset, int length, boolean lineBreaks) {
        return CryptoUtils.encode(Arrays.copyOfRange(data, offset, offset + length), lineBreaks);
    }

    public static boolean isEmpty(String s) {
        return Utils.isEmpty(s);
    }

    public static String[] split(String text, String separator) {
        return text.split(Pattern.quote(separator));
    }
}
