package PriviMex;

/**
 * Small helpers shared by the library's parts.
 */
final class Utils {
    private Utils() {
    }

    /**
     * The name of a function or formatter as its errors carry it: the class name without its
     * Function or Formatter suffix, upper-cased, e.g. "LTRIM" for LTrimFunction.
     */
    public static String getName(Object obj) {
        String name = obj.getClass().getSimpleName();
        name = name.replaceFirst("(Function|Formatter)$", "");
        return name.toUpperCase();
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * The number in the text, or the given default when the text is no number.
     */
    public static int parseInt(String s, int defaultValue) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    /** Lower-case hex of the bytes. */
    public static String toHex(byte[] data) {
        return java.util.HexFormat.of().formatHex(data);
    }

    /** Equal without regard to case; two nulls are equal. */
    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    public static byte[] toBytes(String text) {
        return text.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
    }

    public static byte[] copy(byte[] data) {
        return data == null ? null : data.clone();
    }

    /** Base64 without line breaks. */
    public static byte[] base64Encode(byte[] data) {
        return CryptoUtils.encode(data, false);
    }

    /** Decodes base64 text, passing over line breaks and other characters outside the alphabet. */
    public static byte[] base64Decode(byte[] text) {
        return java.util.Base64.getMimeDecoder().decode(text);
    }

    /** The bytes of hex text; an odd length has a leading zero added. */
    public static byte[] hexToBytes(String hex) {
        return java.util.HexFormat.of().parseHex(hex.length() % 2 == 1 ? "0" + hex : hex);
    }

    public static String decodeString(byte[] data, String charset) {
        return new String(data, java.nio.charset.Charset.forName(charset));
    }

    public static String decodeUtf8(byte[] data) {
        return decodeString(data, "UTF-8");
    }

    public static String decodeAscii(byte[] data) {
        return decodeString(data, "ISO-8859-1");
    }

    /** The X.509 certificate of the encoded bytes. */
    public static java.security.cert.X509Certificate toChainCertificate(byte[] encoded) {
        try {
            return (java.security.cert.X509Certificate) java.security.cert.CertificateFactory.getInstance("X.509")
                    .generateCertificate(new java.io.ByteArrayInputStream(encoded));
        } catch (java.security.cert.CertificateException e) {
            throw new CodedException(280, "Not a certificate: " + e.getMessage());
        }
    }
}
