package PriviMex;

import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PSSParameterSpec;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Digests and signatures over a digest already computed: RSA PKCS#1 v1.5, RSASSA-PSS and ECDSA.
 * The JDK has no PSS form that takes a digest, so PSS runs on BouncyCastle.
 */
final class CryptoFactory {
    private static final BouncyCastleProvider BC = new BouncyCastleProvider();

    private CryptoFactory() {
    }

    public static DigestEngine createDigest(String name) {
        return new DigestEngine(HashUtil.create(name));
    }

    public static byte[] getDigestValue(DigestEngine digest) {
        return digest.value;
    }

    /** The DER DigestInfo of a digest, as PKCS#1 v1.5 signs it. */
    static byte[] digestInfo(String hash, byte[] digest) {
        OctetString value = new OctetString();
        value.content = digest;
        Asn1Object info = new Asn1Object(0x30);
        info.content = Asn1Object.concat(new AlgorithmIdentifier(AlgorithmNames.hashOid(hash), new Asn1Object()), value);
        return info.encode();
    }

    /**
     * The engine that signs or verifies a digest: ECDSA for an EC key, RSASSA-PSS when isPss
     * (a negative salt length is the digest's length), else PKCS#1 v1.5 over the raw input.
     */
    static Signature engine(Key key, String hash, boolean isPss, String mgfHash, int saltLength) throws GeneralSecurityException {
        if (key.getAlgorithm().equals("EC"))
            return Signature.getInstance("NONEwithECDSA");
        if (!isPss)
            return Signature.getInstance("NONEwithRSA");
        Signature pss = Signature.getInstance("NONEwithRSASSA-PSS", BC);
        pss.setParameter(new PSSParameterSpec(HashUtil.jdkName(hash), "MGF1", new MGF1ParameterSpec(HashUtil.jdkName(mgfHash)),
                saltLength < 0 ? HashUtil.length(hash) : saltLength, 1));
        return pss;
    }

    /** The signature of a digest with a private key; wrapped puts an RSA digest in its DigestInfo. */
    static byte[] sign(PrivateKey key, byte[] digest, String hash, boolean isPss, String mgfHash, int saltLength, boolean wrapped) throws GeneralSecurityException {
        Signature s = engine(key, hash, isPss, mgfHash, saltLength);
        s.initSign(key);
        s.update(wrapped && !isPss && !key.getAlgorithm().equals("EC") ? digestInfo(hash, digest) : digest);
        return s.sign();
    }

    /**
     * Whether the signature is over the digest, with an RsaPublicKey or EcPublicKey; wrapped
     * expects a PKCS#1 v1.5 digest in its DigestInfo, as CMS signs it, and not the bare digest.
     */
    public static boolean verifySignature(Object key, byte[] signature, byte[] digest, String hash, boolean isPss, String mgfHash, int saltLength, boolean wrapped) {
        try {
            PublicKey pub = key instanceof EcPublicKey ? ((EcPublicKey) key).toPublicKey() : ((RsaPublicKey) key).toPublicKey();
            Signature s = engine(pub, hash, isPss, mgfHash, saltLength);
            s.initVerify(pub);
            s.update(wrapped && !isPss && !(key instanceof EcPublicKey) ? digestInfo(hash, digest) : digest);
            return s.verify(signature);
        } catch (Exception e) {
            return false;
        }
    }
}
