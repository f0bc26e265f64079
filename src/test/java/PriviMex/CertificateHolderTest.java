/*
 * Loads certificate and key fixtures from the test classpath into CertificateHolder and checks
 * loading, selection by subject, key export, error codes and clearing. It covers PKCS#12, JKS, PEM
 * and PKCS#7 inputs.
 */
package PriviMex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStream;
import java.math.BigInteger;
import java.security.interfaces.RSAPublicKey;
import org.junit.jupiter.api.Test;

/**
 * Fixtures in src/test/resources/certs, made once with:
 * keytool -genkeypair -alias alice -keyalg RSA -keysize 1024 -dname "CN=Alice,O=PriviMex" -validity 36500
 *   -storetype PKCS12 -keystore two.p12 -storepass secret -keypass secret  (and the same for bob, "CN=Bob,O=PriviMex")
 * keytool -genkeypair -alias carol -keyalg RSA -keysize 1024 -dname "CN=Carol" -validity 36500 -storetype JKS
 *   -keystore carol.jks -storepass secret -keypass secret
 * openssl req -x509 -newkey ec -pkeyopt ec_paramgen_curve:P-256 -nodes -keyout dave.key -out dave.crt -subj "/CN=Dave"
 *   -days 36500; cat dave.crt dave.key > dave.pem
 * openssl genpkey -genparam -algorithm DSA -pkeyopt dsa_paramgen_bits:1024 -out p.pem; openssl genpkey -paramfile p.pem -out dsa.pem
 * keytool -exportcert -rfc -alias alice|bob -keystore two.p12 -storepass secret >> ab.pem;
 *   openssl crl2pkcs7 -nocrl -certfile ab.pem -outform DER -out bundle.p7b
 */
class CertificateHolderTest {
    /**
     * The name is resolved from the classpath root; a missing resource gives a null stream and
     * fails at readAllBytes.
     */
    static byte[] resource(String name) throws Exception {
        try (InputStream in = CertificateHolderTest.class.getResourceAsStream("/" + name)) {
            return in.readAllBytes();
        }
    }

    @Test
    void pkcs12SelectsBySubjectAndExportsTheRsaKey() throws Exception {
        CertificateHolder holder = new CertificateHolder();
        holder.loadWithPassword(resource("certs/two.p12"), "secret");
        assertTrue(holder.hasCertEntry());
        // The store holds two entries, and both are listed.
        assertEquals(2, holder.listCertificates().size());
        // Selection by a part of the subject is enough to pick the Bob entry.
        holder.select("Bob");
        assertEquals("CN=Bob,O=PriviMex", holder.getCertificate().data.getSubject());
        RsaKey bob = holder.exportRsaPrivateKey();
        RSAPublicKey certKey = (RSAPublicKey) holder.getCertificate().data.certificate.getPublicKey();
        assertEquals(certKey.getModulus(), bob.modulus);
        // The modulus must equal p times q, so the exported private key really carries the CRT
        // primes.
        assertEquals(bob.modulus, bob.p.multiply(bob.q));
        // The slash form lists the parts in reverse order yet still selects the entry whose
        // subject is CN=Alice,O=PriviMex.
        holder.setSubjectFromString("/O=PriviMex/CN=Alice");
        assertEquals("CN=Alice,O=PriviMex", holder.getCertificate().data.getSubject());
        assertTrue(holder.hasKeyPair());
        // The public key now comes from the newly selected Alice entry, so its modulus differs
        // from the Bob key exported earlier.
        assertNotEquals(bob.modulus, holder.exportRsaPublicKey().modulus);
        // Refreshing keeps the current selection.
        holder.refreshCertificate();
        assertEquals("CN=Alice,O=PriviMex", holder.getCertificate().data.getSubject());
        // A subject that matches no entry fails with code 271.
        assertEquals(271, assertThrows(CryptoException.class, () -> holder.select("Nobody")).getCode());
        // The holder keeps the whole loaded file, so its length equals the fixture's size.
        assertEquals(resource("certs/two.p12").length, holder.getDataLength());
    }

    @Test
    void aWrongPasswordOrUnknownDataFails() throws Exception {
        CertificateHolder holder = new CertificateHolder();
        // A wrong store password and bytes that are no certificate each fail with their own loader
        // code.
        assertEquals(CertificateLoader.ERROR_PASSWORD,
                assertThrows(CryptoException.class, () -> holder.loadWithPassword(resource("certs/two.p12"), "wrong")).getCode());
        assertEquals(CertificateLoader.ERROR_DATA,
                assertThrows(CryptoException.class, () -> holder.load("no certificate".getBytes())).getCode());
        // After both failed loads nothing is left in the holder.
        assertTrue(holder.isEmpty());
    }

    @Test
    void pemCertificateWithItsKeyIsAFileEntry() throws Exception {
        CertificateHolder holder = new CertificateHolder();
        // The PEM fixture holds an EC certificate followed by its private key.
        holder.load(resource("certs/dave.pem"));
        assertTrue(holder.hasFileEntry());
        assertEquals(KeyInfo.EC, holder.getKey().getKeyType());
        assertTrue(holder.hasKeyPair());
        // For this file entry the raw data and the certificate bytes are the same.
        assertArrayEquals(holder.getData(), holder.getCertificateBytes());
        // Asking for an RSA export of an EC key fails with code 288.
        assertEquals(288, assertThrows(CryptoException.class, holder::exportRsaPublicKey).getCode());
    }

    @Test
    void dsaKeyIsExportedAndFoundAndRemovedById() throws Exception {
        CertificateHolder holder = new CertificateHolder();
        holder.load(resource("certs/dsa.pem"));
        assertTrue(holder.hasKeyEntry());
        DsaKey key = holder.exportDsaPrivateKey();
        // The exported private key must satisfy y = g^x mod p, and the public export must give the
        // same y.
        assertEquals(key.y, key.g.modPow(key.x, key.p));
        assertEquals(key.y, holder.exportDsaPublicKey().y);
        // The RSA export of a DSA key also fails with 288.
        assertEquals(288, assertThrows(CryptoException.class, holder::exportRsaPrivateKey).getCode());
        String id = holder.getKey().getId();
        // The key found by its id is the same object as the selected key, and removing the only
        // key leaves the holder empty.
        assertSame(holder.getKey(), holder.findKey(id));
        holder.removeKey(id);
        assertNull(holder.findKey(id));
        assertTrue(holder.isEmpty());
    }

    @Test
    void bundleAndJksAndSeveralEntriesAreListedAndSelected() throws Exception {
        CertificateHolder holder = new CertificateHolder();
        holder.load(resource("certs/bundle.p7b"));
        // A certs-only PKCS#7 bundle is loaded as a DER entry listing both certificates.
        assertTrue(holder.hasDerEntry());
        assertEquals(2, holder.listCertificates().size());
        // Selection also matches a subject with a space after the comma.
        holder.select("CN=Bob, O=PriviMex");
        assertEquals("CN=Bob,O=PriviMex", holder.getCertificate().data.getSubject());

        holder.loadWithPassword(resource("certs/carol.jks"), "secret");
        holder.select("Carol");
        assertTrue(holder.hasFallbackEntry());
        assertTrue(holder.hasRsaKey());
        // A second load adds to the first, so the list holds 2 bundle certificates plus 1 from the
        // JKS.
        assertEquals(3, holder.listCertificates().size());
        holder.reset();
        assertTrue(holder.isEmpty());
    }

    @Test
    void anEntryWithACertificateAndAKeyTakesOneIndexWhenSelecting() throws Exception {
        CertificateHolder alice = new CertificateHolder();
        alice.loadWithPassword(resource("certs/two.p12"), "secret");
        // An entry that holds both a certificate and its key is placed ahead of the PEM file's
        // entry.
        CertificateEntry both = new CertificateEntry();
        both.certificate = alice.getCertificate();
        both.key = alice.getKey();
        CertificateHolder holder = new CertificateHolder();
        holder.addEntry(both);
        holder.load(resource("certs/dave.pem"));
        // Selecting the later entry must land on its certificate and its EC key, so the combined
        // entry ahead of it counts as one position.
        holder.select("Dave");
        assertEquals("CN=Dave", holder.getCertificate().data.getSubject());
        assertEquals(KeyInfo.EC, holder.getKey().getKeyType());
    }
}
