package PriviMex;

/**
 * Logs a SignedData that the signer built, as the verifier logs what it reads.
 */
final class SignedDataTracer {
    private SignedDataTracer() {
    }

    public static void logSignedData(SigningLogger logger, String source, SignedData signedData) {
        CmsSignatureVerifier.logCertificates(logger, source, signedData);
    }

    public static void logSignedDataDetails(SigningLogger logger, String source, SignedData signedData) {
        CmsSignatureVerifier.logSignerInfos(logger, source, signedData);
    }
}
