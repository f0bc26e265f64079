package PriviMex;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.security.interfaces.ECKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * The key pair behind a loaded key. Keys are rebuilt through getKeyFactory.
 */
class KeyInfo extends KeyPairHolder {
    public static final int RSA = 1, DSA = 2, EC = 3;
    /** The store that the key is read from by alias, or null. */
    final CertStore store;
    private String id = "";

    public KeyInfo(CertStore store) {
        this.store = store;
    }

    /**
     * Sets the pair (the public key may be null) from the keys' encodings; the id is the hex
     * SHA-1 of the public key's encoding, or of the private key's where there is no public key.
     */
    void setKeys(PrivateKey priv, PublicKey pub) throws Exception {
        java.security.KeyFactory factory = getKeyFactory(priv.getAlgorithm(), null);
        privateKey = factory.generatePrivate(new PKCS8EncodedKeySpec(priv.getEncoded()));
        publicKey = pub == null ? null : factory.generatePublic(new X509EncodedKeySpec(pub.getEncoded()));
        id = Utils.toHex(java.security.MessageDigest.getInstance("SHA-1").digest((pub != null ? pub : priv).getEncoded()));
        if (privateKey instanceof RSAPrivateCrtKey)
            keySize = ((RSAPrivateCrtKey) privateKey).getModulus().bitLength();
        else if (privateKey instanceof DSAPrivateKey)
            keySize = ((DSAPrivateKey) privateKey).getParams().getP().bitLength();
        else if (privateKey instanceof ECKey)
            keySize = ((ECKey) privateKey).getParams().getOrder().bitLength();
    }

    @Override
    public int getKeyType() {
        PrivateKey k = privateKey;
        return k == null ? 0 : k instanceof RSAPrivateCrtKey ? RSA : k instanceof DSAPrivateKey ? DSA : k instanceof ECKey ? EC : 0;
    }

    public boolean isRsa() {
        return getKeyType() == RSA;
    }

    public boolean isDsa() {
        return getKeyType() == DSA;
    }

    public boolean isKeyPair() {
        return privateKey != null && publicKey != null;
    }

    public String getId() {
        return id;
    }

    public RsaKey getRsaPublicKey() {
        RSAPublicKey k = (RSAPublicKey) publicKey;
        return new RsaKey(k.getModulus(), k.getPublicExponent(), null);
    }

    public RsaKey getRsaPrivateKey() {
        RSAPrivateCrtKey k = (RSAPrivateCrtKey) privateKey;
        return new RsaKey(k.getModulus(), k.getPublicExponent(), k);
    }

    public DsaKey getDsaPublicKey() {
        DSAPublicKey k = (DSAPublicKey) publicKey;
        return new DsaKey(k.getParams(), k.getY(), null);
    }

    public DsaKey getDsaPrivateKey() {
        DSAPrivateKey k = (DSAPrivateKey) privateKey;
        return new DsaKey(k.getParams(), ((DSAPublicKey) publicKey).getY(), k.getX());
    }
}
