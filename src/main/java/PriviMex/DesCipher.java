package PriviMex;

/**
 * DES in CBC mode with PKCS#5 padding, unless configured otherwise.
 */
class DesCipher extends KeyCipher {
    public DesCipher(Object owner, Object lock) {
        super(owner, lock);
        configure(DES, CBC, true);
    }
}
