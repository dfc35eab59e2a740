/*
 * Fills an editable choice with class names read from an EJB inspector kept in the session. The
 * setters for bean type and field type must run before init, which uses the bean type to pick the
 * inspector's session key and the field type to pick one of its five class lists.
 */
package jeus.tool.builder.ui.custom;

import java.util.Vector;

import jeus.tool.builder.inspector.module.EJBInspector;
import jeus.tool.xmlui.component.XMLUIChoice;

public class ClassChoice extends XMLUIChoice {
	private String beanType;
	private String fieldType;
	public void init() {
		if(beanType.equals("entity")) {
			ejbInspector = (EJBInspector)getSession().getAttribute("Entity_Bean_Inspector");
		} else if(beanType.equals("session")) {
			ejbInspector = (EJBInspector)getSession().getAttribute("Session_Bean_Inspector");
		} else if(beanType.equals("message_driven")) {
			ejbInspector = (EJBInspector)getSession().getAttribute("Message_Driven_Bean_Inspector");
		}

		Vector v = null;

		// An unmatched bean type leaves the inspector null, so the choice stays empty but
		// editable.
		if(ejbInspector != null) {
			if(fieldType.equals("ejb-class")) v = ejbInspector.getEjbClass();
			else if(fieldType.equals("home")) v = ejbInspector.getHome();
			else if(fieldType.equals("remote")) v = ejbInspector.getRemote();
			else if(fieldType.equals("local-home")) v = ejbInspector.getLocalHome();
			else if(fieldType.equals("local")) v = ejbInspector.getLocal();

			if(v != null) {
				for(int k = 0; k < v.size(); k++) {
					addItem(v.elementAt(k));
				}
			}

		}
		comboBox.setEditable(true);
	}

	EJBInspector ejbInspector = null;
	public void setBeanType(String type) { beanType = type; }
	public void setFieldType(String type) { fieldType = type; }
}
