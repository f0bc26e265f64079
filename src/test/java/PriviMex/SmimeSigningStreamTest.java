/*
 * Signs a fixed message into S/MIME output with signing streams built from the PKCS#12 fixtures.
 * The output is fed back through CmsSignatureVerifier or Pkcs7Parser to check the content, the
 * signature and hash algorithms, how the signer is identified, and the signed attributes. In
 * multipart form the result is verified with a multipart/signed header naming BOUNDARY. In
 * streaming mode only the Base64 signature is produced, and it is verified as detached against the
 * original content. Error codes are checked for a signer certificate without a key identifier and
 * for an unknown hash selector.
 */
package PriviMex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.util.Base64;
import java.util.Vector;
import org.junit.jupiter.api.Test;

/**
 * Uses the fixtures of CmsSignatureVerifierTest, and nokid.p12, an EC certificate without a
 * subject key identifier, made once with:
 * openssl req -new -key ec.key -subj "/CN=No Key Id" -out nokid.csr;
 * openssl x509 -req -in nokid.csr -signkey ec.key -days 36500 -out nokid.crt;
 * openssl pkcs12 -export -inkey ec.key -in nokid.crt -name nokid -passout pass:secret -out nokid.p12
 */
class SmimeSigningStreamTest {
    private static final String BOUNDARY = "----test-boundary";
    /**
     * The verifier receives this line as the message header, so its boundary must equal the one
     * passed to each signing stream.
     */
    private static final String HEADER = "Content-Type: multipart/signed; protocol=\"application/pkcs7-signature\"; micalg=sha-256; boundary=\"" + BOUNDARY + "\"";

    private static SmimeSigningStream stream(String p12, boolean pss, int certIdType) throws Exception {
        CertificateHolder holder = new CertificateHolder();
        holder.loadWithPassword(CmsSignatureVerifierTest.resource(p12), "secret");
        Vector signers = new Vector();
        signers.add(holder.getCertificate());
        // The boolean and numeric options stay fixed for every test; only the key store, pss and
        // certIdType vary.
        return new SmimeSigningStream(new CapturingInputStream(new ByteArrayInputStream(CmsSignatureVerifierTest.resource("content.txt")), 4),
                BOUNDARY, false, true, true, true, 4, signers, true, pss, certIdType);
    }

    private static CmsSignatureVerifier verifyMultipart(byte[] body, CmsSignatureVerifierTest.Collector out) {
        return CmsSignatureVerifierTest.verify(body, HEADER, 64, out, new Vector());
    }

    @Test
    void signedMessagesVerifyWithRsaEcAndPss() throws Exception {
        // Each row names a key store, whether PSS is requested, and the signature algorithm the
        // verifier should then report. The RSA store reports rsaEncryption without PSS and
        // RSASSA-PSS with it.
        for (String[] c : new String[][]{{"rsa.p12", "false", "rsaEncryption"}, {"ec.p12", "false", "ecPublicKey"}, {"rsa.p12", "true", "RSASSA-PSS"}}) {
            CmsSignatureVerifierTest.Collector out = new CmsSignatureVerifierTest.Collector();
            CmsSignatureVerifier v = verifyMultipart(stream(c[0], Boolean.parseBoolean(c[1]), 0).readAllBytes(), out);
            assertArrayEquals(CmsSignatureVerifierTest.resource("content.txt"), out.content.toByteArray());
            assertEquals(c[2], v.getSignatureAlgorithm());
            assertEquals("sha-256", v.getHashAlgorithm());
        }
        CmsSignatureVerifier chained = verifyMultipart(stream("rsa.p12", false, 0).readAllBytes(), new CmsSignatureVerifierTest.Collector());
        assertEquals("CN=RSA Signer,O=PriviMex", chained.getSignerCert().getSubject());
        // The RSA key store was exported together with the CA certificate, and the verifier
        // reports one extra signer for this message.
        assertEquals(1, chained.getExtraSigners().size());
    }

    @Test
    void streamingModeEmitsOnlyTheSignatureForVerifyDetached() throws Exception {
        SmimeSigningStream s = stream("rsa.p12", false, 0);
        s.setStreamingMode(true);
        byte[] signature = s.readAllBytes();
        // Streaming output is the bare Base64 signature with no MIME parts, so it is decoded
        // before being passed to verifyDetached.
        assertFalse(new String(signature).contains(BOUNDARY));
        VerifyResult r = new CmsSignatureVerifier(null, new CmsSignatureVerifierTest.Collector(), new Vector(), "")
                .verifyDetached(CmsSignatureVerifierTest.resource("content.txt"), Base64.getMimeDecoder().decode(signature));
        assertEquals("CN=RSA Signer,O=PriviMex", r.signerCert.getSubject());
    }

    @Test
    void certIdTypeOneNamesTheSignerByItsKeyIdentifier() throws Exception {
        SmimeSigningStream s = stream("ec.p12", false, 1);
        s.setStreamingMode(true);
        Pkcs7Parser parser = new Pkcs7Parser(null);
        parser.parseAll(Base64.getMimeDecoder().decode(s.readAllBytes()));
        SignerInfo info = ((SignedData) parser.contentInfo.content).signerInfos.get(0);
        // With certIdType 1 the signer is named by its subject key identifier. The SignerInfo
        // version is 3, the identifier is 20 bytes long, and the issuer-and-serial serial number
        // is left empty.
        assertEquals(3, info.version.value);
        assertEquals(20, info.subjectKeyId.content.length);
        assertEquals(0, info.issuerAndSerial.serialNumber.content.length);

        SmimeSigningStream noKeyId = stream("nokid.p12", false, 1);
        noKeyId.setStreamingMode(true);
        // This certificate has no subject key identifier. The failure, code 198, appears only when
        // the stream is read, not when it is built.
        assertEquals(198, assertThrows(CodedException.class, noKeyId::readAllBytes).getCode());
    }

    @Test
    void unknownHashIs194AndCapabilitiesReachTheVerifier() throws Exception {
        assertEquals(194, assertThrows(CodedException.class, () -> SmimeSigningStream.createDigestAlgorithm(9)).getCode());
        SmimeSigningStream s = stream("rsa.p12", false, 0);
        // The spec is a comma-separated list of algorithm identifiers, where an entry may carry a
        // suffix after a hyphen. The verifier reports the signed capabilities back by name, in the
        // same order.
        s.setAttributeSpec("1.2.840.113549.3.2-128,2.16.840.1.101.3.4.1.2");
        CmsSignatureVerifier v = verifyMultipart(s.readAllBytes(), new CmsSignatureVerifierTest.Collector());
        assertEquals("rc2-cbc,aes128-cbc", v.getSmimeCapabilities());
    }

    @Test
    void theContentTypeAttributeNamesTheSetContentType() throws Exception {
        SmimeSigningStream s = stream("rsa.p12", false, 0);
        // The OID is set before the output is read. It must then show up both as the encapsulated
        // content type and in the first signed attribute.
        s.setContentTypeOid("1.2.840.113549.1.9.16.1.4");
        s.setStreamingMode(true);
        Pkcs7Parser parser = new Pkcs7Parser(null);
        parser.parseAll(Base64.getMimeDecoder().decode(s.readAllBytes()));
        SignedData signed = (SignedData) parser.contentInfo.content;
        OidValue attribute = new OidValue();
        // The first authenticated attribute is taken to be the content-type attribute. Its first
        // value is re-encoded and then decoded as an OidValue to get the dotted form.
        attribute.decode(((Attribute) signed.signerInfos.get(0).authenticatedAttributes.get(0)).values.get(0).encode());
        assertEquals("1.2.840.113549.1.9.16.1.4", signed.encapsulatedContentInfo.contentType.value);
        assertEquals(signed.encapsulatedContentInfo.contentType.value, attribute.value);
    }
}
