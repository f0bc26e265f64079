package PriviMex;

/**
 * Parses a ContentInfo once it has all arrived; the encapsulated content of a signed-data goes to
 * the sink.
 */
class Pkcs7Parser {
    public boolean complete = false;
    public ParsedContent contentInfo;
    private final UpdatableSink sink;

    /** The type of the parsed ContentInfo and its content, a SignedData for signed-data. */
    static class ParsedContent {
        public String contentType;
        public Asn1Object content;
    }

    public Pkcs7Parser(UpdatableSink sink) {
        this.sink = sink;
    }

    /** Returns the bytes consumed: none until a whole ContentInfo is there, all after it. */
    public int parse(byte[] data, int offset) {
        if (complete)
            return data.length - offset;
        int length = DerReader.elementLength(data, offset);
        if (length < 0)
            return 0;
        DerReader reader = new DerReader(data, offset, offset + length);
        reader.enterSequence();
        ParsedContent parsed = new ParsedContent();
        parsed.contentType = reader.readOid();
        ExplicitValue<Asn1Object> content = new ExplicitValue<>(0xA0,
                parsed.contentType.equals(Constants.OID_SIGNED_DATA) ? new SignedData() : new Asn1Object());
        if (reader.hasMore())
            content.read(reader);
        parsed.content = content.value;
        if (parsed.content instanceof SignedData && sink != null) {
            ExplicitValue<Asn1Object> inner = ((SignedData) parsed.content).encapsulatedContentInfo.content;
            if (inner.isPresent())
                sink.update(inner.value.content, 0, inner.value.content.length);
        }
        contentInfo = parsed;
        complete = true;
        return length;
    }

    public void parseAll(byte[] data) {
        parse(data, 0);
    }
}
