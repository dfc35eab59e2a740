/*
 * Presents SvrDescriptor entries as a read-only Swing table whose first header is never shown.
 * baseColumn is fixed at 1, so view column c reads header c+1 and value case c+1. A null array
 * becomes an empty one.
 */
package jeus.tool.admin.ui;

import javax.swing.table.AbstractTableModel;

import jeus.webserver.SvrDescriptor;

public class SvrInfoTableModel
extends AbstractTableModel{
	
    String fs = System.getProperty("file.separator");

    private String[] columnNames = null;
    private SvrDescriptor[] svrs = null;
    private int baseColumn = 0;

public SvrInfoTableModel(SvrDescriptor[] svrs, String [] columns) {
	this.svrs = svrs;
	if (svrs == null)
	    this.svrs = new SvrDescriptor[0];
	baseColumn = 1;
	this.columnNames = columns;
}

public int getColumnCount(){
    return columnNames.length-baseColumn;
}

public Object getValueAt(int row, int column){

    SvrDescriptor svrInfo = svrs[row];
    
    // Shifting by baseColumn turns view column 0 into case 1, the server name. For example, seven
    // headers give six view columns, which map to cases 1 to 6.
    column = column + baseColumn;

    if (column == 1)
    	return svrInfo.getSvrName();
    else if (column == 2)
    	return svrInfo.getStatus();
    else if (column == 3)
	return String.valueOf(svrInfo.getCount());
    else if (column == 4)
    	return String.valueOf(svrInfo.getMinProc());
    else if (column == 5)
    	return String.valueOf(svrInfo.getMaxProc());
    else if (column == 6)
	return String.valueOf(svrInfo.getAvg());
    else
    	return null;
}

public String getColumnName (int column){
	return columnNames[column+baseColumn];
}

public int getRowCount(){
	if (svrs == null)
	    return 0;
	else
	    return svrs.length;
}

public boolean isCellEditable(int row, int column){
	return false;
}

}
