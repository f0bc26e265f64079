/*
 * Calls the DAY, LTRIM, right-justify and LAST_N_MONTHS functions directly with string arguments
 * and compares their results. It also checks that a wrong argument count or an unparsable value
 * throws ProcessingException; for DAY, LTRIM and LAST_N_MONTHS the exception's code is the
 * function's name.
 */
package PriviMex;

import static org.junit.jupiter.api.Assertions.*;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import org.junit.jupiter.api.Test;

class FunctionsTest {
    @Test
    void dayGivesTheDayOfMonthOfADateOrDateTime() throws Exception {
        DayFunction day = new DayFunction();
        assertEquals("7", day.evaluate(new String[]{"2024-03-07"}));
        assertEquals("7", day.evaluate(new String[]{"2024-03-07T10:15:00"}));
        // Two arguments is a count error coded with the function's name; an unparsable single
        // argument also fails, but its code is not checked.
        assertEquals("DAY", assertThrows(ProcessingException.class, () -> day.evaluate(new String[]{"a", "b"})).getCode());
        assertThrows(ProcessingException.class, () -> day.evaluate(new String[]{"no date"}));
    }

    @Test
    void ltrimRemovesLeadingBlanksOnly() throws Exception {
        LTrimFunction ltrim = new LTrimFunction();
        // The leading spaces and the tab are removed, while the two trailing spaces stay.
        assertEquals("ab  ", ltrim.evaluate(new String[]{"  \tab  "}));
        assertEquals("LTRIM", assertThrows(ProcessingException.class, () -> ltrim.evaluate(new String[0])).getCode());
    }

    @Test
    void rjustPadsOnTheLeftOrOnTheRightForANegativeWidth() throws Exception {
        RightJustifyFunction rjust = new RightJustifyFunction();
        assertEquals("***ab", rjust.format("ab", new String[]{"5", "*"}));
        // A negative width pads on the right instead, so width -5 turns "ab" into "ab***". Without
        // a second argument the pad is a space, and a string longer than the width comes back
        // unchanged.
        assertEquals("ab***", rjust.format("ab", new String[]{"-5", "*"}));
        assertEquals("   ab", rjust.format("ab", new String[]{"5"}));
        assertEquals("abcdef", rjust.format("abcdef", new String[]{"3"}));
        assertThrows(ProcessingException.class, () -> rjust.format("ab", new String[0]));
    }

    @Test
    void lastNMonthsRunsFromTheFirstOfTheMonthNMonthsBackToThisMonth() throws Exception {
        DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyy-MM-dd 00:00:00");
        // Both ends are compared as formatted strings with a zero time of day, so each bound is
        // midnight on the first day of a month.
        LocalDate first = LocalDate.now().withDayOfMonth(1);
        LastNMonthsFunction fn = new LastNMonthsFunction(new QuerySession());
        TypedValue[] range = fn.evaluate(new String[]{"3"});
        assertEquals(ValueType.DATETIME, range[0].type);
        assertEquals(first.minusMonths(3).format(f), range[0].value);
        assertEquals(first.format(f), range[1].value);
        // one month more than this month's number always reaches into the year before
        int back = first.getMonthValue() + 1;
        // For example, when the current month is March, back is 4 and the range starts on the
        // first of November of the previous year.
        assertEquals(first.minusMonths(back).format(f), fn.evaluate(new String[]{"" + back})[0].value);
        assertEquals("LAST_N_MONTHS", assertThrows(ProcessingException.class, () -> fn.evaluate(new String[]{"x"})).getCode());
        assertThrows(ProcessingException.class, () -> fn.evaluate(new String[0]));
    }
}
