package PriviMex;

import java.time.format.DateTimeFormatter;

/**
 * The session a query runs in; it formats the dates that functions give.
 */
class QuerySession {
    private final Formatter formatter = new Formatter();

    public Formatter getFormatter() {
        return formatter;
    }

    /**
     * Writes a date as "yyyy-MM-dd HH:mm:ss".
     */
    static class Formatter {
        private static final DateTimeFormatter PATTERN = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

        public String format(DateValue value) {
            return value.toLocalDateTime().format(PATTERN);
        }
    }
}
