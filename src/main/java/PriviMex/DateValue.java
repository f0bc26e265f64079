package PriviMex;

import java.time.LocalDateTime;

/**
 * A date and time; months run from 1 (January) to 12.
 */
class DateValue {
    private LocalDateTime value;

    /** The current date and time. */
    public DateValue() {
        value = LocalDateTime.now();
    }

    public DateValue(int year, int month, int day, int hour, int minute, int second) {
        value = LocalDateTime.of(year, month, day, hour, minute, second);
    }

    public void addMonths(int months) {
        value = value.plusMonths(months);
    }

    public int getYear() {
        return value.getYear();
    }

    public int getMonth() {
        return value.getMonthValue();
    }

    LocalDateTime toLocalDateTime() {
        return value;
    }
}
