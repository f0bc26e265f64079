package PriviMex;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder of an archive: a chain of coders that unpacks its packed streams into one stream,
 * which holds the data of its files one after another.
 */
class Folder {
    public final List<CoderInfo> coderInfos = new ArrayList<>();
    public final List<Coder> coders = new ArrayList<>();
    public final List<BindPair> bindPairs = new ArrayList<>();
    public final IntList packedStreams = new IntList();
    public final LongList unpackSizes = new LongList();
    public boolean unpackCrcDefined;
    public int unpackCrc;
    public int numUnpackStreams;
    public PackStreamList packStreams = new PackStreamList();
    public final IntList fileIndices = new IntList();

    public int findBindPairForInStream(int inIndex) {
        for (int i = 0; i < bindPairs.size(); i++)
            if (bindPairs.get(i).inIndex == inIndex)
                return i;
        return -1;
    }

    public int getNumOutStreams() {
        int n = 0;
        for (CoderInfo c : coderInfos)
            n += c.numOutStreams;
        return n;
    }

    /** The output stream that no bind pair takes: the folder's unpacked data. */
    public int getMainOutStream() {
        outer:
        for (int out = 0; out < getNumOutStreams(); out++) {
            for (BindPair bp : bindPairs)
                if (bp.outIndex == out)
                    continue outer;
            return out;
        }
        throw new ArchiveException("Format invalid: no main stream");
    }

    public long getUnpackSize() {
        return unpackSizes.isEmpty() ? 0 : unpackSizes.get(getMainOutStream());
    }

    public boolean isEncrypted() {
        for (CoderInfo c : coderInfos)
            if (c.methodId == CoderInfo.AES)
                return true;
        return false;
    }
}
