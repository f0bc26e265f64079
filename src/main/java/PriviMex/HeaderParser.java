package PriviMex;

import java.util.Vector;

/**
 * Reads the fields of a header block; folded lines join their field.
 */
final class HeaderParser {
    private HeaderParser() {
    }

    public static void parse(Vector fields, String text) {
        String unfolded = text.replaceAll("\r?\n[ \t]+", " ");
        for (String line : unfolded.split("\r?\n")) {
            if (line.isEmpty())
                break;
            int colon = line.indexOf(':');
            if (colon > 0)
                fields.add(new HeaderField(line.substring(0, colon).trim(), line.substring(colon + 1).trim()));
        }
    }
}
