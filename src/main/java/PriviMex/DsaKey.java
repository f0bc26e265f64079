package PriviMex;

import java.math.BigInteger;
import java.security.interfaces.DSAParams;

/**
 * The numbers of an exported DSA key; x is null for a public key.
 */
class DsaKey {
    public final BigInteger p, q, g, y, x;

    DsaKey(DSAParams params, BigInteger y, BigInteger x) {
        this.p = params.getP();
        this.q = params.getQ();
        this.g = params.getG();
        this.y = y;
        this.x = x;
    }
}
