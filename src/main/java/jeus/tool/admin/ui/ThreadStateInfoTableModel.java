/*
 * Presents a Vector of ThreadStateInfo objects as a read-only Swing table, one thread per row. The
 * Vector is kept by reference, so the table shows whatever the caller later puts in it. The column
 * count comes from the names array, whose order must match the fixed column mapping in getValueAt.
 */
package jeus.tool.admin.ui;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import jeus.servlet.common.ThreadStateInfo;

public class ThreadStateInfoTableModel extends AbstractTableModel {
    private String columnNames[] = null;
    private Vector threadStateInfos = null;

    public ThreadStateInfoTableModel(Vector threadStateInfos,
                               String columnNames[]) {
        this.threadStateInfos = threadStateInfos;
        this.columnNames = columnNames;
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public Object getValueAt(int row, int col) {

        ThreadStateInfo threadStateInfo = (ThreadStateInfo)threadStateInfos.get(row);

        if (col == 0)
            return threadStateInfo.threadId;
        
        if (col == 1)
            return threadStateInfo.getStatusString();

        if (col == 2) 
            return String.valueOf(threadStateInfo.elapsedTime);

        if (col == 3) 
            return String.valueOf(threadStateInfo.requestCount);

        if (col == 4) 
            return String.valueOf(threadStateInfo.avgProcTime);

        // Any column from 5 up shows the running application, or a blank for an inactive thread.
        // The thread id and status are returned as given, and the numeric fields as strings.
        if (!threadStateInfo.active) 
            return "";
        else
            return threadStateInfo.runningApp;
    }

    public int getRowCount() {
        // A null Vector gives an empty table instead of an error.
        if (threadStateInfos == null)
            return 0;
        return threadStateInfos.size();
    }

    public boolean isCellEditable(int row, int col) {
        return false;
    }

    public String getColumnName(int col) {
        return columnNames[col];
    }
}
