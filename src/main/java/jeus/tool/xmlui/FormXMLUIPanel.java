package jeus.tool.xmlui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import jeus.tool.xmlui.engine.XMLUISession;
import jeus.tool.xmlui.schema.XMLUIContainer;
import jeus.tool.xmlui.schema.XMLUIElement;
import jeus.tool.xmlui.util.XMLUtil;

import org.w3c.dom.Element;

/**
 * The form of a container's items: a label and a text field for each element with a value. Typing
 * changes the element at once; when a field loses the focus with a changed value, the change goes
 * to the session (its history and listeners).
 */
public class FormXMLUIPanel extends XMLUIPanel {
	private final List fields = new ArrayList();

	public FormXMLUIPanel(XMLUISession session, Object descriptor) {
		super(session, descriptor);
	}

	protected void build() {
		removeAll();
		fields.clear();
		setLayout(new GridBagLayout());
		XMLUIContainer container = getContainer();
		XMLUIElement[] items = container == null ? new XMLUIElement[0] : container.getConfigItem();
		for (int i = 0; i < items.length; i++) {
			add(new JLabel(items[i].getName()), new GridBagConstraints(0, i, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.NONE, new Insets(3, 5, 3, 5), 0, 0));
			JTextField field = createField(items[i].getElement());
			fields.add(field);
			add(field, new GridBagConstraints(1, i, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.HORIZONTAL, new Insets(3, 5, 3, 5), 0, 0));
		}
		add(Box.createVerticalGlue(), new GridBagConstraints(0, items.length, 2, 1, 0.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
		revalidate();
		repaint();
	}

	private JTextField createField(final Element itemElement) {
		String value = XMLUtil.getValue(itemElement);
		final JTextField field = new JTextField(value == null ? "" : value);
		field.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				XMLUtil.setValue(itemElement, field.getText());
			}

			public void removeUpdate(DocumentEvent e) {
				XMLUtil.setValue(itemElement, field.getText());
			}

			public void changedUpdate(DocumentEvent e) {
			}
		});
		field.addFocusListener(new FocusListener() {
			private String valueAtFocus;

			public void focusGained(FocusEvent e) {
				valueAtFocus = field.getText();
			}

			public void focusLost(FocusEvent e) {
				String newValue = field.getText();
				if (valueAtFocus != null && !valueAtFocus.equals(newValue) && getSession() != null)
					getSession().valueChanged(FormXMLUIPanel.this, itemElement, valueAtFocus, newValue);
				valueAtFocus = null;
			}
		});
		return field;
	}

	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		for (int i = 0; i < fields.size(); i++)
			((JTextField) fields.get(i)).setEnabled(enabled);
	}
}
