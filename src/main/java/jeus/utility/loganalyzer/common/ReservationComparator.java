/*
 * Orders TableData rows by one column. When both cells begin with a digit it compares them as
 * numbers, and otherwise as strings. It then applies the chosen direction.
 */
package jeus.utility.loganalyzer.common;

import java.util.Comparator;

class ReservationComparator implements Comparator 
{
    /**
     * Column indices into TableData.strData.
     */
    static final int SORT_BY_NUMBER		= 0;
    static final int SORT_BY_CODE		= 1;
    static final int SORT_BY_RESERVATION	= 2;

    /**
     * The compare result is multiplied by this, so -1 reverses the order.
     */
    static final int SORT_ASC 			= 1;
    static final int SORT_DESC			= -1;

    protected int sortOrder			= SORT_ASC;
    protected int sortBy			= SORT_BY_NUMBER;

    public ReservationComparator(int sortBy, int sortOrder) 
    {
        super();
        this.sortOrder = sortOrder;
        this.sortBy = sortBy;
    }

    public int compare(Object obj, Object obj1) 
    {
		int i = 0;

        // Objects that are not TableData count as equal to anything.
        if( !(obj instanceof TableData) ) {
        	return 0;
        }

        if( !(obj1 instanceof TableData) ) {
        	return 0;
        }

        TableData userInfo1 = (TableData) obj;
        TableData userInfo2 = (TableData) obj1;

        String data1 = userInfo1.strData[sortBy];
        String data2 = userInfo2.strData[sortBy];

	    long i1 = getIntegerIndex(data1); 
	    long i2 = getIntegerIndex(data2); 

	    // For example, "10a" and "9b" give 10 and 9, so the result is 1. "item10" and "item9" give
	    // -1, so they are compared as strings and "item10" sorts first.
	    if( i1 != -1 && i2 != -1 ) {
	        i = (i1 > i2 ? 1 : (i1 < i2 ? -1 : 0));
	    } else {
	    	i = data1.compareTo(data2);
	    }

        i *= sortOrder;
        return i;
    }

    /**
     * Returns -1 when the first character is not a digit or the string is empty. Otherwise it
     * joins every digit in the string, skipping non-digits after the first, so "1-23" gives 123.
     */
    private long getIntegerIndex(String str) 
    {
        long index = -1;
        StringBuffer buf = new StringBuffer("");
        char[] ch = str.toCharArray();
        int i = 0;
        for(i=0; i< ch.length; i++) {
            if( Character.isDigit(ch[i]) ) {
                buf.append(ch[i]);
            } else {
                if( i == 0 ) {
                    // Not numeric if the first character is not a digit.
                    break;
                }
            }
        }
        String value = buf.toString();

        if( !value.equalsIgnoreCase("") ) {
            index = Long.parseLong(value.toString());
        }
        return index;
    }
}
