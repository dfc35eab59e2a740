/*
 * Ends a row's token chain and shows a cursor image where new tokens are inserted. getNext always
 * returns null and setNext ignores its argument, so any walk from the root stops here. Each popup
 * request builds new DDChoiceItem objects from fixedList, so giving a chosen item a value does not
 * change later lists.
 */
package jeus.tool.ddinit.ui.rowui;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import jeus.tool.ddinit.JeusDDStatic;

public class DDCursorComponent extends JPanel implements DDItemComponent {
	JLabel icLB = new JLabel();
	static String RESOURCE_DIR = new StringBuffer().append("..").append(JeusDDStatic.FS).append("image").toString();
	public static int embraceLine = 1;
	DDItemComponent prevItem = null;
	/**
	 * This order is the popup order, with clean first.
	 */
	int[] fixedList = {DDChoiceItem._CLEAN, DDChoiceItem._ANY_STRING, DDChoiceItem._HOME_INTF, DDChoiceItem._REMOTE_INTF, DDChoiceItem._EJB_NAME, DDChoiceItem._EJB_CLASS};
	/**
	 * A single shared clean item, used when a popup list would otherwise be empty.
	 */
	public static DDChoiceItem[] emptyList = { new DDChoiceItem(DDChoiceItem._CLEAN) };

	public DDChoiceItem[] getFixedList() {
		DDChoiceItem[] choices = new DDChoiceItem[fixedList.length];
		for(int i=0;i<fixedList.length;i++) {
			choices[i] = new DDChoiceItem(fixedList[i]);
		}
	
		return choices;
	}

	public DDCursorComponent(JComponent parent) {
		super();
		this.setInit();
	}
	public void setInit() {
		// The icon is loaded from the classpath.
		ImageIcon  cursorIcon= new ImageIcon(getClass().getResource("/jeus/tool/ddinit/ui/image/cursor.gif"));
		this.setLayout(new BorderLayout());
		icLB.setIcon(cursorIcon);
		this.setBackground(Color.white);
		// An empty border of embraceLine pixels on each side.
		this.setBorder(BorderFactory.createEmptyBorder(embraceLine,embraceLine,embraceLine,embraceLine));
		this.add(icLB, BorderLayout.CENTER);

	}
	public DDChoiceItem[] getPopupList() {
		return this.getFixedList();
	}
	/**
	 * The cursor carries no item, which is why getFinalRow stops here.
	 */
	public DDChoiceItem getMyValue() {
		return null;
	}
	public String toString() {
		return "cursor";
	}
	public DDItemComponent getNext() { return null; }
	public DDItemComponent getPrev() { return prevItem; }
	public void setPrev(DDItemComponent it) { prevItem=it; }
	public void setNext(DDItemComponent nt) {}
}
