package PriviMex;

/**
 * 3DES (DESede) in CBC mode with PKCS#5 padding, unless configured otherwise.
 */
class BlockCipher extends KeyCipher {
    public BlockCipher(Object owner, Object lock) {
        super(owner, lock);
        configure(TRIPLE_DES, CBC, true);
    }
}
