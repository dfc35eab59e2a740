/*
 * Shows a list of JMS ClientDescriptor entries as a read-only Swing table of host, port, client
 * number and receive mode, with one row per list element.
 */
package jeus.tool.admin.ui;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

import jeus.descriptor.jms.ClientDescriptor;

public class ClientInfoTableModel
extends AbstractTableModel{

    private String[] columnNames = null;
    /**
     * Raw list in which every element must be a ClientDescriptor, since getValueAt casts it. A
     * null list is kept as is and yields zero rows.
     */
    private ArrayList clients = null;
	
public ClientInfoTableModel(ArrayList clients, String[] columnNames){
	this.clients = clients;
	this.columnNames = columnNames;
}
	
public int getColumnCount(){
	return columnNames.length;
}

public Object getValueAt(int row, int column){
    ClientDescriptor client = (ClientDescriptor)clients.get(row);
 	if (column == 0)
	    return client.getHostAddress();
	else if (column == 1)
	    return String.valueOf(client.getPort());
	else if (column == 2)
	    return String.valueOf(client.getClientNumber());
	else if (column == 3) {
            // The sync flag maps to "Synchronous" or "Asynchronous". Columns past 3 give null.
            boolean isSync = client.isSyncReceive();
            if (isSync)
                return "Synchronous";
            else
                return "Asynchronous";
    }
	else
	    return null;
}
	
public int getRowCount(){
	if (clients == null)
	    return 0;
	else 
	    return clients.size();
}

public String getColumnName(int column){
	return columnNames[column];
}

public boolean isCellEditable (int row, int column) {
	return false;
}


}
