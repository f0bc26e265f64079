/*
 * Implements LAST_N_MONTHS. Each range method returns only a start timestamp, at midnight on the
 * first of a month, formatted by the session context's formatter.
 */
package PriviMex;

class LastNMonthsFunction extends DateRangeFunction {
    public LastNMonthsFunction(QuerySession session) {
        super(session);
    }

    @Override
    public String getName() {
        return "LAST_N_MONTHS";
    }

    @Override
    public TypedValue getLastNMonthsRange() {
        DateValue now = new DateValue();
        // Steps back count months from now. For example, count 3 in May gives February, and the
        // next line moves the value to February 1 at 00:00:00.
        now.addMonths(-1 * count);
        DateValue start = new DateValue(now.getYear(), now.getMonth(), 1, 0, 0, 0);
        return new TypedValue(ValueType.DATETIME, context.getFormatter().format(start));
    }

    @Override
    public TypedValue getCurrentMonthRange() {
        DateValue now = new DateValue();
        DateValue monthStart = new DateValue(now.getYear(), now.getMonth(), 1, 0, 0, 0);
        return new TypedValue(ValueType.DATETIME, context.getFormatter().format(monthStart));
    }
}
