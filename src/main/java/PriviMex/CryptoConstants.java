package PriviMex;

/**
 * Constants of the crypto parts.
 */
final class CryptoConstants {
    public static final byte[] EMPTY_BYTES = new byte[0];

    private CryptoConstants() {
    }
}
