/*
 * A JTable over an EngineMapModel whose rows carry a node, an engine, sometimes a group, and a
 * selection check box. getEngineList gathers the checked rows into a table keyed by node name.
 * Built from plain vectors, the table keeps no model, so its model-based methods return null or do
 * nothing.
 */
package jeus.tool.manager.common;

import java.util.Hashtable;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.JTable;

/**
* This EngineTable include JTable and EngineMapModel.
* NodeEngineTable initializes using EngineMapModel.
* @see EngineMapModel
* 
*/

public class NodeEngineTable extends JTable{
	/**
	 * Null when the Vector constructor was used.
	 */
	EngineMapModel myModel;
	
	public NodeEngineTable(Vector data, Vector namevec){
		super(data, namevec);
	}

	public NodeEngineTable(EngineMapModel model) {
		super(model);
		myModel = model;
	}
	
	/**
	 * Returns an empty Hashtable when nothing is checked, and null without a model.
	 */
	public Hashtable getEngineList() {
		if (myModel == null) return null;
		
		Hashtable resultTable = new Hashtable();
		for(int i=0;i<myModel.getRowCount();i++){
			// type 4 rows carry a group column before the selection column
			if (myModel.getType() == 4 && !myModel.isForEngineOnly()) { 
				// Result shape here: node name to a Hashtable of engine name to a sorted TreeSet
				// of groups. Rows (n1,e1,g2) and (n1,e1,g1) give {n1={e1=[g1, g2]}}, and a
				// repeated group is stored once.
				Boolean isSelected = (Boolean)myModel.getValueAt(i,3);
				if (isSelected.booleanValue()) {
					String nodeName = (String)myModel.getValueAt(i,0);
					String engineName = (String)myModel.getValueAt(i,1);
					String groupName = (String)myModel.getValueAt(i,2);
			
					if(resultTable.get(nodeName) == null){
					 	Hashtable engineList = new Hashtable();
					 	TreeSet groupList = new TreeSet();
						groupList.add(groupName);
						engineList.put(engineName,groupList);
						resultTable.put(nodeName,engineList);
					} else {
						Hashtable engineList = (Hashtable)resultTable.get(nodeName);
						TreeSet groupList = (TreeSet)engineList.get(engineName);
						
						if(groupList == null)
						{
							groupList = new TreeSet();
							groupList.add(groupName);
							engineList.put(engineName,groupList);
						} else {
							groupList.add(groupName);
						}
					}
				}
			} else {
				// Other types map node name to a Vector of engine names in row order, for example
				// {n1=[e1, e2]}; a repeated engine name is added again.
				Boolean isSelected = (Boolean)myModel.getValueAt(i,2);
				if (isSelected.booleanValue()) {
					String nodeName = (String)myModel.getValueAt(i,0);
					String engineName = (String)myModel.getValueAt(i,1);	
			
					if(resultTable.get(nodeName) == null){
						Vector engineList = new Vector();
						engineList.add(engineName);
						resultTable.put(nodeName,engineList);
					} else {
						Vector engineList = (Vector)resultTable.get(nodeName);
						engineList.add(engineName);
					}
				}
			}
		}	
		return resultTable;
	}
	
	/**
	 * Delegates to the model, and does nothing without one.
	 */
	public void setAllSelect()
	{
		if (myModel == null) return;
		myModel.setAllSelect();
	}
	
	public void setAllDeselect()
	{
		if (myModel == null) return;
		myModel.setAllDeselect();
	}
}
