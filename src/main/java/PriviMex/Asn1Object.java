package PriviMex;

import java.io.ByteArrayOutputStream;

/**
 * An ASN.1 value: its tag and its own bytes (content). A value that was decoded encodes as the
 * bytes it was decoded from; a value that is not present encodes as nothing. Subclasses decode
 * and encode their members from and to the content.
 */
class Asn1Object {
    public int tag;
    public byte[] content = Constants.EMPTY;
    public boolean defined = true;
    public byte[] encoded;

    public Asn1Object() {
        this(0x05);
    }

    public Asn1Object(int tag) {
        this.tag = tag;
    }

    public boolean isPresent() {
        return defined;
    }

    public void setPresent(boolean present) {
        defined = present;
    }

    public void decode(byte[] data) {
        read(new DerReader(data));
    }

    /** Reads the next element of the reader into this value. */
    void read(DerReader reader) {
        int start = reader.position();
        byte[] c = reader.readElement();
        tag = reader.getTag();
        encoded = reader.slice(start, reader.position());
        if (tag == 0x24) {
            // a constructed (BER) OCTET STRING: its content is that of its parts
            ByteArrayOutputStream joined = new ByteArrayOutputStream();
            DerReader parts = new DerReader(c);
            while (parts.hasMore())
                joined.writeBytes(parts.readElement());
            c = joined.toByteArray();
        }
        content = c;
        defined = true;
        decodeContent(new DerReader(c));
    }

    /** The members of a SEQUENCE, in order; a plain value has none (null). */
    protected Asn1Object[] members() {
        return null;
    }

    /** Decodes the members from the content, one after another. */
    protected void decodeContent(DerReader reader) {
        if (members() != null)
            for (Asn1Object member : members())
                member.read(reader);
    }

    /** The content of a value built in code: its members' encodings, or its own bytes. */
    protected byte[] encodeContent() {
        return members() != null ? concat(members()) : content;
    }

    public byte[] encode() {
        if (!defined)
            return Constants.EMPTY;
        if (encoded != null)
            return encoded.clone();
        return DerReader.wrap(tag, encodeContent());
    }

    /** The encodings of the values one after another. */
    protected static byte[] concat(Asn1Object... values) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Asn1Object v : values)
            if (v != null)
                out.writeBytes(v.encode());
        return out.toByteArray();
    }
}
