/*
 * Produces, as an InputStream, a multipart signed body: an opening boundary, the source bytes as
 * they are read, then a part carrying an encoded CMS SignedData in binary or base64, and the
 * closing boundary. fillBuffer is a state machine that refills one buffer which the read methods
 * drain; state 0 emits the boundary, 1 copies source data, 3 builds the signature part, 4 ends the
 * stream, and 5 reads the whole source and yields only the encoded signature. The static
 * buildSignedData assembles the SignedData with one SignerInfo per certificate, using
 * createDigestAlgorithm, buildSignerInfo, toCertificateInfo and addCertificateChain, and can also
 * be called without a stream. The setters must be called before the signature is built.
 */
package PriviMex;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class SmimeSigningStream extends InputStream {

    /**
     * Read for the message data; its captured bytes are what gets signed.
     */
    private CapturingInputStream source = null;
    /**
     * Digest selector for createDigestAlgorithm: only 1 through 6 are accepted, and any other
     * value makes signing fail with code 194.
     */
    private int hashAlgorithm = 0;
    private boolean binaryEncoding;
    private boolean signedAttributes;
    private boolean includeCertificates;
    private boolean detached;
    private boolean includeChain = true;
    private boolean usePss = false;
    /**
     * 0 identifies the signer by issuer and serial number, 1 by subject key identifier; see
     * buildSignerInfo.
     */
    private int certIdType = 0;
    /**
     * Written into the encapsulated content type and, with signed attributes, into the
     * content-type attribute.
     */
    private String contentTypeOid = "1.2.840.113549.1.7.1";

    private boolean streamingMode = false;
    /**
     * bufferLength and bufferPos delimit the unread part of buffer; a length of 0 after fillBuffer
     * signals end of stream.
     */
    private int bufferLength = 0;
    private byte[] buffer = null;
    private int bufferPos = 0;
    private String boundary = "";
    /**
     * fillBuffer state: 0 opening boundary, 1 data, 3 signature part, 4 finished, 5 streaming-mode
     * signature only.
     */
    private int state = 0;
    /**
     * Elements are cast to SigningCertificate when signing, and each one yields one SignerInfo.
     */
    private Vector certificates = new Vector();
    private String attributeSpec = "";
    private SigningLogger logger = null;

    SmimeSigningStream(CapturingInputStream source,
                                       String boundary,
                                       boolean binaryEncoding,
                                       boolean signedAttributes,
                                       boolean includeCertificates,
                                       boolean includeChain,
                                       int hashAlgorithm,
                                       Vector certificates,
                                       boolean detached,
                                       boolean usePss,
                                       int certIdType) {
        this.source = source;
        // Stored with the leading dashes: boundary "abc" gives "--abc\r\n" as the first line and
        // "--abc--" as the last.
        this.boundary = "--" + boundary;
        this.binaryEncoding = binaryEncoding;
        this.signedAttributes = signedAttributes;
        this.includeCertificates = includeCertificates;
        this.includeChain = includeChain;
        this.hashAlgorithm = hashAlgorithm;
        this.certificates = certificates;
        this.detached = detached;
        this.usePss = usePss;
        this.certIdType = certIdType;
    }

    /**
     * Sets the streamingMode attribute of the SmimeSigningStream object
     *
     * @param  streamingMode  The new streamingMode value
     */
    public void setStreamingMode(boolean streamingMode) {
        // Overwrites state, so it must be called before the first read; true skips the boundaries
        // and the data copy entirely.
        this.streamingMode = streamingMode;
        if (this.streamingMode) {
            this.state = 5;
        }
        else {
            this.state = 0;
        }
    }

    /**
     * Sets the contentTypeOid attribute of the SmimeSigningStream object
     *
     * @param  contentTypeOid  The new contentTypeOid value
     */
    public void setContentTypeOid(String contentTypeOid) {
        this.contentTypeOid = contentTypeOid;
    }

    /**
     * Sets the attributeSpec attribute of the SmimeSigningStream object
     *
     * @param  attributeSpec  The new attributeSpec value
     */
    public void setAttributeSpec(String attributeSpec) {
        this.attributeSpec = attributeSpec;
    }

    /*
     *  InputStream implementation
     *
     */
    public int read() throws IOException {
        // A drained buffer triggers a refill; a refill that yields nothing means the final state
        // has been passed.
        if (bufferPos >= bufferLength) {
            fillBuffer();
            if (bufferLength == 0) {
                return -1;
            }
        }

        // Masking with 0xff returns 0–255, so a data byte 0xFF is not confused with the -1 end
        // marker.
        return buffer[bufferPos++] & 0xff;
    }

    public int read(byte[] b) throws IOException {
        return read(b, 0, b.length);
    }

    public int read(byte[] b, int off, int len) throws IOException {
        int n = 0;
        // Keeps refilling until len bytes are copied or fillBuffer yields nothing, so one call can
        // span the boundary, data and signature pieces.
        while (n < len) {
            if (bufferPos >= bufferLength) {
                fillBuffer();
            }

            if (bufferLength <= 0) {
                break;
            }

            int l = Math.min(len - n, bufferLength - bufferPos);
            System.arraycopy(buffer, bufferPos, b, off + n, l);
            n += l;
            bufferPos += l;
        }
        // -1 only when nothing was copied for a nonzero request; len 0 returns 0 even at end of
        // stream.
        return (n == 0 && len > 0) ? -1 : n;
    }

    public int available() throws IOException {
        // Counts only bytes already buffered plus what the source reports; boundary and signature
        // bytes not yet built are not included.
        int avail = (bufferLength - bufferPos) + source.available();
        return (avail > 0 ? avail : 0);
    }

    public void close() throws IOException {
        source.close();
    }

    /**
     *  Fill buffer
     *
     */
    private void fillBuffer() throws IOException {
        // Length is reset first, so state 4 and any unknown state leave an empty buffer, which the
        // read methods treat as end of stream.
        bufferPos = 0;
        bufferLength = 0;

        switch (state) {
            case 0: // start boundary

                buffer = TextUtil.toBytes(boundary + "\r\n");
                bufferLength = buffer.length;
                state = 1;

                break;
            case 1: // data

                // A new 64 KiB array per chunk; source.read may return fewer bytes, and
                // bufferLength takes that count.
                buffer = new byte[65536];
                bufferLength = source.read(buffer);

                // At end of source control falls straight into case 3, so the signature part is
                // produced by this same call instead of returning an empty buffer that would read
                // as end of stream.
                if (bufferLength <= 0) {
                    state = 3;

                    // No break here!
                    
                }
                else {
                    break;
                }
            case 3: // signature

                ByteBuilder bout = new ByteBuilder();

                bout.append(MimeConstants.LINE_BREAK);
                bout.append(boundary);
                bout.append(MimeConstants.LINE_BREAK);
                bout.append("Content-Type: application/pkcs7-signature;  \tname=\"smime.p7s\"\r\n");
                bout.append("Content-Disposition: attachment; filename=\"smime.p7s\"\r\n");
                if (binaryEncoding) {
                    bout.append("Content-Transfer-Encoding: binary\r\n\r\n");
                }
                else {
                    bout.append("Content-Transfer-Encoding: base64\r\n\r\n");
                }

                // Captured source bytes are fetched only for a nonzero hashAlgorithm; they are the
                // content handed to buildSignerInfo.
                byte[] content = null;
                if (hashAlgorithm != 0) {
                    content = source.getCapturedData();
                }

                byte[] signature = sign(content);

                // Binary mode appends the encoded SignedData as is; otherwise TextUtil's base64
                // text is appended.
                bout.append(binaryEncoding? signature : TextUtil.encodeBase64(signature, 0, signature.length, true));
                bout.append(MimeConstants.PART_END);
                bout.append(boundary + "--");
                bout.append(MimeConstants.LINE_BREAK);

                buffer = bout.toByteArray();
                bufferLength = buffer.length;
                // State 4 has no case, so the next refill leaves bufferLength 0 and reading ends.
                state = 4;

                SmimeSigningStream.log(logger, 1, "Signing complete", "INFO");

                break;
            case 5:
                // The source is read to its end and the bytes discarded, so that getCapturedData
                // afterwards returns the whole message.
                content = new byte[65536];
                while (source.read(content) > 0) {
                    ;
                }
                signature = sign(source.getCapturedData());
                // No headers or boundaries in this mode: the stream carries only the encoded
                // signature.
                buffer = binaryEncoding? signature : TextUtil.encodeBase64(signature, 0, signature.length, true);
                bufferLength = buffer.length;
                state = 4;
                SmimeSigningStream.log(logger, 1, "Signing complete", "INFO");
                break;
            default:
                break;
        }
    }

    /**
     *  Builds the encoded CMS signed-data structure for the given content
     *  using the settings of this stream.
     *
     */
    public byte[] sign(byte[] content) throws CodedException {
        return buildSignedData(
               content,
               certificates,
               hashAlgorithm,
               signedAttributes,
               includeCertificates,
               includeChain,
               detached,
               usePss,
               certIdType,
               contentTypeOid,
               logger,
               attributeSpec);
    }

    /**
     * Returns the encoding of a ContentInfo wrapping the SignedData. A CodedException from any
     * step passes through unchanged; any other failure, such as a non-numeric capability parameter
     * in attributeSpec, becomes code 220 with the cause described.
     */
    public static byte[] buildSignedData(byte[] content,
                                         Vector certificates,
                                         int hashAlgorithm,
                                         boolean signedAttributes,
                                         boolean includeCertificates,
                                         boolean includeChain,
                                         boolean detached,
                                         boolean usePss,
                                         int certIdType,
                                         String contentTypeOid,
                                         SigningLogger logger,
                                         String attributeSpec) throws CodedException {

        try {
            AlgorithmIdentifier signatureDigestAlgorithm = SmimeSigningStream.createDigestAlgorithm(hashAlgorithm);
            SignedData signedData = new SignedData();
            signedData.version.value = 1; // version

            // One digest algorithm is listed because every SignerInfo uses the same one.
            signedData.digestAlgorithms.add(signatureDigestAlgorithm);
            SmimeSigningStream.log(logger,
                            1,
                            "Using signature hash algorithm: " +
                            signatureDigestAlgorithm.algorithm.value + " (" +
                            OidNames.hashNameOf(signatureDigestAlgorithm.algorithm.value) + ")",
                            "SIGN");

            signedData.encapsulatedContentInfo.contentType.value = contentTypeOid;
            signedData.encapsulatedContentInfo.content.value = new DataContent();
            // Content is marked absent, so the data is not embedded and a verifier must get it
            // separately.
            signedData.encapsulatedContentInfo.content.setPresent(false);

            // Certificates are collected in certChain and replace this field after the loop when
            // includeCertificates is true; an empty certificates vector yields no SignerInfo and
            // an empty set.
            signedData.certificates.setPresent(includeCertificates);
            CertificateSet certChain = new CertificateSet();

            // Make SignerInfos of signedData
            for (int i = 0; i < certificates.size(); i++) {
                SigningCertificate certificate = (SigningCertificate) certificates.get(i);
                SmimeSigningStream.log(logger,
                                1,
                                "Signing with certificate \"" +
                                CertificateHelper.formatName(certificate.getIssuerName()) + "\"",
                                "SIGN");

                // Decoded once and reused for the signer identifier and for the certificate set.
                CertificateStructure certificateInfo = SmimeSigningStream.toCertificateInfo(certificate);
                SignerInfo signerInfo = SmimeSigningStream.buildSignerInfo(
                        content,
                        signatureDigestAlgorithm,
                        signedAttributes,
                        certificateInfo,
                        certificate,
                        detached,
                        usePss,
                        certIdType,
                        contentTypeOid,
                        attributeSpec);
                signedData.signerInfos.add(signerInfo);
                if (includeCertificates) {
                    SmimeSigningStream.addCertificateChain(certChain,
                                                   certificate,
                                                   certificateInfo,
                                                   includeChain);
                }
            }

            if (includeCertificates) {
                signedData.certificates = certChain;
            }

            SignedDataTracer.logSignedData(logger, "SIGN", signedData);

            SignedDataTracer.logSignedDataDetails(logger, "SIGN", signedData);

            ContentInfo signedContent = new ContentInfo();
            signedContent.contentType.value = Constants.OID_SIGNED_DATA;
            signedContent.content.value = signedData;
            return signedContent.encode();

        }
        catch (Exception e) {
            if (e instanceof CodedException) {
                throw(CodedException) e;
            }
            else {
                throw new CodedException(220, "Unable to prepare signature: " + CodedException.describe(e));
            }
        }
    }

    /**
     * Signs either the content bytes directly or, when signedAttributes is set, a digest of the
     * encoded attribute set, then fills the signer identifier, digest algorithm, signature
     * algorithm and signature value.
     */
    public static SignerInfo buildSignerInfo(byte[] content,
                                                      AlgorithmIdentifier signatureDigestAlgorithm,
                                                      boolean signedAttributes,
                                                      CertificateStructure certificateInfo,
                                                      SigningCertificate certificate,
                                                      boolean detached,
                                                      boolean usePss,
                                                      int certIdType,
                                                      String contentTypeOid,
                                                      String attributeSpec) {
        // Sign data
        SignerInfo signerInfo = new SignerInfo();
        // Starts as the raw content and is replaced by the attribute digest when signed attributes
        // are used.
        byte[] signedData = content;
        if (signedAttributes) {
            signerInfo.authenticatedAttributes.setPresent(true);
            Attribute attribute = new Attribute();
            attribute.type.value = "1.2.840.113549.1.9.3"; // cmsContentType oid
            OidValue contentType = new OidValue();
            contentType.value = contentTypeOid; // the encapsulated content type
            attribute.values.add(contentType);
            signerInfo.authenticatedAttributes.add(attribute);

            attribute = new Attribute();
            attribute.type.value = "1.2.840.113549.1.9.5"; // cms signing time oid
            TimeValue signingTime = new TimeValue();
            // Signing time is taken when the SignerInfo is built, not when the source was read.
            signingTime.setCurrentTime();
            attribute.values.add(signingTime);
            signerInfo.authenticatedAttributes.add(attribute);

            attribute = new Attribute();
            attribute.type.value = "1.2.840.113549.1.9.4"; // message digest oid
            OctetString messageDigest = new OctetString();
            // The message-digest value is the content bytes exactly as passed in; no hashing
            // happens here.
            messageDigest.content = signedData;
            attribute.values.add(messageDigest);
            signerInfo.authenticatedAttributes.add(attribute);

            // Include Smime capabilities attribute
            if (!TextUtil.isEmpty(attributeSpec)) {
                // attributeSpec is a comma list of entries, each an OID optionally followed by a
                // dash and a number: "1.2.3-128,1.2.4" gives two capabilities, the first with
                // integer parameter 128 and the second with parameters marked absent.
                String[] caps = TextUtil.split(attributeSpec, ",");
                attribute = new Attribute();
                attribute.type.value = "1.2.840.113549.1.9.15";
                // smime capabilities oid
                CapabilityList capabilities = new CapabilityList();
                for (int i = 0; i < caps.length; i++) {
                    String[] info = TextUtil.split(caps[i], "-");
                    SmimeCapability capability = new SmimeCapability();
                    capability.capabilityId.value = info[0];
                    if (info.length > 1 && !TextUtil.isEmpty(info[1])) {
                        IntegerValue param = new IntegerValue();
                        param.value = Integer.parseInt(info[1]);
                        capability.parameters = param;
                    }
                    else {
                        capability.parameters.setPresent(false);
                    }
                    capabilities.add(capability);
                }

                attribute.values.add(capabilities);
                signerInfo.authenticatedAttributes.add(attribute);
            }

            // The digest of the re-tagged attribute encoding replaces signedData, so the key signs
            // these attributes, which in turn carry the content bytes.
            byte[] rawAttrs = signerInfo.authenticatedAttributes.encode();
            rawAttrs[0] = 0x31;
            // replace the [0] IMPLICIT tag by the SET tag before digesting
            signedData = SmimeSigningStream.computeDigest(rawAttrs, signatureDigestAlgorithm.algorithm.value);
        }

        byte[] signedRawData = null;
        // -1 is passed unchanged both to SignatureEngine.sign and to PssParameters.
        int saltLength = -1;
        Object certKeyParams = null;
        // An RSA key uses the RSA key helper and an EC key the EC helper. Any other type leaves
        // certKeyParams null.
        if (certificate.getKeyType() == KeyInfo.RSA) {
            certKeyParams = CertificateHelper.getRsaKey(certificate);
        }
        else if (certificate.getKeyType() == KeyInfo.EC) {
            certKeyParams = CertificateHelper.getEcKey(certificate);
        }

        // 
        // Sign data with certificate private key
        //
        try {
            // The hash name derived from the digest OID is passed for both hash arguments of
            // SignatureEngine.sign.
            String signingHashAlg = OidNames.hashNameOf(signatureDigestAlgorithm.algorithm.value);

            // The EC and non-EC calls differ only in the seventh argument, true for EC keys.
            if (certificate.getKeyType() == KeyInfo.EC) {
                signedRawData = SignatureEngine.sign(certKeyParams,
                                                       signedData,
                                                       signingHashAlg,
                                                       usePss,
                                                       signingHashAlg,
                                                       saltLength,
                                                       true,
                                                       detached);
            }
            else {
                signedRawData = SignatureEngine.sign(certKeyParams,
                                                       signedData,
                                                       signingHashAlg,
                                                       usePss,
                                                       signingHashAlg,
                                                       saltLength,
                                                       false,
                                                       detached);
            }
        }
        catch (CryptoException e) {
            // Signing failures surface as code 220 with the original exception attached.
            throw new CodedException(e, 220, "Unable to sign data");
        }

        //
        // Issuer and serial number or issuer and subject key identifier
        // 
        if (certIdType == 0) {
            // certIdType 0 sets version 1 with issuer and serial from the decoded certificate; 1
            // sets version 3 with the subject key identifier, or throws 198 if it is absent or
            // empty; other values set neither.
            signerInfo.version.value = 1;
            signerInfo.issuerAndSerial.issuer = certificateInfo.tbsCertificate.issuer;
            signerInfo.issuerAndSerial.issuer.name = certificateInfo.tbsCertificate.issuer.name;
            signerInfo.issuerAndSerial.serialNumber = certificateInfo.tbsCertificate.serialNumber;
            signerInfo.issuerAndSerial.serialNumber.content = certificateInfo.tbsCertificate.serialNumber.content;

        }
        else if (certIdType == 1) {
            byte[] ski = certificate.getSubjectKeyIdentifier();
            if (ski != null && ski.length > 0) {
                signerInfo.version.value = 3;
                signerInfo.subjectKeyId.content = ski;
            }
            else {
                throw new CodedException(198, "Certificate not contain SubjectKeyIdentifier extension");
            }
        }

        // 
        // Signature algorithm
        // 
        signerInfo.digestAlgorithm = signatureDigestAlgorithm;

        // 
        // Signature type (PKCS#1/ECDSA/RSASSA)
        // 
        if (certificate.getKeyType() == KeyInfo.EC) {
            signerInfo.signatureAlgorithm.algorithm.value = Constants.OID_EC_PUBLIC_KEY;
            // id-ecPublicKey OID
        }
        else {
            // For non-EC keys, usePss selects RSASSA-PSS, with the digest OID given for
            // both hash arguments. Otherwise plain rsaEncryption is used.
            if (usePss) {
                signerInfo.signatureAlgorithm.algorithm.value = Constants.OID_RSASSA_PSS;
                PssParameters pssParams = new PssParameters(signatureDigestAlgorithm.algorithm.value, signatureDigestAlgorithm.algorithm.value, 
                                       saltLength);
                signerInfo.signatureAlgorithm.parameters = pssParams;
            }
            else {
                signerInfo.signatureAlgorithm.algorithm.value = Constants.OID_RSA;
            }
        }

        // 
        // Signature
        // 
        signerInfo.signature.content = signedRawData;

        return signerInfo;
    }

    /**
     * Maps the selector to a digest OID; by the names computeDigest gives those OIDs, 1 is SHA-1,
     * 2 MD5, 3 SHA-224, 4 SHA-256, 5 SHA-384 and 6 SHA-512, so the numbers do not follow digest
     * size. Any other value, 0 included, throws code 194.
     */
    public static AlgorithmIdentifier createDigestAlgorithm(int algorithm) {
        AlgorithmIdentifier signatureDigestAlgorithm = new AlgorithmIdentifier();
        if (algorithm == 1) { // Use SHA-1 for signature
            signatureDigestAlgorithm.algorithm.value = Constants.OID_SHA1;
            // SHA-1 OID
        }
        else if (algorithm == 2) { // Use MD5 for signature
            signatureDigestAlgorithm.algorithm.value = "1.2.840.113549.2.5";
            // MD5 OID
        }
        else if (algorithm == 4) {
            signatureDigestAlgorithm.algorithm.value = "2.16.840.1.101.3.4.2.1";
        }
        else if (algorithm == 5) {
            signatureDigestAlgorithm.algorithm.value = "2.16.840.1.101.3.4.2.2";
        }
        else if (algorithm == 6) {
            signatureDigestAlgorithm.algorithm.value = "2.16.840.1.101.3.4.2.3";
        }
        else if (algorithm == 3) {
            signatureDigestAlgorithm.algorithm.value = "2.16.840.1.101.3.4.2.4";
        }
        else {
            throw new CodedException(194, "Unrecognized hash algorithm.");
        }
        return signatureDigestAlgorithm;
    }

    /**
     * Decodes the given certificate into its ASN.1 structure
     *
     * @param  certificate
     */
    public static CertificateStructure toCertificateInfo(SigningCertificate certificate) {
        // The encoded bytes are kept on the structure as well as decoded into it; a failure in
        // either step becomes code 10280 naming issuer and serial number.
        CertificateStructure certificateInfo =
                new CertificateStructure();

        try {
            certificateInfo.encoded = certificate.getEncoded();
            certificateInfo.decode(certificateInfo.encoded);
            return certificateInfo;
        }
        catch (Exception e) {
            throw new CodedException(10280,
                                 "Unable to parse certificate." +
                                 "(Issuer=" + certificate.getIssuerName() + ", " +
                                 "SerialNum=" + certificate.getSerialNumber() + ")");
        }
    }

    /**
     * Adds the certificate and, if requested, its issuer chain to the set
     *
     * @param  certificate
     */
    public static void addCertificateChain(CertificateSet certChain,
                                            SigningCertificate certificate,
                                            CertificateStructure certificateInfo,
                                            boolean includeIssuerChain) {
        // The signer's own certificate is added first, reusing the structure already decoded by
        // the caller.
        CertificateChoice cert = new CertificateChoice();

        // 
        // Certificate without chain
        // 
        cert.certificate = certificateInfo;
        certChain.add(cert);

        // 
        // Certificate with chain
        // 
        SigningCertificate[] chainCerts;
        if (includeIssuerChain) {
            chainCerts = certificate.getChain();
        }
        else {
            chainCerts = null;
        }

        // With includeIssuerChain false or a null chain, only the signer certificate ends up in
        // the set.
        if (chainCerts != null) {
            // Starts at index 1, so getChain's first entry is not added by this loop; each further
            // entry is decoded and may throw code 10280.
            for (int i = 1; i < chainCerts.length; i++) {
                cert = new CertificateChoice();
                cert.certificate = toCertificateInfo(chainCerts[i]);
                certChain.add(cert);
            }
        }
    }

    /**
     * Computes the message digest of the given data
     *
     * @param  data       data to compute digest
     * @param  digestOID  digest OID
     * @exception  CodedException  if the digest algorithm is unknown or fails
     */
    private static byte[] computeDigest(byte[] data, String digestOID) throws CodedException {
        // Translates a digest OID into the name MessageDigests takes; it covers the six OIDs
        // createDigestAlgorithm produces, and any other OID throws code 220.
        String hashAlgorithmStr = "";
        if (digestOID.equals("1.2.840.113549.2.5")) {
            hashAlgorithmStr = "md5"; // MD5
        }
        else if (digestOID.equals(Constants.OID_SHA1)) {
            hashAlgorithmStr = "sha1"; // SHA1
        }
        else if (digestOID.equals("2.16.840.1.101.3.4.2.1")) {
            hashAlgorithmStr = "sha-256"; // SHA-256
        }
        else if (digestOID.equals("2.16.840.1.101.3.4.2.2")) {
            hashAlgorithmStr = "sha-384"; // SHA-384
        }
        else if (digestOID.equals("2.16.840.1.101.3.4.2.3")) {
            hashAlgorithmStr = "sha-512"; // SHA-512
        }
        else if (digestOID.equals("2.16.840.1.101.3.4.2.4")) {
            hashAlgorithmStr = "sha-224"; // SHA-224
        }
        else {
            throw new CodedException(220, "Unable to compute message digest.");
        }

        try {
            return MessageDigests.digest(hashAlgorithmStr, data);
        }
        catch (CryptoException e) {
            // Digest failures are rethrown wrapped in CodedException.
            throw new CodedException(e);
        }
    }

    /**
     * Writes only when a logger exists, its level is at least the message level, and it is
     * enabled.
     */
    private static void log(SigningLogger logger, int level, String msg, String tag) {
        if (logger != null && logger.getLevel() >= level) {
            if (logger.isEnabled()) {
                logger.log(level, msg, tag);
            }
        }
    }
}
