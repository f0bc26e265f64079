package PriviMex;

import java.util.Date;

/**
 * An entry of an archive: a file, an empty file or a directory.
 */
class ArchiveEntry {
    public String name = "";
    public long size;
    public int crc;
    public boolean crcDefined;
    public boolean isDirectory;
    public Date lastWriteTime, lastAccessTime, creationTime;
    public boolean attributesDefined;
    public int attributes;
    public long startPosition;
    public int index;
    public boolean encrypted;

    /** Whether the entry's data is in a folder's stream (an empty file or directory has none). */
    public boolean hasStream() {
        return size > 0 || crcDefined;
    }

    /** A Windows FILETIME (100 ns units since 1601) as a Date. */
    public static Date fromFileTime(long fileTime) {
        return new Date(fileTime / 10000 - 11644473600000L);
    }
}
