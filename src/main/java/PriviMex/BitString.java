package PriviMex;

import java.util.Arrays;

/**
 * A BIT STRING; its content is the bits without the unused-bits octet.
 */
class BitString extends Asn1Object {
    public BitString() {
        super(0x03);
    }

    @Override
    void read(DerReader reader) {
        super.read(reader);
        content = content.length > 0 ? Arrays.copyOfRange(content, 1, content.length) : content;
    }

    @Override
    protected byte[] encodeContent() {
        byte[] c = new byte[content.length + 1];
        System.arraycopy(content, 0, c, 1, content.length);
        return c;
    }
}
