/*
 * Turns raw input into entries of a CertificateHolder. load decodes the bytes as text and, if a
 * BEGIN marker appears, walks every PEM block. Otherwise loadBinary tries, in order, a store with
 * a four-byte magic, a PKCS#7 ContentInfo, one DER certificate, and last a password-protected
 * PKCS12 store. Store-backed entries have their first certificate selected, and where its key
 * alias is set, that key is loaded into the store's KeyInfo. Errors leave as CryptoException with
 * ERROR_DATA, or ERROR_PASSWORD for a key that cannot be recovered.
 */
package PriviMex;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.security.auth.x500.X500Principal;

/**
 * Recognises certificate and key data and adds it to a CertificateHolder: a PKCS#12 store, a JKS
 * store, a PKCS#7 bundle, PEM files of certificates and keys, or one DER certificate.
 */
final class CertificateLoader {
    public static final int ERROR_DATA = 272, ERROR_PASSWORD = 273;
    /**
     * Group 1 is the label, and the backreference makes the END line repeat it; DOTALL lets the
     * lazy body span lines, so adjacent blocks match one at a time.
     */
    private static final Pattern PEM_BLOCK = Pattern.compile("-----BEGIN ([A-Z0-9 ]+)-----(.*?)-----END \\1-----", Pattern.DOTALL);

    private CertificateLoader() {
    }

    /** Loads the data into the holder; pemFormat and len report what was read. */
    public static void load(CertificateHolder holder, byte[] data, String password, DataBuffer buffer, boolean[] pemFormat, int[] len) {
        try {
            String text = CryptoUtils.decodeText(data);
            // Any text holding a BEGIN marker takes the PEM path; pemFormat tells the caller which
            // path ran.
            pemFormat[0] = text.contains("-----BEGIN ");
            if (pemFormat[0])
                loadPem(holder, text, buffer);
            else
                loadBinary(holder, data, password);
            // Set only after a successful load, and always to the whole input length.
            len[0] = data.length;
        } catch (CryptoException e) {
            // Errors that already carry a code, such as ERROR_PASSWORD, pass through unchanged;
            // everything else becomes ERROR_DATA.
            throw e;
        } catch (Exception e) {
            throw new CryptoException(ERROR_DATA, "Cannot load the certificate data: " + e.getMessage(), e);
        }
    }

    private static void loadPem(CertificateHolder holder, String text, DataBuffer buffer) throws Exception {
        List<CertificateData> certs = new ArrayList<>();
        KeyInfo key = null;
        Matcher m = PEM_BLOCK.matcher(text);
        while (m.find()) {
            // The MIME decoder skips the line breaks inside the body.
            byte[] der = Base64.getMimeDecoder().decode(m.group(2));
            // The buffer is set with each block's bytes in turn, whatever the label, so the last
            // block is set last.
            buffer.set(der, der.length);
            // Labels other than these three are skipped; with several PRIVATE KEY blocks, the last
            // one is kept.
            if (m.group(1).equals("CERTIFICATE"))
                certs.add(parseCertificate(der));
            else if (m.group(1).equals("PKCS7"))
                certs.addAll(parseBundle(der));
            else if (m.group(1).equals("PRIVATE KEY"))
                key = parsePrivateKey(der);
        }
        CertificateEntry entry = new CertificateEntry();
        // Two or more certificates, or a single one that came from a PKCS7 block, form a
        // DerCertStore.
        if (certs.size() > 1 || (certs.size() == 1 && text.contains("-----BEGIN PKCS7"))) {
            entry.derStore = derStore(certs);
        } else if (certs.size() == 1 && key != null) {
            entry.fileEntry = new PemFileEntry();
            entry.fileEntry.certificate = new CertificateInfo(certs.get(0));
            // parsePrivateKey leaves the public key null for EC, so it is taken from the
            // certificate.
            if (key.getPublicKey() == null)
                key.setKeys(key.getPrivateKey(), certs.get(0).certificate.getPublicKey());
            entry.fileEntry.key = key;
            // The same KeyInfo is set on the file entry and on its certificate, so signing with
            // the certificate finds the key.
            entry.fileEntry.certificate.key = key;
        } else if (certs.size() == 1) {
            entry.certificate = new CertificateInfo(certs.get(0));
        } else if (key != null) {
            // A key with no certificate gets no entry and is added to the holder directly.
            holder.addKey(key);
            return;
        } else {
            throw new CryptoException(ERROR_DATA, "The PEM data holds no certificate or private key.");
        }
        holder.addEntry(entry);
    }

    private static void loadBinary(CertificateHolder holder, byte[] data, String password) throws Exception {
        CertificateEntry entry = new CertificateEntry();
        // The four-byte magic selects the FallbackCertStore; input of exactly four bytes does not
        // qualify.
        if (data.length > 4 && (data[0] & 0xFF) == 0xFE && (data[1] & 0xFF) == 0xED && (data[2] & 0xFF) == 0xFE && (data[3] & 0xFF) == 0xED) {
            entry.fallbackStore = (FallbackCertStore) selectFirst(new FallbackCertStore(data, password));
        } else if (isContentInfo(data)) {
            entry.derStore = derStore(parseBundle(data));
        } else {
            try {
                entry.certificate = new CertificateInfo(parseCertificate(data));
            } catch (java.security.cert.CertificateException notOne) {
                try {
                    entry.certStore = selectFirst(new CertStore("PKCS12", data, password));
                } catch (IOException e) {
                    // A key that cannot be recovered is reported as a wrong password; any other
                    // IOException means the data is of no known kind.
                    if (e.getCause() instanceof UnrecoverableKeyException)
                        throw new CryptoException(ERROR_PASSWORD, "The password of the store is wrong.", e);
                    throw new CryptoException(ERROR_DATA, "The data is of no known kind.", e);
                }
            }
        }
        holder.addEntry(entry);
    }

    /** A PKCS#7 ContentInfo: SEQUENCE { OBJECT IDENTIFIER, ... } (a certificate starts with SEQUENCE { SEQUENCE }). */
    private static boolean isContentInfo(byte[] data) {
        if (data.length < 4 || data[0] != 0x30)
            return false;
        // Skips the tag and the length octets: short form takes one byte, long form takes one plus
        // the count in the low seven bits. E.g. 30 82 01 23 06 gives i = 1 + 1 + 2 = 4, and
        // data[4] = 0x06 is an OBJECT IDENTIFIER.
        int i = 1 + ((data[1] & 0x80) == 0 ? 1 : 1 + (data[1] & 0x7F));
        return i < data.length && data[i] == 0x06;
    }

    private static CertStore selectFirst(CertStore store) {
        // An empty store is returned with no selection.
        if (store.certificates.size() > 0) {
            store.selectedCertificate = new CertificateInfo((CertificateData) store.certificates.get(0));
            // keyAliases is read at the same index as certificates; an empty alias leaves the
            // store's key unloaded.
            if (!CryptoUtils.isEmpty((String) store.keyAliases.get(0)))
                loadKey(store.key, (String) store.keyAliases.get(0));
        }
        return store;
    }

    private static DerCertStore derStore(List<CertificateData> certs) {
        DerCertStore store = new DerCertStore();
        store.certificates.addAll(certs);
        if (!certs.isEmpty())
            store.selectedCertificate = new CertificateInfo(certs.get(0));
        return store;
    }

    private static CertificateData parseCertificate(byte[] der) throws Exception {
        return new CertificateData((X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der)));
    }

    private static List<CertificateData> parseBundle(byte[] der) throws Exception {
        List<CertificateData> certs = new ArrayList<>();
        // generateCertPath with the PKCS7 encoding reads the certificates of a PKCS#7 bundle.
        for (java.security.cert.Certificate c : CertificateFactory.getInstance("X.509").generateCertPath(new ByteArrayInputStream(der), "PKCS7").getCertificates())
            certs.add(new CertificateData((X509Certificate) c));
        return certs;
    }

    /** A PKCS#8 private key; the public key is derived where the private key holds it (RSA, DSA). */
    private static KeyInfo parsePrivateKey(byte[] der) throws Exception {
        // Each KeyFactory is tried in turn; one that rejects the PKCS#8 spec passes to the next,
        // and the first that accepts it decides the kind.
        for (String alg : new String[]{"RSA", "EC", "DSA"}) {
            PrivateKey priv;
            try {
                priv = KeyFactory.getInstance(alg).generatePrivate(new PKCS8EncodedKeySpec(der));
            } catch (java.security.spec.InvalidKeySpecException notThisKind) {
                continue;
            }
            PublicKey pub = null;
            if (priv instanceof RSAPrivateCrtKey) {
                RSAPrivateCrtKey k = (RSAPrivateCrtKey) priv;
                // An RSA CRT key carries the public exponent, so the public key is rebuilt from
                // the modulus and that exponent.
                pub = KeyFactory.getInstance(alg).generatePublic(new RSAPublicKeySpec(k.getModulus(), k.getPublicExponent()));
            } else if (priv instanceof DSAPrivateKey) {
                java.security.interfaces.DSAParams p = ((DSAPrivateKey) priv).getParams();
                // The DSA public value is y = g^x mod p; e.g. g = 2, x = 3, p = 11 gives y = 8.
                BigInteger y = p.getG().modPow(((DSAPrivateKey) priv).getX(), p.getP());
                pub = KeyFactory.getInstance(alg).generatePublic(new DSAPublicKeySpec(y, p.getP(), p.getQ(), p.getG()));
            }
            // EC keys arrive here with pub null.
            KeyInfo key = new KeyInfo(null);
            key.setKeys(priv, pub);
            return key;
        }
        // Reached only when none of the three factories accepts the bytes.
        throw new CryptoException(ERROR_DATA, "Unknown private key.");
    }

    /** The body of the first PEM block of the text. */
    public static byte[] decode(String pem) {
        Matcher m = PEM_BLOCK.matcher(pem);
        // No block gives the shared empty array, not null.
        return m.find() ? Base64.getMimeDecoder().decode(m.group(2)) : CryptoConstants.EMPTY_BYTES;
    }

    /**
     * The index of the first certificate (CertificateData or CertificateInfo; null items are
     * skipped) whose subject is the given DN, or whose CN is the given text; -1 when none is.
     */
    public static int findBySubject(Vector certs, String subject) {
        // When the text is not a valid DN, dn stays null, and only the CN comparison can match.
        X500Principal dn = null;
        try {
            dn = new X500Principal(subject);
        } catch (IllegalArgumentException notADn) {
            // the CN alone
        }
        for (int i = 0; i < certs.size(); i++) {
            Object item = certs.get(i);
            // Any item that is neither a CertificateInfo nor a CertificateData throws
            // ClassCastException here.
            CertificateData data = item instanceof CertificateInfo ? ((CertificateInfo) item).data : (CertificateData) item;
            if (data == null)
                continue;
            X500Principal principal = data.certificate.getSubjectX500Principal();
            // The CN comparison ignores case, e.g. "signer" matches the subject CN=Signer,
            // O=Example.
            if (principal.equals(dn) || subject.equalsIgnoreCase(commonName(principal)))
                return i;
        }
        return -1;
    }

    private static String commonName(X500Principal principal) {
        try {
            // Returns the value of the first CN RDN in LdapName's order; null when there is none
            // or the name cannot be parsed.
            for (Rdn rdn : new LdapName(principal.getName()).getRdns())
                if (rdn.getType().equalsIgnoreCase("CN"))
                    return rdn.getValue().toString();
        } catch (javax.naming.InvalidNameException e) {
            // no CN
        }
        return null;
    }

    /** Loads the key of a store's private key entry into key. */
    public static void loadKey(KeyInfo key, KeyStore.PrivateKeyEntry entry) {
        try {
            // The public key comes from the entry's certificate.
            key.setKeys(entry.getPrivateKey(), entry.getCertificate().getPublicKey());
        } catch (Exception e) {
            throw new CryptoException(ERROR_DATA, "Cannot load the key: " + e.getMessage(), e);
        }
    }

    /** Loads the key at the alias of the key's own store. */
    public static void loadKey(KeyInfo key, String alias) {
        // The key must already be bound to a store, because the entry is looked up through
        // key.store.
        loadKey(key, key.store.getKeyData(alias));
    }
}
