/*
 * Checks Encryptor and ConfigurableKeyCipher against javax.crypto. Output is decrypted with the
 * JDK using the same fixed key bytes and a leading IV, in string, byte, stream, sink and
 * counter-mode paths, and key-length errors are checked too.
 */
package PriviMex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.api.Test;

class CipherTest {
    /**
     * The text is 50 ASCII bytes, not a multiple of any block size, so padding is always
     * exercised; in CBC with 16-byte blocks it becomes 64 bytes.
     */
    private static final String TEXT = "Attack at dawn, then once more at dusk: 0123456789";

    /**
     * Builds a fixed key from bytes i*7+1, so 16 bytes run 1, 8, 15 … 106 and both the encryptor
     * and the JDK get the same key.
     */
    private static ByteBuilder key(int len) {
        ByteBuilder key = new ByteBuilder();
        for (int i = 0; i < len; i++)
            key.write((byte) (i * 7 + 1));
        return key;
    }

    /** Decrypts IV + ciphertext with javax.crypto. */
    private static byte[] decrypt(String transformation, byte[] key, int ivLen, byte[] data) throws Exception {
        // The data is taken as IV followed by ciphertext, and the algorithm name is the part of
        // the transformation before the first slash, such as DESede.
        Cipher c = Cipher.getInstance(transformation);
        byte[] iv = Arrays.copyOf(data, ivLen);
        String alg = transformation.split("/")[0];
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, alg),
                transformation.contains("GCM") ? new GCMParameterSpec(128, iv) : new IvParameterSpec(iv));
        // Decryption covers only the bytes after the IV.
        return c.doFinal(data, ivLen, data.length - ivLen);
    }

    /**
     * Columns: encryptor name, key length in bytes, matching JDK transformation, IV length; GCM
     * uses a 12-byte IV and the DES family an 8-byte one.
     */
    @ParameterizedTest
    @CsvSource({"AES, 16, AES/CBC/PKCS5Padding, 16", "AES256, 32, AES/CBC/PKCS5Padding, 16",
            "AES-GCM, 16, AES/GCM/NoPadding, 12", "DES, 8, DES/CBC/PKCS5Padding, 8",
            "3DES, 24, DESede/CBC/PKCS5Padding, 8"})
    void encryptorOutputDecryptsWithTheJdk(String name, int keyLen, String transformation, int ivLen) throws Exception {
        Encryptor enc = new Encryptor();
        enc.init(null, key(keyLen), name);
        // The text is fed in two calls of 20 and 30 bytes, which are not block multiples, so the
        // encryptor must join partial blocks across calls.
        enc.encryptString(TEXT.substring(0, 20));
        enc.encryptBytes(TEXT.substring(20).getBytes(StandardCharsets.UTF_8));
        enc.finish();
        // The result is base64 of IV plus ciphertext.
        byte[] data = Base64.getDecoder().decode(enc.getResult());
        assertEquals(TEXT, new String(decrypt(transformation, key(keyLen).getBytes(), ivLen, data), StandardCharsets.UTF_8));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The same encryptor is set up again for the stream path.
        enc.init(null, key(keyLen), name);
        enc.encryptStream(new ByteArrayInputStream(TEXT.getBytes(StandardCharsets.UTF_8)), out, true);
        // The stream output is decrypted as it stands, with no base64 step, so it holds the raw IV
        // and ciphertext.
        assertEquals(TEXT, new String(decrypt(transformation, key(keyLen).getBytes(), ivLen, out.toByteArray()), StandardCharsets.UTF_8));
    }

    @Test
    void encryptorWritesBase64ToItsSink() throws Exception {
        List<String> written = new ArrayList<>();
        // The sink ignores the channel and keeps each piece, and the pieces are joined before
        // decoding.
        OutputSink sink = new OutputSink() {
            public String describe() {
                return "test sink";
            }

            public void write(int channel, String text) {
                written.add(text);
            }
        };
        Encryptor enc = new Encryptor();
        enc.init(sink, key(16), "AES");
        enc.encryptString(TEXT);
        enc.finish();
        byte[] data = Base64.getDecoder().decode(String.join("", written));
        assertEquals(TEXT, new String(decrypt("AES/CBC/PKCS5Padding", key(16).getBytes(), 16, data), StandardCharsets.UTF_8));
    }

    @Test
    void configurableKeyCipherRoundTripsInCounterMode() throws Exception {
        byte[] iv = new byte[16];
        ConfigurableKeyCipher enc = new ConfigurableKeyCipher();
        enc.setKey(key(16).getBytes());
        enc.setIv(iv);
        byte[] plain = TEXT.getBytes(StandardCharsets.UTF_8);
        byte[] cipherText = enc.update(plain, true);
        // Counter mode has no padding, so 50 bytes in gives 50 bytes out.
        assertEquals(plain.length, cipherText.length);
        Cipher jdk = Cipher.getInstance("AES/CTR/NoPadding");
        jdk.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key(16).getBytes(), "AES"), new IvParameterSpec(iv));
        // The output must match the JDK's AES/CTR with the same key and IV byte for byte.
        assertArrayEquals(jdk.doFinal(plain), cipherText);

        ConfigurableKeyCipher dec = new ConfigurableKeyCipher();
        dec.setKey(key(16).getBytes());
        dec.setIv(iv);
        dec.setDecrypt(true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Decryption goes through the stream path: run reads the input and writes the plaintext to
        // the output.
        dec.setInput(new ByteArrayInputStream(cipherText));
        dec.setOutput(out);
        dec.run();
        assertArrayEquals(plain, out.toByteArray());
    }

    @Test
    void aKeyOfTheWrongLengthFailsWithTheCipherError() {
        Encryptor enc = new Encryptor();
        // Setting up with a 10-byte AES key does not throw; the error comes at the first encrypt
        // call as KeyCipher.ERROR_KEY.
        enc.init(null, key(10), "AES");
        CryptoException e = assertThrows(CryptoException.class, () -> enc.encryptString(TEXT));
        assertEquals(KeyCipher.ERROR_KEY, e.getCode());
        Encryptor des = new Encryptor();
        // A 16-byte key given for 3DES fails with the same code.
        des.init(null, key(16), "3DES");
        assertEquals(KeyCipher.ERROR_KEY, assertThrows(CryptoException.class, () -> des.encryptString(TEXT)).getCode());
    }
}
