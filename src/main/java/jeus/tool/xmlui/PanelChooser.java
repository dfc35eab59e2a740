/*
 * Offers one radio button per string in the given list, grouped so at most one stays selected,
 * with the first preselected. createConfig stores the index of the selected button as an Integer
 * in descriptor, or 0 when none is selected or the list was null or empty.
 */
package jeus.tool.xmlui;

import java.util.ArrayList;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

import jeus.tool.common.ConfigPane;

public class PanelChooser extends ConfigPane {
	ButtonGroup bg = new ButtonGroup();

	Vector buttonList = new Vector();

	ArrayList selectionList = null;
	
	public PanelChooser(ArrayList selectionList) {
		this.selectionList = selectionList;
		setInit();
	}

	public void setInit() {
		String name;

		JRadioButton selectionRB;

		for (int i = 0; selectionList != null && i < selectionList.size(); i++) {
			name = (String) selectionList.get(i);
			selectionRB = new JRadioButton(name);
			buttonList.add(selectionRB);

			bg.add(selectionRB);
			if (i == 0)
				selectionRB.setSelected(true);
			add(selectionRB, null);
		}
	}

	@Override
	public void createConfig() {
		for (int i = 0; buttonList != null && i < buttonList.size(); i++) {
			JRadioButton aButton = (JRadioButton) buttonList.get(i);
			if (aButton.isSelected()) {
				descriptor = new Integer(i);
				return;
			}
		}

		descriptor = new Integer(0);
	}
}
