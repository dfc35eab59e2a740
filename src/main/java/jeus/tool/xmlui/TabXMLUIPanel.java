package jeus.tool.xmlui;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import jeus.tool.xmlui.engine.XMLUIEngine;
import jeus.tool.xmlui.engine.XMLUISession;
import jeus.tool.xmlui.schema.XMLUIContainer;

/**
 * The panel of a container with sub containers: a panel for each of them, in tabs. Subclasses
 * place the sub panels otherwise by overriding the three steps of building: begin, add (once per
 * sub panel; x and y are the panel's own place, 0 here) and end, all on basicPane (a GridBag
 * panel).
 */
public class TabXMLUIPanel extends XMLUIPanel {
	protected JPanel basicPane;

	/** Whether the container has one sub container only. */
	protected boolean _OnlyOneSubContainer;

	/** Set while the sub panels are made, when selection events are not input. */
	protected boolean eating;

	private final List subPanels = new ArrayList();

	public TabXMLUIPanel(XMLUIEngine engine, Object descriptor) {
		super(engine, descriptor);
	}

	public TabXMLUIPanel(XMLUISession session, Object descriptor) {
		super(session, descriptor);
	}

	protected void build() {
		removeAll();
		setLayout(new BorderLayout());
		basicPane = new JPanel(new GridBagLayout());
		add(basicPane, BorderLayout.CENTER);
		subPanels.clear();
		XMLUIContainer container = getContainer();
		XMLUIContainer[] subs = container == null ? new XMLUIContainer[0] : container.getSubContainers();
		_OnlyOneSubContainer = subs.length == 1;
		eating = true;
		try {
			beginInitSubContainers(subs);
			for (int i = 0; i < subs.length; i++) {
				XMLUIPanel panel = getEngine().createPanel(getSession(), subs[i], false);
				panel.setValue(subs[i].getElement());
				addConfigPane(subs[i], panel, 1, 1, 0, 0);
			}
			endInitSubContainers(subs, 0, 0, 1, 1);
		} finally {
			eating = false;
		}
		revalidate();
		repaint();
	}

	protected void beginInitSubContainers(XMLUIContainer container[]) {
	}

	protected void addConfigPane(XMLUIContainer container, XMLUIPanel newPanel, int colspan, int rowspan, int x, int y) {
		subPanels.add(newPanel);
	}

	protected void endInitSubContainers(XMLUIContainer container[], int x, int y, int colspan, int rowspan) {
		JTabbedPane tabs = new JTabbedPane();
		for (int i = 0; i < subPanels.size(); i++) {
			XMLUIPanel panel = (XMLUIPanel) subPanels.get(i);
			tabs.addTab(panel.getTitle(), panel);
		}
		basicPane.add(tabs, new GridBagConstraints(x, y, colspan, rowspan, 1.0, 1.0, GridBagConstraints.NORTH,
				GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
	}

	public Vector getMessage() {
		Vector messages = new Vector();
		for (int i = 0; i < subPanels.size(); i++)
			messages.addAll(((XMLUIPanel) subPanels.get(i)).getMessage());
		return messages;
	}

	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		for (int i = 0; i < subPanels.size(); i++)
			((XMLUIPanel) subPanels.get(i)).setEnabled(enabled);
	}
}
