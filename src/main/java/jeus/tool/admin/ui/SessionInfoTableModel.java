/*
 * Takes a snapshot of cluster node session data into a String grid when constructed, and serves a
 * read-only Swing table straight from it. One row is filled per VirtualClusterNodeInfo value of
 * the given Hashtable, so later changes to that table are not reflected.
 */
package jeus.tool.admin.ui;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.table.AbstractTableModel;

import jeus.servlet.common.VirtualClusterNodeInfo;

public class SessionInfoTableModel
    extends AbstractTableModel {

    private String[] columnNames = null;
    private String[][] data = null;

    public SessionInfoTableModel(Hashtable clusterNodeInfoTable, String [] columns) {
        columnNames = columns;

        if (clusterNodeInfoTable == null) {
            // A null table gives zero rows, but columns must still be non-null here.
            this.data = new String[0][columns.length];
            return;
        }

        int size = clusterNodeInfoTable.size();
        // columns must name at least five headers, since indices 0 to 4 are written for each node.
        // Cells in any extra columns stay null.
        this.data = new String[size][columns.length];

        int index = 0;
        // Row order follows the Hashtable's enumeration of its values, which is not sorted by key.
        Enumeration e = clusterNodeInfoTable.elements();
        while (e.hasMoreElements()) {
            VirtualClusterNodeInfo clusterNodeInfo = (VirtualClusterNodeInfo)e.nextElement();

            data[index][0] = clusterNodeInfo.getNodeId();
            if (clusterNodeInfo.isActiveState())
                data[index][1] = "Active";
            else
                data[index][1] = "Inactive";

            data[index][2] = String.valueOf(clusterNodeInfo.getRemoteSessionSize());
            data[index][3] = String.valueOf(clusterNodeInfo.getNumConnections());
            data[index][4] = String.valueOf(clusterNodeInfo.getDisconnectCount());

            index++;
        }
    }

    public int getColumnCount(){
        return columnNames.length;
    }

    public Object getValueAt(int row, int column){
        return data[row][column];
    }

    public int getRowCount(){
        if (data == null)
            return 0;
        else
            return data.length;
    }

    public boolean isCellEditable(int row, int column){
        return false;
    }

    public String getColumnName (int column){
        return columnNames[column];
    }
}
