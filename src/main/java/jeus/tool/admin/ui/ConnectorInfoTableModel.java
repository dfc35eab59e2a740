/*
 * Presents ConnectorInfo entries as a read-only Swing table. Six columns hold the listener id,
 * type, and thread and queue figures, followed by one text column of connection details. A null
 * array is replaced by an empty one at construction.
 */
package jeus.tool.admin.ui;

import javax.swing.table.AbstractTableModel;

import jeus.servlet.common.ConnectorInfo;

public class ConnectorInfoTableModel
extends AbstractTableModel{

    private String[] columnNames = null;
    private ConnectorInfo[] connectorInfos = null;

public ConnectorInfoTableModel(ConnectorInfo[] connectorInfos, String [] columns) {
	if (connectorInfos != null)
	    this.connectorInfos = connectorInfos;
	else
	    this.connectorInfos = new ConnectorInfo[0];

	columnNames = columns;
}

public String getColumnName(int column){
	return columnNames[column];
}

public int getColumnCount(){
    return columnNames.length;
}

public Object getValueAt(int row, int column){
 	// Any column index of 6 or more falls through to the final branch and builds the connection
 	// text.
 	ConnectorInfo connectorInfo = connectorInfos[row];
	if(column == 0)
	    return connectorInfo.getListenerId();
	else if(column == 1)
	    return String.valueOf(connectorInfo.getListenerType());
	else if(column == 2)
	    return String.valueOf(connectorInfo.getMaxThreadNum());
	else if(column == 3)
            return String.valueOf(connectorInfo.getCurrentThreadNum());
	else if(column == 4)
	    return String.valueOf(connectorInfo.getFreeThreadNum());
	else if(column == 5)
	    return String.valueOf(connectorInfo.getWaitQueueCount());
	else {
	    // connection details are only listed for WebtoB listeners
	    String buffer = "";
	    if(connectorInfo.getListenerType().equals("WebtobListener")) {
		String[] connInfos = connectorInfo.getConnectionInfo();
		// Each entry is followed by one space, so ["a","b"] becomes "a b " with a trailing space.
		// Other listener types give an empty string.
		for(int i=0;i < connInfos.length ; i++)
		    buffer = buffer + connInfos[i] + " ";
	    }
	    return buffer;
	}
}

public int getRowCount(){
	if (connectorInfos == null)
	    return 0;
	else
	    return connectorInfos.length;
}

public boolean isCellEditable(int row, int column){
	return false;
}

}
