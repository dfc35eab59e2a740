package jeus.tool.xmlui.component;

import javax.swing.JComponent;
import javax.swing.JPanel;

import jeus.tool.xmlui.engine.XMLUISession;

/**
 * A component editing one item of a descriptor editor, in the editor's session.
 */
public abstract class XMLUIComponent extends JPanel {
	private XMLUISession session;

	public XMLUISession getSession() {
		return session;
	}

	public void setSession(XMLUISession session) {
		this.session = session;
	}

	public abstract void resetValue();

	public abstract void setValue(Object value);

	public abstract Object getValue();

	/** The component that takes the input. */
	public abstract JComponent getItemComp();
}
