/*
 * Turns an ISO date or date-time string into its day of month as text; text that does not parse
 * raises a ProcessingException.
 */
package PriviMex;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeParseException;

/**
 * The day of month of an ISO date or date-time, e.g. "7" for "2024-03-07T10:15:00".
 */
public class DayFormatter extends AttributeFormatter {
    @Override
    public String format(String value, String[] args) throws ProcessingException {
        try {
            // A space between date and time becomes 'T', so "2024-03-07 10:15" parses as a
            // date-time and gives "7".
            String text = value.trim().replace(' ', 'T');
            int day = text.indexOf('T') > 0 ? LocalDateTime.parse(text).getDayOfMonth()
                    : LocalDate.parse(text).getDayOfMonth();
            return String.valueOf(day);
        } catch (DateTimeParseException e) {
            throw new ProcessingException(Utils.getName(this), "Not a valid date: " + value);
        }
    }
}
