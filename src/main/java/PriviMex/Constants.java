/*
 * Holds the byte sequences that the CMS parts share: empty, LF, CRLF, and the blank line that ends
 * a header block. It also holds the dotted object identifiers for RSA, RSASSA-PSS, MGF1, EC public
 * keys, SHA-1 and SignedData.
 */
package PriviMex;

/**
 * Bytes and object identifiers of the CMS parts.
 */
final class Constants {
    public static final byte[] EMPTY = CryptoConstants.EMPTY_BYTES;
    public static final byte[] LF = {10};
    public static final byte[] CRLF = {13, 10};
    /**
     * CRLF twice, the blank line after the last header field.
     */
    public static final byte[] HEADER_END = {13, 10, 13, 10};
    public static final String OID_RSA = "1.2.840.113549.1.1.1";
    public static final String OID_RSASSA_PSS = "1.2.840.113549.1.1.10";
    public static final String OID_MGF1 = "1.2.840.113549.1.1.8";
    public static final String OID_EC_PUBLIC_KEY = "1.2.840.10045.2.1";
    public static final String OID_SHA1 = "1.3.14.3.2.26";
    public static final String OID_SIGNED_DATA = "1.2.840.113549.1.7.2";

    private Constants() {
    }
}
