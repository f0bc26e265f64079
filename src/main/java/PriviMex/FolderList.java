package PriviMex;

import java.util.ArrayList;

/**
 * A list of folders of an archive.
 */
class FolderList extends ArrayList<Folder> {
}
