package PriviMex;

/**
 * A function that gives a date range from its count argument N: from getLastNMonthsRange() to
 * getCurrentMonthRange().
 */
abstract class DateRangeFunction {
    protected final QuerySession context;
    protected int count;

    protected DateRangeFunction(QuerySession session) {
        this.context = session;
    }

    public abstract String getName();

    public abstract TypedValue getLastNMonthsRange();

    public abstract TypedValue getCurrentMonthRange();

    /**
     * Takes N from the first argument and returns the range's start and end.
     */
    public TypedValue[] evaluate(String[] args) throws ProcessingException {
        if (args.length < 1 || Utils.isEmpty(args[0]))
            throw Errors.create(getName(), "{0} needs the number of months.", new Object[]{getName()});
        try {
            count = Integer.parseInt(args[0].trim());
        } catch (NumberFormatException e) {
            throw Errors.create(getName(), "{0}: not a number of months: {1}", new Object[]{getName(), args[0]});
        }
        return new TypedValue[]{getLastNMonthsRange(), getCurrentMonthRange()};
    }
}
