/*
 * A node of a row's doubly linked token chain: it offers a popup list of choices, may hold a
 * chosen item, and links to its neighbours.
 */
package jeus.tool.ddinit.ui.rowui;

public interface DDItemComponent {
	public DDChoiceItem[] getPopupList();
	public DDChoiceItem getMyValue();
	public String toString();
	public DDItemComponent getNext();
	public DDItemComponent getPrev();
	public void setPrev(DDItemComponent prev);
	public void setNext(DDItemComponent next);
}
