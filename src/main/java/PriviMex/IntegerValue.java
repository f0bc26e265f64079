package PriviMex;

import java.math.BigInteger;

/**
 * An INTEGER: its bytes (content) and, where it fits, its int value.
 */
class IntegerValue extends Asn1Object {
    public int value;

    public IntegerValue() {
        super(0x02);
    }

    @Override
    protected void decodeContent(DerReader reader) {
        value = content.length > 0 ? new BigInteger(content).intValue() : 0;
    }

    @Override
    protected byte[] encodeContent() {
        return content.length > 0 ? content : BigInteger.valueOf(value).toByteArray();
    }
}
