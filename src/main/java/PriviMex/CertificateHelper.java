/*
 * Formats distinguished names in RFC 1779 form. It also returns a signing certificate's private
 * key typed as RSA or EC. Both typed getters share one check that fails with coded error 288 when
 * the key is missing or of the other kind.
 */
package PriviMex;

import java.security.PrivateKey;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.RSAPrivateKey;
import javax.security.auth.x500.X500Principal;

/**
 * The names and keys of signing certificates.
 */
final class CertificateHelper {
    private CertificateHelper() {
    }

    /** A DN as "CN=..., O=...". */
    public static String formatName(String dn) {
        return new X500Principal(dn).getName(X500Principal.RFC1779);
    }

    public static RSAPrivateKey getRsaKey(SigningCertificate certificate) {
        return (RSAPrivateKey) key(certificate, RSAPrivateKey.class);
    }

    public static ECPrivateKey getEcKey(SigningCertificate certificate) {
        return (ECPrivateKey) key(certificate, ECPrivateKey.class);
    }

    private static PrivateKey key(SigningCertificate certificate, Class<?> type) {
        PrivateKey key = certificate.getPrivateKey();
        // isInstance is false for null too, so a certificate with no key fails here instead of
        // returning null.
        if (!type.isInstance(key))
            throw new CodedException(288, "The certificate has no private key of the kind its key type names.");
        return key;
    }
}
