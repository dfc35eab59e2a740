/*
 * Shows a container's sub panels one at a time: a list on the left names them and the chosen one
 * fills a scrolled area on the right. Set-up runs in three steps: beginInitSubContainers builds
 * the lists and tab pane, addConfigPane registers each sub panel as an item, and
 * endInitSubContainers selects the first item and only then attaches the selection listeners. The
 * basic list leaves out expert items and the expert list holds all items, both in bottom tabs.
 * Before the shown panel is left it is checked through createConfig and getMessage, and any
 * messages keep it selected.
 */
package jeus.tool.xmlui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import jeus.tool.xmlui.engine.XMLUIEngine;
import jeus.tool.xmlui.engine.XMLUISession;
import jeus.tool.xmlui.schema.XMLUIContainer;
import jeus.tool.xmlui.util.MessageUtil;

public class ListXMLUIPanel extends TabXMLUIPanel implements ListSelectionListener, ChangeListener {

	private JPanel wrapper;

	private JTabbedPane listTab;

	private JList tabList;

	private JList expertList;

	private DefaultListModel model;

	private DefaultListModel expertModel;

	/**
	 * True while the expert tab is showing; valueChanged uses it to pick which list fired.
	 */
	private boolean expertMode = false;

	/**
	 * Index, in the active list, of the item whose panel is displayed; valueChanged compares it
	 * with the new selection to find the item to check.
	 */
	private int selectedIndex = 0;

	public ListXMLUIPanel(XMLUIEngine engine, Object descriptor) {
		super(engine, descriptor);
	}
	
	public ListXMLUIPanel(XMLUISession session, Object descriptor) {
		super(session, descriptor);
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		// Tab 1 is the expert list; the item chosen in the basic list is found there by display
		// name and selected.
		if (listTab.getSelectedIndex() == 1) {
			expertMode = true;
			Item item = (Item) tabList.getSelectedValue();
			if (item != null) {
				String name = item.displayName;
				for (int i = 0; i < expertModel.getSize(); i++) {
					if (((Item) expertModel.getElementAt(i)).displayName.equals(name)) {
						selectedIndex = i;
						expertList.setSelectedIndex(i);
						break;
					}
				}
			}
			// If nothing matched, the expert list falls back to its first item and shows it.
			if (expertList.getSelectedIndex() < 0) {
				selectedIndex = 0;
				expertList.setSelectedIndex(0);
				if (expertList.getSelectedValue() != null)
					replaceConfigPane((Item) expertList.getSelectedValue());
			}
		} else {
			expertMode = false;
			boolean found = false;
			Item item = (Item) expertList.getSelectedValue();
			if (item != null) {
				String name = item.displayName;
				for (int i = 0; i < model.getSize(); i++) {
					if (((Item) model.getElementAt(i)).displayName.equals(name)) {
						selectedIndex = i;
						tabList.setSelectedIndex(i);
						found = true;
						break;
					}
				}
			}
			// An item found only in the expert list has no place in the basic list, so its panel
			// is checked before it is left.
			if (!found) {
				if (item != null) {
					item.panel.createConfig();
					Vector msg = item.panel.getMessage();
					if (msg != null && msg.size() > 0) {
						XMLUIDialog dlg = XMLUIDialog.getDlg(msg);
						dlg.removeCancel();
						if (dlg != null) {
							dlg.showDialog();

							// Messages keep the user on the expert tab; this switch fires
							// stateChanged again in expert mode.
							listTab.setSelectedIndex(1);
							return;
						}
					}
				}
				selectedIndex = 0;
				tabList.setSelectedIndex(0);
				if (tabList.getSelectedValue() != null)
					replaceConfigPane((Item) tabList.getSelectedValue());
			}
		}
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		JList list = null;
		if (expertMode)
			list = expertList;
		else
			list = tabList;
		// While eating is set, the selection is only recorded, with no check and no panel swap.
		if (eating) {
			selectedIndex = list.getSelectedIndex();
			return;
		}
		if (selectedIndex != list.getSelectedIndex()) {
			// The item checked is the one still shown, taken at the old index, not the newly
			// selected one.
			Item item = selectedIndex >= 0 ? (Item) list.getModel().getElementAt(selectedIndex) : null;
			if (item != null) {
				item.panel.createConfig();
				Vector msg = item.panel.getMessage();
				if (msg != null && msg.size() > 0) {
					XMLUIDialog dlg = XMLUIDialog.getDlg(msg);
					dlg.removeCancel();
					if (dlg != null) {
						dlg.showDialog();

						// Restoring the old index fires valueChanged again, but then selectedIndex
						// equals the list index, so nothing more happens.
						list.setSelectedIndex(selectedIndex);
						return;
					}
				}
			}
			selectedIndex = list.getSelectedIndex();

			item = (Item) list.getSelectedValue();
			if (item != null) {
				replaceConfigPane(item);
			}
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
	}

	@Override
	protected void beginInitSubContainers(XMLUIContainer container[]) {
		wrapper = new JPanel();
		tabList = new JList();
		expertList = new JList();
		model = new DefaultListModel();
		expertModel = new DefaultListModel();

		wrapper.setLayout(new GridBagLayout());

		tabList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		tabList.setModel(model);
		tabList.setCellRenderer(new ItemCellRender());
		tabList.setSelectionBackground(Color.decode("#597FBF"));
		tabList.setSelectionForeground(Color.WHITE);
		expertList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		expertList.setModel(expertModel);
		expertList.setCellRenderer(new ItemCellRender());
		expertList.setSelectionBackground(Color.decode("#597FBF"));
		expertList.setSelectionForeground(Color.WHITE);

		JScrollPane tabListScroll = new JScrollPane(tabList);
		// Fixed width of 150; the height of 1 is only a floor, as the vertical fill set in
		// endInitSubContainers stretches the list.
		tabListScroll.setMinimumSize(new Dimension(150, 1));
		tabListScroll.setMaximumSize(new Dimension(150, 1));
		tabListScroll.setPreferredSize(new Dimension(150, 1));
		JScrollPane expertListScroll = new JScrollPane(expertList);
		expertListScroll.setMinimumSize(new Dimension(150, 1));
		expertListScroll.setMaximumSize(new Dimension(150, 1));
		expertListScroll.setPreferredSize(new Dimension(150, 1));
		listTab = new JTabbedPane();
		listTab.addTab(MessageUtil.getMessage(this.getEngine(), "message:xmlui.basic", "Basic"), tabListScroll);
		listTab.addTab(MessageUtil.getMessage(this.getEngine(), "message:xmlui.expert", "Expert"), expertListScroll);
		listTab.addChangeListener(this);
		listTab.setTabPlacement(JTabbedPane.BOTTOM);

		basicPane.setLayout(new GridBagLayout());
		basicPane.add(wrapper, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
	}

	@Override
	protected void addConfigPane(XMLUIContainer container, XMLUIPanel newPanel, int colspan, int rowspan, int x,
			int y) {
		// With a single sub container no list entry is made; its panel fills the pane directly.
		if (!_OnlyOneSubContainer) {
			super.addConfigPane(container, newPanel, colspan, rowspan, x, y);

			Item item = createItem(container, newPanel);
			// Items whose expert flag is not true go to the basic list while every item goes to
			// the expert list, so the expert model is at least as long as the basic one.
			if (!Boolean.valueOf(container.getExpert())) {
				model.addElement(item);
			}
			expertModel.addElement(item);
		} else
			basicPane.add(newPanel, new GridBagConstraints(x, y, colspan, rowspan, 1.0, 1.0, GridBagConstraints.NORTH,
					GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
	}

	@Override
	protected void endInitSubContainers(XMLUIContainer container[], int x, int y, int colspan, int rowspan) {
		// Selecting here, before the listeners are added below, keeps this first selection from
		// triggering a check.
		if (!_OnlyOneSubContainer) {
			if (model.getSize() > 0) {
				Item firstItem = (Item) model.get(0);
				tabList.setSelectedIndex(0);
				replaceConfigPane(firstItem);
			}
		}

		tabList.addListSelectionListener(this);
		expertList.addListSelectionListener(this);

		// Without expert-only items only the basic list is shown, not the tabs
		Component list = null;
		// Equal sizes mean every item is in the basic list; its scroll pane, tab 0, is taken out
		// of the tab pane and placed alone.
		if(expertModel.getSize() == model.getSize())
			list = listTab.getComponent(0);
		else
			list = listTab;
		basicPane.add(list, new GridBagConstraints(0, 0, 1, 1, 0.0, 1.0, GridBagConstraints.WEST,
				GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
	}

	protected void replaceConfigPane(Item item) {
		// A new scroll pane wraps the panel on each swap; updateUI refreshes the wrapper after its
		// child changes.
		wrapper.removeAll();
		wrapper.add(new JScrollPane(item.panel), new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		wrapper.updateUI();
	}

	/**
	 * Counts only basic-list items; 0 before beginInitSubContainers has run.
	 */
	public int getItemCount() {
		if (model != null)
			return model.getSize();
		return 0;
	}

	/**
	 * List entry pairing a sub panel with the title and small icon read from it when the item is
	 * made.
	 */
	private static class Item {
		public XMLUIPanel panel;

		public String displayName;

		public Icon smallIcon;
	}

	protected Item createItem(XMLUIContainer container, XMLUIPanel panel) {
		Item item = new Item();

		item.panel = panel;
		item.displayName = panel.getTitle();
		item.smallIcon = panel.getSmallIcon();

		return item;
	}

	private static class ItemCellRender extends DefaultListCellRenderer {
		private Border focusBorder;

		public ItemCellRender() {
			focusBorder = BorderFactory.createLineBorder(Color.BLACK, 1);
		}

		@Override
		public Component getListCellRendererComponent(JList list, Object value, // value to display
				int index, // cell index
				boolean isSelected, // is the cell selected
				boolean cellHasFocus) // the list and the cell have the focus
		{
			setComponentOrientation(list.getComponentOrientation());

			if (isSelected) {
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			} else {
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}

			if (value instanceof Item) {
				Item item = (Item) value;
				// Spaces pad the name inside the cell; a null icon clears any icon left from an
				// earlier cell, since the one renderer is reused for every cell.
				setText(" " + item.displayName + " ");
				if (item.smallIcon != null)
					setIcon(item.smallIcon);
				else
					setIcon(null);
			} else if (value instanceof Icon) {
				setIcon((Icon) value);
				setText("");
			} else {
				setIcon(null);
				setText((value == null) ? "" : value.toString());
			}

			setEnabled(list.isEnabled());
			setFont(list.getFont());
			// A black one-pixel border marks the focused cell; other cells use the inherited
			// no-focus border.
			setBorder((cellHasFocus) ? focusBorder : noFocusBorder);
			return this;
		}
	}

	@Override
	public void resetValue() {
		super.resetValue();

		// Re-selects the current basic item, or the first when none is selected; the expert list
		// always goes back to its first item.
		if (tabList.getSelectedIndex() >= 0)
			tabList.setSelectedIndex(tabList.getSelectedIndex());
		else
			tabList.setSelectedIndex(0);

		expertList.setSelectedIndex(0);
	}
}
