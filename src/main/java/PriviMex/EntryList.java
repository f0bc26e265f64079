package PriviMex;

import java.util.ArrayList;

/**
 * A list of entries of an archive.
 */
class EntryList extends ArrayList<ArchiveEntry> {
}
