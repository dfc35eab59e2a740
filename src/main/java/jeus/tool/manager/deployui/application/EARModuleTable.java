/*
 * JTable over an EARModuleMapModel that turns the rows the user has ticked into module descriptor
 * trees. getModuleList reads the model's current kind to know which column holds the selection
 * flag and which element to build. setType switches the kind through the model and then redraws.
 */
package jeus.tool.manager.deployui.application;

import java.util.ArrayList;

import javax.swing.JTable;

import jeus.tool.common.xml.XMLTree;
import jeus.tool.common.xml.XMLUtil;

public class EARModuleTable extends JTable{
    EARModuleMapModel myModel;

    public EARModuleTable(EARModuleMapModel model){
	super(model);
	myModel = model;
    }

    /**
     * Returns null without a model; otherwise one XMLTree per ticked row, in row order. The list
     * is empty if nothing is ticked or the kind matches none of the four branches. Example: a
     * ticked web row {"w.war", "", "/w.war", true} yields module > web > (web-uri w.war,
     * context-root /w.war) with no alt-dd element.
     */
    public ArrayList getModuleList(){
	if(myModel == null) return null;
	ArrayList moduleList = new ArrayList();

	if (myModel.getType() == EARModuleMapModel.WEB) {
	    for(int i = 0 ; i < myModel.getRowCount() ; i++){
		// Index 3 is the flag in the four-column web layout; the other three branches read index
		// 2.
		Boolean isSelected = (Boolean)myModel.getValueAt(i, 3);

		if(isSelected.booleanValue()){
		    String uri = (String)myModel.getValueAt(i, 0);
		    String altdd = (String)myModel.getValueAt(i, 1);
		    String contextRoot = (String)myModel.getValueAt(i, 2);
		    XMLTree moduleTree = new XMLTree("module");
		    XMLTree webTree = new XMLTree("web");
		    XMLUtil.constructSubtree(webTree, "web-uri", uri);
		    XMLUtil.constructSubtree(webTree, "context-root", contextRoot);
		    moduleTree.addElement(webTree);

		    // An alt-dd that is null, empty or only whitespace is left out of the tree instead of
		    // being written empty.
		    if (altdd != null && !altdd.trim().equals("")) {
			XMLUtil.constructSubtree(moduleTree, "alt-dd", altdd);
		    }
		    moduleList.add(moduleTree);
		}
	    }
	} else if (myModel.getType() == EARModuleMapModel.CONNECTOR) {
	    for(int i = 0 ; i < myModel.getRowCount() ; i++){
		Boolean isSelected = (Boolean)myModel.getValueAt(i, 2);

		if(isSelected.booleanValue()){
		    String uri = (String)myModel.getValueAt(i, 0);
		    String altdd = (String)myModel.getValueAt(i, 1);
		    XMLTree moduleTree = new XMLTree("module");
		    // Kinds other than web put the URI directly in an element named after the kind, with
		    // no nested subtree.
		    XMLUtil.constructSubtree(moduleTree, "connector", uri);

		    if (altdd != null && !altdd.trim().equals("")) {
			XMLUtil.constructSubtree(moduleTree, "alt-dd", altdd);
		    }
		    moduleList.add(moduleTree);
		}
	    }
	} else if (myModel.getType() == EARModuleMapModel.EJB) {
	    for(int i = 0 ; i < myModel.getRowCount() ; i++){
		Boolean isSelected = (Boolean)myModel.getValueAt(i, 2);

		if(isSelected.booleanValue()){
		    String uri = (String)myModel.getValueAt(i, 0);
		    String altdd = (String)myModel.getValueAt(i, 1);
		    XMLTree moduleTree = new XMLTree("module");
		    XMLUtil.constructSubtree(moduleTree, "ejb", uri);

		    if (altdd != null && !altdd.trim().equals("")) {
			XMLUtil.constructSubtree(moduleTree, "alt-dd", altdd);
		    }
		    moduleList.add(moduleTree);
		}
	    }
	} else if (myModel.getType() == EARModuleMapModel.JAVA) {
	    for(int i = 0 ; i < myModel.getRowCount() ; i++){
		Boolean isSelected = (Boolean)myModel.getValueAt(i, 2);

		if(isSelected.booleanValue()){
		    String uri = (String)myModel.getValueAt(i, 0);
		    String altdd = (String)myModel.getValueAt(i, 1);
		    XMLTree moduleTree = new XMLTree("module");
		    XMLUtil.constructSubtree(moduleTree, "java", uri);

		    if (altdd != null && !altdd.trim().equals("")) {
			XMLUtil.constructSubtree(moduleTree, "alt-dd", altdd);
		    }
		    moduleList.add(moduleTree);
		}
	    }
	}

	return moduleList;
    }

    public void setType(int type) {
	// changeType already fires a structure event; repaint only asks for the table to be drawn
	// again.
	myModel.changeType(type);
	repaint();
    }
}
