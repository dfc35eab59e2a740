/*
 * Presents an array of CMInfo entries as a read-only Swing table, one row per entry, under
 * caller-supplied headers with eight value columns. Rows and headers are both fixed at
 * construction, and the model only reads them afterwards.
 */
package jeus.tool.admin.ui;

import javax.swing.table.AbstractTableModel;

import jeus.connector.CMInfo;

public class CMInfoTableModel
extends AbstractTableModel{
    private static final String STATUS_WORKING = "Working";
    private static final String STATUS_NOT_WORKING = "Not Working";

    private String[] columnNames = null;
    private CMInfo[] cmInfos = null;

/**
 * A null array becomes an empty one, so getRowCount reports zero and no row lookup happens. The
 * columns array is kept as given and must not be null, since getColumnCount reads its length.
 */
public CMInfoTableModel(CMInfo[] clusterNodes, String [] columns) {
	cmInfos = clusterNodes;
	if (clusterNodes == null)
	    this.cmInfos = new CMInfo[0];
	columnNames = columns;
}

public int getColumnCount(){
    return columnNames.length;
}

public Object getValueAt(int row, int column){
    CMInfo cmInfo = cmInfos[row];
 	if (column == 0)
	    return cmInfo.getName();
	else if (column == 1) {
	    if (cmInfo.isWorking())
	    	return STATUS_WORKING;
	    else
	    	return STATUS_NOT_WORKING;
	} else if (column == 2) {
	    return String.valueOf(cmInfo.getMax());
	} else if (column == 3) {
	    return String.valueOf(cmInfo.getResizingPeriod());
	} else if (column == 4) {
	    return String.valueOf(cmInfo.getSize());
	} else if (column == 5) {
	    return String.valueOf(cmInfo.getIdle());
	} else if (column == 6) {
	    // isWaiting is a boolean, so this cell reads "true" or "false".
	    return String.valueOf(cmInfo.isWaiting());
	} else if (column == 7) {
	    return String.valueOf(cmInfo.getWaitingTime());
	} else
	    return null;
}

public String getColumnName (int column){
	return columnNames[column];
}

public int getRowCount(){
	if (cmInfos == null)
	    return 0;
	else
	    return cmInfos.length;
}

public boolean isCellEditable(int row, int column){
	return false;
}

}
