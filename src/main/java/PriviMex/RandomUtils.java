package PriviMex;

import java.security.SecureRandom;

/**
 * Random bytes.
 */
final class RandomUtils {
    private static final SecureRandom random = new SecureRandom();

    private RandomUtils() {
    }

    /** Appends len random bytes to the buffer. */
    public static void fill(ByteBuilder buffer, int len) {
        byte[] bytes = new byte[len];
        random.nextBytes(bytes);
        buffer.append(bytes);
    }
}
