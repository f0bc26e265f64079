package PriviMex;

import java.util.ArrayList;

/**
 * A list of external data blocks of an archive header.
 */
class ExternalDataList extends ArrayList<byte[]> {
}
