/*
 * Adds EAR modules to a multi-item config list: add opens an EARModuleCreatePane in a ConfigDialog
 * and, when the dialog is confirmed and returns a list, labels each returned XMLTree with the
 * container's multi display name, if one is set, and appends it with addItem.
 */
package jeus.tool.manager.deployui.application;

import java.util.ArrayList;

import jeus.tool.common.ConfigDialog;
import jeus.tool.common.xml.XMLTree;
import jeus.tool.configui.MultiConfigList;
import jeus.tool.configui.schema.ConfigContainer;

public class EARModuleCreateList extends MultiConfigList {

	public EARModuleCreateList(ConfigContainer cc) {
		super(cc);
	}

	public void add() {
		EARModuleCreatePane moduleAddPane = new EARModuleCreatePane(configContainer);
		moduleAddPane.setTitle(configContainer.getName());
		ConfigDialog dlg = new ConfigDialog(moduleAddPane);
		dlg.setCustomizeErrorDlg();
		dlg.showDialog();
		if (dlg.getOk() == false) {
			return;
		}

		ArrayList childXMLs = (ArrayList)dlg.getConfig();
		if (childXMLs == null) {
			return;
		}


		for (int i = 0; i < childXMLs.size(); i++) {
			XMLTree oneChildXML = (XMLTree)childXMLs.get(i);
			
			if (configContainer != null) {
				String elementName = configContainer.getMultiDisplayName();
				if (elementName != null) {
					oneChildXML.setDisplayItemName(elementName);
				}					
			}
			addItem(oneChildXML);
		}	
	}

	
}
