package PriviMex;

import java.nio.charset.StandardCharsets;

/**
 * A byte buffer that is also read and written as UTF-8 text.
 */
class DataBuffer extends ByteBuilder {
    public void setText(String text) {
        clear();
        append(text);
    }

    public String getText() {
        return new String(toByteArray(), StandardCharsets.UTF_8);
    }
}
