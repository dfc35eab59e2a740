/*
 * Compares a String keyword, the second argument, with one column of a TableData, the first
 * argument, as keyword.compareTo(cell). Each call overwrites the shared fields.
 */
package jeus.utility.loganalyzer.common;

import java.util.Comparator;

class SearchObject implements Comparator {

    TableData tableData;

    String sSearchKeyword;

    int iCoulmn = 0;

    public SearchObject(int i){
        iCoulmn = i;
    }

    public int compare(Object obj1, Object obj2){
        int iReturnIndex = 0;
        if( obj1 == null || !(obj1 instanceof TableData) )  return -1;
        tableData = (TableData)obj1;
        sSearchKeyword = (String)obj2;

        iReturnIndex = sSearchKeyword.compareTo(tableData.strData[iCoulmn]);
        return iReturnIndex;
    }

}
