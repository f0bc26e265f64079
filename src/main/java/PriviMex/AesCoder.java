/*
 * Decrypts a 7z AES-256 coder's stream. The coder's property bytes give the cycle count, salt and
 * IV, deriveKey turns the password into a 32-byte key, and decode wraps the input in a CBC
 * decrypting stream. The key is kept once it is derived or set, so only the first decode hashes.
 * The password must be set before deriveKey runs.
 */
package PriviMex;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 7z's AES-256 (CBC, no padding). The key is derived from the password (UTF-16LE) and the salt
 * by SHA-256 over 2^cycles rounds, as the coder's properties give them.
 */
class AesCoder extends Coder {
    private String password;
    private byte[] key;

    AesCoder(CoderInfo info) {
        super(info);
    }

    @Override
    public boolean needsPassword() {
        return true;
    }

    @Override
    public void setPassword(String password) {
        this.password = password;
    }

    public void setKey(byte[] key) {
        this.key = key;
    }

    public byte[] getKey() {
        return key;
    }

    /** Properties: cycles and flags, then the salt and IV sizes, the salt and the IV. */
    private byte[] saltOrIv(boolean iv) {
        byte[] p = info.properties;
        // Without the two size bytes there is no salt or IV, and an empty array is returned.
        if (p.length < 2)
            return new byte[0];
        // Bit 7 of the first byte adds one to the salt size and bit 6 adds one to the IV size; the
        // high and low nibbles of the second byte add the rest. For example, p[0]=0x53 and
        // p[1]=0x0F give a salt of 0 bytes and an IV of 1+15=16 bytes, starting at offset 2.
        int saltSize = ((p[0] >> 7) & 1) + ((p[1] & 0xFF) >> 4);
        int ivSize = ((p[0] >> 6) & 1) + (p[1] & 0x0F);
        // The IV is zero-filled or cut to the 16 bytes that AES takes.
        return iv ? Arrays.copyOf(Arrays.copyOfRange(p, 2 + saltSize, 2 + saltSize + ivSize), 16)
                : Arrays.copyOfRange(p, 2, 2 + saltSize);
    }

    public void deriveKey() throws KeyDerivationException {
        try {
            int cycles = info.properties[0] & 0x3F;
            byte[] salt = saltOrIv(false);
            byte[] pass = password.getBytes(StandardCharsets.UTF_16LE);
            // A cycle count of 0x3F means no hashing: the key is the salt followed by the password
            // bytes, cut or zero-filled to 32 bytes.
            if (cycles == 0x3F) {
                key = Arrays.copyOf(Arrays.copyOf(salt, salt.length + pass.length), 32);
                System.arraycopy(pass, 0, key, salt.length, Math.min(pass.length, 32 - salt.length));
                return;
            }
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            byte[] counter = new byte[8];
            for (long round = 0; round < (1L << cycles); round++) {
                sha.update(salt);
                sha.update(pass);
                sha.update(counter);
                // The 8-byte little-endian round counter is hashed after the salt and password in
                // each round; this increments it, carrying while a byte wraps to zero.
                for (int i = 0; i < 8 && ++counter[i] == 0; i++) {
                    // carry into the next byte
                }
            }
            // One digest over all rounds gives the 32-byte key.
            key = sha.digest();
        } catch (Exception e) {
            // Any failure is wrapped here, including a password that was never set, which fails in
            // getBytes.
            throw new KeyDerivationException("Cannot derive the AES key: " + e.getMessage(), e);
        }
    }

    @Override
    public InputStream decode(InputStream in, long unpackSize) throws IOException {
        try {
            // A key from setKey or from an earlier derivation is reused, which skips the hashing.
            if (key == null)
                deriveKey();
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(saltOrIv(true)));
            return new CipherInputStream(in, cipher);
        } catch (Exception e) {
            throw new IOException("AES: " + e.getMessage(), e);
        }
    }
}
