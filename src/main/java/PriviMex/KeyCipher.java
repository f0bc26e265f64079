package PriviMex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.spec.AlgorithmParameterSpec;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A symmetric cipher on javax.crypto: configure picks the cipher, the mode and padding; data is
 * given in chunks to update, or streamed from input to output by run.
 */
class KeyCipher extends StatefulComponent {
    /** One table numbers the modes and the ciphers. */
    public static final int ECB = 1, CBC = 2, CTR = 3, CFB = 4, OFB = 5, GCM = 6, DES = 7, TRIPLE_DES = 8, AES = 9;
    private static final String[] NAMES = {null, "ECB", "CBC", "CTR", "CFB", "OFB", "GCM", "DES", "DESede", "AES"};
    /** Key errors are numbered as the cipher's errors. */
    public static final int ERROR_KEY = 110, ERROR_CIPHER = 111;

    protected int cipher = AES;
    protected int mode = CBC;
    protected boolean padding = true;
    protected int keySize = 0;
    protected boolean aead = false;
    protected int tagLength = 128;
    protected boolean decrypt = false;
    protected byte[] key = CryptoConstants.EMPTY_BYTES;
    protected byte[] iv = CryptoConstants.EMPTY_BYTES;
    protected InputStream input;
    protected OutputStream output;
    private Cipher engine;

    public KeyCipher() {
        this(null, new Object());
    }

    public KeyCipher(Object owner, Object lock) {
        super(owner, lock);
    }

    public void configure(int cipher, int mode, boolean padding) {
        this.cipher = cipher;
        this.mode = mode;
        this.padding = padding;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /** The key size in bits; 0 takes it from the key. */
    public void setKeySize(int bits) {
        keySize = bits;
    }

    public void setKey(byte[] key) {
        this.key = key;
    }

    public void setIv(byte[] iv) {
        this.iv = iv;
    }

    public byte[] getIv() {
        return iv;
    }

    /** An authenticated mode (GCM) takes its IV with a tag of tagLength bits. */
    public void setAeadMode(boolean aead) {
        this.aead = aead;
    }

    public void setTagLength(int bits) {
        tagLength = bits;
    }

    public void setDecrypt(boolean decrypt) {
        this.decrypt = decrypt;
    }

    public void setInput(InputStream input) {
        this.input = input;
    }

    public void setOutput(OutputStream output) {
        this.output = output;
    }

    /**
     * Encrypts (or decrypts) the next chunk; the last one flushes the cipher, and the next call
     * starts anew.
     */
    public byte[] update(byte[] data, boolean last) {
        try {
            if (engine == null)
                engine = start();
            byte[] out = last ? engine.doFinal(data) : engine.update(data);
            if (last)
                engine = null;
            return out == null ? CryptoConstants.EMPTY_BYTES : out;
        } catch (GeneralSecurityException e) {
            engine = null;
            throw new CryptoException(ERROR_CIPHER, "Cipher error: " + e.getMessage(), e);
        }
    }

    /** Streams all of input through the cipher to output. */
    public void run() throws IOException {
        byte[] chunk = new byte[8192];
        int n;
        while ((n = input.read(chunk)) > 0)
            output.write(update(java.util.Arrays.copyOf(chunk, n), false));
        output.write(update(CryptoConstants.EMPTY_BYTES, true));
        output.flush();
    }

    private Cipher start() throws GeneralSecurityException {
        int[] lengths = cipher == DES ? new int[]{8} : cipher == TRIPLE_DES ? new int[]{24}
                : keySize > 0 ? new int[]{keySize / 8} : new int[]{16, 24, 32};
        if (java.util.Arrays.stream(lengths).noneMatch(l -> l == key.length))
            throw new CryptoException(ERROR_KEY, "Invalid key length: " + key.length + " bytes for " + NAMES[cipher] + ".");
        // only the block modes pad; the stream modes (CTR, CFB, OFB, GCM) never do
        boolean pad = padding && (mode == ECB || mode == CBC);
        Cipher c = Cipher.getInstance(NAMES[cipher] + "/" + NAMES[mode] + "/" + (pad ? "PKCS5Padding" : "NoPadding"));
        AlgorithmParameterSpec spec = mode == ECB ? null : aead ? new GCMParameterSpec(tagLength, iv) : new IvParameterSpec(iv);
        c.init(decrypt ? Cipher.DECRYPT_MODE : Cipher.ENCRYPT_MODE, new SecretKeySpec(key, NAMES[cipher]), spec);
        return c;
    }
}
