package PriviMex;

/**
 * A coder of a folder as the header describes it: its method, streams and properties.
 */
class CoderInfo {
    public static final long COPY = 0x00, LZMA2 = 0x21, LZMA = 0x030101, AES = 0x06F10701;
    public final long methodId;
    public int numInStreams = 1;
    public int numOutStreams = 1;
    public byte[] properties = new byte[0];

    private CoderInfo(long methodId) {
        this.methodId = methodId;
    }

    public static CoderInfo fromMethodId(long methodId) {
        return new CoderInfo(methodId);
    }
}
