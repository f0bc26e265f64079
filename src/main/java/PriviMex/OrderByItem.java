/*
 * Holds one sort column and its direction. The direction is parsed from text such as "name DESC"
 * or given directly.
 */
package PriviMex;

public class OrderByItem
{

    /**
     * Initializes a new instance of the OrderByItem class.
     * @param orderby 
     */
    public OrderByItem(String orderby)
    {
        // With null or empty input, column stays null and ascending stays false, the field
        // defaults.
        if (!Utils.isEmpty(orderby))
        {
            // Splits on single spaces and ignores any words after the second. For example, "name
            // DESC" with two spaces yields an empty second token, so the order is ascending.
            String[] items = orderby.split(" ");
            if (items.length == 1)
            {
                this.column = items[0];
                this.ascending = true;
            }
            else
            {
                this.column = items[0];
                String order = items[1];
                if (order.equalsIgnoreCase("ASC"))
                {
                    this.ascending = true;
                }
                else if (order.equalsIgnoreCase("DESC"))
                {
                    this.ascending = false;
                }
                else
                {
                    // Any direction word other than ASC or DESC, compared without case, means
                    // ascending.
                    this.ascending = true;
                }
            }
        }
    }

    public OrderByItem(String column, boolean ascending)
    {
        this.column = column;
        this.ascending = ascending;
    }

    private String column;

    /**
     * Gets the column.
     * @return 
     */
    public String getColumn()
    {
        return this.column;
    }

    private boolean ascending;

    /**
     * Gets the order.
     * @return 
     */
    public boolean isAscending()
    {
        return this.ascending;
    }

}
