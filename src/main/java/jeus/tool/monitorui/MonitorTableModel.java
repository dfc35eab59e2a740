/*
 * Read-only table model that shows monitoring records as rows with one column per schema item. The
 * constructor fixes the column headers from the schema. setMonitorData rebuilds every row by
 * pulling each schema item's named value out of each XMLTree record, so column j always holds the
 * value for schemaInfo[j].
 */
package jeus.tool.monitorui;

import java.util.ArrayList;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import jeus.tool.common.xml.XMLTree;
import jeus.tool.common.xml.XMLUtil;
import jeus.tool.manager.WIOParameters;
import jeus.tool.monitorui.schema.MonitorItem;

public class MonitorTableModel extends AbstractTableModel {
    private MonitorItem[] schemaInfo = null;
    private String[] columnNames = null;
    /**
     * One ArrayList of cell strings per row, in schema order; null until the first accepted
     * setMonitorData call.
     */
    private ArrayList monitorData = null;
    String LANGUAGE = WIOParameters.LANGUAGE;

    public MonitorTableModel(MonitorItem[] schemaInfo) {
        if (schemaInfo != null) {
            columnNames = new String[schemaInfo.length];
            this.schemaInfo = schemaInfo;
            for (int i = 0; i < schemaInfo.length; i++) {
                MonitorItem myItem = schemaInfo[i];
                // A blank display name such as "  " trims to empty, so the item's name becomes the
                // header.
                if (myItem.getDisplayName() != null && !myItem.getDisplayName().trim().equals(""))
                    columnNames[i] = myItem.getDisplayName();
                else
                    columnNames[i] = myItem.getName();
            }
        } else
            columnNames = new String[0];
    }

    /**
     * A null list or missing schema keeps the previous rows; otherwise all rows are replaced. No
     * change event is fired here, so the caller must refresh the view.
     */
    public void setMonitorData(Vector dataList) {
        if (dataList == null)
            return;
        if (schemaInfo == null)
            return;
        monitorData = new ArrayList();
        for (int i = 0; i < dataList.size(); i++) {
            XMLTree dataItem = (XMLTree) dataList.get(i);
            ArrayList oneDataSet = new ArrayList();
            for (int j = 0; j < schemaInfo.length; j++) {
                String xmlName = schemaInfo[j].getName();
                // The cell is the subtree value named by the schema item's name.
                String value = XMLUtil.getSubtreeValue(dataItem, xmlName);
                oneDataSet.add(value);
            }
            monitorData.add(oneDataSet);
        }
    }

    public int getColumnCount() {
        if (columnNames == null)
            return 0;
        return columnNames.length;
    }

    public Object getValueAt(int row, int column) {
        // getRowCount reports 0 while monitorData is null, so rows are only asked for after data
        // has been set.
        ArrayList oneSet = (ArrayList) monitorData.get(row);
        if (oneSet == null)
            return new String("not reachable");
        return oneSet.get(column);
    }

    public int getRowCount() {
        if (monitorData == null)
            return 0;
        return monitorData.size();
    }

    public String getColumnName(int column) {
        if (columnNames == null)
            return "not set";
        return columnNames[column];
    }

    public boolean isCellEditable(int row, int column) {
        return false;
    }
}
