package PriviMex;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;

/**
 * The README's example: signs a short text with the certificate of a PKCS#12 file as
 * multipart/signed, verifies it back and prints the signer and the hash algorithm.
 * Arguments: the PKCS#12 file and its password.
 */
public class Example {
    public static void main(String[] args) throws Exception {
        CertificateHolder holder = new CertificateHolder();
        holder.loadWithPassword(Files.readAllBytes(Path.of(args[0])), args[1]);
        Vector signers = new Vector();
        signers.add(holder.getCertificate());

        byte[] text = "Content-Type: text/plain\r\n\r\nHello from PriviMex.\r\n".getBytes(StandardCharsets.US_ASCII);
        String boundary = "----PriviMexExample";
        int sha256 = 4;
        SmimeSigningStream signer = new SmimeSigningStream(new CapturingInputStream(new ByteArrayInputStream(text), sha256),
                boundary, false, true, true, true, sha256, signers, true, false, 0);
        byte[] body = signer.readAllBytes();

        String header = "Content-Type: multipart/signed; protocol=\"application/pkcs7-signature\"; micalg=sha-256; boundary=\"" + boundary + "\"";
        CmsSignatureVerifier verifier = new CmsSignatureVerifier(null, (data, offset, length, last) -> { }, new Vector(), header);
        verifier.processInput(body, 0, body.length);
        verifier.finishVerification();
        System.out.println("Signer: " + verifier.getSignerCert().getSubject());
        System.out.println("Hash algorithm: " + verifier.getHashAlgorithm());
    }
}
