package PriviMex;

import java.util.ArrayList;

/**
 * A list of pack streams of an archive.
 */
class PackStreamList extends ArrayList<PackStreamInfo> {
}
