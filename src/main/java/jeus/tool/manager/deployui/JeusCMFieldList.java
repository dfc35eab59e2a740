/*
 * Shows CMP field entries, each an XMLTree, in a four-column editable table and hands the same
 * trees back as the value. setValue clears the model, can relabel each tree with the container's
 * multi display name, appends it, and fires one data-changed event. getValue returns the model's
 * own row Vector. Cell edits write straight into each row's XMLTree child elements, creating
 * column-name, type or exclude-field when absent, so edits show up in getValue with no copy step.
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

public class JeusCMFieldList extends MultiConfigList {
	Vector valueList;
	JTable methodTable;
	CMFieldModel myModel;
	
	
	public JeusCMFieldList(ConfigContainer anyConfig) {
		title = anyConfig.getName();
		configContainer = anyConfig;
		valueList = new Vector();
		methodTable = new JTable();		
		// The model keeps its rows in its own Vector, so this table and getValue share one row
		// list.
		myModel = new CMFieldModel(this);	
		methodTable.setModel(myModel);
	
		try {
			this.removeAll();
			this.setLayout(null);
			this.setBorder(null);
			this.setLayout(new BorderLayout());			
			JScrollPane scroll = new JScrollPane(methodTable);
			scroll.setPreferredSize(new Dimension(250, 240));			
			this.add(scroll, BorderLayout.CENTER);
		} catch(Exception e) {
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
	 * A value that is not a Vector, including null, leaves the table empty after the clear. Each
	 * element is cast to XMLTree, so any other element type throws ClassCastException.
	 */
	public void setValue(Object val) {
		clear();
		
		if(val instanceof Vector) {
			Vector valueList = (Vector) val;
			Enumeration enumeration = valueList.elements();
			
			while(enumeration.hasMoreElements()) {				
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
		// Fired once after all rows are added, since addItem itself fires no table event.
		myModel.fireTableDataChanged();
	}
	
	/**
	 * Adapts a Vector of XMLTree rows to JTable: column 0 shows the field child's text and columns
	 * 1 to 3 read and write the column-name, type and exclude-field children.
	 */
	static class CMFieldModel extends AbstractTableModel {	
		String [] columnNames;		
		Vector data;	
		private final JeusCMFieldList owner;
			
		public CMFieldModel(JeusCMFieldList owner) {		
			this.owner = owner;
			data = null;
			
			columnNames = new String[4]; 
			columnNames[0] = "field";
			columnNames[1] = "column name";
			columnNames[2] = "type";
			columnNames[3] = "exclude";

			data = new Vector();					
		}

		public int getColumnCount() {
			return columnNames.length;
		}

		public int getRowCount() {
			return data.size();
		}
		
		public void clear() {
			if(data != null) data.clear();
			fireTableDataChanged();
		}

		public String getColumnName(int col) {
				return columnNames[col];		
		}

		public Vector getValues() {
			return data;
		}
	
		/**
		 * Boolean values from the exclude checkbox become "true" or "false", and any other value
		 * is cast to String. Column 0 and unknown columns return without firing a cell update.
		 */
		public void setValueAt(Object value, int row, int col) { 				
				String strValue;
				
				if(value instanceof Boolean) {
					Boolean bvalue = (Boolean) value;
					strValue = String.valueOf(bvalue);
				} else {
					strValue = (String)value;
				} 
				
				
				XMLTree selectedOne = (XMLTree)data.get(row);
				if(selectedOne == null) return;
				
				if(col == 1) {
					// The first existing child is updated in place, so repeated edits never add
					// duplicate elements.
					XMLTree existElement = selectedOne.getFirstElement("column-name");
					if(existElement == null) {
						existElement = new XMLTree("column-name");
						existElement.setValue(strValue);
						selectedOne.addElement(existElement);
					} else {
						existElement.setValue(strValue);
					}
					
				} else if(col == 2) {
					XMLTree existElement = selectedOne.getFirstElement("type");
					
					if(existElement == null) {
						existElement = new XMLTree("type");
						existElement.setValue(strValue);
						selectedOne.addElement(existElement);
						
					} else {
						existElement.setValue(strValue);
					}
				} else if(col == 3) {
					XMLTree existElement = selectedOne.getFirstElement("exclude-field");
						
					if(existElement == null) {
						existElement = new XMLTree("exclude-field");
						existElement.setValue(strValue);
						selectedOne.addElement(existElement);								
					} else {
						existElement.setValue(strValue);
					}						
				} else return;
								
				fireTableCellUpdated(row, col);				
		}
		
		/**
		 * Column 3 returns a Boolean parsed from exclude-field, so missing text or anything other
		 * than "true" in any case reads as false. Other columns return the child's text, or ""
		 * when it is absent.
		 */
		public Object getValueAt(int row, int col) {
				String value = null;
				XMLTree selectedOne = (XMLTree)data.get(row);				
				if(selectedOne == null ) return null;					
			
				if(col == 0) {
					value = XMLUtil.getSubtreeValue(selectedOne, "field");
				}
				if(col == 1) {
					value = XMLUtil.getSubtreeValue(selectedOne, "column-name");
				}
				
				if(col == 2) {
					value = XMLUtil.getSubtreeValue(selectedOne, "type");
				}
				
				if(col == 3) {
					value = XMLUtil.getSubtreeValue(selectedOne, "exclude-field");
					return new Boolean(value);
				}								
				if(value == null)
					return "";			
				else				
					return value;
				
		}
			
		/**
		 * Takes the class of row 0's value, giving Boolean for column 3, which JTable draws as a
		 * checkbox, and String for the rest.
		 */
		public Class getColumnClass(int c) {
			return getValueAt(0, c).getClass();					
		}
			
		public void addItem(XMLTree value) {
				data.add(value);		
		}

		/**
		 * Column 0, the field name, is read-only and all other columns are editable.
		 */
		public boolean isCellEditable(int row, int col) {
			if(col < 1 ) {
				return false;
			} 
			return true;				
		}
	}
	
}
