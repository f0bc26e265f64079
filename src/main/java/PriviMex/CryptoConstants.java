package PriviMex;

/**
 * Constants of the crypto parts.
 */
final class CryptoConstants {
    public static final byte[] EMPTY_BYTES = new byte[0];
    /** Set the system property privimex.fips to true to have keys built by the BCFIPS provider. */
    public static final boolean FIPS_MODE = Boolean.getBoolean("privimex.fips");

    private CryptoConstants() {
    }
}
