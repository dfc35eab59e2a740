/*
 * Shows one MonitorContainer as a titled, read-only table inside a scroll pane. The constructor
 * titles the panel from the container's display name or name. If the schema has items, it builds a
 * MonitorTableModel and puts status renderers on "Status" columns. setValue and setMonitorData
 * push a Vector of XMLTree records through the model and redraw the viewport, while getValue
 * returns the last Vector passed in. The nested renderers colour cells by row position or by
 * status text.
 */
package jeus.tool.monitorui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

import jeus.tool.configui.ConfigPanel;
import jeus.tool.manager.WIOParameters;
import jeus.tool.monitorui.schema.MonitorContainer;
import jeus.tool.monitorui.schema.MonitorItem;

public class MonitorTablePane extends JPanel implements ConfigPanel {
    JTable monitorTable = new JTable();
    MonitorTableModel myModel = null;
    JScrollPane scroll = new JScrollPane();
    Vector data;
    MonitorItem[] schemaInfo;
    String containerName;
    String LANGUAGE = WIOParameters.LANGUAGE;

    public MonitorTablePane(MonitorContainer schema) {
        schemaInfo = schema.getMonitorItem();
        containerName = schema.getName();
        // Same fallback as the column headers: a blank display name keeps the plain name.
        if (schema.getDisplayName() != null && !schema.getDisplayName().trim().equals("")) {
            containerName = schema.getDisplayName();
        }
        setLayout(new BorderLayout());
        JLabel titleLB = new JLabel(containerName);
        add(titleLB, BorderLayout.NORTH);
        // Without schema items only the title is shown and myModel stays null, so setMonitorData,
        // setValue and resetValue must not be called on such a pane.
        if (schemaInfo == null)
            return;
        myModel = new MonitorTableModel(schemaInfo);
        monitorTable.setModel(myModel);
        // Width is read once the model has created the columns; the height is fixed at 200 pixels.
        int preferWidth = (int) monitorTable.getPreferredSize().getWidth();
        setUpStatusType();
        scroll.getViewport().add(monitorTable, null);
        add(scroll, BorderLayout.CENTER);
        setPreferredSize(new Dimension(preferWidth, 200));
    }

    /**
     * Loads an empty list to clear the rows; passing null would keep the old rows instead.
     */
    public void resetValue() {
        setMonitorData(new Vector());
    }

    public Vector getMessage() {
        return null;
    }

    public void setUpStatusType() {
        if (schemaInfo == null)
            return;
        for (int i = 0; i < schemaInfo.length; i++) {
            MonitorItem myItem = schemaInfo[i];
            if (myItem.getType() != null && myItem.getType().equals("Status")) {
                // Columns are looked up by view index, which matches schemaInfo[i] while columns
                // are in model order, as they are at construction.
                TableColumn myColumn = monitorTable.getColumnModel().getColumn(i);
                myColumn.setCellRenderer(new StatusCellRenderer(this));
            }
        }
    }

    public void setMonitorData(Vector dataList) {
        // data keeps the caller's list so getValue returns it as given, and the model's rows are
        // rebuilt from it before the viewport is redrawn.
        data = dataList;
        myModel.setMonitorData(dataList);
        monitorTable.setModel(myModel);
        scroll.getViewport().repaint();
        scroll.getViewport().updateUI();
    }

    public Object getValue() {
        return data;
    }

    public void setValue(Object val) {
        setMonitorData((Vector) val);
    }

    /**
     * Same column scan as setUpStatusType, but it puts row-coloured renderers on columns typed
     * "Identify".
     */
    public void setColoring() {
        if (schemaInfo == null)
            return;
        for (int i = 0; i < schemaInfo.length; i++) {
            MonitorItem myItem = schemaInfo[i];
            if (myItem.getType() != null && myItem.getType().equals("Identify")) {
                TableColumn myColumn = monitorTable.getColumnModel().getColumn(i);
                myColumn.setCellRenderer(new IdentifyCellRenderer(this));
            }
        }
    }

    public static class IdentifyCellRenderer extends DefaultTableCellRenderer {
        private final MonitorTablePane owner;

        public IdentifyCellRenderer(MonitorTablePane owner) {
            this.owner = owner;
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                                                       int row, int column) {
            super.setValue(value);
            super.setFont(table.getFont());
            WIOParameters prams = new WIOParameters();
            Color[] colorList = prams.monitorColorList;
            int colorSize = colorList.length;
            // Row colour cycles through the monitor colour list; with four colours, row 5 gets
            // colour 1. Selection and focus are not shown.
            int index = row % colorSize;
            super.setBackground(colorList[index]);
            super.setForeground(Color.black);
            return this;
        }
    }

    public static class StatusCellRenderer extends DefaultTableCellRenderer {
        private final MonitorTablePane owner;

        public StatusCellRenderer(MonitorTablePane owner) {
            this.owner = owner;
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                                                       int row, int column) {
            super.setValue(value);
            super.setFont(table.getFont());
            // A non-String value such as null keeps whatever colours this renderer last set for an
            // earlier cell.
            if (value instanceof String) {
                String val = (String) value;
                // Matching ignores case, so "Running" or "ON" show green and any other string,
                // e.g. "off", shows red.
                if (val.compareToIgnoreCase("true") == 0 || val.compareToIgnoreCase("on") == 0 ||
                        val.compareToIgnoreCase("running") == 0) {
                    super.setBackground(Color.green);
                    super.setForeground(Color.black);
                }
                else {
                    super.setBackground(Color.red);
                    super.setForeground(Color.white);
                }
            }
            return this;
        }

    }
}
