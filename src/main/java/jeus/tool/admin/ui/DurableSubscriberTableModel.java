/*
 * Presents durable JMS subscribers as a read-only Swing table, one row per
 * DurableSubscriberDescriptor in the list. There are eight columns, and any higher index gives
 * null. A null list is replaced by an empty one, so the row count is zero.
 */
package jeus.tool.admin.ui;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

import jeus.descriptor.jms.DurableSubscriberDescriptor;

public class DurableSubscriberTableModel
extends AbstractTableModel{

    private String[] columnNames = null;
    ArrayList subscribers = null; 
        	
public DurableSubscriberTableModel(ArrayList subscribers, String[] columnNames){
   this.subscribers = subscribers;
   this.columnNames = columnNames;
   if(subscribers == null)
   	this.subscribers = new ArrayList(0);
}	    	
	
public int getColumnCount(){
    return columnNames.length;
}
    	
public Object getValueAt(int row, int column){
    // Each element is cast here, so a list holding another type fails on read rather than at
    // construction.
    DurableSubscriberDescriptor subscriber = (DurableSubscriberDescriptor)subscribers.get(row); 
    if (column == 0)
        return subscriber.getClientID();
    else if (column == 1) {
        // Column 1 reflects whether the client id is active, while column 5 reflects whether the
        // subscription itself is active. Both use the same "Active" and "Inactive" labels.
        boolean isActiveClientID = subscriber.isActiveClientID();
        if(isActiveClientID)
            return "Active";
         else return "Inactive";
    } else if (column == 2)
        return subscriber.getName();
    else if (column == 3)
        return subscriber.getDestinationName();
    else if (column == 4)
        return subscriber.getSelector();
    else if (column == 5) {
    	boolean isActive = subscriber.isActive();
    	if(isActive)
    	   return "Active";
    	else 
             return "Inactive";
    } else if (column == 6)
        return String.valueOf(subscriber.getMessageNumber());
    else  if (column == 7) {
        boolean isSync = subscriber.isSyncReceive();
        if(isSync)
            return "Synchronous";
        else
            return "Asynchronous";
    } else
        return null; 
}
	
public int getRowCount(){
	if (subscribers == null)
	    return 0;
	else
	    return subscribers.size();
}

public String getColumnName(int column){
	return columnNames[column];
}

public boolean isCellEditable (int row, int column) {
	return false;
}
	
	
}
