/*
 * Output interface for writing text, lines, messages, named values, binary data, entries, records
 * and positioned blocks, and for setting a status and a code.
 */
package PriviMex;

public abstract interface ResultWriter {
    void writeText(int code, String text);

    void writeLine(int code, String text);

    void setStatus(int status);

    void writeMessage(int code, String message);

    void setValue(String name, String value);

    void setData(String name, byte[] data);

    void writeEntry(String name, String type, String value, String source, String target, boolean flag);

    void writeRecord(byte[] data, String name, String type, String value, boolean[] result);

    void writeName(String name);

    void setCode(int code);

    void writeBlock(int code, long position, int size, byte[] data);
}
