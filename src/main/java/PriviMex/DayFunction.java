/*
 * Implements the SQL function DAY. It checks that it got exactly one argument and returns what the
 * shared DayFormatter makes of it. getDescription returns the info block that describes the input
 * and the output.
 */
package PriviMex;

public class DayFunction extends SqlFunction implements InfoProvider {
    private static final DayFormatter helper = new DayFormatter();

    @Override
    public String getDescription() {
        return "<rsb:info title='DAY(date)' desc='Returns the integer that specifies the day component of the specified date.'><ns prefix=SqlDate         name=http://www.vendor.example/formatters/string /><input name='date' desc='The datetime string that specifies the date.' req=true/><output desc='The integer that specifies the day of the specified date.' xs:type='int'/></rsb:info>";
    }

    @Override
    public String evaluate(String[] args) throws ProcessingException {
        // Any other argument count fails here, before the formatter runs, and the error names the
        // function DAY.
        if (args.length != 1)
            throw Errors.create("DAY", "You must set one parameter.", new Object[]{});
        return helper.format(args[0], new String[]{});
    }
}
