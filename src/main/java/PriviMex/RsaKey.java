package PriviMex;

import java.math.BigInteger;
import java.security.interfaces.RSAPrivateCrtKey;

/**
 * The numbers of an exported RSA key; the private ones are null for a public key.
 */
class RsaKey {
    public final BigInteger modulus, publicExponent;
    public BigInteger privateExponent, p, q, dp, dq, qInverse;

    RsaKey(BigInteger modulus, BigInteger publicExponent, RSAPrivateCrtKey priv) {
        this.modulus = modulus;
        this.publicExponent = publicExponent;
        if (priv != null) {
            privateExponent = priv.getPrivateExponent();
            p = priv.getPrimeP();
            q = priv.getPrimeQ();
            dp = priv.getPrimeExponentP();
            dq = priv.getPrimeExponentQ();
            qInverse = priv.getCrtCoefficient();
        }
    }
}
