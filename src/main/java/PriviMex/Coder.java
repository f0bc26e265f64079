package PriviMex;

import java.io.IOException;
import java.io.InputStream;
import org.tukaani.xz.LZMA2Options;
import org.tukaani.xz.LZMA2InputStream;
import org.tukaani.xz.LZMAInputStream;

/**
 * A decoder of one coder of a folder: Copy, LZMA and LZMA2 (on org.tukaani:xz) here, and 7z's
 * AES-256 in AesCoder.
 */
class Coder {
    protected final CoderInfo info;

    protected Coder(CoderInfo info) {
        this.info = info;
    }

    /** The decoder for the coder's method, or null for a method that is not supported (this reader has no encoders). */
    public static Coder create(CoderInfo info, boolean encoder) {
        if (encoder)
            return null;
        if (info.methodId == CoderInfo.AES)
            return new AesCoder(info);
        boolean known = info.methodId == CoderInfo.COPY || info.methodId == CoderInfo.LZMA || info.methodId == CoderInfo.LZMA2;
        return known ? new Coder(info) : null;
    }

    public boolean needsPassword() {
        return false;
    }

    public void setPassword(String password) {
    }

    /** The stream of unpackSize bytes that the coder makes of its input. */
    public InputStream decode(InputStream in, long unpackSize) throws IOException {
        byte[] p = info.properties;
        if (info.methodId == CoderInfo.LZMA) {
            int dictSize = (p[1] & 0xFF) | (p[2] & 0xFF) << 8 | (p[3] & 0xFF) << 16 | (p[4] & 0xFF) << 24;
            return new LZMAInputStream(in, unpackSize, p[0], dictSize);
        }
        if (info.methodId == CoderInfo.LZMA2) {
            long dictSize = (2L | (p[0] & 1)) << ((p[0] & 0xFF) / 2 + 11);
            // the dictionary never needs to be larger than the data
            return new LZMA2InputStream(in, (int) Math.max(4096, Math.min(Math.min(dictSize, unpackSize), LZMA2Options.DICT_SIZE_MAX)));
        }
        return in;
    }
}
