package PriviMex;

/**
 * Encodes bytes to text: format 0 is base64; format 1 takes bytes that are already encoded text
 * as they are.
 */
class Encoder extends StatefulComponent {
    public static final int BASE64 = 0, ENCODED = 1;
    private int format = BASE64;
    private byte[] input = CryptoConstants.EMPTY_BYTES;
    private String output;

    public Encoder(Object owner, Object lock) {
        super(owner, lock);
    }

    public void setFormat(int format) {
        this.format = format;
    }

    public void setInput(byte[] input) {
        this.input = input;
    }

    public void encode() {
        output = format == ENCODED ? CryptoUtils.asString(input)
                : CryptoUtils.asString(CryptoUtils.encode(input, false));
    }

    /** Ends the encoding; the input is let go. */
    public void close() {
        input = CryptoConstants.EMPTY_BYTES;
    }

    public String getOutput() {
        return output;
    }
}
