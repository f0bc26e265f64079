package PriviMex;

import java.io.InputStream;
import java.util.Vector;

class CmsSignatureVerifier implements UpdatableSink
{
    /**
     * Receives every byte of signed content, whether from the multipart parts, from update or from
     * the detached stream, in the same order the bytes are fed to the digests.
     */
    private ContentOutput contentSink = null;

    /**
     * Built with this object as its sink, so parsing an encapsulated signature feeds content back
     * through update.
     */
    private Pkcs7Parser parser = null;
    /**
     * Bytes from earlier chunks that the parser has not consumed yet; they are prepended to the
     * next chunk.
     */
    private byte[] pending = new byte[0];
    /**
     * Stays empty until finishVerification or verifyDetached succeeds; then it holds the content
     * digest for the algorithm named by the SignerInfo.
     */
    private byte[] hash = new byte[0];
    /**
     * In multipart mode, the raw body of the signature part up to the closing boundary;
     * finishVerification Base64-decodes it if it looks like text and then parses it.
     */
    private byte[] detachedSignature = new byte[0];
    /**
     * The delimiter "--" plus the boundary parameter; an empty array means the input is not
     * multipart and processInput takes the parser path.
     */
    private byte[] boundary = new byte[0];
    private Certificate signerCert = null;

    /**
     * Certificates supplied by the caller, searched first and again after the onSignerInfo
     * callback; entries with store type "*" can load a certificate from a store.
     */
    private Vector certificates = null;
    /**
     * Certificates embedded in the SignedData, rebuilt by verifyContent on each verification.
     */
    private Vector signerCerts = null;

    /**
     * Each digest engine stays null unless the constructor selected it; only non-null engines are
     * updated, and finishDigest reports null for the rest.
     */
    private DigestEngine md5Digest = null;

    private DigestEngine sha1Digest = null;

    private DigestEngine sha256Digest = null;

    private DigestEngine sha384Digest = null;

    private DigestEngine sha512Digest = null;

    private DigestEngine sha224Digest = null;

    /**
     * Multipart bytes not yet consumed by the state machine; it can hold an incomplete boundary or
     * header block across chunks.
     */
    private ByteBuilder boundaryBuffer = new ByteBuilder();

    /**
     * Multipart state, 0 to 5 as described in processInput; it only moves forward.
     */
    private int state = 0;

    /**
     * Certificates that follow the matched signer certificate in the embedded list; they serve as
     * intermediates when checkChain is set.
     */
    private Vector extraSigners = new Vector();

    /**
     * Base64 sniffing happens only on the first chunk after PEM filtering; a PEM wrapper clears
     * this flag itself because it creates the decoder.
     */
    private boolean firstChunk = true;

    private Base64Decoder base64Decoder = null;

    private PemFilter pemFilter = new PemFilter();

    /**
     * Number of valid bytes at the start of contentBuffer; update keeps it below the buffer
     * length.
     */
    private int bufferedLength = 0;

    /**
     * Collects small pieces of encapsulated content so digests and the sink get larger blocks;
     * finishVerification flushes the remainder with the final flag set.
     */
    private byte[] contentBuffer = new byte[65536];

    private String hashAlgorithm = "";

    private String smimeCapabilities = "";

    private String signingTime = "";

    /**
     * When set, bare line feeds in multipart signed content become CRLF before hashing and output.
     */
    private boolean canonicalize = false;

    /**
     * When set, any SignerInfo whose signature algorithm is not RSASSA-PSS fails with code 192.
     */
    private boolean requirePss = false;

    /**
     * With a callback present, verifyContent only reports each signer's identity and certificate
     * and returns an empty result without checking signatures.
     */
    private boolean collectCertsOnly = false;

    /**
     * When set, the matched signer certificate's chain is validated against the extra signer
     * certificates, and a failure raises code 280.
     */
    private boolean checkChain = false;

    private String signatureAlgorithm = "";

    private VerifyEvents callback = null;

    /**
     * Content for an encapsulated signature without embedded content; finishVerification reads it
     * to the end, digests it and forwards it to the sink.
     */
    private InputStream detachedContent = null;

    private LogSink logger = null;


    /**
     * Delegates with forceNoMicalg false, so a micalg parameter, if present, limits hashing to
     * that one algorithm.
     */
    CmsSignatureVerifier(VerifyEvents callback, ContentOutput contentSink, Vector certificates, String contentType) {
        this(callback, contentSink, certificates, contentType, false);
    }

    /**
     * Parses the content type once to pick the mode and digests. forceNoMicalg ignores micalg so
     * that all digests run, for input whose declared micalg may not match the signer's digest
     * algorithm.
     */
    CmsSignatureVerifier(VerifyEvents callback, ContentOutput contentSink, Vector certificates, String contentType, boolean forceNoMicalg) {
        this.callback = callback;
        this.contentSink = contentSink;
        this.certificates = certificates;
        this.parser = new Pkcs7Parser(this);
        try {
            String[] micalg = { "" };
            String[] boundary = { "" };
            // Results come back through one-element arrays; both default to empty when the header
            // lacks the parameter.
            parseContentType(contentType, micalg, boundary);
            if (boundary[0] != null && boundary[0].length() > 0) {
                // The delimiter in the body is "--" followed by the parameter, e.g. boundary "abc"
                // is searched for as "--abc".
                this.boundary = Utils.toBytes("--" + boundary[0]);
                log(this.logger, 1, "VERIFY", "Input message boundary: " + boundary[0]);
            }
            // Clearing micalg here sends control to the final else branch, which creates all the
            // digests.
            if (forceNoMicalg) micalg[0] = "";
            if (Utils.equalsIgnoreCase(micalg[0], "sha1") || Utils.equalsIgnoreCase(micalg[0], "sha-1")) {
                this.sha1Digest = CryptoFactory.createDigest("sha1");
            }
            else if (Utils.equalsIgnoreCase(micalg[0], "md5")) {
                this.md5Digest = CryptoFactory.createDigest("md5");
            }
            else if (Utils.equalsIgnoreCase(micalg[0], "sha-256") || Utils.equalsIgnoreCase(micalg[0], "sha256")) {
                this.sha256Digest = CryptoFactory.createDigest("sha-256");
            }
            else if (Utils.equalsIgnoreCase(micalg[0], "sha-384") || Utils.equalsIgnoreCase(micalg[0], "sha384")) {
                this.sha384Digest = CryptoFactory.createDigest("sha-384");
            }
            else if (Utils.equalsIgnoreCase(micalg[0], "sha-512") || Utils.equalsIgnoreCase(micalg[0], "sha512")) {
                this.sha512Digest = CryptoFactory.createDigest("sha-512");
            }
            else if (Utils.equalsIgnoreCase(micalg[0], "sha-224") || Utils.equalsIgnoreCase(micalg[0], "sha224")) {
                this.sha224Digest = CryptoFactory.createDigest("sha-224");
            }
            else {
                this.sha1Digest = CryptoFactory.createDigest("sha1");
                try { this.md5Digest = CryptoFactory.createDigest("md5"); } catch (Exception ex) { }
                this.sha256Digest = CryptoFactory.createDigest("sha-256");
                this.sha384Digest = CryptoFactory.createDigest("sha-384");
                this.sha512Digest = CryptoFactory.createDigest("sha-512");
                try { this.sha224Digest = CryptoFactory.createDigest("sha-224"); } catch (Exception ex) { }
            }
        }
        catch (CryptoException ex) {
            // Any failure to create a digest engine is reported as code 220.
            throw new CodedException(220, ex.getMessage());
        }
    }


    public byte[] getHash() {
        return this.hash;
    }


    /**
     * Null until a signer verifies; verifyContent's collect-only path also leaves it null.
     */
    public Certificate getSignerCert() {
        return this.signerCert;
    }


    /**
     * Can be called from the onSignerInfo callback: verifySignerInfo searches this field again
     * after the callback when no match was found before it.
     */
    public void setCertificates(Vector certs) {
        this.certificates = certs;
    }


    /**
     * Null until verifyContent has run, then the certificates embedded in the signature in their
     * original order.
     */
    public Vector getSignerCerts() {
        return this.signerCerts;
    }


    public Vector getExtraSigners() {
        return this.extraSigners;
    }


    public String getHashAlgorithm() {
        return this.hashAlgorithm;
    }


    public String getSignatureAlgorithm() {
        return this.signatureAlgorithm;
    }


    public String getSmimeCapabilities() {
        return this.smimeCapabilities;
    }


    public String getSigningTime() {
        return this.signingTime;
    }


    public void setCanonicalize(boolean value) {
        this.canonicalize = value;
    }


    public void setRequirePss(boolean value) {
        this.requirePss = value;
    }


    public void setDetachedContent(InputStream detachedContent) {
        this.detachedContent = detachedContent;
    }


    public void setLogger(LogSink logger) {
        this.logger = logger;
    }


    public void setCollectCertsOnly(boolean collectCertsOnly) {
        this.collectCertsOnly = collectCertsOnly;
    }


    public void setCheckChain(boolean checkChain) {
        this.checkChain = checkChain;
    }


    /**
     * Takes one chunk of input. In multipart mode it always returns 0 and keeps the bytes
     * internally. Otherwise it returns how many bytes of the pending-plus-new data the parser
     * consumed. Exceptions are mapped to VerificationException codes in the catch block below.
     */
    public int processInput(byte[] buffer, int offset, int length) {
        try {
            if (this.boundary.length > 0) {
                // Exclusive end of this chunk. Every case sets offset to it after appending, so a
                // fall-through case appends nothing more from the same chunk and only works on
                // boundaryBuffer.
                int blockEnd = offset + length;
                // Multipart states: 0 first boundary, 1 part headers, 2 signed content,
                // 3 signature part headers, 4 signature body, 5 done
                multipartState:
                switch (this.state) {
                    // Discards any preamble up to and including the first delimiter and the two
                    // line-break bytes after it, e.g. for "--abc" the buffer must reach position
                    // of the delimiter plus 7 bytes.
                    case 0:
                        this.boundaryBuffer.append(buffer, offset, blockEnd);
                        offset = blockEnd;
                        int boundaryPos = this.boundaryBuffer.indexOf(this.boundary);
                        // the line break after the boundary must have arrived too
                        if (boundaryPos >= 0 && this.boundaryBuffer.length() >= boundaryPos + this.boundary.length + 2) {
                            this.boundaryBuffer.remove(0, boundaryPos + this.boundary.length + 2);
                            this.state = 1;
                        } else {
                            break multipartState;
                        }
                    // Headers of the signed part belong to the signed entity, so when present they
                    // are hashed and written just like the body.
                    case 1:
                        this.boundaryBuffer.append(buffer, offset, blockEnd);
                        offset = blockEnd;
                        int crlfPos = this.boundaryBuffer.indexOf(Constants.HEADER_END);
                        if (crlfPos >= 0) {
                            if (ContentSniffer.isHeaderBlock(this.boundaryBuffer.toByteArray(), true)) {
                                int partBoundaryPos = ByteBuilder.find(this.boundaryBuffer.toByteArray(), this.boundary);
                                // Headers are split off only when a delimiter occurrence lies at
                                // or after the header end, so a delimiter inside what looks like a
                                // header block is left to case 2.
                                if (partBoundaryPos >= crlfPos) {
                                    byte[] headers = this.boundaryBuffer.range(0, crlfPos + Constants.HEADER_END.length);
                                    this.boundaryBuffer.remove(0, crlfPos + Constants.HEADER_END.length);
                                    this.updateDigests(headers);
                                    this.contentSink.write(headers, 0, headers.length, false);
                                }
                            }
                            this.state = 2;
                        } else {
                            // Without a complete header block yet, the buffer waits for more data
                            // unless its start already cannot be headers. In that case the part
                            // has no headers, and the bytes stay buffered for case 2 on the next
                            // call.
                            if (!ContentSniffer.isHeaderBlock(this.boundaryBuffer.toByteArray(), false)) {
                                this.state = 2;
                            }
                            break multipartState;
                        }
                    // Streams the signed body while always holding back enough bytes to contain a
                    // delimiter split across chunks.
                    case 2:
                        this.boundaryBuffer.append(buffer, offset, blockEnd);
                        offset = blockEnd;
                        int closingBoundaryPos = this.boundaryBuffer.indexOf(this.boundary);
                        // A delimiter was found but the two bytes after it have not arrived; wait
                        // so the whole delimiter line can be removed at once.
                        if (closingBoundaryPos >= 0 && this.boundaryBuffer.length() < closingBoundaryPos + this.boundary.length + 2) break multipartState;
                        if (closingBoundaryPos < 0) {
                            // Keeps the last boundary length + 2 bytes; e.g. with "--abc" (5
                            // bytes) and 100 buffered bytes, 93 are hashed and written and 7 stay
                            // buffered.
                            if (this.boundaryBuffer.length() > this.boundary.length + 2) {
                                byte[] content = this.boundaryBuffer.range(0, this.boundaryBuffer.length() - (this.boundary.length + 2));
                                // The length is taken before canonicalization because
                                // canonicalizing can add bytes, while only the original bytes may
                                // be removed from the buffer.
                                int contentLength = content.length;
                                if (this.canonicalize) content = canonicalizeCrlf(content);
                                this.updateDigests(content);
                                this.boundaryBuffer.remove(0, contentLength);
                                this.contentSink.write(content, 0, content.length, false);
                            }
                            break multipartState;
                        } else {
                            // The two bytes before the delimiter are its leading line break, which
                            // is not part of the signed content; the content ends at
                            // closingBoundaryPos - 2, and the final flag tells the sink this is
                            // the last block.
                            if (closingBoundaryPos > 1) {
                                byte[] lastContent = this.boundaryBuffer.range(0, closingBoundaryPos - 2);
                                if (this.canonicalize) lastContent = canonicalizeCrlf(lastContent);
                                this.updateDigests(lastContent);
                                this.boundaryBuffer.remove(0, closingBoundaryPos + this.boundary.length + 2);
                                this.contentSink.write(lastContent, 0, lastContent.length, true);
                            }
                            this.state = 3;
                        }
                    // Skips the signature part's headers; only the body after the header end is
                    // kept.
                    case 3:
                        this.boundaryBuffer.append(buffer, offset, blockEnd);
                        offset = blockEnd;
                        int endCrlfPos = this.boundaryBuffer.indexOf(Constants.HEADER_END);
                        if (endCrlfPos >= 0) {
                            this.boundaryBuffer.remove(0, endCrlfPos + Constants.HEADER_END.length);
                            this.state = 4;
                        } else {
                            break multipartState;
                        }
                    // Accumulates the signature body until the next delimiter, which the closing
                    // "--abc--" line also begins with; state 5 then ignores any epilogue through
                    // the default case.
                    case 4:
                        this.boundaryBuffer.append(buffer, offset, blockEnd);
                        offset = blockEnd;
                        int finalBoundaryPos = this.boundaryBuffer.indexOf(this.boundary);
                        if (finalBoundaryPos >= 0) {
                            this.detachedSignature = this.boundaryBuffer.range(0, finalBoundaryPos);
                            this.state = 5;
                        }
                    default:
                        break;
                }
                return 0;
            }
            // The PEM filter may hold back bytes; when it returns true, its output replaces the
            // chunk, and an empty output means nothing to parse yet.
            if (this.pemFilter.filter(buffer, offset, length)) {
                buffer = this.pemFilter.getData();
                offset = this.pemFilter.getOffset();
                length = this.pemFilter.getLength();
                if (length == 0) {
                    return 0;
                }
                if (this.pemFilter.isPem()) {
                    log(this.logger, 1, "INFO", "Input message PEM encoded");
                }
                // PEM content is Base64, so the decoder is created here and first-chunk sniffing
                // is turned off.
                if (this.base64Decoder == null && this.pemFilter.isPem()) {
                    this.firstChunk = false;
                    this.base64Decoder = new Base64Decoder();
                }
            }
            // Only the first chunk decides whether the stream is Base64; later chunks follow that
            // decision.
            if (this.firstChunk) {
                if (ContentSniffer.isBase64(buffer, offset, length)) {
                    log(this.logger, 1, "INFO", "Input message Base64 encoded");
                    this.base64Decoder = new Base64Decoder();
                }
                this.firstChunk = false;
            }
            if (this.base64Decoder != null) {
                buffer = this.base64Decoder.decode(buffer, offset, length);
                offset = 0;
                length = buffer.length;
            }
            // Prepends unparsed bytes from earlier calls; e.g. 10 pending plus 100 new bytes, with
            // 90 consumed by the parser, leaves 20 bytes pending.
            byte[] combined = new byte[this.pending.length + length];
            System.arraycopy(this.pending, 0, combined, 0, this.pending.length);
            System.arraycopy(buffer, offset, combined, this.pending.length, length);
            int consumed = this.parser.parse(combined, 0);
            this.pending = new byte[combined.length - consumed];
            System.arraycopy(combined, consumed, this.pending, 0, combined.length - consumed);
            return consumed;
        }
        catch (Exception ex) {
            // Abort and fatal exceptions pass through unchanged. Codes 447 and 304 keep their
            // codes, and every other failure becomes code 196.
            if (ex instanceof AbortException) throw (AbortException) ex;
            if (ex instanceof FatalException) throw (FatalException) ex;
            if (ex instanceof CodedException && ((CodedException) ex).getCode() == 447) throw new VerificationException(ex, 447, "Missing data.");
            if (ex instanceof CodedException && ((CodedException) ex).getCode() == 304) throw new VerificationException(ex, 304, CodedException.describe(ex));
            throw new VerificationException(ex, 196, "Signature is not a correct PKCS7 signature.");
        }
    }


    /**
     * Must be called once after the last processInput call. The steps run in order: leftover PEM
     * data, buffered encapsulated content, detached signature parsing and the detached content
     * stream all come before the digests are finished. Any CodedException keeps its code; other
     * exceptions become 196.
     */
    public void finishVerification() {
        try {
            // Bytes the PEM filter was still holding are pushed through processInput so the parser
            // sees the complete signature.
            byte[] pemTail = this.pemFilter.flush();
            if (pemTail != null) {
                this.processInput(pemTail, 0, pemTail.length);
            }
            // Content buffered by update is flushed with the final flag, except when a detached
            // stream is set, in which case the stream supplies the content.
            if (this.bufferedLength > 0 && this.detachedContent == null) {
                this.updateDigestsRange(this.contentBuffer, 0, this.bufferedLength);
                this.contentSink.write(this.contentBuffer, 0, this.bufferedLength, true);
            }
            if (this.boundary.length > 0) {
                log(this.logger, 3, "VERIFY", "Detach message signature:  (" + this.detachedSignature.length + ") " + Utils.toHex(this.detachedSignature));
                // The signature part may be Base64 text or raw DER; decodeText decides by sampling
                // its bytes.
                this.detachedSignature = decodeText(this.detachedSignature);
                this.parser.parseAll(this.detachedSignature);
            }
            if (this.detachedContent != null) {
                byte[] buffer = new byte[65536];
                int readBytes;
                // Reads until read returns 0 or -1, digesting and forwarding each block without
                // the final flag.
                while ((readBytes = this.detachedContent.read(buffer)) > 0) {
                    this.updateDigestsRange(buffer, 0, readBytes);
                    this.contentSink.write(buffer, 0, readBytes, false);
                }
            }
            // Each finishDigest call returns null for an engine that was not created, so only the
            // selected algorithms carry values.
            VerifyResult result = verifyContent(this.parser, this.callback,
                    this.finishDigest(this.md5Digest),
                    this.finishDigest(this.sha1Digest),
                    this.finishDigest(this.sha256Digest),
                    this.finishDigest(this.sha384Digest),
                    this.finishDigest(this.sha512Digest),
                    this.finishDigest(this.sha224Digest));
            this.hashAlgorithm = result.hashAlgorithm;
            this.hash = result.hash;
            this.signerCert = result.signerCert;
            this.smimeCapabilities = result.smimeCapabilities;
            this.signatureAlgorithm = result.signatureAlgorithm;
            this.signingTime = result.signingTime;
        }
        catch (Exception ex) {
            if (ex instanceof CodedException) {
                CodedException coded = (CodedException) ex;
                throw new VerificationException(coded, coded.getCode(), coded.getMessage());
            }
            throw new VerificationException(ex, 196, CodedException.describe(ex));
        }
    }


    /**
     * Checks a complete signature over in-memory content. All six hashes are computed up front,
     * and no callback is passed, so no onSignerInfo or warning events are raised, and the
     * collect-only branch is skipped.
     */
    public VerifyResult verifyDetached(byte[] content, byte[] signature) {
        try {
            Pkcs7Parser parser = new Pkcs7Parser(null);
            parser.parseAll(signature);
            return verifyContent(parser, null,
                    HashUtil.hash("md5", content),
                    HashUtil.hash("sha1", content),
                    HashUtil.hash("sha-256", content),
                    HashUtil.hash("sha-384", content),
                    HashUtil.hash("sha-512", content),
                    HashUtil.hash("sha-224", content));
        }
        catch (Exception ex) {
            if (ex instanceof CodedException) {
                CodedException coded = (CodedException) ex;
                throw new VerificationException(coded, coded.getCode(), coded.getMessage());
            }
            throw new VerificationException(ex, 196, CodedException.describe(ex));
        }
    }


    private VerifyResult verifyContent(Pkcs7Parser parser, VerifyEvents callback, byte[] md5HashBytes, byte[] sha1HashBytes, byte[] sha256HashBytes, byte[] sha384HashBytes, byte[] sha512HashBytes, byte[] sha224HashBytes) {
        // Applies checks that hold for all signers, then tries SignerInfos in order and returns
        // the first that verifies. A parser that did not reach the end of the structure yields
        // code 447.
        if (!parser.complete) throw new VerificationException(447, "No more data.");
        if (!(parser.contentInfo.content instanceof SignedData)) {
            throw new VerificationException(196, "Signature is not a correct PKCS7 signature.");
        }
        SignedData signedData = (SignedData) parser.contentInfo.content;
        // Stored in the field because verifySignerInfo and reportSignerCerts read the embedded
        // certificates from it.
        this.signerCerts = this.collectSignerCerts(signedData);
        if (signedData.signerInfos.size() <= 0) {
            throw new VerificationException(196, "Message was signed by multiple signers, or none.");
        }
        // Exactly one entry is required because verifySignerInfo compares each signer's digest
        // algorithm with entry 0.
        if (signedData.digestAlgorithms.size() != 1) {
            throw new VerificationException(196, "Signed message contained multiple message digests, or else none.");
        }
        if (this.collectCertsOnly && callback != null) {
            this.reportSignerCerts(signedData);
            return new VerifyResult();
        }
        // Logging failures are ignored so that diagnostics never change the verification result.
        try {
            logCertificates(this.logger, "VERIFY", signedData);
            logSignerInfos(this.logger, "VERIFY", signedData);
        }
        catch (Exception ex) {}
        if (signedData.signerInfos.size() == 1) {
            return this.verifySignerInfo(parser, 0, callback, md5HashBytes, sha1HashBytes, sha256HashBytes, sha384HashBytes, sha512HashBytes, sha224HashBytes);
        }
        // With several signers the first one that verifies wins; if none verifies, the exception
        // thrown is the one recorded for signer 0.
        VerificationException lastEx = null;
        for (int i = 0; i < signedData.signerInfos.size(); ++i) {
            try {
                return this.verifySignerInfo(parser, i, callback, md5HashBytes, sha1HashBytes, sha256HashBytes, sha384HashBytes, sha512HashBytes, sha224HashBytes);
            }
            catch (VerificationException ex) {
                if (i == 0) lastEx = ex;
                continue;
            }
        }
        throw lastEx;
    }


    /**
     * For each SignerInfo, looks up its certificate among the embedded certificates only and
     * reports issuer, serial, key identifier and the certificate's text encoding, or an empty
     * array when none matched.
     */
    private void reportSignerCerts(SignedData signedData) {
        byte[] certBytes = Constants.EMPTY;
        for (int i = 0; i < signedData.signerInfos.size(); ++i) {
            SignerInfo signerInfo = signedData.signerInfos.get(i);
            String issuer = CertUtil.nameToString(signerInfo.issuerAndSerial.issuer.name);
            String serialNumber = Utils.toHex(signerInfo.issuerAndSerial.serialNumber.content);
            byte[] keyIdentifier = signerInfo.subjectKeyId.content;
            CodedException[] lookupError = new CodedException[] { null };
            // extractStore is false here, so no store lookup is attempted.
            Certificate signerCert = findSignerCert(issuer, serialNumber, keyIdentifier, this.signerCerts, false, this.logger, lookupError);
            if (lookupError[0] != null) throw lookupError[0];
            certBytes = signerCert != null ? signerCert.getEncodedText() : Constants.EMPTY;
            if (this.callback != null) {
                this.callback.onSignerInfo(issuer, serialNumber, Utils.toHex(keyIdentifier), certBytes);
            }
        }
    }


    /**
     * Dumps every embedded certificate at log level 2. Plain certificates and extended
     * certificates are printed differently, and choices with neither are printed as empty
     * begin/end markers.
     */
    public static void logCertificates(LogSink logger, String source, SignedData signedData) {
        if (logger == null || logger.getLevel() < 2 || !logger.isEnabled()) return;
        log(logger, 2, source, "Certificate count: " + signedData.certificates.size());
        for (int i = 0; i < signedData.certificates.size(); ++i) {
            CertificateChoice certItem = signedData.certificates.get(i);
            log(logger, 2, source, "-----BEGIN Certificate " + i + "-----");
            if (certItem.certificate != null) {
                log(logger, 2, source, "CertInfoType Certificate");
                logCertificate(logger, source, certItem.certificate);
            } else if (certItem.extendedCertificate != null) {
                log(logger, 2, source, "CertInfoType ExtendedCertificate");
                ExtendedCertificate extCert = certItem.extendedCertificate;
                log(logger, 2, source, "CMSVersion      : " + extCert.info.version.value);
                logCertificate(logger, source, extCert.info.certificate);
                log(logger, 2, source, "UnauthAttributes: " + Utils.toHex(extCert.info.attributes.content));
                log(logger, 2, source, "SignatureAlg    : " + extCert.signatureAlgorithm.algorithm.value + " (" + CertUtil.signatureAlgorithmName(extCert.signatureAlgorithm.algorithm.value) + ")");
                log(logger, 2, source, "SignatureVal    : (" + extCert.signature.content.length + " bytes) " + Utils.toHex(extCert.signature.content));
            }
            log(logger, 2, source, "-----END Certificate " + i + "-----");
        }
    }


    /**
     * Prints the fields of one certificate's TBS part plus its outer signature algorithm and
     * value; optional unique IDs and extensions are printed only when present.
     */
    private static void logCertificate(LogSink logger, String source, CertificateStructure cert) {
        if (logger == null || logger.getLevel() < 2 || !logger.isEnabled()) return;
        TbsCertificate tbs = cert.tbsCertificate;
        log(logger, 2, source, "Version          : " + tbs.version.value.value);
        log(logger, 2, source, "Issuer           : " + CertUtil.normalizeDn(CertUtil.nameToString(tbs.issuer.name)));
        log(logger, 2, source, "SerialNumber     : " + Utils.toHex(tbs.serialNumber.content));
        log(logger, 2, source, "Subject          : " + CertUtil.nameToString(tbs.subject.name));
        log(logger, 2, source, "ValidityFrom     : " + tbs.validity.notBefore.getTime());
        log(logger, 2, source, "ValidityTo       : " + tbs.validity.notAfter.getTime());
        log(logger, 2, source, "PublicKeyAlg     : " + tbs.subjectPublicKeyInfo.algorithm.algorithm.value + CertUtil.oidName(tbs.subjectPublicKeyInfo.algorithm.algorithm.value));
        if (tbs.issuerUniqueId.isPresent()) log(logger, 2, source, "IssuerUniqueID   : " + Utils.toHex(tbs.issuerUniqueId.content));
        if (tbs.subjectUniqueId.isPresent()) log(logger, 2, source, "SubjectUniqueID  : " + Utils.toHex(tbs.subjectUniqueId.content));
        if (tbs.extensions.isPresent()) log(logger, 2, source, "Extensions       : " + Utils.toHex(tbs.extensions.content));
        log(logger, 2, source, "SignatureAlg     : " + cert.signatureAlgorithm.algorithm.value + " (" + CertUtil.signatureAlgorithmName(cert.signatureAlgorithm.algorithm.value) + ")");
        log(logger, 2, source, "SignatureVal     : (" + cert.signature.content.length + " bytes) " + Utils.toHex(cert.signature.content));
    }


    /**
     * Prints each SignerInfo at log level 2. The signer is shown by subject key identifier when
     * that is non-empty, otherwise by issuer and serial.
     */
    public static void logSignerInfos(LogSink logger, String source, SignedData signedData) {
        if (logger == null || logger.getLevel() < 2 || !logger.isEnabled()) return;
        log(logger, 2, source, "SignerInfo count : " + signedData.signerInfos.size());
        for (int i = 0; i < signedData.signerInfos.size(); ++i) {
            SignerInfo signerInfo = signedData.signerInfos.get(i);
            log(logger, 2, source, "-----BEGIN SignerInfo " + i + "-----");
            log(logger, 2, source, "CMSVersion   : " + signerInfo.version.value);
            if (signerInfo.subjectKeyId.content.length > 0) {
                log(logger, 2, source, "SubjectKeyIdentifier : " + Utils.toHex(signerInfo.subjectKeyId.content));
            } else {
                log(logger, 2, source, "Issuer       : " + CertUtil.nameToString(signerInfo.issuerAndSerial.issuer.name));
                log(logger, 2, source, "SerialNumber : " + Utils.toHex(signerInfo.issuerAndSerial.serialNumber.content));
            }
            log(logger, 2, source, "DigestAlg    : " + signerInfo.digestAlgorithm.algorithm.value + " (" + AlgorithmNames.hashName(signerInfo.digestAlgorithm.algorithm.value) + ")");
            if (signerInfo.authenticatedAttributes.isPresent()) {
                for (int j = 0; j < signerInfo.authenticatedAttributes.size(); ++j) {
                    Attribute attr = signerInfo.authenticatedAttributes.get(j);
                    // Only the first value of each signed attribute is printed.
                    Asn1Object attrValue = attr.values.get(0);
                    // The PKCS#9 messageDigest attribute is unwrapped from its OCTET STRING so the
                    // digest bytes print directly.
                    if (attr.type.value.equals("1.2.840.113549.1.9.4")) {
                        OctetString digestValue = new OctetString();
                        digestValue.decode(attrValue.encode());
                        log(logger, 2, source, "Signed digest: " + Utils.toHex(digestValue.content));
                        continue;
                    }
                    log(logger, 2, source, "SignedAttr " + j + " : (" + attr.type.value + ") " + Utils.toHex(attrValue.encode()));
                }
            }
            log(logger, 2, source, "SignatureAlg : " + signerInfo.signatureAlgorithm.algorithm.value + " (" + CertUtil.signatureAlgorithmName(signerInfo.signatureAlgorithm.algorithm.value) + ") ");
            // PSS parameters are cast without checking; this assumes the parser builds
            // PssParameters for this OID.
            if (signerInfo.signatureAlgorithm.algorithm.value.equals(Constants.OID_RSASSA_PSS)) {
                PssParameters pss = (PssParameters) signerInfo.signatureAlgorithm.parameters;
                log(logger, 2, source, "PSS sigAlgorithm:     " + pss.hashAlgorithm.algorithm.value);
                log(logger, 2, source, "PSS maskGenAlgorithm: " + pss.maskGenAlgorithm.value.algorithm.value);
                log(logger, 2, source, "PSS saltLength:       " + pss.saltLength.value);
            }
            log(logger, 2, source, "SignatureVal : (" + signerInfo.signature.content.length + " bytes) " + Utils.toHex(signerInfo.signature.content));
            if (signerInfo.unauthenticatedAttributes.isPresent()) log(logger, 2, source, "UnsignedAttrs:  (" + signerInfo.unauthenticatedAttributes.content.length + " bytes) " + Utils.toHex(signerInfo.unauthenticatedAttributes.content));
            log(logger, 2, source, "-----END SignerInfo " + i + "-----");
        }
    }


    /**
     * Verifies SignerInfo n. The steps are: check the algorithms, build the issuer name, find the
     * signer certificate, optionally check its chain, choose the precomputed content hash, check
     * signed attributes, and verify the signature with the certificate's public key. Any
     * CodedException is rethrown with its code; other exceptions become 196.
     */
    private VerifyResult verifySignerInfo(Pkcs7Parser parser, int n, VerifyEvents callback, byte[] md5HashBytes, byte[] sha1HashBytes, byte[] sha256HashBytes, byte[] sha384HashBytes, byte[] sha512HashBytes, byte[] sha224HashBytes) {
        try {
            VerifyResult result = new VerifyResult();
            SignedData signedData = (SignedData) parser.contentInfo.content;
            AlgorithmIdentifier digestAlg = signedData.digestAlgorithms.get(0);
            SignerInfo signerInfo = signedData.signerInfos.get(n);
            // A signer must use the same digest algorithm as the single SignedData entry, whose
            // OID also selects the precomputed hash below.
            if (!signerInfo.digestAlgorithm.algorithm.value.equals(digestAlg.algorithm.value)) {
                throw new VerificationException(220, "Mismatch in message digest algorithm information.");
            }
            result.signatureAlgorithm = AlgorithmNames.signatureName(signerInfo.signatureAlgorithm.algorithm.value);
            boolean isPss = signerInfo.signatureAlgorithm.algorithm.value.equals(Constants.OID_RSASSA_PSS);
            // -1 means no salt length; it is only replaced when the signature uses PSS parameters.
            int saltLen = -1;
            if (isPss) {
                PssParameters pss = (PssParameters) signerInfo.signatureAlgorithm.parameters;
                saltLen = pss.saltLength.value;
            } else if (this.requirePss) {
                throw new CodedException(192, "S/MIME message was not signed with RSASSA-PSS.");
            }
            // Allow-list of signature algorithm OIDs; anything else fails with code 220 unless it
            // is the PSS OID.
            if (!signerInfo.signatureAlgorithm.algorithm.value.equals(Constants.OID_RSA)) {
                if (!signerInfo.signatureAlgorithm.algorithm.value.equals("1.2.840.113549.1.1.4")) {
                    if (!signerInfo.signatureAlgorithm.algorithm.value.equals("1.2.840.113549.1.1.5")) {
                        if (!signerInfo.signatureAlgorithm.algorithm.value.equals("1.2.840.113549.1.1.11")) {
                            if (!signerInfo.signatureAlgorithm.algorithm.value.equals("1.2.840.113549.1.1.12")) {
                                if (!signerInfo.signatureAlgorithm.algorithm.value.equals("1.2.840.113549.1.1.13")) {
                                    if (!signerInfo.signatureAlgorithm.algorithm.value.equals("1.2.840.113549.1.1.14")) {
                                        if (!signerInfo.signatureAlgorithm.algorithm.value.equals(Constants.OID_EC_PUBLIC_KEY)) {
                                            if (!signerInfo.signatureAlgorithm.algorithm.value.equals("1.2.840.10045.4.1")) {
                                                if (!signerInfo.signatureAlgorithm.algorithm.value.equals("1.2.840.10045.4.3.1")) {
                                                    if (!signerInfo.signatureAlgorithm.algorithm.value.equals("1.2.840.10045.4.3.2")) {
                                                        if (!signerInfo.signatureAlgorithm.algorithm.value.equals("1.2.840.10045.4.3.3")) {
                                                            if (!signerInfo.signatureAlgorithm.algorithm.value.equals("1.2.840.10045.4.3.4")) {
                                                                if (!isPss) {
                                                                    throw new VerificationException(220, "Message digest was encrypted with unknown algorithm: " + signerInfo.signatureAlgorithm.algorithm.value);
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Upper-case hex of the serial; findSignerCert compares it as bytes, so case does not
            // affect matching.
            String serialNumber = Utils.toHex(signerInfo.issuerAndSerial.serialNumber.content).toUpperCase();
            byte[] sigVal = signerInfo.signature.content;
            Vector nameParts = signerInfo.issuerAndSerial.issuer.name.rdns;
            String issuer = "";
            // Builds an "Type=value, Type=value" issuer string in encoded RDN order. Tag 30 values
            // are read as UTF-16BE, tag 12 values as UTF-8, and others as ASCII. Values containing
            // a comma are quoted, e.g. CN=Test, O="A, B".
            for (int j = 0; j < nameParts.size(); ++j) {
                Vector set = ((RelativeName) nameParts.get(j)).attributes;
                for (int k = 0; k < set.size(); ++k) {
                    NameAttribute tv = (NameAttribute) set.get(k);
                    String type = tv.type.value;
                    String value = "";
                    if (tv.value.tag == 30) {
                        value = Utils.decodeString(tv.value.content, "UTF-16BE");
                    } else if (tv.value.tag == 12) {
                        value = Utils.decodeUtf8(tv.value.content);
                    } else {
                        value = Utils.decodeAscii(tv.value.content);
                    }
                    if (value.indexOf(",") >= 0) value = "\"" + value + "\"";
                    if (CertUtil.attributeName(type) != null) type = CertUtil.attributeName(type);
                    issuer = issuer + (issuer.length() > 0 ? ", " : "") + type + "=" + value;
                }
            }
            byte[] subjectKeyId = signerInfo.subjectKeyId.content;
            CodedException[] lookupError = new CodedException[] { null };
            // Lookup order: caller certificates with store fallback. If none were supplied, the
            // embedded certificates are tried. Then the callback runs, and if still unmatched the
            // caller certificates are searched again.
            log(this.logger, 1, "VERIFY", "Attempting to find a matching certificate in SignerCerts. SignerCerts count: " + (this.certificates == null ? 0 : this.certificates.size()));
            Certificate signerCert = findSignerCert(issuer, serialNumber, subjectKeyId, this.certificates, true, this.logger, lookupError);
            if (signerCert == null && (this.certificates == null || this.certificates.size() == 0)) {
                log(this.logger, 1, "VERIFY", "Attempting to find a matching certificate in signature (" + CertUtil.normalizeDn(issuer) + ")");
                signerCert = findSignerCert(issuer, serialNumber, subjectKeyId, this.signerCerts, false, this.logger, lookupError);
            }
            if (callback != null) {
                // The callback receives the matched certificate as Base64 of its encoding, or an
                // empty array when no match exists yet.
                byte[] certBytes = Utils.base64Encode(signerCert == null ? Constants.EMPTY : signerCert.getEncoded());
                callback.onSignerInfo(issuer, serialNumber, Utils.toHex(subjectKeyId).toUpperCase(), certBytes);
            }
            if (signerCert == null) {
                log(this.logger, 1, "VERIFY", "Could not find certificate in signature, check SignerCerts again");
                // Searching this.certificates again picks up certificates set during the callback,
                // for example through setCertificates.
                signerCert = findSignerCert(issuer, serialNumber, subjectKeyId, this.certificates, true, this.logger, lookupError);
            }
            if (signerCert == null) {
                // A failed store load takes precedence. Otherwise code 198 means no certificates
                // were supplied or embedded, and code 201 covers all other cases where none
                // matched.
                if (lookupError[0] != null) throw lookupError[0];
                if (this.certificates == null || this.certificates.size() <= 0) {
                    if (this.signerCerts == null || this.signerCerts.size() == 0) {
                        throw new VerificationException(198, "A certificate was not provided, and was not included in the signed message. The expected certificate's serial number is: " + serialNumber + ".");
                    }
                    throw new VerificationException(201, "Could not find a certificate matching the signature. The expected certificate's serial number is: " + serialNumber + ".");
                }
                throw new VerificationException(201, "The certificate specified does not match the signature. The expected certificate's serial number is: " + serialNumber + ".");
            }
            log(this.logger, 1, "VERIFY", "Matched Issuer      : " + CertUtil.normalizeDn(issuer));
            log(this.logger, 1, "VERIFY", "Matched SerialNumber: " + Utils.toHex(signerInfo.issuerAndSerial.serialNumber.content));
            // Every embedded certificate after the first one whose serial equals the signer's is
            // added to extraSigners. For example, with [A, S, B, C] and S matching, B and C are
            // added.
            boolean foundMatchingCert = false;
            for (int m = 0; m < this.signerCerts.size(); ++m) {
                Certificate candidate = (Certificate) this.signerCerts.get(m);
                if (foundMatchingCert) {
                    this.extraSigners.add(candidate);
                }
                if (candidate.getSerialNumber().equals(signerCert.getSerialNumber())) {
                    foundMatchingCert = true;
                }
            }
            if (this.checkChain) {
                String[] chainErrorCode = new String[1];
                String[] chainErrorText = new String[1];
                Vector extraCerts = new Vector();
                for (int m = 0; m < this.extraSigners.size(); ++m) {
                    extraCerts.add(Utils.toChainCertificate(((Certificate) this.extraSigners.get(m)).getCertificateData()));
                }
                // A non-zero return means the chain check failed. An error code alone only raises
                // warning 280 through the callback.
                int chainFound = CertUtil.validateChain(signerCert, extraCerts, "", "", 0, null, null, chainErrorCode, chainErrorText);
                if (callback != null && !Utils.isEmpty(chainErrorCode[0])) {
                    callback.onWarning(280, chainErrorCode[0]);
                }
                if (chainFound != 0) {
                    throw new CodedException(280, chainErrorText[0]);
                }
            }
            CertificateStructure certInfo = new CertificateStructure();
            certInfo.decode(signerCert.getEncoded());
            Asn1Object subjectPublicKey = certInfo.tbsCertificate.subjectPublicKeyInfo.publicKey;
            // Maps the digest OID to a short id and picks the matching precomputed hash. The
            // stored name differs from the id, e.g. "sha256" becomes "sha-256". The hash is null
            // when that digest was not computed.
            String prefix = AlgorithmNames.hashId(digestAlg.algorithm.value);
            if (prefix.equals("md5")) {
                result.hashAlgorithm = "md5";
                result.hash = md5HashBytes;
            } else if (prefix.equals("sha1")) {
                result.hashAlgorithm = "sha1";
                result.hash = sha1HashBytes;
            } else if (prefix.equals("sha256")) {
                result.hashAlgorithm = "sha-256";
                result.hash = sha256HashBytes;
            } else if (prefix.equals("sha384")) {
                result.hashAlgorithm = "sha-384";
                result.hash = sha384HashBytes;
            } else if (prefix.equals("sha512")) {
                result.hashAlgorithm = "sha-512";
                result.hash = sha512HashBytes;
            } else if (prefix.equals("sha224")) {
                result.hashAlgorithm = "sha-224";
                result.hash = sha224HashBytes;
            } else {
                throw new VerificationException(196, "Unsupported hash algorithm: " + digestAlg.algorithm.value);
            }
            byte[] digest = Utils.copy(result.hash);
            log(this.logger, 2, "VERIFY", "Computed hash: " + Utils.toHex(digest));
            byte[] messageDigest = null;
            // Without signed attributes, the signature covers the content hash directly. With
            // them, the signature covers the hash of the attribute set, and the messageDigest
            // attribute must equal the content hash.
            if (!signerInfo.authenticatedAttributes.defined) {
                messageDigest = digest;
            } else {
                // Signed attributes are hashed as a SET (tag 0x31)
                byte[] authAttrsEncoded = signerInfo.authenticatedAttributes.encode();
                authAttrsEncoded[0] = 49;
                messageDigest = digestWith(authAttrsEncoded, digestAlg.algorithm.value);
                boolean foundDigest = false;
                for (int m = 0; m < signerInfo.authenticatedAttributes.size(); ++m) {
                    // The messageDigest attribute must hold exactly one OCTET STRING value equal
                    // to the computed content hash, or verification fails with 196.
                    if (signerInfo.authenticatedAttributes.get(m).type.value.equals("1.2.840.113549.1.9.4")) {
                        AttributeValues digestAttrValues = signerInfo.authenticatedAttributes.get(m).values;
                        if (digestAttrValues.size() != 1) {
                            throw new VerificationException(196, "Could not find Message Digest in authenticatedAttributes.");
                        }
                        Asn1Object digestVal = digestAttrValues.get(0);
                        OctetString digestValue = new OctetString();
                        digestValue.decode(digestVal.encode());
                        if (!bytesEqual(digestValue.content, digest)) {
                            throw new VerificationException(196, "Message digest mismatch in signature.");
                        }
                        foundDigest = true;
                        continue;
                    }
                    // The S/MIME capabilities attribute is summarised as a comma-separated list of
                    // algorithm names by parseDigestAlgorithms.
                    if (signerInfo.authenticatedAttributes.get(m).type.value.equals("1.2.840.113549.1.9.15")) {
                        AttributeValues smimeVals = signerInfo.authenticatedAttributes.get(m).values;
                        if (smimeVals.size() >= 1) {
                            result.smimeCapabilities = parseDigestAlgorithms(smimeVals.get(0).content);
                        }
                        continue;
                    }
                    // Signing time attribute: a value whose time cannot be read only produces
                    // warning 192 and a log entry, and the signing time stays empty.
                    if (!signerInfo.authenticatedAttributes.get(m).type.value.equals("1.2.840.113549.1.9.5")) continue;
                    AttributeValues timeVals = signerInfo.authenticatedAttributes.get(m).values;
                    if (timeVals.size() < 1) continue;
                    Asn1Object timeVal = timeVals.get(0);
                    TimeValue signingTimeValue = new TimeValue();
                    signingTimeValue.decode(timeVal.encode());
                    try {
                        result.signingTime = signingTimeValue.getTime();
                    } catch (CodedException ex) {
                        if (callback != null) callback.onWarning(192, ex.getMessage());
                        log(this.logger, 1, "VERIFY", ex.getMessage());
                        continue;
                    }
                }
                // Signed attributes without a messageDigest attribute would leave the content
                // unbound to the signature, so this is rejected.
                if (!foundDigest) {
                    throw new VerificationException(196, "Unable to find message digest in signature.");
                }
            }
            Object key = null;
            // An EC subject key gives an EcPublicKey from the curve parameter and the public
            // point. Any other key is read as an RSA structure of modulus and exponent.
            if (certInfo.tbsCertificate.subjectPublicKeyInfo.algorithm.algorithm.value.equals(Constants.OID_EC_PUBLIC_KEY)) {
                EcPublicKey ecdsaInfo = new EcPublicKey();
                ecdsaInfo.setCurve(((EcParameters) certInfo.tbsCertificate.subjectPublicKeyInfo.algorithm.parameters).curve);
                ecdsaInfo.setPoint(subjectPublicKey.content);
                key = ecdsaInfo;
            } else {
                RsaPublicKey pubKey = new RsaPublicKey();
                pubKey.exponent = ((RsaKeyStructure) subjectPublicKey).exponent.content;
                pubKey.modulus = ((RsaKeyStructure) subjectPublicKey).modulus.content;
                key = pubKey;
            }
            // The signature is tried with the last flag true and, if that fails, once more with it
            // false; either success counts as valid.
            boolean verified = CryptoFactory.verifySignature(key, sigVal, messageDigest, prefix, isPss, prefix, saltLen, true);
            if (!verified) {
                verified = CryptoFactory.verifySignature(key, sigVal, messageDigest, prefix, isPss, prefix, saltLen, false);
            }
            if (!verified) {
                throw new VerificationException(196, "Signature is not valid!");
            }
            result.signerCert = signerCert;
            log(this.logger, 2, "VERIFY", "Matched SignerInfo index: " + n);
            return result;
        }
        catch (Exception ex) {
            if (ex instanceof CodedException) {
                CodedException coded = (CodedException) ex;
                throw new VerificationException(coded, coded.getCode(), coded.getMessage());
            }
            throw new VerificationException(ex, 196, CodedException.describe(ex));
        }
    }


    /**
     * Turns each certificate choice into a Certificate from its DER encoding. Extended
     * certificates contribute their inner certificate. An empty choice only raises warning 196
     * when a callback exists.
     */
    private Vector collectSignerCerts(SignedData signedData) {
        Vector certs = new Vector();
        for (int i = 0; i < signedData.certificates.size(); ++i) {
            CertificateChoice certOrAttr = signedData.certificates.get(i);
            if (certOrAttr.certificate != null) {
                certs.add(new Certificate(certOrAttr.certificate.encode()));
            } else if (certOrAttr.extendedCertificate != null) {
                certs.add(new Certificate(certOrAttr.extendedCertificate.info.certificate.encode()));
            } else if (this.callback != null) {
                this.callback.onWarning(196, "Signed content contained an empty certificate.");
            }
        }
        return certs;
    }


    /**
     * Returns the first certificate in certs that matches by normalized issuer plus serial, or by
     * a non-empty subject key identifier. With extractStore set and no match, it tries the first
     * certificate with store type "*" and loads the certificate from that store. A store failure
     * is reported through lookupError[0] and null.
     */
    private Certificate findSignerCert(String issuer, String serialNumber, byte[] subjectKeyId, Vector certs, boolean extractStore, LogSink logger, CodedException[] lookupError) {
        if (certs == null || certs.size() == 0) {
            return null;
        }
        Certificate signerCert = null;
        String normalizedIssuer = CertUtil.normalizeDn(issuer);
        for (int i = 0; i < certs.size(); ++i) {
            Certificate cert = (Certificate) certs.get(i);
            if (logger != null && logger.getLevel() >= 2 && logger.isEnabled()) {
                TextFormatter msg = new TextFormatter();
                msg.writeFormat("SignerCert issuer: %s, serialNumber: %s\r\n", CertUtil.normalizeDn(cert.getIssuer()), cert.getSerialNumber());
                msg.appendFormat("SignerInfo issuer: %s, serialNumber: %s", CertUtil.normalizeDn(normalizedIssuer), serialNumber);
                log(logger, 2, "VERIFY", msg.getText());
            }
            String certSerial = cert.getSerialNumber();
            // Odd-length hex gets a leading zero so it converts to whole bytes, e.g. "ABC" becomes
            // "0ABC".
            String paddedSerial = certSerial.length() % 2 == 1 ? "0" + certSerial : certSerial;
            boolean matchByIssuer = CertUtil.normalizeDn(cert.getIssuer()).equals(normalizedIssuer) 
                    && CertUtil.sameSerial(Utils.hexToBytes(serialNumber), Utils.hexToBytes(paddedSerial));
            boolean matchByKeyId = subjectKeyId != null && subjectKeyId.length > 0 && bytesEqual(cert.getSubjectKeyId(), subjectKeyId);
            if (cert != null && (matchByIssuer || matchByKeyId)) {
                signerCert = cert;
                break;
            }
        }
        if (extractStore && signerCert == null) {
            // Only the first certificate with store type "*" is tried, because both the success
            // and failure branches return.
            for (int i = 0; i < certs.size(); ++i) {
                Certificate cert = (Certificate) certs.get(i);
                if (cert == null || !cert.getStoreType().equals("*")) continue;
                try {
                    cert.loadFromStore(normalizedIssuer, serialNumber);
                    return cert;
                }
                catch (Exception ex) {
                    lookupError[0] = new VerificationException(201, "The certificate was not found in the specified store. The expected certificate's serial number is: " + serialNumber + ".");
                    return null;
                }
            }
        }
        return signerCert;
    }


    /**
     * Reads the concatenated DER SEQUENCE elements in data and takes the first OID of each as a
     * name. Duplicates are dropped and the names are joined with commas. For example, OIDs A, B, A
     * give "nameA,nameB". Parsing stops at an element without the 0x10 tag bit or one longer than
     * the remaining bytes.
     */
    private static String parseDigestAlgorithms(byte[] data) {
        Vector algorithms = new Vector();
        while (data.length > 0) {
            boolean uniqueItem;
            DerReader derCheck = new DerReader(data);
            derCheck.readHeader();
            if ((derCheck.getTag() & 0x10) != 16) break;
            if (derCheck.getHeaderLength() + derCheck.getLength() > data.length) break;
            byte[] algIdentifierDer = new byte[derCheck.getHeaderLength() + derCheck.getLength()];
            byte[] remaining = new byte[data.length - algIdentifierDer.length];
            System.arraycopy(data, 0, algIdentifierDer, 0, algIdentifierDer.length);
            System.arraycopy(data, algIdentifierDer.length, remaining, 0, remaining.length);
            data = remaining;
            DerReader algReader = new DerReader(algIdentifierDer);
            algReader.enterSequence();
            String algorithmOid = algReader.readOid();
            algorithmOid = CertUtil.oidName(algorithmOid);
            uniqueItem = true;
            for (int i = 0; i < algorithms.size(); ++i) {
                if (!algorithms.get(i).equals(algorithmOid)) continue;
                uniqueItem = false;
                break;
            }
            if (uniqueItem) algorithms.add(algorithmOid);
        }
        String result = "";
        for (int i = 0; i < algorithms.size(); ++i) {
            result = i == 0 ? result + algorithms.get(i) : result + "," + algorithms.get(i);
        }
        return result;
    }


    /**
     * Sink for encapsulated content from the parser. Small pieces are buffered, and when the
     * buffered plus new bytes would reach the buffer size, everything is digested and written
     * together. For example, 60000 buffered plus 10000 new bytes gives 70000 bytes written at
     * once, and the buffer is emptied.
     */
    @Override
    public void update(byte[] buffer, int offset, int length) {
        if (this.bufferedLength + length >= this.contentBuffer.length) {
            byte[] merged = new byte[this.bufferedLength + length];
            System.arraycopy(this.contentBuffer, 0, merged, 0, this.bufferedLength);
            System.arraycopy(buffer, offset, merged, this.bufferedLength, length);
            this.updateDigestsRange(merged, 0, merged.length);
            if (this.logger != null && this.logger.getLevel() >= 3) {
                log(this.logger, 3, "VERIFY", "Encapsulated content : " + Utils.toHex(merged));
            }
            this.contentSink.write(merged, 0, merged.length, false);
            this.bufferedLength = 0;
        } else {
            // Reached only when the total stays below 65536, so the copy always fits.
            System.arraycopy(buffer, offset, this.contentBuffer, this.bufferedLength, length);
            this.bufferedLength += length;
        }
    }


    /**
     * Scans the parsed header fields and reads only Content-Type fields. It takes the first
     * non-empty micalg and the first non-empty boundary, and stops once both are found. Parameters
     * are read only when a ';' appears after the first character.
     */
    private void parseContentType(String contentType, String[] micalg, String[] boundary) throws CodedException {
        boundary[0] = "";
        micalg[0] = "";
        Vector fields = new Vector();
        HeaderParser.parse(fields, contentType);
        for (int i = 0; i < fields.size(); ++i) {
            HeaderField field = (HeaderField) fields.elementAt(i);
            if (!field.isNamed("Content-Type")) continue;
            if (micalg[0].length() > 0 && boundary[0].length() > 0) break;
            String value = field.getValue();
            int semiColon = value.indexOf(';');
            if (semiColon > 0) {
                String paramStr = value.substring(semiColon + 1).trim();
                Vector params = HeaderParams.parse(paramStr);
                if (micalg[0].length() <= 0) {
                    micalg[0] = HeaderParams.get(params, "micalg");
                }
                if (boundary[0].length() <= 0) {
                    boundary[0] = HeaderParams.get(params, "boundary");
                }
            }
            if (micalg[0].length() <= 0 || boundary[0].length() <= 0) continue;
            break;
        }
    }


    /**
     * Byte-by-byte equality; two nulls are equal, while one null or a length difference is
     * unequal.
     */
    public static boolean bytesEqual(byte[] a, byte[] b) {
        if (a == null && b == null) return true;
        if (a == null || b == null) return false;
        if (a.length != b.length) return false;
        for (int i = 0; i < a.length; ++i) {
            if (a[i] == b[i]) continue;
            return false;
        }
        return true;
    }


    /**
     * Hashes input with the algorithm named by the digest OID. Crypto failures become a
     * CodedException.
     */
    private static byte[] digestWith(byte[] input, String hashAlg) throws CodedException {
        try {
            return HashUtil.hash(AlgorithmNames.hashName(hashAlg), input);
        }
        catch (CryptoException ex) {
            throw new CodedException(ex);
        }
    }


    // Binary input is used as it is; input that looks like text is Base64-decoded.
    private static byte[] decodeText(byte[] input) throws CodedException {
        // Only the first 5000 bytes, or all of a shorter input, are checked. Any byte below '+'
        // other than space, CR, LF or tab, or any byte above 'z', marks the input as binary. Java
        // bytes are signed, so every byte of 0x80 or more is negative and counts as binary too.
        int sampleSize = 5000;
        if (input.length < 5000) sampleSize = input.length;
        for (int i = 0; i < sampleSize; ++i) {
            if (input[i] < '+' && input[i] != ' ' && input[i] != '\r' && input[i] != '\n' && input[i] != '\t' || input[i] > 'z') {
                return Utils.copy(input);
            }
        }
        return Utils.base64Decode(input);
    }


    private void updateDigests(byte[] data) {
        this.updateDigestsRange(data, 0, data.length);
    }


    /**
     * Feeds the same range to every digest that was created, keeping them all over identical
     * content. Any failure becomes code 220.
     */
    private void updateDigestsRange(byte[] data, int offset, int length) {
        try {
            if (this.md5Digest != null) {
                this.md5Digest.update(data, offset, length, data, 0);
            }
            if (this.sha1Digest != null) {
                this.sha1Digest.update(data, offset, length, data, 0);
            }
            if (this.sha256Digest != null) {
                this.sha256Digest.update(data, offset, length, data, 0);
            }
            if (this.sha384Digest != null) {
                this.sha384Digest.update(data, offset, length, data, 0);
            }
            if (this.sha512Digest != null) {
                this.sha512Digest.update(data, offset, length, data, 0);
            }
            if (this.sha224Digest != null) {
                this.sha224Digest.update(data, offset, length, data, 0);
            }
        }
        catch (Exception ex) {
            throw new CodedException(220, "Unable to calculate message digest.");
        }
    }


    /**
     * Returns null for a digest that was never created, so callers can pass all six slots without
     * knowing which were selected.
     */
    private byte[] finishDigest(DigestEngine digest) {
        if (digest == null) return null;
        try {
            digest.finish(new byte[0], 0, 0);
        }
        catch (Exception ex) {
            throw new CodedException(220, "Unable to calculate message digest.");
        }
        return CryptoFactory.getDigestValue(digest);
    }


    // Normalizes line endings to the canonical form before hashing.
    private static byte[] canonicalizeCrlf(byte[] content) {
        // Null and empty content are returned as they are.
        if (content == null || content.length <= 0) return content;
        ByteBuilder canonicalized = new ByteBuilder();
        canonicalized.load(content);
        // The first pass also turns existing CRLF into CR CR LF, and the second pass collapses
        // that back. For example, "a\r\nb\nc" becomes "a\r\r\nb\r\nc" and then "a\r\nb\r\nc". A
        // bare CR is left unchanged.
        canonicalized.replaceAll(Constants.LF, Constants.CRLF);
        canonicalized.replaceAll(new byte[]{13, 13, 10}, Constants.CRLF);
        return canonicalized.toByteArray();
    }


    /**
     * Writes only when a logger exists, is enabled and its level is at least the message level.
     */
    private static void log(LogSink logger, int level, String context, String message) {
        if (logger == null || logger.getLevel() < level || !logger.isEnabled()) return;
        logger.write(level, message, context);
    }
}
