/*
 * Opens small 7z fixture archives, reads each archive's database, extracts every folder into
 * memory and checks the entries' names, sizes, directory flags, times and content. The extract
 * helper works as a caller would: it applies passwords to a folder, decodes the folder as one
 * stream, then cuts that stream into files in the order of the folder's file indices. Each slice
 * is checked against its stored CRC32 before it is kept. LZMA2, LZMA and copy-coded archives,
 * encrypted data and an encrypted header are covered, as is the refusal of non-archive and
 * truncated input.
 */
package PriviMex;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;
import org.junit.jupiter.api.Test;

/**
 * Archives in src/test/resources/sevenzip, made once with Debian's 7z (p7zip-full) from a.txt
 * ("alpha alpha alpha alpha\n"), dir/b.txt ("bravo in a folder\n") and an empty empty.txt, all
 * touched to 2024-03-07 10:15:00 UTC:
 * 7z a -m0=LZMA2 multi.7z a.txt dir empty.txt;  7z a -m0=LZMA lzma.7z a.txt
 * 7z a -m0=Copy -mhc=off copy.7z a.txt dir/b.txt;  7z a -psecret -mhe=off aes.7z a.txt
 * 7z a -psecret -mhe=on header.7z a.txt
 */
class SevenZipReaderTest {
    /**
     * A is 24 bytes: four five-letter words, three spaces and a newline. This matches the size
     * asserted for a.txt.
     */
    private static final String A = "alpha alpha alpha alpha\n", B = "bravo in a folder\n";

    private static RandomAccessInput input(String name) throws Exception {
        return new RandomAccessInput(CertificateHolderTest.resource("sevenzip/" + name));
    }

    /** Reads the archive and extracts every file, as a caller does: by folder, split by sizes. */
    private static Map<String, String> extract(SevenZipReader reader, RandomAccessInput in, PasswordProvider pwds) {
        reader.readDatabase();
        Map<String, String> out = new HashMap<>();
        for (int i = 0; i < reader.folders.size(); i++) {
            Folder folder = reader.folders.get(i);
            SevenZipReader.applyPasswords(folder, i, pwds, false, null);
            MemoryExtractTarget target = new MemoryExtractTarget("");
            SevenZipReader.extractFolder(folder, folder.packStreams, null, in, target);
            byte[] data = target.toByteArray();
            // A folder's files lie back to back in its decoded output, so pos advances by each
            // file's size. For example, a 24-byte first file puts the next file at offset 24.
            int pos = 0;
            for (int index : folder.fileIndices) {
                ArchiveEntry e = reader.files.get(index);
                CRC32 crc = new CRC32();
                crc.update(data, pos, (int) e.size);
                // The CRC32 value is narrowed to int for the comparison; the low 32 bits hold the
                // whole checksum.
                assertEquals(e.crc, (int) crc.getValue(), e.name);
                out.put(e.name, new String(data, pos, (int) e.size, StandardCharsets.UTF_8));
                pos += (int) e.size;
            }
        }
        return out;
    }

    @Test
    void lzma2ArchiveWithCompressedHeaderListsAndExtractsAll() throws Exception {
        RandomAccessInput in = input("multi.7z");
        SevenZipReader reader = new SevenZipReader(in, "multi.7z");
        Map<String, String> data = extract(reader, in, null);
        assertTrue(reader.isHeaderCompressed);
        assertEquals(Map.of("a.txt", A, "dir/b.txt", B), data);
        Map<String, ArchiveEntry> byName = new HashMap<>();
        for (ArchiveEntry e : reader.files)
            byName.put(e.name, e);
        // The database lists four entries, but extraction yields only two: the directory and the
        // zero-size empty.txt belong to no folder's file list.
        assertEquals(4, byName.size());
        assertTrue(byName.get("dir").isDirectory);
        assertFalse(byName.get("empty.txt").isDirectory);
        assertEquals(0, byName.get("empty.txt").size);
        assertEquals(24, byName.get("a.txt").size);
        assertEquals(Date.from(java.time.Instant.parse("2024-03-07T10:15:00Z")), byName.get("a.txt").lastWriteTime);
    }

    @Test
    void lzmaAndCopyArchivesExtract() throws Exception {
        RandomAccessInput lzma = input("lzma.7z");
        assertEquals(Map.of("a.txt", A), extract(new SevenZipReader(lzma, "lzma.7z"), lzma, null));
        RandomAccessInput copy = input("copy.7z");
        SevenZipReader reader = new SevenZipReader(copy, "copy.7z");
        assertEquals(Map.of("a.txt", A, "dir/b.txt", B), extract(reader, copy, null));
        assertFalse(reader.isHeaderCompressed);
    }

    @Test
    void encryptedArchiveNeedsTheRightPassword() throws Exception {
        RandomAccessInput in = input("aes.7z");
        SevenZipReader reader = new SevenZipReader(in, "aes.7z");
        assertEquals(Map.of("a.txt", A), extract(reader, in, new PasswordProvider("secret")));
        assertTrue(reader.files.get(0).encrypted);
        // Without a password the error code is 105; a wrong password also throws ArchiveException,
        // but its code is not checked. The fresh readers are paired with the first input, which
        // holds the same fixture bytes.
        assertEquals(105, assertThrows(ArchiveException.class,
                () -> extract(new SevenZipReader(input("aes.7z"), "aes.7z"), in, new PasswordProvider(null))).getCode());
        assertThrows(ArchiveException.class, () -> extract(new SevenZipReader(input("aes.7z"), "aes.7z"), in, new PasswordProvider("wrong")));
    }

    @Test
    void anEncryptedHeaderOpensWithThePassword() throws Exception {
        RandomAccessInput in = input("header.7z");
        SevenZipReader reader = new SevenZipReader(in, "header.7z");
        // Because the header itself is encrypted, the reader needs the password before
        // readDatabase. A reader without it already fails there with code 105, while the data
        // still takes its password from the provider.
        reader.setPassword("secret");
        assertEquals(Map.of("a.txt", A), extract(reader, in, new PasswordProvider("secret")));
        assertEquals(105, assertThrows(ArchiveException.class, new SevenZipReader(input("header.7z"), "header.7z")::readDatabase).getCode());
    }

    @Test
    void otherOrTruncatedDataIsRefused() throws Exception {
        SevenZipReader text = new SevenZipReader(new RandomAccessInput(A.repeat(3).getBytes()), "a.txt");
        // Plain text is refused with "Invalid signature". A copy cut 20 bytes short is refused
        // too, with no particular message checked.
        assertEquals("Invalid signature", assertThrows(ArchiveException.class, text::readDatabase).getMessage());
        byte[] whole = CertificateHolderTest.resource("sevenzip/multi.7z");
        SevenZipReader cut = new SevenZipReader(new RandomAccessInput(Arrays.copyOf(whole, whole.length - 20)), "cut.7z");
        assertThrows(ArchiveException.class, cut::readDatabase);
    }
}
