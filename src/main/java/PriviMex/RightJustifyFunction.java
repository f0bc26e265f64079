/*
 * Attribute formatter that pads a value to a given width. args[0] is the width, and an optional
 * args[1] gives the pad character through its first character.
 */
package PriviMex;

public class RightJustifyFunction extends AttributeFormatter implements InfoProvider{

    @Override
    public String getDescription() {
        return "<rsb:info title='[rss:attr | rjust(integer_width[, character])]' desc='Returns the right-justified attribute value in a string of length specified by the second parameter. Padding is done using the fillchar specified by the first parameter.'><ns prefix=String         name=http://www.vendor.example/formatters/string /><input name='width'     desc='The total width of the output string.' required='true'/><input name='character' desc='The optional character used for padding, if not specified this defaults to a space.' default=' ' /><output desc='The string right justified with the required padding.  The original string is returned if the requested width is less than length of the attribute.'/></rsb:info>";
    }

    @Override
    public String format(String value, String[] args) throws ProcessingException {
        if(args.length < 1)
            throw new ProcessingException(Utils.getName(this), "You must set at least one parameter.");

        char fillChar = ' ';
        // Only the first character of the second argument is used; a space is the default.
        if(args.length > 1)
            fillChar = args[1].charAt(0);

        // The sign of the width chooses the side and its magnitude the length. A width of 0 leaves
        // any value unchanged.
        int width = Utils.parseInt(args[0], 0);
        int justifyWidth = Math.abs(width);

        if(value.length() < justifyWidth) {
            int padLength = justifyWidth - value.length();
            String pad = "";

            for(int i = 0; i < padLength; i ++ )
                pad += fillChar;
            // Example: for value "ab" with fill '*', width 5 gives "***ab" and width -5 gives
            // "ab***". A value already at least that long is returned as is.
            if(width >= 0)
                value = pad + value;
            else
                value = value + pad;
        }

        return value;
    }
}
