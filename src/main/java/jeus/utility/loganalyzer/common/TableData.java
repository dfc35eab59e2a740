/*
 * Splits one "|"-delimited line into column strings. StringTokenizer skips empty fields, so "a||b"
 * yields two columns and later indices shift.
 */
package jeus.utility.loganalyzer.common;

import java.io.Serializable;
import java.util.StringTokenizer;

public class TableData implements Serializable {

    public String[] strData;

    public TableData(String uData) {
        int i=0;
        StringTokenizer sToken = new StringTokenizer(uData, "|");
        strData = new String[sToken.countTokens()];
        while (sToken.hasMoreTokens()) {
            strData[i++] = new String(sToken.nextToken());
        }
    }

}
