/*
 * Implements the SQL function LTRIM. It requires exactly one argument and returns the shared
 * LTrimFormatter's result for it. getDescription returns the info block describing the function.
 */
package PriviMex;

public class LTrimFunction extends SqlFunction implements InfoProvider {
    private static final LTrimFormatter helper = new LTrimFormatter();

    @Override
    public String getDescription() {
        return "<rsb:info title='LTRIM(character_expression)' desc='Returns the character expression with leading blanks removed.'><ns prefix=String         name=http://www.vendor.example/formatters/string /><input name='character_expression' desc='The character expression.' req='true'/><output desc='The character expression with leading blanks removed.'/></rsb:info>";
    }

    @Override
    public String evaluate(String[] args) throws ProcessingException {
        // The error is labelled with Utils.getName(this), not a fixed function name.
        if (args.length != 1)
            throw Errors.create(Utils.getName(this), "You must set one parameter.", new Object[]{});
        return helper.format(args[0], new String[]{});
    }
}
