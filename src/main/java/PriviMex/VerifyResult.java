/*
 * Gathers what a verification found. Every text and byte field starts empty rather than null; only
 * signerCert starts null.
 */
package PriviMex;

/**
 * What a verification found.
 */
class VerifyResult {
    public String hashAlgorithm = "";
    public byte[] hash = Constants.EMPTY;
    public Certificate signerCert = null;
    public String smimeCapabilities = "";
    public String signatureAlgorithm = "";
    public String signingTime = "";
}
