/*
 * Sorts TableData rows in descending order by the string value of one column. A null or
 * non-TableData argument returns -1.
 */
package jeus.utility.loganalyzer.common;

import java.util.Comparator;

class SearchSort implements Comparator {

    TableData tableData1;

    TableData tableData2;

    int iCoulmn = 0;

    public SearchSort(int i){
        iCoulmn = i;
    }

    public int compare(Object obj1, Object obj2){
        int iReturnIndex = 0;

        if( obj1 == null || !(obj1 instanceof TableData) )  return -1;
        if( obj2 == null || !(obj2 instanceof TableData) )  return -1;

        tableData1 = (TableData)obj1;
        tableData2 = (TableData)obj2;


        iReturnIndex = tableData1.strData[iCoulmn].compareTo(tableData2.strData[iCoulmn]);
        // Negating the string comparison turns the ascending order into descending.
        return iReturnIndex*(-1);
    }
}
