/*
 * Fills an editable choice with module entries from the EAR inspector stored in the session;
 * setModuleType must be called before init, which uses it to pick one of five lists.
 */
package jeus.tool.builder.ui.custom;

import java.util.Vector;

import jeus.tool.builder.inspector.module.EARInspector;
import jeus.tool.xmlui.component.XMLUIChoice;

public class ModuleChoice extends XMLUIChoice {
	String moduleType;

	public void init() {
		EARInspector earInspector = (EARInspector)getSession().getAttribute("EAR_Inspector");

		Vector v = null;

		if(moduleType.equals("ejb")) v = earInspector.getEJB();
		else if(moduleType.equals("web-uri")) v = earInspector.getWeb();
		else if(moduleType.equals("context-root")) v = earInspector.getWebConextRoot();
		else if(moduleType.equals("connector")) v = earInspector.getConnector();
		else if(moduleType.equals("java")) v = earInspector.getJava();

		// An unmatched module type leaves v null, and the choice starts empty.
		if(v != null) {
			for(int k = 0; k < v.size(); k++) {
				addItem(v.elementAt(k));
			}
		}
		comboBox.setEditable(true);
	}

	public void setModuleType(String moduleType) {
		this.moduleType = moduleType;
	}
}
