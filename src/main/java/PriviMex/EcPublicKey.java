/*
 * Holds a named curve and an uncompressed EC point, set separately, and turns them into a JDK
 * PublicKey through the JDK's EC parameters and key factory.
 */
package PriviMex;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.util.Arrays;

/**
 * An EC public key: its named curve and its uncompressed point (04 || x || y).
 */
class EcPublicKey {
    private String curve = "";
    private byte[] point = Constants.EMPTY;

    public void setCurve(String curveOid) {
        curve = curveOid;
    }

    public void setPoint(byte[] point) {
        this.point = point;
    }

    PublicKey toPublicKey() throws Exception {
        AlgorithmParameters params = AlgorithmParameters.getInstance("EC");
        params.init(new ECGenParameterSpec(curve));
        // The point is 04 followed by x and y of equal length, so a 65-byte point gives n = 32: x
        // from bytes 1 to 32, y from 33 to 64.
        int n = (point.length - 1) / 2;
        ECPoint w = new ECPoint(new BigInteger(1, Arrays.copyOfRange(point, 1, 1 + n)), new BigInteger(1, Arrays.copyOfRange(point, 1 + n, point.length)));
        return KeyFactory.getInstance("EC").generatePublic(new ECPublicKeySpec(w, params.getParameterSpec(ECParameterSpec.class)));
    }
}
