/*
 * Presents CPInfo entries as a read-only Swing table, one row per entry, under caller-supplied
 * headers. Ten columns carry values and any higher index yields null. Rows and headers are fixed
 * at construction.
 */
package jeus.tool.admin.ui;

import javax.swing.table.AbstractTableModel;

import jeus.jdbc.connectionpool.CPInfo;
import jeus.tool.common.StatusMonitorValue;

public class CPInfoTableModel
extends AbstractTableModel{
    private static final String STATUS_WORKING = "Working";
    private static final String STATUS_NOT_WORKING = "Not Working";

    private String[] columnNames = null;
    private CPInfo[] cpInfos = null;

/**
 * A null array is replaced by an empty one, giving zero rows.
 */
public CPInfoTableModel(CPInfo[] clusterNodes, String [] columns) {
	cpInfos = clusterNodes;
	if (clusterNodes == null)
	    this.cpInfos = new CPInfo[0];
	columnNames = columns;
}

public int getColumnCount(){
    return columnNames.length;
}

public Object getValueAt(int row, int column){
    CPInfo cpInfo = cpInfos[row];
 	if (column == 0)
	    return cpInfo.getName();
	else if (column == 1) {
	    // Unlike the other cells, the status is returned as a StatusMonitorValue object built from
	    // getStatus rather than as a string.
	    return new StatusMonitorValue(cpInfo.getStatus()); 
	} else if (column == 2) {
	    return String.valueOf(cpInfo.getMin());
	} else if (column == 3) {
	    return String.valueOf(cpInfo.getMax());
	} else if (column == 4) {
	    return String.valueOf(cpInfo.getStep());
	} else if (column == 5) {
	    return String.valueOf(cpInfo.getResizingPeriod());
	} else if (column == 6) {
	    return String.valueOf(cpInfo.getSize());
	} else if (column == 7) {
	    // Shows the connections in use as size minus idle; for example, size 10 with 4 idle gives
	    // "6".
	    return String.valueOf(cpInfo.getSize()-cpInfo.getIdle());
	} else if (column == 8) {
	    return String.valueOf(cpInfo.isWaiting());
	} else if (column == 9) {
	    return String.valueOf(cpInfo.getWaitingTime());
	} else
	    return null;
}

public String getColumnName (int column){
	return columnNames[column];
}

public int getRowCount(){
	if (cpInfos == null)
	    return 0;
	else
	    return cpInfos.length;
}

public boolean isCellEditable(int row, int column){
	return false;
}

}
