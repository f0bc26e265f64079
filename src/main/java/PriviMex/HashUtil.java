package PriviMex;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Message digests by name: "md5", "sha1", "sha-256" (or "sha256"), "sha-384", "sha-512",
 * "sha-224".
 */
final class HashUtil {
    public static final int ERROR_HASH = 194;

    private HashUtil() {
    }

    /** The JDK's name of a digest. */
    static String jdkName(String name) {
        String n = name == null ? "" : name.toUpperCase().replace("-", "");
        return n.startsWith("SHA") ? "SHA-" + n.substring(3) : n;
    }

    static MessageDigest create(String name) {
        try {
            return MessageDigest.getInstance(jdkName(name));
        } catch (NoSuchAlgorithmException e) {
            throw new CryptoException(ERROR_HASH, "Unknown hash algorithm " + name + ".", e);
        }
    }

    public static byte[] hash(String name, byte[] data) {
        return create(name).digest(data);
    }

    /** The length of the digest in bytes. */
    public static int length(String name) {
        return create(name).getDigestLength();
    }
}
