package PriviMex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Vector;
import org.junit.jupiter.api.Test;

/**
 * Fixtures in src/test/resources/cms, made once with openssl (content.txt holds
 * "Content-Type: text/plain\r\n\r\nHello, signed world!\r\n"; ext.cnf "subjectKeyIdentifier=hash"):
 * openssl req -x509 -newkey rsa:1024 -nodes -keyout ca.key -out ca.crt -subj "/O=PriviMex/CN=Test CA" -days 36500
 * openssl req -new -newkey rsa:1024 -nodes -keyout rsa.key -out rsa.csr -subj "/O=PriviMex/CN=RSA Signer"
 * openssl x509 -req -in rsa.csr -CA ca.crt -CAkey ca.key -set_serial 0x0A1B2C -days 36500 -extfile ext.cnf -out rsa.crt
 * openssl req -x509 -newkey ec -pkeyopt ec_paramgen_curve:P-256 -nodes -keyout ec.key -out ec.crt -subj "/CN=EC Signer" -days 36500
 * openssl pkcs12 -export -inkey rsa.key -in rsa.crt -certfile ca.crt -name rsa -passout pass:secret -out rsa.p12
 * openssl pkcs12 -export -inkey ec.key -in ec.crt -name ec -passout pass:secret -out ec.p12
 * openssl cms -sign -binary -crlfeol -in content.txt -signer rsa.crt -inkey rsa.key -certfile ca.crt -md sha256 -out signed.eml
 * openssl cms -sign -binary -nodetach -outform DER -in content.txt -signer ec.crt -inkey ec.key -md sha256 -out opaque.der
 * openssl cms -sign -binary -outform DER -in content.txt -signer rsa.crt -inkey rsa.key -keyopt rsa_padding_mode:pss -md sha256 -out pss.der
 * openssl cms -sign -binary -outform DER -in content.txt -signer rsa.crt -inkey rsa.key -nocerts -md sha256 -out nocerts.der
 * ecrsa.der, an EC signer under an RSA CA:
 * openssl req -x509 -newkey rsa:1024 -nodes -keyout rca.key -out rca.crt -subj "/O=PriviMex/CN=RSA CA" -days 36500
 * openssl req -new -newkey ec -pkeyopt ec_paramgen_curve:P-256 -nodes -keyout ecrsa.key -out ecrsa.csr -subj "/CN=EC Under RSA"
 * openssl x509 -req -in ecrsa.csr -CA rca.crt -CAkey rca.key -set_serial 0x0C0D -days 36500 -out ecrsa.crt
 * openssl cms -sign -binary -nodetach -outform DER -in content.txt -signer ecrsa.crt -inkey ecrsa.key -md sha256 -out ecrsa.der
 */
class CmsSignatureVerifierTest {
    static byte[] resource(String name) throws Exception {
        return CertificateHolderTest.resource("cms/" + name);
    }

    /** Collects the content and the signers that a verifier reports. */
    static class Collector implements ContentOutput, VerifyEvents {
        final ByteArrayOutputStream content = new ByteArrayOutputStream();
        final List<String> signers = new ArrayList<>();
        final List<Integer> warnings = new ArrayList<>();

        public void write(byte[] data, int offset, int length, boolean last) {
            content.write(data, offset, length);
        }

        public void onSignerInfo(String issuer, String serialNumber, String subjectKeyId, byte[] certificate) {
            signers.add(issuer + "|" + serialNumber);
        }

        public void onWarning(int code, String message) {
            warnings.add(code);
        }
    }

    /** Feeds the message in chunks of the given size and finishes. */
    static CmsSignatureVerifier verify(byte[] message, String contentType, int chunk, Collector out, Vector certs) {
        CmsSignatureVerifier v = new CmsSignatureVerifier(out, out, certs, contentType);
        for (int i = 0; i < message.length; i += chunk)
            v.processInput(message, i, Math.min(chunk, message.length - i));
        v.finishVerification();
        return v;
    }

    private static String header(byte[] eml) {
        String text = new String(eml, StandardCharsets.ISO_8859_1);
        return text.substring(0, text.indexOf("\r\n\r\n"));
    }

    @Test
    void multipartSignedVerifiesInAnyChunkSize() throws Exception {
        byte[] eml = resource("signed.eml");
        for (int chunk : new int[]{1, 7, 100, eml.length}) {
            Collector out = new Collector();
            CmsSignatureVerifier v = verify(eml, header(eml), chunk, out, new Vector());
            assertArrayEquals(resource("content.txt"), out.content.toByteArray(), "chunk " + chunk);
            assertEquals("sha-256", v.getHashAlgorithm());
            assertTrue(v.getSigningTime().matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\dZ"), v.getSigningTime());
            assertEquals("CN=RSA Signer,O=PriviMex", v.getSignerCert().getSubject());
            assertEquals(List.of("O=PriviMex, CN=Test CA|0A1B2C"), out.signers);
        }
    }

    @Test
    void opaqueSignedDataVerifiesAsDerBase64AndPem() throws Exception {
        byte[] der = resource("opaque.der");
        String b64 = Base64.getMimeEncoder().encodeToString(der);
        byte[][] forms = {der, b64.getBytes(), ("-----BEGIN PKCS7-----\r\n" + b64 + "\r\n-----END PKCS7-----\r\n").getBytes()};
        for (byte[] form : forms) {
            Collector out = new Collector();
            CmsSignatureVerifier v = verify(form, "Content-Type: application/pkcs7-mime", 50, out, new Vector());
            assertArrayEquals(resource("content.txt"), out.content.toByteArray());
            assertEquals("CN=EC Signer", v.getSignerCert().getSubject());
        }
    }

    @Test
    void anEcSignerUnderAnRsaCaVerifies() throws Exception {
        Collector out = new Collector();
        CmsSignatureVerifier v = verify(resource("ecrsa.der"), "", 100, out, new Vector());
        assertEquals("CN=EC Under RSA", v.getSignerCert().getSubject());
        assertArrayEquals(resource("content.txt"), out.content.toByteArray());
    }

    @Test
    void withNoCertificateListTheEmbeddedOnesServe() throws Exception {
        CmsSignatureVerifier v = verify(resource("opaque.der"), "", 100, new Collector(), null);
        assertEquals("CN=EC Signer", v.getSignerCert().getSubject());
    }

    @Test
    void detachedSignaturesVerifyAndAChangedContentFails() throws Exception {
        CmsSignatureVerifier v = new CmsSignatureVerifier(null, new Collector(), new Vector(), "");
        VerifyResult pss = v.verifyDetached(resource("content.txt"), resource("pss.der"));
        assertEquals("RSASSA-PSS", pss.signatureAlgorithm);
        assertEquals("sha-256", pss.hashAlgorithm);
        VerificationException changed = assertThrows(VerificationException.class,
                () -> v.verifyDetached("Content-Type: text/plain\r\n\r\nHello, forged world!\r\n".getBytes(), resource("pss.der")));
        assertEquals(196, changed.getCode());

        Collector out = new Collector();
        CmsSignatureVerifier streamed = new CmsSignatureVerifier(out, out, new Vector(), "");
        streamed.setDetachedContent(new ByteArrayInputStream(resource("content.txt")));
        byte[] sig = resource("pss.der");
        streamed.processInput(sig, 0, sig.length);
        streamed.finishVerification();
        assertArrayEquals(resource("content.txt"), out.content.toByteArray());
    }

    @Test
    void requirePssRejectsPkcs1ButTakesPssAndEcdsa() throws Exception {
        Collector out = new Collector();
        CmsSignatureVerifier v = new CmsSignatureVerifier(out, out, new Vector(), header(resource("signed.eml")));
        v.setRequirePss(true);
        byte[] eml = resource("signed.eml");
        v.processInput(eml, 0, eml.length);
        assertEquals(192, assertThrows(VerificationException.class, v::finishVerification).getCode());
        v.verifyDetached(resource("content.txt"), resource("pss.der"));
        CmsSignatureVerifier ec = new CmsSignatureVerifier(out, out, new Vector(), "");
        ec.setRequirePss(true);
        byte[] der = resource("opaque.der");
        ec.processInput(der, 0, der.length);
        assertThrows(VerificationException.class, ec::finishVerification);
    }

    @Test
    void withoutTheCertificateItIs198AndWithAnotherOne201() throws Exception {
        CmsSignatureVerifier none = new CmsSignatureVerifier(null, new Collector(), new Vector(), "");
        assertEquals(198, assertThrows(VerificationException.class,
                () -> none.verifyDetached(resource("content.txt"), resource("nocerts.der"))).getCode());
        CertificateHolder ec = new CertificateHolder();
        ec.loadWithPassword(resource("ec.p12"), "secret");
        Vector wrong = new Vector();
        wrong.add(new Certificate(ec.getCertificateBytes()));
        CmsSignatureVerifier other = new CmsSignatureVerifier(null, new Collector(), wrong, "");
        assertEquals(201, assertThrows(VerificationException.class,
                () -> other.verifyDetached(resource("content.txt"), resource("nocerts.der"))).getCode());
        Vector store = new Vector();
        store.add(new Certificate(resource("rsa.p12"), "secret"));
        CmsSignatureVerifier fromStore = new CmsSignatureVerifier(null, new Collector(), store, "");
        assertEquals("CN=RSA Signer,O=PriviMex", fromStore.verifyDetached(resource("content.txt"), resource("nocerts.der")).signerCert.getSubject());
    }

    @Test
    void collectCertsOnlyReportsTheSignerWithoutVerifying() throws Exception {
        Collector out = new Collector();
        CmsSignatureVerifier v = new CmsSignatureVerifier(out, out, new Vector(), "");
        v.setCollectCertsOnly(true);
        byte[] der = resource("pss.der");
        v.processInput(der, 0, der.length);
        v.finishVerification();
        assertEquals(List.of("O=PriviMex, CN=Test CA|0a1b2c"), out.signers);
        assertEquals("", v.getHashAlgorithm());
    }

    @Test
    void checkChainPassesThroughTheCaAndFailsWithoutIt() throws Exception {
        byte[] eml = resource("signed.eml");
        CmsSignatureVerifier v = new CmsSignatureVerifier(new Collector(), new Collector(), new Vector(), header(eml));
        v.setCheckChain(true);
        v.processInput(eml, 0, eml.length);
        v.finishVerification();
        assertEquals(1, v.getExtraSigners().size());

        Collector out = new Collector();
        CmsSignatureVerifier alone = new CmsSignatureVerifier(out, out, new Vector(), "");
        alone.setCheckChain(true);
        byte[] der = resource("pss.der");
        alone.processInput(der, 0, der.length);
        assertEquals(280, assertThrows(VerificationException.class, alone::finishVerification).getCode());
        assertEquals(List.of(280), out.warnings);
    }
}
