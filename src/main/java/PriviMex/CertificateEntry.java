package PriviMex;

/**
 * One loaded item of a CertificateHolder; the field of its kind is set.
 */
class CertificateEntry {
    public CertStore certStore;
    public DerCertStore derStore;
    public PemFileEntry fileEntry;
    public FallbackCertStore fallbackStore;
    public CertificateInfo certificate;
    public KeyInfo key;
}
