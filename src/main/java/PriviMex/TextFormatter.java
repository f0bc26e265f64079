/*
 * Builds text with String.format. writeFormat starts over and appendFormat adds, so
 * writeFormat("%d-%s", 1, "a") then appendFormat("!") gives "1-a!".
 */
package PriviMex;

/**
 * Builds a text from format strings.
 */
class TextFormatter {
    private final StringBuilder text = new StringBuilder();

    public void writeFormat(String format, Object... args) {
        text.setLength(0);
        appendFormat(format, args);
    }

    public void appendFormat(String format, Object... args) {
        text.append(String.format(format, args));
    }

    public String getText() {
        return text.toString();
    }
}
