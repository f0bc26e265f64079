package PriviMex;

import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Vector;

/**
 * Names, serial numbers and chains of certificates.
 */
final class CertUtil {
    private CertUtil() {
    }

    /** The name of an identifier, or the identifier itself. */
    public static String oidName(String oid) {
        String name = AlgorithmNames.name(oid);
        return name != null ? name : oid;
    }

    public static String signatureAlgorithmName(String oid) {
        return oidName(oid);
    }

    /** The short name of a name attribute type (CN, O, ...), or null. */
    public static String attributeName(String oid) {
        return oid.startsWith("2.5.4.") || oid.equals("1.2.840.113549.1.9.1") ? AlgorithmNames.name(oid) : null;
    }

    /** "type=value, type=value" in encoded order; a value with a comma is quoted. */
    public static String nameToString(RdnSequence name) {
        StringBuilder sb = new StringBuilder();
        for (Object rdn : name.rdns) {
            for (Object item : ((RelativeName) rdn).attributes) {
                NameAttribute attr = (NameAttribute) item;
                String value = attr.value.tag == 30 ? Utils.decodeString(attr.value.content, "UTF-16BE")
                        : attr.value.tag == 12 ? Utils.decodeUtf8(attr.value.content) : Utils.decodeAscii(attr.value.content);
                if (value.indexOf(',') >= 0)
                    value = "\"" + value + "\"";
                String type = attributeName(attr.type.value);
                sb.append(sb.length() > 0 ? ", " : "").append(type != null ? type : attr.type.value).append('=').append(value);
            }
        }
        return sb.toString();
    }

    /** A DN for comparison: no blanks around separators, upper case. */
    public static String normalizeDn(String dn) {
        return dn == null ? "" : dn.replaceAll("\\s*([,=+])\\s*", "$1").trim().toUpperCase();
    }

    /** Whether two serial numbers are equal, leading zero bytes aside. */
    public static boolean sameSerial(byte[] a, byte[] b) {
        return new java.math.BigInteger(1, a).equals(new java.math.BigInteger(1, b));
    }

    /**
     * Checks the signer's chain through the other certificates: each certificate must be within
     * its validity at the given time (null: now) and signed by the next, up to a self-signed one,
     * which, when trusted is given, must be one of those. The store name, its password and the
     * flags are not used here. Returns 0 when the chain holds, else 1 with the code and text filled.
     */
    public static int validateChain(Certificate signer, Vector others, String storeName, String storePassword, int flags,
                                    Vector trusted, Date at, String[] errorCode, String[] errorText) {
        Date when = at != null ? at : new Date();
        X509Certificate cert = Utils.toChainCertificate(signer.getCertificateData());
        for (int depth = 0; depth <= others.size(); depth++) {
            try {
                cert.checkValidity(when);
            } catch (Exception e) {
                return fail(errorCode, errorText, "EXPIRED", "Certificate " + cert.getSubjectX500Principal() + " is not valid at " + when + ".");
            }
            X509Certificate issuer = null;
            if (cert.getIssuerX500Principal().equals(cert.getSubjectX500Principal()) && verifies(cert, cert)) {
                if (trusted != null && !trusted.contains(cert))
                    return fail(errorCode, errorText, "UNTRUSTED_ROOT", "The chain ends at an untrusted certificate " + cert.getSubjectX500Principal() + ".");
                return 0;
            }
            for (Object other : others) {
                X509Certificate candidate = (X509Certificate) other;
                if (candidate.getSubjectX500Principal().equals(cert.getIssuerX500Principal()) && verifies(cert, candidate))
                    issuer = candidate;
            }
            if (issuer == null)
                return fail(errorCode, errorText, "NO_ISSUER", "No certificate of the chain issued " + cert.getSubjectX500Principal() + ".");
            cert = issuer;
        }
        return fail(errorCode, errorText, "NO_ROOT", "The chain does not end at a self-signed certificate.");
    }

    private static boolean verifies(X509Certificate cert, X509Certificate issuer) {
        try {
            cert.verify(issuer.getPublicKey());
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static int fail(String[] errorCode, String[] errorText, String code, String text) {
        errorCode[0] = code;
        errorText[0] = text;
        return 1;
    }
}
