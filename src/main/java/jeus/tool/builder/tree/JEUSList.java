/*
 * A JList whose four constructors all end in init, which installs JEUSListCellRenderer, switches
 * the current font to its plain style at the same size, and allows one selected item at a time.
 */
package jeus.tool.builder.tree;

import java.awt.Font;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;

public class JEUSList extends JList {

	public JEUSList() {
		super();
		init();
	}

	public JEUSList(ListModel dataModel) {
		super(dataModel);
		init();
	}

	public JEUSList(Object[] listData) {
		super(listData);
		init();
	}

	public JEUSList(Vector listData) {
		super(listData);
		init();
	}

	private void init() {
		setCellRenderer(new JEUSListCellRenderer());
		setFont(new Font(getFont().getFamily(),Font.PLAIN, getFont().getSize()));
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	}
}
