/*
 * Defaults to SHA-1, MGF1 over SHA-1 and a 20-byte salt, and the second constructor overrides
 * these. decodeContent reads the context-tagged fields in whatever order they arrive, and
 * encodeContent writes them back tagged [0], [1] and [2].
 */
package PriviMex;

/**
 * RSASSA-PSS parameters: [0] hash algorithm, [1] mask generation (MGF1 with its hash), [2] salt
 * length.
 */
class PssParameters extends Asn1Object {
    public AlgorithmIdentifier hashAlgorithm = new AlgorithmIdentifier(Constants.OID_SHA1, null);
    public ExplicitValue<AlgorithmIdentifier> maskGenAlgorithm = new ExplicitValue<>(0xA1,
            new AlgorithmIdentifier(Constants.OID_MGF1, new AlgorithmIdentifier(Constants.OID_SHA1, null)));
    public IntegerValue saltLength = new IntegerValue();

    public PssParameters() {
        super(0x30);
        // The default salt of 20 bytes equals the SHA-1 digest length.
        saltLength.value = 20;
    }

    /** A negative salt length means the length of the hash. */
    public PssParameters(String hashOid, String mgfHashOid, int saltLength) {
        this();
        hashAlgorithm.algorithm.value = hashOid;
        maskGenAlgorithm.value.parameters = new AlgorithmIdentifier(mgfHashOid, null);
        this.saltLength.value = saltLength >= 0 ? saltLength : HashUtil.length(AlgorithmNames.hashName(hashOid));
    }

    @Override
    protected void decodeContent(DerReader reader) {
        while (reader.hasMore()) {
            int t = reader.peekTag();
            // An unknown tag is read into a throwaway object and so skipped; any field that is
            // absent keeps its default.
            ExplicitValue<?> field = t == 0xA0 ? new ExplicitValue<>(t, hashAlgorithm)
                    : t == 0xA1 ? maskGenAlgorithm : t == 0xA2 ? new ExplicitValue<>(t, saltLength)
                    : new ExplicitValue<>(t, new Asn1Object());
            field.read(reader);
        }
    }

    @Override
    protected byte[] encodeContent() {
        // All three fields are always written, even when they equal their defaults.
        return concat(new ExplicitValue<>(0xA0, hashAlgorithm), maskGenAlgorithm, new ExplicitValue<>(0xA2, saltLength));
    }
}
