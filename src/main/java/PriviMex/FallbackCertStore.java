package PriviMex;

/**
 * Another key store type that Java loads (JKS); its keys are loaded by alias.
 */
class FallbackCertStore extends CertStore {
    public FallbackCertStore(byte[] data, String password) throws Exception {
        super("JKS", data, password);
    }
}
