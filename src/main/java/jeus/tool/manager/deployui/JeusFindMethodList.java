/*
 * Shows a list of XML trees as a two-column table of method and SQL condition, where only the SQL
 * condition can be edited. setValue clears FindMethodModel, loads each tree as a row and fires one
 * data-changed event. Edits in the second column are written into the row tree's "sql" child.
 * getValue hands back the model's own row vector holding those edited trees.
 */
package jeus.tool.manager.deployui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import jeus.tool.common.xml.XMLTree;
import jeus.tool.common.xml.XMLUtil;
import jeus.tool.configui.MultiConfigList;
import jeus.tool.configui.schema.ConfigContainer;

public class JeusFindMethodList extends MultiConfigList {

    Vector valueList;
    JTable methodTable;

    FindMethodModel myModel;

    public JeusFindMethodList(ConfigContainer anyConfig) {
        this.title = anyConfig.getName();
        this.configContainer = anyConfig;
        valueList = new Vector();
        methodTable = new JTable();

        myModel = new FindMethodModel(this);

        methodTable.setModel(myModel);

        // Drops inherited children and installs a BorderLayout; the scroll pane asks for a 70 by
        // 120 pixel preferred size, and a failure here is only printed.
        try {
            removeAll();
            setLayout(null);
            setBorder(null);
            setLayout(new BorderLayout());
            JScrollPane scroll = new JScrollPane(methodTable);
            scroll.setPreferredSize(new Dimension(70, 120));
            this.add(scroll, BorderLayout.CENTER);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clear() {
        myModel.clear();
    }

    public void resetValue() {
        clear();
    }

    public Object getValue() {
        return myModel.getValues();
    }

    /**
     * Clears first so the rows match val exactly; a non-Vector argument leaves the table empty,
     * and the single event at the end refreshes the table in either case.
     */
    public void setValue(Object val) {
        clear();

        if (val instanceof Vector) {
            Vector valueList = (Vector) val;

            Enumeration enumeration = valueList.elements();

            while (enumeration.hasMoreElements()) {
                XMLTree itemTree = (XMLTree) enumeration.nextElement();

                if(configContainer != null) {
                    String elementName = configContainer.getMultiDisplayName();
                    if(elementName != null) {
                        itemTree.setDisplayItemName(elementName);
                    }
                }
                myModel.addItem(itemTree);
            }
        }
        myModel.fireTableDataChanged();
    }

    /**
     * Table model whose rows are the XML trees themselves: column 0 reads the "method" child and
     * column 1 the "sql" child, so edits change the trees directly.
     */
    static class FindMethodModel extends AbstractTableModel {
        private final JeusFindMethodList owner;
        
        String[] columnNames;
        Vector data;

        public FindMethodModel(JeusFindMethodList owner) {
            this.owner = owner;
            data = null;
            columnNames = new String[] { "Method", "SQL condition" };
            data = new Vector();
        }

        public int getColumnCount() {
            return columnNames.length;
        }

        public int getRowCount() {
            return data.size();
        }

        public void clear() {
            if (data != null)
                data.clear();
            fireTableDataChanged();
        }

        public String getColumnName(int col) {
            return columnNames[col];
        }

        public Vector getValues() {
            return data;
        }

        /**
         * Only column 1 is written: the "sql" child is updated or, if absent, created with the
         * typed text, and the cell is then repainted; edits aimed at column 0 are ignored.
         */
        public void setValueAt(Object value, int row, int col) {
            String strValue = (String) value;
            XMLTree selectedOne = (XMLTree) data.get(row);

            if (selectedOne == null)
                return;

            if (col == 1) {
                XMLTree existElement = selectedOne.getFirstElement("sql");  
                if(existElement == null) {
                    existElement = new XMLTree("sql");
                    existElement.setValue(strValue);
                    selectedOne.addElement(existElement);
                } else {
                    existElement.setValue(strValue);
                }
                fireTableCellUpdated(row, col);
            } 
        }

        /**
         * A missing child reads as "" so the cell shows blank; for example, a tree with a method
         * child but no sql child shows an empty SQL condition cell.
         */
        public Object getValueAt(int row, int col) {
            XMLTree selectedOne = (XMLTree) data.get(row);

            if (selectedOne == null)
                return null;
            
            String value = null;
            
            if (col == 0) {
                value = XMLUtil.getSubtreeValue(selectedOne, "method");
            }
            
            if (col == 1) {
                value = XMLUtil.getSubtreeValue(selectedOne, "sql");
            }
            
            if (value == null)
                return "";
            else
                return value;
            
        }

        /**
         * The class comes from row 0, which is a String whenever row 0 holds a tree.
         */
        public Class getColumnClass(int c) {
            return getValueAt(0, c).getClass();
        }

        public void addItem(XMLTree value) {
            data.add(value);
        }

        /**
         * Column 0 (Method) is read-only and column 1 (SQL condition) is editable, matching the
         * only column setValueAt writes.
         */
        public boolean isCellEditable(int row, int col) {
            if (col < 1) {
                return false;
            } else {
                return true;
            }
        }
    }

}
