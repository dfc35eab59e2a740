/*
 * Presents a list of JMS DestinationDescriptor entries as a read-only Swing table of kind, name,
 * JNDI name and receive mode, with one row per list element.
 */
package jeus.tool.admin.ui;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

import jeus.descriptor.jms.DestinationDescriptor;

public class DestinationTableModel
extends AbstractTableModel{

	    private String[] columnNames = null;
	    /**
	     * Raw list whose elements are cast to DestinationDescriptor on each read. A null list
	     * yields zero rows from getRowCount.
	     */
	    private ArrayList destinations = null;
	
public DestinationTableModel(ArrayList destinations, String[] columns){
    this.columnNames = columns;
    this.destinations = destinations;
    if(destinations == null)
	destinations = new ArrayList(0);
}

public int getColumnCount(){
	return columnNames.length;
}

public Object getValueAt(int row, int column){
        	// row must lie within 0 to size-1, since ArrayList.get throws otherwise.
        	DestinationDescriptor destination = (DestinationDescriptor)destinations.get(row);
                 if (column == 0) {
                        int type = destination.getType();
                        // Type 1 is labelled "Queue", and every other type value is labelled
                        // "Topic".
                        if( type == 1 )
                                return "Queue";
                        else
                                return "Topic";
                 } else if (column == 1)
                        return destination.getName();
                 else if (column == 2)
                        return destination.getJNDIName();
                 else if (column == 3) {
                        // The sync flag picks one of two fixed labels. Column indices above 3
                        // return null.
                        boolean isSync = destination.isSyncReceive();
                        if (isSync)
                                return "Synchronous";
                        else
                                return "Asynchronoues";
                 } else
                        return null;
}
	
public int getRowCount(){
	if (destinations == null)
	    return 0;
	else
	    return destinations.size();
}

public String getColumnName(int column){
	return columnNames[column];
}

public boolean isCellEditable (int row, int column) {
	return false;
}


}
