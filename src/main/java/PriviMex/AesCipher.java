package PriviMex;

/**
 * AES in CBC mode with PKCS#5 padding, unless configured otherwise.
 */
class AesCipher extends KeyCipher {
    public AesCipher(Object owner, Object lock) {
        super(owner, lock);
        configure(AES, CBC, true);
    }
}
