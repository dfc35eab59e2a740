/*
 * Shows a list of XML trees as an editable Swing table and writes edits back into those trees. The
 * constructor picks the columns from the container name: "env" gives name, type and value, and any
 * other name gives ref-name and export-name. setValue clears EnvTableModel and loads the trees
 * into it, and table edits go through EnvTableModel.setValueAt into those same trees. getValue
 * returns the tree list and rebuilds msgVector with a message for each env row lacking a value or
 * each jndi-info row lacking an export-name. getMessage reports what the latest getValue call
 * collected.
 */
package jeus.tool.manager.deployui;

import java.awt.BorderLayout;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

import jeus.tool.common.xml.XMLTree;
import jeus.tool.common.xml.XMLUtil;
import jeus.tool.configui.MultiConfigList;
import jeus.tool.configui.schema.ConfigContainer;
import jeus.util.ErrorMsgManager;

/**
 * The JeusEnvList is the UI class for handling env or jndi-info container of ejb-jar. 
 */
public class JeusEnvList extends MultiConfigList {

    Vector valueList;
    JTable envTable;

    EnvTableModel myModel;
    
    /**
     * Validation messages from the most recent getValue call; null until getValue first runs.
     */
    Vector msgVector;

    public JeusEnvList(ConfigContainer anyConfig) {
        this.title = anyConfig.getName();
        this.configContainer = anyConfig;
        valueList = new Vector();
        envTable = new JTable();
        
        // The column set chosen here fixes getColumnCount, which isCellEditable uses to make only
        // the last column editable.
        if(anyConfig.getName().equals("env")) {
            String[] colNames = { "name", "type", "value" };
            myModel = new EnvTableModel(this, colNames);
        } else {
            String[] colNames = { "ref-name", "export-name" };
            myModel = new EnvTableModel(this, colNames);
        }
        
        envTable.setModel(myModel);

        // Drops any inherited children and installs a BorderLayout so the scrolling table fills
        // the panel; a failure here is only printed, leaving the panel without the table.
        try {
            removeAll();
            setLayout(null);
            setBorder(null);
            setLayout(new BorderLayout());

            JScrollPane scroll = new JScrollPane(envTable);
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

    /**
     * Returns the model's own row vector, not a copy, so the caller gets the trees as they were
     * edited in the table.
     */
    public Object getValue() {
        Vector xmlValues = myModel.getValues();
        if(xmlValues == null) {
            msgVector = null;
            return xmlValues;
        }
        
        msgVector = new Vector();
        
        Enumeration enumeration = xmlValues.elements();
        while (enumeration.hasMoreElements()) {
            XMLTree nextTree = (XMLTree) enumeration.nextElement();
            if(nextTree.getName().equals("env")) {
                String value = "value";
                // A child that is missing, has no text or holds only whitespace counts as empty;
                // for example an env row whose value is "  " trims to "" and gets a message.
                if(nextTree.getFirstElement(value) == null || nextTree.getFirstElement(value).getValue() == null || nextTree.getFirstElement(value).getValue().trim().equals("")) {
                    // The localized message is looked up by code 12500, with the element name and
                    // the missing child name as arguments.
                    msgVector.add(ErrorMsgManager.getLocalizedString(12500, new String[]{"env", "value"}));
                }    
            } 
            
            if(nextTree.getName().equals("jndi-info")) {
                String value = "export-name";
                if(nextTree.getFirstElement(value) == null || nextTree.getFirstElement(value).getValue() == null || nextTree.getFirstElement(value).getValue().trim().equals("")) {
                    msgVector.add(ErrorMsgManager.getLocalizedString(12500, new String[]{"jndi-info", "export-name"}));
                }
            }
        }
        
        return xmlValues;
    }

    public Vector getMessage() {
        return msgVector;
    }

    /**
     * Earlier rows are cleared first, so the table ends up holding exactly the trees in val; a
     * non-Vector argument leaves it empty.
     */
    public void setValue(Object val) {
        clear();

        if (val instanceof Vector) {
            Vector valueList = (Vector) val;

            Enumeration enumeration = valueList.elements();

            while (enumeration.hasMoreElements()) {
                XMLTree itemTree = (XMLTree) enumeration.nextElement();
                // When the container has a multi display name, it is set on each tree before the
                // tree becomes a row.
                if(configContainer != null) {
                    String elementName = configContainer.getMultiDisplayName();
                    if(elementName != null) {
                        itemTree.setDisplayItemName(elementName);
                    }
                }
                myModel.addItem(itemTree);
                // The table is notified after each added row rather than once at the end.
                envTable.tableChanged(new TableModelEvent(myModel));
            }
        }
    }

    /**
     * Table model whose rows are the XML trees themselves; cell reads and writes go straight to
     * child elements of each row's tree, so no separate copy of the data is kept.
     */
    static class EnvTableModel extends AbstractTableModel {
        private final JeusEnvList owner;
        
        String[] columnNames;
        Vector data;

        public EnvTableModel(JeusEnvList owner, String[] colNames) {
            this.owner = owner;
            data = null;
            columnNames = colNames;
            data = new Vector();
        }

        public int getColumnCount() {
            return columnNames.length;
        }

        public int getRowCount() {
            return data.size();
        }

        /**
         * Empties the rows and reports that all data changed, so the table repaints with zero
         * rows.
         */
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
         * Only the value column of an env row (index 2) and the export-name column of a jndi-info
         * row (index 1) are written, and the child element is created if absent; for example,
         * editing column 2 of an env tree with no value child adds a new value element holding the
         * typed text.
         */
        public void setValueAt(Object value, int row, int col) {
            String strValue = (String) value;
            XMLTree selectedOne = (XMLTree) data.get(row);

            if (selectedOne == null)
                return;

            if(selectedOne.getName().equals("env")) {
                if (col == 2) {
                    XMLTree existElement = selectedOne.getFirstElement("value");  
                    if(existElement == null) {
                        existElement = new XMLTree("value");
                        existElement.setValue(strValue);
                        selectedOne.addElement(existElement);
                    } else {
                        existElement.setValue(strValue);
                    }
                }
            } else if(selectedOne.getName().equals("jndi-info")) {
                if (col == 1) {
                    XMLTree existElement = selectedOne.getFirstElement("export-name");  
                    if(existElement == null) {
                        existElement = new XMLTree("export-name");
                        existElement.setValue(strValue);
                        selectedOne.addElement(existElement);
                    } else {
                        existElement.setValue(strValue);
                    }
                }
            } else {
                fireTableCellUpdated(row, col);
            }
        }

        /**
         * Maps columns to child element names by the row's element name; a missing child reads as
         * "" so the cell shows blank, while rows with any other element name read as null.
         */
        public Object getValueAt(int row, int col) {
            XMLTree selectedOne = (XMLTree) data.get(row);

            if (selectedOne == null)
                return null;
            
            if(selectedOne.getName().equals("env")) {
                String value = null;
                if (col == 0) {
                    value = XMLUtil.getSubtreeValue(selectedOne, "name");
                }
                
                if (col == 1) {
                    value = XMLUtil.getSubtreeValue(selectedOne, "type");
                }
                
                if (col == 2) {
                    value = XMLUtil.getSubtreeValue(selectedOne, "value");
                }
                
                if (value == null)
                    return "";
                else
                    return value;
                
            } else if(selectedOne.getName().equals("jndi-info")) {
                String value = null;
                if (col == 0) {
                    value = XMLUtil.getSubtreeValue(selectedOne, "ref-name");
                }
                
                if (col == 1) {
                    value = XMLUtil.getSubtreeValue(selectedOne, "export-name");
                }
                
                if (value == null)
                    return "";
                else
                    return value;
            } else {
                return null;
            }

            
        }

        /**
         * The class comes from the row 0 value, which is a String for env and jndi-info rows.
         */
        public Class getColumnClass(int c) {
            return getValueAt(0, c).getClass();
        }

        public void addItem(XMLTree value) {
            data.add(value);
        }

        /**
         * With three columns only column 2 is editable, and with two columns only column 1,
         * matching the columns setValueAt writes.
         */
        public boolean isCellEditable(int row, int col) {
            
            if(getColumnCount() == 3) {
                if (col < 2) {
                    return false;
                } else {
                    return true;
                }
            } else {
                if (col < 1) {
                    return false;
                } else {
                    return true;
                }
            }
        }
    }

}
