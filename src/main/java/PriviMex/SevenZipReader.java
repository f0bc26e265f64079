/*
 * Parses an archive's fixed start header and its header database from a random-access input,
 * filling the public folder, entry and pack-stream lists. readDatabase drives the whole parse:
 * readStartHeader checks the 32-byte start header and loads the next header into an in-memory
 * buffer. The recursive-descent readers then pull every byte through readByte, which drains that
 * buffer before falling back to the stream. A packed header is first unpacked by
 * readEncodedHeader, which uses applyPasswords and extractFolder to decode it into a new buffer.
 * Parsing is stateful through the shared buffer, so each reader relies on the previous one having
 * stopped at the property id it expects.
 */
package PriviMex;

import java.io.IOException;

class SevenZipReader
{
    /**
     * Version bytes copied from the start header by readStartHeader.
     */
    private byte versionMinor, versionMajor;
    /**
     * Expected first six bytes of the start header, compared one by one in readStartHeader.
     */
    private byte[] signature = new byte[]{'7', 'z', (byte) 0xBC, (byte) 0xAF,
            0x27, 0x1C};
    private RandomAccessInput inStream;
    /**
     * Header bytes still to be parsed. While this is non-null and not empty, readByte serves bytes
     * from pendingPos and stops at pendingLimit, then drops the buffer and reads the stream
     * directly.
     */
    private byte[] pendingBytes = null;
    private int pendingPos = 0, pendingLimit = 0;
    private String name = null;
    private String password = null;
    /**
     * Filled by readDatabase; each folder gets its pack streams, unpacked stream count and the
     * indexes of the entries it holds.
     */
    public FolderList folders = new FolderList();
    /**
     * Entries in header order; each entry's index field equals its list position.
     */
    public EntryList files = new EntryList();
    /**
     * Pack streams with absolute offsets, laid end to end starting right after the 32-byte start
     * header.
     */
    public PackStreamList
            packStreams = new PackStreamList();
    /**
     * Set during readDatabase and readEncodedHeader: whether the header was stored encoded, and
     * whether the folder of that encoded header is encrypted.
     */
    public boolean isHeaderCompressed = false, hasEncodedData = false;

    /**
     * Only stores the input and name; nothing is read until readDatabase.
     */
    public SevenZipReader(RandomAccessInput input, String name)
    {
        this.name = name;
        inStream = input;
    }

    public String getName()
    {
        return name;
    }

    /** Sets the password of an encrypted header. */
    public void setPassword(String password)
    {
        this.password = password;
    }

    public LimitedInputStream openPackStream(PackStreamInfo
                                                     info)
    {
        return new LimitedInputStream(inStream, info.offset, info.size);
    }

    /**
     * Wraps the IOException in ArchiveException so callers handle no checked exception; unlike
     * closeInputIfOpen, there is no null check.
     */
    public void closeInput()
    {
        try
        {
            inStream.close();
        } catch (IOException ex)
        {
            throw new ArchiveException(ex);
        }
    }

    /**
     * Replaces the input used by later reads and by openPackStream; the previous input is not
     * closed here.
     */
    public void setStream(RandomAccessInput input)
    {
        inStream = input;
    }

    /**
     * A null input is skipped. The field keeps its value after closing.
     */
    public void closeInputIfOpen()
    {
        if (inStream != null)
        {
            try
            {
                inStream.close();
            } catch (IOException ex)
            {
                throw new ArchiveException(ex);
            }
        }
    }

    /**
     * Runs a new FolderDecoder through setPassword, initialize, decode and finish, in that order,
     * writing the folder's unpacked data to target.
     */
    public static void extractFolder(Folder
                                     folder, PackStreamList
                                     packStreams, String password, RandomAccessInput input,
                                     ExtractTarget target)
    {
        FolderDecoder extractor = new FolderDecoder();
        extractor.setPassword(password);
        extractor.initialize();
        extractor.decode(folder, packStreams, input, target);
        extractor.finish();
    }

    /**
     * Rebuilds folder.coders from folder.coderInfos, one coder per info in the same order, and
     * gives a password to each coder that needs one. With givenPasswordOnly false and a provider
     * present, the provider's password for folderIndex replaces the given one, and AES keys are
     * read from or stored in the provider's cache keyed by password. Otherwise only the given
     * password is used and the key is derived each time. Throws ArchiveException 250 for an
     * unknown method and 105 for a missing or empty password.
     */
    public static void applyPasswords(Folder
                                      folder, int folderIndex, PasswordProvider
                                              passwords, boolean givenPasswordOnly, String password)
    {
        Coder coder;
        // Cleared first so a repeated call does not append a second set of coders.
        folder.coders.clear();
        AesCoder aesDecoder;
        CoderInfo coderInfo;
        String pass;
        byte[] key;
        for (int i = 0; i < folder.coderInfos.size(); i++)
        {
            coderInfo = folder.coderInfos.get(i);
            coder = Coder.create(coderInfo, false);
            if (coder == null)
            {
                throw new ArchiveException
                        (250, "Unsupported method: " + coderInfo.methodId);
            }

            if (coder.needsPassword())
            {
                pass = password;
                // The provider result overrides the argument even when it is null, which then
                // fails the check below.
                if (!givenPasswordOnly && passwords != null)
                    pass = passwords.getPassword(folderIndex);

                if (pass == null || pass.length() <= 0)
                {
                    throw new ArchiveException
                            (105, "A password is required, but was not supplied.");
                }

                coder.setPassword(pass);
                if (coder instanceof AesCoder)
                {
                    aesDecoder = (AesCoder) coder;

                    key = null;

                    if (!givenPasswordOnly && passwords != null)
                        key = passwords.getKey(pass);

                    // A cached key skips derivation; an empty array counts as no key.
                    if (key != null && key.length > 0)
                    {
                        aesDecoder.setKey(key);
                    } else
                    {
                        try
                        {
                            aesDecoder.deriveKey();
                        } catch (KeyDerivationException ex)
                        {
                            throw new ArchiveException(ex);
                        }

                        // Caches the newly derived key so later folders with the same password
                        // skip derivation.
                        if (!givenPasswordOnly && passwords != null)
                            passwords.putKey(pass, aesDecoder.getKey());
                    }
                }
            }

            folder.coders.add(coder);
        }
    }

    /**
     * Returns the CRC-32 of size bytes from offset as a signed int, so it compares directly with
     * values from readUInt32.
     */
    private static int computeCrc(byte[] data, int offset,
                                  int size)
    {
        Crc32 crc = new Crc32();
        crc.update(data, offset, size);
        return crc.getValue();
    }

    private static int computeCrc(byte[] data)
    {
        return computeCrc(data, 0, data.length);
    }

    private void readStartHeader()
    {
        // Layout of the 32 bytes: 6 signature bytes, 2 version bytes, a CRC at offset 8, then the
        // next-header offset (8 bytes), size (8 bytes) and CRC (4 bytes), all little-endian.
        byte[] header = new byte[32];
        int numread = readBytes(header, 0, 32);

        if (numread != 32)
        {
            throw new ArchiveException("Stream length is too short");
        }

        int offset = 0;
        int i = 0;
        for (i = 0; i < signature.length; i++)
        {
            if (header[offset++] != signature[i])
            {
                throw new ArchiveException("Invalid signature");
            }
        }

        versionMajor = header[offset++];
        versionMinor = header[offset++];
        int crc = readUInt32(header, offset);
        offset += 4;
        long nhOffset = readUInt64(header, offset);
        offset += 8;
        long nhSize = readUInt64(header, offset);
        offset += 8;
        int nhCrc = readUInt32(header, offset);
        offset += 4;
        // A start header whose four fields are all zero is treated as incomplete. Otherwise the
        // stored CRC must match the 20 bytes from offset 12, which cover the next-header offset,
        // size and CRC.
        if (crc != 0 || nhOffset != 0 || nhSize != 0 || nhCrc != 0)
        {
            if (computeCrc(header, 12, 20) != crc)
            {
                failFormat("Header invalid");
            }
        } else
        {
            // The start header is empty: look for the next header near the end of the stream.
            try
            {
                long fileSize;
                // The position is 32 here, so fileSize counts the bytes after the start header;
                // only the last 500 of them at most are searched.
                fileSize = inStream.length() - inStream.getPosition();
                int searchSize = (fileSize < 500) ? (int) fileSize : 500;

                byte[] searchBuf = new byte[searchSize];

                inStream.seek(inStream.length() - searchSize);

                inStream.read(searchBuf, 0, searchSize);

                // Scans backwards for either of two two-byte markers, so the match nearest the end
                // of the stream wins.
                int pos = searchSize - 2;
                for (pos = searchSize - 2; pos >= 0; pos--)
                {
                    if (searchBuf[pos] == 0x17 && searchBuf[pos + 1] == 0x06)
                    {
                        break;
                    }

                    if (searchBuf[pos] == 0x01 && searchBuf[pos + 1] == 0x04)
                    {
                        break;
                    }
                }

                // A stream holding only the 32-byte start header returns without setting a buffer.
                // Any other length with no marker is an error.
                if (pos < 0)
                {
                    if (inStream.length() == 32)
                    {
                        return;
                    } else
                    {
                        failFormat("Cannot find next header.");
                    }
                }

                // The next header is taken to run from the marker to the end of the stream, and
                // its CRC is computed instead of read. For example, searchSize 500 and pos 480
                // give nhSize 20 and nhOffset fileSize - 20, counted from the end of the start
                // header.
                nhSize = searchSize - pos;
                nhOffset = fileSize - nhSize;
                nhCrc = computeCrc(searchBuf, pos, (int) nhSize);

            } catch (IOException ex)
            {
                throw new ArchiveException(ex);
            }
        }

        try
        {
            // Offsets are relative to the end of the start header, so 32 + nhOffset + nhSize must
            // not exceed the stream length.
            if (nhOffset < 0 || nhSize < 0
                    || header.length + nhOffset > inStream.length() - nhSize)
            {
                failFormat("Next header out of range");
            }
            inStream.seek(header.length + nhOffset);
        } catch (IOException ex)
        {
            throw new ArchiveException(ex);
        }

        // Only a header that fits a single Java array is accepted.
        if (nhSize > 0x7FFFFFFF)
        {
            throw new ArchiveException("The header size is:" + nhSize + ",This version does not support huge array.");
        }

        byte[] nextHeader = new byte[(int) nhSize];
        readBytes(nextHeader, 0, (int) nhSize);

        if (computeCrc(nextHeader) != nhCrc)
        {
            failFormat("Next header invalid");
        }

        // From here on, readByte serves the next header from memory.
        setBuffer(nextHeader, (int) nhSize);
    }

    /**
     * Makes buf the source for readByte, starting at index 0 and stopping after length bytes. An
     * empty buf is ignored by readByte, which then reads the stream.
     */
    private void setBuffer(byte[] buf, int length)
    {
        pendingPos = 0;
        pendingLimit = length;
        pendingBytes = buf;
    }

    /**
     * Parses the header database in a fixed order: an optional encoded header, additional streams,
     * main streams info and files info, then links entries to folders. After streams info, any id
     * other than 0 or 5 fails with ArchiveException.
     */
    public void readDatabase() throws ArchiveException
    {
        readStartHeader();
        int type;
        type = readIntNumber();
        if (type == -1)
        {
            return;
        }

        Folder folder;
        ArchiveEntry
                file;
        ExternalDataList externalData = new ExternalDataList();

        // Any first id other than 1 is handled as an encoded header, decoded into a new buffer.
        // The first id read from that buffer is consumed and discarded.
        if (type != 1)
        {
            isHeaderCompressed = true;

            // Pack position 32 places the encoded data right after the start header.
            readEncodedHeader(32, 0, externalData);

            readIntNumber();
        } else
        {
            isHeaderCompressed = false;
            hasEncodedData = false;
        }

        type = readIntNumber();
        if (type == 2)
        {
            readAdditionalStreams();
            type = readIntNumber();
        }

        if (type == 3)
        {
            // Decoded with pack position 0, so the 32-byte start header is not added to the
            // position that streams info gives.
            readEncodedHeader(0, 0, externalData);
            type = readIntNumber();
        }

        LongList subStreamsSizes = new LongList();
        BooleanList
                subStreamsDigestsDefined = new BooleanList();
        IntList
                subStreamsDigests = new IntList();

        LongList packSizes = new LongList();
        BooleanList packDigestsDefined = new BooleanList();
        IntList packDigests = new IntList();

        IntList numUnpackStreamsInFolders = new IntList();

        if (type == 4)
        {
            readStreamsInfo(externalData, 0, packSizes, packDigestsDefined, packDigests, folders, numUnpackStreamsInFolders, subStreamsSizes, subStreamsDigestsDefined, subStreamsDigests);

            // Pack streams sit back to back after the start header; for example, sizes 100 and 50
            // give offsets 32 and 132.
            long offset = 32;
            PackStreamInfo pack;
            for (int i = 0; i < packSizes.size(); i++)
            {
                pack = new PackStreamInfo();
                pack.offset = offset;
                pack.size = packSizes.get(i);
                pack.crc = packDigests.get(i);
                offset += pack.size;
                packStreams.add(pack);
            }

            // Folders take consecutive pack streams in order, because folderStart advances by each
            // folder's packedStreams count. For example, if the first folder uses 2 streams, the
            // second folder starts at packStreams[2].
            int folderStart = 0;
            for (int j = 0; j < folders.size(); j++)
            {
                folder = folders.get(j);
                folder.numUnpackStreams = numUnpackStreamsInFolders.get(j);
                folder.packStreams = new PackStreamList();
                for (int k = 0; k < folder.packedStreams.size(); k++)
                    folder.packStreams.add(packStreams.get(folderStart + k));

                folderStart += folder.packedStreams.size();
            }

            type = readIntNumber();
        }

        IntList emptyStreamProperties = new IntList();
        if (type == 0)
            return;

        if (type != 5)
        {
            failInvalidFormat();
        }

        // Property ids 6 and 10 are recorded when pack sizes or sub-stream digests exist;
        // readFilesInfo adds 9 and each id it handles.
        if (!packSizes.isEmpty())
            emptyStreamProperties.add(6);

        if (!subStreamsDigests.isEmpty())
            emptyStreamProperties.add(10);

        readFilesInfo(files, emptyStreamProperties,
                subStreamsSizes, subStreamsDigests,
                subStreamsDigestsDefined, externalData);

        // Assign entries to folders; only entries with a stream count towards a folder's streams.
        int m = 0;
        for (int i = 0; i < folders.size(); i++)
        {
            folder = folders.get(i);
            // k counts only entries with a stream, while m advances over every entry. Empty
            // entries between them get the current folder's encryption flag but no place in
            // fileIndices. For example, a folder with 2 streams and entries [stream, empty,
            // stream] gets fileIndices [0, 2], and m ends at 3.
            for (int k = 0; k < folder.numUnpackStreams; )
            {
                file = files.get(m);
                file.index = m;
                file.encrypted = folder.isEncrypted();
                if (file.hasStream())
                {
                    folder.fileIndices.add(m++);
                    k++;
                } else
                    m++;
            }
        }
    }

    /**
     * Reads property ids until an id of zero; no property data is kept.
     */
    private void readAdditionalStreams() //skip
    {
        while (readIntNumber() != 0)
        {
            skipProperty();
        }
    }

    /**
     * Reads a one-byte flag. When it is non-zero, a count selects an entry of externalData, which
     * replaces the current header buffer as the byte source. Index 0 and indexes at or past the
     * list size fail.
     */
    private void readExternal(ExternalDataList
                                      externalData)
    {
        boolean defined = readByte() != 0;
        if (defined)
        {
            int external = readCountNumber();
            if (external <= 0 || external >= externalData.size())
            {
                failFormat("Read External part data error");
            }

            setBuffer(externalData.get(external), externalData.get(external).length);
        }
    }

    /**
     * Reads the entry count, then (id, size, data) properties until id 0. Each entry with a stream
     * then takes its size and CRC from the sub-stream lists in order; an entry without a stream is
     * marked as a directory or an empty file.
     */
    private void readFilesInfo(EntryList files,
                               IntList emptyStreamProperties,
                               LongList subStreamsSizes,
                               IntList subStreamsDigests,
                               BooleanList subStreamsDigestsDefined,
                               ExternalDataList
                                       externalData)
    {
        int numfiles;
        // Bounds the count by the remaining header bits, which rejects impossible counts before
        // any entries are allocated.
        numfiles = readCountNumber(remainingHeaderBytes() * 8);
        files.clear();
        for (int i = 0; i < numfiles; i++)
        {
            files.add(new ArchiveEntry());
        }

        emptyStreamProperties.add(9);

        BooleanList
                emptyStreams = new BooleanList();
        // Until property 14 is read, every entry counts as having a stream.
        fillBits(emptyStreams, numfiles, false);

        BooleanList
                emptyFileProperties = new BooleanList();

        BooleanList
                antiFileProperties = new BooleanList();

        int numEmptyStreams = 0;
        for (; ; )
        {
            int type = readIntNumber();
            if (type == 0)
            {
                break;
            }

            long size = readNumber();

            boolean addPropertyToTmpArrays = true;
            // Ids above 0x40000000 are skipped using their declared size.
            if (type > 0x40000000)
            {
                skipBytes(size);
                continue;
            }

            switch (type)
            {
                // Property 14 gives one bit per entry marking entries without a stream. The number
                // of set bits sizes the two per-empty-entry vectors, which start all false.
                case 14:
                    readBitVector(numfiles, emptyStreams);
                    for (int i = 0; i < emptyStreams.size(); i++)
                    {
                        if (emptyStreams.get(i))
                        {
                            numEmptyStreams++;
                        }
                    }

                    fillBits(emptyFileProperties, numEmptyStreams, false);
                    fillBits(antiFileProperties, numEmptyStreams, false);
                    break;

                // Properties 15 and 16 carry one bit per entry without a stream, so they rely on
                // property 14 having set numEmptyStreams first.
                case 15:
                    readBitVector(numEmptyStreams, emptyFileProperties);
                    break;
                case 16:
                    readBitVector(numEmptyStreams, antiFileProperties);
                    break;
                // Names are read as one zero-terminated string per entry, in order, possibly from
                // an external buffer.
                case 17:
                    readExternal(externalData);
                    for (int i = 0; i < files.size(); i++)
                    {
                        files.get(i).name = readString();
                    }
                    break;

                // Times are stored as 64-bit values and converted by ArchiveEntry.fromFileTime; an
                // entry whose defined bit is clear gets 0 converted.
                case 18:
                    LongList cTimes = new LongList();
                    readUInt64Array(externalData, cTimes, numfiles);
                    for (int i = 0; i < numfiles; i++)
                    {
                        files.get(i).creationTime = ArchiveEntry.fromFileTime(cTimes.get(i));
                    }
                    break;

                case 19:
                    LongList aTimes = new LongList();
                    readUInt64Array(externalData, aTimes, numfiles);
                    for (int i = 0; i < numfiles; i++)
                    {
                        files.get(i).lastAccessTime = ArchiveEntry.fromFileTime(aTimes.get(i));
                    }
                    break;

                case 20:
                    LongList mTimes = new LongList();
                    readUInt64Array(externalData, mTimes, numfiles);
                    for (int i = 0; i < numfiles; i++)
                    {
                        files.get(i).lastWriteTime = ArchiveEntry.fromFileTime(mTimes.get(i));
                    }
                    break;

                // A defined-bit list comes first, then one raw 32-bit value for each defined entry
                // only.
                case 21:
                    BooleanList
                            attributes = new BooleanList();
                    readOptionalBits(files.size(), attributes);
                    readExternal(externalData);
                    ArchiveEntry file;
                    for (int i = 0; i < numfiles; i++)
                    {
                        file = files.get(i);
                        file.attributesDefined = attributes.get(i);
                        if (file.attributesDefined)
                        {
                            file.attributes = readRawInt32();
                        }
                    }
                    break;

                // Start positions per entry, with 0 where the defined bit is clear.
                case 24:
                    LongList positions = new LongList();
                    readUInt64Array(externalData, positions, numfiles);
                    for (int i = 0; i < numfiles; i++)
                    {
                        files.get(i).startPosition = positions.get(i);
                    }
                    break;

                case 25:
                    // Padding: every byte must be zero.
                    for (long i = 0; i < size; i++)
                    {
                        if (readByte() != 0)
                            failInvalidFormat();
                    }
                    addPropertyToTmpArrays = false;
                    break;

                // Unknown ids are skipped by size and not recorded.
                default:
                    addPropertyToTmpArrays = false;
                    skipBytes(size);
                    break;
            }

            if (addPropertyToTmpArrays)
            {
                emptyStreamProperties.add(type);
            }
        }

        int emptyFileIndex = 0;
        int sizeIndex = 0;

        int numAntiItems = 0;
        for (int i = 0; i < numEmptyStreams; i++)
        {
            if (antiFileProperties.get(i))
            {
                numAntiItems++;
            }
        }

        ArchiveEntry file;
        // Entries with a stream take sub-stream sizes and digests in order through sizeIndex.
        // Entries without a stream take the property-15 bits through emptyFileIndex, where a clear
        // bit means directory. For example, emptyStreams [F, T, F] with emptyFile [F] gives
        // sizes[0], a directory, then sizes[1].
        for (int i = 0; i < numfiles; i++)
        {
            file = files.get(i);
            if (!emptyStreams.get(i))
            {
                file.isDirectory = false;
                file.size = subStreamsSizes.get(sizeIndex);
                file.crc = subStreamsDigests.get(sizeIndex);
                file.crcDefined = subStreamsDigestsDefined.get(sizeIndex);
                sizeIndex++;
            } else
            {
                file.isDirectory = !emptyFileProperties.get(emptyFileIndex);
                antiFileProperties.get(emptyFileIndex);
                emptyFileIndex++;
                file.size = 0;
                file.crcDefined = false;
            }
        }
    }

    /**
     * Both failure helpers always throw, so code after a call runs only when the check passed.
     */
    private void failInvalidFormat() throws ArchiveException
    {
        throw new ArchiveException("Format invalid");
    }

    private void failFormat(String msg) throws ArchiveException
    {
        throw new ArchiveException("Format invalid:" + msg);
    }

    /**
     * Reads the pack position, the pack stream count, then the sizes after id 9, and optional
     * digests (id 0x0A) until id 0. Without digests, each pack stream gets CRC 0 marked undefined.
     * Returns the pack position to readStreamsInfo.
     */
    private long readPackInfo(long baseOffset, LongList packSizes, BooleanList packDigestsDefined, IntList packDigests)
    {
        long packPos = readNumber();
        // Bounded by the remaining header bytes, since each size needs at least one byte.
        int numPackStreams = readCountNumber(remainingHeaderBytes());
        skipUntil(0x09);
        packSizes.clear();

        for (int i = 0; i < numPackStreams; i++)
            packSizes.add(readNumber());

        for (; ; )
        {
            int type = readIntNumber();

            if (type == 0)
            {
                if (packDigestsDefined.isEmpty())
                {
                    fillBits(packDigestsDefined, numPackStreams, false);
                    packDigests.clear();
                    for (int i = 0; i < numPackStreams; i++)
                        packDigests.add(0);
                }

                return packPos;
            } else if (type == 0x0A)
                readDigests(numPackStreams, packDigestsDefined, packDigests);
            else
                skipProperty();
        }
    }

    /**
     * Works out how many unpacked streams each folder holds, their sizes and their CRCs. Counts
     * come from id 0x0D, or default to one per folder. Sizes follow id 9, and the last stream of
     * each folder gets the folder's unpack size minus the sizes read; for example, folder size 100
     * with listed sizes 30 and 20 gives 30, 20, 50.
     */
    private void readSubStreamsInfo(FolderList folders, IntList numUnpackStreamsInFolders,
                                    LongList unpackSizes, BooleanList digestsDefined, IntList digests)
    {
        numUnpackStreamsInFolders.clear();

        int type = 0;
        for (; ; )
        {
            type = readIntNumber();
            if (type == 0x0D)
            {
                for (int i = 0; i < folders.size(); i++)
                    numUnpackStreamsInFolders.add(readCountNumber());
            } else if (type == 0x0A || type == 0x09 || type == 0)
                break;
            else
                skipProperty();
        }

        if (numUnpackStreamsInFolders.isEmpty())
        {
            for (int i = 0; i < folders.size(); i++)
            {
                numUnpackStreamsInFolders.add(1);
            }
        }

        int i;
        for (i = 0; i < numUnpackStreamsInFolders.size(); i++)
        {
            int numSubs = numUnpackStreamsInFolders.get(i);

            // A folder with zero streams adds no size.
            if (numSubs != 0)
            {
                long sizesRead = 0;
                for (int j = 1; j < numSubs; j++)
                {
                    if (type == 0x09)
                    {
                        long size = readNumber();
                        unpackSizes.add(size);
                        sizesRead += size;
                    }
                }
                unpackSizes.add(folders.get(i).getUnpackSize() - sizesRead);
            }
        }

        if (type == 9)
        {
            type = readIntNumber();
        }

        int numDigests = 0;
        int numDigestsTotal = 0;

        // A folder with exactly one stream and a folder-level CRC reuses that CRC, so the digest
        // list read below covers only the other streams.
        for (i = 0; i < folders.size(); i++)
        {
            int numSubs = numUnpackStreamsInFolders.get(i);
            if (numSubs != 1 || !folders.get(i).unpackCrcDefined)
            {
                numDigests += numSubs;
            }

            numDigestsTotal += numSubs;
        }

        int digestIndex = 0;
        for (; ; )
        {
            if (type == 10)
            {
                BooleanList streamDigestsDefined = new BooleanList();
                IntList streamDigests = new IntList();

                readDigests(numDigests, streamDigestsDefined, streamDigests);
                digestIndex = 0;
                for (i = 0; i < folders.size(); i++)
                {
                    int numSubs = numUnpackStreamsInFolders.get(i);
                    Folder folder = folders.get(i);
                    if (numSubs == 1 && folder.unpackCrcDefined)
                    {
                        digestsDefined.add(true);
                        digests.add(folder.unpackCrc);
                    } else
                    {
                        for (int j = 0; j < numSubs; j++)
                        {
                            digestsDefined.add(streamDigestsDefined.get(digestIndex));
                            digests.add(streamDigests.get(digestIndex));
                            digestIndex++;
                        }
                    }
                }
            } else if (type == 0)
            {
                // Without a digest property, every stream gets CRC 0 marked undefined.
                if (digestsDefined.isEmpty())
                {
                    fillBits(digestsDefined, numDigestsTotal, false);
                    digests.clear();
                    for (int o = 0; o < numDigestsTotal; o++)
                        digests.add(0);
                }
                return;
            } else
                skipProperty();

            type = readIntNumber();
        }
    }

    /**
     * Dispatches pack info (6), folders (7) and sub-streams info (8) until id 0. Returns the pack
     * position from pack info, or 0 if there is none; any other id fails.
     */
    private long readStreamsInfo(ExternalDataList
                                         externalData,
                                 long baseOffset,
                                 LongList packSizes,
                                 BooleanList packDigestsDefined,
                                 IntList packDigests,
                                 FolderList folders,
                                 IntList
                                         numUnpackStreamsInFolders,
                                 LongList unpackSizes,
                                 BooleanList digestsDefined,
                                 IntList digests)
    {
        long packStreamOffset = 0;
        for (; ; )
        {
            int propID = readIntNumber();
            if (propID > 0x40000000)
            {
                failInvalidFormat();
            }

            switch (propID)
            {
                case 0:
                    return packStreamOffset;
                case 0x06:
                    packStreamOffset = readPackInfo(baseOffset, packSizes, packDigestsDefined, packDigests);
                    break;
                case 0x07:
                    readFolders(externalData, folders);
                    break;
                case 0x08:
                    readSubStreamsInfo(folders, numUnpackStreamsInFolders, unpackSizes, digestsDefined, digests);
                    break;
                default:
                    failInvalidFormat();
                    break;
            }
        }
    }

    /**
     * Decodes a packed header. Reads streams info into local lists, loads the first pack stream
     * from packPosition plus the returned pack position into memory, and builds the first folder's
     * coders with this reader's password. It then extracts them into a byte array that becomes the
     * new header source.
     */
    private long readEncodedHeader(long packPosition, long baseOffset, ExternalDataList externalData) throws ArchiveException
    {
        LongList packSizes = new LongList();
        BooleanList packDigestsDefined = new BooleanList();
        IntList packDigests = new IntList();
        FolderList folders = new FolderList();
        LongList unpackSizes = new LongList();

        IntList numUnpackStreamsInFolders = new IntList();
        BooleanList digestsDefined = new BooleanList();

        IntList digests = new IntList();

        long dataStartPos = readStreamsInfo(null, baseOffset, packSizes,
                packDigestsDefined, packDigests, folders,
                numUnpackStreamsInFolders, unpackSizes, digestsDefined,
                digests);

        Folder folder = folders.get(0);

        PackStreamInfo pack;
        PackStreamList
                packStreams = new PackStreamList();
        // Offsets start at 0 because the decoder reads from memStream, which begins at the first
        // pack stream's bytes.
        long offset = 0;
        for (int i = 0; i < packSizes.size(); i++)
        {
            pack = new PackStreamInfo();
            pack.offset = offset;
            pack.size = packSizes.get(i);
            pack.crc = packDigests.get(i);
            offset += pack.size;
            packStreams.add(pack);
        }

        hasEncodedData = folder.isEncrypted();
        folder.numUnpackStreams = 1;

        // Only the first pack stream is loaded, into an int-sized array.
        byte[] encodedBytes = new byte[(int) packSizes.get(0)];
        LimitedInputStream packInput;

        packInput = new LimitedInputStream(inStream, packPosition + dataStartPos, packSizes.get(0));

        packInput.read(encodedBytes, 0,
                encodedBytes.length);

        RandomAccessInput memStream = null;
        try
        {
            memStream = new RandomAccessInput(encodedBytes);
        } catch (IOException ex)
        {
            throw new ArchiveException(ex);
        }

        // A null provider with givenPasswordOnly true means only the password from setPassword is
        // used and the key is derived every time.
        applyPasswords(folder, 0, null, true, password);

        MemoryExtractTarget headerOutput = new MemoryExtractTarget("");
        extractFolder(folder, packStreams, "", memStream, headerOutput);

        byte[] header = headerOutput.toByteArray();

        // The decoded bytes replace the current buffer, so parsing continues inside the decoded
        // header.
        setBuffer(header, header.length);

        return dataStartPos;
    }

    /**
     * Reads a folder's coder list, then its bind pairs and packed stream indexes. Each coder
     * starts with a flag byte: the low 4 bits give the method id length, 0x10 adds explicit stream
     * counts, 0x20 adds properties, and 0x80 is rejected.
     */
    private void readCoders(Folder folder)
    {
        int numCoders = readCountNumber(remainingHeaderBytes());
        folder.coderInfos.clear();

        int numInStreams = 0;
        int numOutStreams = 0;
        for (int i = 0; i < numCoders; i++)
        {
            int flags = readByte();
            int idSize = (flags & 0xF);

            // Sized for the largest length the 4-bit field allows, so reading before the size
            // check stays inside the array.
            byte[] buffer = new byte[15];
            readBytes(buffer, 0, idSize);
            if (idSize > 8)
            {
                failInvalidFormat();
            }

            // Method id is stored big-endian.
            long methodId = 0;
            // For example, id bytes 03 01 01 give methodId 0x030101.
            for (int m = 0; m < idSize; m++)
            {
                methodId |= (buffer[idSize - 1 - m] & 0xFFL) << (8 * m);
            }

            CoderInfo ci = CoderInfo.fromMethodId(methodId);

            folder.coderInfos.add(ci);
            if ((flags & 0x10) != 0)
            {
                ci.numInStreams = readCountNumber();
                ci.numOutStreams = readCountNumber();
            } else
            {
                ci.numInStreams = 1;
                ci.numOutStreams = 1;
            }

            if ((flags & 0x20) != 0)
            {
                int propertiesSize = readCountNumber(remainingHeaderBytes());
                ci.properties = new byte[propertiesSize];
                readBytes(ci.properties, 0, ci.properties.length);
            }

            if ((flags & 0x80) != 0)
            {
                failInvalidFormat();
            }

            numInStreams += ci.numInStreams;
            numOutStreams += ci.numOutStreams;
        }

        // All output streams but one feed another coder, so there are numOutStreams - 1 bind
        // pairs. For example, two single-stream coders give one bind pair and one packed stream.
        int numBindPairs = numOutStreams - 1;
        folder.bindPairs.clear();
        BindPair bp;
        for (int i = 0; i < numBindPairs; i++)
        {
            bp = new BindPair();

            bp.inIndex = readCountNumber();
            bp.outIndex = readCountNumber();
            folder.bindPairs.add(bp);
        }

        if (numInStreams < numBindPairs)
        {
            failInvalidFormat();
        }

        int numPackedStreams = numInStreams - numBindPairs;

        folder.packedStreams.clear();
        // With one packed stream, its index is the first input that is not bound to an output, and
        // the header does not store it.
        if (numPackedStreams == 1)
        {
            int j = 0;
            for (j = 0; j < numInStreams; j++)
            {
                if (folder.findBindPairForInStream(j) < 0)
                {
                    folder.packedStreams.add(j);
                    break;
                }
            }

            if (folder.packedStreams.size() != 1)
            {
                failInvalidFormat();
            }
        } else
            for (int i = 0; i < numPackedStreams; i++)
                folder.packedStreams.add(readCountNumber());
    }

    /**
     * Replaces the list contents with count copies of v.
     */
    private static void fillBits(BooleanList bits, int count, boolean v)
    {
        bits.clear();
        for (int i = 0; i < count; i++)
            bits.add(v);
    }

    /**
     * Little-endian, returning 0 to 65535.
     */
    private static int readUInt16(byte[] buffer, int offset)
    {
        int v = 0;
        for (int i = 0; i < 2; i++)
        {
            v |= (buffer[offset + i] & 0xFF) << (8 * i);
        }
        return v;
    }

    /**
     * Little-endian; a value with the top bit set comes back negative.
     */
    private static int readUInt32(byte[] buffer, int offset)
    {
        int v = 0;
        for (int i = 0; i < 4; i++)
        {
            v |= (buffer[offset + i] & 0xFF) << (8 * i);
        }
        return v;
    }

    /**
     * Joins two little-endian halves, with the high half at offset + 4.
     */
    private static long readUInt64(byte[] buffer, int offset)
    {
        long v = readUInt32(buffer, offset + 4) & 0xFFFFFFFFL;
        long v2 = readUInt32(buffer, offset) & 0xFFFFFFFFL;

        return (v << 32) | v2;
    }

    /**
     * Reads a defined-bit list, optionally switches to an external buffer, then reads one raw
     * 64-bit value per defined entry; undefined entries get 0.
     */
    private void readUInt64Array(ExternalDataList externalData, LongList
                                         values, int count)
    {
        BooleanList defined = new BooleanList();
        readOptionalBits(count, defined);
        readExternal(externalData);
        long v = 0;
        for (int i = 0; i < count; i++)
        {
            v = 0;
            if (defined.get(i))
                v = readRawInt64();
            values.add(v);
        }
    }

    /**
     * Skips to id 0x0B, reads the folder count and each folder's coders, then skips to 0x0C for
     * one unpack size per coder output. Finally it reads optional folder CRCs (0x0A) until id 0.
     */
    private void readFolders(ExternalDataList externalData, FolderList folders)
    {
        skipUntil(0x0B);
        int numFolders = readCountNumber();

        readExternal(externalData);
        folders.clear();
        for (int i = 0; i < numFolders; i++)
        {
            Folder folder = new Folder();
            folders.add(folder);
            readCoders(folder);
        }

        skipUntil(0x0C);
        for (int i = 0; i < numFolders; i++)
        {
            Folder folder = folders.get(i);
            int n = folder.getNumOutStreams();
            for (int j = 0; j < n; j++)
            {
                folder.unpackSizes.add(readNumber());
            }
        }

        int type = 0;
        for (; ; )
        {
            type = readIntNumber();
            if (type == 0)
            {
                return;
            } else if (type == 0x0A)
            {
                BooleanList crcsDefined = new BooleanList();
                IntList crcs = new IntList();
                readDigests(numFolders, crcsDefined, crcs);
                for (int i = 0; i < numFolders; i++)
                {
                    Folder folder = folders.get(i);
                    folder.unpackCrcDefined = crcsDefined.get(i);
                    folder.unpackCrc = crcs.get(i);
                }
            } else
            {
                skipProperty();
            }
        }
    }

    private void readDigests(int count, BooleanList defined, IntList digests)
    {
        readOptionalBits(count, defined);
        digests.clear();

        int crc = 0;
        for (int i = 0; i < count; i++)
        {
            crc = 0;
            if (defined.get(i))
                crc = readRawInt32();

            digests.add(crc);
        }
    }

    /**
     * Reads ids, discarding one byte after each non-matching id, until targetPropertyId. Reaching
     * id 0 first fails.
     */
    private void skipUntil(int targetPropertyId)
    {
        for (; ; )
        {
            int id = readIntNumber();

            if (id == targetPropertyId)
                return;

            if (id == 0)
            {
                failInvalidFormat();
            }
            readByte();
        }
    }

    /**
     * For example, count 3 with byte 0xA0 gives true, false, true.
     */
    private void readBitVector(int count, BooleanList bits)
    {
        bits.clear();

        // Bits are stored most significant first; a new byte is read every 8 bits.
        int b = 0;
        int mask = 0;
        for (int i = 0; i < count; i++)
        {
            if (mask == 0)
            {
                b = readByte();
                mask = 0x80;
            }
            bits.add((b & mask) != 0);
            mask >>= 1;
        }
    }

    /**
     * A non-zero first byte means every bit is set and no vector follows.
     */
    private void readOptionalBits(int count, BooleanList bits)
    {
        if (readByte() == 0)
            readBitVector(count, bits);
        else
        {
            bits.clear();
            for (int i = 0; i < count; i++)
                bits.add(true);
        }
    }

    private void skipProperty()
    {
        // Does not consume any bytes.
    }

    /**
     * Reads and discards one byte at a time through readByte, so it can drain and release the
     * header buffer.
     */
    private void skipBytes(long count)
    {
        for (long i = 0; i < count; i++)
            readByte();
    }

    /**
     * Each 16-bit unit becomes one char, so a surrogate pair passes through as two chars.
     */
    private String readString()
    {
        StringBuffer
                sb = new StringBuffer();
        int v = 0;
        byte[] buffer = new byte[2];
        // UTF-16LE characters up to a zero terminator
        while (true)
        {
            readBytes(buffer, 0, 2);
            v = readUInt16(buffer, 0);
            if (v == 0)
                break;
            sb.append((char) v);
        }

        return sb.toString();
    }

    /**
     * Casts to int without a range check, unlike readCountNumber(long).
     */
    private int readIntNumber()
    {
        return (int) readNumber();
    }

    private int readCountNumber()
    {
        return (int) readNumber();
    }

    /**
     * Rejects negative counts, counts above maxCount and counts beyond int range.
     */
    private int readCountNumber(long maxCount)
    {
        long count = readNumber();
        if (count < 0 || count > maxCount || count > Integer.MAX_VALUE)
        {
            failFormat("Count out of range: " + count);
        }
        return (int) count;
    }

    /**
     * Bytes left in the header buffer, or Integer.MAX_VALUE when reading straight from the stream,
     * which effectively removes the bound.
     */
    private long remainingHeaderBytes()
    {
        return pendingBytes != null ? pendingLimit - pendingPos : Integer.MAX_VALUE;
    }

    // Variable-length number: leading one bits of the first byte give the count of following bytes.
    private long readNumber()
    {
        // Worked example: first byte 0x85 has one leading 1 bit, so one byte follows. With next
        // byte 0x10, value is 0x10, then the high part 0x05 shifted by 8 is added, giving 0x510.
        int firstByte = readByte();
        int mask = 0x80;
        long value = 0;
        for (int i = 0; i < 8; i++)
        {
            if ((firstByte & mask) == 0)
            {
                long highPart = firstByte & (mask - 1);
                return value + (highPart << (8 * i));
            }
            int b = readByte();
            value |= ((long) b << (8 * i));
            mask >>= 1;
        }

        // Reached only for first byte 0xFF, where all eight following bytes hold the value.
        return value;
    }

    private int readRawInt32()
    {
        byte[] buffer = new byte[4];
        readBytes(buffer, 0, 4);
        return readUInt32(buffer, 0);
    }

    private long readRawInt64()
    {
        byte[] buffer = new byte[8];
        readBytes(buffer, 0, 8);
        return readUInt64(buffer, 0);
    }

    /**
     * Reads up to count bytes through readByte and stops early at the array end, returning how
     * many bytes were stored.
     */
    private int readBytes(byte[] buffer, int start, int count) throws ArchiveException
    {
        int stopIndex = 0;

        for (int i = 0; i < count; i++)
        {
            if (start + i < buffer.length)
            {
                buffer[start + i] = (byte) readByte();
                stopIndex++;
            } else
                break;
        }
        return stopIndex;
    }

    /**
     * Serves the header buffer while one is set, otherwise reads inStream; the end of the stream
     * raises ArchiveException.
     */
    private int readByte() throws ArchiveException
    {
        if (pendingBytes != null && pendingBytes.length > 0)
        {
            byte b = pendingBytes[pendingPos];
            pendingPos++;
            // Once the limit is reached, the buffer is dropped and later calls fall through to
            // inStream.
            if (pendingPos >= pendingBytes.length || pendingPos >= pendingLimit)
            {
                pendingBytes = null;
                pendingPos = 0;
                pendingLimit = 0;
            }

            return (b & 0xFF);
        }

        try
        {
            int b = inStream.read();
            if (b < 0)
                throw new ArchiveException("Stream length is too short");
            return b;
        } catch (IOException ex)
        {
            throw new ArchiveException(ex);
        }
    }
}
