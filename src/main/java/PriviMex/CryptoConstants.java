package PriviMex;

/**
 * Constants of the crypto parts.
 */
final class CryptoConstants {
    public static final byte[] EMPTY_BYTES = new byte[0];
    /** Whether keys are built by the BCFIPS provider; that provider is not among this library's. */
    public static final boolean FIPS_MODE = false;

    private CryptoConstants() {
    }
}
