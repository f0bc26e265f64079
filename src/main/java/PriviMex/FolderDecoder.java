package PriviMex;

import java.io.IOException;
import java.io.InputStream;

/**
 * Runs a folder's coder chain (folder.coders) over its packed streams and writes the unpacked
 * data to the target; finish checks the folder's CRC.
 */
class FolderDecoder {
    private String password;
    private Crc32 crc;
    private Folder folder;

    /** The password for a coder that has none. */
    public void setPassword(String password) {
        this.password = password;
    }

    public void initialize() {
        crc = new Crc32();
    }

    public void decode(Folder folder, PackStreamList packStreams, RandomAccessInput input, ExtractTarget target) {
        this.folder = folder;
        try {
            InputStream in = open(folder, folder.getMainOutStream(), packStreams, input);
            long left = folder.getUnpackSize();
            byte[] buffer = new byte[65536];
            while (left > 0) {
                int n = in.read(buffer, 0, (int) Math.min(buffer.length, left));
                if (n <= 0)
                    throw new ArchiveException("Data error: the folder's data ends early");
                crc.update(buffer, 0, n);
                target.write(buffer, 0, n);
                left -= n;
            }
        } catch (IOException e) {
            throw new ArchiveException(new IOException("Data error: " + e.getMessage(), e));
        }
    }

    /** The stream of a coder's output; each coder has one input and one output. */
    private InputStream open(Folder folder, int out, PackStreamList packStreams, RandomAccessInput input) throws IOException {
        Coder coder = folder.coders.get(out);
        if (coder instanceof AesCoder && ((AesCoder) coder).getKey() == null && !Utils.isEmpty(password))
            coder.setPassword(password);
        int bound = folder.findBindPairForInStream(out);
        InputStream in;
        if (bound >= 0) {
            in = open(folder, folder.bindPairs.get(bound).outIndex, packStreams, input);
        } else {
            PackStreamInfo pack = packStreams.get(folder.packedStreams.indexOf(out));
            in = new LimitedInputStream(input, pack.offset, pack.size);
        }
        return coder.decode(in, folder.unpackSizes.get(out));
    }

    /** A folder whose CRC is known must have given data of that CRC. */
    public void finish() {
        if (folder != null && folder.unpackCrcDefined && crc.getValue() != folder.unpackCrc)
            throw new ArchiveException("CRC error");
    }
}
