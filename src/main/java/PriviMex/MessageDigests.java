/*
 * Hashes bytes with the named digest algorithm by passing both to HashUtil.
 */
package PriviMex;

/**
 * Message digests by name.
 */
final class MessageDigests {
    private MessageDigests() {
    }

    public static byte[] digest(String name, byte[] data) {
        return HashUtil.hash(name, data);
    }
}
