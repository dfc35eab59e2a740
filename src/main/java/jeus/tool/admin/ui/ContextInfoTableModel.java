/*
 * Builds a read-only Swing table of web contexts from three parallel arrays: name, current request
 * count and average processing time. The constructor filters these and converts them to strings in
 * three aligned Vectors, and every read goes through those Vectors.
 */
package jeus.tool.admin.ui;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class ContextInfoTableModel
extends AbstractTableModel{

    private String[] columnNames = null;
    private String[] contexts = null;
    private int[] curReqNum = null;
    private long[] avgProcTime = null;

    Vector contextList = new Vector();
    Vector curReqNumList = new Vector();
    Vector avgProcTimeList = new Vector();

public ContextInfoTableModel(String[] contexts, int[] curReqNum, long[] avgProcTime, String [] columns) {
	this.contexts = contexts;
	this.curReqNum = curReqNum;
	this.avgProcTime = avgProcTime;
	if (contexts != null) {
	    // Entries with a null name or the name "__DEFAULT_CONTEXT__" are skipped. The three lists
	    // are appended together so that a row index stays aligned across them. curReqNum and
	    // avgProcTime must be at least as long as contexts.
	    for (int i=0; i<contexts.length; i++) {
	        if (contexts[i] == null)
		    continue;
		if (contexts[i].equals("__DEFAULT_CONTEXT__"))
		    continue;
		contextList.add(contexts[i]);
		curReqNumList.add(String.valueOf(curReqNum[i]));
		avgProcTimeList.add(String.valueOf(avgProcTime[i]));
	    }
	}
	columnNames = columns;
}

public int getColumnCount(){
    return columnNames.length;
}

public Object getValueAt(int row, int column){
 	// Every column index from 2 upward returns the average processing time.
 	if (column == 0)
	    return contextList.elementAt(row);
	else if (column == 1)
	    return curReqNumList.elementAt(row);
	else
	    return avgProcTimeList.elementAt(row);
}

public int getRowCount(){
	if (contextList == null)
	    return 0;
	else
	    return contextList.size();
}

public String getColumnName(int column){
	return columnNames[column];
}

public boolean isCellEditable(int row, int column){
	return false;
}

}
