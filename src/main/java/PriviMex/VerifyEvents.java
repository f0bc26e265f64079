package PriviMex;

/**
 * Told of each signer that a verifier finds, and of its warnings.
 */
public interface VerifyEvents {
    void onSignerInfo(String issuer, String serialNumber, String subjectKeyId, byte[] certificate);

    void onWarning(int code, String message);
}
