package PriviMex;

/**
 * A certificate's public key: its algorithm and the key, an RsaKeyStructure for RSA, else the
 * BIT STRING of the key (for EC, the point).
 */
class SubjectPublicKeyInfo extends Asn1Object {
    public AlgorithmIdentifier algorithm = new AlgorithmIdentifier();
    public Asn1Object publicKey = new BitString();

    public SubjectPublicKeyInfo() {
        super(0x30);
    }

    @Override
    protected void decodeContent(DerReader reader) {
        algorithm.read(reader);
        BitString bits = new BitString();
        bits.read(reader);
        publicKey = bits;
        if (algorithm.algorithm.value.equals(Constants.OID_RSA)) {
            publicKey = new RsaKeyStructure();
            publicKey.decode(bits.content);
        }
    }

    @Override
    protected byte[] encodeContent() {
        if (publicKey instanceof RsaKeyStructure) {
            BitString bits = new BitString();
            bits.content = publicKey.encode();
            return concat(algorithm, bits);
        }
        return concat(algorithm, publicKey);
    }
}
