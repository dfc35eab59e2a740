/*
 * Presents ServletInfo entries as a read-only Swing table of name, class, JSP file, state and
 * request total, with one row per entry. A null array becomes an empty one at construction.
 */
package jeus.tool.admin.ui;

import javax.swing.table.AbstractTableModel;

import jeus.servlet.common.ServletInfo;

public class ServletInfoTableModel
extends AbstractTableModel{

    private String[] columnNames = null;
    private ServletInfo[] servletInfos = null;

public ServletInfoTableModel(ServletInfo[] servletInfos, String [] columns) {
	if (servletInfos != null)
	    this.servletInfos = servletInfos;
	else
	    this.servletInfos = new ServletInfo[0];

	columnNames = columns;
}

public int getColumnCount(){
    return columnNames.length;
}

public Object getValueAt(int row, int column){
        // Column indices 4 and above all show the total request count. The row is read from the
        // array on every call rather than cached.
        if (column == 0)
            return servletInfos[row].getServletName();
        else if (column == 1)
            return servletInfos[row].getServletClass();
        else if (column == 2)
            return servletInfos[row].getJspFileName();
        else if (column == 3) {
            int state = servletInfos[row].getState();
            // Only the READY and SUSPENDED codes get their own labels. Any other state value is
            // shown as "Not Loaded".
            if(state == ServletInfo.JSV_STAT_READY)
                return "Ready";
            else if(state == ServletInfo.JSV_STAT_SUSPENDED)
                return "Suspended";
            else
                return "Not Loaded";
        }
        else  
            return String.valueOf(servletInfos[row].getTotalRequests());
}

public int getRowCount(){
    if (servletInfos == null)
	    return 0;
    else
	    return servletInfos.length;
}

public String getColumnName(int column){
    return columnNames[column];
}

public boolean isCellEditable(int row, int column){
    return false;
}
}
